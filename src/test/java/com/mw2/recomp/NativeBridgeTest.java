package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The engine calls go through NativeBridge, which loads the engine stand-in (stubs/native).
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private static final byte[] EXE = "XEX2 game".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] MAP = "map data".getBytes(StandardCharsets.US_ASCII);

    /** An Xbox disc image (XDVDFS): default.xex and maps/mp.ff. */
    private static File discImage(File dir) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(37 * 2048).order(ByteOrder.LITTLE_ENDIAN);
        b.position(0x10000);
        b.put("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII)).putInt(33).putInt(2048);
        entry(b, 33 * 2048, 0, 7, 36, EXE.length, 0, "default.xex");
        entry(b, 33 * 2048 + 28, 0, 0, 34, 2048, 0x10, "maps");
        entry(b, 34 * 2048, 0, 0, 35, MAP.length, 0, "mp.ff");
        b.position(35 * 2048);
        b.put(MAP);
        b.position(36 * 2048);
        b.put(EXE);
        File image = new File(dir, "disc.iso");
        Files.write(image.toPath(), b.array());
        return image;
    }

    private static void entry(ByteBuffer b, int at, int left, int right, int sector, int size, int attr, String name) {
        b.position(at);
        b.putShort((short) left).putShort((short) right).putInt(sector).putInt(size);
        b.put((byte) attr).put((byte) name.length()).put(name.getBytes(StandardCharsets.US_ASCII));
    }

    private static Context loaded() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NativeBridge.INSTANCE.loadError(), NativeBridge.INSTANCE.launcher(context));
        return context;
    }

    @Test
    public void installUnpacksTheDiscImageIntoTheGameFolder() throws IOException {
        Context context = loaded();
        File game = new File(context.getCacheDir(), "install-test/game");
        File image = discImage(context.getCacheDir());
        NativeBridge nb = NativeBridge.INSTANCE;

        assertNull(nb.nativeInstall(image.getPath(), game.getPath(), true));

        assertEquals("XEX2 game", new String(Files.readAllBytes(new File(game, "default.xex").toPath()), StandardCharsets.US_ASCII));
        assertEquals("map data", new String(Files.readAllBytes(new File(game, "maps/mp.ff").toPath()), StandardCharsets.US_ASCII));
        long[] progress = new long[2];
        assertEquals("done", nb.nativeInstallProgress(progress));
        assertEquals(EXE.length + MAP.length, progress[0]);
        assertEquals(progress[1], progress[0]);
        assertEquals(2L, nb.nativeCopiedFiles(image.getPath(), game.getPath(), false));
        assertTrue(nb.nativeGameInstalled(game.getPath()));
    }

    @Test
    public void startRunsOnlyFromAFolderThatHoldsTheGame() throws IOException {
        Context context = loaded();
        NativeBridge nb = NativeBridge.INSTANCE;
        File empty = new File(context.getCacheDir(), "start-test/empty");
        empty.mkdirs();
        File game = new File(context.getCacheDir(), "start-test/game");
        game.mkdirs();
        Files.write(new File(game, "default.xex").toPath(), EXE);
        List<String> statuses = new ArrayList<>();
        nb.setListener(new NativeListener() {
            @Override public void onStatus(String message) { statuses.add(message); }
            @Override public void onNextTitle(String file, String label) { }
            @Override public void onNotice(String message) { }
            @Override public void onRumble(int pad, int left, int right) { }
        });
        try {
            assertFalse(nb.nativeStart(empty.getPath(), new File(empty, "runtime").getPath()));
            assertTrue(nb.nativeStatus(), nb.nativeStatus().contains("no game executable"));

            assertTrue(nb.nativeStart(game.getPath(), new File(game, "runtime").getPath()));
            assertEquals("running default.xex", nb.nativeStatus());
            assertEquals("running default.xex", statuses.get(statuses.size() - 1));
            assertTrue(new File(game, "runtime").isDirectory());
            assertTrue(nb.nativeLogTail().contains("start " + game.getPath()));
        } finally {
            nb.nativeRequestStop();
            nb.setListener(null);
        }
    }
}
