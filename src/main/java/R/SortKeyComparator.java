/*
 * Orders manifest entries by their rank for one fixed Gpu key; non-ManifestEntry arguments fail
 * with a cast exception.
 */
package R;

import java.util.Comparator;

public final class SortKeyComparator implements Comparator {
   public final Gpu key;

   public SortKeyComparator(Gpu key) {
      this.key = key;
   }

   @Override
   public final int compare(Object first, Object second) {
      // Passing the second entry's rank first reverses the natural order.
      ManifestEntry secondEntry = (ManifestEntry)second;
      Gpu key = this.key;
      // Higher rank sorts first.
      return kotlin.comparisons.ComparisonsKt.compareValues(secondEntry.rankOf(key), ((ManifestEntry)first).rankOf(key));
   }
}
