/*
 * Bundles many background tasks into one Function0. The constructor stores a kind and two untyped
 * slots, and invoke switches on the kind, casting owner and arg to what that case needs. The roles
 * of the slots differ between kinds, so a caller must pass the pair its kind expects; a mismatch
 * shows up as a ClassCastException only when invoke runs. A case returns either a result (a
 * boolean, a status string, bytes, a driver, a list or a Pair) or Unit, and several cases hand
 * their outcome to the UI thread themselves.
 */
package R;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A job run by kind: owner and arg are cast to what the kind expects. Kinds 13 and 14 write the
 * install places under PropertyStore's file lock and return whether the write succeeded.
 */
public final class UpdateJob implements Function0 {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public UpdateJob(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object invoke() {
        // A kind with no case of its own, including the game kinds, falls through to the default
        // and returns Unit.
        switch (this.kind) {
            case 13:
                // Migration: every given key replaces the stored one.
                return ((PropertyStore) this.owner).writeAll((Map<String, String>) this.arg);
            case 14:
                // Overrides: an empty value removes its key.
                return ((PropertyStore) this.owner).update((kotlin.jvm.functions.Function1) this.arg);
            // ---- main screen kinds ----
            case 15: {
                // disc-art: the newest picture in the game folder is the main screen's backdrop;
                // none clears it. The same picture is not decoded twice.
                com.mw2.recomp.MainActivity activity = (com.mw2.recomp.MainActivity) this.owner;
                // The extension check ignores case through Locale.ROOT, so ART.PNG counts.
                // listFiles gives null when the folder is missing or cannot be read, and the loop
                // below allows for that.
                java.io.File[] pictures = ((java.io.File) this.arg).listFiles(f -> f.isFile()
                        && (f.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".png") || f.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".jpg")));
                java.io.File art = null;
                for (int i = 0; pictures != null && i < pictures.length; i++) {
                    // The comparison is strict, so among pictures with equal timestamps the first
                    // one listed is kept.
                    if (art == null || pictures[i].lastModified() > art.lastModified()) {
                        art = pictures[i];
                    }
                }
                // No picture gives stamp 0. If artTimestamp is already 0, nothing is posted;
                // likewise, when the newest picture still has the stored timestamp, nothing is
                // decoded.
                long stamp = art == null ? 0L : art.lastModified();
                if (stamp != activity.artTimestamp) {
                    // Decoding runs on this worker thread, and only applying the bitmap goes to
                    // the UI thread. A file that cannot be decoded gives a null bitmap, which
                    // clears the backdrop.
                    android.graphics.Bitmap bitmap = art == null ? null : android.graphics.BitmapFactory.decodeFile(art.getPath());
                    activity.runOnUiThread(new ArtUpdater(activity, bitmap, stamp));
                }
                return Unit.INSTANCE;
            }
            case 16:
                // perf-send: what could not be sent stays queued and the job asks to run again.
                ((android.app.job.JobService) this.owner).jobFinished((android.app.job.JobParameters) this.arg, !InstallPrefs.flushUploadQueue((android.content.Context) this.owner));
                return Unit.INSTANCE;
            // ---- setup kinds ----
            case 0:
            case 1: {
                // The build screen's pick (0 a path, 1 a document): the executables come out of
                // the disc image, or the pick fails with the image's error.
                android.content.Context context = (android.content.Context) this.owner;
                String image = String.valueOf(this.arg);
                // A null result means the executables were extracted; anything else becomes the
                // exception message shown to the user.
                ErrorMessageException failure = KitBuilder.loadDiscImage(context, image);
                if (failure != null) {
                    throw new IllegalStateException(BuildSettings.errorMessageFor(failure, context, image));
                }
                return Unit.INSTANCE;
            }
            case 3:
                // The charger job is done.
                ((android.app.job.JobService) this.owner).jobFinished((android.app.job.JobParameters) this.arg, false);
                return Unit.INSTANCE;
            case 10: {
                // The app starts the build by itself (app updated, charger connected) when a game
                // library is missing and the battery allows it; then the caller's own ending runs.
                android.content.Context context = (android.content.Context) this.owner;
                // The checks short-circuit in this order, so on an unsupported device the missing
                // libraries are never looked up.
                if (KitBuilder.INSTANCE.isSupported(context) && !KitBuilder.INSTANCE.missingLibraries(context).isEmpty() && ImportResult.mayBuild(context)) {
                    ImportResult.startBuild(context, true);
                }
                // arg may be null; when present, the caller's ending runs whether or not a build
                // was started.
                if (this.arg != null) {
                    ((Function0) this.arg).invoke();
                }
                return Unit.INSTANCE;
            }
            case 20:
            case 21: {
                // Update and DLC packages: picked documents (20), or every document of a picked
                // folder (21), copied into the DLC folder. The result is the setup's status line.
                com.mw2.recomp.SetupActivity activity = (com.mw2.recomp.SetupActivity) (this.kind == 20 ? this.arg : this.owner);
                java.util.List sources;
                if (this.kind == 21) {
                    sources = DlcManager.listTreeDocuments(activity, (android.net.Uri) this.arg);
                } else {
                    sources = new java.util.ArrayList();
                    for (Object uri : (java.util.List) this.owner) {
                        // Each picked Uri is queried for its name and size before the import.
                        sources.add(DlcManager.queryUriInfo(activity, (android.net.Uri) uri));
                    }
                }
                try {
                    ImageTintHelper result = DlcManager.importPackages(activity, sources, new SetupCallback(activity, 3), new SetupActions(activity, 13));
                    java.util.List<String> lines = new java.util.ArrayList<>();
                    // The first line reports how many packages were installed and result.state;
                    // the problem lines from tintList follow.
                    lines.add(activity.getString(com.mw2.recomp.R.string.packages_imported, ((java.util.List) result.view).size(), result.state));
                    lines.addAll((java.util.List<String>) result.tintList);
                    // The lines are joined with newlines, with no prefix, no postfix and no length
                    // limit.
                    return kotlin.collections.CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null);
                } catch (Exception e) {
                    // The error is returned as text instead of being thrown, so it becomes the
                    // status line like any other result.
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }
            case 22: {
                // The setup's package import runs here, then ends on the main thread.
                com.mw2.recomp.SetupActivity activity = (com.mw2.recomp.SetupActivity) this.owner;
                // The ObjectRef carries the import's result to the main-thread action that ends
                // the import.
                kotlin.jvm.internal.Ref.ObjectRef status = new kotlin.jvm.internal.Ref.ObjectRef();
                status.element = ((Function0) this.arg).invoke();
                activity.handler.post(new MainThreadAction(activity, status, null, 6));
                return Unit.INSTANCE;
            }
            case 23: {
                // The disc image the search found is imported like a picked one.
                com.mw2.recomp.SetupActivity activity = (com.mw2.recomp.SetupActivity) this.owner;
                // These updates run on the calling thread before the import thread starts.
                activity.stopRequested = true;
                activity.problemText = null;
                activity.updateStatus();
                // A non-daemon thread named "setup-disc", started at once with the default
                // priority, imports a one-path list with an empty set.
                kotlin.concurrent.ThreadsKt.thread(true, false, null, "setup-disc", -1, new DeferredTask(kotlin.collections.CollectionsKt.listOf(((java.io.File) this.arg).getPath()), activity, kotlin.collections.SetsKt.emptySet(), 3));
                return Unit.INSTANCE;
            }
            case 24:
                // The disc hash stops when the image is no longer one of the settings' images.
                if (!this.owner.equals(((SettingsStore) this.arg).getDiscImage()) && !this.owner.equals(((SettingsStore) this.arg).getInstallDiscImage())) {
                    throw new java.util.concurrent.CancellationException();
                }
                return Unit.INSTANCE;
            // ---- settings kinds ----
            case 18: {
                // Reports switched on: consent stands only when the report server answers; otherwise
                // the switch goes back off, and its listener records the refusal.
                android.app.Activity activity = (android.app.Activity) this.owner;
                androidx.appcompat.widget.SwitchCompat toggle = (androidx.appcompat.widget.SwitchCompat) this.arg;
                // Consent is stored only after a successful check. Resetting the switch must
                // happen on the UI thread, hence runOnUiThread.
                if (InstallPrefs.checkHealth(activity, true)) {
                    InstallPrefs.setConsent(activity, true);
                } else {
                    activity.runOnUiThread(() -> toggle.setChecked(false));
                }
                return Unit.INSTANCE;
            }
            case 17: {
                // Export from the game folder: each title's executable file goes to Downloads.
                android.content.Context context = (android.content.Context) this.owner;
                try {
                    // The first title whose file is missing throws and stops the loop; titles
                    // already exported are not undone here.
                    for (ConfigFlags title : ConfigFlags.flavors) {
                        try (java.io.FileInputStream input = new java.io.FileInputStream(new java.io.File((String) this.arg, title.executable))) {
                            java.nio.channels.FileChannel channel = input.getChannel();
                            // The whole file is exported: offset 0, length channel.size().
                            ExecutableExporter.exportToDownloads(context, title, channel, 0L, channel.size());
                        }
                    }
                } catch (java.io.IOException e) {
                    // I/O errors are rethrown unchecked with their message kept.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
            case 19: {
                // Export from a picked disc image: each title's executable is read where it lies.
                android.content.Context context = (android.content.Context) this.owner;
                try (android.os.ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor((android.net.Uri) this.arg, "r");
                     java.io.FileInputStream input = new java.io.FileInputStream(descriptor.getFileDescriptor())) {
                    java.nio.channels.FileChannel channel = input.getChannel();
                    // The disc reader and the export share one channel, so each executable is
                    // copied straight from the image without a temporary file.
                    XboxDiscImage image = new XboxDiscImage(channel);
                    for (ConfigFlags title : ConfigFlags.flavors) {
                        // The pair holds the file's offset and its length inside the image.
                        kotlin.Pair<Long, Long> location = image.findFile(title.discPath);
                        if (location == null) {
                            // One absent title fails the whole export, and titles exported before
                            // it stay exported.
                            throw new java.io.IOException(title.label + " is not on this disc");
                        }
                        ExecutableExporter.exportToDownloads(context, title, channel, location.getFirst(), location.getSecond());
                    }
                } catch (java.io.IOException | DiscFormatException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
            // ---- extras kinds ----
            case 7: {
                // Copies and checks the packages, then shows what came of it.
                com.mw2.recomp.DlcActivity activity = (com.mw2.recomp.DlcActivity) owner;
                String message;
                try {
                    // arg supplies the source list lazily, so the query runs on this worker
                    // thread.
                    java.util.List sources = (java.util.List) ((kotlin.jvm.functions.Function0) arg).invoke();
                    ImageTintHelper result = DlcManager.importPackages(activity, sources, new DlcPickerCallback(activity, 1), new DispatchTask(2, activity));
                    java.util.List installed = (java.util.List) result.view;
                    java.util.List problems = (java.util.List) result.tintList;
                    StringBuilder text = new StringBuilder();
                    if (!installed.isEmpty()) {
                        text.append(activity.getString(com.mw2.recomp.R.string.dlc_added, kotlin.collections.CollectionsKt.joinToString(installed, ", ", "", "", -1, "...", null))).append('\n');
                    }
                    // state counts packages that were already present: a value of 2 adds one line
                    // saying so.
                    if (result.state > 0) {
                        text.append(activity.getString(com.mw2.recomp.R.string.dlc_already_here, result.state)).append('\n');
                    }
                    for (Object problem : problems) {
                        text.append(problem).append('\n');
                    }
                    // trim drops the trailing newline; when nothing was added and nothing went
                    // wrong, dlc_nothing_added is shown instead.
                    message = text.length() == 0 ? activity.getString(com.mw2.recomp.R.string.dlc_nothing_added) : text.toString().trim();
                } catch (Throwable error) {
                    message = error.getMessage() != null ? error.getMessage() : error.toString();
                }
                activity.runOnUiThread(new app.tasks2.DispatchTask(activity, 2, message));
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                // A camo texture inside a picked zip, read when it is needed.
                java.util.zip.ZipFile zip = (java.util.zip.ZipFile) owner;
                // Only the entry's stream is closed here; the zip stays open for later textures.
                try (java.io.InputStream in = zip.getInputStream((java.util.zip.ZipEntry) arg)) {
                    return kotlin.io.ByteStreamsKt.readBytes(in);
                } catch (java.io.IOException e) {
                    // Wrapped because Function0 cannot declare IOException.
                    throw new java.io.UncheckedIOException(e.getMessage(), e);
                }
            }
            case 5: {
                // Picked DLC files: their names and sizes.
                java.util.ArrayList entries = new java.util.ArrayList();
                for (Object uri : (java.util.List) owner) {
                    // Here the Context is in arg, the reverse of kind 6, where it is in owner.
                    entries.add(DlcManager.queryUriInfo((android.content.Context) arg, (android.net.Uri) uri));
                }
                return entries;
            }
            case 6:
                // Every file in a picked folder.
                return DlcManager.listTreeDocuments((android.content.Context) owner, (android.net.Uri) arg);
            case 8: {
                // Downloads a catalog driver and imports it under its catalog id.
                android.content.Context activity = (android.content.Context) owner;
                ManifestEntry entry = (ManifestEntry) arg;
                // The download goes to one fixed cache file, which the finally block deletes on
                // success or failure.
                java.io.File file = new java.io.File(activity.getCacheDir(), "driver-download.zip");
                try {
                    DriverSelection.downloadDriver(entry.url, file);
                    ImportResult result = new DriverInstaller(activity).importDriver(new java.io.FileInputStream(file), entry.name, entry.id);
                    // A Failed result is thrown with its reason; any other result is taken to be
                    // an ImportedDriver.
                    if (result instanceof Failed) {
                        throw new IllegalStateException(((Failed) result).reason);
                    }
                    return ((ImportedDriver) result).driver;
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e.getMessage(), e);
                } finally {
                    file.delete();
                }
            }
            case 9: {
                // A driver zip (from a link, a share or a picked file) copied to file: its SHA-256
                // and size, to look it up in the catalog.
                java.io.File file = (java.io.File) arg;
                ((kotlin.jvm.functions.Function1) owner).invoke(file);
                try {
                    // The pair is the SHA-256 first and the size in bytes second.
                    return new kotlin.Pair(ImportResult.computeSha(new java.io.FileInputStream(file)), file.length());
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e.getMessage(), e);
                }
            }
            // ---- game kinds ----
            default:
                return Unit.INSTANCE;
        }
    }
}
