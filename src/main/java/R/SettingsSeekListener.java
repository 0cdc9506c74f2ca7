/*
 * Handles progress changes for one seek bar on SettingsActivity, with mode choosing which setting
 * the bar controls. Each change updates the label text, but the value is saved to the activity's
 * SettingsStore only when fromUser is true, so setting the progress from code refreshes the label
 * without saving. Modes 0 to 3 save through editGraphicsPreset or setRenderScale and then call
 * refreshRadioGroup. The fov, texture budget, sharpening and bot count modes write without that
 * call.
 */
package R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.SettingsActivity;

public final class SettingsSeekListener extends SeekBarListenerBase
{
    /**
     * Values 0 to 6 are the listed cases; any other value edits the bot count.
     */
    public final int mode;

    public final TextView label;

    public final SettingsActivity activity;

	public SettingsSeekListener(final TextView label, final SettingsActivity settingsActivity, final int mode) {
        this.mode = mode;
        this.label = label;
        this.activity = settingsActivity;
	}

    /**
     * prefs is read only on a user change, and it must be initialised by then, or
     * throwUninitializedPropertyAccessException makes the change fail.
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        final TextView label = this.label;
        final SettingsActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(seekBar, "bar");
        switch (this.mode) {
            case 0: {
                // Only progress 1 counts as on; 0 and any higher value are off.
                final boolean on = progress == 1;
                final String string = activity.getString(2131689651, activity.getString(on ? 2131690166 : 2131690165));
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                label.setText(string);
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs.editGraphicsPreset().putBoolean("depthOfField", on).apply();
                    activity.refreshRadioGroup();
                }
                return;
            }
            case 1: {
                // Progress 0 maps to render scale 1, so the scale is never 0.
                final int renderScale = progress + 1;
                label.setText(activity.getString(2131690019, renderScale));
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs.setRenderScale(renderScale);
                    activity.refreshRadioGroup();
                }
                return;
            }
            case 2: {
                // The label shows the unclamped percent, while the stored fraction is clamped to
                // 0.35..1.0. Progress 40 stores 0.75, and progress 80 shows 115 but stores 1.0.
                final int percent = progress + 35;
                label.setText(activity.getString(2131690039, percent));
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs.editGraphicsPreset().putFloat("resolutionScale", RangesKt.coerceIn(percent / 100.0f, 0.35f, 1.0f)).apply();
                    activity.refreshRadioGroup();
                }
                return;
            }
            case 3: {
                label.setText(activity.formatPipelineLabel(progress));
                if (fromUser) {
                    // Progress 0 removes fpsLimit so that no explicit limit stays stored, while
                    // the follow-screen flag is still set.
                    if (progress == 0) {
                        final SettingsStore prefs = activity.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        prefs.editGraphicsPreset().remove("fpsLimit").putBoolean("fpsCapFollowsScreen", true).apply();
                    }
                    else {
                        final SettingsStore prefs = activity.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // Progress n reads pipelineNames[n - 1], so progress 2 reads index 1. The
                        // bar's maximum must not exceed the list's size, or get throws.
                        final int intValue = ((Number) activity.pipelineNames.get(progress - 1)).intValue();
                        final SharedPreferences.Editor editor = prefs.editGraphicsPreset();
                        final int minFps = DisplayModes.minRate;
                        // A value below DisplayModes.minRate is stored as DisplayModes.minRate.
                        // fpsCapFollowsScreen is set to true on both branches.
                        editor.putInt("fpsLimit", intValue < minFps ? minFps : intValue).putBoolean("fpsCapFollowsScreen", true).apply();
                    }
                    activity.refreshRadioGroup();
                }
                return;
            }
            case 4: {
                // The label shows progress plus 65 unclamped, but the stored value is limited to
                // 60..110, so progress 50 shows 115 and stores 110.
                final int fov = progress + 65;
                label.setText(activity.getString(2131689794, fov));
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs.getPrefs().edit().putInt("fov", RangesKt.coerceIn(fov, 60, 110)).apply();
                }
                return;
            }
            case 5: {
                label.setText(activity.formatBufferSize(progress));
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // Each step is 128 MB, so progress 4 stores 512 and progress 0 stores 0.
                    final int budget = progress != 0 ? progress * 128 : 0;
                    prefs.getPrefs().edit().putInt("textureBudgetMB", budget).apply();
                }
                return;
            }
            case 6: {
                String string;
                if (progress == 0) {
                    string = activity.getString(2131690153);
                }
                else {
                    // Progress 0 gets its own label text. The stored value is progress times ten,
                    // capped at 100, so progress 12 gives 120 and stores 100.
                    string = activity.getString(2131690151, Integer.valueOf(progress * 10));
                }
                Intrinsics.checkNotNull(string);
                label.setText(string);
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs.getPrefs().edit().putInt("sharpening", RangesKt.coerceIn(progress * 10, 0, 100)).apply();
                }
                return;
            }
            default: {
                label.setText(activity.formatCount(progress));
                if (fromUser) {
                    final SettingsStore prefs = activity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The progress is passed on as the count, with no offset or clamp applied
                    // here.
                    prefs.setBotCount(progress);
                }
                return;
            }
        }
    }
}
