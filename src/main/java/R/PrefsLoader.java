/*
 * Runs three driver steps in order on the calling thread, each against the activity's settings
 * store, then hands their results to the UI thread. It reports ended runs, chooses a driver for
 * launch using the force and quiet flags, and then runs the rescue diagnosis. Results sit in
 * Ref.ObjectRef boxes so that DeferredAction, posted with runOnUiThread, can read whatever was
 * filled in. If a step throws, the later boxes stay empty and the failure is written to the boot
 * trail, and also to the native log when the library is loaded. The UI action runs either way.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;


public final class PrefsLoader implements Function0<Unit> {
    public final MainActivity activity;
    public final boolean force;
    public final boolean quiet;

    public PrefsLoader(MainActivity mainActivity, boolean force, boolean quiet) {
        this.activity = mainActivity;
        this.force = force;
        this.quiet = quiet;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        boolean force = this.force;
        boolean quiet = this.quiet;
        // Each box starts with a null element, so a step that never ran leaves its box null for
        // DeferredAction.
        Ref.ObjectRef patternWrapper = new Ref.ObjectRef();
        Ref.ObjectRef patternWrapper2 = new Ref.ObjectRef();
        Ref.ObjectRef patternWrapper3 = new Ref.ObjectRef();
        try {
            // prefs is read again before each step, and an unset prefs throws, which the catch
            // below turns into a logged failure.
            SettingsStore gameSettings = activity.prefs;
            if (gameSettings != null) {
                patternWrapper.element = DriverSelection.reportEndedRuns(activity, gameSettings);
                SettingsStore gameSettings2 = activity.prefs;
                if (gameSettings2 != null) {
                    patternWrapper2.element = DriverSelection.chooseForLaunch(activity, gameSettings2, force, quiet);
                    SettingsStore gameSettings3 = activity.prefs;
                    if (gameSettings3 != null) {
                        patternWrapper3.element = DriverRescue.diagnose(activity, gameSettings3);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
        } catch (Throwable th) {
            String str = "the choice could not be made: " + th;
            Intrinsics.checkNotNullParameter(activity, "context");
            Intrinsics.checkNotNullParameter(str, "text");
            CrashTrail.appendBootTrail(activity, "driver: ".concat(str));
            NativeBridge nativeBridge = NativeBridge.INSTANCE;
            if (nativeBridge.isLoaded()) {
                try {
                    // Errors from native logging are swallowed so that they cannot stop the UI
                    // hand-off below.
                    nativeBridge.nativeLog(false, "driver: ".concat(str));
                } catch (Throwable unused) {
                }
            }
        }
        activity.runOnUiThread(new DeferredAction(activity, patternWrapper, patternWrapper2, patternWrapper3));
        return Unit.INSTANCE;
    }
}
