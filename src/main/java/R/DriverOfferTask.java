package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

/**
 * Runs one of two answers to a driver offer: kind 0 takes the recommended driver, any other kind
 * keeps the current one.
 */
public final class DriverOfferTask implements Function0<Unit> {
    public final int kind;
    public final MainActivity activity;
    public final Diagnostic offer;

    public DriverOfferTask(MainActivity mainActivity, Diagnostic diagnostic, int i2) {
        this.kind = i2;
        this.activity = mainActivity;
        this.offer = diagnostic;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        Diagnostic offer = this.offer;
        switch (this.kind) {
            case 0:
                SettingsStore settingsStore = activity.prefs;
                // prefs must be set before this runs; otherwise throw null raises
                // NullPointerException before anything is written.
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Intrinsics.checkNotNullParameter(offer, "offer");
                String str = offer.reasonLog;
                // The failure reason is recorded against the offered id first; then the choice
                // flag, streak and auto key are reset, and one commitPrefs saves them all.
                settingsStore.recordVerdict(offer.id, "fail: " + str);
                settingsStore.setDriverChoiceMade(false);
                settingsStore.setDriverStreak("");
                settingsStore.setDriverAutoKey("");
                settingsStore.commitPrefs();
                String str2 = "the player takes the recommended " + offer.detail + " over " + offer.id + ", which " + str;
                Intrinsics.checkNotNullParameter(str2, "text");
                CrashTrail.appendBootTrail(activity, "driver: ".concat(str2));
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                // The native log is written only once the library is loaded, and its errors are
                // swallowed, so the boot trail stays the record that always gets written.
                if (nativeBridge.isLoaded()) {
                    try {
                        nativeBridge.nativeLog(false, "driver: ".concat(str2));
                    } catch (Throwable unused) {
                    }
                }
                activity.runOnUiThread(new ActivityRunnable(activity, 2));
                return Unit.INSTANCE;
            default:
                SettingsStore settingsStore2 = activity.prefs;
                if (settingsStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Intrinsics.checkNotNullParameter(offer, "offer");
                String keepKey = offer.keepKey;
                Intrinsics.checkNotNullParameter(keepKey, "value");
                // This uses commit(), so the kept key is written before the streak reset and
                // commitPrefs that follow.
                settingsStore2.getPrefs().edit().putString("driverRescueKept", keepKey).commit();
                settingsStore2.setDriverStreak("");
                settingsStore2.commitPrefs();
                String str3 = "the player keeps " + offer.id + " (" + offer.reasonLog + "); not asked again for this version";
                Intrinsics.checkNotNullParameter(str3, "text");
                CrashTrail.appendBootTrail(activity, "driver: ".concat(str3));
                NativeBridge nativeBridge2 = NativeBridge.INSTANCE;
                if (nativeBridge2.isLoaded()) {
                    try {
                        nativeBridge2.nativeLog(false, "driver: ".concat(str3));
                        return Unit.INSTANCE;
                    } catch (Throwable unused2) {
                        return Unit.INSTANCE;
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
