/*
 * Seek bar listener with two modes, set by the constructor used, with source and target holding
 * objects for that mode. Kind 0 maps the bar position through an int array of minute values,
 * updates a battery label through SettingsActivity and, for user moves, stores the value under
 * updateCodeBattery. Kind 1 formats the label with one function and, for user moves, passes the
 * position to another.
 */
package R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.SettingsActivity;

public final class SeekBarHandler extends SeekBarListenerBase {
    public final Object source;
    public final Object target;
    public final TextView label;
    public final int kind;

    public SeekBarHandler(TextView label, Function1 source, Function1 target) {
        this.kind = 1;
        this.label = label;
        this.source = source;
        this.target = target;
    }

    public SeekBarHandler(int[] source, SettingsActivity target, TextView label) {
        this.kind = 0;
        this.source = source;
        this.target = target;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(bar, "bar");
                int[] values = (int[]) this.source;
                // progress is used as an array index, so the bar's range must stay within 0 to
                // values.length - 1; for example, progress 2 with values {5, 10, 30} gives 30.
                int minutes = values[progress];
                TextView label = this.label;
                SettingsActivity activity = (SettingsActivity) this.target;
                SettingsActivity.setBatteryLabel(label, activity, minutes);
                // Only user moves are saved, so setting the position from code refreshes the label
                // without writing preferences.
                if (fromUser) {
                    SettingsStore gameSettings = activity.prefs;
                    if (gameSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    int notifyMode = values[progress];
                    gameSettings.getPrefs().edit().putInt("updateCodeBattery", notifyMode).apply();
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(bar, "view");
                CharSequence invoke = (CharSequence) ((Function1) this.source).invoke(Integer.valueOf(progress));
                this.label.setText(invoke);
                if (fromUser) {
                    ((Function1) this.target).invoke(Integer.valueOf(progress));
                    return;
                }
                return;
        }
    }
}
