/*
 * A Runnable that carries one snapshot of progress (bytes done and bytes total) to either the DLC
 * screen (kind 0) or the install screen (kind 1), chosen by the constructor used. The bar is set
 * to done scaled to parts per thousand of total. The install screen also shows the formatted byte
 * count as text.
 */
package R;

import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;

public final class ProgressUpdater implements Runnable {
    // 0 = DLC download, 1 = install
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity host;
    public final long done;
    public final long total;

    /**
     * This constructor takes total before done, while the install constructor puts the activity
     * between them.
     */
    public ProgressUpdater(DlcActivity dlcActivity, long total, long done) {
        this.kind = 0;
        this.host = dlcActivity;
        this.total = total;
        this.done = done;
    }

    public ProgressUpdater(long total, InstallActivity installActivity, long done) {
        this.kind = 1;
        this.total = total;
        this.host = installActivity;
        this.done = done;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DlcActivity dlcActivity = (DlcActivity) this.host;
                ProgressBar progressBar = dlcActivity.progress;
                if (progressBar != null) {
                    long total = this.total;
                    // done*1000/total in long arithmetic; for example, 3 of 7 gives 428. A total
                    // of 0 or less shows 0.
                    progressBar.setProgress(total > 0 ? (int) ((this.done * ((long) 1000)) / total) : 0);
                    return;
                } else {
                    // Throws when the progress view has not been set yet.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
            default:
                // For installs with an unknown total, the bar keeps its old value and only the
                // text changes.
                if (this.total > 0) {
                    ProgressBar installBar = ((InstallActivity) this.host).progress;
                    if (installBar != null) {
                        installBar.setProgress((int) ((this.done * ((long) 1000)) / this.total));
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }
                }
                TextView progressText = ((InstallActivity) this.host).progressText;
                if (progressText != null) {
                    // Formats the bytes done as a size string (such as "1.5 MB") inside
                    // dlc_download_progress_fmt.
                    progressText.setText(this.host.getString(R.string.dlc_download_progress_fmt, new Object[]{Formatter.formatFileSize(this.host, this.done)}));
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
        }
    }
}
