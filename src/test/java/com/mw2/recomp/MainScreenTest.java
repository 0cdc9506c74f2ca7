/*
 * Exercises the main screen end to end under Robolectric, each job started the way a player starts
 * it. start() fakes a Vulkan-capable GPU, turns off direct launch and builds MainActivity. The
 * helpers click views, press dialog buttons, find showing dialogs by their text and read the next
 * started activity. Work done on background threads, such as update checks, telemetry, disc search
 * and driver downloads, comes back through the main looper, so await polls and idles it until a
 * condition holds. Network tests serve files from a temporary folder through LocalWebServer, one
 * subfolder per host, and the After hook stops it.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import R.ConfigFlags;
import R.DriverSelection;
import R.SettingsStore;
import R.TestDiscs;
import stubs.LocalWebServer;

/** The main screen's jobs, each started the way a player starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set only by tests that serve files; stays null otherwise, which stopServer checks before
     * stopping.
     */
    private LocalWebServer server;

    /**
     * Runs after every test, failed ones included, so a started server never stays up into the
     * next test.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The screen's own preference file, written directly so state is in place before start()
        // builds the activity.
        return app().getSharedPreferences("mw2", Context.MODE_PRIVATE);
    }

    private static MainActivity start() {
        // The device has a Vulkan 1.3 GPU (Robolectric's package manager lists no features).
        android.content.pm.FeatureInfo vulkan = new android.content.pm.FeatureInfo();
        vulkan.name = android.content.pm.PackageManager.FEATURE_VULKAN_HARDWARE_VERSION;
        // Vulkan packs a version as major << 22 | minor << 12, so this is 4194304 + 12288 =
        // 4206592, version 1.3.0.
        vulkan.version = (1 << 22) | (3 << 12);
        // Registers the feature so the screen's GPU check passes; without it the package manager
        // would report no Vulkan at all.
        shadowOf(app().getPackageManager()).addSystemAvailableFeature(vulkan);
        // No direct launch: the screen stays up.
        prefs().edit().putBoolean("autoLaunch", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the screen posted during setup, such as dialogs opened at start, before the
        // test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Background threads post their results to the main looper: run it until the check holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 passes of 25 ms, about 5 seconds. The sleep comes first so background
        // threads get time before the looper delivers their results.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that turned true on the last pass still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog whose texts hold the given text, or null. */
    private static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only alert dialogs still showing count, so dialogs dismissed earlier in the test are
            // skipped. The text may match anywhere in the window: title, message, list or button.
            if (d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return (AlertDialog) d;
        }
        return null;
    }

    private static String started(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An explicit intent yields its class name, and an implicit one yields action and data
        // joined by a space. Each call consumes one started intent, so calls must follow the order
        // in which the screen started them.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    /**
     * Collects the text of every TextView under view, depth first, one per line.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void startShowsStatusFooterAndVersion() {
        MainActivity activity = start();
        assertTrue(activity.footer.getText().toString().contains("96cfee3"));
        assertFalse(activity.status.getText().toString().isEmpty());
        // The tag starts with version name, build id and version code, separated by middle dots;
        // whatever follows the last dot is not checked.
        assertTrue(activity.versionTag.getText().toString().startsWith("0.1.3 (96cfee3) \u00b7 vcode 13 \u00b7"));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndSayWhatTheyDo() {
        MainActivity activity = start();
        click(activity, R.id.drivers_button);
        assertEquals(DriverActivity.class.getName(), started(activity));
        // report_button runs the settings branch, and its label says so.
        assertEquals(activity.getString(R.string.settings_title), ((TextView) activity.findViewById(R.id.report_button)).getText().toString());
        click(activity, R.id.report_button);
        assertEquals(SettingsActivity.class.getName(), started(activity));
        click(activity, R.id.mods_button);
        // The mods button opens a tabbed screen on tab index 3; the default of 0 is what a missing
        // extra would give.
        Intent mods = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, mods.getIntExtra("mw2.tab", 0));
        click(activity, R.id.crash_check_button);
        // The crash check button opens a web page, reported as action and URI.
        assertEquals(Intent.ACTION_VIEW + " https://recomp.example/discord", started(activity));
        click(activity, R.id.quit_button);
        // Quit starts nothing and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directLaunchSwitchStoresTheChoice() {
        MainActivity activity = start();
        ((SwitchCompat) activity.findViewById(R.id.direct_launch_switch)).setChecked(true);
        // The switch writes the preference as soon as it changes, with no separate save step.
        assertTrue(prefs().getBoolean("autoLaunch", false));
    }

    @Test
    public void previousCrashIsOfferedAndClosingDeletesIt() throws Exception {
        // This is the file name the launcher process writes on a crash, as MW2ApplicationTest
        // shows.
        File crash = new File(app().getFilesDir(), "last-crash-launcher.txt");
        Files.write(crash.toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        start();
        AlertDialog shown = dialog("boom");
        assertNotNull(shown);
        // The positive button closes the crash dialog and deletes the report, so the same crash is
        // offered only once.
        press(shown, DialogInterface.BUTTON_POSITIVE);
        assertFalse(crash.exists());
    }

    @Test
    public void versionInfoOpensTheReport() {
        MainActivity activity = start();
        // settings_button opens the version info panel and its report dialog, not the settings
        // screen.
        click(activity, R.id.settings_button);
        assertEquals(activity.getString(R.string.version_info), activity.detailTitle.getText().toString());
        assertNotNull(dialog(activity.getString(R.string.app_name) + " \u00b7 build 96cfee3"));
    }

    @Test
    public void bugReportOpensThePrefilledIssueLink() {
        MainActivity activity = start();
        // title_updates_button opens the bug report dialog; its positive button opens the issue
        // page with the form chosen by the template query parameter.
        click(activity, R.id.title_updates_button);
        press(dialog(activity.getString(R.string.bug_report_message)), DialogInterface.BUTTON_POSITIVE);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("bug-report.yml", link.getData().getQueryParameter("template"));
    }

    @Test
    public void updateCheckOffersANewerReleaseAndSkipIsRemembered() throws Exception {
        // The folder mirrors the release API path on the local server, so the update check at
        // start finds release v9.9 there.
        File root = Files.createTempDirectory("srv").toFile();
        File release = new File(root, "api.github.com/repos/example-dev/bo3-recomp/releases/v9.9");
        release.mkdirs();
        // The notes carry the APK versionCode 999999, far above the version code 13 this build
        // shows, so the release counts as newer.
        Files.write(new File(release, "notes.txt").toPath(), "APK versionCode: 999999\n- faster".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(release, "mw2-recomp.apk").toPath(), new byte[]{1, 2, 3});
        server = LocalWebServer.start(root, 0);
        MainActivity activity = start();
        // The update check runs in the background at start, so its dialog appears only after await
        // has pumped the looper.
        await(() -> dialog("v9.9") != null);
        // The neutral button skips the release: it stores the tag in seenUpdateTag so the same
        // release is not offered again.
        press(dialog("v9.9"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("v9.9", activity.prefs.getPrefs().getString("seenUpdateTag", ""));
    }

    @Test
    public void telemetryUploadsTheQueuedReport() throws Exception {
        File root = Files.createTempDirectory("srv").toFile();
        server = LocalWebServer.start(root, 0);
        // Sets choice to 1 in the perf preferences before start, the state under which the queued
        // report is uploaded.
        app().getSharedPreferences("perf", Context.MODE_PRIVATE).edit().putInt("choice", 1).commit();
        File perf = new File(app().getFilesDir(), "perf");
        perf.mkdirs();
        // The queued report gives only seconds, fps, low1 and mode, with no limit or shadows line,
        // so those two must take fallbacks.
        Files.write(new File(perf, "current.txt").toPath(), "seconds=120\nfps=59.5\nlow1=41.0\nmode=campaign".getBytes(StandardCharsets.UTF_8));
        start();
        // The server keeps the body posted to that host in perf.posted, so a non-zero length means
        // the upload arrived.
        File posted = new File(root, "mw3.perf.example/perf.posted");
        await(() -> posted.length() > 0);
        String sent = new String(Files.readAllBytes(posted.toPath()), StandardCharsets.UTF_8);
        // The queued entry's day stays behind: the body is the report alone.
        assertTrue(sent, sent.startsWith("{") && sent.contains("\"low1\":41.0") && sent.contains("\"mode\":\"campaign\""));
        // A value the run did not give falls back to its list's last choice.
        assertTrue(sent, sent.contains("\"limit\":\"unknown\"") && sent.contains("\"shadows\":\"auto\""));
    }

    @Test
    public void botsDialogSavesCountSkillAndPvp() {
        MainActivity activity = start();
        click(activity, R.id.bots_button);
        AlertDialog bots = dialog(activity.getString(R.string.bots_against_players));
        // Both sliders live in the dialog's own view, so they are found through the dialog, not
        // the activity.
        SeekBar count = bots.findViewById(R.id.bot_count_slider);
        SeekBar skill = bots.findViewById(R.id.bot_skill_slider);
        // No bots yet: the dialog says "off" as the main button does.
        assertEquals(activity.botsButton.getText().toString(), ((TextView) bots.findViewById(R.id.bot_count_value)).getText().toString());
        // The change listeners are called directly with fromUser true, as a player's drag reports
        // it.
        shadowOf(count).getOnSeekBarChangeListener().onProgressChanged(count, 3, true);
        shadowOf(skill).getOnSeekBarChangeListener().onProgressChanged(skill, 2, true);
        ((SwitchCompat) bots.findViewById(R.id.bot_pvp_toggle)).setChecked(true);
        // Each change is saved at once; no dialog button has been pressed before these reads.
        assertEquals(3, activity.prefs.getBotCount());
        assertEquals(2, activity.prefs.getBotSkill());
        assertTrue(activity.prefs.getPrefs().getBoolean("botsAgainstPlayers", false));
        // The main button shows the count and the skill level's name joined by a middle dot; here
        // skill 2 shows as HARDENED.
        assertEquals("Bots: 3 \u00b7 HARDENED", activity.botsButton.getText().toString());
        press(bots, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button opens the tabbed screen on tab index 4.
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("mw2.tab", 0));
    }

    @Test
    public void displayNoticeShowsWhenTheScreenRunsBelowTheFrameLimit() {
        // The screen runs at 60 Hz although it has a 120 Hz mode, and the frame limit is 120.
        org.robolectric.shadows.ShadowDisplayManager.setSupportedModes(android.view.Display.DEFAULT_DISPLAY,
                org.robolectric.shadows.ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(1920).setHeight(1080).setRefreshRate(60f).build(),
                org.robolectric.shadows.ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(1920).setHeight(1080).setRefreshRate(120f).build());
        // With the limit following the screen, a 120 limit against a 60 Hz current mode is the
        // mismatch the notice reports.
        prefs().edit().putBoolean("fpsCapFollowsScreen", true).putInt("fpsLimit", 120).commit();
        MainActivity activity = start();
        // idleFor moves the fake clock 1.6 seconds ahead and runs the tasks due by then, so a
        // check posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, activity.displayNotice.getVisibility());
        assertTrue(activity.displayNotice.getText().toString().startsWith("The display runs at 60 Hz, below the 120 fps limit"));
    }

    @Test
    public void storedDriverNoticeIsShownOnce() throws Exception {
        // The stored notice repeats the driver chosen for this GPU: the notice holds it once.
        ReflectionHelpers.setStaticField(DriverSelection.class, "renderer", "Adreno (TM) 740");
        // The notice is the driver_auto_chosen text filled with one driver name, stored as pending
        // for the next start.
        String chosen = app().getString(R.string.driver_auto_chosen, "Turnip (placeholder)");
        prefs().edit().putString("driverNotice", chosen).commit();
        start();
        await(() -> dialog(chosen) != null);
        // Resets the static renderer, because static fields outlive the test in the same JVM.
        ReflectionHelpers.setStaticField(DriverSelection.class, "renderer", null);
        assertEquals(chosen, ((TextView) dialog(chosen).findViewById(android.R.id.message)).getText().toString());
        // The pending notice is cleared once shown, so it appears only on this start.
        assertEquals("", prefs().getString("driverNotice", ""));
    }

    /**
     * Play runs the game in a process of its own, and the player leaves before a surface reaches the
     * engine; then the main screen comes back in the launcher's process, the game's having ended.
     */
    private static void runThatStopsBeforeItsFirstPicture() {
        // Remembers the launcher's pid so it can be restored once the game run is over.
        int launcher = android.os.Process.myPid();
        // The engine writes its process id at the head of its run in game.log.
        org.robolectric.shadows.ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Stopping and destroying the game screen before any surface exists ends the run without a
        // first picture.
        GameActivityTest.play().pause().stop().destroy();
        org.robolectric.shadows.ShadowProcess.setPid(launcher);
        // An empty process list makes the game's process look ended when the main screen starts
        // again.
        shadowOf(app().getSystemService(android.app.ActivityManager.class)).setProcesses(java.util.Collections.emptyList());
        start();
    }

    @Test
    public void twoRunsThatStopBeforeTheirFirstPictureBringUpTheDriverRescue() throws Exception {
        GameActivityTest.installGame(app());
        // The player chose the phone's own driver.
        new SettingsStore(app()).setDriverChoiceMade(true);
        runThatStopsBeforeItsFirstPicture();
        // After one such run the screen reports a count of 1; the rescue dialog only appears after
        // the second.
        await(() -> dialog("the game stopped before its first picture on the last 1 starts") != null);
        runThatStopsBeforeItsFirstPicture();
        await(() -> dialog(app().getString(R.string.driver_rescue_title)) != null);
    }

    /** J14: the driver offer's Download fetches the catalog driver for this GPU, imports it and selects it. */
    @Test
    public void driverOfferDownloadsAndSelectsTheCatalogDriver() throws Exception {
        File root = Files.createTempDirectory("srv").toFile();
        // Served under a host-named folder so the catalog's download address resolves to this file
        // through the local server.
        File served = new File(root, "drivers.example.org/turnip_v27_r2.zip");
        served.getParentFile().mkdirs();
        // The served zip is the driver archive bundled in the app's assets, so the import works on
        // a real package.
        try (java.io.InputStream in = app().getAssets().open("drivers/turnip_v27_r2.zip")) {
            Files.copy(in, served.toPath());
        }
        server = LocalWebServer.start(root, 0);
        // An Adreno renderer string makes the catalog match a driver for this GPU, so the offer
        // dialog appears.
        ReflectionHelpers.setStaticField(DriverSelection.class, "renderer", "Adreno (TM) 740");
        try {
            MainActivity activity = start();
            await(() -> dialog(activity.getString(R.string.driver_offer_title)) != null);
            press(dialog(activity.getString(R.string.driver_offer_title)), DialogInterface.BUTTON_POSITIVE);
            // Done once the stored driver folder is named turnip-v27-r2, the zip's name with
            // underscores as dashes.
            await(() -> new File(new SettingsStore(app()).getDriverDirectory()).getName().equals("turnip-v27-r2"));
        } finally {
            ReflectionHelpers.setStaticField(DriverSelection.class, "renderer", null);
        }
    }

    @Test
    public void logsAreSharedThroughTheFileProvider() {
        MainActivity activity = start();
        click(activity, R.id.title_updates_button);
        // The neutral button shares the logs instead of opening the issue page.
        press(dialog(activity.getString(R.string.bug_report_message)), DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, and the SEND intent itself is the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI's authority must be the app's logs FileProvider, or the receiving app
        // could not read the file.
        assertEquals("com.mw2.recomp.logs", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** J1: a fresh app opens the setup wizard, this build's install, by itself; Play opens it again. */
    @Test
    public void playWithoutTheGameOpensTheInstall() {
        MainActivity activity = start();
        // With no game set up, start alone opens the wizard; started() consumes that intent, so
        // the next check sees only the one Play started.
        assertEquals(SetupActivity.class.getName(), started(activity));
        click(activity, R.id.play_button);
        assertEquals(SetupActivity.class.getName(), started(activity));
    }

    @Test
    public void repairOffersTheInstallScreen() {
        MainActivity activity = start();
        click(activity, R.id.repair_button);
        AlertDialog repair = dialog(activity.getString(R.string.repair_install_files));
        // The first entry in the repair list opens the install screen; the idle delivers the list
        // click to its listener.
        repair.getListView().performItemClick(repair.getListView().getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstallActivity.class.getName(), started(activity));
    }

    @Test
    public void dirtyDiscDialogShowsOncePerDiscAndOffersTheInstall() throws Exception {
        File disc = Files.createTempFile("game", ".iso").toFile();
        // 4096 zero bytes, matching the size stored in the hash entry below.
        Files.write(disc.toPath(), new byte[4096]);
        SettingsStore store = new SettingsStore(app());
        store.setDiscImage(disc.getPath());
        // The disc check remembered that this image is not the supported disc.
        prefs().edit().putString("discHashes", disc.getPath() + "\t4096\tDIFFERS").commit();
        MainActivity activity = start();
        assertEquals(SetupActivity.class.getName(), started(activity));
        await(() -> dialog(activity.getString(R.string.dirty_disc_differs)) != null);
        // dirtyDiscSeen turns non-zero once the dialog shows, and that mark is what keeps it to
        // one showing per disc.
        int seen = prefs().getInt("dirtyDiscSeen", 0);
        assertTrue(seen != 0);
        // The game is not set up, so the install offered is the setup wizard.
        press(dialog(activity.getString(R.string.dirty_disc_differs)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SetupActivity.class.getName(), started(activity));
    }

    @Test
    public void updateDownloadsTheApkOnceInstallsAreAllowed() throws Exception {
        File root = Files.createTempDirectory("srv").toFile();
        File release = new File(root, "api.github.com/repos/example-dev/bo3-recomp/releases/v9.9");
        release.mkdirs();
        Files.write(new File(release, "notes.txt").toPath(), "APK versionCode: 999999".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(release, "mw2-recomp.apk").toPath(), new byte[]{1, 2, 3});
        server = LocalWebServer.start(root, 0);
        MainActivity activity = start();
        await(() -> dialog("v9.9") != null);
        // The positive button asks for the update download.
        press(dialog("v9.9"), DialogInterface.BUTTON_POSITIVE);
        // No install permission yet: the app asks for it and keeps the download for later.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        // Granting the permission and then calling onResume is how the screen notices the grant
        // and starts the download it kept.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onResume();
        android.app.DownloadManager downloads = app().getSystemService(android.app.DownloadManager.class);
        // Exactly one request: the press only kept the download, and onResume started it.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // downloadId leaves -1 once a download has been queued.
        assertTrue(activity.downloadId != -1L);
    }

    /** J2: the setup wizard that the main screen opens finds the game's disc image and offers to import it. */
    @Test
    public void discSearchFindsTheImageThatTheSetupImports() throws Exception {
        // The disc goes in the app's external files folder, which the disc search scans.
        File disc = TestDiscs.gameDisc(new File(app().getExternalFilesDir(null), "found.iso"));
        // An .iso that is no game disc, found first, is not offered.
        Files.write(new File(app().getExternalFilesDir(null), "a-notadisc.iso").toPath(), new byte[1024]);
        MainActivity activity = start();
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), wizard.getComponent().getClassName());
        // The wizard is built from the intent the main screen started, so it gets the same extras.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, wizard).setup().get();
        // The search runs off the main thread; pendingFile is set once a valid image is found.
        await(() -> disc.equals(setup.pendingFile));
        // updateStatus is called directly to refresh the texts from pendingFile before they are
        // read.
        setup.updateStatus();
        assertEquals(setup.getString(R.string.found, disc.getName()), setup.progressText.getText().toString());
        assertEquals(setup.getString(R.string.import_yes), setup.primaryButton.getText().toString());
    }

    /** J15: a disc image that is gone is taken again from where the player chose it before. */
    @Test
    public void aLostDiscImageIsFoundAgain() throws Exception {
        File game = Files.createTempDirectory("game").toFile();
        // A one-byte campaign executable is enough for the game folder to count as installed.
        Files.write(new File(game, ConfigFlags.CAMPAIGN.executable).toPath(), new byte[]{1});
        File chosen = Files.createTempFile("chosen", ".iso").toFile();
        SettingsStore store = new SettingsStore(app());
        store.setGameDirectory(game.getPath());
        store.setChosenImage(chosen.getPath());
        // The stored disc image points at a file that does not exist, while the chosen image still
        // does.
        store.setDiscImage(new File(game, "moved.iso").getPath());
        start();
        // The screen stores the chosen image as the disc image in the background, so the test
        // waits for it.
        await(() -> chosen.getPath().equals(new SettingsStore(app()).getDiscImage()));
    }
}
