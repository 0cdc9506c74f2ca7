/*
 * Handles clicks on the camo packs screen. Kind 0 opens the system document picker through the
 * activity's pickerLauncher, allowing several files of any type. Any other kind shows a dialog and
 * starts a background thread that runs DispatchTask with the activity, 1 and that dialog.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mw2.recomp.CamoPacksActivity;

import app.tasks2.DispatchTask;

public final class CamoPacksClickListener implements View.OnClickListener {
    public final int kind;
    public final CamoPacksActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                activity.pickerLauncher.launch(intent);
                return;
            }
            default: {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(2131689601);
                builder.setMessage(2131689603);
                // Back presses and outside touches cannot close this dialog, so it stays up until
                // code dismisses it; the task receives the dialog reference.
                builder.params.cancelable = false;
                androidx.appcompat.app.AlertDialog dialog = builder.show();
                // Each click starts a new thread, so the task's work runs off the main thread.
                new Thread(new DispatchTask(activity, 1, dialog)).start();
                return;
            }
        }
    }

    public CamoPacksClickListener(CamoPacksActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
