/*
 * Holds the outcome of a Vulkan check: whether it passed, the reason, and the device, driver and
 * API details. Every string field must be non-null. summary builds a one-line report for display.
 * equals, hashCode and toString treat the object as a value over all nine fields.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

public final class VulkanCheckResult {

    public final boolean passed;

    public final String reason;

    public final String device;

    public final String vendorId;

    public final String deviceId;

    public final String driverName;

    public final String driverInfo;

    public final String api;

    public final String opened;

    public VulkanCheckResult(boolean passed, String reason, String device, String vendorId, String deviceId, String driverName, String driverInfo, String api, String opened) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(vendorId, "vendorId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(driverName, "driverName");
        Intrinsics.checkNotNullParameter(driverInfo, "driverInfo");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(opened, "opened");
        this.passed = passed;
        this.reason = reason;
        this.device = device;
        this.vendorId = vendorId;
        this.deviceId = deviceId;
        this.driverName = driverName;
        this.driverInfo = driverInfo;
        this.api = api;
        this.opened = opened;
    }

    /**
     * Starts with "passed", or with "FAILED: " followed by the reason. The device, vendor, device
     * ID, driver and Vulkan version are appended only when device is non-empty. opened never
     * appears in the summary.
     */
    public final String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.passed ? "passed" : "FAILED: ".concat(this.reason));
        if (this.device.length() > 0) {
            sb.append("; " + this.device + " (vendor " + this.vendorId + " device " + this.deviceId + "), " + this.driverName + " " + this.driverInfo + ", Vulkan " + this.api);
        }
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VulkanCheckResult)) {
            return false;
        }
        VulkanCheckResult other2 = (VulkanCheckResult) other;
        if (this.passed != other2.passed) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, other2.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.device, other2.device)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vendorId, other2.vendorId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceId, other2.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.driverName, other2.driverName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.driverInfo, other2.driverInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.api, other2.api)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.opened, other2.opened)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds each field's hash in declaration order, multiplying by 31 at each step, so results
        // that are equal under equals get equal hashes.
        return this.opened.hashCode() + (this.api.hashCode() + (this.driverInfo.hashCode() + (this.driverName.hashCode() + (this.deviceId.hashCode() + (this.vendorId.hashCode() + (this.device.hashCode() + (this.reason.hashCode() + Boolean.hashCode(this.passed) * 31) * 31) * 31) * 31) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        // Labels the output "Result" rather than using the class name, and lists all nine fields.
        return "Result(passed=" + this.passed + ", reason=" + this.reason + ", device=" + this.device + ", vendorId=" + this.vendorId + ", deviceId=" + this.deviceId + ", driverName=" + this.driverName + ", driverInfo=" + this.driverInfo + ", api=" + this.api + ", opened=" + this.opened + ")";
    }
}
