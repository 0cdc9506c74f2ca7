/*
 * Routes the system back press on the game screen: while the option picker is showing, the press
 * goes to that picker; otherwise the pause menu opens.
 */
package app.game;

import androidx.activity.OnBackPressedCallback;

import com.mw2.recomp.GameActivity;

/** Back on the game screen: steps back in the open menu, or opens the pause menu. */
public final class BackCallback extends OnBackPressedCallback {
    public final GameActivity activity;
    public final int kind;

    public BackCallback(GameActivity activity, int kind) {
        // Passing true registers the callback as enabled, so it receives every back press until it
        // is disabled.
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.getOptionPicker().isShowing()) {
            activity.getOptionPicker().showNext();
        } else {
            activity.openPauseMenu();
        }
    }
}
