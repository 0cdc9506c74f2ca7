/*
 * Applies a choice from a settings picker: invoke receives the chosen position and reads the
 * integer at that position in items. Kind 0 saves it as the touch look sensitivity and reapplies
 * the look settings; any other kind saves it as the texture budget and passes the same number to
 * the native side as a string.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.util.List;

public final class SettingChangeHandler implements Function1 {
    public final int kind;
    public final GameActivity activity;
    public final List items;

    public SettingChangeHandler(GameActivity activity, List arrayList, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        int position = (Integer) obj;
        switch (kind) {
            case 0:
                GameActivity gameActivity = this.activity;
                SettingsStore settingsStore = gameActivity.prefs;
                // If prefs is not initialised, the branch throws before anything is written.
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The saved value is clamped to 3..40 degrees per cm, so an item of 50 is stored
                // as 40.0 and an item of 2 as 3.0.
                settingsStore.getPrefs().edit().putFloat("touchLookDegreesPerCm", RangesKt.coerceIn(((Number) this.items.get(position)).intValue(), 3.0f, 40.0f)).apply();
                gameActivity.applyLookSettings();
                return Unit.INSTANCE;
            default:
                SettingsStore settingsStore2 = this.activity.prefs;
                if (settingsStore2 != null) {
                    int budgetMb = ((Number) this.items.get(position)).intValue();
                    settingsStore2.getPrefs().edit().putInt("textureBudgetMB", budgetMb).apply();
                    NativeBridge.INSTANCE.nativeApplyOption("MW2_TEXTURE_BUDGET_MB", String.valueOf(((Number) this.items.get(position)).intValue()));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
