/*
 * Handles the drivers screen's buttons for the one DriverActivity it is given. The kind fixed at
 * construction decides whether a view click resets the driver choice or opens the link dialog, and
 * the dialog callback always starts the zip picker.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.NativeBridge;

/**
 * The drivers screen's buttons. Kind 0, "use default": drops the player's choice and goes back to
 * the app's own (the bundled driver where it applies, else the system driver). Kind 1, import:
 * the link dialog. Kind 2, that dialog's "choose file": the document picker for a driver zip.
 */
public final class ButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final DriverActivity activity;
    public final int kind;

    public ButtonClickListener(DriverActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        DriverActivity activity = this.activity;
        if (kind == 0) {
            // commit writes synchronously, so the bundled install and the native switch below
            // already see the cleared choice.
            activity.prefs.getPrefs().edit().putBoolean("driverChoiceMade", false).putString("driverDirectory", "")
                    .putString("driverLibrary", "").remove("driverPicked").commit();
            activity.store.installBundledQuietly(activity.prefs);
            // The native side is told only when its library is loaded; otherwise only the stored
            // settings change.
            if (NativeBridge.INSTANCE.isLoaded()) {
                NativeBridge.INSTANCE.nativeSelectDriver(activity.prefs.getDriverDirectory(), activity.prefs.getPrefs().getString("driverLibrary", ""));
            }
            activity.refreshDriverList();
        } else {
            // Every kind other than 0 lands here, with an empty link.
            activity.showUrlDialog("");
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither the pressed button nor the kind is checked: every dialog click opens the picker.
        activity.filePickerLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("application/zip"));
    }
}
