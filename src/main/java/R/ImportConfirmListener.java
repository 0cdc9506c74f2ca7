/*
 * Runs when the import confirmation is accepted. It first compares the free space measured earlier
 * with the required bytes, and on a shortfall shows a dialog with the formatted free size and
 * stops. Otherwise it marks InstallActivity as copying and busy, sets up the progress bar and
 * starts a thread named "import" that runs UriCopyTask to copy the Uri into the target file.
 */
package R;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.ProgressBar;

import com.mw2.recomp.InstallActivity;

import java.io.File;

public final class ImportConfirmListener implements android.content.DialogInterface.OnClickListener {

    public final long requiredBytes;
    public final long freeBytes;
    public final InstallActivity activity;
    public final Uri uri;
    public final File target;
    public final long totalBytes;

    public ImportConfirmListener(long requiredBytes, long freeBytes, InstallActivity installActivity, Uri uri, File file, long totalBytes) {
        this.requiredBytes = requiredBytes;
        this.freeBytes = freeBytes;
        this.activity = installActivity;
        this.uri = uri;
        this.target = file;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        long required = this.requiredBytes;
        long free = this.freeBytes;
        InstallActivity installActivity = this.activity;
        Uri uri = this.uri;
        File file = this.target;
        long total = this.totalBytes;
        // A required size of zero or less skips the check, so an unknown size never blocks the
        // import. Example: 2 GB required with 1.5 GB free shows the warning.
        if (required > 0L && free < required) {
            DialogBuilder dialogBuilder = new DialogBuilder(installActivity);
            String freeStr = Formatter.formatFileSize(installActivity, free);
            String message = installActivity.getString(2131689968, freeStr);
            dialogBuilder.params.message = message;
            dialogBuilder.setPositiveButton(2131689630, null);
            dialogBuilder.show();
            return;
        }
        installActivity.copying = true;
        installActivity.setBusy(true);
        ProgressBar progressBar = installActivity.progress;
        if (progressBar == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        // Without a known total size the progress cannot be shown as a fraction.
        progressBar.setIndeterminate(total <= 0L);
        // With start true and isDaemon false the thread starts at once as a non-daemon thread, and
        // priority -1 leaves its priority unchanged.
        kotlin.concurrent.ThreadsKt.thread(true, false, null, "import", -1, new UriCopyTask(installActivity, uri, file, total));
    }
}
