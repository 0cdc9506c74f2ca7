/*
 * Runs the native game inside one Android activity. onCreate loads the requested title through
 * NativeBridge; when a different title is already loaded, it writes run_request.txt and hands off
 * to HandOffActivity instead. Otherwise it builds the surface, touch overlay, HUD, menu button and
 * boot card, sends every setting to the engine with applyNativeOptions, selects a driver, stages
 * disc images and calls nativeStart, then starts the hardware monitor thread and the refresh task.
 * Key and motion events go first to the help overlay, then to the option picker, then into
 * PadManager slot masks that pushPadState sends on. Menu callbacks change prefs and call the apply
 * methods, and engine callbacks arrive through NativeListener and are posted to mainHandler.
 */
package com.mw2.recomp;

import app.data.LazyValue;
import app.data.Pair;
import app.data.Triple;
import app.data.UnsignedLong;

import app.render.LaunchArgs;

import tasks.RefreshRunnable;

import input.PadSlots;

import R.ActionClickListener;
import app.game.BackCallback;
import R.BoolPair;
import R.BuildSettings;
import R.ControlElement;
import R.ControlStore;
import R.CrashTrail;
import R.DebugMenuClickListener;
import R.DialogBuilder;
import R.DialogClickHandler2;
import launcher.DisplayChangeListener;
import R.DriverInfo;
import R.DriverInstaller;
import R.VoicePrefCallback;
import R.DriverRun;
import R.DriverSelection;
import R.DriverStatus;
import R.GameClickListener;
import R.GameDialogClickListener;
import R.GameHelpOverlay;
import R.GameLibraries;
import R.SettingsStore;
import R.GameSurfaceCallback;
import R.GameTask;
import R.ConfigFlags;
import R.GyroLook;
import R.HudMessageTask;
import R.IndexedRef;
import R.InputBindingPanel;
import R.InstalledFirstComparator;
import R.KitBuilder;
import R.Labelled;
import R.VoiceLocales;
import R.MenuAction;
import R.NamedSource;
import R.NoteEntry;
import R.OptionPickerOverlay;
import R.ValueRow;
import R.PadManager;
import R.PerfSample;
import R.SessionLogger;
import R.DialogClickListener;
import R.GameDismissListener;
import R.SignalQuality;
import R.LookSummary;
import R.ProcessKiller;
import R.RestartClickListener;
import R.BrightnessTask;
import R.SeedCounts;
import R.SettingChangeHandler;
import R.SettingChangeListener;
import R.SettingsCallback2;
import R.SetupState;
import R.TextParsers;
import R.TouchOverlayView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.support.Main;

import io.avm.license.ActivityHook;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NativeListener so the engine's notices, status lines, rumble requests and next-title
 * requests reach the activity. onCreate registers it with NativeBridge, and onDestroy clears it
 * again.
 */
public final class GameActivity extends AppCompatActivity implements NativeListener {
    public static final int NO_FLAGS = 0;

    /**
     * Created as the first step of onCreate after super.onCreate. Every instance method that reads
     * a setting goes through it, so none of them may run before onCreate has set it.
     */
    public SettingsStore prefs;
    /**
     * Bit 1 means Select is held and bit 2 means Start is held. dispatchKeyEvent clears both bits
     * and opens the pause menu as soon as the mask reaches 3.
     */
    public int startButtonBits;
    public SurfaceView surfaceView;
    public TextView noticeText;
    public TouchOverlayView overlay;
    public FrameLayout root;
    public FrameLayout hudContainer;
    public TextView statsText;
    public LinearLayout hudExpandedCard;
    public TextView hudDetailText;
    public boolean hudExpanded;
    public Button menuButton;
    public LinearLayout bootCard;
    public TextView bootTitle;
    public TextView bootStatus;
    public ProgressBar bootProgress;
    public InputBindingPanel bindingPanel;
    /**
     * Set in onResume and cleared in onPause. applyLookSettings combines it with gameStarted to
     * decide whether the gyro may run.
     */
    public boolean resumed;
    public Vibrator vibrator;
    /**
     * Becomes true only after nativeStart succeeds. Until then, pause and resume skip the engine
     * calls, key and motion dispatch skip every game path, and onDestroy neither stops the service
     * nor kills the process.
     */
    public boolean gameStarted;
    /**
     * An elapsedRealtime timestamp taken when the runtime starts and again on every resume.
     */
    public long startedAt;
    public boolean titleChanged;
    /**
     * Set by showRendererFailure. pictureConfirmed is set in onCreate when the selected driver
     * already has a "good" verdict.
     */
    public boolean pictureFailed;
    public boolean pictureConfirmed;
    public int startHoldTicks;
    public int frameLimitApplied;
    public SessionLogger perfSession;
    public long lastHudTime;
    public long lastPollTime;
    public long lastSampleTime;
    public long lastSampleTime2;
    /**
     * The daemon thread that runs GameTask 2. onDestroy interrupts it and drops the reference.
     */
    public Thread hwMonitor;
    public boolean bestLookingActive;
    public int effectiveFpsLimit;
    public float lookScale;
    public String launchData = "";
    public String contentLevel = "";
    public final PadManager padManager = new PadManager();
    /**
     * The lazy value is built from MenuAction 18, so the GyroLook exists only from the first
     * getValue onwards. onPause, onResume and applyLookSettings all reach it through this field.
     */
    public final LazyValue gyroLook;
    /**
     * Every delayed or posted job in the activity goes through this handler: vibration steps, the
     * refresh task, HUD messages and the start-up GameTasks. onDestroy removes all of them at once
     * with removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler;
    /**
     * Holds the rumble target, the level actually playing, and the changedAt and startedAt
     * timestamps that updateVibration reads and updates.
     */
    public final PerfSample vibeState;
    public final GameTask vibrationTask;
    /**
     * Holds 22 floats. statusNote reads index 15 as a phase that must lie between 0 and 5, and
     * index 14 as a state that it rounds to 0, 1 or 2.
     */
    public final float[] stats;
    /**
     * Stays "system" until onCreate finds the selected driver. It is the key into the driver
     * verdicts and the id that DriverSelection replaces when a driver fails.
     */
    public String driverKey;
    public String driverName;
    public final LookSummary playState;
    public final int[] pressCounts;
    /**
     * logDisplayMode writes a new line to the log only when the freshly built description differs
     * from this one.
     */
    public String lastDisplayLine;
    public final DisplayChangeListener displayListener;
    public String pendingExecutable;
    public float lastBrightness;
    /**
     * Volatile so that a write on one thread is seen by the others. onDestroy clears it at the
     * same time as it interrupts the monitor thread.
     */
    public volatile boolean running;
    /**
     * Posted to mainHandler when the runtime starts and on every resume, and removed in onPause.
     * onResume removes it before posting again, so only one copy is ever queued.
     */
    public final RefreshRunnable refreshTask;
    public int renderScaleSetting;
    public final LazyValue optionsLazy;
    public final LazyValue helpLazy;
    // HUD and picture-watchdog state kept by tasks.RefreshRunnable and the hardware monitor
    // (GameTask 2); cpuUsage -1 means no reading.
    public boolean framesSeen;
    public boolean askingAboutPicture;
    public int shownMultiplier;
    public int appliedRefreshRate;
    public float bestLookingCheckedAt;
    public String rendererInfo = "";
    public volatile float cpuUsage = -1.0F;
    public long lastCpuTotal;
    public long lastCpuIdle;
    public long lastProcessCpuTime;
    public long lastProcessSampleTime;

    /**
     * Only wires up objects that need no window or resources. Views, settings and services wait
     * for onCreate, because an Activity has no attached context while its constructor runs.
     */
    public GameActivity() {
        gyroLook = new LazyValue(new MenuAction(this, 18));
        mainHandler = new Handler(Looper.getMainLooper());
        vibeState = new PerfSample();
        vibrationTask = new GameTask(this, 3);
        stats = new float[22];
        driverKey = "system";
        driverName = "";
        LookSummary state = new LookSummary();
        state.judgement = SignalQuality.WATCHING;
        playState = state;
        pressCounts = new int[7];
        lastDisplayLine = "";
        displayListener = new DisplayChangeListener(this, 0);
        pendingExecutable = "";
        lastBrightness = -1.0F;
        running = true;
        refreshTask = new RefreshRunnable(3, this);
        renderScaleSetting = 1;
        optionsLazy = new LazyValue(new MenuAction(this, 20));
        helpLazy = new LazyValue(new MenuAction(this, 0));
    }

    // Bits 2 and 4 of defaults turn retry and openSettings off.
    public static void showRunError(GameActivity activity, String message, boolean retry, boolean openSettings, int defaults) {
        // Example: most failure paths in onCreate pass 6, which clears both flags, so the dialog
        // ends up with a single button. The disc-repair path passes retry false, openSettings true
        // and defaults 2, which leaves the open-settings button in place.
        if ((defaults & 2) != 0) {
            retry = false;
        }
        if ((defaults & 4) != 0) {
            openSettings = false;
        }
        // Newlines are replaced with spaces so that the boot trail and the native log each receive
        // a single line.
        String line = "the run was not started: ".concat(message.replace('\n', ' '));
        CrashTrail.appendBootTrail(activity, "game: " + line);
        NativeBridge bridge = NativeBridge.INSTANCE;
        // The message goes to the native log only when the library is loaded. Any throw is
        // swallowed so a broken bridge cannot stop the dialog from showing.
        if (bridge.isLoaded()) {
            try {
                bridge.nativeLog(true, line);
            } catch (Throwable ignored) {
            }
        }

        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle(R.string.game_problem_title);
        DialogBuilder.Params params = dialog.params;
        params.message = message;
        // The dialog cannot be cancelled, so the player must press a button. Every button receives
        // the same MenuAction 17 through its listener.
        params.cancelable = false;
        MenuAction exit = new MenuAction(activity, 17);
        // With neither retry nor settings, a single positive button gets RestartClickListener mode
        // 1. Otherwise the positive button is labelled retry (retry wins when both flags are set)
        // or open settings, and the negative button gets mode 0.
        if (!retry && !openSettings) {
            dialog.setPositiveButton(2131689630, new RestartClickListener(exit, 1));
        } else {
            dialog.setPositiveButton(retry ? R.string.game_option_retry : R.string.game_open_settings, new DialogClickHandler2(activity, retry, exit));
            dialog.setNegativeButton(2131689630, new RestartClickListener(exit, 0));
        }
        dialog.show();
    }

