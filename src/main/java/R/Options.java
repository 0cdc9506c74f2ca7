/*
 * Holds two sorted sets and a flag as a mutable value that is compared by content.
 */
package R;

import java.util.Set;
import java.util.TreeSet;

/**
 * A set of options: the [off] set, the [animate] set and the [animateGold] flag.
 */
public final class Options {
   /**
    * TreeSet keeps its elements sorted, so toString lists them in order; the elements must be
    * mutually comparable, or adding one fails.
    */
   public final Set off = new TreeSet();
   public final Set animate = new TreeSet();
   public boolean animateGold = false;

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Options)) {
         return false;
      }
      // Set equality compares contents only, so sets filled in different orders still make two
      // Options equal.
      return kotlin.jvm.internal.Intrinsics.areEqual(this.off, ((Options) other).off)
              && kotlin.jvm.internal.Intrinsics.areEqual(this.animate, ((Options) other).animate)
              && this.animateGold == ((Options) other).animateGold;
   }

   @Override
   public final int hashCode() {
      return Boolean.hashCode(this.animateGold)
              + (this.animate.hashCode() + this.off.hashCode() * 31) * 31;
   }

   @Override
   public final String toString() {
      boolean animateGold = this.animateGold;
      return "Options(off=" + this.off + ", animate=" + this.animate + ", animateGold="
              + animateGold + ")";
   }
}
