/*
 * One listener serves two seek bars on MainActivity: the bot count slider, and, for any other bar,
 * the bot skill slider. Each change rewrites the matching label, saves the value to prefs only
 * when the user moved the bar, and then refreshes the bots button. The touch start and stop
 * callbacks only check their argument.
 */
package R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.MainActivity;

public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar slider;
    public final TextView label;
    public final MainActivity activity;
    public final TextView valueLabel;
    public final String[] skillNames;

    public SliderChangeListener(SeekBar slider, TextView label, MainActivity activity, TextView valueLabel, String[] skillNames) {
        this.slider = slider;
        this.label = label;
        this.activity = activity;
        this.valueLabel = valueLabel;
        this.skillNames = skillNames;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(seekBar, "bar");
        SeekBar slider = this.slider;
        TextView label = this.label;
        TextView valueLabel = this.valueLabel;
        // Bars are told apart by identity; progress 0 uses its own string with no number, while
        // any other count is formatted into the text.
        if (seekBar == slider) {
            String countText = progress == 0 ? activity.getString(2131689522) : activity.getString(2131689520, Integer.valueOf(progress));
            Intrinsics.checkNotNull(countText);
            label.setText(countText);
            if (fromUser) {
                SettingsStore settingsStore = activity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore.setBotCount(progress);
            }
        } else {
            // progress indexes skillNames directly, so the bar's range must stay within the array.
            valueLabel.setText(activity.getString(2131689523, this.skillNames[progress]));
            if (fromUser) {
                SettingsStore settingsStore = activity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Skill is clamped to 0..3 before saving, so a progress of 5 would be stored as 3;
                // apply() writes asynchronously, unlike the commit() used for the bot count.
                settingsStore.getPrefs().edit().putInt("botSkill", RangesKt.coerceIn(progress, 0, 3)).apply();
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
