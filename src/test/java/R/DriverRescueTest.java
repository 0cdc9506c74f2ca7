/*
 * Builds game log text for single runs and checks how DriverRescue reads and judges it. It then
 * traces failed starts recorded in SettingsStore to the rescue notice.
 * DriverSelection.reportEndedRuns consumes the recorded runs. DriverRescue.diagnose then sums them
 * into a Diagnostic and returns null once that notice's keepKey is stored as kept.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DriverRescueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One run's log block: a header with the pid, two steps, a fault whose top frame is frame, and
     * a closing line. Two joined blocks make a log of two runs.
     */
    private static String run(int pid, String frame) {
        return "===== new run, pid " + pid + " =====\n"
                + "step: vulkan-instance (1 ms)\nstep: vulkan-device (2 ms)\n"
                + "---- guest fault at 0x0\nlast step: vulkan-device\nfault backtrace:\n"
                + "#00 pc 0001a2b4 " + frame + "\n#01 pc 00002000 /system/lib64/libc.so\n--------\n";
    }

    @Test
    public void runLogsAreClassified() {
        // parseRunLog picks the block whose pid matches, here 7 out of two runs, and takes its
        // last step from the "last step:" line.
        RunLog log = DriverRescue.parseRunLog(run(7, "/data/files/drivers/x/libtest.so") + run(8, "/system/lib64/libc.so"), 7);
        assertEquals("vulkan-device", log.lastStep);
        // The fault's top frame lies in the selected library libtest.so, so the verdict is
        // DRIVER_CRASH.
        Verdict crash = DriverRescue.classify(false, null, log, false, "libtest.so");
        assertEquals(FailureReason.DRIVER_CRASH, crash.end);
        // A fault outside the driver before the first picture, in a graphics step: no picture.
        assertEquals(FailureReason.NO_PICTURE, DriverRescue.classify(false, null, DriverRescue.parseRunLog(run(8, "/system/lib64/libc.so"), 8), false, "libtest.so").end);
        // No block carries pid 9, so there is no RunLog.
        assertNull(DriverRescue.parseRunLog(run(8, "/system/lib64/libc.so"), 9));
    }

    @Test
    public void failedStartsWithADriverLeadToTheRescueNotice() throws Exception {
        SettingsStore prefs = new SettingsStore(context);
        DriverInfo driver = ((ImportedDriver) new DriverInstaller(context).importDriver(
                new ByteArrayInputStream(DriverZips.valid("Test Driver")), "x", null)).driver;
        prefs.setDriverChoiceMade(true);
        prefs.setDriverDirectory(driver.directory.getAbsolutePath());
        prefs.setDriverLibrary(driver.library);
        // The id under which this driver's runs are recorded, looked up without a catalog.
        String id = DriverInstaller.describeDriver(driver, prefs, null);
        // Two game runs that crashed inside the driver (their processes are gone).
        kotlin.io.FilesKt.writeText(new File(context.getFilesDir(), "game.log"), run(4001, "/data/files/drivers/x/libtest.so") + run(4002, "/data/files/drivers/x/libtest.so"), kotlin.text.Charsets.UTF_8);
        for (int pid : new int[]{4001, 4002}) {
            // One run is recorded at a time, and reportEndedRuns reports its end with a message
            // naming the library.
            prefs.setDriverRuns(Collections.singletonList(new DriverRun(pid, id, false)));
            assertTrue(DriverSelection.reportEndedRuns(context, prefs).contains("libtest.so"));
        }
        // Reported runs are removed from the store.
        assertTrue(prefs.getDriverRuns().isEmpty());

        Diagnostic diagnostic = DriverRescue.diagnose(context, prefs);
        assertEquals(id, diagnostic.id);
        assertEquals("Test Driver", diagnostic.label);
        // The reason names the library and counts the two crashes.
        assertEquals(context.getString(com.mw2.recomp.R.string.driver_rescue_crashed, "libtest.so", 2), diagnostic.reason);
        // Once the player keeps this driver, it is not raised again.
        prefs.getPrefs().edit().putString("driverRescueKept", diagnostic.keepKey).apply();
        assertNull(DriverRescue.diagnose(context, prefs));
    }
}
