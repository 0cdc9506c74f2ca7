/*
 * Connects a tab view to SettingsActivity.selectTab. The index is fixed when the listener is
 * built, so each tab needs its own instance, and reordered tabs need new listeners.
 */
package R;

import android.view.View;

import com.mw2.recomp.SettingsActivity;

/**
 * Each listener is bound to one tab index. A click switches the settings activity to that tab.
 */
public final class SettingsTabClickListener implements View.OnClickListener {
    public final int index;
    public final SettingsActivity activity;

    public SettingsTabClickListener(SettingsActivity settingsActivity, int i) {
        this.index = i;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        this.activity.selectTab(this.index);
    }
}
