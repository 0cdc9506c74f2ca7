package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.jvm.internal.Ref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LocalWebServer;
import stubs.ToolchainPackage;

@RunWith(RobolectricTestRunner.class)
public class ToolchainInstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * J10: without the toolchain app, the build downloads the kit's release (from the loopback
     * server), hands it to the system installer, and goes on once the installer reports it in place.
     */
    @Test
    public void installsTheToolchainFromItsRelease() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDiscs.chooseDiscAndStartBuild(context, tmp.newFile("game.iso"));
        File server = tmp.newFolder("server");
        File apk = new File(server, "github.com/recomp/toolchain/releases/download/v1/recomp-toolchain.apk");
        apk.getParentFile().mkdirs();
        ToolchainPackage.write(new File("stubs/toolchain"), apk);
        LocalWebServer web = LocalWebServer.start(server, 0);
        // Whatever earlier tests left on the main looper runs first.
        shadowOf(Looper.getMainLooper()).idle();
        Throwable[] failure = new Throwable[1];
        Thread build = new Thread(() -> {
            try {
                KitBuilder.INSTANCE.buildAll(context, false, () -> true, new ProgressSnapshot(), new LapAccumulator(new LinkedHashMap<>(), new Ref.LongRef()));
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        build.start();
        // The host's installer: once the build waits for it, the package is in place and the
        // installer reports success to the app's receiver (the status broadcast of the session).
        long deadline = System.currentTimeMillis() + 60000;
        while (build.isAlive() && !waitsForInstaller(build) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        if (!waitsForInstaller(build)) {
            throw new AssertionError("the build did not wait for the installer: " + failure[0], failure[0]);
        }
        GameBuildTest.installToolchain(context, apk, tmp.newFolder("lib"));
        // Robolectric's installer answers the commit at once, without a status (which the
        // receiver takes for a failure); the host's answer with its status follows it. Both reach
        // the receiver before the build reads the result.
        synchronized (BuildSettings.lock) {
            context.sendBroadcast(new Intent().setClassName(context, "com.mw2.recomp.ToolchainInstallReceiver")
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (build.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            build.join(50);
        }
        if (build.isAlive()) {
            KitBuilder.INSTANCE.cancelAll();
            build.join();
        }
        web.stop();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        assertTrue(GameLibraries.getLibraryFile(context, "mp").isFile());
    }

    private static boolean waitsForInstaller(Thread build) {
        if (build.getState() != Thread.State.TIMED_WAITING) {
            return false;
        }
        for (StackTraceElement e : build.getStackTrace()) {
            if (e.getMethodName().equals("installToolchain")) {
                return true;
            }
        }
        return false;
    }
}
