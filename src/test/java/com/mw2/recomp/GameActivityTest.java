/*
 * Starts GameActivity the way Play does, from a game folder, a built library, a disc image and a
 * run_request.txt that installGame writes, then drives it with keys, touches, rotation sensor
 * events and engine callbacks. play() makes the activity's context a display context, runs its
 * lifecycle and idles the main looper, so installGame has to come first. What reaches the engine
 * is read back through NativeBridge's status, performance report, session text, stats and log
 * tail, and what the player sees through Robolectric shadows of dialogs, the vibrator, the looper
 * and started activities. Helpers press keys, open the pause menu with the SELECT and START chord
 * and step to menu rows by count.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import R.ConfigFlags;
import R.ControlElement;
import R.GameLibraries;
import R.GameManifest;
import R.GameSurfaceCallback;
import R.KitBuilder;
import R.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

// Playing (J1, J4, J6, J7, J19, J22): GameActivity started as Play starts it (run_request.txt),
// driving the engine stand-in; what reaches the engine is read back from its report and log.
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** An installed game: a folder with the executable, a built game library and a disc image. */
    static File installGame(Context context) throws IOException {
        // The game folder lives in app-specific external storage and is what the game directory
        // setting points to.
        File game = new File(context.getExternalFilesDir(null), "game");
        game.mkdirs();
        // One title for every test: NativeBridge keeps the title it loaded for the process, and a
        // run of another title would hand off to a new process.
        ConfigFlags title = ConfigFlags.MULTIPLAYER;
        // Only the title's executable file is needed in the folder; its contents are a short ASCII
        // text.
        Files.write(new File(game, title.executable).toPath(), "XEX2 game".getBytes(StandardCharsets.US_ASCII));
        // The built library's path: files/game-code/lib, then the title's library key, then
        // game.so.
        File library = new File(new File(context.getFilesDir(), "game-code"), "lib" + title.libraryKey() + "game.so");
        library.getParentFile().mkdirs();
        // Starts with the ELF magic bytes.
        Files.write(library.toPath(), new byte[]{0x7f, 'E', 'L', 'F', 1, 1});
        File disc = new File(context.getCacheDir(), "disc.iso");
        // The disc image is 2048 bytes long; only its path is passed on.
        Files.write(disc.toPath(), new byte[2048]);
        SettingsStore prefs = new SettingsStore(context);
        prefs.setGameDirectory(game.getPath());
        prefs.setDiscImage(disc.getPath());
        // Marks the help card as seen so it does not take the pad's buttons in other tests; the
        // help test sets it back to false.
        prefs.getPrefs().edit().putBoolean("seenGameHelp", true).commit();
        // The run request holds the title's enum name, then an argument line and one more line,
        // here both empty; onNextTitle is checked later to write the same form.
        Files.write(new File(context.getFilesDir(), "run_request.txt").toPath(),
                (title.name() + "\n\n\n").getBytes(StandardCharsets.UTF_8));
        return game;
    }

    static ActivityController<GameActivity> play() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // On a device an activity's context belongs to its display; Robolectric's does not, and
        // Activity.getDisplay() (API 30+, GameActivity.currentDisplay) would throw. Make it one.
        Context base = controller.get().getBaseContext();
        // Sets Robolectric's context type to the display-context constant by reflection, before
        // setup(), so the lifecycle that setup() runs can reach getDisplay.
        ReflectionHelpers.setField(base, "mContextType", (int) ReflectionHelpers.getStaticField(base.getClass(), "CONTEXT_TYPE_DISPLAY_CONTEXT"));
        controller.setup();
        // Runs the work the activity posted while starting, so the tests see the game already
        // started.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void playStartsTheInstalledGameWithItsOptions() throws IOException {
        File game = installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();

        assertTrue(activity.gameStarted);
        NativeBridge nb = NativeBridge.INSTANCE;
        // The status text is passed as the assert message so a failure shows what the engine
        // reported.
        assertTrue(nb.nativeStatus(), nb.nativeStatus().startsWith("running "));
        String performance = nb.nativePerformance();
        // The performance report lists the options passed to the engine, among them the disc image
        // and the shader cache.
        assertTrue(performance, performance.contains("MW2_DISC_IMAGE="));
        assertTrue(performance, performance.contains("MW2_SHADER_CACHE="));
        // The engine's log shows the start with the game folder's path.
        assertTrue(nb.nativeLogTail().contains("start " + game.getPath()));
        // GameService shows the run's notification.
        assertNotNull(Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void noGameFolderShowsTheRunErrorWhoseButtonLeaves() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        // Clears the game folder after installing, so the start fails before the engine runs.
        new SettingsStore(RuntimeEnvironment.getApplication()).setGameDirectory("");
        GameActivity activity = play().get();

        assertFalse(activity.gameStarted);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The error dialog's only way on is its positive button, which finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLibraryThePhoneRefusesEndsInTheRebuildMessageEvenWhenItCannotBeRecorded() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        String library = ConfigFlags.MULTIPLAYER.libraryKey();
        File file = GameLibraries.getLibraryFile(context, library);
        // The library file now holds text, so loading it is refused.
        Files.write(file.toPath(), "not a library".getBytes(StandardCharsets.US_ASCII));
        for (GameManifest title : KitBuilder.INSTANCE.loadKit(context).titles) {
            // The ABI file of the title using this library matches its expectedAbi, so the file
            // gets past the ABI check and fails only when loaded.
            if (title.library.equals(library)) Files.write(GameLibraries.getAbiFile(file).toPath(), title.expectedAbi.getBytes(StandardCharsets.UTF_8));
        }
        // The refused list cannot be written: its path is a folder.
        new File(file.getParentFile(), "refused").mkdirs();
        GameActivity activity = play().get();

        assertFalse(activity.gameStarted);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The rebuild message is shown even though the refusal could not be recorded.
        assertTrue(message.getText().toString(), message.getText().toString().contains(activity.getString(R.string.opt_game_library_rebuild)));
    }

    @Test
    public void theHelpCardThenStartAndSelectTogetherOpenThePauseMenu() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        new SettingsStore(RuntimeEnvironment.getApplication()).getPrefs().edit().putBoolean("seenGameHelp", false).commit();
        GameActivity activity = play().get();
        // The first run shows the help card; it takes the pad's buttons until Y closes it for good.
        assertNotNull(activity.helpPanel().root.getParent());
        // While the help card shows, START alone does not open the menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
        assertFalse(activity.getOptionPicker().isShowing());
        // Releasing Y closes the card and records it as seen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        assertNull(activity.helpPanel().root.getParent());
        assertTrue(activity.prefs.getPrefs().getBoolean("seenGameHelp", false));

        // SELECT held, then START, is the menu chord; START on its own does not open it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
        assertTrue(activity.getOptionPicker().isShowing());
        // B steps back out of the menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertFalse(activity.getOptionPicker().isShowing());
    }

    @Test
    public void padButtonsReachTheEngineInThePadsSlot() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        InputManager input = activity.getSystemService(InputManager.class);
        // Registers an external gamepad with id 7 and an X axis from -1 to 1, so key events from
        // device 7 are seen as coming from a pad.
        Shadows.shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("pad").setDescriptor("pad-7")
                .setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f).build());

        long now = SystemClock.uptimeMillis();
        // A button A press from device 7 with the gamepad source.
        KeyEvent a = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // The event is consumed rather than passed to the system.
        assertTrue(activity.dispatchKeyEvent(a));
        String performance = NativeBridge.INSTANCE.nativePerformance();
        // The report shows the pad's state in pad slot 1.
        assertTrue(performance, performance.contains("pad 1 buttons 1000"));
    }

    @Test
    public void aNoticeShowsForTenSeconds() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        // The engine's notice callback; the banner is added through the main thread.
        activity.onNotice("host left");
        ShadowLooper.idleMainLooper();
        TextView banner = activity.noticeText;
        assertEquals("host left", banner.getText().toString());
        assertNotNull(banner.getParent());

        // Ten seconds later, by the looper's clock, the banner has been taken off the screen.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(banner.getParent());
        // The touch overlay is left in place.
        assertNotNull(activity.overlay.getParent());
    }

    @Test
    public void pausingPausesTheEngine() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        ActivityController<GameActivity> controller = play();
        controller.pause();
        assertTrue(NativeBridge.INSTANCE.nativePerformance().contains(", paused"));
        controller.resume();
        assertFalse(NativeBridge.INSTANCE.nativePerformance().contains(", paused"));
    }

    @Test
    public void theEnginesRumbleForPadOneVibratesThePhone() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        ShadowVibrator vibrator = Shadows.shadowOf(activity.vibrator);
        // Pad 2's rumble is not the phone's.
        activity.onRumble(1, 0xFFFF, 0xFFFF);
        ShadowLooper.idleMainLooper();
        assertFalse(vibrator.isVibrating());

        // The engine rumbles pad 1, then stops it.
        activity.onRumble(0, 0, 0xFFFF);
        ShadowLooper.idleMainLooper();
        assertTrue(vibrator.isVibrating());
        // The vibration is asked for in 160 ms pieces.
        assertEquals(160L, vibrator.getMilliseconds());
        // Both values at zero cancel the vibration.
        activity.onRumble(0, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(vibrator.isCancelled());
    }

    /** Hands the engine the game's surface, as the surface view's callback does. */
    private static void surface(GameActivity activity) {
        // surfaceSize returns a Kotlin pair of boxed numbers, so both halves are read through
        // Number.
        app.data.Pair size = activity.surfaceSize();
        // Calls surfaceChanged with format 0, just as the surface view's callback would.
        new GameSurfaceCallback(activity).surfaceChanged(activity.surfaceView.getHolder(), 0,
                ((Number) size.first).intValue(), ((Number) size.second).intValue());
    }

    @Test
    public void theHudShowsTheEnginesFrameRate() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        surface(activity);
        // Lets 600 ms of looper time pass, so frames are drawn and the HUD text is refreshed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // nativeStats fills this array; only index 0, the frame rate, is checked.
        float[] stats = new float[22];
        NativeBridge.INSTANCE.nativeStats(stats);
        assertTrue(stats[0] > 0);
        String line = activity.statsText.getText().toString();
        // The line starts with the rounded rate, " FPS · " and the frame time in ms to one
        // decimal, in US format; at 60 FPS it reads "60 FPS · 16.7 ms".
        assertTrue(line, line.startsWith(Math.round(stats[0]) + " FPS \u00b7 " + String.format(java.util.Locale.US, "%.1f ms", 1000 / stats[0])));
        // A tap on the HUD line opens the expanded card.
        activity.statsText.performClick();
        assertEquals(android.view.View.VISIBLE, activity.hudExpandedCard.getVisibility());
    }

    @Test
    public void aLostDiscImageIsTakenAgainFromTheLastOne() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        SettingsStore prefs = new SettingsStore(context);
        String disc = prefs.getDiscImage();
        // Clears the disc image setting; the activity is expected to restore the last one used.
        prefs.setDiscImage("");
        GameActivity activity = play().get();

        assertTrue(activity.gameStarted);
        // The restored path is stored back in the settings.
        assertEquals(disc, new SettingsStore(context).getDiscImage());
        // The engine receives the restored disc path as its disc image option.
        assertTrue(NativeBridge.INSTANCE.nativePerformance().contains("MW2_DISC_IMAGE=" + disc));
    }

    /**
     * A full press: key down, then key up.
     */
    private static void press(GameActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Holds SELECT and START together, then releases both, the chord that opens the pause menu.
     */
    private static void openMenu(GameActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_SELECT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START));
    }

    @Test
    public void aGraphicsChangeInTheMenuReachesTheRunningGame() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        openMenu(activity);
        // One step down from Resume reaches the graphics row.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_BUTTON_A);
        // The graphics page: preset, resolution, sharpening, FPS limit, sun shadows.
        for (int i = 0; i < 4; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // DPAD_RIGHT raises sun shadows to 1.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, activity.prefs.getSunShadows());
        // The change reaches the running engine, which logs it as a live option.
        assertTrue(NativeBridge.INSTANCE.nativeLogTail().contains("option MW2_SHADOWS=1 (live)"));
    }

    @Test
    public void editedTouchControlsAreSavedWhenDone() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        openMenu(activity);
        // Three steps down reach the edit row, which puts the touch overlay into editing mode.
        for (int i = 0; i < 3; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(activity.overlay.getEditing());

        // Lays out the overlay, so its width and height are set.
        ShadowLooper.idleMainLooper();
        int w = activity.overlay.getWidth(), h = activity.overlay.getHeight();
        ControlElement a = activity.overlay.getLayout().findElement("a");
        long now = SystemClock.uptimeMillis();
        // Drag the A button to the middle of the screen.
        activity.overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, a.xFrac * w, a.yFrac * h, 0));
        activity.overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, w / 2f, h / 2f, 0));
        // Dropping at half the width and half the height stores the fractions 0.5 and 0.5.
        activity.overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, w / 2f, h / 2f, 0));
        // The Done button of the binding panel ends editing and saves the layout.
        activity.bindingPanel.root.findViewById(com.mw2.recomp.R.id.edit_done).performClick();

        assertFalse(activity.overlay.getEditing());
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "controls.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"version\": 3"));
        // Whitespace is removed before matching, so the JSON layout does not matter.
        assertTrue(saved, saved.replaceAll("\\s", "").contains("\"id\":\"a\",\"x\":0.5,\"y\":0.5"));
    }

    @Test
    public void theConsoleSendsACommandToTheEngine() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        activity.statsText.performClick();
        // The expanded card's first child is its row of buttons; the second of them opens the
        // console.
        android.widget.LinearLayout buttons = (android.widget.LinearLayout) activity.hudExpandedCard.getChildAt(0);
        buttons.getChildAt(1).performClick();
        AlertDialog console = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText input = findEditText(console.getWindow().getDecorView());
        // The console command sets the field of view, which the report then shows as MW2_FOV=90.
        input.setText("cg_fov 90");
        console.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeBridge.INSTANCE.nativePerformance().contains("MW2_FOV=90"));
    }

    /**
     * Searches the views depth-first and returns the first EditText found, or null if there is
     * none.
     */
    private static android.widget.EditText findEditText(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void framesThatShowAPictureMakeTheDriverGood() throws IOException, InterruptedException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        surface(activity);
        // The watchdog looks at a new frame every 500 ms; the engine's frames follow the clock.
        for (int i = 0; i < 8 && !activity.pictureConfirmed; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.pictureConfirmed);
        // A settled picture records the driver as good under this run's driver key.
        assertEquals("good", activity.prefs.getDriverVerdicts().get(activity.driverKey));
        assertTrue(NativeBridge.INSTANCE.nativeLogTail().contains("picture settled"));
    }

    @Test
    public void noPictureFor30SecondsOffersAnotherDriver() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        // No surface reaches the engine here, so no frame is ever shown.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(activity.pictureFailed);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The engine's log says why another driver is offered.
        assertTrue(NativeBridge.INSTANCE.nativeLogTail().contains("no frame of the game's reached the screen in 30 s"));
    }

    @Test
    public void theEngineAskingForAnotherTitleHandsTheRunToANewProcess() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        GameActivity activity = play().get();
        ConfigFlags next = ConfigFlags.CAMPAIGN;
        // The engine asks for the campaign title with arguments; the activity writes a new run
        // request and hands off.
        activity.onNextTitle(next.executable, "+connect host");
        assertEquals(next.name() + "\n+connect host\n\n",
                new String(Files.readAllBytes(new File(context.getFilesDir(), "run_request.txt").toPath()), StandardCharsets.UTF_8));
        // The new title starts through HandOffActivity instead of in this activity.
        assertEquals(HandOffActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static long session(String key) {
        String text = NativeBridge.INSTANCE.nativeSession();
        // Reads the number after "key=" up to the line's end; for "gyro_events=3\n" it parses 3.
        int at = text.indexOf(key + "=") + key.length() + 1;
        return Long.parseLong(text.substring(at, text.indexOf('\n', at)));
    }

    private static int count(String text, String part) {
        int n = 0;
        // Each search starts one character after the last match, so overlapping matches are
        // counted too.
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
        return n;
    }

    @Test
    public void theSurfaceReachesTheEngineAtTheScaledSize() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        app.data.Pair size = activity.surfaceSize();
        surface(activity);
        assertTrue(NativeBridge.INSTANCE.nativePerformance().contains("surface " + size.first + "x" + size.second));
    }

    @Test
    public void gyroTurnsReachTheEngineWhenGyroAimIsOn() throws IOException {
        BiConsumer<float[], float[]> turn = playWithGyroAim();
        // Reads the gyro event count before the turn, so only the turn's events are counted.
        long before = session("gyro_events");
        // 5 degrees of yaw.
        float half = (float) Math.toRadians(2.5);
        // From the identity quaternion (x, y, z, w) to a 5-degree turn about z; the two samples
        // make one gyro event.
        turn.accept(new float[]{0f, 0f, 0f, 1f}, new float[]{0f, 0f, (float) Math.sin(half), (float) Math.cos(half)});
        assertEquals(before + 1, session("gyro_events"));
    }

    @Test
    public void aGyroTurnGivesTheSameYawWhenTheDeviceIsTilted() throws IOException {
        BiConsumer<float[], float[]> turn = playWithGyroAim();
        float yawBefore = gyroYaw();
        // Tilted 40 degrees about the x = y axis, then turned 5 degrees about the device's own z axis.
        double tilt = Math.sin(Math.toRadians(20)) / Math.sqrt(2), tiltW = Math.cos(Math.toRadians(20));
        double turnZ = Math.sin(Math.toRadians(2.5)), turnW = Math.cos(Math.toRadians(2.5));
        // The second sample is the tilt quaternion times the z turn, worked out by hand, so the
        // device turns about its own z axis after being tilted.
        turn.accept(new float[]{(float) tilt, (float) tilt, 0f, (float) tiltW}, new float[]{
                (float) (tilt * turnW + tilt * turnZ), (float) (tilt * turnW - tilt * turnZ), (float) (tiltW * turnZ), (float) (tiltW * turnW)});
        // The yaw reported by the engine drops by 5 degrees, within 0.2, as it would with no tilt.
        assertEquals(-5f, gyroYaw() - yawBefore, 0.2f);
    }

    /**
     * Starts the game with gyro aim on and a rotation sensor; the result sends two rotation
     * samples 10 ms apart.
     */
    private static BiConsumer<float[], float[]> playWithGyroAim() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        // Stores gyroMode 1, which this helper uses as gyro aim on.
        new SettingsStore(context).getPrefs().edit().putInt("gyroMode", 1).commit();
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // The sensor is added before play(), so the activity can find it when it starts.
        Shadows.shadowOf(sensors).addSensor(rotation);
        play();
        // Every call sends the two samples to whatever listeners are registered with the sensor
        // manager.
        return (from, to) -> {
            long t = SystemClock.elapsedRealtimeNanos();
            Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, from).setTimestamp(t).build());
            // The second sample is stamped 10 ms, 10,000,000 ns, after the first.
            Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, to).setTimestamp(t + 10_000_000L).build());
        };
    }

    private static float gyroYaw() {
        // Captures the number between "gyro (" and the next slash in the performance report.
        Matcher gyro = Pattern.compile("gyro \\((-?[0-9.]+)/").matcher(NativeBridge.INSTANCE.nativePerformance());
        assertTrue(gyro.find());
        return Float.parseFloat(gyro.group(1));
    }

    @Test
    public void theControlsPageSetsTheLookSpeedLive() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        // Counts the look-speed lines already logged, so only the new one is seen.
        int before = count(NativeBridge.INSTANCE.nativeLogTail(), "degrees per pixel");
        openMenu(activity);
        // Four steps down reach the controls row.
        for (int i = 0; i < 4; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_BUTTON_A);
        // One step right raises the touch look speed from 13 to 14 degrees per cm.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(14f, activity.prefs.getPrefs().getFloat("touchLookDegreesPerCm", 13f), 0f);
        // The change is sent to the engine at once, adding one "degrees per pixel" line.
        assertEquals(before + 1, count(NativeBridge.INSTANCE.nativeLogTail(), "degrees per pixel"));
    }

    @Test
    public void thePerformanceReportGoesToTheLogAndTheShareDialog() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        openMenu(activity);
        // Resume, graphics, touch, edit, controls, gamepad, invite, LAN join, bots, then the report.
        for (int i = 0; i < 9; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_BUTTON_A);
        // The report closes the menu before the share dialog opens.
        assertFalse(activity.getOptionPicker().isShowing());
        assertTrue(NativeBridge.INSTANCE.nativeLogTail().contains("===== performance report ====="));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void invitingWithNoOneToInviteSaysSo() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        GameActivity activity = play().get();
        openMenu(activity);
        // Six steps down reach the invite row.
        for (int i = 0; i < 6; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_BUTTON_A);
        // No players.txt is written here, so a message dialog is shown instead of a list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(2131689966), message.getText().toString());
    }

    /** Opens the pause menu's row after the given number of steps down. */
    private static AlertDialog menuRow(GameActivity activity, int row) {
        openMenu(activity);
        for (int i = 0; i < row; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_BUTTON_A);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theInviteAndLanPickersListWhomTheEngineFindsAndPassOnTheChoice() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        // The engine stand-in's setting: the players it can invite and the LAN games it sees.
        Files.write(new File(context.getFilesDir(), "players.txt").toPath(), "Soap\nGhost\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(context.getFilesDir(), "lan_games.txt").toPath(), "Price's match\n".getBytes(StandardCharsets.UTF_8));
        GameActivity activity = play().get();

        // menuRow opens the invite row, whose list holds Soap and Ghost.
        AlertDialog invite = menuRow(activity, 6);
        assertEquals(2, invite.getListView().getCount());
        assertEquals("Ghost", invite.getListView().getItemAtPosition(1));
        Shadows.shadowOf(invite.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // Picking the second row passes Ghost on, and the log numbers that choice as 2.
        assertTrue(NativeBridge.INSTANCE.nativeLogTail(), NativeBridge.INSTANCE.nativeLogTail().contains("invite 2: Ghost"));
        // No toast means the invite was not refused.
        assertNull(ShadowToast.getLatestToast());

        // Row 7 is LAN join, listing the games from lan_games.txt.
        AlertDialog join = menuRow(activity, 7);
        assertEquals("Price's match", join.getListView().getItemAtPosition(0));
        Shadows.shadowOf(join.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(NativeBridge.INSTANCE.nativeLogTail().contains("joining the LAN game Price's match"));
    }

    @Test
    public void withConsentTheRunsPerformanceIsWrittenEveryTenSeconds() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        installGame(context);
        // A stored choice of 1 is consent to record the run's performance.
        context.getSharedPreferences("perf", 0).edit().putInt("choice", 1).commit();
        play();
        File current = new File(new File(context.getFilesDir(), "perf"), "current.txt");
        // After nine seconds nothing has been written yet.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(current.exists());
        // The tenth second writes the first record.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String session = new String(Files.readAllBytes(current.toPath()), StandardCharsets.UTF_8);
        assertTrue(session, session.contains("seconds="));
        // The record names the mode of the title that runs, multiplayer.
        assertTrue(session, session.contains("mode=multiplayer"));
        assertTrue(session, session.contains("preset="));
    }

    @Test
    public void theHandOffStartsTheGameOnceTheOldProcessIsGone() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), HandOffActivity.class)
                .putExtra("process", Integer.MAX_VALUE);
        HandOffActivity handOff = Robolectric.buildActivity(HandOffActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The hand-off starts GameActivity and then finishes itself.
        assertEquals(GameActivity.class.getName(), Shadows.shadowOf(handOff).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handOff.isFinishing());
    }

    @Test
    public void aDisplayChangeIsLoggedWithTheFpsLimit() throws IOException {
        installGame(RuntimeEnvironment.getApplication());
        GameActivity activity = play().get();
        // Makes the FPS limit follow the screen, with a limit of 30, before the change is
        // announced.
        activity.prefs.getPrefs().edit().putBoolean("fpsCapFollowsScreen", true).putInt("fpsLimit", 30).commit();
        // Tells the activity's display listener that display 0 changed.
        activity.displayListener.onDisplayChanged(0);
        boolean logged = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("MW2")) {
            // Looks through the "MW2" log entries for one starting with the display's mode and
            // ending with the FPS limit.
            logged |= item.msg.startsWith("display 0: mode") && item.msg.endsWith("FPS limit 30");
        }
        assertTrue(logged);
    }
}
