/*
 * Shared static helpers for the app's screens. They build the default touch layout and pick a
 * display mode for the game. They hold the toolchain install state, which a receiver writes and
 * the screens read. They find, classify and resolve disc images, turning content URIs into paths
 * or copies the engine can open, and they read the run-request file and the camo and GPU text.
 * Most helpers open images through ImportResult.openChannel and read settings through
 * SettingsStore. A descriptor path from resolveDiscPath stays open until discardTemp gets the same
 * path, and a cache copy from resolvePath stays until deleteQuietly removes it.
 */
package R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import app.render.LaunchArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the build, import and driver outcomes (Success, Failure, Cancelled, NoneDriver,
 * SuccessResult, ErrorResult, IdleOutcome, StoppedOutcome, ...), and the home of the static
 * helpers that the screens share.
 */
public abstract class BuildSettings {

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
        // Each call builds new elements and a new list, so two calls never share a layout.
        return new ControlStore(list);
    }

    /** Picks the display mode for the FPS limit (0 = automatic, the fastest mode). */
    public static void applyWindowMode(Window window, Display display, int fpsLimit) {
        // Without a display there are no modes to choose from, so the window keeps its current
        // mode.
        if (display == null) {
            return;
        }
        // The fastest rate is taken over every supported mode, at any resolution. applyRefreshRate
        // then looks only at the current resolution and falls back to its own fastest mode when
        // none there reaches this rate.
        float fastest = 0f;
        for (Display.Mode mode : display.getSupportedModes()) {
            fastest = Math.max(fastest, mode.getRefreshRate());
        }
        // Example: with modes at 60 and 120 Hz, fpsLimit 0 gives Math.round(120.0) = 120, so the
        // 120 Hz mode is asked for; fpsLimit 60 asks for the 60 Hz mode instead.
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
            // Only modes with the current physical size count, so a change of refresh rate never
            // changes the resolution.
            if (mode.getPhysicalWidth() != current.getPhysicalWidth()
                    || mode.getPhysicalHeight() != current.getPhysicalHeight()) {
                continue;
            }
            if (fastest == null || mode.getRefreshRate() > fastest.getRefreshRate()) {
                fastest = mode;
            }
            // The half-hertz slack lets a 59.94 Hz mode serve a request for 60. Example with 60,
            // 90 and 120 Hz modes: hz 90 keeps 90 and 120 and picks 90, the slowest; hz 144 keeps
            // none, so the fastest, 120, is used.
            if (mode.getRefreshRate() >= hz - 0.5f && (best == null || mode.getRefreshRate() < best.getRefreshRate())) {
                best = mode;
            }
        }
        if (best == null) {
            best = fastest;
        }
        // Reached only when no supported mode has the current size; the window is then left alone.
        if (best == null) {
            return;
        }
        // Setting the mode id and rate on the window's attributes is a request; the system decides
        // whether the display actually switches.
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
    public static volatile Intent pendingInstall;
    /**
     * volatile makes each single write visible at once to the screens on other threads; it does
     * not make a read-then-write step on these fields atomic.
     */
    public static volatile int waitState;
    public static volatile boolean installPrompted;
    public static volatile boolean installAllowed;

    /**
     * The last {@code maxChars} characters of a text file (UTF-8), "" when it is missing or
     * cannot be read. Only the file's tail is read, so large logs cost no more than the limit.
     */
    public static String readTail(File file, int maxChars) {
        // A missing file, a read error or a runtime failure all fall through to the catch and give
        // the empty string, so callers never see an exception.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            // UTF-8 needs up to four bytes a character; the text is cut to maxChars afterwards.
            long start = Math.max(0L, length - 4L * maxChars);
            // Example: maxChars 1000 and a 10000-byte file read bytes 6000 to 9999; a 2500-byte
            // file is read whole from byte 0. The start may fall inside a multi-byte character,
            // whose broken bytes then decode at the front of the text.
            byte[] bytes = new byte[(int) (length - start)];
            in.seek(start);
            in.readFully(bytes);
            String text = new String(bytes, Charsets.UTF_8);
            // The cut counts Java chars, so a character outside the Basic Multilingual Plane
            // counts as two.
            return text.length() > maxChars ? text.substring(text.length() - maxChars) : text;
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    // ---- main screen ----

    /** A disc image picked for the install that setup has not taken yet (the main screen says so). */
    public static volatile String pendingDisc;

    public static void setPendingDisc(String path) {
        pendingDisc = path;
    }

    /** The build needs executables from a disc: the game folder does not hold every title's. */
    public static boolean isDiscImportRequired(Context context) {
        // The folder must match every title's flavor; one miss is enough to require the import,
        // and with no flavors at all nothing is required.
        String folder = new SettingsStore(context).getGameDirectory();
        for (ConfigFlags flavor : ConfigFlags.flavors) {
            if (!flavor.matches(folder)) {
                return true;
            }
        }
        return false;
    }

    /** A disc image is set to take the executables from. */
    public static boolean hasDiscFiles(Context context) {
        // Only an empty stored path counts as no disc; whether the file still exists is not
        // checked here (needsDiscRefresh does that).
        return new SettingsStore(context).getDiscImage().length() > 0;
    }

    /** The title and map of the last run request (files/run_request.txt), or the first title. */
    public static Pair<ConfigFlags, String> lastPlayed(Context context) {
        ConfigFlags flavor = ConfigFlags.flavors.get(0);
        String map = "";
        try {
            // The file's first line names the title and its third line the map; the second line is
            // not needed here.
            List<String> lines = FilesKt.readLines(new File(context.getFilesDir(), "run_request.txt"), Charsets.UTF_8);
            // valueOf needs the exact enum name, so an unknown name, a missing file or an empty
            // file all throw and leave the first title with an empty map.
            flavor = ConfigFlags.valueOf(lines.get(0));
            map = lines.size() > 2 ? lines.get(2) : "";
        } catch (Exception e) {
            // No run yet, or a request of another build: the first title.
        }
        return new Pair<>(flavor, map);
    }

    /** The room a disc image takes, in MB, and the title it must carry. */
    public static Pair<Long, Long> discInfo(Context context) {
        // Integer division rounds down to whole mebibytes. The second value is the title id
        // ConfigFlags holds, not one read from a disc.
        return new Pair<>(ImportResult.WHOLE_DISC_BYTES / 1048576L, ConfigFlags.titleId);
    }

    /**
     * The dirty-disc check: a number for the configured disc images when one of them is known to
     * differ from the supported disc (the dialog shows once per number), else null.
     */
    public static Integer checkDiscImages(Context context, SettingsStore prefs) {
        // The number is a 31-based hash, seeded with 17, of each readable image's path and size.
        // It changes whenever a different file, or a file of another size, is configured, and the
        // dialog can then show again.
        int number = 17;
        boolean differs = false;
        for (String disc : new String[]{prefs.getDiscImage(), prefs.getInstallDiscImage()}) {
            if (disc.length() == 0) {
                continue;
            }
            long size;
            // An image that cannot be opened is skipped entirely: it neither adds to the number
            // nor counts as differing.
            try (FileChannel channel = ImportResult.openChannel(context, disc)) {
                size = channel.size();
            } catch (Exception e) {
                continue;
            }
            // Only a DIFFERS result for this path and size sets the flag; any other value leaves
            // it as it was.
            differs |= DiscVerifier.cachedHash(prefs, disc, size) == ValueKind.DIFFERS;
            number = 31 * number + (disc + "|" + size).hashCode();
        }
        // Null means no dialog. With both images empty or unreadable the result is always null.
        return differs ? number : null;
    }

    // ---- setup ----

    /** Set when the toolchain app needs an update before a build can use it. */
    public static volatile boolean updatePending;

    /** Paths and content URIs alike: the last part, as the player knows the file. */
    public static String displayName(Context context, String path) {
        return ImportResult.displayName(context, path);
    }

    public static boolean isContentPath(String path) {
        // A prefix test only: any string that begins with content: is treated as a document URI,
        // whatever follows.
        return path.startsWith("content:");
    }

    /** What a disc image is, and the title id its first executable carries. */
    public static Pair<DiscType, Long> loadDisc(Context context, String path) throws ErrorMessageException {
        // try-with-resources closes the channel after both the type and the title id are read,
        // also when reading throws.
        try (FileChannel channel = ImportResult.openChannel(context, path)) {
            XboxDiscImage disc = new XboxDiscImage(channel);
            // The title id comes from the executable at the first title's disc path.
            return new Pair<>(disc.detectDiscType(), disc.readTitleId(ConfigFlags.flavors.get(0).discPath));
        } catch (DiscFormatException e) {
            // A format problem becomes a PlainToolException with the same message, an
            // ErrorMessageException passes through unchanged, and any other I/O failure becomes
            // ImportResult's read error.
            throw new PlainToolException(e.getMessage());
        } catch (ErrorMessageException e) {
            throw e;
        } catch (IOException e) {
            throw ImportResult.readError(e);
        }
    }

    /** The player's text for a failure with a disc image. */
    public static String errorMessageFor(Exception e, Context context, String path) {
        // The player sees the name from displayName before the message, so an exception without a
        // message shows as "null" after the colon.
        return displayName(context, path) + ": " + e.getMessage();
    }

    /** The image's layout against the supported disc, or null when there is nothing to compare with. */
    public static DiscImage readDiscImage(Context context, String path, DiscType type) {
        // The spec is looked up by the configured title id and whether the image is an install
        // disc; every other type looks for the game-disc spec.
        ImageSpec spec = ImportResult.findImage(ConfigFlags.titleId, type == DiscType.INSTALL);
        if (spec == null) {
            return null;
        }
        try (FileChannel channel = ImportResult.openChannel(context, path)) {
            // Any failure to open or check also gives null, the same answer as having no spec, so
            // callers cannot tell the two apart.
            return ImportResult.checkLayout(channel, path, spec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A path the engine can read: a file path as it is, a content URI as the /proc path of an
     * open descriptor (discardTemp closes it); null when it cannot be opened.
     */
    public static String resolveDiscPath(Context context, String path) {
        if (!isContentPath(path)) {
            return path;
        }
        try {
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            // detachFd hands over the raw descriptor and leaves the ParcelFileDescriptor without
            // it, so the number stays open for the engine until discardTemp adopts and closes it.
            // Each call opens a new descriptor, so every resolved path needs its own discardTemp.
            return fd == null ? null : "/proc/self/fd/" + fd.detachFd();
        } catch (Exception e) {
            return null;
        }
    }

    public static void discardTemp(String path) {
        // Paths that are not descriptor paths, such as ordinary files, are left alone.
        if (path.startsWith("/proc/self/fd/")) {
            try {
                // The number starts after the 14 characters of /proc/self/fd/; for
                // /proc/self/fd/57, descriptor 57 is adopted, and closing the adopted object
                // closes it.
                ParcelFileDescriptor.adoptFd(Integer.parseInt(path.substring(14))).close();
            } catch (Exception e) {
                // Already closed.
            }
        }
    }

    /** The disc images in one folder: every image file, and which are game and install discs. */
    public static DiscSearchResult searchFolder(Context context, File folder) {
        ArrayList<File> images = new ArrayList<>();
        // listFiles gives null when the folder is missing or not a directory, which leaves the
        // image list empty.
        File[] files = folder.listFiles(new RecompFileFilter(0));
        if (files != null) {
            // Sorting by path makes the result order the same between runs, since listFiles
            // promises no order.
            Arrays.sort(files);
            images.addAll(Arrays.asList(files));
        }
        return sortDiscs(context, images);
    }

    /** Sorts image files into game discs and install discs; other files are left out of both. */
    public static DiscSearchResult sortDiscs(Context context, List<File> images) {
        ArrayList<String> game = new ArrayList<>();
        ArrayList<String> install = new ArrayList<>();
        for (File file : images) {
            try {
                // loadDisc opens and reads each file, so the cost grows with the number of
                // candidate files.
                DiscType type = loadDisc(context, file.getPath()).getFirst();
                if (type == DiscType.GAME) {
                    game.add(file.getPath());
                } else if (type == DiscType.INSTALL) {
                    install.add(file.getPath());
                }
            } catch (ErrorMessageException e) {
                // Not a disc of this game.
            }
        }
        // The first list is the input as given, files of neither kind included; only the game and
        // install lists depend on what each image turned out to be.
        return new DiscSearchResult(images, game, install);
    }

    /** The disc images of this game in the places the app looks by itself. */
    public static DiscSearchResult readSetupInfo(Context context) {
        // Only the first list that ImportResult finds is classified.
        return sortDiscs(context, ImportResult.findImages(context).getFirst());
    }

    /**
     * The toolchain install ended while no build waited for it: a build that is still wanted
     * starts again, as the app or the player had started it.
     */
    public static void resumeInstall(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("game-build", Context.MODE_PRIVATE);
        // A build restarts only when it is still wanted and not paused. The automatic flag is
        // passed on, so the new build starts the way the earlier one did.
        if (prefs.getBoolean("wanted", false) && !prefs.getBoolean("paused", false)) {
            ImportResult.startBuild(context, prefs.getBoolean("automatic", false));
        }
    }

    /** Keeps read access to a picked document across restarts. */
    public static void persistUriAccess(Context context, Uri uri) {
        try {
            // Only read permission is kept, not write.
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            // The picker gave no persistable grant; the access lasts while the app runs.
        }
    }

    /** What the image at path is ("GAME disc of title 41560817"), or null when it cannot be read. */
    public static String readDiscInfo(Context context, String path) {
        try {
            Pair<DiscType, Long> disc = loadDisc(context, path);
            // The id prints as eight upper-case hex digits with leading zeros; a disc without a
            // readable id shows ? instead.
            return disc.getFirst() + " disc of title " + (disc.getSecond() == null ? "?" : String.format("%08X", disc.getSecond()));
        } catch (ErrorMessageException e) {
            return null;
        }
    }

    public static void logDiscInfo(String info) {
        Log.i("mw2-setup", "disc image: " + info);
    }

    /** Creates the folders the import writes to. */
    public static void prepareStorage(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the game folder
        // then goes under internal files instead.
        File external = context.getExternalFilesDir(null);
        new File(external != null ? external : context.getFilesDir(), "game").mkdirs();
        // mkdirs returns false when a folder already exists and the result is ignored, so calling
        // this again is harmless.
        KitBuilder.INSTANCE.buildDir(context).mkdirs();
    }

    /** The text cut to its last max characters. */
    public static String clip(String text, int max) {
        // Example: clip("abcdef", 3) gives "def"; a text of at most max chars comes back as it is.
        return text.length() <= max ? text : text.substring(text.length() - max);
    }


    /**
     * The run request in files/run_request.txt (title name, launch data, content level, one a
     * line). A missing or unknown title is the first title.
     */
    public static LaunchArgs readLaunchArgs(Activity activity) {
        List<String> lines;
        try {
            lines = FilesKt.readLines(new File(activity.getFilesDir(), "run_request.txt"), Charsets.UTF_8);
        } catch (Throwable e) {
            lines = new ArrayList<>();
        }
        ConfigFlags title = ConfigFlags.flavors.get(0);
        for (ConfigFlags candidate : ConfigFlags.flavors) {
            // The first line is trimmed before matching, so trailing spaces or a carriage return
            // do not hide the title.
            if (!lines.isEmpty() && candidate.name().equals(lines.get(0).trim())) {
                title = candidate;
            }
        }
        // The second and third lines pass through untrimmed; a shorter file gives empty strings
        // for the lines it lacks.
        return new LaunchArgs(title, lines.size() > 1 ? lines.get(1) : "", lines.size() > 2 ? lines.get(2) : "");
    }

    /**
     * A path the engine can open for a disc image: a file path as it is, a content URI as this
     * process's descriptor of it. Null when it cannot be read.
     */
    public static String copyDiscImage(Activity activity, String disc) {
        // Content URIs skip the readability check, which File cannot make for them. A readable
        // file path goes through resolveDiscPath, which returns it unchanged.
        return isContentPath(disc) || new File(disc).canRead() ? resolveDiscPath(activity, disc) : null;
    }

    /**
     * True when a game folder is set but its disc image is not: none is stored, or the stored
     * file is gone. (A content URI counts as present; copyDiscImage finds out whether it opens.)
     */
    public static boolean needsDiscRefresh(String gameDirectory, String disc) {
        // With no game folder there is nothing to refresh, whatever the disc path holds.
        if (gameDirectory == null || gameDirectory.length() == 0) {
            return false;
        }
        // Example: with folder /sdcard/mw2, a disc of "" gives true, a content URI gives false,
        // and a file path that no longer exists gives true.
        return disc == null || disc.length() == 0
                || (!StringsKt.startsWith(disc, "content:", false) && !new File(disc).isFile());
    }

    /**
     * Takes the disc image again from the places the player gave before (the last disc image, the
     * chosen one), stores it and returns it; null when none of them is there. {@code quiet} is
     * the main screen's background check, which only takes an image that is a file.
     */
    public static String resolveDiscImage(Activity activity, SettingsStore prefs, boolean quiet) {
        // The last disc image is tried before the chosen one, and the first that passes is stored
        // as the disc image.
        PropertyStore places = prefs.openInstallPlaces();
        for (String candidate : new String[]{places.get("lastDiscImage"), places.get("chosenImage")}) {
            boolean content = StringsKt.startsWith(candidate, "content:", false);
            // In quiet mode a content URI is skipped even if it would open. Otherwise a content
            // URI passes without any check, while a plain path must be an existing regular file.
            if (candidate.length() > 0 && !(quiet && content) && (content || new File(candidate).isFile())) {
                prefs.setDiscImage(candidate);
                return candidate;
            }
        }
        return null;
    }

    /** The disc image's name as the player knows it: the file or document name. */
    public static String discErrorName(Activity activity, String disc) {
        return ImportResult.displayName(activity, disc);
    }

    /** Copies an asset folder (or file) of the APK into {@code dest}. */
    public static void extractAsset(Activity activity, String assetPath, File dest) throws IOException {
        AssetManager assets = activity.getAssets();
        // list gives the entries of an asset folder. A file, or a folder with no entries, gives
        // none and is opened as a file below.
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                // Recursion rebuilds the asset tree under dest, one child path at a time.
                extractAsset(activity, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // An existing file at dest is overwritten. Both streams close even when the copy fails,
        // and the IOException reaches the caller.
        try (InputStream in = assets.open(assetPath); FileOutputStream out = new FileOutputStream(dest)) {
            ByteStreamsKt.copyTo(in, out, 8192);
        }
    }

    // ---- settings ----

    /** Keeps read access to a picked folder after restarts; a provider that refuses is left as is. */
    public static void takePersistablePermission(Activity activity, Uri uri) {
        // A refused grant is swallowed inside persistUriAccess, so this never throws for it.
        persistUriAccess(activity, uri);
    }

    /**
     * The name shown for a picked folder or disc: the last segment of a path, or of a document id
     * such as "primary:Games/MW2".
     */
    public static String languageLabel(Context context, String location) {
        String last = ImportResult.displayName(context, location);
        // Cuts displayName's result after its last colon, so a document id such as "primary:Games"
        // gives "Games"; a name with no colon is returned whole.
        return StringsKt.substringAfterLast(last, ':', last);
    }

    /**
     * A file path the engine can read for a picked disc: a path as it is, or a copy of a picked
     * document tree in the cache folder. Null when it cannot be read.
     */
    public static String resolvePath(Context context, String location) {
        if (!location.startsWith("content:")) {
            // A plain path is returned only when something exists there; it is not checked to be a
            // folder.
            return new File(location).exists() ? location : null;
        }
        File copy = new File(context.getCacheDir(), "voice-disc");
        // Any earlier copy is removed first, so files from a previous pick never mix with this
        // one.
        FilesKt.deleteRecursively(copy);
        try {
            Uri tree = Uri.parse(location);
            // The location must be a document tree URI; any other content URI throws here and ends
            // in null.
            copyTree(context, tree, DocumentsContract.getTreeDocumentId(tree), copy);
            return copy.getPath();
        } catch (Exception e) {
            // A failed copy is removed, so no half-written folder is left in the cache.
            FilesKt.deleteRecursively(copy);
            return null;
        }
    }

    private static void copyTree(Context context, Uri tree, String documentId, File target) throws IOException {
        // An existing folder is reused; mkdirs also creates missing parents.
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot make " + target);
        }
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, documentId);
        // The column order sets the cursor indexes used below: 0 the id, 1 the name, 2 the MIME
        // type.
        String[] columns = {"document_id", "_display_name", "mime_type"};
        try (Cursor cursor = context.getContentResolver().query(children, columns, null, null, null)) {
            // query may return a null cursor, which copies nothing and leaves an empty folder.
            while (cursor != null && cursor.moveToNext()) {
                File entry = new File(target, cursor.getString(1));
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(cursor.getString(2))) {
                    // Sub-folders recurse with their own document id, so the same tree is built on
                    // disk.
                    copyTree(context, tree, cursor.getString(0), entry);
                    continue;
                }
                Uri document = DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0));
                try (InputStream input = context.getContentResolver().openInputStream(document);
                     FileOutputStream output = new FileOutputStream(entry)) {
                    // openInputStream may return null. This is turned into an IOException so that
                    // resolvePath deletes the partial copy.
                    if (input == null) {
                        throw new IOException("cannot read " + entry.getName());
                    }
                    ByteStreamsKt.copyTo(input, output, 8192);
                }
            }
        }
    }

    /** Removes a copy resolvePath made in the cache folder; a path of the player's is left alone. */
    public static void deleteQuietly(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Only a folder named voice-disc directly inside a folder named cache matches, which is
        // where resolvePath copies to; anything else is kept.
        if (file.getName().equals("voice-disc") && parent != null && parent.getName().equals("cache")) {
            FilesKt.deleteRecursively(file);
        }
    }

    /**
     * Disc images the app already knows (the install places), as (checked, usable): usable are
     * those that still exist, the install disc last since DispatchTask 5 takes the last.
     */
    public static Pair<List<File>, ArrayList<File>> findGameFolders(Context context) {
        SettingsStore store = new SettingsStore(context);
        ArrayList<File> checked = new ArrayList<>();
        // Checked in the order last disc image, disc image, install disc image. Content URIs are
        // left out because File cannot test them, and a path stored twice appears twice.
        for (String path : new String[]{store.openInstallPlaces().get("lastDiscImage"), store.getDiscImage(), store.getInstallDiscImage()}) {
            if (path != null && !path.isEmpty() && !path.startsWith("content:")) {
                checked.add(new File(path));
            }
        }
        ArrayList<File> usable = new ArrayList<>();
        for (File file : checked) {
            // usable keeps the checked order, so an existing install disc stays last.
            if (file.exists()) {
                usable.add(file);
            }
        }
        return new Pair<>(checked, usable);
    }

    // ---- extras (drivers, DLC, camo) ----

    /**
     * The tables PictureCodec kind 12 writes into a save (slot, byte and word triples; bit numbers
     * at 6631, 6503 and 6759). The first commit ships no data for them and nothing runs kind 12.
     */
    public static final int[] slotEntries = new int[0];
    public static final int[] bitsAt6631 = new int[0];
    public static final int[] bitsAt6503 = new int[0];
    public static final int[] bitsAt6759 = new int[0];

    /** "Adreno (TM) 740" -> Gpu(740, "Qualcomm", ...); the vendors are the catalog's GpuRange vendors. */
    public static Gpu parseGpu(String info) {
        // Patterns are tried Adreno, then Mali, then Xclipse, and the first match wins; group 1
        // gives the model number and the whole match becomes the name.
        MatchResult match = Gpu.adrenoPattern.find(info, 0);
        if (match != null) return new Gpu(Integer.parseInt(match.getGroupValues().get(1)), "Qualcomm", match.getValue());
        match = Gpu.maliPattern.find(info, 0);
        if (match != null) return new Gpu(Integer.parseInt(match.getGroupValues().get(1)), "ARM", match.getValue());
        match = Gpu.xclipsePattern.find(info, 0);
        if (match != null) return new Gpu(Integer.parseInt(match.getGroupValues().get(1)), "Samsung", match.getValue());
        // An unrecognised GPU gets model 0, an empty vendor and the full text as its name.
        return new Gpu(0, "", info);
    }

    /** The stored failed-start streak (RunRecord.toString's form); anything else is no streak. */
    public static RunRecord parseStreak(String text) {
        // The -1 limit keeps trailing empty fields, so a record whose last field is empty still
        // splits into four.
        String[] parts = text.split("\t", -1);
        try {
            // The text holds a text, two numbers and a text, and the constructor takes the two
            // numbers first. Example: "x\t3\t5\ty" gives RunRecord(3, 5, "x", "y"); three or five
            // fields, or a non-number, give EMPTY.
            return parts.length == 4 ? new RunRecord(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[0], parts[3]) : RunRecord.EMPTY;
        } catch (NumberFormatException e) {
            return RunRecord.EMPTY;
        }
    }

    public static File camosDir(String gameDirectory) {
        return new File(gameDirectory, "camos");
    }

    /** The camo switches (<game>/camos/state.json); a missing or broken file gives the defaults. */
    public static Options loadOptions(String gameDirectory) {
        Options options = new Options();
        try {
            // A missing file, an unreadable file and malformed JSON all land in the catch; a file
            // that breaks partway keeps the switches read before the break.
            JSONObject state = new JSONObject(FilesKt.readText(new File(camosDir(gameDirectory), "state.json"), Charsets.UTF_8));
            JSONArray off = state.optJSONArray("off");
            JSONArray animate = state.optJSONArray("animate");
            // optJSONArray gives null for a missing or non-array key, which skips that loop.
            for (int i = 0; off != null && i < off.length(); i++) options.off.add(off.getString(i));
            for (int i = 0; animate != null && i < animate.length(); i++) options.animate.add(animate.getString(i));
            // optBoolean gives false when the key is missing.
            options.animateGold = state.optBoolean("animateGold");
        } catch (Exception e) {
            // No state saved yet.
        }
        return options;
    }

    public static void saveCamoState(String gameDirectory, Options options) {
        try {
            File file = new File(camosDir(gameDirectory), "state.json");
            // The camos folder is made first, since writeText does not create parent folders.
            file.getParentFile().mkdirs();
            // Written as JSON indented by two spaces with a trailing newline, in the keys
            // loadOptions reads back; write failures are not caught and reach the caller.
            FilesKt.writeText(file, new JSONObject().put("off", new JSONArray(options.off))
                    .put("animate", new JSONArray(options.animate)).put("animateGold", options.animateGold).toString(2) + "\n",
                    Charsets.UTF_8);
        } catch (JSONException e) {
            // A JSON error is turned into an unchecked exception, so callers need no handler for
            // it.
            throw new IllegalStateException(e);
        }
    }

    /** A pack.json as the import writes it (camos with id and swatch); null when it is not one. */
    public static CamoPack parsePack(String id, String json, File folder, boolean bundled) {
        try {
            JSONObject pack = new JSONObject(json);
            // A missing camos array, or a camo without an id, throws and makes the whole pack
            // null.
            JSONArray camos = pack.getJSONArray("camos");
            ArrayList ids = new ArrayList();
            ArrayList previews = new ArrayList();
            boolean gold = false;
            for (int i = 0; i < camos.length(); i++) {
                JSONObject camo = camos.getJSONObject(i);
                ids.add(camo.getString("id"));
                // The pack counts as having gold when any camo's id is exactly "gold".
                gold |= camo.getString("id").equals("gold");
                String swatch = camo.optString("swatch");
                // Without a folder the preview is a relative path under camos/<id>/; with one it
                // is a file inside it. Camos without a swatch add no preview, so previews can be
                // shorter than ids.
                if (!swatch.isEmpty()) previews.add(folder == null ? "camos/" + id + "/" + swatch : new File(folder, swatch).getPath());
            }
            // The name defaults to the id; author and url default to empty.
            return new CamoPack(id, pack.optString("name", id), pack.optString("author"), pack.optString("url"), ids, previews, gold, bundled);
        } catch (JSONException e) {
            return null;
        }
    }
}
