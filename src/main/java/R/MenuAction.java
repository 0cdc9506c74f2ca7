/*
 * Runs one of twenty-one numbered game-screen actions against a GameActivity, as a no-argument
 * function whose invoke switches on the number fixed at construction. Most cases act on the
 * activity and return Unit. Cases 0, 18, 20 and the default instead construct and return an
 * object, and case 17 returns the Boolean from postDelayed. Several cases build new MenuAction
 * instances with other numbers as callbacks: 0 hands off to 14, 4 to 12 and 13, and 20 to 19.
 * Cases that read the activity's root, prefs, overlay or menuButton throw
 * UninitializedPropertyAccessException until the activity has assigned those fields.
 */
package R;

import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import app.data.Pair;
import app.data.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import tasks.PatchRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** One menu action of the game screen, picked by its action number. */
public final class MenuAction implements Function0 {
    /**
     * Chooses the case in invoke. Numbers 0 through 20 have their own case, and every other number
     * reaches the default, which returns a new SettingsStore.
     */
    public final int action;
    /**
     * The activity that every case reads from or changes.
     */
    public final GameActivity activity;

    public MenuAction(GameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // Function0
    public final Object invoke() {
        GameActivity gameActivity = this.activity;
        switch (this.action) {
            // Builds the help overlay over the activity's root view with the current prefs. Both
            // fields must already be set, or this case throws.
            case 0:
                FrameLayout panelRoot = gameActivity.root;
                if (panelRoot == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                SettingsStore panelPrefs = gameActivity.prefs;
                if (panelPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The panel's close action is number 14, which calls applyImmersive.
                return new GameHelpOverlay(gameActivity, panelRoot, panelPrefs, new MenuAction(gameActivity, 14));
            // Only closes the picker, the same effect as case 12.
            case 1:
                gameActivity.getOptionPicker().close();
                return Unit.INSTANCE;
            case 2:
                gameActivity.getOptionPicker().close();
                StatsPatcher statsPatcher = StatsPatcher.INSTANCE;
                // The patch runs on a new thread, so the file work stays off the calling thread.
                // FileTransform wraps a reference to StatsPatcher.prestigeUp(File), which returns
                // an int, and PatchRunnable also receives the activity and a string resource id.
                // Cases 10 and 11 repeat this pattern with maxRank and unlockEverything.
                new Thread(new PatchRunnable(new FileTransform(1, statsPatcher, StatsPatcher.class, "prestigeUp", "prestigeUp(Ljava/io/File;)I", 2), gameActivity, 2131690010)).start();
                return Unit.INSTANCE;
            case 3:
                gameActivity.getOptionPicker().close();
                // memoryUsage yields used and total memory in that order. batteryState yields
                // temperature, charging flag and level, read by position from first, second and
                // third.
                Pair memory = gameActivity.memoryUsage();
                int usedMemory = ((Number) memory.first).intValue();
                int totalMemory = ((Number) memory.second).intValue();
                Triple battery = gameActivity.batteryState();
                float batteryTemperature = ((Number) battery.first).floatValue();
                boolean charging = ((Boolean) battery.second).booleanValue();
                int batteryLevel = ((Number) battery.third).intValue();
                Display display = gameActivity.currentDisplay();
                StringBuilder report = new StringBuilder("===== performance report =====\n");
                // The report opens with the driver diagnostics, one entry per line, followed by
                // the current title's name.
                Iterator it = DriverSelection.diagnosticsReport(gameActivity).iterator();
                while (it.hasNext()) {
                    report.append((String) it.next()).append('\n');
                }
                report.append("title: ").append(GameActivity.currentTitle().name()).append('\n');
                if (display != null) {
                    // Gives the physical size and refresh rate of the current mode, then every
                    // supported mode joined with commas, each turned into text by TextParsers(1).
                    // A limit of -1 means the list is never cut short at the "..." marker. This
                    // line is skipped when currentDisplay returns null.
                    report.append("screen: " + display.getMode().getPhysicalWidth() + "x" + display.getMode().getPhysicalHeight() + " at " + display.getMode().getRefreshRate() + " Hz; modes " + ArraysKt.joinToString(display.getSupportedModes(), ", ", "", "", -1, "...", new TextParsers(1)) + '\n');
                }
                float[] surfaceStats = gameActivity.stats;
                // stats[2] and stats[3] are rounded to whole pixels for the surface size, and
                // stats[0] is printed below as the frames per second shown.
                report.append("surface: " + MathKt.roundToInt(surfaceStats[2]) + "x" + MathKt.roundToInt(surfaceStats[3]) + "\n");
                report.append("\n===== settings =====\n");
                SettingsStore settingsStore = gameActivity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Appends every line of the settings summary, one per line.
                Iterator summaryIterator = settingsStore.buildSummary().iterator();
                while (summaryIterator.hasNext()) {
                    report.append((String) summaryIterator.next()).append('\n');
                }
                report.append("\n===== this run =====\n").append(NativeBridge.INSTANCE.nativePerformance());
                Locale locale = Locale.US;
                // Locale.US keeps the number format fixed. For example, 59.6, 812 and 3840 print
                // as "now: 60 FPS shown; app memory 812 MB of 3840 MB".
                report.append(String.format(locale, "now: %.0f FPS shown; app memory %d MB of %d MB\n", Arrays.copyOf(new Object[]{Float.valueOf(surfaceStats[0]), Integer.valueOf(usedMemory), Integer.valueOf(totalMemory)}, 3)));
                // The doubled percent sign prints a single %. Level 80 while charging gives "at
                // 80% (charging)", and the suffix is empty when not charging.
                report.append(String.format(locale, "heat: chip %.0f C, battery %.1f C at %d%%%s\n", Arrays.copyOf(new Object[]{Float.valueOf(gameActivity.cpuTemperature()), Float.valueOf(batteryTemperature), Integer.valueOf(batteryLevel), charging ? " (charging)" : ""}, 4)));
                String reportText = report.toString();
                Intrinsics.checkNotNullExpressionValue(reportText, "toString(...)");
                // The report also goes to the native log, one line at a time.
                TextParsers textParsers = new TextParsers(2);
                // Only lines that pass the TextParsers(2) filter reach nativeLog. The share dialog
                // gets the full, unfiltered text.
                Iterator lineIterator = SequencesKt.filter(StringsKt.lineSequence(reportText), textParsers).iterator();
                while (lineIterator.hasNext()) {
                    NativeBridge.INSTANCE.nativeLog(false, (String) lineIterator.next());
                }
                LogShare.INSTANCE.showShareDialog(gameActivity, reportText);
                return Unit.INSTANCE;
            case 4:
                // Asks for confirmation before quitting. The picker is not closed here, and the
                // confirmation entry is pushed onto it.
                OptionPickerOverlay confirmPicker = gameActivity.getOptionPicker();
                String confirmTitle = gameActivity.getString(2131690013);
                Intrinsics.checkNotNullExpressionValue(confirmTitle, "getString(...)");
                String cancelLabel = gameActivity.getString(2131689616);
                Intrinsics.checkNotNullExpressionValue(cancelLabel, "getString(...)");
                String confirmLabel = gameActivity.getString(2131689938);
                Intrinsics.checkNotNullExpressionValue(confirmLabel, "getString(...)");
                String confirmNote = gameActivity.getString(2131690014);
                Intrinsics.checkNotNullExpressionValue(confirmNote, "getString(...)");
                // Cancel runs action 12, which only closes the picker. Confirm runs action 13,
                // which calls quitGame.
                confirmPicker.push(new NoteEntry(confirmTitle, CollectionsKt.listOf(new NamedSource(cancelLabel, new MenuAction(gameActivity, 12)), new NamedSource(confirmLabel, new MenuAction(gameActivity, 13))), confirmNote));
                return Unit.INSTANCE;
            case 5:
                // Pushes the graphics menu onto the open picker without closing it.
                gameActivity.getOptionPicker().push(gameActivity.buildGraphicsMenu());
                return Unit.INSTANCE;
            case 6:
                // Enters touch layout editing. The picker closes, and touch controls are switched
                // on if the stored touchControls flag is false (it defaults to true). Editing then
                // starts with no control selected, and the menu button is hidden.
                gameActivity.getOptionPicker().close();
                SettingsStore editPrefs = gameActivity.prefs;
                if (editPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                if (!editPrefs.getPrefs().getBoolean("touchControls", true)) {
                    gameActivity.setTouchControls(true);
                }
                TouchOverlayView touchOverlayView = gameActivity.overlay;
                if (touchOverlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                touchOverlayView.setEditing(true);
                TouchOverlayView selectionOverlay = gameActivity.overlay;
                if (selectionOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                selectionOverlay.select(null);
                View menuButton = gameActivity.menuButton;
                if (menuButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("menuButton");
                    throw null;
                }
                // 8 is View.GONE, so the hidden button also takes no space in the layout.
                menuButton.setVisibility(8);
                // The binding panel is created only once and reused by later edits.
                if (gameActivity.bindingPanel == null) {
                    gameActivity.bindingPanel = new InputBindingPanel(gameActivity);
                }
                InputBindingPanel editorBar = gameActivity.bindingPanel;
                // The expanded flag guards the addView below, because adding a view that already
                // has a parent throws. The panel is placed at full width, its own height and the
                // bottom edge (-1, -2 and gravity 80, which is Gravity.BOTTOM).
                if (editorBar != null && !editorBar.expanded) {
                    GameActivity editorActivity = editorBar.activity;
                    FrameLayout editorRoot = editorActivity.root;
                    if (editorRoot == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        throw null;
                    }
                    editorRoot.addView(editorBar.root, new FrameLayout.LayoutParams(-1, -2, 80));
                    editorBar.expanded = true;
                    editorBar.bind(null);
                }
                // The game is paused natively while the editor is shown.
                NativeBridge.INSTANCE.nativeSetPaused(true);
                return Unit.INSTANCE;
            case 7:
                OptionPickerOverlay controlsPicker = gameActivity.getOptionPicker();
                ArrayList controlRows = new ArrayList();
                // Look speeds are 3 to 20 in steps of 1, then 22 to 40 in steps of 2, for 28
                // values in all. Each value becomes a label through a format string resource.
                List lookSpeeds = CollectionsKt.plus(CollectionsKt.toList(new IntRange(3, 20)), (Iterable) CollectionsKt.toList(RangesKt.step(new IntRange(22, 40), 2)));
                String lookSpeedTitle = gameActivity.getString(2131689933);
                Intrinsics.checkNotNullExpressionValue(lookSpeedTitle, "getString(...)");
                Collection lookSpeedItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(lookSpeeds, 10));
                Iterator lookSpeedIterator = lookSpeeds.iterator();
                while (lookSpeedIterator.hasNext()) {
                    lookSpeedItems.add(gameActivity.getString(2131689916, Integer.valueOf(((Number) lookSpeedIterator.next()).intValue())));
                }
                List lookSpeedLabels = (List) lookSpeedItems;
                SettingsStore lookSpeedPrefs = gameActivity.prefs;
                if (lookSpeedPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The stored degrees per cm, default 13, is rounded and then mapped by
                // closestIndex to a list position; the default 13 sits at index 10. The handler
                // gets its own copy of the list.
                controlRows.add(new ValueRow(lookSpeedTitle, lookSpeedLabels, GameActivity.closestIndex(MathKt.roundToInt(lookSpeedPrefs.getPrefs().getFloat("touchLookDegreesPerCm", 13.0f)), lookSpeeds), false, new SettingChangeHandler(gameActivity, new ArrayList(lookSpeeds), 0)));
                // Percent steps run from 25 to 200 by 5, giving 36 values. The vertical and aiming
                // rows share this list.
                List percents = CollectionsKt.toList(RangesKt.step(new IntRange(25, 200), 5));
                String verticalTitle = gameActivity.getString(2131689934);
                Intrinsics.checkNotNullExpressionValue(verticalTitle, "getString(...)");
                Collection verticalItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(percents, 10));
                Iterator verticalIterator = percents.iterator();
                while (verticalIterator.hasNext()) {
                    verticalItems.add(gameActivity.getString(2131689936, Integer.valueOf(((Number) verticalIterator.next()).intValue())));
                }
                List verticalLabels = (List) verticalItems;
                SettingsStore verticalPrefs = gameActivity.prefs;
                if (verticalPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The stored factor is scaled to a percent first: the default 1.0 becomes 100,
                // which is index 15.
                controlRows.add(new ValueRow(verticalTitle, verticalLabels, GameActivity.closestIndex(MathKt.roundToInt(verticalPrefs.getPrefs().getFloat("touchLookVertical", 1.0f) * 100), percents), false, new SettingChangeListener(gameActivity, percents, 1)));
                String aimingTitle = gameActivity.getString(2131689931);
                Intrinsics.checkNotNullExpressionValue(aimingTitle, "getString(...)");
                Collection aimingItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(percents, 10));
                Iterator aimingIterator = percents.iterator();
                while (aimingIterator.hasNext()) {
                    aimingItems.add(gameActivity.getString(2131689936, Integer.valueOf(((Number) aimingIterator.next()).intValue())));
                }
                List aimingLabels = (List) aimingItems;
                SettingsStore aimingPrefs = gameActivity.prefs;
                if (aimingPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                controlRows.add(new ValueRow(aimingTitle, aimingLabels, GameActivity.closestIndex(MathKt.roundToInt(aimingPrefs.getPrefs().getFloat("touchLookAiming", 1.0f) * 100), percents), false, new SettingChangeListener(gameActivity, percents, 2)));
                String invertXTitle = gameActivity.getString(2131689873);
                Intrinsics.checkNotNullExpressionValue(invertXTitle, "getString(...)");
                List invertXLabels = gameActivity.offOnLabels();
                SettingsStore invertXPrefs = gameActivity.prefs;
                if (invertXPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Each toggle row starts at index 1 for a stored true and 0 for false. Each toggle
                // gets a SettingsCallback2 with its own number.
                controlRows.add(new ValueRow(invertXTitle, invertXLabels, invertXPrefs.getPrefs().getBoolean("lookInvertX", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 5)));
                String invertYTitle = gameActivity.getString(2131689876);
                Intrinsics.checkNotNullExpressionValue(invertYTitle, "getString(...)");
                List invertYLabels = gameActivity.offOnLabels();
                SettingsStore invertYPrefs = gameActivity.prefs;
                if (invertYPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SharedPreferences prefs = invertYPrefs.getPrefs();
                // Falls back to the older shared "lookInvert" key until "lookInvertY" is stored.
                controlRows.add(new ValueRow(invertYTitle, invertYLabels, prefs.contains("lookInvertY") ? prefs.getBoolean("lookInvertY", false) ? 1 : 0 : prefs.getBoolean("lookInvert", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 6)));
                String padInvertTitle = gameActivity.getString(2131689875);
                Intrinsics.checkNotNullExpressionValue(padInvertTitle, "getString(...)");
                List padInvertLabels = gameActivity.offOnLabels();
                SettingsStore padInvertPrefs = gameActivity.prefs;
                if (padInvertPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                controlRows.add(new ValueRow(padInvertTitle, padInvertLabels, padInvertPrefs.getPrefs().getBoolean("padInvertX", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 7)));
                String tapToFireTitle = gameActivity.getString(2131690195);
                Intrinsics.checkNotNullExpressionValue(tapToFireTitle, "getString(...)");
                List tapToFireLabels = gameActivity.offOnLabels();
                SettingsStore tapToFirePrefs = gameActivity.prefs;
                if (tapToFirePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                controlRows.add(new ValueRow(tapToFireTitle, tapToFireLabels, tapToFirePrefs.getPrefs().getBoolean("tapToFire", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 8)));
                String aimWhenFiringTitle = gameActivity.getString(2131689503);
                Intrinsics.checkNotNullExpressionValue(aimWhenFiringTitle, "getString(...)");
                List aimWhenFiringLabels = gameActivity.offOnLabels();
                SettingsStore aimWhenFiringPrefs = gameActivity.prefs;
                if (aimWhenFiringPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                controlRows.add(new ValueRow(aimWhenFiringTitle, aimWhenFiringLabels, aimWhenFiringPrefs.getPrefs().getBoolean("aimWhenFiring", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 9)));
                // Delays run from 0 to 500 ms by 50, giving 11 values. They are labelled with a
                // plain " ms" suffix rather than a string resource.
                List delays = CollectionsKt.toList(RangesKt.step(new IntRange(0, 500), 50));
                String delayTitle = gameActivity.getString(2131689911);
                Intrinsics.checkNotNullExpressionValue(delayTitle, "getString(...)");
                Collection delayItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(delays, 10));
                Iterator delayIterator = delays.iterator();
                while (delayIterator.hasNext()) {
                    delayItems.add(((Number) delayIterator.next()).intValue() + " ms");
                }
                List delayLabels = (List) delayItems;
                SettingsStore delayPrefs = gameActivity.prefs;
                if (delayPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The starting position comes from getAimWhenFiringDelay rather than from a direct
                // preference read.
                controlRows.add(new ValueRow(delayTitle, delayLabels, GameActivity.closestIndex(delayPrefs.getAimWhenFiringDelay(), delays), false, new SettingChangeListener(gameActivity, delays, 3)));
                String floatingStickTitle = gameActivity.getString(2131689788);
                Intrinsics.checkNotNullExpressionValue(floatingStickTitle, "getString(...)");
                List floatingStickLabels = gameActivity.offOnLabels();
                SettingsStore floatingStickPrefs = gameActivity.prefs;
                if (floatingStickPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                controlRows.add(new ValueRow(floatingStickTitle, floatingStickLabels, floatingStickPrefs.getPrefs().getBoolean("floatingStick", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 10)));
                String autoSprintTitle = gameActivity.getString(2131689512);
                Intrinsics.checkNotNullExpressionValue(autoSprintTitle, "getString(...)");
                List autoSprintLabels = gameActivity.offOnLabels();
                SettingsStore autoSprintPrefs = gameActivity.prefs;
                if (autoSprintPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                controlRows.add(new ValueRow(autoSprintTitle, autoSprintLabels, autoSprintPrefs.getPrefs().getBoolean("autoSprint", false) ? 1 : 0, false, new SettingsCallback2(gameActivity, 3)));
                // Gyro rows only appear when the device has a gyro sensor.
                if (((GyroLook) gameActivity.gyroLook.getValue()).gyroSensor != null) {
                    String gyroModeTitle = gameActivity.getString(2131689820);
                    Intrinsics.checkNotNullExpressionValue(gyroModeTitle, "getString(...)");
                    // Mode labels come from a string array resource, and the row starts at the
                    // position returned by getGyroMode.
                    List gyroModes = ArraysKt.toList(gameActivity.getResources().getStringArray(2130903042));
                    SettingsStore gyroModePrefs = gameActivity.prefs;
                    if (gyroModePrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    controlRows.add(new ValueRow(gyroModeTitle, gyroModes, gyroModePrefs.getGyroMode(), false, new SettingsCallback2(gameActivity, 4)));
                    // Gyro steps 1 to 16 are shown as quarters, from 0.25 to 4.0. A stored
                    // sensitivity is multiplied by 4 and rounded, so the default 1.0 becomes 4, at
                    // index 3.
                    List gyroSteps = CollectionsKt.toList(new IntRange(1, 16));
                    String gyroSpeedTitle = gameActivity.getString(2131689928);
                    Intrinsics.checkNotNullExpressionValue(gyroSpeedTitle, "getString(...)");
                    Collection gyroSpeedItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(gyroSteps, 10));
                    Iterator gyroIterator = gyroSteps.iterator();
                    while (gyroIterator.hasNext()) {
                        gyroSpeedItems.add(gameActivity.getString(2131689922, Float.valueOf(((Number) gyroIterator.next()).intValue() / 4.0f)));
                    }
                    List gyroSpeedLabels = (List) gyroSpeedItems;
                    SettingsStore gyroSpeedPrefs = gameActivity.prefs;
                    if (gyroSpeedPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    controlRows.add(new ValueRow(gyroSpeedTitle, gyroSpeedLabels, GameActivity.closestIndex(MathKt.roundToInt(gyroSpeedPrefs.getPrefs().getFloat("gyroSensitivity", 1.0f) * 4), gyroSteps), false, new SettingChangeListener(gameActivity, gyroSteps, 0)));
                }
                String controlsTitle = gameActivity.getString(2131689930);
                Intrinsics.checkNotNullExpressionValue(controlsTitle, "getString(...)");
                String controlsNote = gameActivity.getString(2131689932);
                Intrinsics.checkNotNullExpressionValue(controlsNote, "getString(...)");
                // The note shown with the controls menu is two string resources separated by a
                // blank line.
                controlsPicker.push(new NoteEntry(controlsTitle, controlRows, controlsNote + "\n\n" + gameActivity.getString(2131689874)));
                return Unit.INSTANCE;
            case 8:
                gameActivity.getOptionPicker().close();
                // Closes the menu, then opens an id picker with a title resource, a message from
                // lanMessage, a StatusProbe and a callback. Case 9 differs only in its resources,
                // probe and callback.
                gameActivity.showIdPicker(2131689878, gameActivity.lanMessage(2131689966), new StatusProbe(2), new SettingsCallback2(gameActivity, 12));
                return Unit.INSTANCE;
            case 9:
                gameActivity.getOptionPicker().close();
                gameActivity.showIdPicker(2131689879, gameActivity.lanMessage(2131689964), new StatusProbe(1), new TextParsers(0));
                return Unit.INSTANCE;
            case 10:
                gameActivity.getOptionPicker().close();
                StatsPatcher rankPatcher = StatsPatcher.INSTANCE;
                new Thread(new PatchRunnable(new FileTransform(1, rankPatcher, StatsPatcher.class, "maxRank", "maxRank(Ljava/io/File;)I", 0), gameActivity, 2131689908)).start();
                return Unit.INSTANCE;
            case 11:
                gameActivity.getOptionPicker().close();
                StatsPatcher unlockPatcher = StatsPatcher.INSTANCE;
                new Thread(new PatchRunnable(new FileTransform(1, unlockPatcher, StatsPatcher.class, "unlockEverything", "unlockEverything(Ljava/io/File;)I", 1), gameActivity, 2131690220)).start();
                return Unit.INSTANCE;
            case 12:
                gameActivity.getOptionPicker().close();
                return Unit.INSTANCE;
            case 13:
                gameActivity.quitGame();
                return Unit.INSTANCE;
            case 14:
                gameActivity.applyImmersive();
                return Unit.INSTANCE;
            // Saves the touch layout through the overlay's layout object. Throws when the overlay
            // is not set yet.
            case 15:
                TouchOverlayView layoutOverlay = gameActivity.overlay;
                if (layoutOverlay != null) {
                    layoutOverlay.getLayout().save(gameActivity);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("overlay");
                throw null;
            case 16:
                gameActivity.openPauseMenu();
                return Unit.INSTANCE;
            case 17:
                gameActivity.finish();
                // finish only requests the end of the activity. ProcessKiller(1) is posted to the
                // main handler to run 80 ms later, and the Boolean from postDelayed is returned.
                return gameActivity.mainHandler.postDelayed(new ProcessKiller(1), 80L);
            case 18:
                // Builds a new GyroLook for the activity each time this case runs.
                return new GyroLook(gameActivity);
            case 19:
                // Same effect as case 14.
                gameActivity.applyImmersive();
                return Unit.INSTANCE;
            case 20:
                // Builds the option picker over the root view. Throws when root is not set yet.
                FrameLayout pickerRoot = gameActivity.root;
                if (pickerRoot != null) {
                    // The picker's close action is number 19, which calls applyImmersive.
                    return new OptionPickerOverlay(gameActivity, pickerRoot, new MenuAction(gameActivity, 19));
                }
                Intrinsics.throwUninitializedPropertyAccessException("root");
                throw null;
            default:
                // Any number below 0 or above 20 lands here and gets a new SettingsStore for the
                // activity.
                return new SettingsStore(gameActivity);
        }
    }
}
