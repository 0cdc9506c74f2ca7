/*
 * Dialog dismiss listener that restores the game's immersive display.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.GameActivity;

public final class GameDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final GameActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // All three branches call applyImmersive, so kind does not change the behavior.
        switch (kind) {
            case 0:
                activity.applyImmersive();
                return;
            case 1:
                activity.applyImmersive();
                return;
            default:
                activity.applyImmersive();
                return;
        }
    }

    public GameDismissListener(GameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
