/*
 * Value object for an input device: id, non-null descriptor, optional name and built-in flag.
 * Equality compares all four fields, with null-safe checks for the strings. The hash folds them in
 * field order.
 */
package R;

public final class Device {
    public final int id;
    public final String descriptor;
    public final String name;
    public final boolean builtIn;

    public Device(int id, String descriptor, String name, boolean builtIn) {
        // A null descriptor throws at construction; name may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        this.id = id;
        this.descriptor = descriptor;
        this.name = name;
        this.builtIn = builtIn;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Device)) {
            return false;
        }
        return this.id == ((Device) obj).id && kotlin.jvm.internal.Intrinsics.areEqual(this.descriptor, ((Device) obj).descriptor) && kotlin.jvm.internal.Intrinsics.areEqual(this.name, ((Device) obj).name) && this.builtIn == ((Device) obj).builtIn;
    }

    @Override
    public final int hashCode() {
        int idHash = Integer.hashCode(this.id) * 31;
        int descriptorHash = (idHash + this.descriptor.hashCode()) * 31;
        // A null name contributes 0, matching the null-safe name comparison in equals.
        return Boolean.hashCode(this.builtIn) + (descriptorHash + (this.name == null ? 0 : this.name.hashCode())) * 31;
    }

    @Override
    public final String toString() {
        return "Device(id=" + this.id + ", descriptor=" + this.descriptor + ", name=" + this.name + ", builtIn=" + this.builtIn + ")";
    }
}
