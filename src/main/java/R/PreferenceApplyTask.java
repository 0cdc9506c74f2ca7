package R;

import android.content.SharedPreferences;

import com.mw2.recomp.GameActivity;

import java.util.List;

/**
 * The constructor's argument order picks the kind: kind 0 handles the frame limit and kind 1
 * handles resolution scale.
 */
public final class PreferenceApplyTask implements d0.a_2 {
    public final int kind;
    public final int index;
    public final GameActivity activity;
    public final List values;

    public PreferenceApplyTask(int index, GameActivity activity, List values) {
        this.kind = 0;
        this.index = index;
        this.activity = activity;
        this.values = values;
    }

    public PreferenceApplyTask(GameActivity activity, List values, int index) {
        this.kind = 1;
        this.activity = activity;
        this.values = values;
        this.index = index;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0: {
                // Option 0 is not in the list, so option n reads values[n - 1]. Limits below
                // MIN_FPS are raised to MIN_FPS.
                if (index == 0) {
                    activity.prefs.edit().remove("fpsLimit").putBoolean("fpsCapFollowsScreen", true).apply();
                } else {
                    int fps = ((Number) values.get(index - 1)).intValue();
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    int minFps = FrameLimits.MIN_FPS;
                    editor.putInt("fpsLimit", fps < minFps ? minFps : fps).putBoolean("fpsCapFollowsScreen", true)
                            .apply();
                }
                activity.applyFrameRateLimit();
                return S.f_2.c;
            }
            default: {
                // List values are percentages, e.g. 75 becomes 0.75, which is passed with the
                // bounds 0.35 and 1.0.
                float scale = ((Number) values.get(index)).floatValue() / 100.0F;
                activity.prefs.edit().putFloat("resolutionScale", c.a_2.l(scale, 0.35F, 1.0F)).apply();
                activity.applyResolutionScale();
                return S.f_2.c;
            }
        }
    }
}
