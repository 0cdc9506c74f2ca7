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
        switch (this.kind) {
            case 13:
                // Migration: every given key replaces the stored one.
                return ((PropertyStore) this.owner).writeAll((Map<String, String>) this.arg);
            case 14:
                // Overrides: an empty value removes its key.
                return ((PropertyStore) this.owner).update((kotlin.jvm.functions.Function1) this.arg);
            // ---- main screen kinds ----
            // ---- setup kinds ----
            case 0:
            case 1: {
                // The build screen's pick (0 a path, 1 a document): the executables come out of
                // the disc image, or the pick fails with the image's error.
                android.content.Context context = (android.content.Context) this.owner;
                String image = String.valueOf(this.arg);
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
                if (KitBuilder.INSTANCE.isSupported(context) && !KitBuilder.INSTANCE.missingLibraries(context).isEmpty() && ImportResult.mayBuild(context)) {
                    ImportResult.startBuild(context, true);
                }
                if (this.arg != null) {
                    ((Function0) this.arg).invoke();
                }
                return Unit.INSTANCE;
            }
            case 24:
                // The disc hash stops when the image is no longer one of the settings' images.
                if (!this.owner.equals(((SettingsStore) this.arg).getDiscImage()) && !this.owner.equals(((SettingsStore) this.arg).getInstallDiscImage())) {
                    throw new java.util.concurrent.CancellationException();
                }
                return Unit.INSTANCE;
            // ---- settings kinds ----
            case 17: {
                // Export from the game folder: each title's executable file goes to Downloads.
                android.content.Context context = (android.content.Context) this.owner;
                try {
                    for (ConfigFlags title : ConfigFlags.flavors) {
                        try (java.io.FileInputStream input = new java.io.FileInputStream(new java.io.File((String) this.arg, title.executable))) {
                            java.nio.channels.FileChannel channel = input.getChannel();
                            ExecutableExporter.exportToDownloads(context, title, channel, 0L, channel.size());
                        }
                    }
                } catch (java.io.IOException e) {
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
                    XboxDiscImage image = new XboxDiscImage(channel);
                    for (ConfigFlags title : ConfigFlags.flavors) {
                        kotlin.Pair<Long, Long> location = image.findFile(title.discPath);
                        if (location == null) {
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
            case 2: {
                // A camo texture inside a picked zip, read when it is needed.
                java.util.zip.ZipFile zip = (java.util.zip.ZipFile) owner;
                try (java.io.InputStream in = zip.getInputStream((java.util.zip.ZipEntry) arg)) {
                    return kotlin.io.ByteStreamsKt.readBytes(in);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e.getMessage(), e);
                }
            }
            case 5: {
                // Picked DLC files: their names and sizes.
                java.util.ArrayList entries = new java.util.ArrayList();
                for (Object uri : (java.util.List) owner) {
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
                java.io.File file = new java.io.File(activity.getCacheDir(), "driver-download.zip");
                try {
                    DriverSelection.downloadDriver(entry.url, file);
                    ImportResult result = new DriverInstaller(activity).importDriver(new java.io.FileInputStream(file), entry.name, entry.id);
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
