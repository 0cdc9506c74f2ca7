package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;

import R.KitBuilder;
import R.SettingsStore;
import R.TestDiscs;
import R.ToolArtifact;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * J11: on the build screen the player browses to the game's disc image; the executables the
     * build needs come out of it and it becomes the image the build uses.
     */
    @Test
    public void takesTheExecutablesOutOfTheBrowsedImage() throws Exception {
        File image = TestDiscs.gameDisc(tmp.newFile("game.iso"));
        BuildActivity build = Robolectric.buildActivity(BuildActivity.class).setup().get();
        // The screen's own check of its inputs, started on resume, answers first (no inputs yet).
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("build-executables")) thread.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        build.browse.performClick();
        Intent browse = shadowOf(build).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(build).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("path", image.getPath()));
        long deadline = System.currentTimeMillis() + 30000;
        while (build.busy && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(build.pending);
        for (ToolArtifact executable : KitBuilder.collectOutputs(KitBuilder.INSTANCE.loadKit(build))) {
            assertTrue(executable.executable, KitBuilder.INSTANCE.outputFile(build, executable).isFile());
        }
        assertEquals(image.getPath(), new SettingsStore(build).openInstallPlaces().get("chosenImage"));
    }

    /** A document provider that serves the test's disc image. */
    public static final class Documents extends ContentProvider {
        static File served;
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** J11: the build screen's pick hands it the disc image as a document (content://); it becomes the image the build uses. */
    @Test
    public void takesAPickedDocument() throws Exception {
        Documents.served = TestDiscs.gameDisc(tmp.newFile("game.iso"));
        Robolectric.setupContentProvider(Documents.class, "docs");
        BuildActivity build = Robolectric.buildActivity(BuildActivity.class).setup().get();
        build.pick.performClick();
        Intent pick = shadowOf(build).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(build).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/game.iso")));
        long deadline = System.currentTimeMillis() + 30000;
        while (build.busy && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://docs/game.iso", new SettingsStore(build).openInstallPlaces().get("chosenImage"));
    }
}
