package R;

import com.mw2.recomp.SettingsActivity;

public final class LookSensitivityCallback implements d0.l_2 {
    public final SettingsActivity activity;
    public final int baseValue;

    @Override
    public final Object c(Object offset) {
        int value = (Integer) offset;
        // The offset is added to baseValue, e.g. 3 + 5 = 8, and passed with the bounds 3 and 40.
        float degrees = baseValue + value;
        activity.prefs.getPreferences().edit().putFloat("touchLookDegreesPerCm", c.a_2.l(degrees, 3.0F, 40.0F)).apply();
        return S.f_2.c;
    }

    public LookSensitivityCallback(SettingsActivity activity, int baseValue) {
        this.activity = activity;
        this.baseValue = baseValue;
    }
}
