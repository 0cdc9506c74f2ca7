package R;

/**
 * A GPU: its vendor, its numeric model and the name to show.
 */
public final class Gpu {
   /** "Adreno (TM)" followed by a three-digit model. */
   public static final kotlin.text.Regex adrenoPattern =
           new kotlin.text.Regex("Adreno \\(TM\\) (\\d{3})\\b");
   /** "Mali-" or "Immortalis-", then G or T, then the model number. */
   public static final kotlin.text.Regex maliPattern =
           new kotlin.text.Regex("(?:Mali|Immortalis)-[GT](\\d{2,4})");
   /** "Xclipse" followed by a three- or four-digit model. */
   public static final kotlin.text.Regex xclipsePattern =
           new kotlin.text.Regex("Xclipse (\\d{3,4})");

   /**
    * The model comes first here, ahead of vendor and name, though the fields are declared vendor,
    * model, name.
    */
   public Gpu(int model, String vendor, String name) {
      this.vendor = vendor;
      this.model = model;
      this.name = name;
   }

   public final String vendor;
   public final int model;
   public final String name;

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Gpu)) {
         return false;
      }
      return kotlin.jvm.internal.Intrinsics.areEqual(this.vendor, ((Gpu) other).vendor)
              && model == ((Gpu) other).model
              && kotlin.jvm.internal.Intrinsics.areEqual(this.name, ((Gpu) other).name);
   }

   @Override
   public final int hashCode() {
      // Folds vendor, model and name as (vendor * 31 + model) * 31 + name. These are the fields
      // equals compares, so equal instances hash alike.
      return this.name.hashCode() + (Integer.hashCode(this.model)
              + this.vendor.hashCode() * 31) * 31;
   }

   @Override
   public final String toString() {
      return "Gpu(vendor=" + this.vendor + ", model=" + this.model + ", name=" + this.name + ")";
   }
}
