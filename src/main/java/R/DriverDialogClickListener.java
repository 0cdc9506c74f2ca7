/*
 * Button handler for driver dialogs that either selects the given DriverInfo or deletes its
 * directory, then refreshes the driver list.
 */
package R;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mw2.recomp.DriverActivity;

/**
 * Kind 0 selects the driver without another test ("use anyway"). Any other kind deletes it.
 */
public final class DriverDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DriverActivity activity;
    public final DriverInfo item;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.selectDriver(item);
                return;
            default:
                // The selection is cleared first when the saved driver directory equals this
                // item's absolute path, so preferences do not keep pointing at a directory about
                // to be removed.
                if (activity.prefs.getDriverDirectory().equals(item.directory.getAbsolutePath())) {
                    activity.clearDriverSelection();
                }
                activity.store.deleteDriverDir(item);
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity, 2131689742, 0).show();
                activity.refreshDriverList();
                return;
        }
    }

    public DriverDialogClickListener(DriverActivity activity, DriverInfo item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }
}
