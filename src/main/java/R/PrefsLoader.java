package R;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

import java.util.Set;

/**
 * Runs three launch steps in order: report ended runs, choose a driver, build a rescue notice.
 * Each result goes into its own holder.
 */
public final class PrefsLoader implements d0.a_2 {
    public final MainActivity activity;
    public final boolean force;
    public final boolean quiet;

    public PrefsLoader(MainActivity mainActivity, boolean force, boolean quiet) {
        this.activity = mainActivity;
        this.force = force;
        this.quiet = quiet;
    }

    @Override
    public final Object a() {
        MainActivity activity = this.activity;
        boolean force = this.force;
        boolean quiet = this.quiet;
        int i = MainActivity.ZERO_CODE;
        e0.l_2 patternWrapper = new e0.l_2();
        e0.l_2 patternWrapper2 = new e0.l_2();
        e0.l_2 patternWrapper3 = new e0.l_2();
        try {
            GameSettings gameSettings = activity.prefs;
            if (gameSettings != null) {
                patternWrapper.b = DriverSelection2.reportEndedRuns(activity, gameSettings);
                GameSettings gameSettings2 = activity.prefs;
                if (gameSettings2 != null) {
                    patternWrapper2.b = DriverSelection2.chooseForLaunch(activity, gameSettings2, force, quiet);
                    Set set = DriverRescue.ignoredSteps;
                    GameSettings gameSettings3 = activity.prefs;
                    if (gameSettings3 != null) {
                        patternWrapper3.b = DriverRescue.buildRescueNotice(activity, gameSettings3);
                    } else {
                        e0.f_2.g("prefs");
                        throw null;
                    }
                } else {
                    e0.f_2.g("prefs");
                    throw null;
                }
            } else {
                e0.f_2.g("prefs");
                throw null;
            }
        } catch (Throwable th) {
            String str = "the choice could not be made: " + th;
            e0.f_2.e(activity, "context");
            e0.f_2.e(str, "text");
            S.c_2 lazyValue = CrashTrail.sessionSuffix;
            CrashTrail.appendBootTrail(activity, "driver: ".concat(str));
            NativeBridge nativeBridge = NativeBridge.INSTANCE;
            if (nativeBridge.isLoaded()) {
                try {
                    nativeBridge.nativeLog(false, "driver: ".concat(str));
                } catch (Throwable unused) {
                }
            }
        }
        // Always posted to the UI thread, even after a failure, with whatever holders were filled.
        activity.runOnUiThread(new DeferredAction(activity, patternWrapper, patternWrapper2, patternWrapper3));
        return S.f_2.c;
    }
}
