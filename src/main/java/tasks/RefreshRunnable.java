/*
 * Drives periodic and one-off UI work from a single Runnable: run() switches on kind, casts target
 * to the owner that kind expects and does one tick of work. The polling kinds post the same
 * instance back on the owner's handler with a fixed delay, so they repeat. Kinds 2, 8, 10, 11 and
 * 12 run once. The game tick (kind 3) reads a native stats array into the activity and uses it for
 * several jobs: judging whether the renderer shows a real picture, showing boot shader progress,
 * reacting to multiplier and refresh-rate changes, recording best-looking measurements, writing a
 * periodic performance report and rendering the stats HUD. Kinds 1, 6 and 7 share one
 * check-and-set of static install-prompt flags in BuildSettings, done under BuildSettings.lock.
 */
package tasks;

import app.render.BuildState;

import R.BootCompileStatus;
import R.ConfigFlags;
import R.BuildSettings;
import R.DebugMenuClickListener;
import R.DialogActionListener;
import R.DialogBuilder;
import R.DriverInfo;
import R.DriverRun;
import R.DriverSelection;
import core.FrameKind;
import R.GameClickListener;
import R.GameDialogClickListener;
import R.InstallPrefs;
import R.KitBuilder;
import R.LookSummary;
import R.RecompConfig;
import R.RecompStage;
import R.RecompilerConfig;
import R.SessionLogger;
import R.SetupStage;
import R.SettingsStore;
import R.SetupState;
import R.SignalQuality;
import R.StepState;
import R.TextParsers;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.GameBuildService;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SetupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// One runnable for several periodic or posted tasks; kind picks the task and target is its owner.
public final class RefreshRunnable implements Runnable {
    /**
     * Selects the branch in run(). Kind 12 has no case of its own, so it and any other unlisted
     * value fall to the default branch, which casts target to BuildState.
     */
    public final int kind;
    /**
     * Owner of the task, cast in run() to the type the kind expects. A kind paired with the wrong
     * owner type throws ClassCastException at that cast.
     */
    public final Object target;

    public RefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a kind-12 task whose owner is the given BuildState. The tag argument is not stored.
     */
    public RefreshRunnable(BuildState state, int tag) {
        this.kind = 12;
        this.target = state;
    }

