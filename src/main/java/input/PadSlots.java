/*
 * Tracks which player slot each connected input device occupies and answers whether a slot is in
 * use; release removes a device and reports whether its slot became free.
 */
package input;

import R.DeviceRemoval;
import R.IndexedRef;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The player slot each input device holds (devices, by device id) and the slot each device
 * descriptor last held (lastSlots), so a pad that reconnects gets its old slot back.
 */
public final class PadSlots {
    /**
     * Insertion order is kept, so iteration visits devices in the order they were added.
     */
    public final LinkedHashMap<Integer, IndexedRef> devices = new LinkedHashMap<>();
    public final HashMap<String, Integer> lastSlots = new HashMap<>();

    public static boolean isSlotTaken(PadSlots slots, int slot) {
        return slots.hasDevice(slot);
    }

    /**
     * Linear scan over all held slots; several devices may map to one slot, so a match does not
     * mean the slot is exclusive.
     */
    public final boolean hasDevice(int slot) {
        for (IndexedRef ref : devices.values()) {
            if (ref.index == slot) {
                return true;
            }
        }
        return false;
    }

    /** Drops a device's slot; null when the device held none. slotEmpty tells whether no other device shares it. */
    public final DeviceRemoval release(int deviceId) {
        IndexedRef ref = devices.remove(deviceId);
        if (ref == null) {
            return null;
        }
        // The check runs after the removal. With devices 5 and 7 both on slot 0, releasing 5 gives
        // slotEmpty false, and releasing 7 next gives true.
        return new DeviceRemoval(ref.device, ref.index, !hasDevice(ref.index));
    }
}
