package R;

import com.mw2.recomp.DriverActivity;

public final class DriverResultRunnable implements Runnable {

    public DriverResultRunnable(DriverActivity  a, f.g  b, d0.p_2  c, e0.l_2  d, e0.l_2  e) {this.activity = a;this.dialog = b;this.callback = c;this.result = d;this.error = e;}

    public final DriverActivity activity;
    public final e0.l_2 error;
    public final d0.p_2 callback;
    public final e0.l_2 result;
    public final f.g dialog;

    @Override // java.lang.Runnable
    public final void run() {
        // Does nothing once the activity is finishing or destroyed, so neither the dialog nor the
        // callback is touched.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.dialog.dismiss();
            f.g progressDialog = this.activity.progressDialog;
            // progressDialog is cleared only while it still refers to this dialog, so a newer one
            // is kept.
            if (progressDialog == this.dialog) {
                this.activity.progressDialog = null;
            }
            Object obj = this.result.b;
            this.callback.b(obj, this.error.b);
        }
    }
}
