/*
 * Click listener for the file browser's buttons. Action 0 returns the folder currently shown to
 * the caller and closes the browser. Any other action asks for storage access. On API 30 and above
 * it shows a dialog whose positive button opens the all-files-access settings. Earlier versions
 * request READ_EXTERNAL_STORAGE directly.
 */
package R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.mw2.recomp.FileBrowserActivity;

import java.io.File;

public final class FileBrowserClickListener implements View.OnClickListener {
    public final FileBrowserActivity activity;
    public final int action;

    public FileBrowserClickListener(FileBrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.action != 0) {
            FileBrowserActivity activity = this.activity;
            // From API 30 the storage permission cannot be granted by a runtime prompt alone, so
            // the user is sent to settings through the dialog.
            if (Build.VERSION.SDK_INT >= 30) {
                FileBrowserActivity browser = this.activity;
                DialogBuilder alert = new DialogBuilder(browser);
                DialogBuilder.Params params = alert.params;
                params.message = browser.getString(2131690183, browser.getPackageName());
                alert.setNegativeButton(2131689616, (DialogInterface.OnClickListener) null);
                // DialogActionListener action 2 opens the settings screen, falling back to the
                // general list.
                alert.setPositiveButton(2131689506, new DialogActionListener(2, browser));
                alert.show();
                return;
            }
            // Request code 1 identifies this request when the permission result comes back.
            activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            return;
        }
        FileBrowserActivity activity2 = this.activity;
        // The folder shown at click time is the one returned.
        File folder = activity2.currentDir;
        Intent data = new Intent();
        data.putExtra("path", folder.getAbsolutePath());
        // The absolute folder path goes back in the "path" extra.
        activity2.setResult(Activity.RESULT_OK, data);
        activity2.finish();
    }
}
