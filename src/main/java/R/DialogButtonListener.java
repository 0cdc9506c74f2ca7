/*
 * Handles dialog button clicks for MainActivity, with the action code deciding the effect. The
 * codes open a release page, delete the last crash file, open a settings tab, show or share a
 * crash report, go to install or setup, start the driver, or show the about dialog. The dialog and
 * the button index are ignored, so one class can serve many buttons.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SettingsActivity;
import com.mw2.recomp.SetupActivity;

import java.io.File;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public DialogButtonListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                // If no viewer can be started, for example when no app handles the link, the
                // failure is swallowed and the click does nothing.
                try {
                    Uri parse = Uri.parse("https://downloads.example/releases");
                    activity.startActivity(new Intent("android.intent.action.VIEW", parse));
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 1:

                Intrinsics.checkNotNullParameter(activity, "context");
                try {
                    // File.delete returns false rather than throwing when the file is absent; the
                    // catch covers other failures.
                    new File(activity.getFilesDir(), CrashTrail.lastCrashFileName()).delete();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 2:
                Intent intent = new Intent(activity, SettingsActivity.class);
                // Opens SettingsActivity directly on tab index 4 through the tab extra.
                intent.putExtra("mw2.tab", 4);
                activity.startActivity(intent);
                return;
            case 3:
                String newline = "";
                // As in report step 0 of BackgroundTask3, the native tail is read only when ready
                // and stays empty on failure.
                if (activity.nativeReady) {
                    try {
                        newline = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                activity.showTextDialog(CrashReport.buildReport(activity, newline), 10.0f);
                return;
            case 4:
                String s = "";
                if (activity.nativeReady) {
                    try {
                        s = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                LogShare.showShareDialog(activity, CrashReport.buildReport(activity, s));
                return;
            case 5:

                // SetupActivity is chosen only when SetupState.enabled is true and the app is not
                // ready to launch; otherwise InstallActivity opens.
                Class target = !SetupState.enabled || SetupState.isReadyToLaunch(activity) ? InstallActivity.class : SetupActivity.class;
                activity.startActivity(new Intent(activity, target));
                return;
            case 6:
                activity.startDriverAuto(true, false);
                return;
            default:
                InstallPrefs instance = InstallPrefs.INSTANCE;
                // The about dialog gets a BackgroundTask3 with step 4, which falls to its default
                // branch and shows the privacy dialog.
                instance.showAbout(activity, new BackgroundTask3(activity, 4));
                return;
        }
    }
}
