/*
 * Maps Android controllers to four player slots and sends their state to native code through
 * NativeBridge. Per-slot state is kept in three parallel arrays indexed by slot: flags, four axis
 * floats and two stick ints. pushPadState sends one slot's values. slotFor assigns slots lazily,
 * while PadDeviceListener and rescanDevices release them. disconnectSlot zeroes a freed slot and
 * reports it to native code, and setEnabled switches between clearing every slot and rescanning
 * devices.
 */
package R;

import android.hardware.input.InputManager;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.mw2.recomp.NativeBridge;

import input.PadSlots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class PadManager {
    public final PadSlots deviceSlots = new PadSlots();
    /**
     * Sent as the flag word of each slot and zeroed on disconnect or reset.
     */
    public final int[] slotFlags = new int[4];
    /**
     * The constructor gives each slot four floats, and pushPadState reads indices 0 to 3, so the
     * length must stay 4.
     */
    public final float[][] slotAxes = new float[4][];
    /**
     * Two ints per slot, sent right after the flags.
     */
    public final int[][] slotSticks = new int[4][];
    public boolean enabled = true;
    // Mirrors the right stick's X axis of every pad (the padInvertX setting).
    public boolean invertX;
    /**
     * Receives this before the constructor finishes; the listener only stores the reference.
     */
    public final PadDeviceListener deviceListener = new PadDeviceListener(this);
    public volatile boolean listening;
    public InputManager inputManager;

    public PadManager() {
        for (int i = 0; i < 4; i++) {
            this.slotAxes[i] = new float[4];
        }
        for (int i = 0; i < 4; i++) {
            this.slotSticks[i] = new int[2];
        }
    }

    /**
     * Returns the axis value rescaled beyond a deadzone, from -1 to 1. The deadzone is the larger
     * of the device's flat value (0.05 when no range is known) and 0.08. For example, with flat
     * 0.1, a raw value of 0.55 gives (0.55-0.1)/0.9 = 0.5, and -0.05 gives 0.
     */
    public static float axis(MotionEvent motionEvent, int axisId) {
        InputDevice.MotionRange motionRange;
        InputDevice device = motionEvent.getDevice();
        if (device != null) {
            motionRange = device.getMotionRange(axisId, motionEvent.getSource());
        } else {
            motionRange = null;
        }
        float axisValue = motionEvent.getAxisValue(axisId);
        float deadzone = Math.max(motionRange != null ? motionRange.getFlat() : 0.05f, 0.08f);
        if (Math.abs(axisValue) <= deadzone) {
            return 0.0f;
        }
        // Values past the range end are clamped to 1 before the sign is restored.
        return kotlin.ranges.RangesKt.coerceIn((Math.abs(axisValue) - deadzone) / (1.0f - deadzone), 0.0f, 1.0f) * (axisValue < 0.0f ? -1.0f : 1.0f);
    }

    // A real gamepad or joystick that has a button A or a left stick X axis
    public static boolean isGamepad(InputDevice inputDevice) {
        boolean padSource;
        boolean hasStickX = false;
        if (inputDevice.isVirtual()) {
            return false;
        }
        int sources = inputDevice.getSources();
        // Each source constant is compared with its full mask, so only a complete match counts.
        if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            padSource = true;
        } else {
            padSource = false;
        }
        // 96 is KEYCODE_BUTTON_A, and hasKeys returns one flag per key asked for.
        boolean[] hasKeys = inputDevice.hasKeys(96);
        boolean hasButtonA = hasKeys[0];
        // Axis 0 is AXIS_X on the joystick source.
        if (inputDevice.getMotionRange(0, InputDevice.SOURCE_JOYSTICK) != null) {
            hasStickX = true;
        }
        return padSource && (hasButtonA || hasStickX);
    }

    /**
     * Always logs the removal. The slot is cleared only when the removal reports it as empty,
     * because a built-in pad can share slot 0 with another device, and in that case the slot keeps
     * its state and its native connection.
     */
    public final void disconnectSlot(DeviceRemoval deviceRemoval) {
        Device device = deviceRemoval.device;
        String message = "pad: \"" + device.name + "\" id " + device.id + " gone from slot " + deviceRemoval.slot;
        Log.i("MW2", message);
        NativeBridge nativeBridge = NativeBridge.INSTANCE;
        nativeBridge.nativeLog(false, message);
        if (!deviceRemoval.slotEmpty) {
            return;
        }
        int slot = deviceRemoval.slot;
        this.slotFlags[slot] = 0;
        float[] axes = this.slotAxes[slot];
        Arrays.fill(axes, 0, axes.length, 0.0f);
        int[] sticks = this.slotSticks[slot];
        sticks[0] = 0;
        sticks[1] = 0;
        // Sends the zeroed state before reporting the disconnect, so the last input native code
        // sees for the slot is neutral.
        pushPadState(slot);
        nativeBridge.nativePadConnected(slot, false);
    }

    public final void pushPadState(int slot) {
        NativeBridge.INSTANCE.nativePadState(slot, this.slotFlags[slot], this.slotSticks[slot][0], this.slotSticks[slot][1], this.slotAxes[slot][0], this.slotAxes[slot][1], this.slotAxes[slot][2], this.slotAxes[slot][3]);
    }

    // Releases the slots of devices that are no longer present
    public final void rescanDevices() {
        int[] deviceIds = InputDevice.getDeviceIds();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(deviceIds, "getDeviceIds(...)");
        HashSet presentIds = new HashSet(kotlin.collections.MapsKt.mapCapacity(deviceIds.length));
        for (int i : deviceIds) {
            presentIds.add(Integer.valueOf(i));
        }
        PadSlots slots = this.deviceSlots;
        Iterable trackedIds = ((LinkedHashMap) slots.devices).keySet();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(trackedIds, "<get-keys>(...)");
        // Collects the stale ids first and releases them afterwards, so the devices map is not
        // changed while its keySet is being iterated; doing it in one loop would throw
        // ConcurrentModificationException.
        ArrayList staleIds = new ArrayList();
        for (Object key : trackedIds) {
            if (!presentIds.contains((Integer) key)) {
                staleIds.add(key);
            }
        }
        ArrayList removals = new ArrayList();
        Iterator it = staleIds.iterator();
        while (it.hasNext()) {
            Integer id = (Integer) it.next();
            kotlin.jvm.internal.Intrinsics.checkNotNull(id);
            DeviceRemoval removal = slots.release(id.intValue());
            if (removal != null) {
                removals.add(removal);
            }
        }
        Iterator removalIterator = removals.iterator();
        while (removalIterator.hasNext()) {
            disconnectSlot((DeviceRemoval) removalIterator.next());
        }
    }

    /**
     * Zeroes and pushes all four slots but keeps device assignments and sends no disconnect, so
     * pads keep their slots when the manager is enabled again.
     */
    public final void resetAllSlots() {
        for (int i = 0; i < 4; i++) {
            this.slotFlags[i] = 0;
            float[] axes = this.slotAxes[i];
            Arrays.fill(axes, 0, axes.length, 0.0f);
            int[] sticks = this.slotSticks[i];
            sticks[0] = 0;
            sticks[1] = 0;
            pushPadState(i);
        }
    }

    /**
     * Does nothing when the value is unchanged. Native code is told first; then disabling zeroes
     * every slot, and enabling drops devices that vanished in the meantime.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        NativeBridge.INSTANCE.nativePadEnabled(enabled);
        if (!enabled) {
            resetAllSlots();
        } else {
            rescanDevices();
        }
    }

    // Returns the player slot of a device, giving it one on first use; built-in pads always take slot 0
    public final Integer slotFor(int deviceId) {
        Number knownSlot;
        PadSlots slots = this.deviceSlots;
        IndexedRef indexedRef = (IndexedRef) ((LinkedHashMap) slots.devices).get(deviceId);
        if (indexedRef != null) {
            knownSlot = indexedRef.index;
        } else {
            knownSlot = null;
        }
        // A device that already has a slot returns it with no further checks or logging.
        if (knownSlot != null) {
            return knownSlot.intValue();
        }
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null) {
            return null;
        }
        // Devices that are not gamepads get null and no slot.
        if (!isGamepad(device)) {
            return null;
        }
        // Rescans before assigning, so slots held by departed devices are free to reuse.
        rescanDevices();
        int sdk = Build.VERSION.SDK_INT;
        boolean builtIn = false;
        // isExternal needs API 29, so on older versions every pad counts as external.
        if (sdk >= 29 && !device.isExternal()) {
            builtIn = true;
        }
        String descriptor = device.getDescriptor();
        if (descriptor == null) {
            // When there is no descriptor, "id N" becomes the key under which the slot is
            // remembered.
            descriptor = "id " + deviceId;
        }
        String name = device.getName();
        Device pad = new Device(deviceId, descriptor, name == null ? "?" : name, builtIn);
        LinkedHashMap devices = (LinkedHashMap) slots.devices;
        IndexedRef existing = (IndexedRef) devices.get(deviceId);
        kotlin.Pair assignment;
        assign:
        {
            // An entry already present keeps its slot and is not reported as a new connection.
            if (existing != null) {
                assignment = new kotlin.Pair(existing.index, Boolean.FALSE);
            } else {
                HashMap lastSlots = (HashMap) slots.lastSlots;
                int slot;
                pick:
                {
                    // Built-in pads always take slot 0, even when it is occupied, and their slot
                    // is not remembered.
                    if (!builtIn) {
                        // Prefer the slot this device had before, if it is still free
                        Integer remembered = (Integer) lastSlots.get(descriptor);
                        if (remembered != null) {
                            if (PadSlots.isSlotTaken(slots, remembered.intValue())) {
                                remembered = null;
                            }
                            if (remembered != null) {
                                slot = remembered;
                                break pick;
                            }
                        }
                        // Takes the first free slot from 0 to 3; with slots 0 and 2 taken, this
                        // picks 1.
                        Iterator iterator = kotlin.ranges.RangesKt.until(0, 4).iterator();
                        Object candidate;
                        do {
                            if (!iterator.hasNext()) {
                                candidate = null;
                                break;
                            }
                            candidate = iterator.next();
                        } while (PadSlots.isSlotTaken(slots, ((Number) candidate).intValue()));
                        Integer free = (Integer) candidate;
                        // When all four slots are taken the device gets null, and nothing is
                        // logged or sent.
                        if (free == null) {
                            assignment = null;
                            break assign;
                        }
                        slot = free;
                    } else {
                        slot = 0;
                    }
                }
                // False when the slot already has a device (for example a built-in pad joining
                // slot 0), so native code is not told about the connection twice.
                boolean newlyConnected = !slots.hasDevice(slot);
                devices.put(deviceId, new IndexedRef(pad, slot));
                if (!builtIn) {
                    // Remembered by descriptor so the device gets the same slot back when it
                    // reconnects.
                    lastSlots.put(descriptor, slot);
                }
                assignment = new kotlin.Pair(Integer.valueOf(slot), Boolean.valueOf(newlyConnected));
            }
        }
        if (assignment == null) {
            return null;
        }
        int assignedSlot = ((Number) assignment.getFirst()).intValue();
        boolean newConnection = (Boolean) assignment.getSecond();
        Object[] vendorArgs = {Integer.valueOf(device.getVendorId())};
        // Hex padded to four digits; for example, vendor id 0x12 becomes "0012".
        String vendorHex = String.format("%04x", Arrays.copyOf(vendorArgs, vendorArgs.length));
        Object[] productArgs = {Integer.valueOf(device.getProductId())};
        String productHex = String.format("%04x", Arrays.copyOf(productArgs, productArgs.length));
        String kind = builtIn ? "built-in" : "external";
        String message = "pad: \"" + pad.name + "\" id " + deviceId + " vendor " + vendorHex + ":" + productHex + " " + kind
                + ": slot " + assignedSlot + " (player " + (assignedSlot + 1) + ")";
        Log.i("MW2", message);
        NativeBridge nativeBridge = NativeBridge.INSTANCE;
        nativeBridge.nativeLog(false, message);
        if (newConnection) {
            nativeBridge.nativePadConnected(assignedSlot, true);
        }
        return Integer.valueOf(assignedSlot);
    }
}
