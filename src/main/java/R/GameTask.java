/*
 * Every job runs once per run call except job 2, which loops and sleeps on the calling thread
 * until the activity's running flag is cleared, so it needs a thread of its own. That loop keeps
 * its baselines and result in lastCpuTotal, lastCpuIdle, lastProcessCpuTime, lastProcessSampleTime
 * and cpuUsage on the activity. These keep their values across passes and across runs. Job 0 reads
 * the FPS limit from the activity's SettingsStore and compares it with the current display mode.
 */
package R;

import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.mw2.recomp.GameActivity;

import kotlin.ranges.RangesKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs one job chosen by taskId: 0 checks the display refresh rate against the FPS limit, 1 applies
 * the field of view while resumed, 2 runs the CPU monitor loop, and any other value updates the
 * vibration.
 */
public final class GameTask implements Runnable {
    public final GameActivity activity;
    public final int taskId;

    public GameTask(GameActivity activity, int taskId) {
        this.activity = activity;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 0:
                performFpsCheck();
                break;
            case 1:
                applyFovWhileResumed();
                break;
            case 2:
                runCpuMonitor();
                break;
            default:
                updateVibration();
                break;
        }
    }

    private void performFpsCheck() {
        SettingsStore store = activity.prefs;
        int limit = store.getEffectiveFpsLimit();
        Display display = activity.currentDisplay();
        Float held = null;
        if (display != null) {
            float actual = display.getMode().getRefreshRate();
            // Within 3% counts as reaching the limit: with a limit of 60, rates of 58.2 Hz and
            // above qualify.
            boolean capped = actual >= limit * 0.97f;
            if (!capped) {
                // The display is reported as held only when it runs below the limit yet offers a
                // mode that reaches it. With no such mode, nothing is shown.
                for (Display.Mode mode : display.getSupportedModes()) {
                    if (mode.getRefreshRate() >= limit * 0.97f) {
                        held = actual;
                        break;
                    }
                }
            }
        }
        if (held != null) {
            Log.i("MW2", "display: held at " + held + " Hz by the system under an FPS limit of " + limit);
            // The message takes the current rate formatted to one decimal place and the integer
            // limit.
            Toast.makeText(activity, activity.getString(2131689675, String.format(java.util.Locale.ROOT, "%.1f", held), limit), Toast.LENGTH_LONG).show();
        }
    }

    private void applyFovWhileResumed() {
        if (activity.resumed) {
            activity.applyFov();
        }
    }

    /**
     * Samples about once a second until activity.running is cleared or the thread is interrupted.
     * It prefers system-wide /proc/stat and falls back to this process's own CPU time.
     */
    private void runCpuMonitor() {
        // running is re-read on each pass, so clearing it stops the loop at most about one second
        // later, after the current sleep.
        while (activity.running) {
            boolean sampled = false;
            try {
                // Read CPU usage from /proc/stat
                File procStat = new File("/proc/stat");
                if (procStat.exists()) {
                    String line;
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(procStat), StandardCharsets.UTF_8), 8192)) {
                        line = reader.readLine();
                    }

                    if (line != null && line.startsWith("cpu ")) {
                        // A negative limit keeps trailing empty fields.
                        String[] parts = line.split("\\s+", -1);
                        // The first line is the aggregate "cpu" line. The \s+ split absorbs the
                        // double space after "cpu", so parts[1] onward are the counters, and at
                        // least four are needed.
                        if (parts.length >= 5) {
                            // user, nice, system, idle, iowait
                            long user = Long.parseLong(parts[1]);
                            long nice = Long.parseLong(parts[2]);
                            long system = Long.parseLong(parts[3]);
                            long idle = Long.parseLong(parts[4]);
                            long iowait = parts.length > 5 ? Long.parseLong(parts[5]) : 0;

                            long currentTotal = user + nice + system + idle + iowait;
                            long currentIdle = idle + iowait;

                            // The first sample only sets the baselines; later passes use the
                            // change since the previous one. For example, totals 1000 to 1100 with
                            // idle 800 to 850 give (100 - 50) / 100 * 100 = 50%.
                            if (activity.lastCpuTotal > 0 && currentTotal > activity.lastCpuTotal) {
                                long totalDiff = currentTotal - activity.lastCpuTotal;
                                long idleDiff = currentIdle - activity.lastCpuIdle;
                                activity.cpuUsage = (float) (totalDiff - idleDiff) / totalDiff * 100.0f;
                            }

                            // The baselines move forward even when no usage was computed, such as
                            // when the total did not grow.
                            activity.lastCpuTotal = currentTotal;
                            activity.lastCpuIdle = currentIdle;
                            sampled = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Fall back to this process's own CPU time below.
            }

            // Reached when /proc/stat was missing, unreadable or malformed, or threw while
            // parsing.
            if (!sampled) {
                try {
                    // Per-process CPU usage from /proc/self/stat
                    File selfStat = new File("/proc/self/stat");
                    if (selfStat.exists()) {
                        String line;
                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(new FileInputStream(selfStat), StandardCharsets.UTF_8))) {
                            line = reader.readLine();
                        }

                        if (line != null) {
                            String stat = line.trim();
                            // Fields after the parenthesised command name start with the state field.
                            int nameEnd = stat.lastIndexOf(')');
                            if (nameEnd > 0) {
                                // Skipping ")" and the following space makes parts[0] the state
                                // field, so parts[11] and parts[12] are utime and stime. Using
                                // lastIndexOf keeps a name containing ")" from shifting them.
                                String[] parts = stat.substring(nameEnd + 2).split(" ", -1);
                                long totalTime = Long.parseLong(parts[11]) + Long.parseLong(parts[12]);

                                long currentTime = SystemClock.elapsedRealtime();
                                if (activity.lastProcessSampleTime > 0 && currentTime > activity.lastProcessSampleTime) {
                                    long timeDiff = currentTime - activity.lastProcessSampleTime;
                                    // Multiplying ticks by 10 counts each tick as 10 ms, to match
                                    // timeDiff. For example, 50 ticks over 1000 ms on 8 cores
                                    // gives 500 / (1000 * 8) * 100 = 6.25%.
                                    long cpuDiff = (totalTime - activity.lastProcessCpuTime) * 10;
                                    // Normalize to number of cores
                                    int numCores = Runtime.getRuntime().availableProcessors();
                                    if (numCores < 1) numCores = 1;
                                    // Clamped to 0..100 so the result stays a percentage of all
                                    // cores together.
                                    activity.cpuUsage = RangesKt.coerceIn(
                                            (float) cpuDiff / (timeDiff * numCores) * 100.0f, 0.0f, 100.0f);
                                }

                                activity.lastProcessCpuTime = totalTime;
                                activity.lastProcessSampleTime = currentTime;
                                sampled = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reported as unavailable below.
                }
            }

            if (!sampled) {
                // -1 marks that neither source gave a sample on this pass; the previous value is
                // not kept.
                activity.cpuUsage = -1f;
            }

            // Small delay before next update.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the monitor rather than resuming, even if running is still
                // set.
                break;
            }
        }
    }

    private void updateVibration() {
        activity.updateVibration();
    }
}
