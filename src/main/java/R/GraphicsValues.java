/*
 * Holds six graphics settings as an immutable value whose equality, hash and text all cover the
 * same fields.
 */
package R;

public final class GraphicsValues {
   public final int resolution;
   public final int fpsLimit;
   public final int sunShadows;
   public final int renderScale;
   public final int scene;
   public final boolean depthOfField;

   public GraphicsValues(
           int resolution,
           int fpsLimit,
           int sunShadows,
           int renderScale,
           int scene,
           boolean depthOfField) {
      this.resolution = resolution;
      this.fpsLimit = fpsLimit;
      this.sunShadows = sunShadows;
      this.renderScale = renderScale;
      this.scene = scene;
      this.depthOfField = depthOfField;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof GraphicsValues)) {
         return false;
      }
      // Two instances are equal only when all six fields match, which keeps equals consistent with
      // hashCode.
      return this.resolution == ((GraphicsValues) other).resolution
              && this.fpsLimit == ((GraphicsValues) other).fpsLimit
              && this.sunShadows == ((GraphicsValues) other).sunShadows
              && this.renderScale == ((GraphicsValues) other).renderScale
              && this.scene == ((GraphicsValues) other).scene
              && this.depthOfField == ((GraphicsValues) other).depthOfField;
   }

   @Override
   public final int hashCode() {
      // Folds the fields in declaration order with multiplier 31, starting from resolution.
      // Example: resolution 1, every other int 0 and depthOfField false give 31^5 = 28629151 plus
      // Boolean.hashCode(false) 1237, so 28630388.
      return Boolean.hashCode(this.depthOfField)
              + (Integer.hashCode(this.scene)
              + (Integer.hashCode(this.renderScale)
              + (Integer.hashCode(this.sunShadows)
              + (Integer.hashCode(this.fpsLimit) + Integer.hashCode(this.resolution) * 31) * 31) * 31) * 31) * 31;
   }

   @Override
   public final String toString() {
      // The text begins with Values rather than the class name, so searching logs for
      // GraphicsValues will not find it.
      return "Values(resolution="
              + this.resolution
              + ", fpsLimit="
              + this.fpsLimit
              + ", sunShadows="
              + this.sunShadows
              + ", renderScale="
              + this.renderScale
              + ", scene="
              + this.scene
              + ", depthOfField="
              + this.depthOfField
              + ")";
   }
}
