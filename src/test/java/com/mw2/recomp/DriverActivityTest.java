/*
 * Drives DriverActivity from share intents, a view link, long-press and taps, on driver zips
 * written by DriverZips into the cache folder. When the activity asks for the driver self-test,
 * runRequestedSelfTest takes the started service intent and runs DriverTestService with it on the
 * test thread. waitFor polls a condition while idling the main looper, so background imports,
 * downloads and dialogs can finish; DlcActivityTest uses it too. Outcomes are read back through
 * SettingsStore (chosen driver folder, verdicts, whether a choice was made), the shown dialog and
 * the current-driver text.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import R.DriverInstaller;
import R.DriverZips;
import R.SettingsStore;

/** The drivers screen's jobs, from an intent or a tap, on driver zips made by the test. */
@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {
    /**
     * Robolectric's application, sharing files, preferences and started services with the activity
     * under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshTestService() {
        // isRunning is static, so a self-test left running by one test would otherwise carry into
        // the next.
        DriverTestService.isRunning = false;
    }

    /**
     * Waits up to 30 s, in 20 ms steps, for the condition, and fails with "timed out" once that
     * has passed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Each round runs whatever the background work posted to the main thread, such as
            // dialogs and list updates.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Writes the zip's bytes into the cache folder so it can be handed over as a file uri.
     */
    private File zip(String name, byte[] data) {
        File file = new File(app.getCacheDir(), name);
        kotlin.io.FilesKt.writeBytes(file, data);
        return file;
    }

    /**
     * The most recently created dialog, which is the one the activity shows last.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the self-test the activity asked for, in the test's stand-in of the service process. */
    private void runRequestedSelfTest() throws InterruptedException {
        // The activity starts the self-test service from background work, so the request is
        // awaited first.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        // Creates the service with the activity's own intent and delivers one start command (flags
        // 0, start id 1), which runs the self-test.
        Robolectric.buildService(DriverTestService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void sharedZipIsImportedTestedAndSelected() throws Exception {
        // The same intent a share from another app delivers: a zip type with the file as
        // EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip("shared.zip", DriverZips.valid("Shared Driver"))));
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class, send).setup().get();
        // Not in the catalog: the player is asked first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()
                && dialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && activity.getString(R.string.driver_install_anyway).contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Installing asks for the self-test, which must run before a driver folder is chosen.
        runRequestedSelfTest();
        SettingsStore prefs = new SettingsStore(app);
        // The chosen folder is stored only after a passing self-test.
        waitFor(() -> !prefs.getDriverDirectory().isEmpty());
        // The folder name is the driver name with its space turned into an underscore.
        assertTrue(prefs.getDriverDirectory().endsWith("drivers/Shared_Driver"));
        // The self-test's verdict is stored under "dir:" plus that folder name.
        assertEquals("ok", prefs.getDriverVerdicts().get("dir:Shared_Driver"));
        assertEquals(activity.getString(R.string.driver_current, "Shared Driver"),
                ((TextView) activity.findViewById(R.id.driver_current)).getText().toString());
    }

    @Test
    public void brokenZipShowsWhyItWasRefused() throws Exception {
        // The zip named x86.zip holds a manifest naming libtest.so and a library whose ELF header
        // is not one the installer accepts for arm64.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(zip("x86.zip", DriverZips.zip("", "{\"libraryName\":\"libtest.so\"}", "libtest.so", DriverZips.elf(62)))));
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class, send).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && activity.getString(R.string.driver_install_anyway).contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the positive button reads OK, the refusal dialog is showing.
        waitFor(() -> activity.getString(R.string.ok).contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        assertEquals(activity.getString(R.string.driver_not_arm64),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // A refused zip leaves no installed driver behind.
        assertTrue(activity.store.listInstalledDrivers().isEmpty());
    }

    @Test
    public void aDriverIsDeletedByLongPressAndDefaultsComeBack() throws Exception {
        // Installs a driver directly, without the screen, so the list starts with one entry.
        new DriverInstaller(app).importDriver(new java.io.ByteArrayInputStream(DriverZips.valid("Old Driver")), "x", null);
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class).setup().get();
        android.widget.ListView list = activity.findViewById(R.id.driver_list);
        // drivers holds installed drivers only; the phone's own driver is a separate list row.
        assertEquals(1, activity.drivers.size());
        // Row 1 is the installed driver: long-press, then the Delete button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(activity.getString(R.string.delete), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting updates the list on the main thread, so the looper is idled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.drivers.isEmpty());

        // Row 0 is the phone's own driver; "use default" goes back to the app's choice.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsStore prefs = new SettingsStore(app);
        assertTrue(prefs.isDriverChoiceMade());
        // "Use default" clears that choice, so the app chooses again.
        activity.findViewById(R.id.driver_use_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isDriverChoiceMade());
        // With no choice, the current-driver line names driver_none.
        assertEquals(activity.getString(R.string.driver_current, activity.getString(R.string.driver_none)),
                ((TextView) activity.findViewById(R.id.driver_current)).getText().toString());
    }

    @Test
    public void anHttpsLinkIsDownloadedFromTheServerTheSettingNames() throws Exception {
        // The served folder is laid out as host name, then path, matching the link below.
        File site = new File(app.getCacheDir(), "site");
        File served = new File(site, "drivers.example.org/linked.zip");
        served.getParentFile().mkdirs();
        kotlin.io.FilesKt.writeBytes(served, DriverZips.valid("Linked Driver"));
        // Stopped in the finally block so a failing assert does not leave the server running.
        stubs.LocalWebServer server = stubs.LocalWebServer.start(site, 0);
        try {
            // A VIEW intent with an https link opens the link dialog already filled in.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drivers.example.org/linked.zip"));
            DriverActivity activity = Robolectric.buildActivity(DriverActivity.class, view).setup().get();
            // The link dialog comes filled in; confirming downloads, then asks about the unknown driver.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The downloaded driver is not in the catalog either, so the install-anyway question
            // follows.
            waitFor(() -> activity.getString(R.string.driver_install_anyway).contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runRequestedSelfTest();
            // The self-test passes and the linked driver becomes the chosen one.
            waitFor(() -> new SettingsStore(app).getDriverDirectory().endsWith("Linked_Driver"));

            // A link the server does not have: the screen says why nothing came.
            DriverActivity missing = Robolectric.buildActivity(DriverActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://drivers.example.org/none.zip"))).setup().get();
            // Confirming the link to a file the server does not have ends in the error dialog.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> missing.getString(R.string.ok).contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
            String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
            // The message passes on the server's 404 status.
            assertTrue(message, message.contains("404"));
        } finally {
            // Runs even when an assert above fails.
            server.stop();
        }
    }

    @Test
    public void aFailedSelfTestCanStillBeUsedAnyway() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip("gone.zip", DriverZips.valid("Gone Driver"))));
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class, send).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && activity.getString(R.string.driver_install_anyway).contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the self-test is asked for but not yet run, so the library can be removed in
        // between.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The library disappears before the engine tests it, so the test fails.
        new File(activity.store.getDriversDir(), "Gone_Driver/libtest.so").delete();
        runRequestedSelfTest();
        // The failure dialog's neutral button, labelled was_that_a_joke, is the "use anyway"
        // choice.
        waitFor(() -> dialog().getButton(DialogInterface.BUTTON_NEUTRAL) != null && dialog().isShowing()
                && activity.getString(R.string.was_that_a_joke).contentEquals(dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText()));
        SettingsStore prefs = new SettingsStore(app);
        // A failing verdict is stored with a "fail:" prefix.
        assertTrue(prefs.getDriverVerdicts().get("dir:Gone_Driver").startsWith("fail:"));
        // A failed driver is not chosen on its own.
        assertEquals("", prefs.getDriverDirectory());
        // "Use anyway" selects it without testing again.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The choice is applied through the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getDriverDirectory().endsWith("Gone_Driver"));
        // "Use anyway" starts no new self-test service.
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }
}
