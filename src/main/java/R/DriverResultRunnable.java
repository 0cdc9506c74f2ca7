/*
 * Delivers a background job's result to the driver screen on the UI thread.
 */
package R;

import com.mw2.recomp.DriverActivity;

public final class DriverResultRunnable implements Runnable {

    public DriverResultRunnable(DriverActivity  a, androidx.appcompat.app.AlertDialog  b, kotlin.jvm.functions.Function2  c, kotlin.jvm.internal.Ref.ObjectRef  d, kotlin.jvm.internal.Ref.ObjectRef  e) {this.activity = a;this.dialog = b;this.callback = c;this.result = d;this.error = e;}

    public final DriverActivity activity;
    public final kotlin.jvm.internal.Ref.ObjectRef error;
    public final kotlin.jvm.functions.Function2 callback;
    public final kotlin.jvm.internal.Ref.ObjectRef result;
    public final androidx.appcompat.app.AlertDialog dialog;

    @Override // java.lang.Runnable
    public final void run() {
        // When the activity is finishing or destroyed, nothing happens: the dialog is not
        // dismissed and the callback is not invoked.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.dialog.dismiss();
            androidx.appcompat.app.AlertDialog progressDialog = this.activity.progressDialog;
            // progressDialog is cleared only if it still refers to this dialog, so a newer dialog
            // shown in the meantime is kept.
            if (progressDialog == this.dialog) {
                this.activity.progressDialog = null;
            }
            Object obj = this.result.element;
            // When posted by BackgroundTask2 mode 0, result is null if the job threw, and the
            // error text is "" on success.
            this.callback.invoke(obj, this.error.element);
        }
    }
}
