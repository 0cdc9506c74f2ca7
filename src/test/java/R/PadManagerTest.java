/*
 * Tests PadManager's slot assignment against Robolectric's input manager and the native engine the
 * launcher loads. Devices are added through ShadowInputManager, and PadManager is asked for slots
 * by device id. The engine's performance report shows which slots it has been told are in use. A
 * pad's descriptor, not its id, ties it to its old slot; removal arrives through the device
 * listener or rescanDevices. The static axis helper is checked on its own for deadzone and
 * rescaling.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.mw2.recomp.NativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

// Gamepads in four player slots (J4): what PadManager hands the engine stand-in.
@RunWith(RobolectricTestRunner.class)
public class PadManagerTest {
    private ShadowInputManager input;

    @Before
    public void engine() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher must load before each test; if it fails, loadError's text becomes the
        // assertion message.
        assertTrue(NativeBridge.INSTANCE.loadError(), NativeBridge.INSTANCE.launcher(context));
        input = Shadows.shadowOf(context.getSystemService(InputManager.class));
    }

    /**
     * An external device with gamepad and joystick sources and an X axis from -1 to 1, registered
     * so PadManager can find it by id.
     */
    private InputDevice plug(int id, String descriptor) {
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(id).setName("pad " + id).setDescriptor(descriptor)
                .setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f).build();
        input.addInputDevice(pad);
        return pad;
    }

    private static String engineInput() {
        String report = NativeBridge.INSTANCE.nativePerformance();
        // Cuts the report down to its "input:" line, up to the next newline, so the report must
        // have a newline after that line.
        return report.substring(report.indexOf("input:"), report.indexOf('\n', report.indexOf("input:")));
    }

    @Test
    public void padsTakeFreeSlotsAndGetTheirOldSlotBackAfterReplugging() {
        PadManager pads = new PadManager();
        plug(11, "pad-a");
        plug(12, "pad-b");
        // Slots go lowest first, in the order slotFor is asked.
        assertEquals(Integer.valueOf(0), pads.slotFor(11));
        assertEquals(Integer.valueOf(1), pads.slotFor(12));
        // Consistent with one bit per slot: slots 0 and 1 give 1 + 2 = 3, and slot 0 alone gives 1
        // below.
        assertTrue(engineInput(), engineInput().contains("pads 3,"));

        // Pad B goes away: its slot is freed and the engine hears it.
        input.removeInputDevice(12);
        // The device leaves the input manager first, then the listener is called directly.
        pads.deviceListener.onInputDeviceRemoved(12);
        assertTrue(engineInput(), engineInput().contains("pads 1,"));

        // A third pad takes the free slot 1; when pad B comes back under a new id it is given a
        // free slot, and a pad that is not a gamepad gets none.
        plug(13, "pad-c");
        // Slot 1 is the lowest free one.
        assertEquals(Integer.valueOf(1), pads.slotFor(13));
        plug(14, "pad-b");
        // The old slot 1 is already taken by pad C, so pad B gets 2.
        assertEquals(Integer.valueOf(2), pads.slotFor(14));
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(15).setName("keyboard").setDescriptor("kb")
                .setSources(InputDevice.SOURCE_KEYBOARD).build());
        // A keyboard-only device gets null, not a slot.
        assertNull(pads.slotFor(15));
    }

    @Test
    public void reconnectingPadGetsTheSlotItHadBefore() {
        PadManager pads = new PadManager();
        plug(21, "first");
        plug(22, "second");
        pads.slotFor(21);
        // Slots 0 and 1 are assigned before the unplug.
        pads.slotFor(22);
        input.removeInputDevice(22);
        // Here the removal is noticed by rescanning rather than through the listener.
        pads.rescanDevices();
        plug(23, "second");
        // The same descriptor "second" under the new id 23 gets its old slot 1 back.
        assertEquals(Integer.valueOf(1), pads.slotFor(23));
    }

    @Test
    public void sticksHaveADeadzoneAndTheRestIsRescaled() {
        // 0.07 lies inside the deadzone and gives exactly 0.
        assertEquals(0f, PadManager.axis(stick(0.07f), MotionEvent.AXIS_X), 0f);
        // Consistent with a 0.08 deadzone rescaled linearly: (0.54 - 0.08) / (1 - 0.08) = 0.5.
        assertEquals(0.5f, PadManager.axis(stick(0.54f), MotionEvent.AXIS_X), 1e-4f);
        // Full deflection stays full, and the sign is kept.
        assertEquals(-1f, PadManager.axis(stick(-1f), MotionEvent.AXIS_X), 1e-4f);
    }

    /**
     * A one-pointer joystick move event whose only axis value set is X.
     */
    private static MotionEvent stick(float x) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = 0;
        p.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.setAxisValue(MotionEvent.AXIS_X, x);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{p},
                new MotionEvent.PointerCoords[]{c}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }
}
