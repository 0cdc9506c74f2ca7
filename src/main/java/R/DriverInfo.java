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

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof DriverInfo)) {
            return false;
        }

        DriverInfo driverObject = (DriverInfo) other;

        File otherDirectory = driverObject.directory;
        if (!e0.f_2.a(this.directory, otherDirectory))
            return false;

        if (!e0.f_2.a(this.name, driverObject.name))
            return false;

        if (!e0.f_2.a(this.description, driverObject.description))
            return false;

        if (!e0.f_2.a(this.author, driverObject.author))
            return false;

        if (!e0.f_2.a(this.version, driverObject.version))
            return false;

        if (!e0.f_2.a(this.library, driverObject.library))
            return false;

        if (!e0.f_2.a(this.vendor, driverObject.vendor))
            return false;

        return this.minimumApi == driverObject.minimumApi;
    }


    @Override
    public final int hashCode() {
        return Integer.hashCode(this.minimumApi) + L.d_2.a(this.vendor, L.d_2.a(this.library, L.d_2.a(this.version, L.d_2.a(this.author, L.d_2.a(this.description, L.d_2.a(this.name, this.directory.hashCode() * 31, 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "Driver(directory=" + this.directory + ", name=" + this.name + ", description=" + this.description + ", author=" + this.author + ", version=" + this.version
                + ", library=" + this.library + ", vendor=" + this.vendor + ", minimumApi=" + this.minimumApi + ")";
    }

}
