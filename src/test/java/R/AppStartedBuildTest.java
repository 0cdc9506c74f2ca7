/*
 * Robolectric tests that the app's self-started game build respects the battery floor setting. One
 * test drives UpdateJob with faked battery broadcasts and checks the build-state preferences and
 * the started service. The other runs GameBuildService and checks that it stops, leaves a pending
 * job and posts a notification.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.mw2.recomp.GameBuildService;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.ToolchainPackage;

@RunWith(RobolectricTestRunner.class)
public class AppStartedBuildTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends a sticky battery broadcast with scale 100, so the level reads as a percentage; plugged
     * 0 means running on battery.
     */
    private static void battery(Application app, int plugged, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * J9: the app starts the build by itself (charger job, app update) only while the battery
     * floor allows it; the build it starts is marked as the app's own and starts uncancelled.
     */
    @Test
    public void theBatteryFloorGatesTheAppsOwnBuild() {
        Application app = RuntimeEnvironment.getApplication();
        // A floor of 101 is above any level on a scale of 100, so the battery level alone can
        // never open the gate.
        new SettingsStore(app).getPrefs().edit().putInt("updateCodeBattery", 101).commit();
        SharedPreferences build = app.getSharedPreferences("game-build", 0);
        battery(app, 0, 90);
        // At 90% and unplugged, the job neither marks a build wanted nor starts a service.
        new UpdateJob(app, 10, null).invoke();
        assertFalse(build.getBoolean("wanted", false));
        assertEquals(null, shadowOf(app).getNextStartedService());

        // A paused build left the kit cancelled; a new build starts uncancelled.
        KitBuilder.INSTANCE.cancelAll();
        // Plugged in at 100%, which is still below the floor of 101, so the start that follows
        // comes from charging, not from the level.
        battery(app, BatteryManager.BATTERY_PLUGGED_AC, 100);
        new UpdateJob(app, 10, null).invoke();
        // cancelAll set the flag first, so this assertion passes only if starting the build
        // cleared it.
        assertFalse(KitBuilder.cancelled);
        assertTrue(build.getBoolean("wanted", false));
        assertTrue(build.getBoolean("automatic", false));
        assertEquals("com.mw2.recomp.GameBuildService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * J9: a build the app starts stops in the build service at the closed battery gate (only while
     * charging, on battery here): the build is no longer wanted, the player is told how much space
     * it needs, and ChargerJob will start it again.
     */
    @Test
    public void theBuildServiceStopsAnAppStartedBuildAtTheClosedGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the chosen disc image and the toolchain, installed from the stub package, that
        // the build service works from.
        new SettingsStore(app).setChosenImage(TestDiscs.gameDisc(tmp.newFile("game.iso")).getPath());
        GameBuildTest.installToolchain(app, ToolchainPackage.write(new File("stubs/toolchain"), tmp.newFile("tc.apk")), tmp.newFolder("lib"));
        // A floor of 1000 cannot be met by any percentage, and this test sends no charging
        // broadcast.
        new SettingsStore(app).getPrefs().edit().putInt("updateCodeBattery", 1000).commit();
        ImportResult.startBuild(app, true);
        SharedPreferences build = app.getSharedPreferences("game-build", 0);
        // startCommand runs onStartCommand with flags 0 and start id 1.
        ServiceController<GameBuildService> service = Robolectric.buildService(GameBuildService.class).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60000;
        // Idling the main looper runs work the service posted to it. The 60-second deadline turns
        // a service that never stops into a failed assertion instead of a hung test.
        while (build.getBoolean("wanted", false) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(build.getBoolean("wanted", false));
        service.destroy();
        // After the service is destroyed, a job must be pending under this id, so the build is
        // tried again later.
        assertTrue(app.getSystemService(JobScheduler.class).getPendingJob(20551) != null);
        // The expected title is the string resource formatted with the first value of
        // requiredSpace, so the notification text must match the service's computation exactly.
        assertEquals(app.getString(2131690226, ImportResult.requiredSpace(app).getFirst()),
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(19801).extras.getString(Notification.EXTRA_TITLE));
    }
}
