package R;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

/**
 * Base class of the build, import and driver outcomes (Success, Failure, Cancelled, NoneDriver,
 * SuccessResult, ErrorResult, IdleOutcome, StoppedOutcome, ...), and the home of the static
 * helpers that the screens share. Each area adds the helpers only it calls in its own section.
 */
public abstract class BuildSettings {

    // ---- main screen ----

    // ---- setup ----

    // ---- game ----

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

    /**
     * A path the engine can open for a disc image: a file path as it is, a content URI as this
     * process's descriptor of it. Null when it cannot be read.
     */
    public static String copyDiscImage(Activity activity, String disc) {
        if (!StringsKt.startsWith(disc, "content:", false)) {
            return new File(disc).canRead() ? disc : null;
        }
        try {
            ParcelFileDescriptor fd = activity.getContentResolver().openFileDescriptor(Uri.parse(disc), "r");
            return fd == null ? null : "/proc/self/fd/" + fd.detachFd();
        } catch (Throwable e) {
            return null;
        }
    }

    /** Where the camo packs of a game folder live. */
    public static File packDirFor(String gameDirectory) {
        return new File(gameDirectory, "camos");
    }

    /** Copies an asset folder (or file) of the APK into {@code dest}. */
    public static void extractAsset(Activity activity, String assetPath, File dest) throws IOException {
        AssetManager assets = activity.getAssets();
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                extractAsset(activity, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = assets.open(assetPath); FileOutputStream out = new FileOutputStream(dest)) {
            ByteStreamsKt.copyTo(in, out, 8192);
        }
    }

    // ---- settings ----

    // ---- extras (drivers, DLC, camo) ----
}
