/*
 * Applies the player's answer to a driver offer described by a Diagnostic. Kind 0 takes the
 * recommended driver: it records a failure verdict for offer.id, resets the choice, streak and
 * auto key, commits, logs the decision and posts an ActivityRunnable to the UI thread. Any other
 * kind keeps the current driver: it stores keepKey under driverRescueKept, clears the streak and
 * commits. Both paths need activity.prefs to be set, else an uninitialized-property exception is
 * thrown. Both write the same line to the boot trail and, when the native library is loaded, to
 * the native log.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

public final class DriverOfferTask implements Function0<Unit> {
    public final int kind;
    public final MainActivity activity;
    public final Diagnostic offer;

    public DriverOfferTask(MainActivity activity, Diagnostic offer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.offer = offer;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        Diagnostic offer = this.offer;
        switch (this.kind) {
            case 0:
                SettingsStore settingsStore = activity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Intrinsics.checkNotNullParameter(offer, "offer");
                String reason = offer.reasonLog;
                // The verdict is "fail: " plus reasonLog, so the rejected driver id is stored
                // together with its reason.
                settingsStore.recordVerdict(offer.id, "fail: " + reason);
                settingsStore.setDriverChoiceMade(false);
                settingsStore.setDriverStreak("");
                settingsStore.setDriverAutoKey("");
                settingsStore.commitPrefs();
                String takeText = "the player takes the recommended " + offer.detail + " over " + offer.id + ", which " + reason;
                Intrinsics.checkNotNullParameter(takeText, "text");
                CrashTrail.appendBootTrail(activity, "driver: ".concat(takeText));
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                // Native logging is tried only once the library is loaded, and any throwable from
                // it is dropped so it cannot stop the UI update that follows.
                if (nativeBridge.isLoaded()) {
                    try {
                        nativeBridge.nativeLog(false, "driver: ".concat(takeText));
                    } catch (Throwable unused) {
                    }
                }
                activity.runOnUiThread(new ActivityRunnable(activity, 2));
                return Unit.INSTANCE;
            default:
                SettingsStore keepSettings = activity.prefs;
                if (keepSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Intrinsics.checkNotNullParameter(offer, "offer");
                String keepKey = offer.keepKey;
                Intrinsics.checkNotNullParameter(keepKey, "value");
                // commit() writes synchronously, so the kept key is stored before the streak is
                // reset and the log lines are written.
                keepSettings.getPrefs().edit().putString("driverRescueKept", keepKey).commit();
                keepSettings.setDriverStreak("");
                keepSettings.commitPrefs();
                String keepText = "the player keeps " + offer.id + " (" + offer.reasonLog + "); not asked again for this version";
                Intrinsics.checkNotNullParameter(keepText, "text");
                CrashTrail.appendBootTrail(activity, "driver: ".concat(keepText));
                NativeBridge bridge = NativeBridge.INSTANCE;
                if (bridge.isLoaded()) {
                    try {
                        bridge.nativeLog(false, "driver: ".concat(keepText));
                        return Unit.INSTANCE;
                    } catch (Throwable ignored) {
                        return Unit.INSTANCE;
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
