/*
 * Applies a graphics choice picked from a list. Which constructor is used, told apart by parameter
 * order, fixes kind: 0 sets the fps limit and 1 sets the resolution scale. Each branch writes the
 * graphics preset preferences and then asks the activity to apply the new value.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import android.content.SharedPreferences;

import com.mw2.recomp.GameActivity;

import java.util.List;

public final class PreferenceApplyTask implements Function0 {
    public final int kind;
    public final int index;
    public final GameActivity activity;
    public final List values;

    /**
     * Kind 0: the index comes first.
     */
    public PreferenceApplyTask(int index, GameActivity activity, List values) {
        this.kind = 0;
        this.index = index;
        this.activity = activity;
        this.values = values;
    }

    /**
     * Kind 1: the index comes last.
     */
    public PreferenceApplyTask(GameActivity activity, List values, int index) {
        this.kind = 1;
        this.activity = activity;
        this.values = values;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Option 0 is not in the list, so option n reads values[n - 1]. Limits below
                // DisplayModes.minRate, the least SettingsStore.getFpsLimit reads back, are raised
                // to it.
                if (index == 0) {
                    // Option 0 removes the stored fpsLimit, so no explicit limit is left in the
                    // preset.
                    activity.prefs.editGraphicsPreset().remove("fpsLimit").putBoolean("fpsCapFollowsScreen", true).apply();
                } else {
                    int fps = ((Number) values.get(index - 1)).intValue();
                    SharedPreferences.Editor editor = activity.prefs.editGraphicsPreset();
                    int minFps = DisplayModes.minRate;
                    editor.putInt("fpsLimit", fps < minFps ? minFps : fps).putBoolean("fpsCapFollowsScreen", true)
                            .apply();
                }
                // apply() updates the in-memory preferences at once, so reads made after it
                // already see the new value.
                activity.applyFpsLimit();
                return Unit.INSTANCE;
            }
            default: {
                // List values are percentages: 50 gives 0.5, 20 gives 0.2 and is raised to 0.35,
                // and 150 is lowered to 1.0.
                float scale = ((Number) values.get(index)).floatValue() / 100.0F;
                activity.prefs.editGraphicsPreset().putFloat("resolutionScale", RangesKt.coerceIn(scale, 0.35F, 1.0F)).apply();
                activity.applySurfaceSize();
                return Unit.INSTANCE;
            }
        }
    }
}
