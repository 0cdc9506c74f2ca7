/*
 * One seek-bar listener class serves five settings sliders, chosen by mode. Every mode first shows
 * values[progress] in its label through a formatted string resource. Only for changes the user
 * made, it then stores the position: mode 0 to the "scene" graphics preset entry, 1 to sun
 * shadows, 2 to "smallGpu", 3 to "detailBias" and any other mode to "botSkill". Modes 0 and 1 then
 * call refreshRadioGroup on the activity, and mode 2 calls refreshPipelineSlider.
 */
package R;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.SettingsActivity;

public final class SettingsSeekListener2 extends SeekBarListenerBase {
    public final int mode;
    public final TextView label;
    public final SettingsActivity activity;
    public final String[] values;

    public SettingsSeekListener2(TextView label, SettingsActivity activity, String[] values, int mode) {
        this.mode = mode;
        this.label = label;
        this.activity = activity;
        this.values = values;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int detailBias;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(bar, "bar");
                // values[progress] requires the bar's maximum to be below values.length. A larger
                // progress throws ArrayIndexOutOfBoundsException before anything is stored.
                this.label.setText(this.activity.getString(2131690046, new Object[]{this.values[progress]}));
                // Programmatic changes update only the label, so restoring a saved position
                // neither writes it back nor triggers a refresh.
                if (!fromUser) {
                    return;
                }
                SettingsStore settingsStore = this.activity.prefs;
                if (settingsStore != null) {
                    // This value is stored through editGraphicsPreset rather than through the
                    // plain prefs editor that modes 2, 3 and the default use.
                    settingsStore.editGraphicsPreset().putInt("scene", progress).apply();
                    this.activity.refreshRadioGroup();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1:
                Intrinsics.checkNotNullParameter(bar, "bar");
                this.label.setText(this.activity.getString(2131690188, new Object[]{this.values[progress]}));
                if (!fromUser) {
                    return;
                }
                SettingsStore settingsStore2 = this.activity.prefs;
                if (settingsStore2 != null) {
                    settingsStore2.setSunShadows(progress);
                    this.activity.refreshRadioGroup();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 2:
                Intrinsics.checkNotNullParameter(bar, "bar");
                this.label.setText(this.activity.getString(2131690159, new Object[]{this.values[progress]}));
                if (!fromUser) {
                    return;
                }
                SettingsStore settingsStore4 = this.activity.prefs;
                if (settingsStore4 != null) {
                    // coerceIn clamps the value to 0 to 2, so a progress of 3 is stored as 2.
                    settingsStore4.getPrefs().edit().putInt("smallGpu", RangesKt.coerceIn(progress, 0, 2)).apply();
                    this.activity.refreshPipelineSlider();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 3:
                Intrinsics.checkNotNullParameter(bar, "bar");
                this.label.setText(this.activity.getString(2131689653, new Object[]{this.values[progress]}));
                if (!fromUser) {
                    return;
                }
                SettingsStore settingsStore6 = this.activity.prefs;
                if (settingsStore6 != null) {
                    // Progress picks a step from detailBiasSteps. A step rejected by the contains
                    // check is stored as 1 instead.
                    int[] steps = SettingsStore.detailBiasSteps;
                    // Example: progress 2 stores detailBiasSteps[2], not 2, while the label shows
                    // values[2].
                    int step = steps[progress];
                    if (!ArraysKt.contains(steps, step)) {
                        detailBias = 1;
                    } else {
                        detailBias = step;
                    }
                    settingsStore6.getPrefs().edit().putInt("detailBias", detailBias).apply();
                    // Unlike modes 0 to 2, no refresh call follows this write.
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            default:
                Intrinsics.checkNotNullParameter(bar, "bar");
                this.label.setText(this.activity.getString(2131689523, new Object[]{this.values[progress]}));
                if (!fromUser) {
                    return;
                }
                SettingsStore settingsStore3 = this.activity.prefs;
                if (settingsStore3 != null) {
                    // The value is clamped to 0 to 3, so progress 4 becomes 3, and no activity
                    // refresh follows.
                    settingsStore3.getPrefs().edit().putInt("botSkill", RangesKt.coerceIn(progress, 0, 3)).apply();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
