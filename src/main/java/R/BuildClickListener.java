/*
 * Click handler shared by the build screen's buttons, with the action number fixed at
 * construction. Action 0 opens the system document picker for any file type. Action 1 opens
 * FileBrowserActivity. Any other action toggles the build: it stops a running one, or starts one
 * once notification permission allows.
 */
package R;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.FileBrowserActivity;

public final class BuildClickListener implements View.OnClickListener {
    public final BuildActivity activity;
    public final int action;

    public BuildClickListener(BuildActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final BuildActivity activity = this.activity;
        // Any value other than 0 or 1 falls to the build toggle, not only 2.
        switch (this.action) {
            case 0:
                activity.pickLauncher.launch(new Intent("android.intent.action.OPEN_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE")
                        .setType("*/*"));
                break;
            case 1:
                activity.browseLauncher.launch(new Intent(activity, FileBrowserActivity.class));
                break;
            default:
                // While a build is active, the paused flag is saved in the "game-build"
                // preferences before everything is cancelled, so the stop is recorded even if
                // cancellation ends the work at once.
                if (KitBuilder.progress.active) {
                    activity.getSharedPreferences("game-build", 0).edit().putBoolean("paused", true).apply();
                    KitBuilder.INSTANCE.cancelAll();
                } else if (Build.VERSION.SDK_INT < 33 || activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0 || activity.buildState.isRunning()) {
                    ImportResult.startBuild(activity, false);
                } else {
                    activity.installLauncher.launch("android.permission.POST_NOTIFICATIONS");
                }
                break;
        }
    }
}
