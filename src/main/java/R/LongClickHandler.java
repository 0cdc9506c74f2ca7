/*
 * Long-press listener for two lists, where kind 0 offers to delete a DLC item and any other kind
 * offers to delete a driver. Each path builds a DialogBuilder with a title, a message and Delete
 * and Cancel buttons, and passes the chosen entry to a listener that acts on confirmation. It
 * always returns true, so the long press is consumed even when no dialog opens.
 */
package R;

import android.view.View;
import android.widget.AdapterView;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;

public final class LongClickHandler implements AdapterView.OnItemLongClickListener {
    // 0 = DLC list, 1 = driver list
    public final int kind;
    /**
     * Cast to DlcActivity or DriverActivity according to kind.
     */
    public final androidx.appcompat.app.AppCompatActivity host;

    public LongClickHandler(androidx.appcompat.app.AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        androidx.appcompat.app.AppCompatActivity baseActivity = this.host;
        switch (this.kind) {
            case 0:
                DlcActivity dlcActivity = (DlcActivity) baseActivity;
                // Here the position indexes dlcItems directly, unlike the driver list, which is
                // offset by one.
                FileRef fileRef = (FileRef) dlcActivity.dlcItems.get(position);
                DialogBuilder dlcDialog = new DialogBuilder(dlcActivity);
                DialogBuilder.Params dlcParams = dlcDialog.params;
                dlcParams.title = fileRef.info.name;
                // Dividing the length by 1E09 gives the size in decimal gigabytes as a double; for
                // example, 2,500,000,000 bytes becomes 2.5.
                dlcParams.message = dlcActivity.getString(R.string.delete_dlc_msg, new Object[]{fileRef.file.length() / 1E09});
                dlcDialog.setPositiveButton(R.string.delete, new ConfirmDialogListener(dlcActivity, fileRef, 1));
                dlcDialog.setNegativeButton(R.string.cancel, null);
                dlcDialog.show();
                return true;
            default:
                // Position 0 is not a driver entry
                if (1 <= position) {
                    DriverActivity driverActivity = (DriverActivity) baseActivity;
                    // Valid positions run from 1 to size, and position - 1 maps to the drivers
                    // index; with 3 drivers, position 3 gives drivers[2] and position 4 is
                    // ignored.
                    if (position <= driverActivity.drivers.size()) {
                        DriverInfo driverInfo = (DriverInfo) driverActivity.drivers.get(position - 1);
                        DialogBuilder driverDialog = new DialogBuilder(driverActivity);
                        DialogBuilder.Params driverParams = driverDialog.params;
                        driverParams.title = driverInfo.name;
                        driverParams.message = driverInfo.description;
                        driverDialog.setNegativeButton(R.string.cancel, null);
                        driverDialog.setPositiveButton(R.string.delete, new DriverDialogClickListener(driverActivity, driverInfo, 1));
                        driverDialog.show();
                    }
                } else {
                }
                // Also returned for position 0 and for positions past the list, where no dialog
                // appears.
                return true;
        }
    }
}
