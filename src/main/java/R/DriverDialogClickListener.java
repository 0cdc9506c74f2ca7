package R;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mw2.recomp.DriverActivity;

/**
 * Kind 0 activates the driver. Any other kind deletes it.
 */
public final class DriverDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DriverActivity activity;
    public final DriverInfo item;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.activateDriver(item);
                return;
            default:
                // Deleting the active driver first switches back to the default, so the preference
                // never names the removed file.
                if (activity.prefs.getActiveDriverPath().equals(item.file.getAbsolutePath())) {
                    activity.resetToDefaultDriver();
                }
                activity.store.delete(item);
                Toast.makeText(activity, 2131689742, 0).show();
                activity.refreshDrivers();
                return;
        }
    }

    public DriverDialogClickListener(DriverActivity activity, DriverInfo item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }
}
