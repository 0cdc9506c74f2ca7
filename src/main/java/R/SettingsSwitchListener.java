/*
 * Keeps a settings switch's label in step with its checked state and then passes the new value to
 * the callback given at construction.
 */
package R;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import kotlin.jvm.functions.Function1;

import com.mw2.recomp.SettingsActivity;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Function1 callback;
    public final SettingsActivity activity;
    public final String key;
    public final SwitchCompat toggle;

    public SettingsSwitchListener(Function1 callback, SettingsActivity activity, String key, SwitchCompat toggle) {
        this.callback = callback;
        this.activity = activity;
        this.key = key;
        this.toggle = toggle;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The label is set first, so it already matches the new state when the callback runs; key
        // picks which label text is used.
        SettingsActivity.setSwitchLabel(this.activity, this.key, this.toggle, isChecked);
        this.callback.invoke(Boolean.valueOf(isChecked));
    }
}
