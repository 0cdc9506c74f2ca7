/*
 * A dialog click handler that starts a daemon thread named driver-rescue to run a DriverOfferTask
 * for the stored activity and task.
 */
package R;

import kotlin.concurrent.ThreadsKt;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

/**
 * <p>Button listener of the driver rescue dialog: each mode starts the
 * "driver-rescue" task with its own task mode.</p>
 **/

public final class RescueClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final Diagnostic task;

    public RescueClickListener(MainActivity activity, Diagnostic task, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Mode 0 maps to task mode 1 and every other mode to 0; the dialog and the pressed button
        // are not consulted.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // With priority -1 the thread keeps its default priority, because the Kotlin
                // thread helper only applies a positive one.
                ThreadsKt.thread(true, true, null, "driver-rescue", -1, new DriverOfferTask(mainActivity, task, 1));
                return;

            default:
                MainActivity mainActivity3 = this.activity;
                ThreadsKt.thread(true, true, null, "driver-rescue", -1, new DriverOfferTask(mainActivity3, task, 0));
                return;
        }

    }
}
