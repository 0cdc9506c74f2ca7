/*
 * Drives the install flow under Robolectric. The file browser walks folders and hands a picked
 * file back as its result. The install screen is started on an initial path, usually with
 * auto_start, and the main looper is pumped until its inProgress flag drops. Each test builds its
 * disc image in a JUnit temporary folder through TestDiscs, so no file outlives the test. Outcomes
 * are read from SettingsStore's game directory, the progress text and the dialog the screen leaves
 * showing.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import R.ConfigFlags;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstallScreensTest {
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards; newFile and newFolder fail if
     * a name is used twice within one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's file browser: a folder opens, a file picked goes back as the "path" result. */
    @Test
    public void theBrowserReturnsThePickedFile() throws Exception {
        File root = tmp.newFolder("root");
        File sub = new File(root, "discs");
        sub.mkdirs();
        File image = TestDiscs.gameDisc(new File(sub, "game.iso"));
        // Seeds lastBrowsed so the browser opens at root; commit writes synchronously, so the
        // value is stored before the activity is built and reads it.
        new SettingsStore(RuntimeEnvironment.getApplication()).getPrefs().edit().putString("lastBrowsed", root.getPath()).commit();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        ListView list = browser.findViewById(R.id.browser_list);

        // The row position comes from the browser's own entries list, and File equality is by
        // path, so the separately built sub still finds its entry.
        list.performItemClick(null, browser.entries.indexOf(sub), 0);
        assertEquals(sub, browser.currentDir);
        // After descending into discs, entries lists that folder, so the image is found there;
        // picking a file sets RESULT_OK with the path extra.
        list.performItemClick(null, browser.entries.indexOf(image), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(image.getPath(), shadowOf(browser).getResultIntent().getStringExtra("path"));
    }

    /** The install screen, opened on a file, installs it through the engine. */
    private static InstallActivity install(File file) throws InterruptedException {
        // auto_start makes the screen begin without a press on its button, so the wait loop below
        // can rely on inProgress alone.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class)
                .putExtra("initial_path", file.getPath()).putExtra("auto_start", true);
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, start).setup().get();
        // Polls for at most 30 seconds. Each pass runs the tasks posted to the main looper, then
        // sleeps 20 ms so the background install can advance. On timeout the method still returns,
        // and the caller's asserts report the failure.
        long deadline = System.currentTimeMillis() + 30000;
        while (install.inProgress && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle delivers what the worker posted as it cleared inProgress, such as the done
        // text and the finish dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return install;
    }

    /** J15: the install screen installs a picked disc image into the game folder through the engine. */
    @Test
    public void installsThePickedDiscImage() throws Exception {
        InstallActivity install = install(TestDiscs.gameDisc(tmp.newFile("game.iso")));
        String game = new SettingsStore(install).getGameDirectory();
        // Every flavor's executable must exist in the game folder; the name doubles as the assert
        // message, so a failure names the missing file.
        for (ConfigFlags title : ConfigFlags.flavors) {
            assertTrue(title.executable, new File(game, title.executable).isFile());
        }
        assertEquals(install.getString(R.string.install_done), install.progressText.getText().toString());
        assertFalse(install.installing);
        // The finished install offers the DLC screen under its own name.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button of the finish dialog is the one that leads to the DLC screen.
        assertEquals("Add DLC", done.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    /** An image of an odd layout: the dialog's buttons say what they do (pick again, install anyway). */
    @Test
    public void theLayoutDialogSaysWhatItsButtonsDo() throws Exception {
        File image = TestDiscs.gameDisc(tmp.newFile("game.iso"));
        // No auto_start here, so the test presses begin itself and the layout dialog is the first
        // dialog the screen shows.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class).putExtra("initial_path", image.getPath());
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, start).setup().get();
        install.begin.performClick();
        long deadline = System.currentTimeMillis() + 30000;
        // Waits for any dialog, not a particular one, so this test depends on the layout dialog
        // being shown first.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog layout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install anyway", layout.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Pick another image", layout.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button reopens the system document picker, seen as the next activity
        // started for a result.
        layout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(install).getNextStartedActivityForResult().intent.getAction());
    }

    /** J15: a file that is not a disc of the game gets the app's own message and does not become the game. */
    @Test
    public void aFileThatIsNoDiscOfTheGameIsRefused() throws Exception {
        File junk = tmp.newFile("junk.iso");
        // Four arbitrary bytes are not a disc image the engine accepts, so the check refuses the
        // file before anything is installed.
        java.nio.file.Files.write(junk.toPath(), new byte[]{1, 2, 3, 4});
        InstallActivity install = install(junk);
        assertEquals(install.getString(R.string.begin_invalid_file), install.progressText.getText().toString());
        // An empty game directory shows that the refused file was not stored as the game.
        assertEquals("", new SettingsStore(install).getGameDirectory());
        // begin stays disabled after a refusal, so the same file cannot be started again without
        // picking another.
        assertFalse(install.begin.isEnabled());
    }
}
