/*
 * Holds a DriverInfo as the ImportResult of an import that produced a driver. Two instances are
 * equal when their drivers are equal, and both the hash and the text form come from the driver
 * alone.
 */
package R;

public final class ImportedDriver extends ImportResult {
    public final DriverInfo driver;

    public ImportedDriver(DriverInfo driverInfo) {
        this.driver = driverInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImportedDriver)) {
            return false;
        }
        ImportedDriver importedDriver = (ImportedDriver) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.driver, importedDriver.driver)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.driver.hashCode();
    }

    @Override
    public final String toString() {
        return "Imported(driver=" + this.driver + ")";
    }
}
