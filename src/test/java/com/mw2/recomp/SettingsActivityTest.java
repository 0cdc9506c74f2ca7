/*
 * Opens SettingsActivity on a chosen tab through the "mw2.tab" extra, drives its switches,
 * sliders, buttons and dialogs as a user would, then checks stored preferences, files, dialogs and
 * toasts, or the options and log the engine reports at the next game start. Much of the screen's
 * work runs on other threads: noteThreads records the threads alive before each test, and
 * finishBackgroundWork joins the new ones whose stacks show code from the R. or app.tasks2.
 * packages, then drains the main looper so what they posted runs inside the test. Engine checks go
 * through optionsAtTheNextStart, which installs and starts the game with GameActivityTest's
 * helpers and reads nativePerformance.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import R.ImportResult;
import R.InstallPrefs;
import R.SettingsStore;

/** The settings screen's jobs, driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Threads alive before the test starts; only threads absent from this set are waited for
     * afterwards.
     */
    private final Set<Thread> before = new HashSet<>();

    @Before
    public void noteThreads() {
        // Taken before every test, so threads left by Robolectric or earlier tests count as old.
        before.addAll(Thread.getAllStackTraces().keySet());
    }

    /** The screen's background work (storage scan, copies, installs) ends, and what it posted runs, within the test. */
    @After
    public void finishBackgroundWork() throws InterruptedException {
        // Each join waits at most 5000 ms and does not fail when the thread is still running; the
        // stack is the one captured at snapshot time.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (!before.contains(entry.getKey()) && runsAppCode(entry.getValue())) {
                entry.getKey().join(5000);
            }
        }
        // Runs on the main looper what the joined threads posted to it, such as view updates.
        ShadowLooper.idleMainLooper();
    }

    /**
     * True when any frame's class name starts with "R." or "app.tasks2."; a new thread that is
     * briefly outside those packages when the snapshot is taken is not waited for.
     */
    private static boolean runsAppCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("R.") || frame.getClassName().startsWith("app.tasks2.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tab number goes into the intent extra, and setup() takes the activity through create,
     * start and resume; tab 4, for example, opens panelSystem.
     */
    private SettingsActivity open(int tab) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("mw2.tab", tab);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private SharedPreferences prefs() {
        // A new SettingsStore on every call reads the same stored preferences, so raw keys can be
        // checked after the screen writes them.
        return new SettingsStore(context).getPrefs();
    }

    /** Moves a slider the way a finger does: the listener sees fromUser. */
    private static void slide(SettingsActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress from code reports fromUser as false to the listener, so the listener is then
        // called directly with true, as a drag would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static boolean shown(SettingsActivity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts the installed game as Play does; gives back the options the engine got. */
    private String optionsAtTheNextStart() throws IOException {
        // Installs the game on every call, so each test that reads options gets a fresh install
        // first.
        GameActivityTest.installGame(context);
        GameActivityTest.play();
        return NativeBridge.INSTANCE.nativePerformance();
    }

    /**
     * Clicks every child whose tag equals the one given; when none matches, nothing happens and no
     * error is raised.
     */
    private static void chooseVoice(SettingsActivity activity, String tag) {
        RadioGroup group = activity.findViewById(R.id.voiceLang);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tag.equals(group.getChildAt(i).getTag())) {
                group.getChildAt(i).performClick();
            }
        }
    }

    /** The texts of the latest dialog. */
    private static String latestDialogTexts() {
        // Breadth-first walk from the latest dialog's decor view, adding each TextView's text and
        // a line break; buttons are TextViews, so their labels are included. It throws when no
        // dialog has been shown.
        StringBuilder out = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return out.toString();
    }

    @Test
    public void tabExtraOpensItsPanelAndTheGraphicsSubPanelGoesBackOnBack() {
        SettingsActivity activity = open(4);
        assertTrue(shown(activity, R.id.panelSystem));
        assertFalse(shown(activity, R.id.panelStrip));

        // Strip tab, then the preset apply button, which must swap to the loading panel; back must
        // return to the strip panel, not leave the screen.
        activity.findViewById(R.id.tabStrip).performClick();
        activity.findViewById(R.id.graphicsPresetApply).performClick();
        assertTrue(shown(activity, R.id.panelLoading));
        assertFalse(shown(activity, R.id.panelStrip));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(activity, R.id.panelStrip));
        assertFalse(shown(activity, R.id.panelLoading));
    }

    @Test
    public void presetWritesItsValuesAndReadsBack() {
        SettingsActivity activity = open(0);
        // After the very-high preset the store must read preset 1, resolution scale 0.5 and sun
        // shadows 2.
        activity.findViewById(R.id.presetVeryHigh).performClick();
        SettingsStore store = new SettingsStore(context);
        assertEquals(1, store.getGraphicsPreset());
        assertEquals(0.5f, store.getResolutionScale(), 0.001f);
        assertEquals(2, store.getSunShadows());
    }

    @Test
    public void linkedSliderMarksThePresetCustom() {
        SettingsActivity activity = open(0);
        // Resolution slider at 40 must store a scale of 0.75 and move the preset to 4.
        slide(activity, R.id.resolution, 40);
        assertEquals(0.75f, prefs().getFloat("resolutionScale", 0f), 0.001f);
        assertEquals(4, new SettingsStore(context).getGraphicsPreset());
    }

    @Test
    public void shadowSliderAndBotSliderReachTheirOwnEngineOptions() throws IOException {
        SettingsActivity activity = open(0);
        // The slider with id difficulty at 2 must give MW2_SHADOWS=0, and botCount at 5
        // MW2_BOTS=5; the trailing line break in each match keeps a value such as 50 from passing.
        slide(activity, R.id.difficulty, 2);
        slide(activity, R.id.botCount, 5);
        String options = optionsAtTheNextStart();
        assertTrue(options, options.contains("MW2_SHADOWS=0\n"));
        assertTrue(options, options.contains("MW2_BOTS=5\n"));
    }

    @Test
    public void everyOfferedFpsLimitReadsBackAsChosen() {
        SettingsActivity activity = open(0);
        SettingsStore store = new SettingsStore(context);
        // Steps run from 1 to the number of pipeline names inclusive; each must turn auto off and
        // read back as the stored int, and a missing key would give -1 and fail unless the getter
        // also gave -1.
        for (int step = 1; step <= activity.pipelineNames.size(); step++) {
            slide(activity, R.id.pipeline, step);
            assertFalse(store.isAutoFps());
            assertEquals(store.getFpsLimit(), prefs().getInt("fpsLimit", -1));
        }
        // Step 0 is the auto choice.
        slide(activity, R.id.pipeline, 0);
        assertTrue(store.isAutoFps());
    }

    @Test
    public void rendererExtrasReachTheEngineAtTheNextStart() throws IOException {
        SettingsActivity activity = open(0);
        // Sharpness slider at 5 must reach the engine as MW2_SHARPEN=50; the immersive click must
        // produce MW2_NO_MSAA with an empty value.
        slide(activity, R.id.sharpness, 5);
        activity.findViewById(R.id.immersive).performClick();
        String options = optionsAtTheNextStart();
        assertTrue(options, options.contains("MW2_SHARPEN=50\n"));
        assertTrue(options, options.contains("MW2_NO_MSAA=\n"));
    }

    @Test
    public void soundSwitchedOffReachesTheEngineAtTheNextStart() throws IOException {
        SettingsActivity activity = open(2);
        // One click on soundToggle must give MW2_NO_AUDIO=1 at the next start.
        activity.findViewById(R.id.soundToggle).performClick();
        String options = optionsAtTheNextStart();
        assertTrue(options, options.contains("MW2_NO_AUDIO=1\n"));
    }

    @Test
    public void networkModeRelayAndPlayerName() throws IOException {
        SettingsActivity activity = open(2);
        // Setting the texts alone must store them: the relay address is trimmed of spaces, and the
        // name is trimmed and cut to its first 15 characters, so "A very long player name" becomes
        // "A very long pla".
        activity.findViewById(R.id.modeLan).performClick();
        ((EditText) activity.findViewById(R.id.relayAddress)).setText(" host.test:3074 ");
        ((EditText) activity.findViewById(R.id.playerName)).setText("  A very long player name ");
        SettingsStore store = new SettingsStore(context);
        assertEquals("lan", store.getNetworkMode());
        assertEquals("host.test:3074", prefs().getString("relayAddress", ""));
        assertEquals("A very long pla", store.getPlayerName());

        // Left empty, the game gets the default name the hint shows.
        ((EditText) activity.findViewById(R.id.playerName)).setText("");
        // With the name field empty, the engine must get the field's hint text as MW2_NAME.
        CharSequence hint = ((EditText) activity.findViewById(R.id.playerName)).getHint();
        String options = optionsAtTheNextStart();
        assertTrue(options, options.contains("MW2_NAME=" + hint + "\n"));
    }

    @Test
    public void deniedMicrophoneTurnsVoiceChatOff() {
        SettingsActivity activity = open(2);
        SwitchCompat voiceChat = activity.findViewById(R.id.voiceChat);
        // The click stores voiceChat as true before any answer and requests a permission; the
        // denial below must turn the switch and the stored value off and show the
        // driver_storage_denied toast.
        voiceChat.performClick();
        assertTrue(prefs().getBoolean("voiceChat", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(voiceChat.isChecked());
        assertFalse(prefs().getBoolean("voiceChat", true));
        assertEquals(activity.getString(R.string.driver_storage_denied), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookSettingsReachTheEngineAtTheNextStart() throws IOException {
        SettingsActivity activity = open(1);
        slide(activity, R.id.touchLookVert, 35);
        optionsAtTheNextStart();
        // "look: H/V degrees per pixel": the vertical look is twice the horizontal.
        String log = NativeBridge.INSTANCE.nativeLogTail();
        // Takes the text after the last "look: ", its first space-separated word, and splits it on
        // "/": "look: 0.1/0.2 x" gives 0.1 and 0.2, and the second must be twice the first within
        // 0.0002.
        String[] degrees = log.substring(log.lastIndexOf("look: ") + 6).split(" ")[0].split("/");
        assertEquals(2 * Float.parseFloat(degrees[0]), Float.parseFloat(degrees[1]), 0.0002f);
    }

    @Test
    public void choosingTheSystemDriverStartsTheGameOnItAsThePlayersChoice() throws IOException {
        // A custom driver is stored first; choosing the system driver must override it, and
        // lastIndexOf reads the latest run's driver line.
        prefs().edit().putString("driverDirectory", "/drivers/old").putString("driverLibrary", "libvulkan_old.so").commit();
        SettingsActivity activity = open(0);
        activity.findViewById(R.id.driverSystem).performClick();
        optionsAtTheNextStart();
        String log = NativeBridge.INSTANCE.nativeLogTail();
        String run = log.substring(log.lastIndexOf("driver: this run is on "));
        assertTrue(run, run.startsWith("driver: this run is on the phone's own driver"));
        assertTrue(run, run.contains("the player's choice"));
    }

    @Test
    public void resetPutsGraphicsAndDriverBack() {
        // Preset 2, a made driver choice and a driver folder are stored first; the driverPick
        // click must reset the preset to 0, the choice flag to false and the folder to empty.
        prefs().edit().putInt("graphicsPreset", 2).putBoolean("driverChoiceMade", true)
                .putString("driverDirectory", "/drivers/old").commit();
        SettingsActivity activity = open(0);
        activity.findViewById(R.id.driverPick).performClick();
        SettingsStore store = new SettingsStore(context);
        assertEquals(0, store.getGraphicsPreset());
        assertFalse(prefs().getBoolean("driverChoiceMade", true));
        assertEquals("", store.getDriverDirectory());
    }

    @Test
    public void forgettingTheGameFolderAsksThenClearsIt() {
        new SettingsStore(context).setGameDirectory("/games/mw2");
        SettingsActivity activity = open(4);
        // The click opens a confirmation; its positive button and a looper drain must clear the
        // stored folder and set folderSummary to folder_summary_none.
        activity.findViewById(R.id.manageInstall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", new SettingsStore(context).getGameDirectory());
        assertEquals(activity.getString(R.string.folder_summary_none),
                ((TextView) activity.findViewById(R.id.folderSummary)).getText().toString());
    }

    @Test
    public void importCopiesOnlyGameDataFiles() throws Exception {
        File source = Files.createTempDirectory("import").toFile();
        File game = Files.createTempDirectory("game").toFile();
        Files.write(new File(source, "common.ff").toPath(), "zone".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "default.xex").toPath(), "code".getBytes(StandardCharsets.UTF_8));
        new SettingsStore(context).setGameDirectory(game.getPath());
        SettingsActivity activity = open(4);
        activity.findViewById(R.id.importBackup).performClick();
        Intent picked = new Intent().putExtra("path", source.getPath());
        // Feeds the picker's result back with the source folder as the "path" extra; the copy runs
        // on another thread, so the loop polls up to 200 times 10 ms.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, picked);
        for (int i = 0; i < 200 && !new File(game, "common.ff").isFile(); i++) {
            Thread.sleep(10);
        }
        assertTrue(new File(game, "common.ff").isFile());
        // The .ff file must be copied and the .xex file must not.
        assertFalse(new File(game, "default.xex").exists());
    }

    @Test
    public void clearingLogsDeletesThem() throws Exception {
        File log = new File(context.getFilesDir(), "game.log");
        Files.write(log.toPath(), "line".getBytes(StandardCharsets.UTF_8));
        SettingsActivity activity = open(4);
        activity.findViewById(R.id.wipeAll).performClick();
        // The log must already be gone right after the click, with no looper drain, and the
        // readout keeps the done text until a new size scan reports.
        assertFalse(log.exists());
        // The done text stands until the new sizes arrive.
        assertEquals(activity.getString(R.string.settings_clear_logs_done),
                ((TextView) activity.findViewById(R.id.installSpaceValue)).getText().toString());
    }

    @Test
    public void hostedMatchRulesReachTheEngineAtTheNextStart() throws IOException {
        SettingsActivity activity = open(3);
        slide(activity, R.id.matchGravity, 1);
        slide(activity, R.id.matchJump, 2);
        String options = optionsAtTheNextStart();
        // Gravity slider at 1 must send SettingsStore.textureBudgets[1], and jump at 2
        // fpsSteps[2], so those arrays supply these options' values too.
        assertTrue(options, options.contains("MW2_MATCH_GRAVITY=" + SettingsStore.textureBudgets[1] + "\n"));
        assertTrue(options, options.contains("MW2_MATCH_JUMP=" + SettingsStore.fpsSteps[2] + "\n"));
    }

    @Test
    public void telemetrySwitchedOffForgetsConsentAndTheSentListOpens() {
        // Consent is stored as given first, so the toggle must start checked.
        InstallPrefs.setConsent(context, true);
        SettingsActivity activity = open(4);
        // "About the reports" shows the sample report, presented as an example.
        activity.findViewById(R.id.optOutOpen).performClick();
        // The latest dialog's text must start with the example report's title and contain the line
        // that introduces the report as it is sent.
        assertTrue(latestDialogTexts(), latestDialogTexts().startsWith("Example performance report\n"));
        assertTrue(latestDialogTexts(), latestDialogTexts().contains("The example as a report is sent:"));
        ShadowDialog.getLatestDialog().dismiss();

        SwitchCompat toggle = activity.findViewById(R.id.optOutToggle);
        assertTrue(toggle.isChecked());
        // Turning the toggle off must withdraw consent at once, without a dialog.
        toggle.performClick();
        assertFalse(InstallPrefs.isAllowed(context));

        activity.findViewById(R.id.optOutForget).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportWithoutAKnownGameFolderWarnsThenPicksAnImage() {
        SettingsActivity activity = open(4);
        // With no game folder stored, the click must show a warning whose positive button starts
        // ACTION_OPEN_DOCUMENT.
        activity.findViewById(R.id.exportDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storageReadoutListsTheSizes() {
        SettingsActivity activity = open(4);
        TextView readout = activity.findViewById(R.id.installSpaceValue);
        // Polls up to 200 times, draining the looper and sleeping 10 ms, while the readout still
        // shows storage_scanning; it must then name storage_caches.
        for (int i = 0; i < 200 && readout.getText().toString().equals(activity.getString(R.string.storage_scanning)); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(readout.getText().toString().contains(activity.getString(R.string.storage_caches)));
    }

    @Test
    public void missingVoicePackIsInstalledFromAKnownDiscFolder() throws Exception {
        File disc = Files.createTempDirectory("disc").toFile();
        File game = Files.createTempDirectory("game").toFile();
        SettingsStore store = new SettingsStore(context);
        store.setGameDirectory(game.getPath());
        // Two usable folders: the search takes the first, the last disc image, over the disc image.
        store.setDiscImage(Files.createTempDirectory("other").toFile().getPath());
        // Both the disc image and the last disc image are usable folders, and the search must take
        // lastDiscImage first.
        store.openInstallPlaces().set("lastDiscImage", disc.getPath());
        // The main screen loads the engine before Settings can be opened.
        assertTrue(NativeBridge.INSTANCE.launcher(context));
        SettingsActivity activity = open(2);

        // The disc has another language only: the error shows and the choice goes back to
        // subtitles, with no second install (the progress dialog and the error, no more).
        new File(disc, "french").mkdirs();
        Files.write(new File(disc, "french/fra_code_post_gfx.ff").toPath(), "zone".getBytes(StandardCharsets.UTF_8));
        // With only the French pack on the disc, choosing German must fail.
        chooseVoice(activity, "de-DE");
        // Six passes, since each looper drain can start threads that the next pass then joins.
        for (int i = 0; i < 6; i++) {
            finishBackgroundWork();
        }
        assertTrue(latestDialogTexts(), latestDialogTexts().contains(activity.getString(R.string.voice_pack_failed, "")));
        // Exactly two dialogs, the progress one and the error, prove no second install ran, and
        // the choice falls back to the empty language.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("", prefs().getString("voiceLanguage", "none"));

        new File(disc, "german").mkdirs();
        Files.write(new File(disc, "german/deu_code_post_gfx.ff").toPath(), "zone".getBytes(StandardCharsets.UTF_8));
        chooseVoice(activity, "de-DE");
        File installed = new File(game, "german/deu_code_post_gfx.ff");
        // With the German pack present the install runs on another thread; polls up to 300 times
        // 10 ms for the file.
        for (int i = 0; i < 300 && !installed.isFile(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(installed.isFile());
        assertEquals("de-DE", prefs().getString("voiceLanguage", ""));
    }

    @Test
    public void reportsSwitchedOnAreConsentedWhenTheServerAnswers() throws Exception {
        File root = Files.createTempDirectory("server").toFile();
        new File(root, "mw3.perf.example/perf").mkdirs();
        Files.write(new File(root, "mw3.perf.example/perf/health").toPath(), "ok".getBytes(StandardCharsets.UTF_8));
        // Serves the folder tree from a local server on a port the system picks (0); the toggle's
        // consent depends on the health file answering.
        stubs.LocalWebServer server = stubs.LocalWebServer.start(root, 0);
        try {
            InstallPrefs.setConsent(context, false);
            SettingsActivity activity = open(4);
            activity.findViewById(R.id.optOutToggle).performClick();
            // Consent is granted off the main thread, so this polls up to 300 times 10 ms.
            for (int i = 0; i < 300 && !InstallPrefs.isAllowed(context); i++) {
                Thread.sleep(10);
            }
            assertTrue(InstallPrefs.isAllowed(context));
        } finally {
            server.stop();
            // The server is stopped and the property named by SETTING is cleared even on failure,
            // so later tests don't see it.
            System.clearProperty(stubs.LocalWebServer.SETTING);
        }
    }

    /** The app-started build's decision with the battery charging or not, at a level in percent. */
    private boolean appMayBuild(boolean charging, int level) {
        // A sticky battery broadcast with EXTRA_SCALE 100 makes EXTRA_LEVEL a percent; plugged is
        // AC or 0, and mayBuild reads this state.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, charging ? android.os.BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, level)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        return ImportResult.mayBuild(context);
    }

    @Test
    public void eachBatteryFloorLabelDecidesTheAppsOwnBuild() {
        SettingsActivity activity = open(4);
        assertTrue(shown(activity, R.id.updateCodeBattery));
        TextView label = activity.findViewById(R.id.updateCodeBatteryValue);
        // Position 0, "charging": builds while charging at 40 but not unplugged at 100.
        slide(activity, R.id.updateCodeBattery, 0);
        assertEquals(activity.getString(R.string.battery_label_charging), label.getText().toString());
        assertTrue(appMayBuild(true, 40));
        assertFalse(appMayBuild(false, 100));

        // Position 1, "full": builds unplugged at 100 but not charging at 40.
        slide(activity, R.id.updateCodeBattery, 1);
        assertEquals(activity.getString(R.string.battery_label_full), label.getText().toString());
        assertFalse(appMayBuild(true, 40));
        assertTrue(appMayBuild(false, 100));

        // Position 2 is 80 percent: unplugged 79 refuses and 80 builds, while charging builds even
        // at 10.
        slide(activity, R.id.updateCodeBattery, 2);
        assertEquals(activity.getString(R.string.battery_label_percent, 80), label.getText().toString());
        assertFalse(appMayBuild(false, 79));
        assertTrue(appMayBuild(false, 80));
        assertTrue(appMayBuild(true, 10));

        // Position 6, "off": unplugged refuses even at 100, yet charging still builds at 10.
        slide(activity, R.id.updateCodeBattery, 6);
        assertEquals(activity.getString(R.string.battery_label_off), label.getText().toString());
        assertFalse(appMayBuild(false, 100));
        assertTrue(appMayBuild(true, 10));
    }
}