    /**
     * True for a hosted match, or for a server build running the multiplayer title. The result
     * decides whether the FOV goes to the engine as an option or as a console command, and whether
     * GameTask 1 is posted after start.
     */
    public static boolean isOnlineReady() {
        if (!isHostedMatch()) {
            if (!ConfigFlags.serverBuild || !isMultiplayerTitle()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every title-dependent path goes through this method: run requests, save and runtime
     * directories, shader cache names and network options. Before a title is loaded, all of them
     * see the first flavor.
     */
    public static ConfigFlags currentTitle() {
        ConfigFlags title = NativeBridge.INSTANCE.title();
        // Without a loaded title, the first entry of ConfigFlags.flavors is used.
        if (title == null) {
            title = (ConfigFlags) CollectionsKt.first(ConfigFlags.flavors);
        }
        return title;
    }

    public static boolean isMultiplayerTitle() {
        return currentTitle() == ConfigFlags.MULTIPLAYER;
    }

    /**
     * The multiplayer title splits on ConfigFlags.hostedMatch: a joined match when it is false,
     * and a hosted match (isHostedMatch) when it is true. Only one of the two can hold at a time.
     */
    public static boolean isJoinedMatch() {
        return isMultiplayerTitle() && !ConfigFlags.hostedMatch;
    }

    // The run's network is LAN (set when the options go to the engine); the HUD then counts peers.
    public static volatile boolean lanActive;

    public static boolean isLanActive() {
        return lanActive;
    }

    public static boolean isHostedMatch() {
        return isMultiplayerTitle() && ConfigFlags.hostedMatch;
    }

    // Index of the entry whose value is nearest to value; 0 for an empty list.
    public static int closestIndex(int value, List list) {
        // The loop walks the list's indices rather than its values, so best holds a boxed index.
        // Each candidate's distance is read through list.get.
        IntIterator iterator = CollectionsKt.getIndices(list).iterator();
        Object best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            best = iterator.next();
            if (iterator.hasNext()) {
                int bestDistance = Math.abs(((Number) list.get(((Number) best).intValue())).intValue() - value);
                do {
                    Object candidate = iterator.next();
                    int distance = Math.abs(((Number) list.get(((Number) candidate).intValue())).intValue() - value);
                    // The comparison is strict, so a tie keeps the earlier entry. Example: 5
                    // against the steps 0, 10, 20 is 5 away from both 0 and 10, so the result is
                    // index 0.
                    if (bestDistance > distance) {
                        best = candidate;
                        bestDistance = distance;
                    }
                } while (iterator.hasNext());
            }
        }
        // best is null only when the list has no indices, which makes an empty list return 0.
        Integer index = (Integer) best;
        return index != null ? index.intValue() : 0;
    }

    // Reads the 16-byte little-endian header of a shader cache and closes the stream.
    public static SeedCounts readSeedCounts(InputStream stream) {
        // The try-with-resources closes the stream on every path, including the early null return
        // for a short header.
        try (InputStream in = stream) {
            byte[] buf = new byte[16];
            int got = 0;
            // A single read may return fewer bytes than requested, so the loop keeps reading until
            // all 16 bytes arrive or read reports end of stream.
            while (got < buf.length) {
                int read = in.read(buf, got, buf.length - got);
                if (read <= 0) break;
                got += read;
            }
            // A stream shorter than the header yields null. seedShaderCache treats null as having
            // no usable cache.
            if (got < buf.length) return null;
            IntBuffer header = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            return new SeedCounts(header.get(0), header.get(1), header.get(2), header.get(3));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The steps run in this order: leave editing, clear the selection, detach the binding panel if
     * it is expanded, show the menu button, save the layout, resume the engine, then hide the
     * system bars again.
     */
    public static final void leaveEditMode(GameActivity activity) {
        activity.overlay.setEditing(false);
        activity.overlay.select(null);
        InputBindingPanel panel = activity.bindingPanel;
        if (panel != null && panel.expanded) {
            // The binding panel was added to the activity's root, so it is removed from that same
            // root and marked collapsed.
            ViewGroup host = panel.activity.root;
            host.removeView(panel.root);
            panel.expanded = false;
        }
        activity.menuButton.setVisibility(View.VISIBLE);
        // Saving happens after editing has been switched off, so the stored layout is the final
        // one, including any moves made during the session.
        activity.overlay.getLayout().save(activity);
        NativeBridge.INSTANCE.nativeSetPaused(false);
        activity.applyImmersive();
    }

    /**
     * Returns an empty string unless the phase is within 0..5 and the rounded state is 0, 1 or 2.
     * Example: a phase of 3.0 and a state of 1.4 round to 1, which gives the starting text.
     */
    public static final String statusNote(GameActivity self) {
        float[] axes = self.stats;
        float phase = axes[15];
        String text = "";
        if (!(phase < 0.0F) && !(phase > 5.0F)) {
            int state = MathKt.roundToInt(axes[14]);
            if (state == 0) {
                text = self.getString(R.string.game_status_idle);
            } else if (state == 1) {
                text = self.getString(R.string.game_status_starting);
            } else if (state == 2) {
                text = self.getString(R.string.game_status_running);
            }
        }
        return text;
    }

    /**
     * Reads the refresh rate of the current display. When there is no display, or the reported
     * rate is below 20 Hz, 60 is used; for example, a display that reports 0.0 yields 60.
     */
    public static final float refresh(GameActivity self) {
        Display display = self.currentDisplay();
        float rate = display != null ? display.getRefreshRate() : 60.0F;
        return !(rate < 20.0F) ? rate : 60.0F;
    }

    /**
     * Setting 1 sends "1", setting 2 sends "0", and any other value, including 0, sends an empty
     * string.
     */
    public final void applyShadows() {
        int shadows = prefs.getSunShadows();
        // nativeApplyOption changes the option on a running engine. applyNativeOptions sends the
        // same key through nativeSetOption, and does so only when the setting is non-zero.
        NativeBridge.INSTANCE.nativeApplyOption("MW2_SHADOWS", shadows != 1 ? shadows != 2 ? "" : "0" : "1");
    }

    // Moves the rumble towards the requested level, then schedules the next step if one is due.
    public final void updateVibration() {
        Vibrator vibrator = this.vibrator;
        if (vibrator == null) {
            return;
        }
        // uptimeMillis is the clock that Handler.postAtTime uses, so the changedAt values can be
        // passed to it directly as step times.
        long now = SystemClock.uptimeMillis();
        PerfSample state = vibeState;
        // In this pass, level -1 means nothing is sent to the vibrator, 0 means cancel, and a
        // positive value plays at that amplitude.
        int level = state.target;
        if (level == 0) {
            if (state.current != 0) {
                level = 0;
                state.current = 0;
            } else {
                level = -1;
            }
        } else {
            int current = state.current;
            // A new level plays at once when nothing is playing or the level rises. A lower level
            // waits until 50 ms after the last change. The same level replays every 120 ms, but
            // only within 10 s of startedAt. Example: target 80 while 200 is playing since 30 ms
            // ago gives -1 now and a step 20 ms later.
            if (current == 0 || level > current || (level != current ? now - state.changedAt >= 50L
                    : now - state.changedAt >= 120L && now - state.startedAt < 10000L)) {
                state.current = level;
                state.changedAt = now;
            } else {
                level = -1;
            }
        }
        try {
            if (level == 0) {
                vibrator.cancel();
            } else if (level > 0) {
                // Each pulse lasts 160 ms, longer than the 120 ms replay interval, so repeated
                // pulses at one level overlap instead of leaving gaps.
                vibrator.vibrate(VibrationEffect.createOneShot(160L, level));
            }
        } catch (Throwable ignored) {
        }
        Handler handler = mainHandler;
        GameTask task = vibrationTask;
        // The pending step is removed before a new one is posted, so at most one vibration step is
        // ever queued.
        handler.removeCallbacks(task);
        int target = state.target;
        long nextAt;
        if (target == 0) {
            if (state.current != 0) {
                nextAt = state.changedAt;
            } else {
                nextAt = Long.MAX_VALUE;
            }
        } else {
            int current = state.current;
            if (current == 0 || target > current) {
                nextAt = state.changedAt;
            } else if (target != current) {
                nextAt = state.changedAt + 50L;
            } else {
                // A steady level is replayed 120 ms after its last change. Once that time would
                // pass startedAt plus 10 s, nothing more is queued, and the last pulse simply runs
                // out.
                nextAt = 120L + state.changedAt;
                if (nextAt >= state.startedAt + 10000L) {
                    nextAt = Long.MAX_VALUE;
                }
            }
        }
        if (nextAt != Long.MAX_VALUE) {
            handler.postAtTime(task, nextAt);
        }
    }

    // Battery temperature in °C, whether it is charging, and its level.
    public final Triple batteryState() {
        Triple battery;
        try {
            // Passing a null receiver for the sticky battery broadcast returns the most recent
            // intent without registering anything. A null intent falls back to the default values
            // below.
            Intent intent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int temp10 = intent != null ? intent.getIntExtra("temperature", 0) : 0;
            // The extra is reported in tenths of a degree, so 315 becomes 31.5 °C; zero or a
            // negative value becomes 0.
            float temperature = temp10 > 0 ? temp10 / 10.0F : 0.0F;
            int status = intent != null ? intent.getIntExtra("status", -1) : -1;
            // Status 2 (charging) and status 5 (full) both count as charging.
            boolean charging = status == 2 || status == 5;
            int level = intent != null ? intent.getIntExtra("level", -1) : -1;
            battery = new Triple(temperature, charging, level);
        } catch (Exception e) {
            // Any failure gives 0 °C, not charging, and level -1.
            battery = new Triple(0.0F, Boolean.FALSE, -1);
        }
        return battery;
    }

    // Prefers a CPU or SoC thermal zone, then any plausible zone, then the battery.
    public final float cpuTemperature() {
        float best = 0f;
        // Checks thermal_zone0 to thermal_zone19 and skips any zone that has no temp file. A zone
        // whose temp file cannot be read or parsed is skipped as well.
        for (int i = 0; i < 20; i++) {
            File typeFile = new File("/sys/class/thermal/thermal_zone" + i + "/type");
            File tempFile = new File("/sys/class/thermal/thermal_zone" + i + "/temp");
            if (!tempFile.exists()) continue;
            try {
                Charset utf8 = Charsets.UTF_8;
                String raw = StringsKt.trim((CharSequence) FilesKt.readText(tempFile, utf8)).toString();
                Long parsed = StringsKt.toLongOrNull(raw);
                if (parsed == null) continue;
                long reading = parsed;
                // Readings above 1000 are treated as millidegrees: 45000 becomes 45.0, while a
                // reading of 45 stays 45. A raw 1000 stays 1000 and is then rejected by the range
                // check.
                float celsius = reading > 1000L ? reading / 1000.0f : reading;
                if (celsius < 20f || celsius > 105f) continue;
                String type = typeFile.exists() ? StringsKt.trim((CharSequence) FilesKt.readText(typeFile, utf8)).toString().toLowerCase(Locale.ROOT) : "";
                // The type is compared in lower case, so the first plausible zone whose type
                // contains any of these substrings is returned immediately, ahead of every later
                // zone.
                if (StringsKt.contains(type, "cpu", false) || StringsKt.contains(type, "soc", false)
                        || StringsKt.contains(type, "ap", false) || StringsKt.contains(type, "tsens", false)
                        || StringsKt.contains(type, "mtktscpu", false)) {
                    return celsius;
                }
                // Remembers only the first zone with a plausible reading, as a fallback for when
                // no zone has a matching type.
                if (best == 0f) best = celsius;
            } catch (Exception ignored) {
            }
        }
        // With no usable zone, the battery temperature is used. When that is also unavailable, the
        // method returns 0.
        if (best > 0f) return best;
        float battery = 0f;
        try {
            Intent batt = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int temp10 = batt != null ? batt.getIntExtra("temperature", 0) : 0;
            if (temp10 > 0) battery = temp10 / 10f;
        } catch (Exception ignored) {
        }
        return battery;
    }

    public final GameHelpOverlay helpPanel() {
        return (GameHelpOverlay) helpLazy.getValue();
    }

    // Memory in use by this process and the device's total, both in MB.
    public final Pair memoryUsage() {
        Pair memory;
        try {
            Object service = getSystemService("activity");
            // When the service is missing, MemoryInfo keeps its default totalMem of 0, so the
            // reported total becomes 0.
            ActivityManager manager = service instanceof ActivityManager ? (ActivityManager) service : null;
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            if (manager != null) {
                manager.getMemoryInfo(info);
            }
            long mb = 1048576;
            int total = (int) (info.totalMem / mb);
            // Used memory is the Java heap in use plus the allocated native heap, divided by 1 MiB
            // and truncated. Example: 300 MiB of Java heap and 1.2 GiB of native heap report 1528.
            int used = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
                    + Debug.getNativeHeapAllocatedSize()) / mb);
            memory = new Pair(used, total);
        } catch (Exception e) {
            memory = new Pair(0, 0);
        }
        return memory;
    }

    public final OptionPickerOverlay getOptionPicker() {
        return (OptionPickerOverlay) optionsLazy.getValue();
    }

    /**
     * All three conditions must hold: a hosted match, the voiceChat pref switched on, and
     * RECORD_AUDIO granted (a checkSelfPermission result of 0). onCreate uses the result for the
     * talk button, and applyNativeOptions uses it for MW2_VOICE.
     */
    public final boolean isVoiceActive() {
        return isHostedMatch() && prefs.getPrefs().getBoolean("voiceChat", false)
                && checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
    }

    /**
     * Called on create, on resume, on window focus, after a configuration change and after leaving
     * edit mode, because the system can bring the bars back after each of those events.
     */
    public final void applyImmersive() {
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        } else {
            View decorView = window.getDecorView();
            // Below API 30, 0x700 adds the layout-stable, layout-hide-navigation and
            // layout-fullscreen flags, so the content is laid out under the system bars.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x700);
        }

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        // The bars stay hidden and reappear only briefly when the player swipes from an edge.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // Lets the picture extend into a display cutout on the short edges.
        if (sdk >= 28) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            // The window attributes are written only when the cutout mode actually differs, so
            // repeated calls leave the window untouched.
            if (wlp.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(wlp);
            }
        }
    }

    /**
     * Each ValueRow receives a title, its labels, the current index worked out from prefs, a flag
     * and a callback whose integer picks the setting to change. The returned NoteEntry ends with
     * the preset's note followed by a caution line.
     */
    public final NoteEntry buildGraphicsMenu() {
        ArrayList rows = new ArrayList<>();
        int preset = prefs.getGraphicsPreset();
        List presetNames = ArraysKt.toList(getResources().getStringArray(R.array.graphics_presets));
        // Adding an empty list produces a copy of the preset names.
        List presetLabels = CollectionsKt.plus(presetNames, (Iterable) CollectionsKt.emptyList());
        rows.add(new ValueRow(getString(R.string.opt_graphics), presetLabels, preset, false,
                new SettingsCallback2(this, 13)));

        // There are 14 resolution steps, 35, 40, up to 100. The pref is stored as a fraction, so
        // 0.87 becomes 87, whose nearest step is 85 at index 10.
        List resolutionSteps = CollectionsKt.toList(RangesKt.step(new IntRange(35, 100), 5));
        String resolutionTitle = getString(R.string.opt_resolution);
        ArrayList resolutionLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(resolutionSteps, 10));
        for (Object value : resolutionSteps) {
            resolutionLabels.add(getString(R.string.render_scale_fmt, Integer.valueOf(((Number) value).intValue())));
        }
        int resolutionIndex = closestIndex(MathKt.roundToInt(prefs.getResolutionScale() * 100.0F), resolutionSteps);
        rows.add(new ValueRow(resolutionTitle, resolutionLabels, resolutionIndex, false,
                new SettingChangeListener(this, resolutionSteps, 4)));

