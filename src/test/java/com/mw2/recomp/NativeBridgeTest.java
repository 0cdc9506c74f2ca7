package com.mw2.recomp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// The install screen unpacks the disc through NativeBridge, which loads the engine stand-in
// (stubs/native/mw2engine.c). The start through GameActivity is in GameActivityTest.
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private static final byte[] EXE = "XEX2 game".getBytes(StandardCharsets.US_ASCII);

    /** An Xbox disc image (XDVDFS) holding both titles' executables. */
    private static File discImage(File dir) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(37 * 2048).order(ByteOrder.LITTLE_ENDIAN);
        b.position(0x10000);
        b.put("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII)).putInt(33).putInt(2048);
        entry(b, 33 * 2048, 0, 7, 35, EXE.length, "default.xex");
        entry(b, 33 * 2048 + 28, 0, 0, 36, EXE.length, "default_mp.xex");
        b.position(35 * 2048);
        b.put(EXE);
        b.position(36 * 2048);
        b.put(EXE);
        File image = new File(dir, "disc.iso");
        Files.write(image.toPath(), b.array());
        return image;
    }

    private static void entry(ByteBuffer b, int at, int left, int right, int sector, int size, String name) {
        b.position(at);
        b.putShort((short) left).putShort((short) right).putInt(sector).putInt(size);
        b.put((byte) 0).put((byte) name.length()).put(name.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void installUnpacksTheDiscImageIntoTheGameFolder() throws Exception {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        activity.lastPath = discImage(activity.getCacheDir()).getPath();

        activity.startInstall();
        for (long end = System.currentTimeMillis() + 10000; activity.inProgress && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        File game = new File(activity.getExternalFilesDir(null), "game");
        assertEquals("XEX2 game", new String(Files.readAllBytes(new File(game, "default_mp.xex").toPath()), StandardCharsets.US_ASCII));
        assertEquals(game.getAbsolutePath(), activity.prefs.getGameDirectory());
        long[] progress = new long[2];
        assertEquals("done", NativeBridge.INSTANCE.nativeInstallProgress(progress));
        assertEquals(2L * EXE.length, progress[0]);
        assertEquals(progress[1], progress[0]);
    }
}
