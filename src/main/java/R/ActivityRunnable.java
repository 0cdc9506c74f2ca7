/*
 * Runs one of three MainActivity actions chosen by the action code given at construction: 0
 * refreshes the display notice, 1 shows a message dialog with one button, and any other value
 * starts the driver automatically.
 */
package R;

import com.mw2.recomp.MainActivity;

public final class ActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.updateDisplayNotice();
                return;
            case 1:
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setMessage(2131690223);
                builder.setPositiveButton(2131689630, null);
                builder.show();
                return;
            default:
                // The driver starts only while the activity is neither finishing nor destroyed,
                // since the runnable may run after the activity has begun to close.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.startDriverAuto(false, true);
                }
                return;
        }
    }
}