        // There are 11 sharpening steps from 0 to 100. Step 0 uses the same string as the first
        // entry of offOnLabels, and every other step is formatted as a percentage.
        List sharpenSteps = CollectionsKt.toList(RangesKt.step(new IntRange(0, 100), 10));
        String sharpenTitle = getString(R.string.opt_render_scale);
        ArrayList sharpenLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sharpenSteps, 10));
        for (Object value : sharpenSteps) {
            int percent = ((Number) value).intValue();
            sharpenLabels.add(percent == 0 ? getString(2131690165) : getString(R.string.render_scale_fmt, Integer.valueOf(percent)));
        }
        int sharpenIndex = closestIndex(prefs.getSharpening(), sharpenSteps);
        rows.add(new ValueRow(sharpenTitle, sharpenLabels, sharpenIndex, false,
                new SettingChangeListener(this, sharpenSteps, 5)));

        // The first label is the auto entry, followed by one label per FPS choice.
        List fps = prefs.getFpsChoices();
        String fpsTitle = getString(R.string.opt_fps_limit);
        List autoLabel = CollectionsKt.listOf(getString(2131689912));
        ArrayList fpsNumbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fps, 10));
        for (Object value : fps) {
            fpsNumbers.add(String.valueOf(((Number) value).intValue()));
        }
        List fpsLabels = CollectionsKt.plus(autoLabel, (Iterable) fpsNumbers);
        int fpsIndex;
        if (prefs.isAutoFps()) {
            fpsIndex = 0;
        } else {
            // Example: with choices 30, 45 and 60 and a limit of 45, the index is 2. A limit that
            // is not in the list gives indexOf -1 and therefore index 0, the auto entry.
            fpsIndex = fps.indexOf(prefs.getEffectiveFpsLimit()) + 1;
        }
        rows.add(new ValueRow(fpsTitle, fpsLabels, fpsIndex, false, new SettingChangeListener(this, fps, 6)));

        String shadowsTitle = getString(R.string.opt_sun_shadows);
        List shadowLabels = ArraysKt.toList(getResources().getStringArray(R.array.sun_shadows));
        // The stored shadow setting is used directly as the label index, so it must stay within
        // the sun_shadows array.
        rows.add(new ValueRow(shadowsTitle, shadowLabels, prefs.getSunShadows(), false,
                new SettingsCallback2(this, 18)));

        if (ConfigFlags.hasDepthOfField) {
            rows.add(new ValueRow(getString(R.string.opt_dof), offOnLabels(), prefs.isDepthOfField() ? 1 : 0, false,
                    new SettingsCallback2(this, 19)));
        }

        List fovSteps = CollectionsKt.toList(RangesKt.step(new IntRange(65, 110), 5));
        String fovTitle = getString(2131689924);
        ArrayList fovLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fovSteps, 10));
        for (Object value : fovSteps) {
            fovLabels.add(getString(2131689915, Integer.valueOf(((Number) value).intValue())));
        }
        int fovIndex = closestIndex(prefs.getFov(), fovSteps);
        rows.add(new ValueRow(fovTitle, fovLabels, fovIndex, false, new SettingChangeListener(this, fovSteps, 7)));

        if (ConfigFlags.hasDetailDistance) {
            String biasTitle = getString(R.string.opt_detail_bias);
            List labels = ArraysKt.toList(getResources().getStringArray(R.array.detail_bias_steps));
            // A bias that is not among detailBiasSteps gives -1, which selects the first label.
            int bias = ArraysKt.indexOf(SettingsStore.detailBiasSteps, prefs.getDetailBias());
            rows.add(new ValueRow(biasTitle, labels, bias < 0 ? 0 : bias, false, new SettingsCallback2(this, 20)));
        }

        // There are 16 budget steps, 0, 128, up to 1920 MB. Example: a budget of 600 is 40 away
        // from 640 and 88 away from 512, so index 5 is selected.
        IntProgression budgetRange = new IntRange(0, 15);
        ArrayList textureBudgetSteps = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(budgetRange, 10));
        IntIterator budgetIterator = budgetRange.iterator();
        while (budgetIterator.hasNext()) {
            textureBudgetSteps.add(Integer.valueOf(budgetIterator.nextInt() * 128));
        }
        String budgetTitle = getString(R.string.opt_texture_budget);
        ArrayList budgetLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(textureBudgetSteps, 10));
        for (Object value : textureBudgetSteps) {
            int mb = ((Number) value).intValue();
            // A budget of 0 uses the same string as the FPS auto entry. Every other step is
            // formatted as a size in MB.
            budgetLabels.add(mb == 0 ? getString(2131689912) : getString(R.string.toast_mb_fmt, Integer.valueOf(mb)));
        }
        int budgetIndex = closestIndex(prefs.getTextureBudgetMB(), textureBudgetSteps);
        rows.add(new ValueRow(budgetTitle, budgetLabels, budgetIndex, false,
                new SettingChangeHandler(this, textureBudgetSteps, 1)));

        // showStats defaults to true here, the same default onCreate uses to decide whether the
        // HUD is visible.
        rows.add(new ValueRow(getString(2131689943), offOnLabels(),
                prefs.getPrefs().getBoolean("showStats", true) ? 1 : 0, false, new SettingsCallback2(this, 21)));

        rows.add(new ValueRow(getString(R.string.opt_fill_screen), offOnLabels(),
                prefs.getPrefs().getBoolean("fillScreen", false) ? 1 : 0, false, new SettingsCallback2(this, 14)));

        String ssTitle = getString(R.string.opt_supersampling);
        IntProgression ssRange = new IntRange(1, 3);
        ArrayList ssLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ssRange, 10));
        IntIterator ssIterator = ssRange.iterator();
        while (ssIterator.hasNext()) {
            ssLabels.add(getString(2131689946, Integer.valueOf(ssIterator.nextInt())));
        }
        // The labels cover factors 1 to 3 and the index is renderScale - 1, so a render scale of 2
        // selects the second label.
        rows.add(new ValueRow(ssTitle, ssLabels, prefs.getRenderScale() - 1, true, new SettingsCallback2(this, 15)));

        String sceneTitle = getString(R.string.opt_scene_mode);
        List sceneLabels = ArraysKt.toList(getResources().getStringArray(R.array.scene_modes));
        rows.add(new ValueRow(sceneTitle, sceneLabels, prefs.getSceneMode(), true, new SettingsCallback2(this, 16)));

        new DriverInstaller(this);
        DriverInfo installed = DriverInstaller.loadBundledDriver(prefs);
        ValueRow driverRow;
        // The driver row appears only when a bundled driver loads.
        if (installed == null) {
            driverRow = null;
        } else {
            String installedPath = installed.directory.getAbsolutePath();
            String driverDir = prefs.getDriverDirectory();
            String driverLib = prefs.getPrefs().getString("driverLibrary", "");
            if (driverLib == null) {
                driverLib = "";
            }
            // A driver directory that is set but differs from the bundled path counts as a custom
            // driver. Only then is the third label added, so index 2 always has a label to point
            // at.
            boolean custom = driverDir.length() > 0 && !driverDir.equals(installedPath);
            List driverLabels = CollectionsKt.mutableListOf(new String[]{getString(2131689921), getString(2131689919)});
            if (custom) {
                driverLabels.add(getString(2131689920));
            }
            // An empty directory selects index 0, the bundled path selects 1, and any other
            // directory selects 2.
            int driverIndex = driverDir.length() == 0 ? 0 : custom ? 2 : 1;
            String driverTitle = getString(2131689816);
            VoicePrefCallback callback = new VoicePrefCallback(this, installedPath, driverDir, installed, driverLib);
            driverRow = new ValueRow(driverTitle, driverLabels, driverIndex, true, callback);
        }
        if (driverRow != null) {
            rows.add(driverRow);
        }

        rows.add(new ValueRow(getString(2131689954), offOnLabels(),
                prefs.getPrefs().getBoolean("multisampling", false) ? 1 : 0, true, new SettingsCallback2(this, 17)));

        // Preset 5 has its own note. Every other preset indexes large_heap_labels directly, so it
        // must be a valid index into that array.
        String presetNote = preset == 5 ? getString(R.string.opt_large_heap_custom)
                : getResources().getStringArray(R.array.large_heap_labels)[preset];
        String title = getString(2131689927);
        String note = presetNote + "\n" + getString(R.string.opt_large_heap_caution);
        return new NoteEntry(title, rows, note);
    }

    // Logs the display mode whenever it differs from the last one logged.
    public final void logDisplayMode() {
        Display display = currentDisplay();
        if (display == null) return;
        Display.Mode mode = display.getMode();
        int displayId = display.getDisplayId();
        int modeId = mode.getModeId();
        int width = mode.getPhysicalWidth();
        int height = mode.getPhysicalHeight();
        float rate = mode.getRefreshRate();
        // Lists every supported mode, formatted by TextParsers 3, with no limit on the count.
        String all = ArraysKt.joinToString(display.getSupportedModes(), ", ", "", "", -1, "...", new TextParsers(3));
        String line = "display " + displayId + ": mode " + modeId + ", " + width + "x" + height
                + " at " + rate + " Hz; it has " + all + "; FPS limit " + prefs.getEffectiveFpsLimit();
        // The line also includes the FPS limit, so a change of limit alone logs a new line even
        // when the display mode stays the same.
        if (Intrinsics.areEqual(line, this.lastDisplayLine)) return;
        this.lastDisplayLine = line;
        Log.i("MW2", line);
    }

    /**
     * Returns 2131689969 while relay mode is "lan" and the engine reports no LAN peers. In every
     * other case it returns the caller's fallback.
     */
    public final int lanMessage(int fallback) {
        return prefs.getRelayMode().equals("lan") && NativeBridge.INSTANCE.nativeLanPeers() == 0 ? 2131689969 : fallback;
    }

    /**
     * Boolean rows use pref ? 1 : 0 as their index, so the first label matches false and the
     * second matches true.
     */
    public final List offOnLabels() {
        return CollectionsKt.listOf(new String[]{getString(2131690165), getString(2131690166)});
    }

    /**
     * Rounds to the nearest pixel. Example: at density 2.75, dp(10) is 27.5, which rounds to 28.
     */
    public final int dp(int value) {
        return MathKt.roundToInt(value * getResources().getDisplayMetrics().density);
    }

    // Lists "<hex id>\t<name>" lines and lets the player pick one.
    public final void showIdPicker(int title, int emptyMessage, Function0 source, Function1 callback) {
        List entries;
        try {
            // Any throw from the source or from parsing drops the whole list, and an empty list
            // leads to the empty-message dialog below.
            Iterable lines = StringsKt.split((CharSequence) source.invoke(), new String[]{"\n"}, false, 0);
            ArrayList parsedEntries = new ArrayList<>();
            entries = parsedEntries;
            for (String line : (Iterable<String>) lines) {
                // The text before the first tab is the id. Without a tab, substringBefore returns
                // the whole line and the name becomes "".
                String hex = StringsKt.substringBefore(line, '\t', line);
                CharsKt.checkRadix(16);
                int length = hex.length();
                UnsignedLong parsed = null;
                if (length != 0) {
                    char first = hex.charAt(0);
                    int start = -1;
                    // A first character below '0' is accepted only when it is '+' followed by more
                    // text, so a leading '-' is rejected. A prefix such as "0x" fails later,
                    // because 'x' is not a hex digit.
                    if (first < '0') {
                        if (length != 1 && first == '+') {
                            start = 1;
                        }
                    } else {
                        start = 0;
                    }
                    if (start >= 0) {
                        long radix = 16;
                        long value = 0L;
                        // The parser starts with a coarse limit. The first time the value passes
                        // it, the limit is replaced by the exact largest unsigned value divided by
                        // 16.
                        long limit = 512409557603043100L;
                        boolean valid = true;
                        for (int index = start; index < length; index++) {
                            int digit = Character.digit((int) hex.charAt(index), 16);
                            if (digit < 0) {
                                valid = false;
                                break;
                            }
                            // Beyond that exact limit, multiplying by 16 would overflow, so the
                            // line is rejected rather than wrapped.
                            if (Long.compareUnsigned(value, limit) > 0) {
                                if (limit != 512409557603043100L) {
                                    valid = false;
                                    break;
                                }
                                limit = Long.divideUnsigned(-1L, radix);
                                if (Long.compareUnsigned(value, limit) > 0) {
                                    valid = false;
                                    break;
                                }
                            }
                            long shifted = value * radix;
                            value = (digit & 0xffffffffL) + shifted;
                            // Adding the digit can still wrap past the unsigned maximum. A sum
                            // that compares below the shifted value shows this happened, and the
                            // line is rejected.
                            if (Long.compareUnsigned(value, shifted) < 0) {
                                valid = false;
                                break;
                            }
                        }
                        if (valid) {
                            parsed = new UnsignedLong(value);
                        }
                    }
                }
                Pair entry;
                if (parsed != null) {
                    Long id = parsed.value;
                    // The name is the text after the first tab, or "" when the line has no tab.
                    String name = StringsKt.substringAfter(line, '\t', "");
                    entry = new Pair(id, name);
                } else {
                    entry = null;
                }
                if (entry != null) {
                    parsedEntries.add(entry);
                }
            }
        } catch (Throwable e) {
            entries = CollectionsKt.emptyList();
        }
        // An empty list shows only the message with a single button. Its dismiss listener is
        // GameDismissListener mode 0, while the picker below uses mode 1.
        if (entries.isEmpty()) {
            DialogBuilder empty = new DialogBuilder(this);
            empty.setMessage(emptyMessage);
            empty.setPositiveButton(2131689630, null);
            empty.params.dismissListener = new GameDismissListener(this, 0);
            empty.show();
            return;
        }
        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
        for (Pair entry : (List<Pair>) entries) {
            long id = ((Number) entry.first).longValue();
            String name = (String) entry.second;
            int sameName;
            if (entries.isEmpty()) {
                sameName = 0;
            } else {
                Iterator iterator = entries.iterator();
                sameName = 0;
                while (iterator.hasNext()) {
                    // The count includes the entry itself, so sameName >= 2 means at least one
                    // other entry has the same name.
                    if (Intrinsics.areEqual(((Pair) iterator.next()).second, name) && ++sameName < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            // Names shared by several entries get the low bits of their id appended.
            if (sameName >= 2) {
                // Example: two entries named Pad with ids 0x1A2B3C and 0x1A2B3D receive the
                // suffixes 2B3C and 2B3D, because only the low 16 bits are shown, as four
                // upper-case hex digits.
                name = getString(2131689980, name,
                        String.format("%04X", Arrays.copyOf(new Object[]{Long.valueOf(id & 0xffffL)}, 1)));
            }
            labels.add(name);
        }
        DialogBuilder picker = new DialogBuilder(this);
        picker.setTitle(title);
        // Labels are built in the same order as entries, so the clicked position indexes the
        // matching entry that DialogClickListener passes to the callback.
        CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
        DialogClickListener listener = new DialogClickListener(callback, entries, this, 0);
        DialogBuilder.Params params = picker.params;
        params.items = items;
        params.itemClickListener = listener;
        params.dismissListener = new GameDismissListener(this, 1);
        picker.show();
    }

    /**
     * The layout and prefs are saved before the engine is asked to stop, so settings survive even
     * if the process ends during shutdown.
     */
    public final void quitGame() {
        overlay.getLayout().save(this);
        prefs.commitPrefs();
        NativeBridge bridge = NativeBridge.INSTANCE;
        if (bridge.isLoaded()) {
            bridge.nativeRequestStop();
        }
        finishAndRemoveTask();
        // ProcessKiller mode 2 is posted 120 ms after the task is finished and removed.
        mainHandler.postDelayed(new ProcessKiller(2), 120L);
    }

    /**
     * setFixedSize makes the surface buffer the size chosen by surfaceSize, and the system scales
     * that buffer to fit the view.
     */
    public final void applySurfaceSize() {
        Pair size = surfaceSize();
        int width = ((Number) size.first).intValue();
        int height = ((Number) size.second).intValue();
        surfaceView.getHolder().setFixedSize(width, height);
    }

    // Writes a run request for the current title and hands the run over to a fresh process.
    public final void relaunchRun(String why) {
        // Prefs are committed first, because the hand-off ends this process shortly afterwards.
        prefs.commitPrefs();
        NativeBridge.INSTANCE.nativeLog(false, "driver: " + why);
        ConfigFlags title = currentTitle();
        // The request is written to a .part file and then renamed, so a reader never sees a
        // half-written run_request.txt. Its three lines are the title name, launchData and
        // contentLevel.
        File request = new File(getFilesDir(), "run_request.txt.part");
        FilesKt.writeText(request, title.name() + "\n" + launchData + "\n" + contentLevel + "\n", Charsets.UTF_8);
        request.renameTo(new File(getFilesDir(), "run_request.txt"));
        startActivity(new Intent(this, HandOffActivity.class)
                .putExtra("process", android.os.Process.myPid())
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
        mainHandler.postDelayed(new ProcessKiller(0), 80L);
    }

    /**
     * An empty game directory falls back to the external files directory, or to internal files
     * when there is none, with "/game" appended.
     */
    public final File saveDirectory() {
        String dir = prefs.getGameDirectory();
        if (dir.length() == 0) {
            File external = getExternalFilesDir(null);
            dir = (external == null ? getFilesDir() : external).getAbsolutePath() + "/game";
        }
        // Saves live under the current title's runtime directory, so each title keeps its own
        // saves folder.
        return new File(currentTitle().runtimeDirFor(new File(dir)), "saves");
    }

    /**
     * The setting is stored first, and then the overlay is reset and shown or hidden to match it.
     */
    public final void setTouchControls(boolean enabled) {
        prefs.getPrefs().edit().putBoolean("touchControls", enabled).apply();
        overlay.reset();
        overlay.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public final void openPauseMenu() {
        // Pad slots and overlay state are reset before the menu takes over input.
        padManager.resetAllSlots();
        overlay.reset();
        NamedSource resume = new NamedSource(getString(2131690041), new MenuAction(this, 1));
        NamedSource graphics = new NamedSource(getString(2131689927), new MenuAction(this, 5));
        ValueRow touchVal = new ValueRow(
                getString(R.string.opt_touch_controls),
                offOnLabels(),
                prefs.getPrefs().getBoolean("touchControls", true) ? 1 : 0,
                false,
                new SettingsCallback2(this, 1)
        );
        NamedSource labelEdit = new NamedSource(getString(R.string.opt_edit_controls), new MenuAction(this, 6));
        NamedSource labelDebug = new NamedSource(getString(R.string.opt_diagnostics), new MenuAction(this, 7));
        ValueRow gamepadVal = new ValueRow(getString(R.string.opt_gamepad),
                offOnLabels(),
                prefs.getPrefs().getBoolean("gamepad", true) ? 1 : 0,
                false,
                new SettingsCallback2(this, 2)
        );
        List items = CollectionsKt.mutableListOf(new Labelled[]{
                resume,
                graphics,
                touchVal,
                labelEdit,
                labelDebug,
                gamepadVal
        });
        // The two quit-and-switch entries appear for a joined match, or for any networked title
        // when live sign-in is on or the relay mode is "server".
        if (isJoinedMatch() || (currentTitle().usesNetwork()
                && (prefs.getPrefs().getBoolean("liveSignIn", false) || prefs.getRelayMode().equals("server")))) {
            items.add(new NamedSource(getString(R.string.advanced_quit_solo_title), new MenuAction(this, 8)));
            items.add(new NamedSource(getString(R.string.advanced_quit_create_title), new MenuAction(this, 9)));
        }
        // Three more quit entries are added only for a joined match in a build that is neither a
        // party build nor a server build.
        if (isJoinedMatch() && !ConfigFlags.partyBuild && !ConfigFlags.serverBuild) {
            items.add(new NamedSource(getString(R.string.advanced_quit_title), new MenuAction(this, 10)));
            items.add(new NamedSource(getString(R.string.advanced_quit_run_title), new MenuAction(this, 11)));
            items.add(new NamedSource(getString(R.string.advanced_quit_multiplex_title), new MenuAction(this, 2)));
        }
        if (isMultiplayerTitle() && ConfigFlags.hasBots) {
            // The bot row has maxBotCount + 1 labels. Index 0 uses the solo text and every other
            // index shows its number, with the stored count clamped into that range.
            int count = SettingsStore.maxBotCount + 1;
            ArrayList botLabels = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                botLabels.add(i == 0 ? getString(R.string.opt_max_bots_solo) : String.valueOf(i));
            }
            ValueRow bots = new ValueRow(getString(R.string.opt_max_bots),
                    botLabels,
                    RangesKt.coerceIn(prefs.getBotCount(), 0, SettingsStore.maxBotCount),
                    false,
                    new SettingsCallback2(this, 0)
            );
            items.add(bots);
        }
        items.add(new NamedSource(getString(R.string.advanced_surprise_title), new MenuAction(this, 3)));
        items.add(new NamedSource(getString(2131690013), new MenuAction(this, 4)));
        OptionPickerOverlay dialog = getOptionPicker();
        NoteEntry note = new NoteEntry(getString(2131689909), items, getString(R.string.game_panel_hint));

        // Rows are cleared on every open. The views are attached only when the picker is not
        // already showing, so opening it while it is open reuses the panel that is already
        // attached.
        dialog.rows.clear();
        if (!dialog.isShowing()) {
            FrameLayout host = dialog.host;
            // The panel width is the smaller of 460 dp and half the host, but at least 300 dp.
            // Example: a 1080 px host at density 2 gives min(920, 540) = 540, raised to 600.
            int w = Math.min(dialog.dp(460), host.getWidth() / 2);
            int min = dialog.dp(300);
            if (w < min) w = min;
            ViewGroup scrim = dialog.root;
            scrim.removeAllViews();
            LinearLayout panel = dialog.panel;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
            lp.setMarginStart(dialog.dp(18));
            lp.topMargin = dialog.dp(40);
            lp.bottomMargin = dialog.dp(10);
            scrim.addView(panel, lp);
            host.addView(scrim, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Clearing the held directions matters because left and right only act when no up or
            // down key is recorded as held.
            dialog.heldDirections = 0;
        }
        dialog.open(note, 0);
    }

    /**
     * Marks the picture as failed. When the player did not choose the driver, an automatic
     * replacement is tried first; if one exists, a notice is stored (onCreate shows a non-empty
     * driverNotice once and then clears it) and the run restarts.
     */
    public final void showRendererFailure(boolean userChose, String reason) {
        pictureFailed = true;
        if (!userChose) {
            String fallbackId = DriverSelection.replaceFailed(this, prefs, driverKey, reason, false);
            if (fallbackId != null) {
                prefs.setDriverNotice(getString(R.string.claim_driver_failed_notice, driverName, reason, fallbackId));
                relaunchRun("the app switched from " + driverName + " to " + fallbackId + " and the run starts again");
                return;
            }
        }

        // The fallback pair may hold a null DriverInfo, which stands for the system default
        // driver. A null pair means no fallback exists, and the message then offers no switch.
        kotlin.Pair fb = DriverSelection.findFallback(this, prefs, driverKey);
        String fallbackName;
        if (fb != null) {
            DriverInfo fallback = (DriverInfo) fb.getFirst();
            fallbackName = fallback != null ? fallback.name : getString(R.string.driver_system_default);
        } else {
            fallbackName = null;
        }

        String what = "";
        try {
            what = NativeBridge.INSTANCE.nativeDriverDescription();
        } catch (Throwable ignored) {
        }

        String sub = fallbackName != null
                ? getString(R.string.rolle_switch_offer, fallbackName)
                : getString(R.string.rolle_switch_offer_dead);
        String gpu = DriverSelection.gpuInfo(this);
        if (what.length() == 0) {
            what = getString(R.string.driver_system_default);
        }
        String message = getString(R.string.rolle_switch_message, reason, gpu, what, sub);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(userChose ? R.string.rolle_switch_title : R.string.driver_switch_auto);
        DialogBuilder.Params params = dialogBuilder.params;
        params.message = message;
        params.cancelable = false;
        dialogBuilder.setNeutralButton(R.string.driver_switch_stay, null);
        if (fallbackName != null) {
            String openLabel = getString(R.string.driver_switch_to, fallbackName);
            GameDialogClickListener listener = new GameDialogClickListener(this, reason, 1);
            params.positiveText = openLabel;
            params.positiveListener = listener;
        }
        if (userChose) {
            dialogBuilder.setNegativeButton(R.string.driver_distrust, new GameClickListener(this, 2));
        } else {
            dialogBuilder.setNegativeButton(2131690013, new GameClickListener(this, 3));
        }
        // Setting the neutral button's listener after show replaces the dialog's own handler, so
        // pressing it no longer dismisses the dialog automatically. DebugMenuClickListener 5
        // decides what happens instead.
        dialogBuilder.show().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new DebugMenuClickListener(this, 5));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Game input is routed in this order: the help overlay, the option picker, the Start and
        // Select chord, then the pad slots. Anything left over, and every event before start or
        // during editing, goes to super.
        if (gameStarted && !overlay.getEditing()) {
            ViewParent parent = helpPanel().root.getParent();
            if (parent != null) {
                GameHelpOverlay help = helpPanel();
                // While help is shown, every gamepad button is consumed. On key up (action 1), Y
                // dismisses with true, while A, B and Start dismiss with false.
                if (KeyEvent.isGamepadButton(event.getKeyCode())) {
                    if (event.getAction() == 1) {
                        int keyCode = event.getKeyCode();
                        if (keyCode == 100) {
                            help.dismiss(true);
                            return true;
                        }
                        if (keyCode == 96 || keyCode == 97 || keyCode == 108) {
                            help.dismiss(false);
                        }
                    }
                    return true;
                }
            }

            if (getOptionPicker().isShowing()) {
                OptionPickerOverlay menu = getOptionPicker();
                // Action 0 is key down. firstDown excludes auto-repeats, so most menu keys act
                // once per press, while up and down move on every repeat.
                boolean down = event.getAction() == 0;
                boolean firstDown = down && event.getRepeatCount() == 0;
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    // Back, B and Escape call showNext. Every case returns true, so these keys
                    // never reach the engine while the menu is open.
                    case 4:
                    case 97:
                    case 111:
                        if (firstDown) {
                            menu.showNext();
                        }
                        return true;
                    // Menu and Start close the picker.
                    case 82:
                    case 108:
                        if (firstDown) {
                            menu.close();
                        }
                        return true;
                    // D-pad centre, Enter and A activate the selected row. A NamedSource runs its
                    // action, and a two-option ValueRow flips its value.
                    case 23:
                    case 66:
                    case 96:
                        if (firstDown) {
                            NoteEntry current = menu.current;
                            Labelled row;
                            if (current != null) {
                                row = (Labelled) CollectionsKt.getOrNull(current.lines, menu.selected);
                            } else {
                                row = null;
                            }
                            if (row instanceof NamedSource) {
                                ((NamedSource) row).source.invoke();
                                return true;
                            }
                            if (row instanceof ValueRow) {
                                ValueRow option = (ValueRow) row;
                                // Index 0 moves +1 and index 1 moves -1, so A toggles a two-option
                                // row. Rows with more options ignore A.
                                if (option.options.size() == 2) {
                                    menu.changeValue(option, option.selectedIndex == 0 ? 1 : -1);
                                }
                                return true;
                            }
                            if (row != null) {
                                // Any other Labelled type is not expected here and throws.
                                throw new NoWhenBranchMatchedException();
                            }
                        }
                        return true;
                    case 19:
                    case 20: {
                        // Up sets bit 1 and down sets bit 2 in heldDirections. The bit is cleared
                        // on key up, which is what arms left and right again.
                        int bit = event.getKeyCode() == 19 ? 1 : 2;
                        int held = menu.heldDirections;
                        menu.heldDirections = down ? held | bit : held & ~bit;
                        if (down) {
                            menu.move(0, bit == 1 ? -1 : 1);
                        }
                        return true;
                    }
                    case 21:
                    case 22:
                        // Left/right only count when no up/down key is held at the press.
                        if (firstDown) {
                            menu.horizontalArmed = menu.heldDirections == 0;
                        }
                        if (down && menu.horizontalArmed) {
                            menu.move(event.getKeyCode() == 21 ? -1 : 1, 0);
                        }
                        return true;
                    // Any other key from a gamepad or joystick source (the full 0x401 or 0x1000010
                    // source bits) is consumed while the menu is open. Other keys go to super.
                    default:
                        if ((event.getSource() & 0x401) != 1025
                                && (event.getSource() & 0x1000010) != 16777232
                                && !super.dispatchKeyEvent(event)) {
                            return false;
                        }
                        return true;
                }
            }

            // Start and Select held together open the pause menu.
            int keyCode = event.getKeyCode();
            if (keyCode == 108 || keyCode == 109) {
                // Select maps to bit 1 and Start to bit 2. The key that completes the chord is
                // consumed, while the first key still falls through to the pad mapping below; for
                // example, Select pressed alone also sets button 32 in its slot.
                int bit = keyCode == 109 ? 1 : 2;
                if (event.getAction() != 0) {
                    startButtonBits = ~bit & startButtonBits;
                } else if ((startButtonBits = bit | startButtonBits) == 3) {
                    startButtonBits = 0;
                    openPauseMenu();
                    return true;
                }
            }

            // Only key events from a gamepad or joystick source reach the slot mapping.
            PadManager pad = padManager;
            if (pad.enabled) {
                int source = event.getSource();
                if ((source & 0x401) == 1025 || (source & 0x1000010) == 16777232) {
                    int button;
                    // D-pad keys use bits 1, 2, 4 and 8, the same bits that onGenericMotionEvent
                    // writes from the hat. Start and Menu map to 16, Select to 32, the stick
                    // clicks to 64 and 128, the shoulders to 256 and 512, and A, B, X and Y to
                    // 4096 through 32768.
                    switch (event.getKeyCode()) {
                        case 19:
                            button = 1;
                            break;
                        case 20:
                            button = 2;
                            break;
                        case 21:
                            button = 4;
                            break;
                        case 22:
                            button = 8;
                            break;
                        case 82:
                        case 108:
                            button = 16;
                            break;
                        case 109:
                            button = 32;
                            break;
                        case 106:
                            button = 64;
                            break;
                        case 107:
                            button = 128;
                            break;
                        case 102:
                            button = 256;
                            break;
                        case 103:
                            button = 512;
                            break;
                        case 96:
                            button = 4096;
                            break;
                        case 97:
                            button = 8192;
                            break;
                        case 99:
                            button = 16384;
                            break;
                        case 100:
                            button = 32768;
                            break;
                        default:
                            button = 0;
                            break;
                    }
                    if (button != 0) {
                        // A device without a slot falls through to super, unlike idle motion
                        // events, which are swallowed.
                        Integer slot = pad.slotFor(event.getDeviceId());
                        if (slot != null) {
                            int index = slot;
                            int action = event.getAction();
                            int[] buttons = pad.slotFlags;
                            // Down sets the bit and up clears it, and each change is pushed at
                            // once. Auto-repeated downs set the same bit again, which has no
                            // further effect.
                            if (action == 0) {
                                buttons[index] |= button;
                                pad.pushPadState(index);
                                return true;
                            }
                            if (action == 1) {
                                buttons[index] &= ~button;
                                pad.pushPadState(index);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final Display currentDisplay() {
        // API 30 and later use the activity's own display; older versions use the window manager's
        // default display.
        return Build.VERSION.SDK_INT >= 30 ? getDisplay() : getWindowManager().getDefaultDisplay();
    }

    // Size of the rendered picture: the surface scaled down, or a 16:9 frame when filling the screen.
    public final Pair surfaceSize() {
        // Any sharpening forces full resolution, so the resolution scale only matters when
        // sharpening is 0.
        SettingsStore settings = prefs;
        float scale;
        if (settings.getSharpening() > 0) {
            scale = 1.0F;
        } else {
            scale = settings.getResolutionScale();
        }
        // Example: a 2400x1080 view at scale 0.75 gives 1800x810. With fillScreen, the width
        // becomes round(810 × 16 / 9) = 1440. Neither side drops below 320x240.
        int height = Math.max(240, MathKt.roundToInt(surfaceView.getHeight() * scale));
        int width;
        if (prefs.getPrefs().getBoolean("fillScreen", false)) {
            width = Math.max(320, MathKt.roundToInt(height * 16.0F / 9.0F));
        } else {
            width = Math.max(320, MathKt.roundToInt(surfaceView.getWidth() * scale));
        }
        return new Pair(Integer.valueOf(width), Integer.valueOf(height));
    }

    public final void onPlayerSwitch(String requested) {
        // The run restarts even when no replacement is found, and the log then says the player
        // switched to nothing else.
        String next = DriverSelection.replaceFailed(this, prefs, driverKey, requested, true);
        relaunchRun("the player switched from " + driverName + " to " + (next == null ? "nothing else" : next) + " and the run starts again");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring the system bars back, so they are hidden again.
        applyImmersive();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Main.Start(this);
        ActivityHook.postActivity(this);
        super.onCreate(savedInstanceState);
        // Prefs must exist before anything else, because every later step reads settings.
        prefs = new SettingsStore(this);
        // The boot trail is deleted once the runtime has started, so a trail left on disk marks a
        // start that never finished.
        CrashTrail.appendBootTrail(this, "game: starting");
        DriverStatus.refreshDrivers(this);

        // The launch arguments carry the title, the launch data and the content level. Launch data
        // and level are kept in fields for applyNativeOptions.
        LaunchArgs launch = BuildSettings.readLaunchArgs(this);
        String fresh = (String) launch.launchData;
        String level = (String) launch.level;
        ConfigFlags want = (ConfigFlags) launch.title;
        // Launch data is used once: the request on disk keeps only the title.
        if (fresh.length() > 0 || level.length() > 0) {
            File request = new File(getFilesDir(), "run_request.txt.part");
            FilesKt.writeText(request, want.name() + "\n\n\n", Charsets.UTF_8);
            request.renameTo(new File(getFilesDir(), "run_request.txt"));
        }
        launchData = fresh;
        contentLevel = level;

        NativeBridge nb = NativeBridge.INSTANCE;
        ConfigFlags loadedTitle = (ConfigFlags) nb.title();
        // When this process already has another title loaded, the full request, including data and
        // level, is written for HandOffActivity, and the process ends at once instead of loading
        // the new title.
        if (loadedTitle != null && loadedTitle != want) {
            File request = new File(getFilesDir(), "run_request.txt.part");
            FilesKt.writeText(request, ((ConfigFlags) launch.title).name() + "\n" + (String) launch.launchData + "\n"
                    + (String) launch.level + "\n", Charsets.UTF_8);
            request.renameTo(new File(getFilesDir(), "run_request.txt"));
            startActivity(new Intent(this, HandOffActivity.class)
                    .putExtra("process", android.os.Process.myPid())
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        // A failed load shows the error with defaults 6, so the dialog has a single button.
        if (!nb.load(want)) {
            String err = nb.loadError();
            String line = getString(R.string.game_load_failed, err == null ? "?" : err);
            showRunError(this, line, false, false, 6);
            return;
        }

        perfSession = new SessionLogger(this, want, prefs);

        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new GameSurfaceCallback(this));
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlay = new TouchOverlayView(this);
        // Saved values are merged onto the default layout by element id. Unknown ids and malformed
        // entries are skipped.
        ControlStore layout = BuildSettings.defaultLayout();
        File layoutFile = new File(getFilesDir(), "controls.json");
        if (layoutFile.exists()) {
            // Keeps every control on screen.
            final float MIN = 0.02f, MAX = 0.98f;
            try {
                String text = FilesKt.readText(layoutFile, Charsets.UTF_8);
                JSONObject root = new JSONObject(text);
                // Files below version 2 are deleted and the defaults are kept.
                int ver = root.optInt("version", 1);
                if (ver >= 2) {
                    JSONArray arr = root.optJSONArray("elements");
                    if (arr != null) {
                        for (int i = 0, n = arr.length(); i < n; i++) {
                            JSONObject saved = arr.optJSONObject(i);
                            if (saved == null) continue;
                            String id = saved.optString("id");
                            ControlElement element = layout.findElement(id);
                            if (element == null) continue;
                            // Values are clamped: position fractions to 0.02..0.98, size to
                            // 32..900 dp and alpha to 0.05..1. Example: a saved x of 1.2 becomes
                            // 0.98.
                            element.xFrac = RangesKt.coerceIn((float) saved.optDouble("x", element.xFrac), MIN, MAX);
                            element.yFrac = RangesKt.coerceIn((float) saved.optDouble("y", element.yFrac), MIN, MAX);
                            element.sizeDp = RangesKt.coerceIn((float) saved.optDouble("size", element.sizeDp), 32f, 900f);
                            element.alpha = RangesKt.coerceIn((float) saved.optDouble("alpha", element.alpha), 0.05f, 1.0f);
                            element.visible = saved.optBoolean("visible", element.visible);
                            element.toggle = saved.optBoolean("toggle", element.toggle);
                        }
                        // Layouts saved before version 3 keep the right stick hidden.
                        if (ver < 3) {
                            ControlElement stick = layout.findElement("right_stick");
                            if (stick != null) stick.visible = false;
                        }
                    }
                } else {
                    try {
                        layoutFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
                // An unreadable layout falls back to the default one.
                layout = BuildSettings.defaultLayout();
            }
        }
        // The talk element is shown only when voice is active and push-to-talk is on, which is its
        // default.
        overlay.setLayout(layout);
        ControlElement talk = overlay.getLayout().findElement("talk");
        if (talk != null) talk.visible = isVoiceActive() && prefs.getPrefs().getBoolean("voicePushToTalk", true);
        overlay.setVisibility(prefs.getPrefs().getBoolean("touchControls", true) ? View.VISIBLE : View.GONE);
        // MenuAction 15 runs after the layout is edited, and SettingsCallback2 11 runs when the
        // selected control changes.
        overlay.setOnLayoutEdited(new MenuAction(this, 15));
        overlay.setOnSelectionChanged(new SettingsCallback2(this, 11));
        root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        hudContainer = new FrameLayout(this);
        // The HUD starts hidden when showStats is false.
        hudContainer.setVisibility(prefs.getPrefs().getBoolean("showStats", true) ? View.VISIBLE : View.GONE);

        statsText = new TextView(this);
        statsText.setTextColor(Color.argb(245, 255, 236, 214));
        statsText.setTextSize(10);
        statsText.setTypeface(Typeface.MONOSPACE);
        statsText.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(215, 20, 20, 23));
        bg.setCornerRadius(dp(10));
        bg.setStroke(dp(1), Color.argb(170, 255, 122, 26));
        statsText.setBackground(bg);
        // Each clickable HUD part has its own DebugMenuClickListener mode: 1 for the stats line, 2
        // for the expanded card, 3 for collapse and 4 for exit.
        statsText.setOnClickListener(new DebugMenuClickListener(this, 1));
        hudContainer.addView(statsText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));

        hudExpandedCard = new LinearLayout(this);
        hudExpandedCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Color.argb(235, 20, 20, 23));
        cardBg.setCornerRadius(dp(12));
        cardBg.setStroke(dp(1), Color.argb(200, 255, 122, 26));
        hudExpandedCard.setBackground(cardBg);
        hudExpandedCard.setPadding(dp(14), dp(10), dp(14), dp(10));
        // The expanded card starts hidden; only the compact stats line shows at first.
        hudExpandedCard.setVisibility(View.GONE);
        hudExpandedCard.setOnClickListener(new DebugMenuClickListener(this, 2));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(getString(R.string.hud_expanded_title));
        title.setTextColor(Color.argb(255, 255, 122, 26));
        title.setTextSize(11);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView closeButton = new TextView(this);
        closeButton.setText("  " + getString(R.string.hud_collapse));
        closeButton.setTextColor(Color.argb(200, 148, 163, 184));
        closeButton.setTextSize(10);
        closeButton.setTypeface(Typeface.MONOSPACE);
        closeButton.setOnClickListener(new DebugMenuClickListener(this, 3));
        TextView exitButton = new TextView(this);
        exitButton.setText(" " + getString(R.string.hud_exit));
        exitButton.setTextColor(Color.argb(230, 245, 158, 11));
        exitButton.setTextSize(10);
        exitButton.setTypeface(Typeface.MONOSPACE);
        exitButton.setOnClickListener(new DebugMenuClickListener(this, 4));
        buttons.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(exitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hudExpandedCard.addView(buttons);

        hudDetailText = new TextView(this);
        hudDetailText.setTextColor(Color.argb(240, 226, 232, 240));
        hudDetailText.setTextSize(9.5f);
        hudDetailText.setTypeface(Typeface.MONOSPACE);
        hudDetailText.setPadding(0, dp(6), 0, 0);
        hudExpandedCard.addView(hudDetailText);

        hudContainer.addView(hudExpandedCard, new FrameLayout.LayoutParams(dp(320), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        FrameLayout.LayoutParams hudLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        hudLp.topMargin = dp(6);
        hudLp.setMarginStart(dp(8));
        root.addView(hudContainer, hudLp);

        // The menu button sits at the top end corner, half transparent, and runs MenuAction 16
        // when pressed.
        String menuLabel = getString(2131689909);
        MenuAction openMenu = new MenuAction(this, 16);
        Button button = new Button(this);
        button.setText(menuLabel);
        button.setTextSize(11.0F);
        button.setAlpha(0.55F);
        button.setPadding(dp(12), dp(4), dp(12), dp(4));
        button.setMinHeight(dp(34));
        button.setMinWidth(dp(64));
        button.setOnClickListener(new ActionClickListener(0, openMenu));
        menuButton = button;
        FrameLayout.LayoutParams menuLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        menuLp.topMargin = dp(6);
        menuLp.setMarginEnd(dp(6));
        root.addView(button, menuLp);

        // The boot card starts hidden. Its title, progress bar and status text are kept in fields
        // for other code to fill in.
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable bootBg = new GradientDrawable();
        bootBg.setColor(Color.argb(235, 20, 20, 23));
        bootBg.setCornerRadius(dp(12));
        bootBg.setStroke(dp(1), Color.argb(200, 255, 122, 26));
        card.setBackground(bootBg);
        card.setPadding(dp(18), dp(14), dp(18), dp(14));
        card.setVisibility(View.GONE);
        bootCard = card;
        TextView bootTitleView = new TextView(this);
        bootTitleView.setTextColor(Color.argb(255, 255, 236, 214));
        bootTitleView.setTextSize(15.0F);
        bootTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        bootTitleView.setGravity(Gravity.CENTER);
        bootTitle = bootTitleView;
        bootCard.addView(bootTitleView);
        ProgressBar bar = bootProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barLp.topMargin = dp(10);
        barLp.bottomMargin = dp(10);
        bootCard.addView(bar, barLp);
        TextView bootStatusView = new TextView(this);
        bootStatusView.setTextColor(Color.argb(230, 226, 232, 240));
        bootStatusView.setTextSize(12.0F);
        bootStatusView.setGravity(Gravity.CENTER);
        bootStatus = bootStatusView;
        bootCard.addView(bootStatusView);
        root.addView(bootCard, new FrameLayout.LayoutParams(
                dp(360), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setContentView(root);

        // The system bars are hidden as soon as the content view exists.
        applyImmersive();
        // The screen stays on, sustained performance mode is requested, and the window mode is
        // matched to the effective FPS limit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSustainedPerformanceMode(true);
        BuildSettings.applyWindowMode(getWindow(), currentDisplay(), prefs.getEffectiveFpsLimit());
        logDisplayMode();
        // Display changes are delivered on the main handler. onDestroy unregisters the listener.
        getSystemService(DisplayManager.class).registerDisplayListener(displayListener, mainHandler);
        // GameTask 0 runs 5 s after creation.
        mainHandler.postDelayed(new GameTask(this, 0), 5000L);

        Vibrator defaultVibrator;
        // API 31 and later get the default vibrator from VibratorManager. When no vibrator is
        // found, the field stays null and updateVibration returns immediately.
        if (Build.VERSION.SDK_INT >= 31) {
            Object service = getSystemService("vibrator_manager");
            VibratorManager vm = service instanceof VibratorManager ? (VibratorManager) service : null;
            defaultVibrator = vm != null ? vm.getDefaultVibrator() : null;
        } else {
            Object service = getSystemService("vibrator");
            defaultVibrator = service instanceof Vibrator ? (Vibrator) service : null;
        }
        vibrator = defaultVibrator;

        // The listener is set before nativeInit, so callbacks made from that point on reach this
        // activity.
        nb.setListener(this);
        File external = getExternalFilesDir(null);
        // The engine receives the internal files directory, the external files directory (internal
        // when there is none), the cache directory and the native library directory.
        nb.nativeInit(getFilesDir().getAbsolutePath(),
                (external == null ? getFilesDir() : external).getAbsolutePath(),
                getCacheDir().getAbsolutePath(),
                getApplicationInfo().nativeLibraryDir, this);
        DriverSelection.logDiagnostics(this);

        // Tries each game library in turn; the run only fails when none of them loads.
        String loadError = null;
        // When debugEnabled is false, no library is tried here and loadError stays null.
        if (GameLibraries.debugEnabled) {
            boolean loaded = false;
            List found = GameLibraries.findLibraryFiles(this, want.libraryKey());
            // Candidates are sorted by InstalledFirstComparator. The first library that returns an
            // empty error string ends the loop.
            List tries = CollectionsKt.sortedWith(found, new InstalledFirstComparator(this, want));
            for (Object item : tries) {
                File library = (File) item;
                String err;
                try {
                    err = NativeBridge.INSTANCE.nativeLoadGame(library.getAbsolutePath());
                } catch (Throwable t) {
                    String message = t.getMessage();
                    err = message != null ? message : t.toString();
                }
                if (err.length() == 0) {
                    loaded = true;
                    loadError = null;
                    break;
                }
                // Remembers a library the phone refused so it is not offered again.
                if (GameLibraries.isCompatible(this, want.libraryKey(), library) && !GameLibraries.isRefused(this, library)) {
                    try {
                        // The refused list lives at files/game-code/refused, one key per line,
                        // appended only for a compatible library that is not already listed.
                        File refusedFile = new File(new File(getFilesDir(), "game-code"), "refused");
                        File parent = refusedFile.getParentFile();
                        if (parent != null) parent.mkdirs();
                        String key = GameLibraries.fileKey(library);
                        FilesKt.appendText(refusedFile, key + "\n", Charsets.UTF_8);
                    } catch (Exception ignored) {
                    }
                }
                // Only the first failure's message is kept; later failures do not overwrite it.
                if (loadError == null) {
                    loadError = KitBuilder.INSTANCE.isSupported(this)
                            ? getString(R.string.game_library_refused, err, getString(R.string.opt_game_library_rebuild))
                            : getString(R.string.game_library_load_failed, err);
                }
            }
            // When no library file was found at all, the missing message is used, in a version
            // that depends on whether KitBuilder is supported.
            if (!loaded && loadError == null) {
                loadError = getString(KitBuilder.INSTANCE.isSupported(this)
                        ? R.string.game_library_missing
                        : R.string.game_library_missing_stock);
            }
        }
        if (loadError != null) {
            // Retry is offered only when KitBuilder is supported, and defaults 4 removes open
            // settings.
            showRunError(this, loadError, KitBuilder.INSTANCE.isSupported(this), false, 4);
            return;
        }

        // Options are sent after the game library loads and before the driver is selected and the
        // runtime starts.
        applyNativeOptions();

        String driverDir = prefs.getDriverDirectory();
        String driverLibName = prefs.getPrefs().getString("driverLibrary", "");
        if (driverLibName == null) driverLibName = "";
        // A custom driver needs both a directory and a library name. Otherwise empty strings
        // select the default driver.
        if (driverDir.length() > 0 && driverLibName.length() > 0) {
            NativeBridge.INSTANCE.nativeSelectDriver(driverDir, driverLibName);
        } else {
            NativeBridge.INSTANCE.nativeSelectDriver("", "");
        }

        // driverKey and driverName are set here, before any later step can report a failure that
        // uses them.
        kotlin.Pair selected = DriverSelection.findSelected(this, prefs, DriverSelection.loadCatalog(this));
        DriverInfo driverSelection = (DriverInfo) selected.getFirst();
        String driverSelectedId = (String) selected.getSecond();
        this.driverKey = driverSelectedId;
        this.driverName = driverSelection != null ? driverSelection.name : getString(R.string.driver_system_default);

        // Records this process as a run on the selected driver, replacing any older entry for the same pid.
        int myPid = android.os.Process.myPid();
        ArrayList otherRuns = new ArrayList<>();
        for (Object run : prefs.getDriverRuns()) {
            if (((DriverRun) run).pid != myPid) {
                otherRuns.add(run);
            }
        }
        // Example: with runs recorded for pids 100 and 200, a process with pid 200 keeps only the
        // entry for 100 and adds its own, with the flag false.
        prefs.setDriverRuns(new ArrayList(CollectionsKt.plus(otherRuns, new DriverRun(myPid, driverSelectedId, false))));
        String what = driverSelection != null ? driverSelection.name : "the phone's own driver";
        String how = prefs.isDriverChoiceMade() ? "the player's choice" : "the app's choice";
        // A driver without a verdict is logged as untested.
        String prior = (String) prefs.getDriverVerdicts().get(driverSelectedId);
        NativeBridge.INSTANCE.nativeLog(false, "driver: this run is on " + what + " [" + driverSelectedId + "], " + how
                + "; on this phone so far: " + (prior == null ? "untested" : prior));

        for (String line : (ArrayList<String>) prefs.getDriverChecks()) {
            NativeBridge.INSTANCE.nativeLog(false, "driver: " + line);
        }

        // A driver already judged "good" on this phone skips the picture check: it is marked
        // confirmed and the engine is told the picture has settled.
        if ("good".equals(prefs.getDriverVerdicts().get(driverSelectedId))) {
            pictureConfirmed = true;
            NativeBridge.INSTANCE.nativePictureSettled();
        }

        // A stored driver notice is shown once and then cleared, so it does not appear again on
        // the next start.
        String notice = prefs.getPrefs().getString("driverNotice", "");
        if (notice == null) notice = "";
        if (notice.length() != 0) {
            prefs.setDriverNotice("");
            DialogBuilder nd = new DialogBuilder(this);
            nd.setTitle(2131689816);
            nd.params.message = notice;
            nd.setPositiveButton(2131689630, new GameClickListener(this, 1));
            nd.show();
        }

        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this, 0));

        String installDir = prefs.getGameDirectory();
        // The runtime starts only when a game directory is set and the engine reports the game as
        // installed there. Otherwise the method falls through to the generic error at the end.
        if (installDir.length() != 0) {
            NativeBridge bridge = NativeBridge.INSTANCE;
            if (bridge.nativeGameInstalled(installDir)) {
                String disc = prefs.getDiscImage();
                // When the disc image needs refreshing and none can be resolved, the error offers
                // only the settings button (defaults 2 clears retry).
                if (BuildSettings.needsDiscRefresh(installDir, disc)) {
                    disc = BuildSettings.resolveDiscImage(this, prefs, false);
                    if (disc == null) {
                        String why = SetupState.getCurrentErrorMessage(this);
                        if (why == null) why = getString(R.string.game_disc_needed);
                        showRunError(this, getString(R.string.game_disc_repair_prompt, why), false, true, 2);
                        return;
                    }
                    try {
                        bridge.nativeLog(false, "app: the game folder had no disc image set; took " + disc + " again");
                    } catch (Throwable ignored) {
                    }
                }
                // copyDiscImage returns the staged path, or null when the image cannot be read,
                // and null stops the start.
                if (disc.length() > 0) {
                    String staged = BuildSettings.copyDiscImage(this, disc);
                    if (staged == null) {
                        showRunError(this, getString(R.string.disc_unreadable, BuildSettings.discErrorName(this, disc)), false, false, 6);
                        return;
                    }
                    NativeBridge.INSTANCE.nativeSetOption("MW2_DISC_IMAGE", staged);
                }

                // The installer disc follows the same rules as the game disc and goes into its own
                // option.
                String installerIso = prefs.getInstallDiscImage();
                if (installerIso.length() > 0) {
                    String staged = BuildSettings.copyDiscImage(this, installerIso);
                    if (staged == null) {
                        showRunError(this, getString(R.string.disc_unreadable, BuildSettings.discErrorName(this, installerIso)), false, false, 6);
                        return;
                    }
                    NativeBridge.INSTANCE.nativeSetOption("MW2_INSTALL_DISC_IMAGE", staged);
                }

                // Copies each bundled camo pack whose pack.json differs from the installed one.
                if (isHostedMatch()) {
                    AssetManager am = getAssets();
                    String[] classes;
                    try {
                        String[] listed = getAssets().list("camos");
                        classes = listed != null ? listed : new String[0];
                    } catch (Throwable ignored) {
                        classes = new String[0];
                    }
                    for (String cls : classes) {
                        byte[] packBytes;
                        try (InputStream in = am.open("camos/" + cls + "/pack.json")) {
                            packBytes = ByteStreamsKt.readBytes(in);
                        } catch (Throwable ignored) {
                            continue;
                        }
                        try {
                            File dir = BuildSettings.camosDir(installDir);
                            File dest = new File(dir, cls);
                            File packFile = new File(dest, "pack.json");
                            // A pack is re-extracted when its pack.json is missing or differs byte
                            // for byte from the bundled one. A failure in one pack leaves the
                            // others unaffected.
                            if (!packFile.isFile() || !Arrays.equals(FilesKt.readBytes(packFile), packBytes)) {
                                FilesKt.deleteRecursively(dest);
                                BuildSettings.extractAsset(this, "camos/" + cls, dest);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }

                CrashTrail.appendBootTrail(this, "game: handing over to the runtime");

                // The runtime directory is created before nativeStart receives its path.
                File runtimeDir = currentTitle().runtimeDirFor(new File(installDir));
                runtimeDir.mkdirs();
                NativeBridge starter = NativeBridge.INSTANCE;
                String runtimePath = runtimeDir.getAbsolutePath();
                // On failure, the engine's status text becomes the message, with string 2131689786
                // used when the text is empty.
                if (!starter.nativeStart(installDir, runtimePath)) {
                    String err = starter.nativeStatus();
                    if (err.length() == 0) err = getString(2131689786);
                    showRunError(this, err, false, false, 6);
                    return;
                }

                // Set only after a successful start. Pause, resume, input dispatch and onDestroy
                // all check it.
                gameStarted = true;
                GameHelpOverlay help = helpPanel();
                // Help is shown on the first run only, and only when it is not already attached.
                if (!help.prefs.getPrefs().getBoolean("seenGameHelp", false) && help.root.getParent() == null) {
                    FrameLayout helpView = help.root;
                    FrameLayout.LayoutParams helpLp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    help.host.addView(helpView, helpLp);
                }

                startForegroundService(new Intent(this, GameService.class));
                // The trail is deleted only at this point, once the start has succeeded.
                CrashTrail.deleteBootTrail(this);

                boolean gamepadEnabled = prefs.getPrefs().getBoolean("gamepad", true);
                PadManager pad = padManager;
                pad.setEnabled(gamepadEnabled);
                // The device listener is registered once. The stored InputManager is what
                // onDestroy uses to unregister it.
                if (pad.inputManager == null) {
                    InputManager inputManager = getSystemService(InputManager.class);
                    if (inputManager != null) {
                        Handler inputHandler = new Handler(Looper.getMainLooper());
                        inputManager.registerInputDeviceListener(pad.deviceListener, inputHandler);
                        pad.inputManager = inputManager;
                    }
                }
                // Rescanning assigns slots for controllers that were already connected before the
                // listener was registered.
                pad.rescanDevices();

                applyLookSettings();

                running = true;
                // A daemon thread, so it never keeps the JVM alive by itself.
                Thread monitor = new Thread(new GameTask(this, 2));
                monitor.setDaemon(true);
                monitor.setName("mw2-hw-monitor");
                monitor.start();
                hwMonitor = monitor;

                // Marks when the run started, just before the refresh task begins.
                startedAt = SystemClock.elapsedRealtime();
                mainHandler.post(refreshTask);

                // GameTask 1 runs 2.5 s after start, and only when isOnlineReady is false.
                if (!isOnlineReady()) {
                    mainHandler.postDelayed(new GameTask(this, 1), 2500L);
                }
                return;
            }
        }
        // Reached when no game directory is set or the game is not installed in it.
        showRunError(this, getString(2131689785), false, false, 6);
    }

    @Override
    public final void onDestroy() {
        // The monitor thread is stopped, every posted job is removed and all listeners are
        // dropped, so nothing calls back into the destroyed activity.
        super.onDestroy();
        running = false;
        Thread monitor = hwMonitor;
        if (monitor != null) monitor.interrupt();
        hwMonitor = null;
        mainHandler.removeCallbacksAndMessages(null);
        getSystemService(DisplayManager.class).unregisterDisplayListener(displayListener);
        PadManager pad = padManager;
        InputManager inputManager = pad.inputManager;
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(pad.deviceListener);
        }
        pad.inputManager = null;
        NativeBridge nb = NativeBridge.INSTANCE;
        nb.setListener(null);
        // The service is stopped and the process ends only after a real start and when the
        // activity is not being recreated for a configuration change.
        if (gameStarted && !isChangingConfigurations()) {
            stopService(new Intent(this, GameService.class));
            nb.nativeRequestStop();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // Motion events follow the same rules as keys: the option picker first, then the pad
        // slots, and super for anything else, before start or while editing.
        if (gameStarted && !overlay.getEditing()) {
            if (getOptionPicker().isShowing()) {
                OptionPickerOverlay menu = getOptionPicker();
                boolean handled = true;
                // Non-joystick motion goes to super. Joystick events are consumed while the menu
                // is open.
                if ((event.getSource() & 0x1000010) != 16777232) {
                    if (!super.onGenericMotionEvent(event)) {
                        handled = false;
                    }
                } else if (event.getAction() == 2) {
                    // Each direction comes from the hat axis and, judging by the arguments passed,
                    // falls back to the left stick.
                    int dx = OptionPickerOverlay.direction(event.getAxisValue(15), event.getAxisValue(0));
                    int dy = OptionPickerOverlay.direction(event.getAxisValue(16), event.getAxisValue(1));
                    // Movement is edge-triggered: a step happens only when the direction changes,
                    // so a stick held steady moves once. Horizontal steps need the vertical
                    // direction to be neutral.
                    int moveX = dx != menu.lastX && dy == 0 ? dx : 0;
                    if (moveX != 0) {
                        menu.move(moveX, 0);
                    }
                    if (dy != menu.lastY && dy != 0) {
                        menu.move(0, dy);
                    }
                    menu.lastX = dx;
                    menu.lastY = dy;
                }
                return handled;
            }
            PadManager pad = padManager;
            // Only joystick move events (action 2) feed the pad slots.
            if (pad.enabled && (event.getSource() & 0x1000010) == 16777232 && event.getAction() == 2) {
                float leftX = PadManager.axis(event, 0);
                float leftY = PadManager.axis(event, 1);
                InputDevice device = event.getDevice();
                float rightX;
                // The right stick uses Z and RZ when the device reports a Z range, and RX and RY
                // otherwise.
                if ((device != null ? device.getMotionRange(11, event.getSource()) : null) != null) {
                    rightX = PadManager.axis(event, 11);
                } else {
                    rightX = PadManager.axis(event, 12);
                }
                InputDevice rightYDevice = event.getDevice();
                float rightY;
                if ((rightYDevice != null ? rightYDevice.getMotionRange(14, event.getSource()) : null) != null) {
                    rightY = PadManager.axis(event, 14);
                } else {
                    rightY = PadManager.axis(event, 13);
                }
                // Triggers read LTRIGGER and RTRIGGER, falling back to BRAKE and GAS when the
                // primary axis reads 0 or less.
                float ltrigger = event.getAxisValue(17);
                float leftTrigger = ltrigger > 0.0F ? ltrigger : event.getAxisValue(23);
                float rtrigger = event.getAxisValue(18);
                float rightTrigger = rtrigger > 0.0F ? rtrigger : event.getAxisValue(22);
                float hatX = event.getAxisValue(15);
                float hatY = event.getAxisValue(16);
                // An idle event from a pad without a slot is swallowed.
                if (leftX == 0.0F && leftY == 0.0F && rightX == 0.0F && rightY == 0.0F && leftTrigger <= 0.1F
                        && rightTrigger <= 0.1F && Math.abs(hatX) <= 0.5F && Math.abs(hatY) <= 0.5F) {
                    PadSlots slots = pad.deviceSlots;
                    IndexedRef slot = (IndexedRef) ((LinkedHashMap) slots.devices).get(event.getDeviceId());
                    if ((slot != null ? Integer.valueOf(slot.index) : null) == null) {
                        return true;
                    }
                }
                Integer slotIndex = pad.slotFor(event.getDeviceId());
                if (slotIndex != null) {
                    int index = slotIndex;
                    float[] sticks = pad.slotAxes[index];
                    sticks[0] = leftX;
                    // Both Y axes are negated, so pushing a stick up gives a positive value.
                    sticks[1] = -leftY;
                    sticks[2] = pad.invertX ? -rightX : rightX;
                    pad.slotAxes[index][3] = -rightY;
                    // Triggers are clamped to 0..1 and scaled to 0..255, truncated: 0.5 becomes
                    // 127.
                    pad.slotSticks[index][0] = (int) (RangesKt.coerceIn(leftTrigger, 0.0F, 1.0F) * 255.0F);
                    pad.slotSticks[index][1] = (int) (RangesKt.coerceIn(rightTrigger, 0.0F, 1.0F) * 255.0F);
                    int[] buttons = pad.slotFlags;
                    // Every motion event rewrites the low four bits from the hat, replacing any
                    // d-pad bits set by key events: left sets 4, right 8, up 1 and down 2.
                    int bits = buttons[index] & ~0xf;
                    if (hatX < -0.5F) {
                        bits |= 4;
                    }
                    if (hatX > 0.5F) {
                        bits |= 8;
                    }
                    if (hatY < -0.5F) {
                        bits |= 1;
                    }
                    buttons[index] = hatY > 0.5F ? bits | 2 : bits;
                    pad.pushPadState(index);
                    return true;
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public final void onNextTitle(String executable, String launchData) {
        ConfigFlags next = null;
        // The next title is the flavor whose executable matches exactly. An unknown executable is
        // ignored.
        Iterator iterator = ConfigFlags.flavors.iterator();
        while (iterator.hasNext()) {
            ConfigFlags candidate = (ConfigFlags) iterator.next();
            if (candidate.executable.equals(executable)) {
                next = candidate;
                break;
            }
        }
        if (next == null) return;
        File partFile = new File(getFilesDir(), "run_request.txt.part");
        // The request carries the title and the launch data, with an empty level line, and is
        // renamed into place so it is never half written.
        FilesKt.writeText(partFile, next.name() + "\n" + launchData + "\n\n", Charsets.UTF_8);
        partFile.renameTo(new File(getFilesDir(), "run_request.txt"));
        startActivity(new Intent(this, HandOffActivity.class)
                .putExtra("process", android.os.Process.myPid())
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    public final void onNotice(String text) {
        // Posted to the main handler, so the HUD changes happen on the main thread whatever thread
        // the engine calls from. Notices use HudMessageTask mode 0 and status lines use mode 1.
        mainHandler.post(new HudMessageTask(this, text, 0));
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (!gameStarted) return;
        // The engine is paused, touch and gyro input stop, rumble is zeroed and cancelled, the
        // refresh task is removed, and the layout and prefs are saved.
        NativeBridge.INSTANCE.nativeSetPaused(true);
        overlay.reset();
        ((GyroLook) gyroLook.getValue()).setActive(false);
        PerfSample state = vibeState;
        // Clearing both the target and the current level means the next rumble request starts from
        // rest.
        state.target = 0;
        state.current = 0;
        mainHandler.removeCallbacks(vibrationTask);
        try {
            Vibrator vibrator = this.vibrator;
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Throwable ignored) {
        }
        mainHandler.removeCallbacks(refreshTask);
        overlay.getLayout().save(this);
        prefs.commitPrefs();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed is set before applyLookSettings runs below, so the gyro can switch back on.
        resumed = true;
        applyImmersive();
        if (!gameStarted) return;
        NativeBridge nb = NativeBridge.INSTANCE;
        nb.nativeSetPaused(false);
        // After unpausing, the engine restores its memory, and pads and look settings are
        // reapplied from the current prefs.
        nb.nativeRestoreMemory();
        boolean enabled = prefs.getPrefs().getBoolean("gamepad", true);
        padManager.setEnabled(enabled);
        padManager.rescanDevices();
        applyLookSettings();
        startedAt = SystemClock.elapsedRealtime();
        // The task is removed before being posted again, so resuming never queues it twice.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.post(refreshTask);
    }

    @Override
    public final void onRumble(int pad, int left, int right) {
        // Only pad 0 rumbles, and only while vibration is enabled. The stronger motor wins: left
        // 100 and right 180 give 180.
        if (prefs.getPrefs().getBoolean("vibration", true) && pad == 0) {
            int level = Math.max(left, right);
            mainHandler.post(new BrightnessTask(this, level));
        }
    }

    @Override
    public final void onStatus(String text) {
        mainHandler.post(new HudMessageTask(this, text, 1));
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        NativeBridge nb = NativeBridge.INSTANCE;
        // Trim requests are forwarded only at RUNNING_LOW (10) or above, and only when the library
        // is loaded.
        if (nb.isLoaded() && level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            nb.nativeTrimMemory(level);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersive();
        }
    }

    // Copies the bundled shader cache over ours when there is none, or when the bundled one has
    // the same header and more pipelines.
    public final void seedShaderCache(File dest) {
        SeedCounts src = null;
        try {
            InputStream in = getAssets().open("shader_cache.bin");
            src = readSeedCounts(in);
        } catch (Exception ignored) {
        }
        if (src == null) return;

        SeedCounts ours;
        // A file shorter than the 16-byte header counts as having no cache.
        if (dest.exists() && dest.length() >= 16L) {
            try {
                ours = readSeedCounts(new FileInputStream(dest));
            } catch (Exception e) {
                ours = null;
            }
        } else {
            ours = null;
        }

        int bundled = src.pipelines;
        // Example: the bundled cache has 500 pipelines and ours has 300 with the same magic and
        // version, so it is copied; with 600 ours is kept. A different magic or version also keeps
        // ours, while an unreadable cache of ours is replaced.
        if (ours != null && (src.magic != ours.magic || src.version != ours.version || bundled <= ours.pipelines)) {
            return;
        }

        // The asset is opened a second time, because readSeedCounts closed the first stream.
        try (InputStream in = getAssets().open("shader_cache.bin")) {
            try (FileOutputStream out = new FileOutputStream(dest)) {
                ByteStreamsKt.copyTo(in, out, 8192);
            }
        } catch (Exception ignored) {
            return;
        }
        Log.i("MW2", "Shader seed: bundled " + bundled + " pipelines replaces " + (ours != null ? ours.pipelines : 0));
    }

    // Applies a settings change and rebuilds the graphics menu unless the preset is 4.
    public final void onOptionsChanged(Function0 mutation) {
        // The preset is read before the mutation runs, so a change made while preset 4 was active
        // does not rebuild the menu, even if the mutation changes the preset.
        int graphicsPreset = prefs.getGraphicsPreset();
        mutation.invoke();
        if (graphicsPreset != 4) {
            getOptionPicker().reopen(buildGraphicsMenu());
        }
    }

    public final void applyDepthOfField() {
        if (ConfigFlags.hasDepthOfField) {
            NativeBridge.INSTANCE.nativeApplyOption("MW2_DOF", prefs.isDepthOfField() ? "1" : "0");
        }
    }

    public final void applyFov() {
        // When online ready, the FOV goes to the engine with a minimum of 65. Otherwise it goes as
        // a console command unclamped: 60 sends "65" in the first case and "cg_fov 60" in the
        // second.
        if (isOnlineReady()) {
            int fov = prefs.getFov();
            NativeBridge.INSTANCE.nativeApplyOption("MW2_FOV", String.valueOf(fov < 65 ? 65 : fov));
        } else {
            NativeBridge.INSTANCE.nativeRunConsoleCommand("cg_fov " + prefs.getFov());
        }
    }

    public final void applyFpsLimit() {
        // Auto mode and a fixed limit use separate keys, so only one of the two is sent per call.
        if (prefs.isAutoFps()) {
            NativeBridge.INSTANCE.nativeApplyOption("MW2_FPS_AUTO", "1");
        } else {
            NativeBridge.INSTANCE.nativeApplyOption("MW2_FPS_LIMIT", String.valueOf(prefs.getEffectiveFpsLimit()));
        }
    }

    public final void applyLookSettings() {
        // Degrees per centimetre of finger travel, converted to degrees per pixel.
        float degPerPx = prefs.getPrefs().getFloat("touchLookDegreesPerCm", 13.0F) * 2.54F
                / getResources().getDisplayMetrics().densityDpi;
        NativeBridge nb = NativeBridge.INSTANCE;
        // Example: 13 degrees per cm at 440 dpi gives 13 × 2.54 / 440 ≈ 0.075 degrees per pixel. A
        // vertical factor of 0.8 makes that 0.06.
        float vFactor = prefs.getPrefs().getFloat("touchLookVertical", 1.0F) * degPerPx;
        float aim = prefs.getPrefs().getFloat("touchLookAiming", 1.0F);
        nb.nativeLookSettings(degPerPx, vFactor, aim, prefs.getGyroMode());
        SharedPreferences sharedPrefs = prefs.getPrefs();
        // Y inversion uses lookInvertY when it is stored, and falls back to the lookInvert key
        // otherwise.
        BoolPair invert = new BoolPair(sharedPrefs.getBoolean("lookInvertX", false),
                sharedPrefs.contains("lookInvertY") ? sharedPrefs.getBoolean("lookInvertY", false) : sharedPrefs.getBoolean("lookInvert", false));
        overlay.setLookInvert(invert);
        GyroLook gyro = (GyroLook) gyroLook.getValue();
        gyro.setAxisMode(invert);
        // Gyro sensitivity comes from gyroSensitivity, and the gyro runs only after start, while
        // resumed and with a non-zero gyro mode.
        padManager.invertX = prefs.getPrefs().getBoolean("padInvertX", false);
        ((GyroLook) gyroLook.getValue()).setSensitivity(prefs.getPrefs().getFloat("gyroSensitivity", 1.0F));
        ((GyroLook) gyroLook.getValue()).setActive(gameStarted && resumed && prefs.getGyroMode() != 0);
    }

    public final void applyNativeOptions() {
        NativeBridge nb = NativeBridge.INSTANCE;
        String on = "1";
        // Options set here through nativeSetOption take effect for the run about to start. The
        // apply methods change single options on a running engine.
        nb.nativeSetOption("MW2_FULLSCREEN", "1");

        String voiceLanguage = prefs.getPrefs().getString("voiceLanguage", "");
        if (voiceLanguage == null) {
            voiceLanguage = "";
        }
        Locale locale = Locale.getDefault();
        kotlin.Pair langLoc;
        // The language comes from the system locale when localeLanguage is set, or from the stored
        // voice language on a server build when that tag is known. Otherwise both options are sent
        // as empty strings.
        if (ConfigFlags.localeLanguage) {
            langLoc = VoiceLocales.INSTANCE.resolveLocale(locale);
        } else if (ConfigFlags.serverBuild && VoiceLocales.INSTANCE.getVoiceTags().contains(voiceLanguage)) {
            langLoc = VoiceLocales.INSTANCE.resolveLocale(Locale.forLanguageTag(voiceLanguage));
        } else {
            langLoc = null;
        }
        if (langLoc == null) {
            langLoc = new kotlin.Pair(null, null);
        }
        Integer lang = (Integer) langLoc.getFirst();
        Integer loc = (Integer) langLoc.getSecond();
        String langText = lang != null ? lang.toString() : null;
        nb.nativeSetOption("MW2_LANGUAGE", langText == null ? "" : langText);
        String locText = loc != null ? loc.toString() : null;
        nb.nativeSetOption("MW2_LOCALE", locText == null ? "" : locText);

        // MW2_NET_LINK is sent only for a joined match.
        if (isJoinedMatch()) {
            nb.nativeSetOption("MW2_NET_LINK", "1");
        }
        // Both options are negative: an empty string leaves audio and MSAA on, and "1" turns them
        // off.
        nb.nativeSetOption("MW2_NO_AUDIO", prefs.getPrefs().getBoolean("audio", true) ? "" : "1");
        nb.nativeSetOption("MW2_NO_MSAA", prefs.getPrefs().getBoolean("multisampling", false) ? "" : "1");

        // The best-looking preset doubles the render scale when the measured chip time leaves room for it.
        SettingsStore settings = prefs;
        String name = currentTitle().name();
        // Preset 3 recomputes the render scale on each start from the chip time measured for this
        // title, unless doubling has already failed for it.
        if (settings.getGraphicsPreset() == 3) {
            boolean doubled;
            if (!settings.getPrefs().getBoolean("bestLookingTwiceFailed.".concat(name), false)) {
                float actual = settings.getPrefs().getFloat("bestLookingChipMs.".concat(name), -1.0F);
                int budget = ((Number) settings.chipBudgetMs.getValue()).intValue();
                // Example: 3 ms measured with a budget of 100 gives 6.75 ≤ 8.5, so the scale
                // doubles; 4 ms gives 9, so it stays 1. A negative (unmeasured) time or a zero
                // budget never doubles.
                doubled = actual >= 0.0F && budget > 0 && actual * 2.25F <= 850.0F / budget;
            } else {
                doubled = false;
            }
            // commit writes the new scale synchronously, and getRenderScale below then reads it
            // back.
            settings.getPrefs().edit().putInt("renderScale", doubled ? 2 : 1).commit();
        }
        // The best-looking flag, render scale and effective FPS limit are kept in fields for later
        // comparison.
        bestLookingActive = prefs.getGraphicsPreset() == 3;
        renderScaleSetting = prefs.getRenderScale();
        effectiveFpsLimit = prefs.getEffectiveFpsLimit();

        // Only the last three summary lines go to the native log.
        for (String line : (List<String>) CollectionsKt.takeLast(prefs.buildSummary(), 3)) {
            NativeBridge.INSTANCE.nativeLog(false, "graphics: " + line);
        }
        nb.nativeSetOption("MW2_SCALE", String.valueOf(prefs.getRenderScale()));

        // Scene mode 1 turns dynamic scenes off and selects the console scene, and mode 2 sets the
        // scene share to 70. Any other mode sends nothing.
        switch (prefs.getSceneMode()) {
            case 1 -> {
                nb.nativeSetOption("MW2_SCENE_DYNAMIC", "0");
                nb.nativeSetOption("MW2_SCENE", "console");
            }
            case 2 -> nb.nativeSetOption("MW2_SCENE_SHARE", "70");
            default -> {
            }
        }

        // The LOD bias is sent only when hostedMatch is off.
        if (!ConfigFlags.hostedMatch) {
            nb.nativeSetOption("MW2_LOD_BIAS", String.valueOf(prefs.getDetailBias()));
        }

        nb.nativeSetOption("MW2_FPS_LIMIT", String.valueOf(prefs.getEffectiveFpsLimit()));
        nb.nativeSetOption("MW2_FPS_AUTO", prefs.isAutoFps() ? "1" : "");
        nb.nativeSetOption("MW2_FPS_STEPS", CollectionsKt.joinToString(prefs.getAvailableFpsLimits(), ",", "", "", -1, "...", null));
        nb.nativeSetOption("MW2_SHARPEN", String.valueOf(prefs.getSharpening()));

        // A setting of 0 sends nothing, leaving the engine's own default for shadows and small-GPU
        // mode.
        if (prefs.getSunShadows() != 0) {
            nb.nativeSetOption("MW2_SHADOWS", prefs.getSunShadows() == 1 ? "1" : "0");
        }
        if (prefs.getSmallGpuMode() != 0) {
            nb.nativeSetOption("MW2_SMALL_GPU", prefs.getSmallGpuMode() == 1 ? "1" : "0");
        }
        if (!prefs.isDepthOfField()) {
            nb.nativeSetOption("MW2_DOF", "0");
        }

        nb.nativeSetOption("MW2_STUTTERS", "1");
        nb.nativeSetOption("MW2_SHADER_PREWARM_ALL", prefs.getPrefs().getBoolean("prewarmAllShaders", false) ? "1" : "");
        nb.nativeSetOption("MW2_ASYNC_PIPELINES", prefs.getPrefs().getBoolean("asyncPipelines", true) ? "1" : "0");

        // A bot count of 0 sends an empty string for MW2_BOTS. Skill and team options are still
        // sent.
        if (isMultiplayerTitle() && ConfigFlags.hasBots) {
            String bots;
            if (prefs.getBotCount() > 0) {
                bots = String.valueOf(prefs.getBotCount());
            } else {
                bots = "";
            }
            nb.nativeSetOption("MW2_BOTS", bots);
            nb.nativeSetOption("MW2_BOT_SKILL", String.valueOf(prefs.getBotSkill()));
            nb.nativeSetOption("MW2_BOT_TEAMS", prefs.getPrefs().getBoolean("botsAgainstPlayers", false) ? "against" : "");
        }

        // The option list is looped over even though it holds a single entry.
        String unlockVal = prefs.getPrefs().getBoolean("unlockAllItems", true) ? "1" : "0";
        for (Pair option : (List<Pair>) CollectionsKt.listOf(new Pair("MW2_UNLOCK_ALL", unlockVal))) {
            String key = (String) option.first;
            String value = (String) option.second;
            NativeBridge.INSTANCE.nativeSetOption(key, value);
        }

        // Only online-ready runs get the FOV as a start option, clamped to at least 65.
        if (isOnlineReady()) {
            int fov = prefs.getFov();
            NativeBridge.INSTANCE.nativeSetOption("MW2_FOV", String.valueOf(fov < 65 ? 65 : fov));
        }

        if (isHostedMatch()) {
            NativeBridge match = NativeBridge.INSTANCE;
            int gravity = prefs.getPrefs().getInt("matchGravity", 800);
            // Each match value is kept only when it appears in the named SettingsStore array;
            // otherwise the defaults 800, 100 and 39 are sent.
            match.nativeSetOption("MW2_MATCH_GRAVITY", String.valueOf(ArraysKt.contains(SettingsStore.textureBudgets, gravity) ? gravity : 800));
            int speed = prefs.getPrefs().getInt("matchSpeed", 100);
            match.nativeSetOption("MW2_MATCH_SPEED", String.valueOf(ArraysKt.contains(SettingsStore.percentSteps, speed) ? speed : 100));
            int jump = prefs.getPrefs().getInt("matchJump", 39);
            match.nativeSetOption("MW2_MATCH_JUMP", String.valueOf(ArraysKt.contains(SettingsStore.fpsSteps, jump) ? jump : 39));
            match.nativeSetOption("MW2_MATCH_SPRINT", prefs.getPrefs().getBoolean("matchUnlimitedSprint", false) ? "1" : "");
            match.nativeSetOption("MW2_MATCH_FALL_DAMAGE", prefs.getPrefs().getBoolean("matchFallDamage", true) ? "1" : "0");
            match.nativeSetOption("MW2_MAP_VOTE", prefs.getPrefs().getBoolean("mapVote", false) ? "1" : "");
            match.nativeSetOption("MW2_VOICE", isVoiceActive() ? "1" : "");
            match.nativeSetOption("MW2_VOICE_PTT", prefs.getPrefs().getBoolean("voicePushToTalk", true) ? "1" : "0");
        }

        NativeBridge late = NativeBridge.INSTANCE;
        // The texture budget is sent only when it is positive, so 0 leaves the engine's own
        // budget.
        late.nativeSetOption("MW2_PERSIST_PIPELINE_CACHE", prefs.getPrefs().getBoolean("persistPipelineCache", false) ? "1" : "");
        if (prefs.getTextureBudgetMB() > 0) {
            late.nativeSetOption("MW2_TEXTURE_BUDGET_MB", String.valueOf(prefs.getTextureBudgetMB()));
        }

        // Moves an older shader cache to the external files directory, or seeds it from the APK.
        File pub = getExternalFilesDir(null);
        String cacheName = "shader_cache" + currentTitle().tag() + ".bin";
        // The shader cache lives in the external files directory when there is one, named per
        // title tag.
        File cacheFile = pub != null ? new File(pub, cacheName) : new File(getFilesDir(), cacheName);
        // A missing cache is first copied from an internal copy with the same name, then from the
        // "shaders" file, and only seeded from the APK when neither has content.
        if (!cacheFile.exists()) {
            File migrate = new File(getFilesDir(), cacheName);
            File legacy = new File(getFilesDir(), "shaders");
            if (migrate.exists() && migrate.length() > 0L) {
                FilesKt.copyTo(migrate, cacheFile, true, 8192);
            } else if (legacy.exists() && legacy.length() > 0L) {
                FilesKt.copyTo(legacy, cacheFile, true, 8192);
            } else {
                seedShaderCache(cacheFile);
            }
        } else {
            seedShaderCache(cacheFile);
        }

        // The pipeline cache always stays in internal files, named per title tag.
        late.nativeSetOption("MW2_PIPELINE_CACHE",
                getFilesDir().getAbsolutePath() + "/pipeline" + currentTitle().tag() + ".cache");
        // Launch data is sent only when present, while the content level is always sent, even when
        // empty.
        if (launchData.length() > 0) {
            late.nativeSetOption("MW2_LAUNCH_DATA", launchData);
        }
        late.nativeSetOption("MW2_CONTENT_LEVEL", contentLevel);
        late.nativeSetOption("MW2_SHADER_CACHE", cacheFile.getAbsolutePath());
        late.nativeSetOption("MW2_NAME", prefs.getPlayerName());
        late.nativeSetOption("MW2_LAN_ACCEPT", prefs.getPrefs().getBoolean("lanAccept", false) ? "1" : "");
        String lanIface = prefs.getPrefs().getString("lanIface", "");
        late.nativeSetOption("MW2_LAN_IFACE", lanIface == null ? "" : lanIface);

        if (currentTitle().usesNetwork()) {
            String mode = prefs.getNetworkMode();
            String server = prefs.getPrefs().getString("relayAddress", "relay.example:3074");
            if (server == null) server = "relay.example:3074";

            boolean liveAccounts = ConfigFlags.localeLanguage;
            boolean hosted = isHostedMatch();
            boolean live = prefs.getPrefs().getBoolean("liveSignIn", false);

            String netValue;
            // "off" gives none, and "lan" or a blank server address gives lan. Any other mode
            // gives server, and only then is the server address sent.
            if (mode.equals("off")) netValue = "none";
            else if (mode.equals("lan") || StringsKt.isBlank(server)) netValue = "lan";
            else netValue = "server";
            // lanActive is set only here, and only for titles that use the network.
            lanActive = netValue.equals("lan");
            ArrayList appOpts = CollectionsKt.arrayListOf(new Pair[]{
                    new Pair("MW2_NETWORK", netValue),
                    new Pair("MW2_SERVER", !netValue.equals("server") ? "" : server),
                    new Pair("MW2_SERVER_PASSWORD", "")
            });
            // Builds with localeLanguage set send MW2_LIVE "1" in server mode and "0" otherwise.
            // Hosted matches send "1" when live sign-in is on and an empty string otherwise.
            if (liveAccounts) {
                appOpts.add(new Pair("MW2_LIVE", !netValue.equals("server") ? "0" : on));
            } else if (hosted) {
                appOpts.add(new Pair("MW2_LIVE", !live ? "" : on));
            }
            for (Pair option : (ArrayList<Pair>) appOpts) {
                String key = (String) option.first;
                String value = (String) option.second;
                NativeBridge.INSTANCE.nativeSetOption(key, value);
            }
        }

        // Look settings and the pad switch are sent last, after all start options.
        applyLookSettings();
        NativeBridge.INSTANCE.nativePadEnabled(prefs.getPrefs().getBoolean("gamepad", true));
    }
}
