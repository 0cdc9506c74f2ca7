/*
 * When a button is clicked, clears either the shader cache or the app's log and crash files, then
 * refreshes the storage usage text. The order of the constructor arguments fixes the job:
 * (activity, view) gives mode 0, the cache, and (view, activity) gives mode 1, the logs. Each
 * deletion is tried on its own and its exceptions are ignored, so one file that fails does not
 * stop the rest.
 */
package R;

import kotlin.collections.CollectionsKt;
import android.view.View;
import android.widget.TextView;

import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.List;

public final class ClearLogsClickListener implements View.OnClickListener {

    public ClearLogsClickListener(TextView  view, SettingsActivity  activity) {
        this.mode = 1;
        textView = view;
        settingsActivity = activity;
    }

    public ClearLogsClickListener(SettingsActivity  activity, TextView  view) {
        this.mode = 0;
        settingsActivity = activity;
        textView = view;
    }

    public final int mode;
    public final SettingsActivity settingsActivity;
    public final TextView textView;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                List<File> cacheFiles = this.settingsActivity.shaderCacheFiles();
                for (File file: cacheFiles) {
                    // The boolean returned by delete is not read, so a file that stays in place
                    // produces no message.
                    try { file.delete(); } catch (Throwable th) {}
                }
                // The scan starts first, so the done text replaces its placeholder and stands
                // until the new sizes arrive (the same in the logs case).
                this.settingsActivity.updateStorageUsage(this.textView);
                this.textView.setText(this.settingsActivity.getString(R.string.settings_clear_cache_done));
                return;
            default:
                // Only these four fixed names inside filesDir are deleted. Other files there,
                // including any older rotated logs, are left untouched.
                for (String fileName: CollectionsKt.listOf(new String[]{"game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt"})) {
                    try { new File(this.settingsActivity.getFilesDir(), fileName).delete(); } catch (Throwable th) {
                        // proceed to next call
                    }
                }
                this.settingsActivity.updateStorageUsage(this.textView);
                this.textView.setText(this.settingsActivity.getString(R.string.settings_clear_logs_done));
        }
    }
}
