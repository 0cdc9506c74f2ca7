/*
 * Slider callback that adds the offset to baseValue and saves the sum as the float
 * touchLookDegreesPerCm.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import com.mw2.recomp.SettingsActivity;

public final class LookSensitivityCallback<T, V> implements Function1<T, V> {
    public final SettingsActivity activity;
    public final int baseValue;

    @Override
    public final Object invoke(Object offset) {
        int value = (Integer) offset;
        float degrees = baseValue + value;
        // The value is clamped to 3..40, so base 10 with offset 45 gives 55 and stores 40; apply()
        // writes to disk in the background.
        activity.prefs.getPrefs().edit().putFloat("touchLookDegreesPerCm", RangesKt.coerceIn(degrees, 3.0F, 40.0F)).apply();
        return Unit.INSTANCE;
    }

    public LookSensitivityCallback(SettingsActivity activity, int baseValue) {
        this.activity = activity;
        this.baseValue = baseValue;
    }
}
