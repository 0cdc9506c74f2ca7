/*
 * Finds, checks, imports and lists the game content packages kept in the "dlc" folder beside the
 * game folder. parsePackageHeader reads a package's first 45056 bytes and checks the magic, a
 * SHA-1 over the header, the title id and the content type. It returns a PackageEntry whose null
 * kind means usable, and importPackages, inspectFile, listPackages and listProblems all build on
 * that result. importPackages copies each accepted source into a ".part" file while hashing it,
 * and renames the file only when the hash checks pass. The listing helpers rescan the folder on
 * every call, and readStringTable walks a package's file table through blockOffset to supply names
 * for listMissions.
 */
package R;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class DlcManager {
    /**
     * Low 32 bits of ConfigFlags.titleId, which parsePackageHeader compares with the id read at
     * header offset 864.
     */
    public static final int titleId;
    /**
     * The same id as eight uppercase hex digits, formatted with Locale.US so the digits stay ASCII
     * whatever the device locale.
     */
    public static final String titleIdHex;
    /**
     * File names in the dlc folder that listDlcFiles never reports as packages.
     */
    public static final Set ignoredFileNames;
    /**
     * Lets parsePackageHeader accept content type 720896 as well as type 2, and turns on the
     * compatibility-pack check in describeInstalled and findMissingCompatIds.
     */
    public static final boolean titleUpdatesSupported;
    /**
     * Upper end of the range 1..n that findMissingCompatIds checks for "dlccompat<n>.id" entries.
     */
    public static final int compatPackCount;
    /**
     * Keyed by the part of a mission name after "so_survival_"; listMissions uses it to turn a map
     * code into a display name.
     */
    public static final Object survivalMaps;
    /**
     * Keyed by the full lowercase mission name without ".ff"; listMissions falls back to the raw
     * name when a key is absent.
     */
    public static final Object missionNames;
    /** The folder beside the game folder that holds the packages. */
    public static final String folderName = "dlc";

    static {
        // Read as a long so that titleIdHex formats the full value while titleId keeps only the
        // int cast.
        long flavorTitleId = ConfigFlags.titleId;
        titleId = (int) flavorTitleId;
        titleIdHex = String.format(Locale.US, "%08X", Arrays.copyOf(new Object[]{Long.valueOf(flavorTitleId)}, 1));
        ignoredFileNames = CollectionsKt.toSet(ConfigFlags.bundledFiles);
        titleUpdatesSupported = ConfigFlags.titleUpdateEnabled || ConfigFlags.fewCompatPacks;
        compatPackCount = ConfigFlags.fewCompatPacks ? 2 : 6;
        survivalMaps = MapsKt.mapOf(new Pair("mp_italy", "Piazza"), new Pair("mp_park", "Liberation"), new Pair("mp_overwatch", "Overwatch"), new Pair("mp_morningwood", "Black Box"), new Pair("mp_meteora", "Sanctuary"), new Pair("mp_cement", "Foundation"), new Pair("mp_qadeem", "Oasis"), new Pair("mp_terminal_cls", "Terminal"), new Pair("mp_shipbreaker", "Decommission"), new Pair("mp_roughneck", "Offshore"), new Pair("mp_moab", "Gulch"), new Pair("mp_boardwalk", "Boardwalk"), new Pair("mp_nola", "Parish"));
        missionNames = MapsKt.mapOf(new Pair("so_escape_rescue_2_so", "Black Ice"), new Pair("so_infiltrate_intro", "Negotiator"), new Pair("so_coop_vlad_ep01", "Kill Switch"), new Pair("so_escape_hamburg", "Iron Clad"), new Pair("so_demolition_slava_hunt", "Arctic Recon"), new Pair("so_rooftop_dubai_specops", "Vertigo"), new Pair("so_spotlight_castle", "Light 'Em Up"), new Pair("so_support_dam_specops", "Special Delivery"));
    }

    /**
     * Checks every source header first, then copies only new or resized packages, so a bad package
     * is reported without any copy being made. progress receives the cumulative bytes copied and
     * the total to copy; cancelled is polled before each 1 MiB read and ends the import with an
     * IOException. The result holds the installed names, the count of packages skipped because an
     * identical-size file already exists, and the problem messages.
     */
    public static ImageTintHelper importPackages(Context context, List sources, Function2 progress, Function0 cancelled)
            throws IOException, NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sources, "sources");
        // Made up front so that usable space can be measured on it and copies can land in it.
        File dlcFolder = getDlcFolder(context);
        if (!dlcFolder.isDirectory() && !dlcFolder.mkdirs()) {
            throw new IOException("the dlc folder could not be made: " + dlcFolder);
        }
        ArrayList problems = new ArrayList();
        ArrayList packages = new ArrayList();
        for (UriEntry source : (List<UriEntry>) sources) {
            PackageEntry entry;
            try {
                // The stream is opened once here only to read the header; the copy loop below
                // opens the source again.
                InputStream stream = context.getContentResolver().openInputStream(source.uri);
                if (stream == null) {
                    entry = null;
                } else {
                    try {
                        entry = parsePackageHeader(stream, source.sizeBytes);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(stream, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(stream, null);
                }
            } catch (Exception e) {
                // A source that cannot be opened or parsed is treated below like a non-package, so
                // it is dropped without a message.
                entry = null;
            }
            if (entry == null) {
                entry = new PackageEntry(PackageKind.NOT_A_PACKAGE, null, 0, 126);
            }
            PackageKind kind = entry.kind;
            // A null kind marks a valid package; NOT_A_PACKAGE is dropped silently, while every
            // other kind becomes a user-facing problem message.
            if (kind == null) {
                packages.add(new Pair(source, entry));
            } else if (kind != PackageKind.NOT_A_PACKAGE) {
                problems.add(describeStatus(context, source.name, entry));
            }
        }
        // Packages already present with the same size are not copied again.
        ArrayList toCopy = new ArrayList();
        Iterator it = packages.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            UriEntry source = (UriEntry) ((Pair) next).getFirst();
            // The target name is the text after the last '/' and then after the last '\', so
            // "a/b\c.bin" becomes "c.bin"; an empty result becomes "package".
            String baseName = StringsKt.substringAfterLast(source.name, '/', source.name);
            String fileName = StringsKt.substringAfterLast(baseName, '\\', baseName);
            File file = new File(dlcFolder, fileName.length() != 0 ? fileName : "package");
            // Size is the only comparison, so a different file with the same name and byte count
            // is also skipped.
            if (file.isFile() && file.length() == source.sizeBytes) {
                continue;
            }
            toCopy.add(next);
        }
        long total = 0L;
        for (Object next : toCopy) {
            total += ((UriEntry) ((Pair) next).getFirst()).sizeBytes;
        }
        // The whole batch must fit before anything is written; with 3 GB to copy and 2 GB free,
        // nothing is copied and both figures are reported in gigabytes.
        if (total > dlcFolder.getUsableSpace()) {
            throw new IOException(context.getString(2131689701, Double.valueOf(total / 1E09), Double.valueOf(dlcFolder.getUsableSpace() / 1E09)));
        }
        ArrayList installed = new ArrayList();
        // One 1 MiB buffer is reused for every file to limit allocation.
        byte[] buffer = new byte[1048576];
        long done = 0L;
        for (Object next : toCopy) {
            Pair pair = (Pair) next;
            UriEntry source = (UriEntry) pair.getFirst();
            PackageEntry expected = (PackageEntry) pair.getSecond();
            String baseName = StringsKt.substringAfterLast(source.name, '/', source.name);
            String fileName = StringsKt.substringAfterLast(baseName, '\\', baseName);
            File target = new File(dlcFolder, fileName.length() == 0 ? "package" : fileName);
            // Data goes to "<name>.part" first, so a half-written copy never sits under the final
            // name that listDlcFiles would report.
            File partFile = new File(target.getPath() + ".part");
            InputStream stream;
            try {
                stream = context.getContentResolver().openInputStream(source.uri);
            } catch (Throwable t) {
                partFile.delete();
                throw t;
            }
            String name = source.name;
            ChunkHasher hasher;
            try {
                if (stream == null) {
                    throw new IOException(name + " could not be opened");
                }
                // The hasher is seeded from the header entry so each chunk can be checked while
                // copying instead of reading the file a second time.
                hasher = new ChunkHasher(expected.minor);
            } catch (Throwable t) {
                partFile.delete();
                throw t;
            }
            long copied = 0L;
            try {
                FileOutputStream output = new FileOutputStream(partFile);
                try {
                    while (true) {
                        // Polled before every read, so a cancel takes effect within one buffer;
                        // the partial file is removed by the handler below.
                        if ((Boolean) cancelled.invoke()) {
                            throw new IOException(context.getString(2131689685));
                        }
                        int read = stream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                        // Only the first read bytes of the buffer are valid; the rest still holds
                        // data from the previous read.
                        hasher.update(buffer, read);
                        long count = read;
                        copied += count;
                        done += count;
                        // done keeps growing across files, so the progress runs once from 0 to
                        // total for the whole batch.
                        progress.invoke(done, total);
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(output, t);
                    throw t;
                }
                CloseableKt.closeFinally(output, null);
            } catch (Throwable t) {
                // The nested finally makes sure the .part file is deleted even if closing the
                // source throws too.
                try {
                    CloseableKt.closeFinally(stream, t);
                } finally {
                    partFile.delete();
                }
                throw t;
            }
            boolean mismatch;
            try {
                CloseableKt.closeFinally(stream, null);
                mismatch = hasher.failed;
            } catch (Throwable t) {
                partFile.delete();
                throw t;
            }
            String title = expected.name;
            try {
                // The copy is kept only when no chunk failed and the hasher saw exactly its limit
                // of blocks; a short stream fails the second test even when every chunk it saw
                // matched.
                if (!mismatch && hasher.blockCount == hasher.limit) {
                    // If the rename fails, the IOException ends the whole import and the handler
                    // below removes the .part file.
                    if (!partFile.renameTo(target)) {
                        throw new IOException(name + " could not be kept");
                    }
                    if (title.length() != 0) {
                        name = title;
                    }
                    installed.add(name);
                } else {
                    // A copy shorter than the header's expected size is reported as incomplete; a
                    // full-length copy that failed the hash is reported as damaged.
                    PackageKind kind = copied < expected.size ? PackageKind.INCOMPLETE : PackageKind.DAMAGED;
                    problems.add(describeStatus(context, name, new PackageEntry(kind, title, 0, 124)));
                }
            } catch (Throwable t) {
                partFile.delete();
                throw t;
            }
            // After a successful rename this finds no file; otherwise it removes the rejected
            // copy.
            partFile.delete();
        }
        // Reached only when no copy threw, so a failed or cancelled import leaves the driver state
        // as it was.
        DriverStatus.refreshDrivers(context);
        // The middle value counts valid packages that were skipped because a same-size file was
        // already there.
        return new ImageTintHelper(installed, packages.size() - toCopy.size(), problems);
    }

    /**
     * listFiles returns null when the folder is missing or unreadable, which gives an empty list
     * here. Subfolders, ignored names and leftover ".part" files (case-sensitive match) are left
     * out.
     */
    public static ArrayList listDlcFiles(Context context) {
        File[] files = getDlcFolder(context).listFiles();
        if (files == null) {
            files = new File[0];
        }
        ArrayList list = new ArrayList();
        for (File file : files) {
            if (file.isFile() && !ignoredFileNames.contains(file.getName())) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (!StringsKt.endsWith(name, ".part", false)) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * Any IOException while opening or reading the file counts as not a package, so callers never
     * see a read failure.
     */
    public static PackageEntry inspectFile(File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            PackageEntry entry;
            try {
                entry = parsePackageHeader(stream, file.length());
            } catch (Throwable t) {
                CloseableKt.closeFinally(stream, t);
                throw t;
            }
            CloseableKt.closeFinally(stream, null);
            return entry;
        } catch (IOException e) {
            return new PackageEntry(PackageKind.NOT_A_PACKAGE, null, 0, 126);
        }
    }

    // Reads the first 45056 bytes of a LIVE or PIRS package and checks its header.
    public static PackageEntry parsePackageHeader(InputStream stream, long size) throws IOException {
        // Reads are repeated until 45056 bytes are in or the stream ends, since one read may
        // return fewer bytes than asked.
        try {
            byte[] buffer = new byte[45056];
            int length;
            int read;
            for (length = 0; length < 45056; length += read) {
                read = stream.read(buffer, length, 45056 - length);
                if (read <= 0) {
                    break;
                }
            }
            byte[] header = Arrays.copyOf(buffer, length);
            Intrinsics.checkNotNullExpressionValue(header, "copyOf(...)");
            PackageKind notAPackage = PackageKind.NOT_A_PACKAGE;
            // Fewer than 4 bytes cannot hold the magic, so the input is not a package at all.
            if (header.length < 4) {
                return new PackageEntry(notAPackage, null, 0, 126);
            }
            String magic = new String(header, 0, 4, Charsets.US_ASCII);
            if (!magic.equals("LIVE") && !magic.equals("PIRS")) {
                return new PackageEntry(notAPackage, null, 0, 126);
            }
            PackageKind incomplete = PackageKind.INCOMPLETE;
            // A correct magic with a short header means the file was cut off, not that it is some
            // other format.
            if (header.length < 45056) {
                return new PackageEntry(incomplete, null, 0, 126);
            }
            // Rounds the value at 832 up by 4095 and keeps bits 12 to 15, which must equal 11; for
            // 44000, 44000 + 4095 = 0xBBDF, masked 0xB000, shifted 11, so it passes.
            if ((ImportResult.readInt(header, 832) + 4095 & 0xf000) >> 12 != 11) {
                return new PackageEntry(notAPackage, null, 0, 126);
            }
            // The title is 256 bytes of UTF-16BE text, so up to 128 characters, cut at the first
            // NUL.
            String rawTitle = new String(header, 1041, 256, Charsets.UTF_16BE);
            String title = StringsKt.substringBefore(rawTitle, '\0', rawTitle);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // The 44220 bytes hashed run from offset 836 to the end of the 45056-byte header, and
            // must match the 20 bytes at 812..831.
            messageDigest.update(header, 836, 44220);
            if (!Arrays.equals(messageDigest.digest(), Arrays.copyOfRange(header, 812, 832))) {
                return new PackageEntry(PackageKind.DAMAGED, title, 0, 124);
            }
            int contentType = ImportResult.readInt(header, 836);
            int packageTitleId = ImportResult.readInt(header, 864);
            // The title id is checked before the content type, so a package for another game
            // reports OTHER_GAME whatever its type.
            if (packageTitleId != titleId) {
                return new PackageEntry(PackageKind.OTHER_GAME, title, packageTitleId, 60);
            }
            if (contentType != 2 && (contentType != 720896 || !titleUpdatesSupported)) {
                return new PackageEntry(PackageKind.OTHER_KIND, title, packageTitleId, 60);
            }
            int blockCount = ImportResult.readInt(header, 917);
            long expectedSize;
            // Adds one extra block for each started group of 170 data blocks and one more for each
            // started group of 28900. For 200 blocks: last block 199, 199/170+1 = 2 extra, so
            // (199+2)*4096 + 49152 + 4096 = 876544 bytes.
            if (blockCount > 0) {
                int lastBlock = blockCount - 1;
                int hashBlocks;
                if (lastBlock >= 170) {
                    hashBlocks = lastBlock / 170 + 1;
                } else {
                    hashBlocks = 0;
                }
                int allHashBlocks = lastBlock >= 28900 ? hashBlocks + (lastBlock / 28900 + 1) : hashBlocks;
                long blockSize = 4096;
                // blockSize is a long, so the product is computed in 64 bits and cannot overflow
                // for large block counts.
                expectedSize = (lastBlock + allHashBlocks) * blockSize + 49152L + blockSize;
            } else {
                expectedSize = 45056L;
            }
            // A size of 0 means unknown, as from a provider that gave no size, so the length check
            // is skipped and the package passes as valid.
            PackageKind kind = 1L <= size && size < expectedSize ? incomplete : null;
            return new PackageEntry(kind, title, contentType == 720896, ImportResult.readInt(header, 856), blockCount, expectedSize, packageTitleId);
        } catch (Throwable undeclared) {
            // Rethrows checked exceptions such as NoSuchAlgorithmException without wrapping them.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds the user message for a rejected package, preferring the title from its header over
     * the passed file name when the title is not empty.
     */
    public static String describeStatus(Context context, String name, PackageEntry entry) {
        Intrinsics.checkNotNullParameter(context, "context");
        String title = entry.name;
        if (title.length() != 0) {
            name = title;
        }
        PackageKind kind = entry.kind;
        String message;
        if (kind != null) {
            switch (kind) {
                case INCOMPLETE:
                    message = context.getString(2131689686, name);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    return message;
                case DAMAGED:
                    message = context.getString(2131689687, name);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    return message;
                case OTHER_GAME:
                    // The entry's flags value is shown as eight uppercase hex digits next to the
                    // package name.
                    message = context.getString(2131689689, name, String.format("%08X", Arrays.copyOf(new Object[]{Integer.valueOf(entry.flags)}, 1)));
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    return message;
                case OTHER_KIND:
                    message = context.getString(2131689690, name);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    return message;
                case NOT_A_PACKAGE:
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        // A null kind and NOT_A_PACKAGE both end up with this message.
        message = context.getString(2131689688, name);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        return message;
    }

    /**
     * Falls back to the last URI path segment for the name and 0 for the size when the provider
     * returns no row; a size of 0 later turns off the incomplete-size check in parsePackageHeader.
     */
    public static UriEntry queryUriInfo(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        String lastPathSegment = uri.getLastPathSegment();
        String segment = lastPathSegment == null ? "" : lastPathSegment;
        String name = StringsKt.substringAfterLast(segment, '/', segment);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null);
        long size = 0L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String displayName = cursor.getString(0);
                    if (displayName != null) {
                        name = displayName;
                    }
                    // Column 1 is "_size"; a provider that leaves it empty gives 0 here.
                    size = cursor.getLong(1);
                }
            } catch (Throwable t) {
                CloseableKt.closeFinally(cursor, t);
                throw t;
            }
            CloseableKt.closeFinally(cursor, null);
        }
        return new UriEntry(uri, name, size);
    }

    /**
     * Summarises the valid packages as, for example, "3 packages and the title update; not here:
     * Compatibility Pack 2". Flagged packages are left out of the count and only decide the "title
     * update" wording.
     */
    public static String describeInstalled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        List packages = listPackages(context);
        if (packages.isEmpty()) {
            return "none";
        }
        int count = 0;
        if (!packages.isEmpty()) {
            Iterator it = packages.iterator();
            while (it.hasNext()) {
                // Counting is done with the Kotlin count helper, which checks for int overflow.
                if (!((FileRef) it.next()).info.flag && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        String summary = count + " packages";
        // Without title-update support, the update wording and the compatibility-pack check are
        // both left out.
        if (!titleUpdatesSupported) {
            return summary;
        }
        List missingCompatIds = findMissingCompatIds(packages);
        String update = "no title update";
        if (!packages.isEmpty()) {
            Iterator it = packages.iterator();
            while (it.hasNext()) {
                if (((FileRef) it.next()).info.flag) {
                    update = "the title update";
                    break;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(summary);
        sb.append(" and ");
        sb.append(update);
        // Missing pack numbers are joined as "Compatibility Pack n" with ", " and no limit on how
        // many are listed.
        sb.append(missingCompatIds.isEmpty() ? "" : "; not here: ".concat(CollectionsKt.joinToString(missingCompatIds, ", ", "", "", -1, "...", number -> "Compatibility Pack " + number)));
        return sb.toString();
    }

    // Walks a document tree breadth-first and lists every file in it.
    public static ArrayList listTreeDocuments(Context context, Uri treeUri) {
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList list = new ArrayList();
        // The tree's root document id seeds a queue, so each folder level is listed before the one
        // below it.
        List roots = CollectionsKt.listOf(DocumentsContract.getTreeDocumentId(treeUri));
        ArrayDeque pending = new ArrayDeque(roots);
        String[] projection = {"document_id", "_display_name", "mime_type", "_size"};
        while (!pending.isEmpty()) {
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, (String) pending.removeFirst());
            // A null cursor skips that folder without failing the whole walk.
            Cursor cursor = context.getContentResolver().query(childrenUri, projection, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String documentId = cursor.getString(0);
                        // Folders are only queued and never added to the result; every other MIME
                        // type counts as a file.
                        if (Intrinsics.areEqual(cursor.getString(2), "vnd.android.document/directory")) {
                            pending.addLast(documentId);
                            continue;
                        }
                        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                        Intrinsics.checkNotNullExpressionValue(documentUri, "buildDocumentUriUsingTree(...)");
                        String displayName = cursor.getString(1);
                        if (displayName == null) {
                            displayName = "";
                        }
                        // A missing size column reads as 0, which parsePackageHeader treats as an
                        // unknown size.
                        long size = cursor.getLong(3);
                        list.add(new UriEntry(documentUri, displayName, size));
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                CloseableKt.closeFinally(cursor, null);
            }
        }
        return list;
    }

    /**
     * Returns the File of each valid package whose flag is set, in the order listPackages sorts
     * them.
     */
    public static ArrayList listTitleUpdateFiles(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Iterable packages = listPackages(context);
        ArrayList titleUpdates = new ArrayList();
        for (Object ref : packages) {
            if (((FileRef) ref).info.flag) {
                titleUpdates.add(ref);
            }
        }
        ArrayList files = new ArrayList(titleUpdates.size());
        Iterator it = titleUpdates.iterator();
        while (it.hasNext()) {
            files.add(((FileRef) it.next()).file);
        }
        return files;
    }

    /**
     * Places "dlc" beside the game folder, so a game folder of /x/y/game gives /x/y/dlc. When no
     * game folder is set, the default is "game" under the external files folder, or under the
     * internal files folder if no external one is available.
     */
    public static File getDlcFolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String gameDirectory = new SettingsStore(context).getGameDirectory();
        if (gameDirectory.length() == 0) {
            File externalFilesDir = context.getExternalFilesDir(null);
            gameDirectory = new File(externalFilesDir == null ? context.getFilesDir() : externalFilesDir, "game").getAbsolutePath();
        }
        return new File(new File(gameDirectory).getAbsoluteFile().getParentFile(), "dlc");
    }

    /**
     * Inspects every file in the dlc folder, keeps only valid packages, and sorts them with
     * flagged packages first (false sorts before true) and then by header title.
     */
    public static List listPackages(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList files = listDlcFiles(context);
        ArrayList list = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            PackageEntry entry = inspectFile(file);
            FileRef fileRef = null;
            NamedFlag info;
            if (entry.kind == null) {
                info = new NamedFlag(entry.supported, entry.name);
            } else {
                info = null;
            }
            if (info != null) {
                fileRef = new FileRef(file, info);
            }
            if (fileRef != null) {
                list.add(fileRef);
            }
        }
        Function1[] selectors = {ref -> !((FileRef) ref).info.flag, ref -> ((FileRef) ref).info.name};
        return CollectionsKt.sortedWith(list, ComparisonsKt.compareBy(selectors));
    }

    /**
     * Returns an empty list when spec ops are turned off; otherwise it gathers mission entries
     * from every valid package, removes duplicates and sorts them by label.
     */
    public static List listMissions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean enabled = ConfigFlags.specOpsEnabled;
        List emptyList = EmptyList.INSTANCE;
        if (!enabled) {
            return emptyList;
        }
        LinkedHashMap missions = new LinkedHashMap();
        for (FileRef fileRef : (List<FileRef>) listPackages(context)) {
            List names;
            try {
                names = readStringTable(fileRef.file);
            } catch (IOException e) {
                // A package whose file table cannot be read adds no missions instead of failing
                // the list.
                names = emptyList;
            }
            for (String name : (List<String>) names) {
                Locale locale = Locale.ROOT;
                String lowerName = name.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                String baseName = StringsKt.removeSuffix(lowerName, ".ff");
                if (StringsKt.startsWith(baseName, "so_", false)) {
                    String lowerFileName = name.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerFileName, "toLowerCase(...)");
                    // Only names that really ended in ".ff" count; when nothing was removed, the
                    // lowercase name is equal to baseName and it is skipped.
                    if (baseName.equals(lowerFileName)) {
                        continue;
                    }
                    // "so_survival_mp_park" becomes "mp_park" and then "Survival: Liberation"; a
                    // map code that is not in the table stays as it is.
                    String label = StringsKt.removePrefix(baseName, "so_survival_");
                    String prefix;
                    if (!label.equals(baseName)) {
                        String mapName = (String) ((Map) survivalMaps).get(label);
                        if (mapName != null) {
                            label = mapName;
                        }
                        prefix = "Survival: ";
                    } else {
                        label = (String) ((Map) missionNames).get(baseName);
                        if (label == null) {
                            label = baseName;
                        }
                        prefix = "Mission: ";
                    }
                    String title = prefix.concat(label);
                    // The first package that names a mission wins, and later duplicates with the
                    // same baseName are ignored.
                    if (missions.get(baseName) == null) {
                        missions.put(baseName, new LabeledValue(baseName, title));
                    }
                }
            }
        }
        Collection values = missions.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        return CollectionsKt.sortedWith(values, (a, b) -> ((LabeledValue) a).label.compareTo(((LabeledValue) b).label));
    }

    /**
     * Collects entry names from all unflagged packages and returns each number n in
     * 1..compatPackCount with no "dlccompat<n>.id" among them. With a count of 2 and only
     * dlccompat1.id present, the result is [2]. The match is case-sensitive.
     */
    public static List findMissingCompatIds(List packages) {
        Intrinsics.checkNotNullParameter(packages, "packages");
        if (!titleUpdatesSupported) {
            return EmptyList.INSTANCE;
        }
        ArrayList contentPackages = new ArrayList();
        Iterator it = packages.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (!((FileRef) next).info.flag) {
                contentPackages.add(next);
            }
        }
        HashSet entryNames = new HashSet();
        Iterator packageIterator = contentPackages.iterator();
        while (packageIterator.hasNext()) {
            CollectionsKt.addAll(entryNames, ImportResult.listEntryNames(((FileRef) packageIterator.next()).file));
        }
        IntProgression range = new IntRange(1, compatPackCount);
        ArrayList missing = new ArrayList();
        Iterator rangeIterator = range.iterator();
        while (rangeIterator.hasNext()) {
            Object next = rangeIterator.next();
            if (!entryNames.contains("dlccompat" + ((Number) next).intValue() + ".id")) {
                missing.add(next);
            }
        }
        return missing;
    }

    /**
     * Gives a message for every file that is not a valid package, and one for each unflagged
     * package that shares an ".id" entry with another. Files are visited in name order, so
     * repeated runs report the same way.
     */
    public static ArrayList listProblems(AppCompatActivity activity) {
        ArrayList problems = new ArrayList();
        HashMap seenIds = new HashMap();
        for (File file : (List<File>) CollectionsKt.sortedWith(listDlcFiles(activity), (a, b) -> ((File) a).getName().compareTo(((File) b).getName()))) {
            PackageEntry entry = inspectFile(file);
            if (entry.kind != null) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                problems.add(describeStatus(activity, name, entry));
                continue;
            }
            if (!entry.supported) {
                // Takes the first entry name ending in ".id", ignoring case; a package without one
                // is not checked for duplicates.
                Iterator it = ImportResult.listEntryNames(file).iterator();
                Object next;
                do {
                    if (!it.hasNext()) {
                        next = null;
                        break;
                    }
                    next = it.next();
                } while (!StringsKt.endsWith((String) next, ".id", true));
                String idName = (String) next;
                if (idName != null) {
                    String idKey = idName.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(idKey, "toLowerCase(...)");
                    Pair previous = (Pair) seenIds.get(idKey);
                    String title = entry.name;
                    int version = entry.major;
                    if (previous != null) {
                        // The message names the lower version: a newer package names the one seen
                        // before, and an equal or older one names itself.
                        problems.add(activity.getString(2131689691, version > ((Number) previous.getSecond()).intValue() ? (String) previous.getFirst() : title));
                    }
                    // Only a strictly higher version replaces the stored one. With A at v1, then B
                    // at v3, then C at v2 under one id, A and C are named and B stays stored.
                    if (previous != null && version <= ((Number) previous.getSecond()).intValue()) {
                        continue;
                    }
                    seenIds.put(idKey, new Pair(title, Integer.valueOf(version)));
                }
            }
        }
        return problems;
    }

    // Follows the chain of file-table blocks and collects the names of the listed files.
    public static ArrayList readStringTable(File file) throws IOException {
        ArrayList names = new ArrayList();
        RandomAccessFile input = new RandomAccessFile(file, "r");
        try {
            byte[] tableInfo = new byte[5];
            input.seek(892L);
            input.readFully(tableInfo);
            // The five bytes at 892 hold a 16-bit little-endian block count, then a 24-bit start
            // block whose low 16 bits are little-endian and whose top 8 bits come from the fifth
            // byte.
            int blockCount = tableInfo[0] & 0xff | (tableInfo[1] & 0xff) << 8;
            int lowBits = tableInfo[2] & 0xff | (tableInfo[3] & 0xff) << 8;
            int block = (tableInfo[4] & 0xff) << 16 | lowBits;
            byte[] blockData = new byte[4096];
            byte[] nextBlock = new byte[3];
            blocks:
            for (int index = 0; index < blockCount; index++) {
                input.seek(blockOffset(block));
                input.readFully(blockData);
                // Each 4096-byte block holds 64 entries of 64 bytes each, starting at offset 0.
                IntProgression entries = RangesKt.step(RangesKt.until(0, 4096), 64);
                int offset = entries.getFirst();
                int last = entries.getLast();
                int step = entries.getStep();
                if (step > 0 && offset <= last || step < 0 && last <= offset) {
                    while (true) {
                        byte flags = blockData[offset + 40];
                        int nameLength = flags & 0x3f;
                        // An entry with a name length of 0 ends the whole table, not just the
                        // current block.
                        if (nameLength == 0) {
                            break blocks;
                        }
                        // Only entries whose bytes 50 and 51 are both 0xFF and whose flags byte
                        // has bit 0x80 clear are kept; the name is the first nameLength bytes,
                        // read as ASCII.
                        if ((blockData[offset + 50] & 0xff) == 255 && (blockData[offset + 51] & 0xff) == 255 && (flags & 0x80) == 0) {
                            names.add(new String(blockData, offset, nameLength, Charsets.US_ASCII));
                        }
                        if (offset == last) {
                            break;
                        }
                        offset += step;
                    }
                }
                // The next block number is 3 big-endian bytes at byte 21 of this block's 24-byte
                // record, in the block just before its group of 170. For block 5: 49152 - 4096 +
                // 5*24 + 21 = 45197.
                input.seek(blockOffset(block - block % 170) - 4096 + block % 170 * 24 + 21);
                input.readFully(nextBlock);
                block = (nextBlock[0] & 0xff) << 16 | (nextBlock[1] & 0xff) << 8 | nextBlock[2] & 0xff;
            }
        } catch (Throwable t) {
            CloseableKt.closeFinally(input, t);
            throw t;
        }
        CloseableKt.closeFinally(input, null);
        return names;
    }

    // File offset of a data block, counting the extra blocks placed every 170 and every 28900 blocks.
    public static final long blockOffset(int block) {
        int extraBlocks;
        if (block >= 170) {
            extraBlocks = block / 170 + 1;
        } else {
            extraBlocks = 0;
        }
        // Block 10 sits at 10*4096 + 49152 = 90112; block 170 has 170/170+1 = 2 extra blocks
        // before it, so it sits at 172*4096 + 49152 = 753664.
        return (long) (block + (block >= 28900 ? extraBlocks + (block / 28900 + 1) : extraBlocks)) * 4096 + 49152L;
    }

    /**
     * Erasure turns the cast to T into a no-op, so any Throwable, checked or not, leaves without
     * being wrapped or declared. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(t)" so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
