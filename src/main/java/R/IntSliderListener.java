/*
 * Maps a seek bar's progress to a value from a step array and shows that value in a label through
 * the settings activity. It reports the value to the callback only when the user made the change.
 */
package R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.SettingsActivity;

public final class IntSliderListener extends SeekBarListenerBase {
    public final int[] steps;
    public final Function1 onChange;
    public final SettingsActivity activity;
    public final int labelRes;
    public final TextView label;
    public final int labelArg;

    public IntSliderListener(int[] steps, Function1 onChange, SettingsActivity activity, int labelRes, TextView label, int labelArg) {
        this.steps = steps;
        this.onChange = onChange;
        this.activity = activity;
        this.labelRes = labelRes;
        this.label = label;
        this.labelArg = labelArg;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        // progress is used directly as an index, so the bar's range must stay within 0 to
        // steps.length - 1, or this throws ArrayIndexOutOfBoundsException. Example: steps {30, 60}
        // with progress 1 give 60.
        int value = this.steps[progress];
        SettingsActivity.setStepLabel(this.activity, this.labelRes, this.label, this.labelArg, value);
        // The label also updates on programmatic changes, so setting progress while loading
        // settings refreshes the text without calling onChange.
        if (fromUser) {
            this.onChange.invoke(Integer.valueOf(this.steps[progress]));
        }
    }
}
