/*
 * Handles taps in two kinds of lists. In DriverActivity, row 0 clears the driver choice and the
 * next rows activate installed drivers. The remaining rows open a detail dialog for a downloadable
 * manifest entry, whose download button uses ConfirmDialogListener kind 3. In FileBrowserActivity,
 * a tapped folder becomes the current directory, is saved in preferences and reloaded, while a
 * tapped file ends the browser with its path.
 */
package R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.FileBrowserActivity;

import java.io.File;
import java.util.List;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final AppCompatActivity target;

    public ItemClickListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    // Receiver is the driver list on DriverActivity for kind 0; the file
    // listing on FileBrowserActivity for any other kind.
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AppCompatActivity target = this.target;
        switch (this.kind) {
            case 0:
                DriverActivity driverActivity = (DriverActivity) target;
                if (position == 0) {
                    driverActivity.clearDriverSelection();
                    return;
                }
                // Positions 1..drivers.size() pick installed drivers; the rows after them index
                // visibleDrivers. Example: with 3 drivers, position 5 gives driverIndex = 4 and
                // selects visibleDrivers[1].
                int driverIndex = position - 1;
                if (driverIndex < driverActivity.drivers.size()) {
                    driverActivity.activateDriver((DriverInfo) driverActivity.drivers.get(driverIndex), false);
                    return;
                }
                // The list rows must match drivers plus visibleDrivers; a position past both would
                // throw IndexOutOfBoundsException.
                ManifestEntry entry = (ManifestEntry) driverActivity.visibleDrivers.get(driverIndex - driverActivity.drivers.size());

                // Detail dialog: version, source and licence, then the note
                // after a blank line when there is one.
                StringBuilder body = new StringBuilder();
                body.append(entry.version).append('\n');
                body.append(entry.source).append('\n');
                body.append(entry.licence);
                String note = entry.note;
                // An empty note adds nothing, so the message then ends with the licence line.
                if (note.length() > 0) body.append("\n\n").append(note);
                String msg = body.toString();
                Intrinsics.checkNotNullExpressionValue(msg, "toString(...)");
                DialogBuilder dlg = new DialogBuilder(driverActivity);
                DialogBuilder.Params params = dlg.params;
                params.title = entry.name;
                params.message = msg;
                // The negative button has no listener, so it only dismisses the dialog.
                dlg.setNegativeButton(2131689616, null);
                // The positive button label includes the entry's formatted download size.
                String btnText = driverActivity.getString(2131689731,
                        DriverActivity.formatSize(entry.size));
                // Tapping the positive button runs ConfirmDialogListener kind 3, which starts the
                // download job for this entry.
                ConfirmDialogListener listener = new ConfirmDialogListener(driverActivity, entry, 3);
                params.positiveText = btnText;
                params.positiveListener = listener;
                dlg.show();
                return;
            default:
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) target;
                // getOrNull returns null for a position outside entries, and the tap is then
                // ignored.
                File file = (File) CollectionsKt.getOrNull((List) fileBrowserActivity.entries, position);
                if (file != null) {
                    if (file.isDirectory()) {
                        fileBrowserActivity.currentDir = file;
                        SettingsStore settingsStore = fileBrowserActivity.prefs;
                        // prefs must already be set up, or the uninitialised-property error is
                        // thrown after currentDir has changed.
                        if (settingsStore != null) {
                            String absolutePath = file.getAbsolutePath();
                            Intrinsics.checkNotNullParameter(absolutePath, "value");
                            // The folder is saved under lastBrowsed with apply, which does not
                            // wait for the write, and the listing is then reloaded for the new
                            // currentDir.
                            settingsStore.getPrefs().edit().putString("lastBrowsed", absolutePath).apply();
                            fileBrowserActivity.reload();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("path", file.getAbsolutePath());
                    // A file is returned as its absolute path under "path" with RESULT_OK,
                    // and the browser closes.
                    fileBrowserActivity.setResult(Activity.RESULT_OK, intent);
                    fileBrowserActivity.finish();
                    return;
                }
                return;
        }
    }
}
