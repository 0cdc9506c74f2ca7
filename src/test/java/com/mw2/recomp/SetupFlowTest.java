package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import R.ConfigFlags;
import R.SettingsStore;
import R.SetupStage;
import R.SetupState;
import R.TestDiscs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * J1/J3: in the setup wizard the player picks the game's disc image with the app's browser;
     * the image is identified, its executables are kept for the build, its odd layout is accepted
     * on the player's word, the engine installs it into the game folder, and the wizard goes on to
     * the update stage.
     */
    @Test
    public void importsThePickedDiscIntoTheGameFolder() throws Exception {
        File disc = TestDiscs.gameDisc(tmp.newFile("game.iso"));
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(SetupStage.DISC, SetupState.getSetupStage(setup));

        setup.secondaryButton.performClick();
        Intent browse = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(setup).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("path", disc.getPath()));

        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog layout = ShadowDialog.getLatestDialog();
        assertNotNull(layout);
        ((AlertDialog) layout).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        idleUntil(() -> SetupState.getSetupStage(setup) == SetupStage.UPDATE);
        String game = new SettingsStore(setup).getGameDirectory();
        for (ConfigFlags title : ConfigFlags.flavors) {
            assertTrue(title.executable, new File(game, title.executable).isFile());
        }
        assertEquals(disc.getPath(), new SettingsStore(setup).getDiscImage());
        assertEquals(SetupStage.UPDATE, SetupState.getSetupStage(setup));
        setup.updateStatus();
        assertEquals(setup.getString(com.mw2.recomp.R.string.drivers_heading), setup.heading.getText().toString());
    }
}