    /**
     * Runs one tick of the game screen. Everything that needs native stats runs only while the
     * native library is loaded. The HUD text is built afterwards, and the method ends by posting
     * itself on the activity's main handler, so each tick schedules the next.
     */
    private final void refreshGame() {
        NativeBridge bridge = NativeBridge.INSTANCE;
        boolean loaded = bridge.isLoaded();
        GameActivity activity = (GameActivity) target;
        if (loaded) {
            // Fills activity.stats in place. The slots read below come from this array. The boot
            // status and shader fields are read only when the array is long enough, but slots 9 to
            // 18 are read directly.
            bridge.nativeStats(activity.stats);
            boolean pictureFailed = activity.pictureFailed;
            float[] stats = activity.stats;
            checks: {
                // The first-frames check runs only until frames are seen, the picture has failed
                // or the activity is finishing. A non-empty renderer failure string from native
                // code wins over both other outcomes.
                if (!pictureFailed && !activity.framesSeen && !activity.isFinishing()) {
                    String failure = bridge.nativeRendererFailure();
                    if (failure.length() > 0) {
                        activity.showRendererFailure(false, failure);
                    } else if (stats[5] >= 2.0F) {
                        activity.framesSeen = true;
                        SettingsStore prefs = activity.prefs;
                        int myPid = android.os.Process.myPid();
                        Iterable iterable = prefs.getDriverRuns();
                        // Rebuilds the stored driver-run list rather than editing it. Only entries
                        // whose pid matches this process are replaced, with a copy whose third
                        // field is true; the others are kept as they are.
                        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                        // Marks this process's run as having shown frames
                        for (DriverRun run : (Iterable<DriverRun>) iterable) {
                            int pid = run.pid;
                            if (pid == myPid) {
                                run = new DriverRun(pid, run.id, true);
                            }
                            list.add(run);
                        }
                        prefs.setDriverRuns(list);
                    } else {
                        BootCompileStatus boot;
                        // Boot compile fields live at indices 19 to 21, so an array shorter than
                        // 22 means no boot status. Index 21 above 0.5 is read as the kept flag.
                        if (stats.length < 22) {
                            boot = null;
                        } else {
                            boot = new BootCompileStatus((int) stats[19], (int) stats[20], stats[21] > 0.5F);
                        }
                        if (boot != null) {
                            int total = boot.total;
                            // Only an unfinished boot compile with a positive total resets the
                            // clock. A total of 0 or done equal to total falls through to the
                            // timeout test.
                            if (total > 0 && boot.done < total) {
                                // Shaders are still compiling at boot: that counts as progress
                                activity.startedAt = SystemClock.elapsedRealtime();
                                break checks;
                            }
                        }
                        SettingsStore prefs = activity.prefs;
                        long timeout;
                        // The no-frame timeout is 600000 ms with prewarmAllShaders on and 30000 ms
                        // otherwise. The preference defaults to off.
                        if (prefs.getPrefs().getBoolean("prewarmAllShaders", false)) {
                            timeout = 600000L;
                        } else {
                            timeout = 30000L;
                        }
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // The wait counts from startedAt, which boot shader compiling keeps
                        // moving forward. A 30000 ms timeout is reported as 30 s.
                        if (elapsedRealtime - activity.startedAt >= timeout) {
                            Object[] args = new Object[1];
                            long seconds = timeout / 1000;
                            bridge.nativeLog(true, "no frame of the game's reached the screen in " + seconds + " s");
                            // The message argument is the timeout in whole seconds, the same
                            // number written to the native log, e.g. 600 for the prewarm timeout.
                            args[0] = (int) seconds;
                            String message = activity.getString(2131689963, args);
                            activity.showRendererFailure(true, message);
                        }
                    }
                }
            }
            // Picture judgement runs every tick until it settles either way. It fills the reused
            // pressCounts array with a probe of the latest frame.
            if (!activity.pictureConfirmed && !activity.pictureFailed && !activity.isFinishing()) {
                int[] probe = activity.pressCounts;
                bridge.nativePictureProbe(probe);
                // Probe slots, as the failure log below names them: 0 a frame id, 1 nonzero for a
                // one-colour frame, 2 samples per thousand unlike their neighbours, 3 samples of
                // the ground colour, 4 samples unchanged from before, 5 brightness, 6 draws.
                int frame = probe[0];
                boolean uniform = probe[1] != 0;
                int unlike = probe[2];
                int ground = probe[3];
                int same = probe[4];
                int draws = probe[6];
                LookSummary summary = activity.playState;
                SignalQuality current = summary.judgement;
                SignalQuality verdict;
                // Once the judgement is GOOD nothing more is classified. Frame id 0, or the id
                // already counted in summary.total, adds no look, so each distinct frame is looked
                // at once and a tick adds at most one look.
                if (current != SignalQuality.GOOD && frame > 0) {
                    if (frame != summary.total) {
                        summary.total = frame;
                        // A one-colour frame with at least one draw is FLAT, and with no draws
                        // IDLE. Otherwise a frame needs at least 80 unlike samples, at least 333
                        // ground samples, and unchanged samples at most a quarter of the unlike
                        // ones to be SPECKLE, else it is PICTURE. Example: unlike 100, ground 400,
                        // same 25 is SPECKLE, since 25*4 = 100 <= 100.
                        FrameKind frameKind = uniform ? draws >= 1 ? FrameKind.FLAT : FrameKind.IDLE
                                : unlike >= 80 && ground >= 333 && same * 4 <= unlike ? FrameKind.SPECKLE : FrameKind.PICTURE;
                        int ordinal = frameKind.ordinal();
                        // This dispatches on the ordinal, so it depends on FrameKind's declaration
                        // order. Ordinal 0 is not counted as a look. Ordinal 1 counts one colour,
                        // 2 counts speckle, and 3 counts a picture. Adding a constant without
                        // extending this chain throws NoWhenBranchMatchedException.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal != 3) {
                                        throw new NoWhenBranchMatchedException();
                                    }
                                    // summary.other holds consecutive picture looks, and any one-colour or
                                    // speckle look resets it to zero.
                                    summary.other++;
                                } else {
                                    summary.speckle++;
                                    summary.other = 0;
                                }
                            } else {
                                summary.oneColour++;
                                summary.other = 0;
                            }
                            int looks = summary.looks + 1;
                            summary.looks = looks;
                            // The tests run in order. Six consecutive pictures give GOOD before
                            // anything else. NOISE needs at least 40 looks with speckle at least
                            // four fifths of them, e.g. 32 of 40. FLAT needs at least 120 looks
                            // that were all one colour. Anything else stays WATCHING. With at most
                            // one look per 500 ms tick, 40 and 120 looks take at least the 20 s
                            // and 60 s named in the log reasons.
                            if (summary.other >= 6) {
                                verdict = SignalQuality.GOOD;
                            } else if (looks >= 40 && summary.speckle * 5 >= looks * 4) {
                                verdict = SignalQuality.NOISE;
                            } else {
                                verdict = looks >= 120 && summary.oneColour == looks ? SignalQuality.FLAT : SignalQuality.WATCHING;
                            }
                            summary.judgement = verdict;
                        } else {
                            // A frame whose kind has ordinal 0 records its id in summary.total but
                            // leaves the judgement unchanged.
                            verdict = summary.judgement;
                        }
                    } else {
                        verdict = current;
                    }
                } else {
                    verdict = current;
                }
                // This also relies on SignalQuality's declaration order. Ordinal 0 waits, 1
                // accepts the picture, and 2 and 3 both take the failure path, where only NOISE
                // picks the speckle wording.
                int state = verdict.ordinal();
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2 && state != 3) {
                            throw new NoWhenBranchMatchedException();
                        }
                        boolean noise = verdict == SignalQuality.NOISE;
                        // Setting pictureFailed stops this judgement and the first-frames check on
                        // later ticks, and hides the boot card below.
                        activity.pictureFailed = true;
                        String reason;
                        if (noise) {
                            reason = "its frames were speckle for 20 s";
                        } else {
                            reason = "its frames were one colour for 60 s";
                        }
                        String driverKey = activity.driverKey;
                        String description = summary.describe();
                        bridge.nativeLog(true,
                                "driver: the run presents frames that are not a picture [" + driverKey + "]: " + reason + " ("
                                + description + "; last look: per thousand samples " + probe[2] + " unlike their neighbours, "
                                + probe[4] + " of them as before, " + probe[3] + " the ground's colour; brightness " + probe[5]
                                + ", " + probe[6] + " draws)");
                        SettingsStore prefs = activity.prefs;
                        // No fallback is represented by null. A pair whose first element is null
                        // still offers a fallback button, labelled with a string resource instead
                        // of a driver name.
                        Pair fallback = DriverSelection.findFallback(activity, prefs, activity.driverKey);
                        String fallbackName;
                        if (fallback != null) {
                            DriverInfo driver = (DriverInfo) fallback.getFirst();
                            if (driver != null) {
                                fallbackName = driver.name;
                            } else {
                                fallbackName = activity.getString(2131689755);
                            }
                        } else {
                            fallbackName = null;
                        }
                        String driverDescription;
                        // A throwing native call is treated as an empty description, which is then
                        // replaced by a string resource before formatting.
                        try {
                            driverDescription = bridge.nativeDriverDescription();
                        } catch (Throwable e) {
                            driverDescription = "";
                        }
                        String advice;
                        if (fallbackName != null) {
                            advice = activity.getString(2131690024, fallbackName);
                        } else {
                            advice = activity.getString(2131690023);
                        }
                        // The symptom string depends only on whether the verdict was NOISE,
                        // matching the reason chosen for the log.
                        String symptom = activity.getString(noise ? 2131689998 : 2131689997);
                        String gpuInfo = DriverSelection.gpuInfo(activity);
                        if (driverDescription.length() == 0) {
                            driverDescription = activity.getString(2131689755);
                        }
                        String message = activity.getString(2131690022, symptom, gpuInfo, driverDescription, advice);
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.setTitle(2131689999);
                        DialogBuilder.Params params = builder.params;
                        params.message = message;
                        params.cancelable = false;
                        builder.setNeutralButton(2131690146, null);
                        builder.setNegativeButton(2131689996, new GameClickListener(activity, 0));
                        // A positive button exists only when some fallback was found, and its
                        // listener receives the same reason text that was logged.
                        if (fallbackName != null) {
                            String positiveText = activity.getString(2131689760, fallbackName);
                            GameDialogClickListener listener = new GameDialogClickListener(activity, reason, 0);
                            params.positiveText = positiveText;
                            params.positiveListener = listener;
                        }
                        // A listener on the button itself keeps the dialog open when it is pressed
                        builder.show().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new DebugMenuClickListener(activity, 0));
                    } else {
                        // Accepting the picture happens once, because pictureConfirmed stops this
                        // block. It tells native code the picture has settled and stores a good
                        // verdict under the current driver key.
                        activity.pictureConfirmed = true;
                        bridge.nativePictureSettled();
                        SettingsStore prefs = activity.prefs;
                        prefs.recordVerdict(activity.driverKey, "good");
                        bridge.nativeLog(false,
                                "driver: the run's first frames are a picture [" + activity.driverKey + "] (" + summary.describe() + ")");
                    }
                }
            }
            BootCompileStatus boot;
            if (stats.length < 22) {
                boot = null;
            } else {
                boot = new BootCompileStatus((int) stats[19], (int) stats[20], stats[21] > 0.5F);
            }
            int total;
            int done;
            // The boot card shows only while boot compiling is unfinished, fewer than two frames
            // have been presented and the picture has not failed. In every other case it is set to
            // View.GONE (8); 0 is View.VISIBLE.
            if (boot != null && (total = boot.total) > 0 && (done = boot.done) < total && !(stats[5] >= 2.0F) && !activity.pictureFailed) {
                activity.bootTitle.setText(activity.getString(2131689519, done, total,
                        total > 0 ? RangesKt.coerceIn(done, 0, total) * 100 / total : 0));
                activity.bootStatus.setText(boot.kept ? 2131689518 : 2131689517);
                ProgressBar bar = activity.bootProgress;
                bar.setMax(total);
                bar.setProgress(done);
                activity.bootCard.setVisibility(0);
            } else {
                activity.bootCard.setVisibility(8);
            }
            // A toast appears only when the rounded stats[9] changes from a nonzero recorded
            // value. The first value is only stored, and nothing happens while stats[12] is not
            // positive or the rounded value is 0 or less.
            int multiplier = MathKt.roundToInt(stats[9]);
            if (stats[12] > 0.0F && multiplier > 0) {
                int shown = activity.shownMultiplier;
                if (multiplier != shown) {
                    if (shown != 0) {
                        Toast.makeText(activity, activity.getString(2131689825, multiplier), 0).show();
                    }
                    activity.shownMultiplier = multiplier;
                }
            }
            // The refresh rate follows the same pattern. The first positive rate is only recorded,
            // and later changes reapply it to the window and log the display mode.
            int refreshRate = MathKt.roundToInt(stats[13]);
            if (refreshRate > 0) {
                int applied = activity.appliedRefreshRate;
                if (refreshRate != applied) {
                    if (applied != 0) {
                        Window window = activity.getWindow();
                        BuildSettings.applyRefreshRate(window, activity.currentDisplay(), refreshRate);
                        activity.logDisplayMode();
                    }
                    activity.appliedRefreshRate = refreshRate;
                }
            }
            if (activity.bestLookingActive) {
                float played = stats[16];
                // Judged once a minute of play is in, then every 30 s
                if (!(played < 60.0F) && !(played - activity.bestLookingCheckedAt < 30.0F)) {
                    activity.bestLookingCheckedAt = played;
                    String title = GameActivity.currentTitle().name();
                    // At scale setting 1, stats[17] is stored per title as chip milliseconds per
                    // frame. A negative value is skipped and nothing is saved.
                    if (activity.renderScaleSetting == 1) {
                        float chipMs = stats[17];
                        if (chipMs >= 0.0F) {
                            SettingsStore prefs = activity.prefs;
                            prefs.getPrefs().edit().putFloat("bestLookingChipMs.".concat(title), chipMs).apply();
                            NativeBridge.INSTANCE.nativeLog(false,
                                    String.format(Locale.US,
                                    "graphics: best looking measured the graphics chip at %.1f ms a frame in %.0f s of play at 1x",
                                    chipMs, played));
                        }
                    } else {
                        float late = stats[18];
                        int held = MathKt.roundToInt(stats[9]);
                        int wanted = activity.renderScaleSetting;
                        // At any other scale the title is marked failed, later checks stop and the
                        // log says 1x from the next start, when either of two things holds. One is
                        // more than 10% of frames coming late (stats[18] is a fraction). The other
                        // is a held multiplier that is at least 1 but below the wanted scale.
                        // Example: wanted 2, held 1 fails; held 0 does not count.
                        if (late > 0.1F || 1 <= held && held < wanted) {
                            SettingsStore prefs = activity.prefs;
                            prefs.getPrefs().edit().putBoolean("bestLookingTwiceFailed.".concat(title), true).apply();
                            activity.bestLookingActive = false;
                            NativeBridge.INSTANCE.nativeLog(false,
                                    String.format(Locale.US,
                                    "graphics: best looking at %dx did not hold (%.0f%% of %.0f s of play came late, held to %d of %d): 1x from the next start",
                                    activity.renderScaleSetting, stats[18] * 100.0F, played,
                                    MathKt.roundToInt(stats[9]), activity.renderScaleSetting));
                        }
                    }
                }
            }
            // The report runs only when a session exists and names a game. Its tick counter
            // advances on every call, and the work below runs on every 20th tick, about every 10 s
            // at the 500 ms rate.
            SessionLogger report = activity.perfSession;
            if (report != null) {
                String game = report.game;
                if (game != null) {
                    int ticks = report.ticks + 1;
                    report.ticks = ticks;
                    if (ticks % 20 == 0) {
                        GameActivity reportActivity = report.activity;
                        write: {
                            if (!report.recording) {
                                // When not recording, the only work is creating the played marker
                                // file once, at tick 120 (about a minute in) and only if
                                // markPlayed is set. Any error is ignored.
                                if (report.markPlayed && ticks == 120) {
                                    try {
                                        new File(InstallPrefs.getPerfDir(reportActivity), "played").createNewFile();
                                    } catch (Throwable e) {}
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 29) {
                                    // Keeps the highest thermal status seen so far.
                                    // PowerManager.getCurrentThermalStatus exists from API 29.
                                    report.thermal = Math.max(report.thermal, report.powerManager.getCurrentThermalStatus());
                                }
                                Map map;
                                try {
                                    String text = NativeBridge.INSTANCE.nativeSession();
                                    // The native session text is parsed line by line into key and
                                    // value pairs, and lines the parser maps to null are dropped.
                                    // Any throwable here skips this write completely.
                                    map = MapsKt.toMap((kotlin.sequences.Sequence) SequencesKt.mapNotNull(StringsKt.lineSequence(text), new TextParsers(15)));
                                } catch (Throwable e) {
                                    break write;
                                }
                                Pair gamePair = new Pair("game", game);
                                ConfigFlags mode = report.mode;
                                String version = ConfigFlags.hasTitleUpdate ? "title update" : "disc";
                                Pair versionPair = new Pair("game_version", version);
                                boolean zombies = ConfigFlags.zombiesVariant;
                                String modeName = "multiplayer";
                                // In the zombies variant, MULTIPLAYER is reported as zombies and
                                // every other mode as multiplayer. Otherwise MULTIPLAYER is
                                // multiplayer and every other mode is campaign.
                                if (zombies) {
                                    if (mode == ConfigFlags.MULTIPLAYER) {
                                        modeName = "zombies";
                                    }
                                } else if (mode != ConfigFlags.MULTIPLAYER) {
                                    modeName = "campaign";
                                }
                                Pair modePair = new Pair("mode", modeName);
                                SettingsStore settings = report.settings;
                                Pair presetPair = new Pair("preset", settings.getPresetName());
                                Pair scalePair = new Pair("scene_scale",
                                        String.valueOf(MathKt.roundToInt(settings.getResolutionScale() * 100)));
                                Pair shadowsPair = new Pair("shadows",
                                        (new String[]{"auto", "on", "off"})[settings.getSunShadows()]);
                                // Automatic fps is written as a limit of 0. Otherwise the
                                // effective limit is written.
                                int fpsLimit = settings.isAutoFps() ? 0 : settings.getEffectiveFpsLimit();
                                Pair[] pairs = new Pair[9];
                                Pair fpsPair = new Pair("fps_limit", String.valueOf(fpsLimit));
                                Pair multiplierPair = new Pair("multiplier", String.valueOf(settings.getRenderScale()));
                                Pair thermalPair = new Pair("thermal", String.valueOf(report.thermal));
                                pairs[0] = gamePair;
                                pairs[1] = versionPair;
                                pairs[2] = modePair;
                                pairs[3] = presetPair;
                                pairs[4] = scalePair;
                                pairs[5] = shadowsPair;
                                pairs[6] = fpsPair;
                                pairs[7] = multiplierPair;
                                pairs[8] = thermalPair;
                                Map extra = MapsKt.mapOf(pairs);
                                // The native session values go in first and putAll runs last, so a
                                // settings field overwrites a native key of the same name.
                                // LinkedHashMap keeps insertion order in the written file.
                                LinkedHashMap merged = new LinkedHashMap<>(map);
                                merged.putAll(extra);
                                // Written beside the report, then renamed so readers never see half a file
                                try {
                                    File file = new File(InstallPrefs.getPerfDir(reportActivity), "current.part");
                                    FilesKt.writeText(file,
                                            CollectionsKt.joinToString(merged.entrySet(), "\n", "", "", -1, "...", new TextParsers(17)), kotlin.text.Charsets.UTF_8);
                                    file.renameTo(new File(InstallPrefs.getPerfDir(reportActivity), "current.txt"));
                                } catch (Throwable e) {}
                            }
                        }
                    }
                }
            }
        }
        SettingsStore prefs = activity.prefs;
        // The HUD is drawn only with showStats on, which is the default, and only while the native
        // library is loaded.
        if (prefs.getPrefs().getBoolean("showStats", true)) {
            NativeBridge statsBridge = NativeBridge.INSTANCE;
            if (statsBridge.isLoaded()) {
                // Renderer info is fetched once and cached on the activity. If the native call
                // throws, a fixed three-part string is cached instead, and it is split on '|'
                // below like the native one.
                if (activity.rendererInfo.length() == 0) {
                    try {
                        activity.rendererInfo = statsBridge.nativeRendererInfo();
                    } catch (Throwable e) {
                        activity.rendererInfo = "Vulkan | Mali Fallback | Native";
                    }
                }
                float[] values = activity.stats;
                int fps = MathKt.roundToInt(values[0]);
                int texturesDecoded = MathKt.roundToInt(values[1]);
                int width = MathKt.roundToInt(values[2]);
                int height = MathKt.roundToInt(values[3]);
                float frameMs = values[4];
                // A frame time of 0.01 ms or less, or NaN, is derived from fps; e.g. 50 FPS gives
                // 20.0 ms. With no fps it becomes 0 and is left out of the summary line.
                if (!(frameMs > 0.01F)) {
                    if (fps > 0) {
                        frameMs = 1000.0F / fps;
                    } else {
                        frameMs = 0.0F;
                    }
                }
                long frameCount = (long) values[5];
                int shadersTotal;
                // Shader fields 6 to 8 read as 0 on a shorter array, and a total of 0 hides every
                // shader part below.
                if (values.length >= 7) {
                    shadersTotal = (int) values[6];
                } else {
                    shadersTotal = 0;
                }
                int shadersReady;
                if (values.length >= 8) {
                    shadersReady = (int) values[7];
                } else {
                    shadersReady = 0;
                }
                int shaderQueue;
                if (values.length >= 9) {
                    shaderQueue = (int) values[8];
                } else {
                    shaderQueue = 0;
                }
                int lanPeers;
                // LAN peers are requested only when the current title supports LAN. A throwing
                // native call counts as 0 peers.
                if (GameActivity.currentTitle().supportsLan()) {
                    try {
                        lanPeers = NativeBridge.INSTANCE.nativeLanPeers();
                    } catch (Throwable e) {
                        lanPeers = 0;
                    }
                } else {
                    lanPeers = 0;
                }
                TextView statsView = activity.statsText;
                StringBuilder builder = new StringBuilder();
                builder.append(fps);
                builder.append(" FPS");
                if (frameMs > 0.0F) {
                    builder.append(String.format(Locale.US, " \u00b7 %.1f ms", frameMs));
                }
                String note = GameActivity.statusNote(activity);
                if (note.length() > 0) {
                    builder.append(" \u00b7 ");
                    builder.append(note);
                }
                // Shader progress shows only while compiling is unfinished, using integer
                // division; e.g. 150 of 400 shows 37.
                if (shadersTotal > 0 && shadersReady < shadersTotal) {
                    builder.append(" \u00b7 ");
                    builder.append(activity.getString(2131689649, shadersReady * 100 / shadersTotal));
                }
                if (GameActivity.isLanActive()) {
                    builder.append(" \u00b7 LAN: ");
                    builder.append(lanPeers);
                }
                statsView.setText(builder.append(" \u25be").toString());
                // The detail panel is rebuilt only while the HUD is expanded. Any reading that is
                // unknown shows the same unavailable string.
                if (activity.hudExpanded) {
                    float cpuTemperature = activity.cpuTemperature();
                    app.data.Pair memory = activity.memoryUsage();
                    int usedMb = ((Number) memory.first).intValue();
                    int totalMb = ((Number) memory.second).intValue();
                    app.data.Triple battery = activity.batteryState();
                    float batteryTemperature = ((Number) battery.first).floatValue();
                    boolean charging = (Boolean) battery.second;
                    int batteryLevel = ((Number) battery.third).intValue();
                    String unavailable = activity.getString(2131689838);
                    float cpuUsage = activity.cpuUsage;
                    String cpuText;
                    // A negative cpuUsage means no reading, so the unavailable string is used.
                    if (cpuUsage >= 0.0F) {
                        cpuText = String.format(Locale.US, "%.0f%%", cpuUsage);
                    } else {
                        cpuText = unavailable;
                    }
                    List parts = StringsKt.split(activity.rendererInfo, new String[]{"|"}, false, 0);
                    // rendererInfo is split on '|' into device, API and decoder. A missing part,
                    // or an empty first part, takes a fixed default text.
                    String device = !parts.isEmpty() && ((CharSequence) parts.get(0)).length() > 0 ? (String) parts.get(0)
                            : "Vulkan Device";
                    String api = parts.size() > 1 ? (String) parts.get(1) : "Vulkan 1.1 Legacy RenderPass";
                    String decoder = parts.size() > 2 ? (String) parts.get(2) : "CPU Decompress Fallback";
                    String batteryText;
                    // A temperature of 0 or less means unavailable. Otherwise the temperature is
                    // shown with one decimal, followed by the charging string or the level in
                    // brackets, and a negative level adds nothing. Example: 31.46 at 80% and not
                    // charging gives 31.5°C (80%).
                    if (batteryTemperature > 0.0F) {
                        String suffix;
                        if (charging) {
                            suffix = activity.getString(2131689828, batteryLevel);
                        } else if (batteryLevel >= 0) {
                            suffix = " (" + batteryLevel + "%)";
                        } else {
                            suffix = "";
                        }
                        batteryText = String.format(Locale.US, "%.1f\u00b0C%s", batteryTemperature, suffix);
                    } else {
                        batteryText = unavailable;
                    }
                    String memoryText;
                    // A known total gives the formatted used-of-total string. Only a used value
                    // gives e.g. 512 MB, and neither gives the unavailable string.
                    if (totalMb > 0) {
                        memoryText = activity.getString(2131689842, usedMb, totalMb);
                    } else if (usedMb > 0) {
                        memoryText = usedMb + " MB";
                    } else {
                        memoryText = unavailable;
                    }
                    String cpuTemperatureText = cpuTemperature > 0.0F
                            ? String.format(Locale.US, "%.0f\u00b0C", cpuTemperature)
                            : unavailable;
                    TextView expandedView = activity.hudDetailText;
                    StringBuilder details = new StringBuilder();
                    details.append(activity.getString(2131689846));
                    details.append('\n');
                    details.append(String.format(Locale.US, "  \u25b6 %d FPS   (%.1f ms)\n", fps, frameMs));
                    Object[] frameArgs = new Object[2];
                    // %,d groups the frame count using the default locale's separators, unlike the
                    // Locale.US formats around it.
                    frameArgs[0] = String.format("%,d", frameCount);
                    frameArgs[1] = "tu0".toUpperCase(Locale.ROOT);
                    appendLine(details, activity.getString(2131689839, frameArgs));
                    details.append('\n');
                    details.append(activity.getString(2131689845));
                    details.append('\n');
                    appendLine(details, activity.getString(2131689831, cpuText, Runtime.getRuntime().availableProcessors()));
                    appendLine(details, activity.getString(2131689851, cpuTemperatureText, batteryText));
                    details.append('\n');
                    details.append(activity.getString(2131689847));
                    details.append('\n');
                    appendLine(details, activity.getString(2131689832, device));
                    appendLine(details, activity.getString(2131689827, api));
                    appendLine(details, activity.getString(2131689850, texturesDecoded, decoder));
                    if (shadersTotal > 0) {
                        // Shader details appear whenever a total exists, even once compiling is
                        // finished, and the queue length is added as a fourth argument.
                        appendLine(details, activity.getString(2131689840, shadersReady, shadersTotal,
                                shadersReady * 100 / shadersTotal, shaderQueue));
                    }
                    details.append('\n');
                    details.append(activity.getString(2131689848));
                    details.append('\n');
                    appendLine(details, activity.getString(2131689841, memoryText));
                    appendLine(details, activity.getString(2131689843, width, height,
                            MathKt.roundToInt(GameActivity.refresh(activity))));
                    // values[9] and values[11] are always shown rounded. The values[12] note
                    // appears only when that value is positive, and the scale part is left out
                    // when values[10] is negative.
                    float resolutionScale = values[10];
                    details.append("  ");
                    details.append(activity.getString(2131689834, MathKt.roundToInt(values[9])));
                    if (values[12] > 0.0F) {
                        details.append(activity.getString(2131689835));
                    }
                    if (resolutionScale >= 0.0F) {
                        details.append("  \u2022  ");
                        details.append(activity.getString(2131689833, String.format(Locale.US, "%.1f", resolutionScale)));
                    }
                    details.append("  \u2022  ");
                    details.append(activity.getString(2131689844, MathKt.roundToInt(values[11])));
                    details.append('\n');
                    String statusNote = GameActivity.statusNote(activity);
                    if (statusNote.length() > 0) {
                        appendLine(details, activity.getString(2131689837, statusNote));
                    }
                    // The LAN section is shown for any title that supports LAN, while the summary
                    // line above shows peers only while LAN is active.
                    if (GameActivity.currentTitle().supportsLan()) {
                        details.append('\n');
                        details.append(activity.getString(2131689849));
                        details.append('\n');
                        appendLine(details, activity.getString(2131689836, lanPeers));
                    }
                    expandedView.setText(details.toString());
                }
            }
        }
        // Reposted on every tick whatever happened above, so nothing in this method ends the loop.
        activity.mainHandler.postDelayed(this, 500L);
    }

    /**
     * Appends one indented detail line: two spaces, the text and a newline.
     */
    public static final void appendLine(StringBuilder builder, String line) {
        builder.append("  ");
        builder.append(line);
        builder.append('\n');
    }

    @Override
    public final void run() {
        // Kinds 1 to 7 poll a screen or service; 8, 10 and 11 finish a pending UI step; 12 reads a build state.
        switch (kind) {
            default: {
                // The default branch reads the build state's prefs and returns without reposting.
                Object prefs = ((BuildState) target).prefs;
                return;
            }
            // Opens the toolbar's overflow menu once.
            case 11: {
                ((Toolbar) target).showOverflowMenu();
                return;
            }
            case 10: {
                SearchView.SearchAutoComplete field = (SearchView.SearchAutoComplete) target;
                // Shows the keyboard for the focused field.
                if (field.hasFocus()) {
                    ((InputMethodManager) field.getContext().getSystemService("input_method")).showSoftInput(field, 0);
                }
                return;
            }
            case 8:
                ((FragmentManager) target).executePendingTransactions();
                return;
            case 7: {
                SetupActivity setup = (SetupActivity) target;
                boolean canRequestPackageInstalls = setup.getPackageManager().canRequestPackageInstalls();
                // Opens the pending install screen once, again only if the permission was granted since
                prompt: {
                    Intent pending;
                    // The prompt flags are shared statics, so they are read and updated under one
                    // lock, and the intent is started outside it. Example: prompted earlier while
                    // not allowed and allowed now, so the check passes, the flags are set and the
                    // pending intent starts again.
                    synchronized (BuildSettings.lock) {
                        boolean prompted = BuildSettings.installPrompted;
                        boolean allowed = BuildSettings.installAllowed;
                        if (prompted && (allowed || !canRequestPackageInstalls)) {
                            break prompt;
                        }
                        BuildSettings.installPrompted = true;
                        BuildSettings.installAllowed = canRequestPackageInstalls;
                        pending = BuildSettings.pendingInstall;
                    }
                    if (pending != null) {
                        try {
                            // A failure to start the intent is ignored, so the status still
                            // updates and polling continues.
                            setup.startActivity(pending);
                        } catch (Exception e) {}
                    }
                }
                setup.updateStatus();
                // Polls the setup screen every 500 ms for as long as the handler runs it.
                setup.handler.postDelayed(this, 500L);
                return;
            }
            case 6: {
                MainActivity main = (MainActivity) target;
                // The wanted flag in the game-build preferences chooses between the install-prompt
                // path and the finished path, and defaults to false.
                boolean wanted = main.getSharedPreferences("game-build", 0).getBoolean("wanted", false);
                if (wanted) {
                    boolean canRequestPackageInstalls = main.getPackageManager().canRequestPackageInstalls();
                    prompt: {
                        Intent pending;
                        synchronized (BuildSettings.lock) {
                            boolean prompted = BuildSettings.installPrompted;
                            boolean allowed = BuildSettings.installAllowed;
                            if (prompted && (allowed || !canRequestPackageInstalls)) {
                                break prompt;
                            }
                            BuildSettings.installPrompted = true;
                            BuildSettings.installAllowed = canRequestPackageInstalls;
                            pending = BuildSettings.pendingInstall;
                        }
                        if (pending != null) {
                            try {
                                main.startActivity(pending);
                            } catch (Exception e) {}
                        }
                    }
                    // The main state is refreshed from the setup stage only while SetupState is
                    // enabled.
                    if (SetupState.enabled) {
                        SetupStage stage = SetupState.getSetupStage(main);
                        main.updateMainState(stage);
                    }
                } else {
                    // A change from wanted to not wanted calls onBuildFinished once, because
                    // buildWanted is updated only after this check.
                    if (main.buildWanted) {
                        main.onBuildFinished();
                    }
                }
                main.buildWanted = wanted;
                // Polls the main screen every 2 s.
                main.handler.postDelayed(this, 2000L);
                return;
            }
            case 5:
                // Polling stops once installing is false, because only this branch reposts.
                if (((InstallActivity) target).installing) {
                    InstallActivity install = (InstallActivity) target;
                    String stage = NativeBridge.INSTANCE.nativeInstallProgress(install.progressValues);
                    long[] progressValues = install.progressValues;
                    long done = progressValues[0];
                    long total = progressValues[1];
                    // progressValues holds done and total after the native call. The bar counts
                    // per thousand and the text shows percent. Example: 250 of 1000 gives bar 250
                    // and text 25%, and a total of 0 shows 0 for both.
                    int percent = total > 0L ? (int) (100 * done / total) : 0;
                    install.progress.setProgress(total > 0L ? (int) (done * 1000 / total) : 0);
                    install.progressText.setText(install.getString(2131689871, stage, percent));
                    install.handler.postDelayed(this, 250L);
                }
                return;
            case 4: {
                GameBuildService service = (GameBuildService) target;
                // Reissues the service notification under one fixed id, so each refresh replaces
                // the previous one, every 2 s.
                KitBuilder.INSTANCE.notificationManager(service).notify(19800, service.createNotification());
                service.handler.postDelayed(this, 2000L);
                return;
            }
            case 3:
                refreshGame();
                return;
            case 2:
                ((DlcActivity) target).updateStatus();
                return;
            case 1: {
                BuildActivity build = (BuildActivity) target;
                boolean canRequestPackageInstalls = build.getPackageManager().canRequestPackageInstalls();
                prompt: {
                    Intent pending;
                    synchronized (BuildSettings.lock) {
                        boolean prompted = BuildSettings.installPrompted;
                        boolean allowed = BuildSettings.installAllowed;
                        if (prompted && (allowed || !canRequestPackageInstalls)) {
                            break prompt;
                        }
                        BuildSettings.installPrompted = true;
                        BuildSettings.installAllowed = canRequestPackageInstalls;
                        pending = BuildSettings.pendingInstall;
                    }
                    if (pending != null) {
                        try {
                            build.startActivity(pending);
                        } catch (Exception e) {}
                    }
                }
                StepState kit = KitBuilder.progress;
                // loadState runs once, on the tick where the kit stops after building.
                if (build.wasBuilding && !kit.active) {
                    build.loadState();
                }
                RecompConfig config = build.config;
                ArrayList<String> lines = new ArrayList<>();
                // The first status line is chosen in order: pending, then busy, then an idle
                // string.
                lines.add(build.getString(build.pending ? 2131689541 : build.busy ? 2131689576 : 2131689553));
                // The second line shows the loaded config version. Without a config it shows a
                // pending-install string, then the installed toolchain version, then a fallback
                // string.
                lines.add(config != null ? build.getString(2131689542, config.version)
                        : BuildSettings.pendingInstall != null ? build.getString(2131689579)
                        : build.toolchainInstalled ? build.getString(2131689564, ((RecompilerConfig) build.checker.getValue()).toolchainVersion)
                        : build.getString(2131689554));
                // A third line is added only when no libraries are missing.
                if (((List) build.missingLibraries).isEmpty()) {
                    lines.add(build.getString(2131689533));
                }
                build.statusText.setText(CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null));
                boolean running;
                // The build counts as running while the kit is active or the build state reports a
                // running build.
                if (!kit.active) {
                    running = build.buildState.isRunning();
                } else {
                    running = true;
                }
                // pick and browse show only when nothing is pending or running, and both are
                // disabled while busy.
                build.pick.setVisibility(!build.pending && !running ? 0 : 8);
                build.browse.setVisibility(build.pick.getVisibility());
                build.pick.setEnabled(!build.busy);
                build.browse.setEnabled(!build.busy);
                // begin is hidden only when no libraries are missing and nothing runs. It is
                // enabled only while running or pending.
                build.begin.setVisibility(((List) build.missingLibraries).isEmpty() && !running ? 8 : 0);
                build.begin.setEnabled(running || build.pending);
                int beginLabel;
                if (kit.active) {
                    beginLabel = 2131689565;
                } else {
                    // With the kit idle, the label is chosen in order: build running, then pending
                    // libraries, then a default.
                    beginLabel = build.buildState.isRunning() ? 2131689568 : build.pendingLibraries ? 2131689529 : 2131689530;
                }
                build.begin.setText(build.getString(beginLabel));
                build.progress.setVisibility(running ? 0 : 8);
                if (kit.active) {
                    ProgressBar bar = build.progress;
                    // A kit level of 0 makes the bar indeterminate. The max is kept at 1 or more
                    // so setMax never gets 0.
                    bar.setIndeterminate(kit.level == 0);
                    bar.setMax(Math.max(1, kit.level));
                    bar.setProgress(kit.frame);
                    String text = SetupState.getProgressText(build, kit);
                    // During COMPILE a second line describes a hold. Its string is chosen by held
                    // being memory, heat or anything else, and retries and progress are passed to
                    // it.
                    if (kit.step == RecompStage.COMPILE) {
                        String held = kit.held;
                        text = text + "\n" +
                                build.getString("memory".equals(held) ? 2131689546
                                : "heat".equals(held) ? 2131689545 : 2131689544, kit.retries, kit.progress);
                    }
                    build.detailText.setText(text);
                } else {
                    String text;
                    // With the kit idle, the detail text is empty when no build runs. Otherwise it
                    // is chosen in order: paused, then waiting for a pending install, then
                    // running.
                    if (!build.buildState.isRunning()) {
                        text = "";
                    } else if (((SharedPreferences) build.buildState.prefs).getBoolean("paused", false)) {
                        text = build.getString(2131689566);
                    } else if (BuildSettings.pendingInstall != null) {
                        text = build.getString(2131690228);
                    } else {
                        text = build.getString(2131689569);
                    }
                    build.detailText.setText(text);
                }
                // Warns while a build runs and the device is not plugged in
                int warningVisibility = 8;
                if (running) {
                    // Registering a null receiver returns the sticky battery intent. A plugged
                    // value of 0, or no intent at all, counts as running on battery.
                    Intent batteryIntent = build.registerReceiver(null,
                            new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if ((batteryIntent != null ? batteryIntent.getIntExtra("plugged", 0) : 0) == 0) {
                        warningVisibility = 0;
                    }
                }
                build.infoText.setVisibility(warningVisibility);
                // justFinished is computed before wasBuilding is overwritten, so it is true only
                // on the first tick after the kit stops.
                boolean justFinished = build.wasBuilding && !kit.active;
                build.wasBuilding = kit.active;
                SharedPreferences statePrefs = (SharedPreferences) build.buildState.prefs;
                String error = "";
                String storedError = statePrefs.getString("error", "");
                if (storedError != null) {
                    error = storedError;
                }
                // A stored error is cleared before its dialog is shown, so it appears once. On the
                // same tick it takes precedence over the finished dialog.
                if (!kit.active && error.length() > 0) {
                    ((SharedPreferences) build.buildState.prefs).edit().putString("error", "").apply();
                    DialogBuilder builder = new DialogBuilder(build);
                    builder.setTitle(2131689537);
                    String message = error + "\n\n" + build.getString(2131689539, KitBuilder.reportFile(build).getPath());
                    builder.params.message = message;
                    builder.setPositiveButton(2131689630, null);
                    builder.show();
                } else if (justFinished) {
                    // The finished dialog appears only if no build is still running and no
                    // libraries are missing, and it cannot be cancelled.
                    if (!build.buildState.isRunning() && ((List) build.missingLibraries).isEmpty()) {
                        DialogBuilder builder = new DialogBuilder(build);
                        builder.setTitle(2131689577);
                        builder.setMessage(2131689534);
                        builder.setPositiveButton(2131689630, new DialogActionListener(0, build));
                        builder.params.cancelable = false;
                        builder.show();
                    }
                }
                // Polls the build screen every 500 ms.
                build.handler.postDelayed(this, 500L);
                return;
            }
        }
    }
}
