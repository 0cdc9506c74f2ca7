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

/**
 * Tracks up to 4 player slots. Each slot has 4 axis floats, 2 stick ints and a flags word, and
 * these are pushed to the native side together.
 */
public final class PadManager {
    public final PadSlots deviceSlots = new PadSlots();
    public final int[] slotFlags = new int[4];
    public final float[][] slotAxes = new float[4][];
    public final int[][] slotSticks = new int[4][];
    public boolean enabled = true;
    // Mirrors the right stick's X axis of every pad (the padInvertX setting).
    public boolean invertX;
    public final PadDeviceListener deviceListener = new PadDeviceListener(this);
    public volatile boolean listening;
    public InputManager inputManager;

    public PadManager() {
        for (int i = 0; i < 4; i++) {
            this.slotAxes[i] = new float[4];
        }
        for (int i2 = 0; i2 < 4; i2++) {
            this.slotSticks[i2] = new int[2];
        }
    }

    public static float axis(MotionEvent motionEvent, int i) {
        InputDevice.MotionRange motionRange;
        InputDevice device = motionEvent.getDevice();
        if (device != null) {
            motionRange = device.getMotionRange(i, motionEvent.getSource());
        } else {
            motionRange = null;
        }
        float axisValue = motionEvent.getAxisValue(i);
        // The deadzone is the device's flat value, or 0.05 without one, and never less than 0.08.
        float max = Math.max(motionRange != null ? motionRange.getFlat() : 0.05f, 0.08f);
        if (Math.abs(axisValue) <= max) {
            return 0.0f;
        }
        // The rest of the range is rescaled to 0..1 and the sign is kept. With a deadzone of 0.08,
        // an input of 0.54 gives 0.5.
        return kotlin.ranges.RangesKt.coerceIn((Math.abs(axisValue) - max) / (1.0f - max), 0.0f, 1.0f) * (axisValue < 0.0f ? -1.0f : 1.0f);
    }

