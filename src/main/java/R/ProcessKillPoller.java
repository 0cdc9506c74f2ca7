/*
 * Waits for an earlier process to exit before starting GameActivity. It checks every 50 ms whether
 * /proc/<pid> still exists and kills the process once after the deadline. When the process is
 * gone, or pid is not positive, it starts GameActivity and finishes the hand-off activity.
 */
package R;

import android.content.Intent;
import android.os.SystemClock;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.HandOffActivity;

import java.io.File;


public final class ProcessKillPoller implements Runnable {
    public final int pid;
    public final kotlin.jvm.internal.Ref.BooleanRef killedFlag;
    public final long deadlineMillis;
    public final HandOffActivity activity;

    // Waits for the old process to exit, killing it once the deadline has passed.
    @Override
    public final void run() {
        if (this.pid > 0 && new File("/proc/" + this.pid).exists()) {
            // The deadline must be on the uptimeMillis clock. The shared BooleanRef makes
            // killProcess run at most once across repeated polls.
            if (!this.killedFlag.element && SystemClock.uptimeMillis() > this.deadlineMillis) {
                android.os.Process.killProcess(pid);
                this.killedFlag.element = true;
            }
            // The runnable reposts itself on the activity's handler, so polling continues without
            // blocking.
            activity.handler.postDelayed(this, 50L);
            return;
        }
        activity.startActivity(new Intent(activity, GameActivity.class));
        activity.finish();
    }

    public ProcessKillPoller(int pid, kotlin.jvm.internal.Ref.BooleanRef killedFlag, long deadlineMillis, HandOffActivity activity) {
        this.pid = pid;
        this.killedFlag = killedFlag;
        this.deadlineMillis = deadlineMillis;
        this.activity = activity;
    }
}
