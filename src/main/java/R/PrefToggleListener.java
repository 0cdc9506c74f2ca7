/*
 * Saves a switch's checked state into SettingsStore preferences. Mode 0 writes "autoLaunch" and
 * any other mode writes "botsAgainstPlayers". The activity's prefs field must be set before the
 * first toggle, or Kotlin's uninitialized-property exception is thrown.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

import android.widget.CompoundButton;

import com.mw2.recomp.MainActivity;

public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final MainActivity activity;

    public PrefToggleListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                SettingsStore settingsStore = this.activity.prefs;
                if (settingsStore != null) {
                    // apply() commits the edit asynchronously, so the handler returns without
                    // waiting for the disk write.
                    settingsStore.getPrefs().edit().putBoolean("autoLaunch", z).apply();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            default:
                SettingsStore settingsStore2 = this.activity.prefs;
                if (settingsStore2 != null) {
                    settingsStore2.getPrefs().edit().putBoolean("botsAgainstPlayers", z).apply();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
        }
    }
}
