/*
 * Dialog click listener for GameActivity that passes its target string to onPlayerSwitch. The kind
 * is stored, but every kind makes that same call, and neither the dialog nor the pressed button is
 * consulted, so the listener acts the same on any button it is attached to.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.GameActivity;

public final class GameDialogClickListener implements DialogInterface.OnClickListener {
    public final GameActivity activity;
    public final int kind;
    public final String target;

    public GameDialogClickListener(final GameActivity activity, final String target, final int n) {
        this.kind = n;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final String runId=this.target;
        final GameActivity gameActivity=this.activity;
        switch (kind){
            case 0:
                gameActivity.onPlayerSwitch(runId);
                return;
            default:
                 gameActivity.onPlayerSwitch(runId);
                return;


        }
    }

}
