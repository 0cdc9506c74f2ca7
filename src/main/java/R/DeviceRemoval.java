/*
 * Value object pairing a Device with a slot number and a slotEmpty flag. Equality and hashing
 * cover all three fields.
 */
package R;

public final class DeviceRemoval {
    public final Device device;
    public final int slot;
    public final boolean slotEmpty;

    public DeviceRemoval(Device device, int slot, boolean slotEmpty) {
        this.device = device;
        this.slot = slot;
        this.slotEmpty = slotEmpty;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceRemoval)) {
            return false;
        }
        DeviceRemoval deviceRemoval = (DeviceRemoval) obj;
        // The device comparison goes through areEqual, so two null devices count as equal here.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.device, deviceRemoval.device) && this.slot == deviceRemoval.slot && this.slotEmpty == deviceRemoval.slotEmpty;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.slotEmpty) + ((Integer.hashCode(this.slot) + (this.device.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The string form is labelled "Gone", not the class name.
        return "Gone(device=" + this.device + ", slot=" + this.slot + ", slotEmpty=" + this.slotEmpty + ")";
    }
}
