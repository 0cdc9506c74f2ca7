/*
 * Runs one setup-screen action, chosen by mode, each time it is invoked. The actions are finishing
 * the activity with or without a result, launching pickers for a disc, a folder, a game tree, DLC
 * files or a DLC directory, opening the guide in a viewer, requesting permissions, and starting a
 * pending package install. Mode 13 returns the activity's destroyed value instead of Unit. Mode 14
 * reads setup info on the calling thread and posts it through the activity's handler. Modes 2 and
 * 4 do the same thing, as do modes 3 and 5 and modes 8 to 10.
 */
package R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.SetupActivity;

public final class SetupActions implements kotlin.jvm.functions.Function0<Object> {
    public final int mode;
    public final SetupActivity activity;

    public SetupActions(SetupActivity setupActivity, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
    }

    @Override
    public final Object invoke() {
        Intent intent;
        switch (this.mode) {
            // Mode 0 reports RESULT_OK before finishing. Mode 1 finishes without setting a
            // result.
            case 0:
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                break;
            case 1:
                this.activity.finish();
                break;
            case 2:
                this.activity.openDocumentPicker();
                break;
            case 3:
                SetupActivity setupActivity2 = this.activity;
                setupActivity2.folderPicker.launch(new Intent(setupActivity2, FileBrowserActivity.class));
                break;
            case 4:
                this.activity.openDocumentPicker();
                break;
            case 5:
                SetupActivity setupActivity3 = this.activity;
                setupActivity3.folderPicker.launch(new Intent(setupActivity3, FileBrowserActivity.class));
                break;
            case 6:
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/guide#quick-start")));
                break;
            case 7:
                SetupActivity activity = this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
                Object obj = BuildSettings.lock;
                // Clearing installPrompted means the second locked block hands out pendingInstall,
                // unless another caller sets the flag between the two blocks.
                synchronized (obj) {
                    BuildSettings.installPrompted = false;
                }
                // Queried outside the lock; the second block stores the answer as installAllowed
                // for later checks.
                boolean canRequestPackageInstalls = activity.getPackageManager().canRequestPackageInstalls();
                synchronized (obj) {
                    boolean pending = BuildSettings.installPrompted;
                    boolean canInstall = BuildSettings.installAllowed;
                    // No intent is started when an install was already prompted and either
                    // installs were allowed at that point or this app still cannot request them.
                    if (pending && (canInstall || !canRequestPackageInstalls)) {
                        intent = null;
                    } else {
                        BuildSettings.installPrompted = true;
                        BuildSettings.installAllowed = canRequestPackageInstalls;
                        intent = BuildSettings.pendingInstall;
                    }
                }
                // If pendingInstall is null, nothing starts, and a failing startActivity is
                // ignored.
                if (intent != null) {
                    try {
                        activity.startActivity(intent);
                        break;
                    } catch (Exception unused) {
                        break;
                    }
                }
                break;
            case 8:
                this.activity.requestPermissionsAndRefresh();
                break;
            case 9:
                this.activity.requestPermissionsAndRefresh();
                break;
            case 10:
                this.activity.requestPermissionsAndRefresh();
                break;
            case 11:
                this.activity.gamePicker.launch(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"));
                return kotlin.Unit.INSTANCE;
            case 12:
                androidx.activity.result.ActivityResultLauncher activityResultLauncher = this.activity.dlcPicker;
                // Lets the user pick several openable files of any type at once.
                Intent putExtra = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*").putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                activityResultLauncher.launch(putExtra);
                return kotlin.Unit.INSTANCE;
            case 13:
                return this.activity.destroyed;
            case 14:
                SetupActivity setupActivity4 = this.activity;
                // readSetupInfo runs on the thread that invoked this action; only its result is
                // posted to the handler.
                DiscSearchResult info = BuildSettings.readSetupInfo(setupActivity4);
                setupActivity4.handler.post(new app.tasks2.DispatchTask(setupActivity4, 14, info));
                break;
            case 15:
                this.activity.dlcAnswered = true;
                this.activity.updateStatus();
                return kotlin.Unit.INSTANCE;
            default:
                // Any mode not listed above, including a negative one, launches DlcActivity
                // through dirPicker.
                SetupActivity setupActivity5 = this.activity;
                setupActivity5.dirPicker.launch(new Intent(setupActivity5, DlcActivity.class));
                return kotlin.Unit.INSTANCE;
        }
        return kotlin.Unit.INSTANCE;
    }
}
