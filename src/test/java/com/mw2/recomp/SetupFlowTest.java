package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import R.ConfigFlags;
import R.DlcPackages;
import R.GameBuildTest;
import R.GameLibraries;
import R.GameManifest;
import R.KitBuilder;
import R.SettingsStore;
import R.SetupStage;
import R.SetupState;
import R.StepState;
import R.TestDiscs;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ToolchainPackage;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File file, byte[] data) {
        kotlin.io.FilesKt.writeBytes(file, data);
        return file;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wizard's disc step names the game's disc. */
    @Test
    public void theDiscStepNamesTheGamesDisc() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        String sentence = setup.sentence.getText().toString();
        assertTrue(sentence, sentence.contains("(Modern Warfare 2 for Xbox 360)"));
    }

    /**
     * J1/J3/J6/J7: in the setup wizard the player picks the game's disc image with the app's
     * browser; the image is identified, its executables are kept for the build, its odd layout is
     * accepted on the player's word and the engine installs it into the game folder. J5: the update
     * stage waits until the player picks the title update and the compatibility packs, then the
     * wizard asks for the build; the build service makes and installs every game library with the
     * stand-in toolchain, and after "Not now" to the DLC question the wizard is done.
     */
    @Test
    public void takesThePickedDiscThroughTheBuildToDone() throws Exception {
        // Tests that call KitBuilder.buildAll directly leave its progress active in this process.
        KitBuilder.progress = new StepState();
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
        setup.secondaryButton.performClick();
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Intent picked = new Intent().setData(Uri.fromFile(write(tmp.newFile("tu.pkg"), DlcPackages.titleUpdate())));
        picked.setClipData(ClipData.newRawUri("", picked.getData()));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(write(tmp.newFile("compat.pkg"), DlcPackages.compatibilityPacks()))));
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK, picked);
        idleUntil(() -> SetupState.getSetupStage(setup) == SetupStage.BUILD);
        assertEquals(SetupStage.BUILD, SetupState.getSetupStage(setup));
        setup.updateStatus();
        assertEquals(setup.getString(com.mw2.recomp.R.string.build_ready_heading), setup.heading.getText().toString());

        GameBuildTest.installToolchain(setup, ToolchainPackage.write(new File("stubs/toolchain"), tmp.newFile("tc.apk")), tmp.newFolder("lib"));
        shadowOf(setup.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(setup.sentence.getText().toString(), setup.getString(com.mw2.recomp.R.string.build_start), setup.primaryButton.getText().toString());
        setup.primaryButton.performClick();
        Intent build = shadowOf(setup.getApplication()).getNextStartedService();
        assertEquals(GameBuildService.class.getName(), build.getComponent().getClassName());
        Robolectric.buildService(GameBuildService.class, build).create().startCommand(0, 1);
        idleUntil(() -> SetupState.getSetupStage(setup) == SetupStage.DLC);
        for (GameManifest title : KitBuilder.INSTANCE.loadKit(setup).titles) {
            File library = GameLibraries.getLibraryFile(setup, title.library);
            assertTrue(library.getPath(), library.isFile());
            assertEquals(title.expectedAbi, new String(Files.readAllBytes(GameLibraries.getAbiFile(library).toPath())));
        }
        // The service ends the build it was asked for once it is done.
        idleUntil(() -> !setup.getSharedPreferences("game-build", 0).getBoolean("wanted", true));
        assertFalse(setup.getSharedPreferences("game-build", 0).getBoolean("wanted", true));

        setup.updateStatus();
        assertEquals(setup.getString(com.mw2.recomp.R.string.dlc_backup_speech), setup.primaryButton.getText().toString());
        setup.primaryButton.performClick();
        assertEquals(setup.getString(com.mw2.recomp.R.string.done_heading), setup.heading.getText().toString());
        assertEquals(SetupStage.DONE, SetupState.getSetupStage(setup));
    }
}
