/*
 * A value type for one driver: its directory, six descriptive strings and a minimum API level,
 * with equality, hashing and text built from all eight fields.
 */
package R;

import java.io.File;

public final class DriverInfo
{
    public final File directory;

    public final String name;

    public final String description;

    public final String author;

    public final String version;

    public final String library;

    public final String vendor;

    public final int minimumApi;

    /**
     * Stores the arguments as given, without checking them.
     */
    public DriverInfo(File directory, String name, String description, String author, String version, String library, String vendor, int minimumApi) {
        this.directory = directory;
        this.name = name;
        this.description = description;
        this.author = author;
        this.version = version;
        this.library = library;
        this.vendor = vendor;
        this.minimumApi = minimumApi;
    }

    /**
     * Two drivers are equal only when all eight fields match; areEqual compares the file and the
     * strings and treats two nulls as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof DriverInfo)) {
            return false;
        }

        DriverInfo driverObject = (DriverInfo) other;

        File otherDirectory = driverObject.directory;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.directory, otherDirectory))
            return false;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, driverObject.name))
            return false;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.description, driverObject.description))
            return false;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.author, driverObject.author))
            return false;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.version, driverObject.version))
            return false;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.library, driverObject.library))
            return false;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.vendor, driverObject.vendor))
            return false;

        return this.minimumApi == driverObject.minimumApi;
    }


    /**
     * Folds the fields in the same order as equals with the multiply-by-31 step, so equal drivers
     * hash alike. Every field is dereferenced here, so a null field throws.
     */
    @Override
    public final int hashCode() {
        int result = this.directory.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + this.author.hashCode();
        result = result * 31 + this.version.hashCode();
        result = result * 31 + this.library.hashCode();
        result = result * 31 + this.vendor.hashCode();
        return result * 31 + Integer.hashCode(this.minimumApi);
    }

    /**
     * Prints as Driver(...) with each field in declaration order.
     */
    @Override
    public final String toString() {
        return "Driver(directory=" + this.directory + ", name=" + this.name + ", description=" + this.description + ", author=" + this.author + ", version=" + this.version
                + ", library=" + this.library + ", vendor=" + this.vendor + ", minimumApi=" + this.minimumApi + ")";
    }

}
