/*
 * Immutable value holding four integer counts, with equality, hashing and a readable string all
 * built from every field.
 */
package R;

public final class SeedCounts {
   public final int magic;

   public final int version;

   public final int shaders;

   public final int pipelines;

   public SeedCounts(int magic, int version, int shaders, int pipelines) {
      this.magic = magic;
      this.version = version;
      this.shaders = shaders;
      this.pipelines = pipelines;
   }

   @Override
   public final boolean equals(Object other) {
      // Fields are compared in declared order; null or any other type gives false.
      if (this == other) {
         return true;
      } else if (!(other instanceof SeedCounts)) {
         return false;
      } else {
         SeedCounts counts = (SeedCounts)other;
         if (this.magic != counts.magic) {
            return false;
         } else if (this.version != counts.version) {
            return false;
         } else if (this.shaders != counts.shaders) {
            return false;
         } else {
            return this.pipelines == counts.pipelines;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Each field is folded in with a multiplier of 31: magic 1, version 2, shaders 3 and
      // pipelines 4 give ((1*31+2)*31+3)*31+4 = 31810.
      return ((Integer.hashCode(this.magic) * 31 + Integer.hashCode(this.version)) * 31 + Integer.hashCode(this.shaders))
            * 31
         + Integer.hashCode(this.pipelines);
   }

   @Override
   public final String toString() {
      // Example output: "SeedCounts(magic=1, version=2, shaders=3, pipelines=4)".
      StringBuilder builder = new StringBuilder("SeedCounts(magic=");
      builder.append(this.magic);
      builder.append(", version=");
      builder.append(this.version);
      builder.append(", shaders=");
      builder.append(this.shaders);
      builder.append(", pipelines=");
      builder.append(this.pipelines);
      builder.append(")");
      return builder.toString();
   }
}
