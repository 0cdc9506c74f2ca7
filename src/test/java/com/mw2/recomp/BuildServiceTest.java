package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.os.Looper;

import R.GameBuildTest;
import R.GameLibraries;
import R.GameManifest;
import R.ImportResult;
import R.KitBuilder;
import R.SettingsStore;
import R.TestDiscs;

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
public class BuildServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * J6/J7: the player starts the build; the build service takes the executables out of the
     * chosen disc image, builds every game library with the installed toolchain, and ends the
     * wanted build when it is done.
     */
    @Test
    public void theServiceBuildsTheGameLibraries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String folder : new String[]{"game-code", "game-build", "toolchain"}) {
            kotlin.io.FilesKt.deleteRecursively(new File(app.getFilesDir(), folder));
        }
        new SettingsStore(app).setChosenImage(TestDiscs.gameDisc(tmp.newFile("game.iso")).getPath());
        GameBuildTest.installToolchain(app, ToolchainPackage.write(new File("stubs/toolchain"), tmp.newFile("tc.apk")), tmp.newFolder("lib"));

        // J9: a build the app starts stops at the closed battery gate (never, at a floor of 1000);
        // the build is no longer wanted, the player is told, and ChargerJob will start it again.
        new SettingsStore(app).getPrefs().edit().putInt("updateCodeBattery", 1000).commit();
        ImportResult.startBuild(app, true);
        SharedPreferences build = app.getSharedPreferences("game-build", 0);
        runUntilNotWanted(build).destroy();
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(20551));
        assertEquals(app.getString(2131690226, ImportResult.requiredSpace(app).getFirst()),
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(19801).extras.getString(Notification.EXTRA_TITLE));

        ImportResult.startBuild(app, false);
        assertTrue(build.getBoolean("wanted", false));
        ServiceController<GameBuildService> service = runUntilNotWanted(build);
        for (GameManifest title : KitBuilder.INSTANCE.loadKit(app).titles) {
            assertTrue(title.library, GameLibraries.getLibraryFile(app, title.library).isFile());
        }
        service.destroy();
    }

    private static ServiceController<GameBuildService> runUntilNotWanted(SharedPreferences build) throws InterruptedException {
        ServiceController<GameBuildService> service = Robolectric.buildService(GameBuildService.class).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60000;
        while (build.getBoolean("wanted", false) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(build.getBoolean("wanted", false));
        return service;
    }
}
