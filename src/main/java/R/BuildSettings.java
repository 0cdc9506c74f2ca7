package R;

import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Static helpers the screens share, and the base of the build and driver outcomes (Success,
 * Failure, Cancelled, NoneDriver, ...).
 */
public class BuildSettings {

    /**
     * The touch layout of a fresh install: face buttons, shoulders and triggers on the right, the
     * d-pad and left stick on the left, the LOOK area on the right half. Values are the XInput
     * bits (buttons, d-pad), the trigger or stick side (0 left, 1 right).
     */
    public static ControlStore defaultLayout() {
        // 0x380: visible, alpha 0.45, not a toggle.
        int mask = 0x380;
        ArrayList<ControlElement> list = new ArrayList<>();
        list.add(new ControlElement("look", ControlKind.LOOK, 0, "Look", 0.75f, 0.5f, 0f, 0f, false, mask));
        list.add(new ControlElement("left_stick", ControlKind.STICK, 0, "LS", 0.14f, 0.68f, 140f, 0f, false, mask));
        list.add(new ControlElement("right_stick", ControlKind.STICK, 1, "RS", 0.70f, 0.72f, 120f, 0f, false, mask));
        list.add(new ControlElement("dpad", ControlKind.DPAD, 0, "D-pad", 0.30f, 0.84f, 96f, 0f, false, mask));
        list.add(new ControlElement("a", ControlKind.BUTTON, 0x1000, "A", 0.88f, 0.78f, 64f, 0f, false, mask));
        list.add(new ControlElement("b", ControlKind.BUTTON, 0x2000, "B", 0.95f, 0.64f, 64f, 0f, false, mask));
        list.add(new ControlElement("x", ControlKind.BUTTON, 0x4000, "X", 0.81f, 0.64f, 64f, 0f, false, mask));
        list.add(new ControlElement("y", ControlKind.BUTTON, 0x8000, "Y", 0.88f, 0.50f, 64f, 0f, false, mask));
        list.add(new ControlElement("lt", ControlKind.TRIGGER, 0, "LT", 0.06f, 0.30f, 72f, 0f, false, mask));
        list.add(new ControlElement("rt", ControlKind.TRIGGER, 1, "RT", 0.94f, 0.30f, 80f, 0f, false, mask));
        list.add(new ControlElement("lb", ControlKind.BUTTON, 0x100, "LB", 0.14f, 0.30f, 56f, 0f, false, mask));
        list.add(new ControlElement("rb", ControlKind.BUTTON, 0x200, "RB", 0.86f, 0.30f, 56f, 0f, false, mask));
        list.add(new ControlElement("l3", ControlKind.BUTTON, 0x40, "L3", 0.06f, 0.50f, 52f, 0f, false, mask));
        list.add(new ControlElement("r3", ControlKind.BUTTON, 0x80, "R3", 0.95f, 0.88f, 52f, 0f, false, mask));
        list.add(new ControlElement("back", ControlKind.BUTTON, 0x20, "Back", 0.42f, 0.08f, 48f, 0f, false, mask));
        list.add(new ControlElement("start", ControlKind.BUTTON, 0x10, "Start", 0.58f, 0.08f, 48f, 0f, false, mask));
        // Push to talk: shown only while voice chat is on (GameActivity sets visible).
        list.add(new ControlElement("talk", ControlKind.BUTTON, 0x400, "Talk", 0.74f, 0.50f, 52f, 0f, false, 0x80));
        return new ControlStore(list);
    }

    /** Picks the display mode for the FPS limit (0 = automatic, the fastest mode). */
    public static void applyWindowMode(Window window, Display display, int fpsLimit) {
        if (display == null) {
            return;
        }
        float fastest = 0f;
        for (Display.Mode mode : display.getSupportedModes()) {
            fastest = Math.max(fastest, mode.getRefreshRate());
        }
        applyRefreshRate(window, display, fpsLimit > 0 ? fpsLimit : Math.round(fastest));
    }

    /**
     * Asks for the slowest mode of the current resolution that still shows {@code hz} frames a
     * second, or the fastest one when none does.
     */
    public static void applyRefreshRate(Window window, Display display, int hz) {
        if (display == null) {
            return;
        }
        Display.Mode current = display.getMode();
        Display.Mode best = null;
        Display.Mode fastest = null;
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() != current.getPhysicalWidth()
                    || mode.getPhysicalHeight() != current.getPhysicalHeight()) {
                continue;
            }
            if (fastest == null || mode.getRefreshRate() > fastest.getRefreshRate()) {
                fastest = mode;
            }
            if (mode.getRefreshRate() >= hz - 0.5f && (best == null || mode.getRefreshRate() < best.getRefreshRate())) {
                best = mode;
            }
        }
        if (best == null) {
            best = fastest;
        }
        if (best == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.preferredDisplayModeId = best.getModeId();
        params.preferredRefreshRate = best.getRefreshRate();
        window.setAttributes(params);
    }

    // ---- shared: the toolchain install state (ToolchainInstallReceiver writes, setup and the
    // build screens read) ----
    public static final Object lock = new Object();
    /** The installer's result: Success or Failure, null while none arrived. */
    public static volatile Object installResult;
    /** The installer's user-action intent, waiting for the user. */
    public static volatile android.content.Intent pendingInstall;
    public static volatile int waitState;
    public static volatile boolean installPrompted;
    public static volatile boolean installAllowed;

    // ---- main screen ----

    // ---- setup ----

    // ---- settings ----

    // ---- extras (drivers, DLC, camo) ----
}
