/*
 * Callback for the in-game setting pickers. It receives the selected index, reads that number from
 * values, and kind decides which preference it sets. Most kinds clamp the number, write it to
 * GameActivity.prefs with apply and then call the matching apply method. Kinds 4 and 6 instead
 * pass a PreferenceApplyTask to GameActivity.onOptionsChanged. A prefs field that was never
 * initialized throws UninitializedPropertyAccessException.
 */
package R;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.util.List;

public final class SettingChangeListener implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final GameActivity activity;
    public final List<? extends Number> values;

    public SettingChangeListener(GameActivity gameActivity, List<? extends Number> list, int i) {
        this.kind = i;
        this.activity = gameActivity;
        this.values = list;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List<? extends Number> list = this.values;
        GameActivity gameActivity = this.activity;
        int kind = this.kind;
        // The index must lie inside values, or get throws.
        int intValue = (Integer) obj;
        switch (kind) {
            case 0:
                SettingsStore gameSettings = gameActivity.prefs;
                if (gameSettings != null) {
                    // The list value divided by 4, clamped to 0.25 to 4; for example, 6 gives 1.5
                    // and 20 gives 4.
                    gameSettings.getPrefs().edit().putFloat("gyroSensitivity", kotlin.ranges.RangesKt.coerceIn(list.get(intValue).floatValue() / 4.0f, 0.25f, 4.0f)).apply();
                    gameActivity.applyLookSettings();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1:
                SettingsStore gameSettings2 = gameActivity.prefs;
                if (gameSettings2 != null) {
                    // The list value divided by 100, clamped to 0.25 to 2; for example, 150 gives
                    // 1.5 and 10 gives 0.25.
                    gameSettings2.getPrefs().edit().putFloat("touchLookVertical", kotlin.ranges.RangesKt.coerceIn(list.get(intValue).floatValue() / 100.0f, 0.25f, 2.0f)).apply();
                    gameActivity.applyLookSettings();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 2:
                SettingsStore gameSettings3 = gameActivity.prefs;
                if (gameSettings3 != null) {
                    gameSettings3.getPrefs().edit().putFloat("touchLookAiming", kotlin.ranges.RangesKt.coerceIn(list.get(intValue).floatValue() / 100.0f, 0.25f, 2.0f)).apply();
                    gameActivity.applyLookSettings();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 3:
                SettingsStore gameSettings4 = gameActivity.prefs;
                if (gameSettings4 != null) {
                    // Clamped to 0 to 500 and only stored; no apply method is called.
                    gameSettings4.getPrefs().edit().putInt("aimWhenFiringDelay", kotlin.ranges.RangesKt.coerceIn(list.get(intValue).intValue(), 0, 500)).apply();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 4:
                // The work is wrapped in a task and handed to onOptionsChanged instead of being
                // written here.
                gameActivity.onOptionsChanged(new PreferenceApplyTask(gameActivity, list, intValue));
                return kotlin.Unit.INSTANCE;
            case 5:
                SettingsStore gameSettings5 = gameActivity.prefs;
                if (gameSettings5 != null) {
                    gameSettings5.getPrefs().edit().putInt("sharpening", kotlin.ranges.RangesKt.coerceIn(list.get(intValue).intValue(), 0, 100)).apply();
                    // The native option receives the selected list value as decimal text.
                    NativeBridge.INSTANCE.nativeApplyOption("MW2_SHARPEN", String.valueOf(list.get(intValue).intValue()));
                    gameActivity.applySurfaceSize();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 6:
                gameActivity.onOptionsChanged(new PreferenceApplyTask(intValue, gameActivity, list));
                return kotlin.Unit.INSTANCE;
            // Covers kind 7 and any other kind.
            default:
                SettingsStore gameSettings6 = gameActivity.prefs;
                if (gameSettings6 != null) {
                    // Clamped to 60 to 110, so 120 is stored as 110 before applyFov runs.
                    gameSettings6.getPrefs().edit().putInt("fov", kotlin.ranges.RangesKt.coerceIn(list.get(intValue).intValue(), 60, 110)).apply();
                    gameActivity.applyFov();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
