package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartedBuildTest {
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
        new SettingsStore(app).getPrefs().edit().putInt("updateCodeBattery", 101).commit();
        SharedPreferences build = app.getSharedPreferences("game-build", 0);
        battery(app, 0, 90);
        new UpdateJob(app, 10, null).invoke();
        assertFalse(build.getBoolean("wanted", false));
        assertEquals(null, shadowOf(app).getNextStartedService());

        // A paused build left the kit cancelled; a new build starts uncancelled.
        KitBuilder.INSTANCE.cancelAll();
        battery(app, BatteryManager.BATTERY_PLUGGED_AC, 100);
        new UpdateJob(app, 10, null).invoke();
        assertFalse(KitBuilder.cancelled);
        assertTrue(build.getBoolean("wanted", false));
        assertTrue(build.getBoolean("automatic", false));
        assertEquals("com.mw2.recomp.GameBuildService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
