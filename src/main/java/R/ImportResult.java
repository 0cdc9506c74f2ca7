/*
 * Gathers static helpers for importing a disc image and building the game. Images are found in the
 * app's folder and Download, opened as file channels from paths or content URIs, walked folder by
 * folder to learn their layout, and hashed with progress and cancellation. The toolchain app is
 * found through the manifest inside its package and installed through a PackageInstaller session.
 * The build thread then waits on BuildSettings.lock for a result that the install receiver or
 * trackInstallResult supplies. Builds are requested through shared preferences and a foreground
 * service and are held back by battery rules.
 */
package R;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.ParcelFileDescriptor;


import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Helpers of the disc import and the game build: opening and checking disc images, reading
 * executables, and the toolchain package; the base of the import outcomes.
 */
public abstract class ImportResult {
    /** The XGD2 disc: 7838695424 bytes whole, its game partition at 0x0FD90000. */
    public static final long WHOLE_DISC_BYTES = 7838695424L;
    public static final long GAME_PARTITION = 0x0FD90000L;

    /**
     * The SHA-256 of the supported whole disc image: not known to this build, so the check tells
     * every whole image apart from it.
     */
    public static final String DISC_SHA256 = "";

    /** The package of the toolchain app: recompiler, analyser, compiler and linker. */
    public static final String TOOLCHAIN_PACKAGE = "com.recomp.toolchain";

    /**
     * A public no-argument constructor for subclasses; every helper here is static.
     */
    public ImportResult() {
    }

    // ---- extras ----

    /** The file names in a DLC package's file table; a package that cannot be read lists none. */
    public static java.util.List listEntryNames(java.io.File file) {
        // Only an IOException becomes an empty list; any other exception from readStringTable
        // reaches the caller.
        try {
            return DlcManager.readStringTable(file);
        } catch (IOException e) {
            return java.util.Collections.emptyList();
        }
    }

