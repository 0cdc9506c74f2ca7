/*
 * Runnable that kills the app's own process when run. Every mode value, whether 0, 1 or any other,
 * leads to the same killProcess call on this process's pid, so mode has no effect on the result.
 */
package R;

import android.os.Process;

public final class ProcessKiller implements Runnable {
    public final int mode;

    public ProcessKiller(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Process.killProcess((int) Process.myPid());
                break;
            }
            case 1: {
                Process.killProcess((int) Process.myPid());
                break;
            }
            default: {
                Process.killProcess((int) Process.myPid());
                break;
            }
        }
    }
}
