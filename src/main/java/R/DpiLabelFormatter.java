/*
 * Builds a slider label by adding the slider offset to baseValue and formatting that value
 * together with a ratio derived from the screen density.
 */
package R;

import kotlin.jvm.functions.Function1;
import android.util.DisplayMetrics;

import com.mw2.recomp.SettingsActivity;

public final class DpiLabelFormatter<T, V> implements Function1<T, V> {
    public final int baseValue;
    public final SettingsActivity activity;
    public final int dpiScale;
    public final DisplayMetrics metrics;

    @Override
    public final Object invoke(Object offset) {
        Object[] args = new Object[2];
        int value = baseValue + (Integer) offset;
        args[0] = value;
        // With value 200, densityDpi 400 and dpiScale 1 the divisor is 200 * 2.54 / 400 = 1.27,
        // giving 180 / 1.27 ≈ 141.7; a value of 0 yields Infinity.
        args[1] = 180.0F / (value * 2.54F / metrics.densityDpi * dpiScale);
        return activity.getString(2131690205, args);
    }

    public DpiLabelFormatter(int baseValue, SettingsActivity activity, int dpiScale, DisplayMetrics metrics) {
        this.baseValue = baseValue;
        this.activity = activity;
        this.dpiScale = dpiScale;
        this.metrics = metrics;
    }
}
