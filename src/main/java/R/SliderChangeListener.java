package R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.MainActivity;

/**
 * One listener serves two bars. The bar equal to slider drives label, and any other bar is treated
 * as the skill bar.
 */
public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar slider;
    public final TextView label;
    public final MainActivity activity;
    public final TextView valueLabel;
    public final String[] skillNames;

    public SliderChangeListener(SeekBar seekBar, TextView textView, MainActivity mainActivity, TextView textView2, String[] strArr) {
        this.slider = seekBar;
        this.label = textView;
        this.activity = mainActivity;
        this.valueLabel = textView2;
        this.skillNames = strArr;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(seekBar, "bar");
        SeekBar slider = this.slider;
        TextView label = this.label;
        TextView textView = this.valueLabel;
        if (seekBar == slider) {
            // Progress 0 gets its own string without a number. Other values are formatted with the
            // count.
            String string = i2 == 0 ? activity.getString(2131689522) : activity.getString(2131689520, Integer.valueOf(i2));
            Intrinsics.checkNotNull(string);
            label.setText(string);
            // Only user drags are saved. Programmatic setProgress still updates the text and calls
            // onSettingsChanged.
            if (z) {
                SettingsStore settingsStore = activity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore.setBotCount(i2);
            }
        } else {
            // Progress must be a valid index into skillNames, or this throws
            // ArrayIndexOutOfBoundsException.
            String string2 = activity.getString(2131689523, this.skillNames[i2]);
            textView.setText(string2);
            if (z) {
                SettingsStore settingsStore2 = activity.prefs;
                if (settingsStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // apply() writes asynchronously, unlike the commit() used elsewhere.
                settingsStore2.getPrefs().edit().putInt("botSkill", RangesKt.coerceIn(i2, 0, 3)).apply();
            }
        }
        activity.updateBotsButton();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }
}
