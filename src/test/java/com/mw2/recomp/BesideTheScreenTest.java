package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import R.BuildSettings;
import R.Success;
import stubs.LocalWebServer;

/** The parts that run beside the main screen: receivers and jobs the system starts. */
@RunWith(RobolectricTestRunner.class)
public class BesideTheScreenTest {
    private LocalWebServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void appUpdateClearsTheStoppedBuild() throws Exception {
        app().getSharedPreferences("game-build", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
        AppUpdatedReceiver receiver = new AppUpdatedReceiver();
        receiver.onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(app().getSharedPreferences("game-build", Context.MODE_PRIVATE).getBoolean("stopped", true));
    }

    @Test
    public void toolchainInstallResultReachesTheWaitingBuild() {
        new ToolchainInstallReceiver().onReceive(app(), new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertTrue(BuildSettings.installResult instanceof Success);
    }

    @Test
    public void perfSendJobUploadsTheQueue() throws Exception {
        File root = Files.createTempDirectory("srv").toFile();
        server = LocalWebServer.start(root, 0);
        app().getSharedPreferences("perf", Context.MODE_PRIVATE).edit().putInt("choice", 1).commit();
        File perf = new File(app().getFilesDir(), "perf");
        perf.mkdirs();
        long day = System.currentTimeMillis() / 86_400_000L;
        Files.write(new File(perf, "queue.txt").toPath(), (day + "\t{\"fps\":58}").getBytes(StandardCharsets.UTF_8));
        PerfSendJob job = org.robolectric.Robolectric.setupService(PerfSendJob.class);
        job.onStartJob(null);
        File posted = new File(root, "mw3.perf.example/perf.posted");
        for (int i = 0; i < 200 && !posted.isFile(); i++) Thread.sleep(25);
        assertEquals("{\"fps\":58}\n", new String(Files.readAllBytes(posted.toPath()), StandardCharsets.UTF_8));
    }
}
