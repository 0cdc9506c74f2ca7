/*
 * Mostly runs as the second half of background work. It reads its three slots in the order the
 * posting code filled them, clears the activity's running flag, resets the progress views and, on
 * failure, shows a DialogBuilder message. Kind 4 is the exception: it runs its task on whatever
 * thread runs it, then hands kind 5 to runOnUiThread with the failure message or null. The second
 * constructor stores its File in second and its result in third, which is the order kind 2 reads
 * them in.
 */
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
     * Stores result in third and file in second, the reverse of the parameter order. Java picks
     * this overload when the arguments are typed InstallActivity, Serializable and File, as in
     * DeferredTask kind 2.
     */
    public MainThreadAction(InstallActivity activity, Serializable result, File file, int kind) {
        this.kind = kind;
        this.first = activity;
        this.third = result;
        this.second = file;
    }

    @Override
    public final void run() {
        // Always true; it only feeds the pending assignments.
        boolean flag = true;
        String firstError = null;
        switch (this.kind) {
            case 0:
                BuildActivity buildActivity = (BuildActivity) this.first;
                File builtFile = (File) this.second;
                File sourceFile = (File) this.third;
                buildActivity.busy = false;
                // pending becomes true only when a built file came back.
                buildActivity.pending = builtFile == null ? false : flag;
                if (builtFile != null) {
                    // The built file's path is saved as the chosen image through a new
                    // SettingsStore.
                    new SettingsStore(buildActivity).setChosenImage(builtFile.getPath());
                }
                // No dialog on a finishing activity; when builtFile is null, sourceFile must be
                // non-null for the message.
                if (builtFile == null && !buildActivity.isFinishing()) {
                    DialogBuilder failDialog = new DialogBuilder(buildActivity);
                    // The source path is formatted into the string resource.
                    failDialog.params.message = buildActivity.getString(2131689540, sourceFile.getPath());
                    failDialog.setPositiveButton(2131689630, null);
                    failDialog.show();
                    return;
                }
                return;
            case 1:
                BuildActivity activity = (BuildActivity) this.first;
                String error = (String) this.second;
                String path = (String) this.third;
                activity.busy = false;
                // A null error means success; pending then becomes true even when path is null,
                // but the chosen image is saved only when there is a path.
                activity.pending = error != null ? false : flag;
                if (error == null && path != null) {
                    new SettingsStore(activity).setChosenImage(path);
                }
                if (error != null && !activity.isFinishing()) {
                    DialogBuilder errorDialog = new DialogBuilder(activity);
                    errorDialog.params.message = error;
                    errorDialog.setPositiveButton(2131689630, null);
                    errorDialog.show();
                    break;
                }
                break;
            case 2:
                InstallActivity installActivity = (InstallActivity) this.first;
                String patchError = (String) this.third;
                File patchedFile = (File) this.second;
                // Cleared first so the patch counts as finished whichever branch follows.
                installActivity.patchRunning = false;
                ProgressBar progressBar = installActivity.progress;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar.setIndeterminate(false);
                installActivity.setBusy(false);
                if (patchError == null) {
                    // A null error means the patch succeeded; onPatchDone receives the output
                    // directory that DeferredTask kind 2 posted.
                    installActivity.onPatchDone(patchedFile);
                    return;
                }
                TextView statusText = installActivity.progressText;
                if (statusText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
                // The same formatted error goes into both the status line and the dialog.
                statusText.setText(installActivity.getString(2131689861, patchError));
                DialogBuilder patchDialog = new DialogBuilder(installActivity);
                patchDialog.setTitle(2131689862);
                patchDialog.params.message = installActivity.getString(2131689861, patchError);
                patchDialog.setPositiveButton(2131689630, null);
                patchDialog.show();
                break;
            case 3:
                InstallActivity checkActivity = (InstallActivity) this.first;
                Ref.ObjectRef failureRef = (Ref.ObjectRef) this.third;
                File checkedFile = (File) this.second;
                checkActivity.checkRunning = false;
                ProgressBar checkProgress = checkActivity.progress;
                if (checkProgress == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                checkProgress.setIndeterminate(false);
                checkActivity.setBusy(false);
                // Null after a clean check. Any other value must be a CharSequence, or the cast
                // below throws, and it is shown as text without a dialog.
                Object failure = failureRef.element;
                if (failure == null) {
                    TextView passText = checkActivity.progressText;
                    if (passText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    // The status line is cleared before onCheckDone receives the checked file's
                    // absolute path.
                    passText.setText("");
                    String absolutePath = checkedFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    checkActivity.onCheckDone(absolutePath);
                    return;
                }
                TextView failText = checkActivity.progressText;
                if (failText != null) {
                    failText.setText((CharSequence) failure);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
            case 4:
                Function0 task = (Function0) this.first;
                try {
                    // An Exception becomes its message, or its toString when the message is null;
                    // Errors are not caught.
                    task.invoke();
                } catch (Exception e) {
                    String message = e.getMessage();
                    firstError = message == null ? e.toString() : message;
                }
                AlertDialog dialog = (AlertDialog) this.third;
                SettingsActivity settingsActivity = (SettingsActivity) this.second;
                // Uses the Object constructor, with the dialog in first, the activity in second
                // and the error in third, which is the order kind 5 reads them in.
                settingsActivity.runOnUiThread(new MainThreadAction(dialog, settingsActivity, firstError, 5));
                return;
            case 5:
                ((AlertDialog) this.first).dismiss();
                // The dialog handed over by kind 4 has already been dismissed; a new titled dialog
                // now reports the outcome.
                SettingsActivity resultActivity = (SettingsActivity) this.second;
                DialogBuilder exportDialog = new DialogBuilder(resultActivity);
                exportDialog.setTitle(2131689556);
                String exportError = (String) this.third;
                DialogBuilder.Params alertParams = exportDialog.params;
                if (exportError != null) {
                    alertParams.message = resultActivity.getString(2131689559, exportError);
                    exportDialog.setPositiveButton(2131689630, null);
                } else {
                    // On success, the message names both exported files, the shared button text
                    // moves to the negative button, and the positive button runs
                    // SettingsClickListener kind 4.
                    alertParams.message = resultActivity.getString(2131689558, ExecutableExporter.fileName(ConfigFlags.CAMPAIGN), ExecutableExporter.fileName(ConfigFlags.MULTIPLAYER));
                    exportDialog.setNegativeButton(2131689630, null);
                    exportDialog.setPositiveButton(2131689560, new SettingsClickListener(resultActivity, 4));
                }
                exportDialog.show();
                return;
            case 6:
                SetupActivity setupActivity = (SetupActivity) this.first;
                Ref.ObjectRef statusRef = (Ref.ObjectRef) this.second;
                String searchRoot = (String) this.third;
                setupActivity.scanning = false;
                // Copies whatever the ref holds when this runs, then updateStatus redraws with it.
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
