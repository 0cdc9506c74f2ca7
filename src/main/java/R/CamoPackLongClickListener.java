/*
 * Handles a long press on a camo pack row in CamoPacksActivity. A bundled pack only gets a message
 * titled with its name. Any other pack gets a confirmation dialog, and its positive button passes
 * the activity and the pack to ConfirmDialogListener with kind 0.
 */
package R;

import android.view.View;

import com.mw2.recomp.CamoPacksActivity;

public final class CamoPackLongClickListener implements android.view.View.OnLongClickListener {

    public final CamoPacksActivity activity;
    public final CamoPack pack;

    public CamoPackLongClickListener(CamoPacksActivity camoPacksActivity, CamoPack camoPack) {
        this.activity = camoPacksActivity;
        this.pack = camoPack;
    }

    @Override
    public final boolean onLongClick(View view) {
                CamoPacksActivity camoPacksActivity = this.activity;
        CamoPack camoPack = this.pack;
        String name = camoPack.name;
        // Bundled packs only get an explanation; other packs offer removal.
        if (camoPack.bundled) {
            String text = camoPacksActivity.getString(2131689596);
            // Throws at once if getString returned null, so showMessage never receives a null
            // text.
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
            camoPacksActivity.showMessage(name, text);
        } else {
            DialogBuilder dialogBuilder = new DialogBuilder(camoPacksActivity);
            dialogBuilder.params.title = name;
            dialogBuilder.setMessage(2131689610);
            // The negative button has no listener, so it only closes the dialog.
            dialogBuilder.setNegativeButton(2131689616, null);
            dialogBuilder.setPositiveButton(2131689609, new ConfirmDialogListener(camoPacksActivity, camoPack, 0));
            dialogBuilder.show();
        }
        // Returning true tells the view that this handler consumed the long press.
        return true;
    }
}