    /** The big-endian 32-bit value at offset (the DLC packages' headers). */
    public static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xff before shifting so that a negative byte does not
        // sign-extend. Bytes 00 00 01 02 give 258, and 80 00 00 00 gives Integer.MIN_VALUE.
        // offset+3 must lie inside data.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /** Lowercase hex SHA-256 of the whole stream, which is closed. */
    public static String computeSha(InputStream stream) throws IOException {
        // Try-with-resources closes the caller's stream on every path, a digest error included.
        try (InputStream in = stream) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            // Stops at the end of the stream, where read returns -1.
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps leading zeros, so byte 0x0a gives "0a" and the result is always 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this wrap only keeps the method's
            // signature to IOException.
            throw new IOException(e);
        }
    }

    // ---- setup ----

    /**
     * The installed toolchain app's manifest (assets/toolchain.json in its package), its tools in
     * the app's native library folder and its data unpacked under files/toolchain; null when the
     * app is missing or its manifest cannot be read.
     */
    public static RecompConfig readConfig(Context context) {
        try {
            // A missing toolchain package throws NameNotFoundException, which ends in null.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(TOOLCHAIN_PACKAGE, 0);
            // The manifest is read straight out of the toolchain's installed APK as a zip entry.
            try (ZipFile apk = new ZipFile(app.sourceDir)) {
                ZipEntry entry = apk.getEntry("assets/toolchain.json");
                if (entry == null) {
                    return null;
                }
                String text;
                try (InputStream in = apk.getInputStream(entry)) {
                    text = new String(kotlin.io.ByteStreamsKt.readBytes(in), kotlin.text.Charsets.UTF_8);
                }
                // The config receives the parsed manifest, the toolchain's native library folder,
                // its APK, and files/toolchain in this app's own storage.
                return new RecompConfig(new JSONObject(text), new File(app.nativeLibraryDir), new File(app.sourceDir), new File(context.getFilesDir(), "toolchain"));
            }
        } catch (PackageManager.NameNotFoundException | IOException | JSONException e) {
            // Any of these three failures, malformed JSON included, reads as no toolchain; other
            // exceptions propagate.
            return null;
        }
    }

    /**
     * Downloads the kit's toolchain release, checks its digest and hands it to the system
     * installer, then waits for ToolchainInstallReceiver's result. A build the app started does
     * not wait for the player: it ends with NoneDriver when the installer needs them.
     */
    public static BuildSettings installToolchain(Context context, RecompilerConfig kit, boolean startedByApp, Function0<Unit> onPrompt) {
        // The download lands in this app's cache under the kit's asset name and is deleted in the
        // finally below on every path.
        File apk = new File(context.getCacheDir(), kit.asset);
        try {
            try (InputStream in = new URL(kit.downloadUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                kotlin.io.ByteStreamsKt.copyTo(in, out, 65536);
            }
            // The digest must match the kit's exactly; a mismatch fails before any install session
            // is created.
            if (!kit.toolchainSha256.equals(KitBuilder.sha256File(apk, false))) {
                return new Failure(true, "the downloaded toolchain package is damaged");
            }
            // Without permission to request installs, a build the app started stops here instead
            // of showing a prompt.
            if (startedByApp && !context.getPackageManager().canRequestPackageInstalls()) {
                return NoneDriver.INSTANCE;
            }
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(TOOLCHAIN_PACKAGE);
            // The session id doubles as the PendingIntent request code below, so each install gets
            // its own pending intent.
            int id = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(id)) {
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("toolchain.apk", 0, apk.length())) {
                    kotlin.io.ByteStreamsKt.copyTo(in, out, 65536);
                    // fsync flushes the written bytes to the session before commit.
                    session.fsync(out);
                }
                // The shared wait state is reset before commit, because a reset after it could
                // wipe a result delivered right away. waitState 1 tells trackInstallResult that a
                // build is waiting.
                synchronized (BuildSettings.lock) {
                    BuildSettings.installResult = null;
                    BuildSettings.pendingInstall = null;
                    BuildSettings.waitState = 1;
                }
                Intent done = new Intent().setClassName(context, "com.mw2.recomp.ToolchainInstallReceiver");
                // The broadcast must be mutable so that the installer can add its status extras;
                // FLAG_UPDATE_CURRENT replaces the extras of an older intent with the same request
                // code.
                session.commit(PendingIntent.getBroadcast(context, id, done, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException | RuntimeException e) {
            // I/O and runtime failures, such as a malformed URL or a session error, end as a
            // Failure carrying the exception's message or, without one, its text.
            return new Failure(true, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            // By now the session holds its own copy of the bytes, so deleting the download does
            // not affect the commit.
            apk.delete();
        }
        // wait releases the lock while it sleeps, so the receiver and trackInstallResult can store
        // a result and notify.
        synchronized (BuildSettings.lock) {
            try {
                while (BuildSettings.installResult == null) {
                    // Cancellation is checked at least once a second, because wait times out after
                    // 1000 ms.
                    if (KitBuilder.cancelled) {
                        return Cancelled.INSTANCE;
                    }
                    // pendingInstall means the installer needs the player. An app-started build
                    // gives up, while a player-started one calls onPrompt on every pass, under the
                    // lock, for as long as it stays set.
                    if (BuildSettings.pendingInstall != null) {
                        if (startedByApp) {
                            return NoneDriver.INSTANCE;
                        }
                        onPrompt.invoke();
                    }
                    BuildSettings.lock.wait(1000L);
                }
                // Whatever was stored in installResult must be a BuildSettings, or this cast
                // throws.
                return (BuildSettings) BuildSettings.installResult;
            } catch (InterruptedException e) {
                return Cancelled.INSTANCE;
            } finally {
                // waitState returns to 0 on every exit, after which trackInstallResult does
                // nothing.
                BuildSettings.waitState = 0;
            }
        }
    }

    /**
     * Back on a screen after the system installer: a toolchain that is installed by now ends the
     * wait of a build for the install result, even when the installer's answer was lost.
     */
    public static void trackInstallResult(android.app.Activity activity) {
        synchronized (BuildSettings.lock) {
            // All three must hold: a build is waiting, no answer has come, and the toolchain's
            // manifest is readable. An absent or unreadable toolchain leaves the wait running.
            if (BuildSettings.waitState != 0 && BuildSettings.installResult == null && readConfig(activity) != null) {
                BuildSettings.installResult = Success.INSTANCE;
                BuildSettings.pendingInstall = null;
                // notifyAll wakes the waiting build at once instead of after its one-second
                // timeout.
                BuildSettings.lock.notifyAll();
            }
        }
    }

    /**
     * Asks for the game build ("game-build" prefs: wanted, not paused, who started it, no error)
     * and starts the build service. A new build starts uncancelled.
     */
    public static void startBuild(Context context, boolean automatic) {
        // apply writes in the background, but readers in this process see the new values at once;
        // removing "error" clears the last build's failure.
        context.getSharedPreferences("game-build", Context.MODE_PRIVATE).edit()
                .putBoolean("wanted", true)
                .putBoolean("paused", false)
                .putBoolean("automatic", automatic)
                .remove("error")
                .apply();
        // cancelled is cleared before the service starts, so a cancel from an earlier build does
        // not stop this one at its first check.
        KitBuilder.cancelled = false;
        // startForegroundService obliges the service to call startForeground soon after it starts.
        context.startForegroundService(new Intent().setClassName(context, "com.mw2.recomp.GameBuildService"));
    }

    /** The build stopped at the battery gate: its intermediate files go, to give the space back. */
    public static void clearProgress(Context context) {
        // Only obj and logs are removed, and anything else in the build folder stays; a folder
        // that does not exist is no error.
        File build = KitBuilder.INSTANCE.buildDir(context);
        kotlin.io.FilesKt.deleteRecursively(new File(build, "obj"));
        kotlin.io.FilesKt.deleteRecursively(new File(build, "logs"));
    }

    /** The free space a build needs (1 GiB), as the player reads it and in bytes. */
    public static Pair<String, Long> requiredSpace(Context context) {
        // 1073741824 is 1024^3 bytes; the text comes from Formatter, whose units follow the
        // platform.
        long bytes = 1073741824L;
        return new Pair<>(android.text.format.Formatter.formatFileSize(context, bytes), bytes);
    }

    /** Tells how the build ended in a notification of its own. */
    public static void notifyResult(android.app.Service service, String text) {
        // The fixed id 19801 makes each result replace the previous one; a tap opens launchIntent
        // and dismisses the notification.
        KitBuilder.INSTANCE.notificationManager(service).notify(19801, new android.app.Notification.Builder(service, "mw2-build")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(text)
                .setContentIntent(KitBuilder.INSTANCE.launchIntent(service))
                .setAutoCancel(true)
                .build());
    }

    /**
     * Whether a build the app starts may run now, as each floor's label says: only while charging
     * at 1000 and at 0 ("never on battery"), only with a full battery at 101, else while charging
     * or at or above the floor's battery percentage.
     */
    public static boolean mayBuild(Context context) {
        // The floor is 30 when the setting is unset.
        int floor = new SettingsStore(context).getPrefs().getInt("updateCodeBattery", 30);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent battery = context.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Any plug type counts as charging; with no broadcast, charging is false and the level is
        // 0.
        boolean charging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        // The level is scaled to a percentage with integer math, so level 45 of scale 50 gives 90;
        // max(1, ...) keeps a zero scale from dividing by zero.
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / Math.max(1, battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        // 101 is tested before the above-100 case and asks for a full battery whether or not it is
        // charging, so level 99 while plugged in fails.
        if (floor == 101) {
            return level >= 100;
        }
        // Floor 0 and every floor above 100 other than 101, such as 1000, need charging.
        if (floor > 100 || floor == 0) {
            return charging;
        }
        // Otherwise charging or the floor is enough: with floor 30 and no charger, 25 fails and 30
        // passes.
        return charging || level >= floor;
    }

    /** The version code in a release tag: its digits, so "v1.2.3" gives 123; 0 without digits. */
    public static int versionCodeFromTag(String tag) {
        // Every non-digit is dropped first, so "v1.2.3-rc10" gives 12310. No digits, or more than
        // an int can hold, make toIntOrNull null, which returns 0.
        Integer code = kotlin.text.StringsKt.toIntOrNull(tag.replaceAll("[^0-9]", ""));
        return code != null ? code : 0;
    }

    /** A disc image file as the search takes it: an .iso file. */
    public static boolean acceptsFile(File file) {
        // Locale.ROOT lowercases "I" to "i" in every locale, so "GAME.ISO" matches even where the
        // default locale lowercases it differently; folders never match.
        return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".iso");
    }

    /** The .iso files in the app's own folder and in Download, and the folders searched. */
    public static Pair<List<File>, List<File>> findImages(Context context) {
        List<File> folders = new ArrayList<>();
        // getExternalFilesDir returns null when shared storage is unavailable, while Download is
        // added regardless.
        File own = context.getExternalFilesDir(null);
        if (own != null) {
            folders.add(own);
        }
        folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        List<File> images = new ArrayList<>();
        for (File folder : folders) {
            // Only each search's image files are kept; its first-disc and second-disc lists are
            // dropped here.
            images.addAll(BuildSettings.searchFolder(context, folder).files);
        }
        // First holds the images, the app's own folder first; second holds the folders searched.
        return new Pair<>(images, folders);
    }

    /**
     * Jump tables inside the executable's code are not searched by this build: a kit with
     * inTextTables gets this error.
     */
    public static void mergeJumpTables(File executable, File tables) throws IOException {
        // Always throws, and as an IOException, so callers handle it along with their other I/O
        // failures.
        throw new IOException("the jump tables inside " + executable.getName() + " cannot be merged into " + tables.getName());
    }

    /** The supported image of the game with this title id, or null when it has none (an install disc). */
    public static ImageSpec findImage(long titleId, boolean install) {
        // Any other title id, and every install disc, has no spec.
        if (titleId != ConfigFlags.titleId || install) {
            return null;
        }
        return new ImageSpec(DISC_SHA256, WHOLE_DISC_BYTES, GAME_PARTITION);
    }

    /** Opens a file path or a content URI for positional reads. */
    public static FileChannel openChannel(Context context, String source) throws DiscReadException {
        try {
            // Content URIs go through the ContentResolver; anything else is taken as a file path.
            if (source.startsWith("content:")) {
                ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.parse(source), "r");
                // A null descriptor becomes a FileNotFoundException and reaches readError through
                // the catch below.
                if (fd == null) {
                    throw new FileNotFoundException(source);
                }
                // The channel belongs to an AutoCloseInputStream, so closing the channel closes
                // the stream and, with it, the descriptor.
                return new ParcelFileDescriptor.AutoCloseInputStream(fd).getChannel();
            }
            return new FileInputStream(source).getChannel();
        } catch (SecurityException e) {
            // SecurityException is not an IOException, so a missing URI grant is caught here as a
            // permission failure.
            throw new DiscReadException(ReadFailure.PERMISSION, e);
        } catch (IOException e) {
            throw readError(e);
        }
    }

    /** Names the reason an image could not be read. */
    public static DiscReadException readError(IOException e) {
        String text = describeError(e);
        ReadFailure reason;
        // Permission is tested before the plain missing case because Android reports a denied open
        // as a FileNotFoundException whose text carries "EACCES (Permission denied)".
        if (e instanceof FileNotFoundException && (text.contains("EACCES") || text.contains("Permission denied"))) {
            reason = ReadFailure.PERMISSION;
        } else if (e instanceof FileNotFoundException) {
            reason = ReadFailure.MISSING;
        } else if (text.contains("ESPIPE") || text.contains("Illegal seek")) {
            reason = ReadFailure.NOT_SEEKABLE;
        } else {
            reason = ReadFailure.IO;
        }
        return new DiscReadException(reason, e);
    }

    /** The error's text with the text of each cause. */
    public static String describeError(IOException e) {
        StringBuilder text = new StringBuilder(String.valueOf(e));
        // Walks the cause chain, giving text such as "java.io.IOException: read failed <-
        // android.system.ErrnoException: ...", and stops when a cause points back at e.
        for (Throwable cause = e.getCause(); cause != null && cause != e; cause = cause.getCause()) {
            text.append(" <- ").append(cause);
        }
        return text.toString();
    }

    /**
     * The image's size, where its game partition starts and where its last file ends, against
     * the supported disc's sizes.
     */
    public static DiscImage checkLayout(FileChannel channel, String source, ImageSpec spec) throws IOException, DiscFormatException {
        // XboxDiscImage supplies the root folder's bytes and baseOffset, which is added to every
        // sector offset below.
        XboxDiscImage disc = new XboxDiscImage(channel);
        long filesEnd = 0;
        // Folders are visited breadth-first from a queue, starting at the root.
        ArrayDeque<ByteBuffer> folders = new ArrayDeque<>();
        folders.add(disc.root);
        while (!folders.isEmpty()) {
            ByteBuffer folder = folders.removeFirst();
            // Each entry is read at fixed offsets: sector at 4, size at 8, attributes at 12, name
            // length at 13, name from 14. The condition keeps the fixed 14 bytes within the
            // folder.
            for (int node = 0; node + 14 <= folder.limit(); ) {
                int left = folder.getShort(node) & 0xffff;
                int nameLength = folder.get(node + 13) & 0xff;
                // A left value of 0xffff marks padding, and a name running past the folder's end
                // is handled the same way; both jump to the next sector boundary.
                if (left == 0xffff || node + 14 + nameLength > folder.limit()) {
                    // Padding up to the next sector, or the end of the folder.
                    node = (node / XboxDiscImage.SECTOR + 1) * XboxDiscImage.SECTOR;
                    continue;
                }
                // The sector number and size are read unsigned and widened to long, so values
                // above 2^31 stay positive.
                long start = disc.baseOffset + (folder.getInt(node + 4) & 0xffffffffL) * XboxDiscImage.SECTOR;
                long size = folder.getInt(node + 8) & 0xffffffffL;
                // filesEnd counts folders as well as files and is not capped at the channel's
                // size, so a cut image shows a filesEnd beyond its real length.
                filesEnd = Math.max(filesEnd, start + size);
                // Attribute bit 0x10 marks a folder. It is read only when its size is from 1 byte
                // to 16 MiB and it lies wholly inside the channel, so a damaged entry cannot cause
                // a huge read or one past the end.
                if ((folder.get(node + 12) & 0x10) != 0 && size > 0 && size <= 16777216 && start + size <= channel.size()) {
                    folders.add(disc.readBuffer((int) size, start));
                }
                // The next entry starts on a 4-byte boundary after the name: node 0 with a 9-byte
                // name moves to (0+14+9+3)&~3 = 24.
                node = (node + 14 + nameLength + 3) & ~3;
            }
        }
        // The expected sizes come from spec and the actual size from the channel, so the caller
        // can compare them.
        return new DiscImage(source, new DiscSize(spec.size, spec.partition), channel.size(), disc.baseOffset, filesEnd);
    }

    /** A disc image as the player reads it in a dialog: its name, sizes and layout. */
    public static String describe(Context context, DiscImage disc) {
        // The part after the colon is DiscImage's own toString.
        return displayName(context, disc.name) + ": " + disc;
    }

    /**
     * SHA-256 of the whole channel, telling progress in percent; null when check stops it by
     * throwing CancellationException.
     */
    public static String sha256(FileChannel channel, Function1<? super Integer, Unit> progress, Function0<Unit> check) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        long size = channel.size();
        // Reads 1 MiB at a time at explicit positions, so the channel's own position never moves.
        ByteBuffer buffer = ByteBuffer.allocate(1048576);
        long done = 0;
        try {
            while (done < size) {
                // check runs before every chunk, so a cancel is noticed within one mebibyte; it
                // cancels by throwing CancellationException.
                check.invoke();
                ((Buffer) buffer).clear();
                int read = channel.read(buffer, done);
                // Reading nothing before size is reached means the image is shorter than its
                // reported size.
                if (read <= 0) {
                    throw new IOException("the disc image ended while it was read");
                }
                digest.update(buffer.array(), 0, read);
                done += read;
                // The math is done in long before the int cast: 3919347712 of 7838695424 bytes
                // gives 50. An empty channel skips the loop, reports no progress, and hashes no
                // bytes.
                progress.invoke((int) (done * 100 / size));
            }
        } catch (CancellationException e) {
            // A CancellationException from check or from progress returns null instead of a
            // digest.
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The last part of a path or URI, as the player knows the file. */
    public static String displayName(Context context, String source) {
        // The last segment of a document URI can itself hold slashes, as in
        // "primary:Download/game.iso", and the cut below still gives "game.iso".
        String path = source.startsWith("content:") ? Uri.parse(source).getLastPathSegment() : source;
        // A URI without a path segment falls back to the whole source string.
        if (path == null) {
            return source;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * The version in an XEX2 executable's execution id (optional header 0x00040006), or null
     * when the file is no XEX2 executable.
     */
    public static Long executableSize(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The first four bytes must equal the magic value, and the file must hold the 24-byte
            // header; RandomAccessFile reads big-endian.
            if (in.length() < 24 || in.readInt() != 0x58455832) {
                return null;
            }
            in.seek(0x14);
            // The header count is at 0x14, and entries start at 0x18, eight bytes each as key then
            // value, so entry 2 sits at 0x28. At most 64 entries are scanned, whatever count says.
            int count = in.readInt();
            for (int i = 0; i < count && i < 64; i++) {
                in.seek(0x18 + i * 8L);
                int key = in.readInt();
                long offset = in.readInt() & 0xffffffffL;
                // The value is an offset, and 16 bytes from it must lie in the file before the
                // 32-bit word at offset+4 is returned unsigned.
                if (key == 0x00040006 && offset + 16 <= in.length()) {
                    in.seek(offset + 4);
                    return in.readInt() & 0xffffffffL;
                }
            }
            // No matching key, or its data past the end, returns null, and so does any read error.
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
