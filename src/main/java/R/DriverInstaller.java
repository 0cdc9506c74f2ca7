/*
 * Manages GPU driver packages kept as folders under the app's private "drivers" directory, each
 * holding a meta.json and the library file it names. importDriver unpacks a zip stream into a
 * cache folder through extractZip, finds and validates the package root, and then stages and moves
 * it into drivers/<name>. readDriverMeta is the one parser that listInstalledDrivers,
 * findDriverFor, loadBundledDriver and importDriver use to turn a folder into a DriverInfo,
 * returning null for incomplete ones. installBundled chooses a bundled asset by SDK level and GPU
 * string, compares its digest with the one stored in SettingsStore, and reinstalls and reselects
 * the driver when the records no longer match. A ".catalog" file inside a folder and the
 * "bundledDriverDirectory" and "bundledDriverSha" preference keys link folders back to catalog
 * entries.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public final class DriverInstaller {
    /**
     * installBundled searches the GPU string for this with find rather than a full match; the
     * trailing word boundary stops a longer number from matching, so "8123" fails while "830"
     * passes.
     */
    public static final kotlin.text.Regex adrenoPattern = new kotlin.text.Regex("Adreno \\(TM\\) 8\\d\\d\\b");
    public final Context context;

    public DriverInstaller(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * An empty or missing "bundledDriverDirectory" value gives null, and so does a recorded folder
     * that readDriverMeta rejects, for example one that was deleted.
     */
    public static DriverInfo loadBundledDriver(SettingsStore prefs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(prefs, "prefs");
        SharedPreferences preferences = prefs.getPrefs();
        String directory = preferences.getString("bundledDriverDirectory", "");
        if (directory == null) {
            directory = "";
        }
        if (directory.length() > 0) {
            return readDriverMeta(new File(directory));
        }
        return null;
    }

    /**
     * Builds an identifier in three tiers: the trimmed text of the folder's .catalog file if it is
     * non-empty; otherwise, when the folder is the recorded bundled directory and a catalog is
     * given, the id of the entry found by the stored bundled digest; otherwise "dir:" plus the
     * folder name, e.g. "dir:mydriver".
     */
    public static String describeDriver(DriverInfo driver, SettingsStore prefs, Catalog catalog) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(driver, "driver");
        File directory = driver.directory;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(prefs, "prefs");
        try {
            // keeps the IOException handler legal for javac
            if (false) {
                throw (IOException) null;
            }
            // A missing or unreadable .catalog throws IOException, which is swallowed so the later
            // tiers are tried.
            String catalogId = kotlin.text.StringsKt.trim((CharSequence) kotlin.io.FilesKt.readText(new File(directory, ".catalog"), kotlin.text.Charsets.UTF_8)).toString();
            if (catalogId.length() > 0) {
                return catalogId;
            }
        } catch (IOException e) {
        }
        String absolutePath = directory.getAbsolutePath();
        String bundledDirectory = prefs.getPrefs().getString("bundledDriverDirectory", "");
        // The comparison is on plain strings, so it only matches because installBundled stores the
        // path in the same getAbsolutePath form.
        if (kotlin.jvm.internal.Intrinsics.areEqual(absolutePath, bundledDirectory != null ? bundledDirectory : "") && catalog != null) {
            ManifestEntry entry = catalog.findBySha(prefs.getBundledDriverSha());
            if (entry != null) {
                return entry.id;
            }
        }
        return "dir:" + directory.getName();
    }

    /**
     * Creates files/drivers on each call if it is absent and returns its canonical form, so the
     * prefix checks elsewhere compare canonical paths with canonical paths; an IOException is
     * rethrown unchecked through rethrow.
     */
    public final File getDriversDir() {
        try {
            File driversDir = new File(this.context.getFilesDir(), "drivers");
            driversDir.mkdirs();
            File canonicalFile = driversDir.getCanonicalFile();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(canonicalFile, "getCanonicalFile(...)");
            return canonicalFile;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * When the entry's sha256 equals the stored bundled digest, the bundled install is preferred.
     * Otherwise drivers/<entry.id> counts only if its .catalog text equals the id exactly, so a
     * folder of the same name from a plain import, which has no .catalog and reads as "", is not
     * returned.
     */
    public final DriverInfo findDriverFor(ManifestEntry entry, SettingsStore prefs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "entry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(prefs, "prefs");
        if (prefs.getBundledDriverSha().equals(entry.sha256)) {
            DriverInfo bundledDriver = loadBundledDriver(prefs);
            if (bundledDriver != null) {
                return bundledDriver;
            }
        }
        String id = entry.id;
        File driverDir = new File(getDriversDir(), id);
        String catalogId = "";
        try {
            // keeps the IOException handler legal for javac
            if (false) {
                throw (IOException) null;
            }
            catalogId = kotlin.text.StringsKt.trim((CharSequence) kotlin.io.FilesKt.readText(new File(driverDir, ".catalog"), kotlin.text.Charsets.UTF_8)).toString();
        } catch (IOException e) {
        }
        if (kotlin.jvm.internal.Intrinsics.areEqual(catalogId, id)) {
            return readDriverMeta(driverDir);
        }
        return null;
    }

    /**
     * Errors come back as Failed rather than being thrown. The temp folder is timestamped, so
     * repeated imports do not share it.
     */
    public final ImportResult importDriver(InputStream archive, String fallbackName, String catalogId) {
        // The staging folder is created inside drivers, so the final renameTo stays within one
        // directory. The existing target is deleted only after the staged copy passes
        // readDriverMeta, so a package that fails any earlier check leaves the previous install in
        // place.
        File cacheDir = this.context.getCacheDir();
        String tempName = "driver-import-" + System.currentTimeMillis();
        File tempDir = new File(cacheDir, tempName);
        tempDir.mkdirs();
        try {
            try {
                // importDriver takes ownership of archive: it is closed here whether extraction
                // succeeds or throws.
                extractZip(tempDir, archive);
            } catch (Throwable e) {
                kotlin.io.CloseableKt.closeFinally(archive, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(archive, null);
            // The package may keep its files inside a single top-level folder
            File root = null;
            if (!new File(tempDir, "meta.json").exists()) {
                File[] children = tempDir.listFiles();
                if (children != null) {
                    File singleDir = null;
                    boolean found = false;
                    boolean several = false;
                    // Only subdirectories are counted; plain files beside them are ignored, so
                    // {pkg/, readme.txt} still picks pkg/. Two or more subdirectories, or none,
                    // leave root null, and the code falls back to tempDir, which then fails the
                    // meta.json check below.
                    for (File child : children) {
                        if (child.isDirectory()) {
                            if (found) {
                                several = true;
                                break;
                            }
                            found = true;
                            singleDir = child;
                        }
                    }
                    if (found && !several) {
                        root = singleDir;
                    }
                }
                if (root == null || !new File(root, "meta.json").exists()) {
                    root = tempDir;
                }
            } else {
                root = tempDir;
            }
            File metaFile = new File(root, "meta.json");
            if (!metaFile.exists()) {
                String errorText = this.context.getString(2131689720);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                return new Failed(errorText);
            }
            String metaText = kotlin.io.FilesKt.readText(metaFile, kotlin.text.Charsets.UTF_8);
            JSONObject meta = new JSONObject(metaText);
            String libraryName = meta.optString("libraryName");
            kotlin.jvm.internal.Intrinsics.checkNotNull(libraryName);
            // libraryName must be a bare file name naming an existing regular file in root. This
            // is the same rule readDriverMeta applies, so a package accepted here is also accepted
            // when it is loaded later.
            if (libraryName.length() == 0 || kotlin.text.StringsKt.contains(libraryName, '/', false) || !new File(root, libraryName).isFile()) {
                String errorText = this.context.getString(2131689720);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                return new Failed(errorText);
            } else if (!isValidElf(new File(root, libraryName))) {
                String errorText = this.context.getString(2131689738);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                return new Failed(errorText);
            } else {
                // An absent, zero or negative minApi disables the check. For example, minApi 33 on
                // SDK 30 fails, with a message formatted from both numbers.
                int minApi = meta.optInt("minApi", 0);
                if (minApi > 0) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk < minApi) {
                        String errorText = this.context.getString(2131689737, Integer.valueOf(minApi),
                                Integer.valueOf(sdk));
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                        return new Failed(errorText);
                    }
                }
                // A missing or empty "name" falls back to fallbackName. Catalog imports use
                // catalogId verbatim as the folder name, while the others are sanitized by
                // toSafeDirName.
                String name = meta.optString("name", fallbackName);
                String displayName = name.length() == 0 ? fallbackName : name;
                String dirName = catalogId == null ? toSafeDirName(displayName) : catalogId;
                File targetDir = new File(getDriversDir(), dirName).getCanonicalFile();
                File driversDir = getDriversDir().getCanonicalFile();
                String targetPath = targetDir.getPath();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(targetPath, "getPath(...)");
                // The canonical prefix with a trailing separator rejects any name that resolves to
                // drivers itself or outside it, such as "..". The separator also stops a sibling
                // such as "/files/drivers-old" from passing as a child of "/files/drivers".
                if (!kotlin.text.StringsKt.startsWith(targetPath, driversDir.getPath() + File.separator, false)) {
                    String errorText = this.context.getString(2131689720);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                    return new Failed(errorText);
                }
                File stagingDir = new File(getDriversDir(), ".import-" + System.currentTimeMillis()).getCanonicalFile();
                kotlin.jvm.internal.Intrinsics.checkNotNull(stagingDir);
                // A leftover at the staging path is cleared first. renameTo is tried, and copying
                // is the fallback when the rename fails, as it can when the cache and files
                // directories are on different filesystems.
                kotlin.io.FilesKt.deleteRecursively(stagingDir);
                if (!root.renameTo(stagingDir)) {
                    // The onError handler rethrows, so any copy error aborts into the outer catch
                    // and becomes Failed.
                    kotlin.io.FilesKt.copyRecursively(root, stagingDir, true, (f, error) -> { throw rethrow(error); });
                }
                if (readDriverMeta(stagingDir) == null) {
                    kotlin.io.FilesKt.deleteRecursively(stagingDir);
                    String errorText = this.context.getString(2131689720);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                    return new Failed(errorText);
                }
                // Up to here the previous install is untouched. The same rename-then-copy fallback
                // moves the validated staging folder into place.
                kotlin.io.FilesKt.deleteRecursively(targetDir);
                if (!stagingDir.renameTo(targetDir)) {
                    kotlin.io.FilesKt.copyRecursively(stagingDir, targetDir, true, (f, error) -> { throw rethrow(error); });
                    kotlin.io.FilesKt.deleteRecursively(stagingDir);
                }
                // The metadata is read again from the final folder so that the returned DriverInfo
                // points at targetDir rather than at the staging path.
                DriverInfo driverInfo = readDriverMeta(targetDir);
                if (driverInfo == null) {
                    String errorText = this.context.getString(2131689720);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                    return new Failed(errorText);
                }
                // .catalog is written after the move so that findDriverFor and describeDriver
                // recognize a catalog import. A plain import deletes any .catalog that came inside
                // the archive, so describeDriver falls back to the folder name.
                if (catalogId != null) {
                    kotlin.io.FilesKt.writeText(new File(targetDir, ".catalog"), catalogId, kotlin.text.Charsets.UTF_8);
                } else {
                    new File(targetDir, ".catalog").delete();
                }
                return new ImportedDriver(driverInfo);
            }
        } catch (Throwable e) {
            // Any throwable, including JSON parse errors, the size limit in extractZip and
            // IOExceptions rethrown from copying, becomes Failed with its message, or with the
            // string resource used by the meta.json checks when the message is null.
            String message = e.getMessage();
            if (message == null) {
                message = this.context.getString(2131689720);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            }
            return new Failed(message);
        } finally {
            // Runs on every return and throw, including the early Failed paths.
            kotlin.io.FilesKt.deleteRecursively(tempDir);
        }
    }

    public final List<DriverInfo> listInstalledDrivers() {
        // A null listing yields an empty list. Only direct subdirectories that readDriverMeta
        // accepts are returned, so leftover staging folders without valid metadata are skipped.
        File[] listFiles = getDriversDir().listFiles();
        if (listFiles == null) {
            return kotlin.collections.EmptyList.INSTANCE;
        }
        ArrayList<File> directories = new ArrayList<>();
        for (File file : listFiles) {
            if (file.isDirectory()) {
                directories.add(file);
            }
        }
        ArrayList<DriverInfo> drivers = new ArrayList<>();
        for (File directory : directories) {
            DriverInfo driverInfo = readDriverMeta(directory);
            if (driverInfo != null) {
                drivers.add(driverInfo);
            }
        }
        return kotlin.collections.CollectionsKt.sortedWith(drivers, new SortComparator(11));
    }

    public final void deleteDriverDir(DriverInfo driverInfo) {
        // The folder is deleted only when its canonical path lies strictly inside drivers; a
        // DriverInfo that points elsewhere, or at drivers itself, is ignored without error.
        try {
            File target = driverInfo.directory.getCanonicalFile();
            File driversDir = getDriversDir().getCanonicalFile();
            String targetPath = target.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(targetPath, "getPath(...)");
            if (kotlin.text.StringsKt.startsWith(targetPath, driversDir.getPath() + File.separator, false)) {
                kotlin.io.FilesKt.deleteRecursively(target);
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public final void installBundledQuietly(SettingsStore settingsStore) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsStore, "prefs");
        // Any failure of installBundled is recorded with CrashTrail.appendBootTrail, using the
        // throwable's message, instead of propagating to the caller.
        try {
            installBundled(settingsStore);
        } catch (Throwable th) {
            CrashTrail.appendBootTrail(this.context, "driver: bundled default failed: " + th.getMessage());
        }
    }

    public final void installBundled(SettingsStore settingsStore) throws IOException {
        String assetPath;
        Context context = this.context;
        // SDK levels below 30 get the api29 package. On newer levels, a GPU string matching
        // adrenoPattern selects the a8xx package, and any other string selects the default
        // package.
        if (Build.VERSION.SDK_INT < 30) {
            assetPath = "drivers/turnip_api29.zip";
        } else {
            String gpuInfo = DriverSelection.gpuInfo(context);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gpuInfo, "gpu");
            if (DriverInstaller.adrenoPattern.toPattern().matcher(gpuInfo).find()) {
                assetPath = "drivers/turnip_a8xx.zip";
            } else {
                assetPath = "drivers/turnip_v27_r2.zip";
            }
        }
        String bundledSha = null;
        InputStream shaStream = null;
        // If the asset cannot be opened, or no digest comes back, bundledSha stays null and the
        // rest of the method is skipped.
        try {
            shaStream = context.getAssets().open(assetPath);
        } catch (IOException e) {
        }
        if (shaStream != null) {
            bundledSha = ImportResult.computeSha(shaStream);
        }
        if (bundledSha != null) {
            // A driver directory that is already set while no bundled digest has been recorded is
            // treated as an earlier explicit choice. It is marked as made so that the selection
            // steps below leave it alone.
            if (!settingsStore.isDriverChoiceMade() && settingsStore.getDriverDirectory().length() > 0 && settingsStore.getBundledDriverSha().length() == 0) {
                settingsStore.setDriverChoiceMade(true);
            }
            int sdk = Build.VERSION.SDK_INT;
            String socManufacturer = null;
            // On SDK 31 and above, only the SoC manufacturer string decides. Older devices try the
            // hardware name, then the board name against SocPatterns, and then the GPU string. The
            // Locale.ROOT lowercasing avoids locale-specific case rules such as the Turkish
            // dotless i.
            if (sdk >= 31) {
                socManufacturer = Build.SOC_MANUFACTURER;
            }
            String hardware = Build.HARDWARE;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hardware, "HARDWARE");
            String board = Build.BOARD;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(board, "BOARD");
            boolean isQualcomm = false;
            if (sdk >= 31) {
                isQualcomm = kotlin.jvm.internal.Intrinsics.areEqual(socManufacturer, "QTI");
            } else {
                Locale locale = Locale.ROOT;
                String lowerHardware = hardware.toLowerCase(locale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerHardware, "toLowerCase(...)");
                if (lowerHardware.equals("qcom")) {
                    isQualcomm = true;
                } else {
                    String lowerBoard = board.toLowerCase(locale);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerBoard, "toLowerCase(...)");
                    if (SocPatterns.chipPattern.matches(lowerBoard) || SocPatterns.chipsets.contains(lowerBoard)) {
                        isQualcomm = true;
                    } else {
                        String gpu = "";
                        try {
                            // A failure from gpuInfo is swallowed and leaves gpu empty, which
                            // matches neither test.
                            gpu = DriverSelection.gpuInfo(context);
                        } catch (Throwable e) {
                        }
                        if (kotlin.text.StringsKt.contains(gpu, "Adreno", true) || kotlin.text.StringsKt.contains(gpu, "(Qualcomm)", false)) {
                            isQualcomm = true;
                        }
                    }
                }
            }
            // When isQualcomm stays false, nothing is installed and only the choice flag above may
            // have changed.
            if (isQualcomm) {
                String bundledDirectory = settingsStore.getPrefs().getString("bundledDriverDirectory", "");
                if (bundledDirectory == null) {
                    bundledDirectory = "";
                }
                DriverInfo driverInfo = null;
                if (bundledDirectory.length() > 0) {
                    driverInfo = readDriverMeta(new File(bundledDirectory));
                }
                // The digest is unchanged and the bundled folder is still valid, so there is no
                // reinstall. The bundled driver is only selected when no choice has been made,
                // nothing is picked, and it is not already the selected directory.
                if (settingsStore.getBundledDriverSha().equals(bundledSha) && driverInfo != null) {
                    File directory = driverInfo.directory;
                    String absolutePath = directory.getAbsolutePath();
                    if (!settingsStore.isDriverChoiceMade() && settingsStore.getDriverPicked().length() == 0 && !settingsStore.getDriverDirectory().equals(absolutePath)) {
                        settingsStore.setDriverDirectory(directory.getAbsolutePath());
                        settingsStore.setDriverLibrary(driverInfo.library);
                    }
                } else if (!settingsStore.isDriverChoiceMade() || driverInfo != null || settingsStore.getBundledDriverSha().length() <= 0) {
                    InputStream packageStream = context.getAssets().open(assetPath);
                    ImportResult importResult;
                    try {
                        kotlin.jvm.internal.Intrinsics.checkNotNull(packageStream);
                        // Passing a null catalogId names the folder with toSafeDirName and removes
                        // any .catalog.
                        importResult = importDriver(packageStream, "Turnip", null);
                    } catch (Throwable e) {
                        kotlin.io.CloseableKt.closeFinally(packageStream, e);
                        throw e;
                    }
                    kotlin.io.CloseableKt.closeFinally(packageStream, null);
                    DriverInfo installed = null;
                    if (importResult instanceof ImportedDriver) {
                        installed = ((ImportedDriver) importResult).driver;
                    }
                    if (installed == null) {
                        String reason = null;
                        if (importResult instanceof Failed) {
                            reason = ((Failed) importResult).reason;
                        }
                        CrashTrail.appendBootTrail(context, "driver: bundled package rejected: " + reason);
                        return;
                    }
                    // wasSelected is computed before the old folder may be deleted below. It
                    // records whether the previous bundled driver was the active one, so that the
                    // new install can inherit the selection.
                    boolean wasSelected = driverInfo != null && settingsStore.getDriverDirectory().equals(driverInfo.directory.getAbsolutePath());
                    // The digest and directory are stored only after a successful import, so a
                    // rejected package leaves the previous records as they were.
                    settingsStore.getPrefs().edit().putString("bundledDriverSha", bundledSha).apply();
                    File installedDir = installed.directory;
                    String installedPath = installedDir.getAbsolutePath();
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(installedPath, "value");
                    settingsStore.getPrefs().edit().putString("bundledDriverDirectory", installedPath).apply();
                    // The old bundled folder is deleted only when it differs canonically from the
                    // new one. When both resolve to the same folder name, importDriver has already
                    // replaced its contents.
                    if (driverInfo != null && !kotlin.jvm.internal.Intrinsics.areEqual(driverInfo.directory.getCanonicalPath(), installedDir.getCanonicalPath())) {
                        deleteDriverDir(driverInfo);
                    }
                    if ((!settingsStore.isDriverChoiceMade() && settingsStore.getDriverPicked().length() == 0) || wasSelected) {
                        settingsStore.setDriverDirectory(installedDir.getAbsolutePath());
                        settingsStore.setDriverLibrary(installed.library);
                    }
                    CrashTrail.appendBootTrail(context, "driver: bundled " + installed.name + " (" + installed.version + ") installed");
                }
            }
        }
    }

    public static void extractZip(File targetDir, InputStream inputStream) throws IOException {
        // Decompressed bytes are counted across all entries. Once the total passes 536870912 (512
        // × 1024 × 1024), an IllegalStateException is thrown, which cuts off a small archive that
        // expands hugely. Closing zipStream also closes inputStream.
        ZipInputStream zipStream = new ZipInputStream(inputStream instanceof BufferedInputStream
                ? (BufferedInputStream) inputStream : new BufferedInputStream(inputStream, 8192));
        try {
            long total = 0L;
            while (true) {
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                // Canonicalizing resolves ".." steps before the prefix test, so a name like
                // "a/../../x.so" ends up outside targetDir.
                File target = new File(targetDir, entry.getName()).getCanonicalFile();
                String targetPath = target.getPath();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(targetPath, "getPath(...)");
                // Entries resolving outside the target directory are skipped
                if (kotlin.text.StringsKt.startsWith(targetPath, targetDir.getCanonicalFile().getPath() + File.separator, false)) {
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // Parent folders are created on demand, because an archive can list files
                        // without separate directory entries.
                        File parentFile = target.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdirs();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(target);
                        try {
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = zipStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                total += (long) read;
                                if (total > 536870912L) {
                                    throw new IllegalStateException("too large");
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable e) {
                            kotlin.io.CloseableKt.closeFinally(fileOutputStream, e);
                            throw e;
                        }
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
                    }
                }
                // closeEntry also runs for skipped entries, moving past their unread data to the
                // next header.
                zipStream.closeEntry();
            }
        } catch (Throwable e) {
            kotlin.io.CloseableKt.closeFinally(zipStream, e);
            throw e;
        }
        kotlin.io.CloseableKt.closeFinally(zipStream, null);
    }

    /**
     * Each character other than a letter, a digit, '-' or '_' becomes '_'. Leading and trailing
     * '_' and '.' are then trimmed, an empty result becomes "driver", and the name is cut to 48
     * characters. Example: "My Driver v2.0!" becomes "My_Driver_v2_0_", then "My_Driver_v2_0".
     */
    public static String toSafeDirName(String name) {
        ArrayList<Character> chars = new ArrayList<>(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            char safe = '_';
            if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_') {
                safe = ch;
            }
            chars.add(Character.valueOf(safe));
        }
        // A limit of -1 means no truncation, so the truncation text "..." is never added.
        String joined = kotlin.collections.CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
        String trimmed = kotlin.text.StringsKt.trim(joined, '_', '.');
        String shortened = kotlin.text.StringsKt.take(trimmed.length() == 0 ? "driver" : trimmed, 48);
        if (shortened.equals(".") || shortened.equals("..") || shortened.length() == 0) {
            return "driver";
        }
        return shortened;
    }

    /**
     * Returns null when meta.json is missing or does not parse, or when libraryName is empty,
     * contains '/', or does not name a regular file; all exceptions are swallowed. Defaults are:
     * name falls back to the folder name, version to "driverVersion", then "packageVersion", then
     * empty, and minApi to 0. minApi is not compared with the SDK here.
     */
    public static DriverInfo readDriverMeta(File directory) {
        File metaFile = new File(directory, "meta.json");
        if (!metaFile.exists()) {
            return null;
        }
        DriverInfo driverInfo = null;
        try {
            JSONObject meta = new JSONObject(kotlin.io.FilesKt.readText(metaFile, kotlin.text.Charsets.UTF_8));
            String libraryName = meta.optString("libraryName");
            kotlin.jvm.internal.Intrinsics.checkNotNull(libraryName);
            if (libraryName.length() != 0 && !kotlin.text.StringsKt.contains(libraryName, '/', false) && new File(directory, libraryName).isFile()) {
                String name = meta.optString("name", directory.getName());
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                String description = meta.optString("description", "");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(description, "optString(...)");
                String author = meta.optString("author", "");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(author, "optString(...)");
                String version = meta.optString("driverVersion", meta.optString("packageVersion", ""));
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(version, "optString(...)");
                String vendor = meta.optString("vendor", "");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(vendor, "optString(...)");
                int minApi = meta.optInt("minApi", 0);
                driverInfo = new DriverInfo(directory, name, description, author, version, libraryName, vendor, minApi);
            }
        } catch (Throwable e) {
        }
        return driverInfo;
    }

    /**
     * Open failures, read errors, files that give fewer than 20 bytes in one read, and close
     * failures all return false.
     */
    public static boolean isValidElf(File file) {
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (Throwable e) {
            return false;
        }
        boolean valid;
        try {
            byte[] header = new byte[20];
            if (fileInputStream.read(header) >= 20) {
                // ELF magic, 64-bit class and AArch64 machine type
                boolean hasMagic = header[0] == 127 && header[1] == 69 && header[2] == 76 && header[3] == 70;
                boolean is64Bit = header[4] == 2;
                // The machine field at offsets 18 and 19 is assembled little-endian, so bytes 0xB7
                // and 0x00 give 0x00B7 = 183.
                int machine = (header[19] & 0xff) << 8 | (header[18] & 0xff);
                valid = hasMagic && is64Bit && machine == 183;
            } else {
                valid = false;
            }
        } catch (Throwable e) {
            try {
                kotlin.io.CloseableKt.closeFinally(fileInputStream, e);
            } catch (Throwable closeError) {
            }
            return false;
        }
        try {
            kotlin.io.CloseableKt.closeFinally(fileInputStream, null);
        } catch (Throwable e) {
            return false;
        }
        return valid;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
