/*
 * Runnable that copies its stored flag into the activity's pending field when it runs. The value
 * is dropped if the activity is busy at that moment.
 */
package R;

import com.mw2.recomp.BuildActivity;

public final class DeferredFlagSetter implements Runnable {
    public final boolean enabled;
    public final BuildActivity activity;

    public DeferredFlagSetter(BuildActivity activity, boolean flag) {
        this.activity = activity;
        this.enabled = flag;
    }

    @Override
    public final void run() {
        BuildActivity activity = this.activity;
        boolean flag = this.enabled;
        if (!activity.busy) {
            activity.pending = flag;
        }
    }
}
