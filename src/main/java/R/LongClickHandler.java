package R;

import android.view.View;
import android.widget.AdapterView;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;

/**
 * Opens a dialog on long-press. Returning true consumes the press, so no normal click follows.
 */
public final class LongClickHandler implements AdapterView.OnItemLongClickListener {
    // 0 = DLC list, 1 = driver list
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity host;

    public LongClickHandler(androidx.appcompat.app.AppCompatActivity baseActivity, int i) {
        this.kind = i;
        this.host = baseActivity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        androidx.appcompat.app.AppCompatActivity baseActivity = this.host;
        switch (this.kind) {
            case 0:
                DlcActivity dlcActivity = (DlcActivity) baseActivity;
                // The position indexes dlcItems directly, with no header offset.
                FileRef fileRef = (FileRef) dlcActivity.dlcItems.get(i);
                DialogBuilder dialogBuilder = new DialogBuilder(dlcActivity);
                String str = fileRef.info.name;
                DialogBuilder.Params alertParams = dialogBuilder.params;
                alertParams.title = str;
                // The size is shown in decimal gigabytes. For example, 2,500,000,000 bytes gives
                // 2.5.
                alertParams.message = dlcActivity.getString(R.string.delete_dlc_msg, new Object[]{fileRef.file.length() / 1E09});
                // Deletion happens only through the positive button. Cancel does nothing.
                dialogBuilder.setPositiveButton(R.string.delete, new ConfirmDialogListener(dlcActivity, fileRef, 1));
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.show();
                return true;
            default:
                // Position 0 is not a driver entry
                if (1 <= i) {
                    DriverActivity driverActivity = (DriverActivity) baseActivity;
                    // List positions are one past the driver index, so position 3 maps to
                    // drivers[2]. A position past the list size opens nothing.
                    if (i <= driverActivity.drivers.size()) {
                        DriverInfo driverInfo = (DriverInfo) driverActivity.drivers.get(i - 1);
                        DialogBuilder dialogBuilder2 = new DialogBuilder(driverActivity);
                        String str2 = driverInfo.name;
                        DialogBuilder.Params alertParams2 = dialogBuilder2.params;
                        alertParams2.title = str2;
                        alertParams2.message = driverInfo.description;
                        dialogBuilder2.setNegativeButton(R.string.cancel, null);
                        dialogBuilder2.setPositiveButton(R.string.delete, new DriverDialogClickListener(driverActivity, driverInfo, 1));
                        dialogBuilder2.show();
                    }
                } else {
                }
                return true;
        }
    }
}
