/*
 * Handles a click by acting on the DlcActivity according to the mode fixed at construction. Mode 0
 * calls ImportResult.startBuild with false and then refreshes the activity's status. Mode 1
 * launches the activity's folder launcher with a document-tree picker. Any other mode launches the
 * files launcher with a document picker that allows several selections.
 */
package R;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.DlcActivity;

public final class DocumentPickerClick implements View.OnClickListener {
    public final int mode;
    public final DlcActivity activity;

    public DocumentPickerClick(DlcActivity dlcActivity, int mode) {
        this.mode = mode;
        this.activity = dlcActivity;
    }

    @Override
    public final void onClick(View view) {
        final DlcActivity activity = this.activity;
        switch (this.mode) {
            default: {
                final ActivityResultLauncher<Intent> filesLauncher = activity.filesLauncher;
                final Intent putExtra = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*").putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                filesLauncher.launch(putExtra);
                return;
            }
            case 1: {
                activity.folderLauncher.launch(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"));
                return;
            }
            case 0: {
                ImportResult.startBuild(activity, false);
                // updateStatus runs after the setting changes so the screen shows the new state.
                activity.updateStatus();
            }
        }
    }
}
