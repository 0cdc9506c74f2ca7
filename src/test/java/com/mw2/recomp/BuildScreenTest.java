package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import R.KitBuilder;
import R.SettingsStore;
import R.TestDiscs;
import R.ToolArtifact;

import java.io.File;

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
}
