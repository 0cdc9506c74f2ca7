/*
 * Handles input-device events for PadManager. An added device is only logged, because slots are
 * given out on first use through PadManager.slotFor. A changed or removed device releases its slot
 * through PadSlots.release, and a non-null removal goes to PadManager.disconnectSlot. Messages go
 * both to logcat under "MW2" and to the native log.
 */
package R;

import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import com.mw2.recomp.NativeBridge;

import java.util.LinkedHashMap;

public final class PadDeviceListener implements InputManager.InputDeviceListener {
    public final PadManager manager;

    public PadDeviceListener(PadManager padManager) {
        this.manager = padManager;
    }

    @Override // android.hardware.input.InputManager.InputDeviceListener
    public final void onInputDeviceAdded(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device != null && PadManager.isGamepad(device)) {
            String message = "pad: \"" + device.getName() + "\" id " + deviceId + " connected; it gets a slot on its first press";
            Log.i("MW2", message);
            NativeBridge.INSTANCE.nativeLog(false, message);
        }
    }

    @Override // android.hardware.input.InputManager.InputDeviceListener
    public final void onInputDeviceChanged(int deviceId) {
        PadManager padManager = this.manager;
        // Only devices that already hold a slot matter here; the devices map is keyed by device
        // id.
        IndexedRef indexedRef = (IndexedRef) ((LinkedHashMap) padManager.deviceSlots.devices).get(deviceId);
        Device slotDevice = indexedRef != null ? indexedRef.device : null;
        if (slotDevice == null) {
            return;
        }
        InputDevice device = InputDevice.getDevice(deviceId);
        // Drop the slot when the device is gone, no longer a pad, or was replaced by another one
        if (device == null || !PadManager.isGamepad(device) || !kotlin.jvm.internal.Intrinsics.areEqual(device.getDescriptor(), slotDevice.descriptor)) {
            DeviceRemoval removal = padManager.deviceSlots.release(deviceId);
            if (removal != null) {
                padManager.disconnectSlot(removal);
            }
        }
    }

    @Override // android.hardware.input.InputManager.InputDeviceListener
    public final void onInputDeviceRemoved(int deviceId) {
        PadManager padManager = this.manager;
        // Also called for devices that never got a slot; release then returns null and nothing is
        // disconnected.
        DeviceRemoval removal = padManager.deviceSlots.release(deviceId);
        if (removal != null) {
            padManager.disconnectSlot(removal);
        }
    }
}
