/*
 * Closes a dialog, reloads the activity's pack list, then shows the trimmed text collected in
 * textBuilder as a message. Kind 0 and other kinds differ only in the title string resource.
 */
package R;

import com.mw2.recomp.CamoPacksActivity;

public final class DialogSubmitRunnable implements Runnable {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final CamoPacksActivity activity;
    public final StringBuilder textBuilder;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                activity.reloadPacks();
                String title = activity.getString(2131689594);
                // textBuilder is read only when run() executes, so text appended before then is
                // included; trim drops outer whitespace, turning "\nDone\n" into "Done".
                activity.showMessage(title, kotlin.text.StringsKt.trim((CharSequence) textBuilder.toString()).toString());
                return;
            }
            default: {
                dialog.dismiss();
                activity.reloadPacks();
                String title = activity.getString(2131689601);
                activity.showMessage(title, kotlin.text.StringsKt.trim((CharSequence) textBuilder.toString()).toString());
                return;
            }
        }
    }

    public DialogSubmitRunnable(androidx.appcompat.app.AlertDialog dialog, CamoPacksActivity activity, StringBuilder textBuilder, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
        this.textBuilder = textBuilder;
    }
}
