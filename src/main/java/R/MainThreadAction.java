package R;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.SettingsActivity;
import com.mw2.recomp.SetupActivity;

import java.io.File;
import java.io.Serializable;

/**
 * Work handed to a thread as a {@link Runnable}; {@link #kind} picks the job, mostly showing the
 * result of background work on an activity.
 */
public final class MainThreadAction implements Runnable {
    /**
     * Kinds 0 and 1 end a build, 2 a patch, 3 a check, 4 and 5 an export, 6 a scan; any other
     * value does nothing.
     */
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public MainThreadAction(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Here the file goes into second and the result into third, which is where kinds 2 and 3 read
     * them.
     */
    public MainThreadAction(InstallActivity activity, Serializable result, File file, int kind) {
        this.kind = kind;
        this.first = activity;
        this.third = result;
        this.second = file;
    }

    @Override
    public final void run() {
        boolean flag = true;
        String firstError = null;
        switch (this.kind) {
            case 0:
                BuildActivity buildActivity = (BuildActivity) this.first;
                File file = (File) this.second;
                File file2 = (File) this.third;
                buildActivity.busy = false;
                // pending is true only when a file was produced.
                buildActivity.pending = file == null ? false : flag;
                if (file != null) {
                    new SettingsStore(buildActivity).setChosenImage(file.getPath());
                }
                // No dialog on a finishing activity; when file is null, file2 must be non-null for
                // the message.
                if (file == null && !buildActivity.isFinishing()) {
                    DialogBuilder dialogBuilder = new DialogBuilder(buildActivity);
                    String string = buildActivity.getString(2131689540, file2.getPath());
                    dialogBuilder.params.message = string;
                    dialogBuilder.setPositiveButton(2131689630, null);
                    dialogBuilder.show();
                    return;
                }
                return;
            case 1:
                BuildActivity buildActivity2 = (BuildActivity) this.first;
                String error = (String) this.second;
                String path = (String) this.third;
                buildActivity2.busy = false;
                // A null error means success, so only then is the path stored as the chosen image.
                buildActivity2.pending = error != null ? false : flag;
                if (error == null && path != null) {
                    new SettingsStore(buildActivity2).setChosenImage(path);
                }
                if (error != null && !buildActivity2.isFinishing()) {
                    DialogBuilder dialogBuilder2 = new DialogBuilder(buildActivity2);
                    dialogBuilder2.params.message = error;
                    dialogBuilder2.setPositiveButton(2131689630, null);
                    dialogBuilder2.show();
                    break;
                }
                break;
            case 2:
                InstallActivity installActivity = (InstallActivity) this.first;
                String patchError = (String) this.third;
                File file3 = (File) this.second;
                // Running flags and the progress bar are reset before branching, so success and
                // failure both leave the screen idle.
                installActivity.patchRunning = false;
                ProgressBar progressBar = installActivity.progress;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar.setIndeterminate(false);
                installActivity.setBusy(false);
                if (patchError == null) {
                    installActivity.onPatchDone(file3);
                    return;
                }
                TextView textView = installActivity.progressText;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
                // The same formatted error goes to the status line and to the dialog.
                textView.setText(installActivity.getString(2131689861, patchError));
                DialogBuilder dialogBuilder3 = new DialogBuilder(installActivity);
                dialogBuilder3.setTitle(2131689862);
                String string2 = installActivity.getString(2131689861, patchError);
                dialogBuilder3.params.message = string2;
                dialogBuilder3.setPositiveButton(2131689630, null);
                dialogBuilder3.show();
                break;
            case 3:
                InstallActivity installActivity2 = (InstallActivity) this.first;
                Ref.ObjectRef failureRef = (Ref.ObjectRef) this.third;
                File file4 = (File) this.second;
                installActivity2.checkRunning = false;
                ProgressBar progressBar2 = installActivity2.progress;
                if (progressBar2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar2.setIndeterminate(false);
                installActivity2.setBusy(false);
                // A null failure means the check passed; otherwise the value is shown as is, so it
                // must be a CharSequence.
                Object failure = failureRef.element;
                if (failure == null) {
                    TextView textView2 = installActivity2.progressText;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    textView2.setText("");
                    String absolutePath = file4.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    installActivity2.onCheckDone(absolutePath);
                    return;
                }
                TextView textView3 = installActivity2.progressText;
                if (textView3 != null) {
                    textView3.setText((CharSequence) failure);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
            case 4:
                Function0 task = (Function0) this.first;
                try {
                    // The task runs on this thread, and then kind 5 is posted to the UI thread; a
                    // null error marks success.
                    task.invoke();
                } catch (Exception e) {
                    String message = e.getMessage();
                    firstError = message == null ? e.toString() : message;
                }
                String exportResult = firstError;
                AlertDialog dialog = (AlertDialog) this.third;
                SettingsActivity settingsActivity = (SettingsActivity) this.second;
                settingsActivity.runOnUiThread(new MainThreadAction(dialog, settingsActivity, exportResult, 5));
                return;
            case 5:
                ((AlertDialog) this.first).dismiss();
                SettingsActivity settingsActivity2 = (SettingsActivity) this.second;
                DialogBuilder dialogBuilder4 = new DialogBuilder(settingsActivity2);
                dialogBuilder4.setTitle(2131689556);
                String exportError = (String) this.third;
                DialogBuilder.Params alertParams = dialogBuilder4.params;
                // Failure shows the error with one button; success names both exported files and
                // offers a follow-up action through SettingsClickListener kind 4.
                if (exportError != null) {
                    alertParams.message = settingsActivity2.getString(2131689559, exportError);
                    dialogBuilder4.setPositiveButton(2131689630, null);
                } else {
                    alertParams.message = settingsActivity2.getString(2131689558, ExecutableExporter.fileName(ConfigFlags.CAMPAIGN), ExecutableExporter.fileName(ConfigFlags.MULTIPLAYER));
                    dialogBuilder4.setNegativeButton(2131689630, null);
                    dialogBuilder4.setPositiveButton(2131689560, new SettingsClickListener(settingsActivity2, 4));
                }
                dialogBuilder4.show();
                return;
            case 6:
                SetupActivity setupActivity = (SetupActivity) this.first;
                Ref.ObjectRef statusRef = (Ref.ObjectRef) this.second;
                String searchRoot = (String) this.third;
                // The scan flag and status are replaced before updateStatus redraws from them.
                setupActivity.scanning = false;
                setupActivity.statusLine = (String) statusRef.element;
                setupActivity.searchRoot = searchRoot;
                setupActivity.updateStatus();
                return;
            default:
                // Any other kind was emoji2's font metadata loading, merged into this class by the
                // shrinker; androidx.emoji2 (DefaultEmojiCompatConfig) loads its metadata itself.
                return;
        }
    }
}
