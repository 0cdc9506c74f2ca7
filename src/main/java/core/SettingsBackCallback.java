/*
 * Routes the system back gesture to the graphics panel's own back control by clicking that
 * control, so both paths run the same listener.
 */
package core;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.mw2.recomp.R;

/**
 * The settings screen's back key while its one-by-one graphics panel is shown: it does what the
 * panel's own back button does (back to the presets) instead of leaving the screen. The screen
 * enables it only in that state; kind 2 is the only kind it builds.
 */
public final class SettingsBackCallback extends OnBackPressedCallback {
    public final Activity activity;

    public SettingsBackCallback(int kind, Activity activity) {
        // Starts disabled, so back presses pass through to the screen until the owner calls
        // setEnabled(true).
        super(false);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // performClick fires that view's click listener and its accessibility event, just as a tap
        // would.
        activity.findViewById(R.id.graphicsPresetInfo).performClick();
    }
}
