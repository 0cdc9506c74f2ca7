package R;

import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import com.mw2.recomp.NativeBridge;

import java.util.LinkedHashMap;

/**
 * Keeps pad slots in step with Android's input device events. Slots are only freed here, never
 * assigned.
 */
public final class PadDeviceListener implements InputManager.InputDeviceListener {
    public final PadManager manager;

    public PadDeviceListener(PadManager padManager) {
        this.manager = padManager;
    }

    @Override // android.hardware.input.InputManager.InputDeviceListener
    public final void onInputDeviceAdded(int i) {
        // Adding only logs. The slot comes later, from PadManager.assignSlot.
        InputDevice device = InputDevice.getDevice(i);
        if (device != null && PadManager.isGamepad(device)) {
            String message = "pad: \"" + device.getName() + "\" id " + i + " connected; it gets a slot on its first press";
            Log.i("MW2", message);
            NativeBridge.INSTANCE.nativeLog(false, message);
        }
    }

    @Override // android.hardware.input.InputManager.InputDeviceListener
    public final void onInputDeviceChanged(int i) {
        PadManager padManager = this.manager;
        IndexedRef indexedRef = (IndexedRef) ((LinkedHashMap) padManager.deviceSlots.devices).get(i);
        Device pair = indexedRef != null ? indexedRef.device : null;
        // Ids that never got a slot are ignored.
        if (pair == null) {
            return;
        }
        InputDevice device = InputDevice.getDevice(i);
        // Drop the slot when the device is gone, no longer a pad, or was replaced by another one
        if (device == null || !PadManager.isGamepad(device) || !kotlin.jvm.internal.Intrinsics.areEqual(device.getDescriptor(), pair.descriptor)) {
            DeviceRemoval removal = padManager.deviceSlots.release(i);
            if (removal != null) {
                padManager.disconnectSlot(removal);
            }
        }
    }

    @Override // android.hardware.input.InputManager.InputDeviceListener
    public final void onInputDeviceRemoved(int i) {
        PadManager padManager = this.manager;
        // release yields null for an id that held no slot, so nothing is disconnected for it.
        DeviceRemoval removal = padManager.deviceSlots.release(i);
        if (removal != null) {
            padManager.disconnectSlot(removal);
        }
    }
}
