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
            // ---- extras kinds ----
            // ---- game kinds ----
            default:
                return Unit.INSTANCE;
        }
    }
}
