/*
 * Locates the native game library for a title and decides whether it may be loaded.
 * findLibraryFiles gathers at most two candidates: a local copy under files/game-code and a copy
 * in the companion game package's native library directory. isLibraryReady accepts the first
 * candidate that passes isCompatible and is not listed in the refused file. isCompatible compares
 * the library's ABI statement with the expected and earlier ABIs from the loaded kit's manifest.
 * readStatement gets that statement from a .abi sidecar file, or by scanning the library bytes and
 * caching the result in SharedPreferences. Because debugEnabled is true, the early returns for the
 * disabled case are never taken.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class GameLibraries {

    /**
     * A statement is a "title <name>" line followed by one or more "<key> <hex>" lines, each
     * ending in a newline, and matches() must cover the whole string; for example, "title mp\nabi
     * 1f\n" passes.
     */
    public static final Regex statementPattern = new Regex("title [a-z0-9]+\n([a-z-]+ [0-9a-f]+\n)+");
    public static final boolean debugEnabled = true;
    /** Whether this device can build the game code: the toolchain runs on 64-bit devices only. */
    public static final boolean supported = android.os.Build.SUPPORTED_64_BIT_ABIS.length > 0;

    /**
     * For example, library "mp" resolves to files/game-code/libmpgame.so.
     */
    public static File getLibraryFile(Context context, String library) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(library, "library");
        return new File(new File(context.getFilesDir(), "game-code"), "lib" + library + "game.so");
    }

    public static boolean isLibraryReady(Context context, String library) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(library, "library");
        if (!debugEnabled) {
            return true;
        }
        // The local copy comes first in the list, so it wins when both candidates pass.
        ArrayList<File> libraryFiles = findLibraryFiles(context, library);
        if (libraryFiles.isEmpty()) {
            return false;
        }
        Iterator iterator = libraryFiles.iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            if (isCompatible(context, library, file) && !isRefused(context, file)) {
                return true;
            }
        }
        return false;
    }

    public static String getVersionSummary(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (!debugEnabled) {
            return "part of this app";
        }
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo("com.bo3.recomp.game", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The summary is the game package name with its version, or a not-installed note, followed
        // by the flavor ids sorted and comma-joined, each one formatted by LibraryStatusReporter.
        String gameStatus = versionName != null ? "com.bo3.recomp.game ".concat(versionName) : "com.bo3.recomp.game is not installed";
        ArrayList flavors = ConfigFlags.flavors;
        ArrayList flavorIds = new ArrayList(flavors.size());
        Iterator it = flavors.iterator();
        while (it.hasNext()) {
            flavorIds.add(((ConfigFlags) it.next()).id);
        }
        String joined = CollectionsKt.joinToString(CollectionsKt.sorted(flavorIds), ", ", "", "", -1, "...", new LibraryStatusReporter(context, null, false));
        return gameStatus + ", " + joined;
    }

    public static ArrayList findLibraryFiles(Context context, String library) {
        String nativeLibraryDir;
        File libraryFile = getLibraryFile(context, library);
        File packagedFile = null;
        // The local copy counts only if it exists as a regular file.
        File localFile = libraryFile.isFile() ? libraryFile : null;
        try {
            nativeLibraryDir = context.getPackageManager().getApplicationInfo("com.bo3.recomp.game", 0).nativeLibraryDir;
        } catch (PackageManager.NameNotFoundException e) {
            // When the game package is not installed, the list can hold at most the local copy.
            return (ArrayList) ArraysKt.filterNotNullTo(new File[]{localFile, packagedFile}, new ArrayList());
        }
        File packagedLibrary = new File(nativeLibraryDir, "lib" + library + "game.so");
        if (packagedLibrary.isFile()) {
            packagedFile = packagedLibrary;
        }
        return (ArrayList) ArraysKt.filterNotNullTo(new File[]{localFile, packagedFile}, new ArrayList());
    }

    public static boolean isAvailable(AppCompatActivity context, ConfigFlags title) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        // One existing candidate is enough here; unlike isLibraryReady, this check skips both
        // compatibility and the refused list.
        return !debugEnabled || !findLibraryFiles(context, title.library()).isEmpty();
    }

    public static boolean isRefused(Context context, File file) {
        try {
            // The refused file holds one fileKey per line; a missing or unreadable file is treated
            // as nothing refused.
            return FilesKt.readLines(new File(new File(context.getFilesDir(), "game-code"), "refused"), Charsets.UTF_8).contains(fileKey(file));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first 12 characters of the digest in hex. Checked
     * exceptions from MessageDigest are rethrown unchanged.
     */
    public static String shortHash(String statement) {
        try {
            Intrinsics.checkNotNullParameter(statement, "statement");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(statement.getBytes(Charsets.UTF_8));
            Intrinsics.checkNotNullExpressionValue(hashBytes, "digest(...)");
            String hex = ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format(Locale.US, "%02x", b)).substring(0, 12);
            Intrinsics.checkNotNullExpressionValue(hex, "substring(...)");
            return hex;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String fileKey(File file) {
        // The key changes whenever the path, size or modification time changes, so a replaced file
        // does not reuse the old cache entry or refusal.
        return file.getPath() + "|" + file.length() + "|" + file.lastModified();
    }

    public static String readStatement(Context context, String library, File file) {
        File libraryFile = getLibraryFile(context, library);
        String stored = null;
        // For the local copy, the statement comes only from its .abi sidecar; a read failure
        // returns null and nothing is cached.
        if (Intrinsics.areEqual(file, libraryFile)) {
            try {
                return FilesKt.readText(getAbiFile(file), Charsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }
        String prefKey = "statement:".concat(library);
        SharedPreferences sharedPreferences = context.getSharedPreferences("game-code", 0);
        String cachedEntry = sharedPreferences.getString(prefKey, null);
        String fileKey = fileKey(file);
        // The cache holds the statement and the file key it was read from, separated by a newline.
        if (cachedEntry != null && StringsKt.substringAfterLast(cachedEntry, '\n', cachedEntry).equals(fileKey)) {
            String cached = StringsKt.substringBeforeLast(cachedEntry, '\n', cachedEntry);
            // An empty cached statement records that an earlier scan found nothing, so null is
            // returned without scanning again. A found statement gets back the newline that was
            // trimmed before storing.
            if (cached.length() == 0) {
                cached = null;
            }
            if (cached != null) {
                stored = cached.concat("\n");
            }
            return stored;
        }
        // The search needle is "title <library>\n" encoded as UTF-8.
        byte[] bytes = ("title " + library + "\n").getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Scan the library in chunks; the tail of each chunk is kept so a statement
        // crossing a chunk boundary is found with the next read.
        String statement = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                // The buffer holds 1 MiB of fresh data plus the 2048-byte tail carried from the
                // previous read: 1048576 + 2048 = 1050624.
                byte[] buffer = new byte[1050624];
                int start = 0;
                search:
                while (true) {
                    int read = fileInputStream.read(buffer, start, 1050624 - start);
                    int end = start + Math.max(read, 0);
                    // The loop bound ensures the whole needle fits before end, so the byte
                    // comparison never reads past valid data.
                    for (int pos = 0; bytes.length + pos <= end; pos++) {
                        if (buffer[pos] != bytes[0]) {
                            continue;
                        }
                        boolean matches = true;
                        IntProgression range = RangesKt.until(1, bytes.length);
                        if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                            IntIterator it = range.iterator();
                            while (it.hasNext()) {
                                int offset = it.nextInt();
                                if (buffer[pos + offset] != bytes[offset]) {
                                    matches = false;
                                    break;
                                }
                            }
                        }
                        if (!matches) {
                            continue;
                        }
                        int stop;
                        // The candidate runs from the match to the first zero byte, or to the end
                        // of valid data if there is none.
                        for (stop = pos; stop < end && buffer[stop] != 0; stop++) {
                        }
                        // If the match has no terminator yet, more data may follow, and the match
                        // starts in the last 2048 bytes, this chunk is abandoned; the carried tail
                        // lets the next read see the statement whole.
                        if (stop == end && read > 0 && pos >= end - 2048) {
                            break;
                        }
                        String candidate = new String(buffer, pos, stop - pos, Charsets.UTF_8);
                        if (statementPattern.matches(candidate)) {
                            statement = candidate;
                            break search;
                        }
                    }
                    // After a read of 0 or -1, the data left over has been scanned once more, and
                    // the scan then stops with no statement found.
                    if (read <= 0) {
                        break;
                    }
                    // Up to the last 2048 bytes are moved to the front, and the next read appends
                    // after them.
                    start = Math.min(2048, end);
                    System.arraycopy(buffer, end - start, buffer, 0, start);
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileInputStream, null);
        } catch (IOException e) {
            // A read failure counts as no statement and is cached as empty, just like a scan that
            // found nothing.
            statement = null;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (statement != null) {
            stored = StringsKt.trimEnd(statement, new char[]{'\n'});
        }
        if (stored == null) {
            stored = "";
        }
        // The stored entry is the statement without its trailing newline, then a newline, then the
        // fileKey, which is the layout the cache check above splits apart.
        edit.putString(prefKey, stored + "\n" + fileKey).apply();
        return statement;
    }

    public static File getAbiFile(File library) {
        Intrinsics.checkNotNullParameter(library, "library");
        return new File(library.getPath() + ".abi");
    }

    public static boolean isCompatible(Context context, String library, File file) {
        RecompilerConfig kit = KitBuilder.INSTANCE.loadKit(context);
        // A missing kit, a missing titles list, or no manifest for this library all count as
        // compatible.
        if (kit == null) {
            return true;
        }
        ArrayList titles = kit.titles;
        if (titles == null) {
            return true;
        }
        GameManifest gameManifest = null;
        Iterator it = titles.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Intrinsics.areEqual(((GameManifest) next).library, library)) {
                gameManifest = (GameManifest) next;
                break;
            }
        }
        if (gameManifest == null) {
            return true;
        }
        String statement = readStatement(context, library, file);
        // A null statement matches only if expectedAbi is null or earlierAbis contains null.
        return Intrinsics.areEqual(statement, gameManifest.expectedAbi) || gameManifest.earlierAbis.contains(statement);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
