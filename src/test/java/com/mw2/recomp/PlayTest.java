/*
 * Drives a player's path from the main screen's buttons to a started game. install() installs a
 * test disc through NativeBridge, stores the game folder and disc choices, builds the game
 * libraries or copies an earlier build, and fakes a Vulkan GPU and two gamepads. mainScreen() then
 * builds MainActivity, and each test clicks a button, answers any dialogs through latest(), and
 * checks run_request.txt and the started intent. The Play test goes further and starts
 * GameActivity from that intent. The static builtCode is shared by the tests, so only the first to
 * run pays for the build.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import R.ConfigFlags;
import R.DlcPackages;
import R.GameBuildTest;
import R.ImportResult;
import R.KitBuilder;
import R.LapAccumulator;
import R.ProgressSnapshot;
import R.SettingsStore;
import R.TestDiscs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ToolchainPackage;

/** J2: Play on the main screen, on a game installed and built by the app, runs it in GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Idling first lets dialogs that click handlers posted appear; the assertion fails before the
     * cast when nothing is showing, and a dialog of another class would fail the cast.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return (AlertDialog) d;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none, so the prompt's input is found without knowing its id.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            EditText found = editText(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The game libraries the first test built: the later tests take a copy instead of building again. */
    private static File builtCode;

    /**
     * Copies only the top-level entries. Files.copy without REPLACE_EXISTING throws when a target
     * already exists, and listFiles gives null (so a NullPointerException) when the source is not
     * a directory.
     */
    private static void copyFiles(File from, File to) throws java.io.IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }

    /**
     * The game is installed as the install screen does it (the engine copies the disc into the
     * game folder) and its library built from the disc as the setup's build does (once: later tests
     * take a copy of the built libraries); the device has two gamepads.
     */
    private File install(Context context) throws Exception {
        SettingsStore prefs = new SettingsStore(context);
        File disc = TestDiscs.gameDisc(tmp.newFile("game.iso"));
        File game = new File(context.getExternalFilesDir(null), "game");
        game.mkdirs();
        // The launcher call comes first, and nativeInstall must return null, so any non-null
        // result fails the test at once.
        NativeBridge.INSTANCE.launcher(context);
        assertEquals(null, NativeBridge.INSTANCE.nativeInstall(disc.getPath(), game.getPath(), true));
        prefs.setGameDirectory(game.getPath());
        DlcPackages.imported(context);
        prefs.setDiscImage(disc.getPath());
        prefs.setChosenImage(disc.getPath());
        File code = new File(context.getFilesDir(), "game-code");
        // The first call builds into game-code and snapshots it; every later call only copies the
        // snapshot into a fresh game-code folder.
        if (builtCode == null) {
            ImportResult.startBuild(context, false);
            GameBuildTest.installToolchain(context, ToolchainPackage.write(new File("stubs/toolchain"), tmp.newFile("tc.apk")), tmp.newFolder("lib"));
            KitBuilder.INSTANCE.buildAll(context, false, () -> true, new ProgressSnapshot(), new LapAccumulator(new LinkedHashMap<>(), new Ref.LongRef()));
            File built = Files.createTempDirectory("built-game-code").toFile();
            // deleteOnExit runs in reverse order of registration, so the files registered below go
            // before this directory, which is then empty when its own delete runs.
            built.deleteOnExit();
            copyFiles(code, built);
            for (File file : built.listFiles()) {
                file.deleteOnExit();
            }
            builtCode = built;
        } else {
            copyFiles(builtCode, code);
        }
        // commit writes synchronously, so both values are stored before MainActivity is built and
        // reads them.
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).putBoolean("seenGameHelp", true).commit();
        // The device has a Vulkan 1.3 GPU (Robolectric's package manager lists no features) and two gamepads.
        android.content.pm.FeatureInfo vulkan = new android.content.pm.FeatureInfo();
        vulkan.name = android.content.pm.PackageManager.FEATURE_VULKAN_HARDWARE_VERSION;
        // Vulkan packs the major version from bit 22 and the minor from bit 12: 1 << 22 = 4194304,
        // 3 << 12 = 12288, so 1.3 is 4206592.
        vulkan.version = (1 << 22) | (3 << 12);
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(vulkan);
        InputManager input = context.getSystemService(InputManager.class);
        // Two devices, ids 7 and 8, each external and with its own descriptor, both reporting
        // gamepad and joystick sources.
        for (int id = 7; id <= 8; id++) {
            shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName("pad").setDescriptor("pad-" + id)
                    .setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        }
        return game;
    }

    /**
     * setup() runs the activity through create, start and resume; idling then runs what those
     * steps posted.
     */
    private static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void playRunsTheInstalledGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore prefs = new SettingsStore(context);
        File game = install(context);
        MainActivity main = mainScreen();
        main.findViewById(R.id.play_button).performClick();
        // The two-pad warning, then the player-name prompt.
        AlertDialog pads = latest();
        // The first dialog must show exactly the split_screen_need_two_body text; its positive
        // button moves on to the next prompt.
        assertEquals(main.getString(R.string.split_screen_need_two_body), ((android.widget.TextView) pads.findViewById(android.R.id.message)).getText().toString());
        pads.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog name = latest();
        // A second AlertDialog must now be showing, not the warning again.
        assertTrue(name != pads);
        editText(name.getWindow().getDecorView()).setText("Soap");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the prompt's positive button posted before the stored name and run
        // request are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Soap", prefs.getPlayerName());
        // The request file must hold the primary flavor's enum name followed by three line breaks
        // and nothing else, so any extra text written there breaks the equality.
        assertEquals(main.getPrimaryFlavor().name() + "\n\n\n",
                new String(Files.readAllBytes(new File(context.getFilesDir(), "run_request.txt").toPath()), StandardCharsets.UTF_8));
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), run.getComponent().getClassName());

        // Built from the intent MainActivity started, so GameActivity gets the same component and
        // extras.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, run);
        // As in GameActivityTest: on a device an activity's context belongs to its display.
        Context base = controller.get().getBaseContext();
        // The constant is read from the base context's own class and written into its mContextType
        // field before setup() runs.
        ReflectionHelpers.setField(base, "mContextType", (int) ReflectionHelpers.getStaticField(base.getClass(), "CONTEXT_TYPE_DISPLAY_CONTEXT"));
        // GameActivity runs in its own process (":game"), which holds no title yet.
        Object title = ReflectionHelpers.getField(NativeBridge.INSTANCE, "loadedTitle");
        // The title NativeBridge holds is saved and cleared; the finally block puts it back even
        // when an assertion fails, so later tests see the earlier value.
        ReflectionHelpers.setField(NativeBridge.INSTANCE, "loadedTitle", null);
        try {
            GameActivity activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.gameStarted);
            // The engine runs the title Play asked for, and the HUD says so.
            assertEquals("running " + main.getPrimaryFlavor().executable, NativeBridge.INSTANCE.nativeStatus());
            assertTrue(NativeBridge.INSTANCE.nativeLogTail().contains("start " + game.getPath()));
            // Advancing the main looper's clock by 600 ms runs posted work delayed up to that long
            // before statsText is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            assertTrue(activity.statsText.getText().toString().contains(activity.getString(R.string.game_status_running)));
        } finally {
            ReflectionHelpers.setField(NativeBridge.INSTANCE, "loadedTitle", title);
        }
    }

    /** J3: the second game's button runs the other title, once the player's name is known. */
    @Test
    public void theSecondGameButtonRunsTheOtherTitle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context);
        // With both flags stored, this test expects the click to write the run request and start
        // GameActivity with no dialog answered.
        new SettingsStore(context).getPrefs().edit().putBoolean("seenPadWarning", true).putBoolean("playerNameAsked", true).commit();
        MainActivity main = mainScreen();
        main.findViewById(R.id.second_flavor_button).performClick();
        // The second button must write MULTIPLAYER's enum name with the same three line breaks as
        // Play.
        assertEquals(ConfigFlags.MULTIPLAYER.name() + "\n\n\n",
                new String(Files.readAllBytes(new File(context.getFilesDir(), "run_request.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J5: once the game is installed the DLC button shows and opens the DLC screen. */
    @Test
    public void theDlcButtonOpensTheDlcScreen() throws Exception {
        install(RuntimeEnvironment.getApplication());
        MainActivity main = mainScreen();
        // Checked right after the screen is built, with install() having run first.
        assertEquals(android.view.View.VISIBLE, main.dlcButton.getVisibility());
        main.dlcButton.performClick();
        assertEquals(DlcActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