    // A real gamepad or joystick that has a button A or a left stick X axis
    public static boolean isGamepad(InputDevice inputDevice) {
        boolean z;
        boolean z2 = false;
        // Virtual devices are never pads, whatever sources they report.
        if (inputDevice.isVirtual()) {
            return false;
        }
        int sources = inputDevice.getSources();
        if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            z = true;
        } else {
            z = false;
        }
        // Key code 96 is the A button. Axis 0 is the X axis.
        boolean[] hasKeys = inputDevice.hasKeys(96);
        boolean z3 = hasKeys[0];
        if (inputDevice.getMotionRange(0, InputDevice.SOURCE_JOYSTICK) != null) {
            z2 = true;
        }
        return z && (z3 || z2);
    }

    public final void disconnectSlot(DeviceRemoval deviceRemoval) {
        Device device = deviceRemoval.device;
        String sb = "pad: \"" + device.name + "\" id " + device.id + " gone from slot " + deviceRemoval.slot;
        Log.i("MW2", sb);
        NativeBridge nativeBridge = NativeBridge.INSTANCE;
        nativeBridge.nativeLog(false, sb);
        // Another device still holds this slot, so its state is left alone.
        if (!deviceRemoval.slotEmpty) {
            return;
        }
        int i = deviceRemoval.slot;
        this.slotFlags[i] = 0;
        float[] fArr = this.slotAxes[i];
        Arrays.fill(fArr, 0, fArr.length, 0.0f);
        int[] iArr = this.slotSticks[i];
        iArr[0] = 0;
        iArr[1] = 0;
        // Zeros are pushed before the disconnect report, so the native side does not keep the last
        // held input.
        pushPadState(i);
        nativeBridge.nativePadConnected(i, false);
    }

    public final void pushPadState(int i) {
        NativeBridge.INSTANCE.nativePadState(i, this.slotFlags[i], this.slotSticks[i][0], this.slotSticks[i][1], this.slotAxes[i][0], this.slotAxes[i][1], this.slotAxes[i][2], this.slotAxes[i][3]);
    }

    // Releases the slots of devices that are no longer present
    public final void rescanDevices() {
        int[] deviceIds = InputDevice.getDeviceIds();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(deviceIds, "getDeviceIds(...)");
        HashSet hashSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(deviceIds.length));
        for (int i : deviceIds) {
            hashSet.add(Integer.valueOf(i));
        }
        PadSlots slots = this.deviceSlots;
        Iterable iterable = ((LinkedHashMap) slots.devices).keySet();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iterable, "<get-keys>(...)");
        ArrayList arrayList = new ArrayList();
        // Stale ids are gathered first and released afterwards. Releasing while iterating the
        // map's key set would modify it mid-iteration.
        for (Object obj : iterable) {
            if (!hashSet.contains((Integer) obj)) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            kotlin.jvm.internal.Intrinsics.checkNotNull(num);
            DeviceRemoval removal = slots.release(num.intValue());
            if (removal != null) {
                arrayList2.add(removal);
            }
        }
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            disconnectSlot((DeviceRemoval) it2.next());
        }
    }

    public final void resetAllSlots() {
        for (int i = 0; i < 4; i++) {
            this.slotFlags[i] = 0;
            float[] fArr = this.slotAxes[i];
            Arrays.fill(fArr, 0, fArr.length, 0.0f);
            int[] iArr = this.slotSticks[i];
            iArr[0] = 0;
            iArr[1] = 0;
            pushPadState(i);
        }
    }

    public final void setEnabled(boolean z) {
        // Setting the same state twice does nothing, including the native call.
        if (this.enabled == z) {
            return;
        }
        this.enabled = z;
        NativeBridge.INSTANCE.nativePadEnabled(z);
        if (!z) {
            // Disabling zeros every slot. Enabling rescans so that devices removed in the meantime
            // give up their slots.
            resetAllSlots();
        } else {
            rescanDevices();
        }
    }

    // Returns the player slot of a device, giving it one on first use; built-in pads always take slot 0
    public final Integer slotFor(int i) {
        Number num;
        PadSlots slots = this.deviceSlots;
        IndexedRef indexedRef = (IndexedRef) ((LinkedHashMap) slots.devices).get(i);
        if (indexedRef != null) {
            num = indexedRef.index;
        } else {
            num = null;
        }
        if (num != null) {
            return num.intValue();
        }
        InputDevice device = InputDevice.getDevice(i);
        if (device == null) {
            return null;
        }
        if (!isGamepad(device)) {
            return null;
        }
        // Stale entries are released before picking, so they do not block a free slot.
        rescanDevices();
        int sdk = Build.VERSION.SDK_INT;
        boolean builtIn = false;
        // isExternal needs API 29. On older versions every pad counts as external.
        if (sdk >= 29 && !device.isExternal()) {
            builtIn = true;
        }
        String descriptor = device.getDescriptor();
        if (descriptor == null) {
            // Without a descriptor the device is keyed by its id, so its remembered slot cannot
            // outlast a reconnect with a new id.
            descriptor = "id " + i;
        }
        String name = device.getName();
        Device pad = new Device(i, descriptor, name == null ? "?" : name, builtIn);
        LinkedHashMap devices = (LinkedHashMap) slots.devices;
        IndexedRef existing = (IndexedRef) devices.get(i);
        kotlin.Pair assignment;
        assign:
        {
            if (existing != null) {
                assignment = new kotlin.Pair(existing.index, Boolean.FALSE);
            } else {
                HashMap lastSlots = (HashMap) slots.lastSlots;
                int slot;
                pick:
                {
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
                        // When every candidate is taken, the device gets no slot and null is
                        // returned.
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
                        if (free == null) {
                            assignment = null;
                            break assign;
                        }
                        slot = free;
                    } else {
                        // Slot 0 is used even if another pad holds it, and such a slot is not
                        // remembered.
                        slot = 0;
                    }
                }
                // The connect event is sent only when the slot had no device before. A second
                // device sharing slot 0 sends none.
                boolean newlyConnected = !slots.hasDevice(slot);
                devices.put(i, new IndexedRef(pad, slot));
                if (!builtIn) {
                    lastSlots.put(descriptor, slot);
                }
                assignment = new kotlin.Pair(Integer.valueOf(slot), Boolean.valueOf(newlyConnected));
            }
        }
        if (assignment == null) {
            return null;
        }
        int intValue = ((Number) assignment.getFirst()).intValue();
        boolean booleanValue = (Boolean) assignment.getSecond();
        Object[] objArr = {Integer.valueOf(device.getVendorId())};
        // Ids are shown as four hex digits. For example, 0x45e becomes "045e".
        String format = String.format("%04x", Arrays.copyOf(objArr, objArr.length));
        Object[] objArr2 = {Integer.valueOf(device.getProductId())};
        String format2 = String.format("%04x", Arrays.copyOf(objArr2, objArr2.length));
        String str = builtIn ? "built-in" : "external";
        String sb = "pad: \"" + pad.name + "\" id " + i + " vendor " + format + ":" + format2 + " " + str
                + ": slot " + intValue + " (player " + (intValue + 1) + ")";
        Log.i("MW2", sb);
        NativeBridge nativeBridge = NativeBridge.INSTANCE;
        nativeBridge.nativeLog(false, sb);
        if (booleanValue) {
            nativeBridge.nativePadConnected(intValue, true);
        }
        return Integer.valueOf(intValue);
    }
}
