/*
 * Judges whether the selected graphics driver looks broken and what to offer instead. parseRunLog
 * cuts the latest run for a pid out of the game log and finds whether it faulted, its last step
 * and its fault backtrace. classify turns a crash flag, an optional crash trace and that RunLog
 * into a Verdict: DRIVER_CRASH when a driver frame is found, NO_PICTURE when a graphics step was
 * last and no picture was drawn, otherwise OTHER. diagnose reads preferences and the catalog and
 * builds a Diagnostic. It uses either a streak of failed starts or a catalog report that marks the
 * driver broken, plus the first alternative that has not already failed.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class DriverRescue {

    // Steps where a run that stopped without drawing points at the graphics stack.
    public static final Set GRAPHICS_STEPS = SetsKt.setOf(new String[]{"gpu", "vulkan-library", "surface", "vulkan-instance",
            "vulkan-surface", "vulkan-device", "swapchain", "pipeline-layout", "textures"});
    /**
     * Substrings that mark the first line of a run's fault report; parseRunLog splits the run at
     * that line.
     */
    public static final List FAULT_MARKERS = CollectionsKt.listOf(new String[]{"---- guest fault", "---- the process is ending"});
    /**
     * Matches step progress lines written before the fault, such as "step: swapchain (", with the
     * step name in group 1.
     */
    public static final Regex STEP_PATTERN = new Regex("\\bstep: ([a-z0-9-]+) \\(");
    /**
     * Matches "last step: name" inside the fault report; parseRunLog prefers it over STEP_PATTERN.
     */
    public static final Regex LAST_STEP_PATTERN = new Regex("last step: ([a-z0-9-]+)");

    /**
     * A run that neither crashed nor logged a fault is OTHER with empty text. A faulted log
     * without a crash still goes through the checks. For example, a crash with no driver frame,
     * drewPicture false and lastStep "swapchain" gives NO_PICTURE; the same with lastStep "" gives
     * OTHER.
     */
    public static Verdict classify(boolean crashed, String crashTrace, RunLog runLog, Boolean drewPicture, String driverLibrary) {
        FailureReason other = FailureReason.OTHER;
        if (!crashed && (runLog == null || !runLog.faulted)) {
            return new Verdict(other, "");
        }
        String frame;
        // The assignment inside the condition keeps the crash trace's frame whenever that search
        // succeeds; only otherwise is the run log's backtrace searched.
        if (crashTrace == null || (frame = CrashTraceParser.findDriverFrame(crashTrace, driverLibrary)) == null) {
            if (runLog != null) {
                frame = CrashTraceParser.findDriverFrame(runLog.backtrace, driverLibrary);
            } else {
                frame = null;
            }
        }
        if (frame != null) {
            return new Verdict(FailureReason.DRIVER_CRASH, frame);
        }
        if (!drewPicture.equals(Boolean.TRUE) && runLog != null) {
            String lastStep = runLog.lastStep;
            if (GRAPHICS_STEPS.contains(lastStep)) {
                return new Verdict(FailureReason.NO_PICTURE, "");
            }
        }
        return new Verdict(other, "");
    }

    /**
     * Returns null in three cases: no driver choice has been made, the user has kept this exact
     * driver key, or neither a failure streak nor a matching broken report applies. Otherwise the
     * Diagnostic carries the current driver's name, a title and a detail, the name of an
     * alternative (or null when there is none), and the key used for a later keep decision.
     */
    public static Diagnostic diagnose(Context context, SettingsStore prefs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        if (!prefs.isDriverChoiceMade()) {
            return null;
        }
        Catalog catalog = DriverSelection.loadCatalog(context);
        String gpuInfo = DriverSelection.gpuInfo(context);
        Gpu gpu = BuildSettings.parseGpu(gpuInfo);
        Pair selected = DriverSelection.findSelected(context, prefs, catalog);
        DriverInfo driver = (DriverInfo) selected.getFirst();
        String id = (String) selected.getSecond();
        Intrinsics.checkNotNullParameter(id, "id");
        String key;
        if (driver != null) {
            // The key ties a keep decision to the id plus version and description, or to the GPU
            // info when there are no driver details, so an updated driver or a different GPU
            // brings the diagnosis back.
            key = id + "|" + driver.version + "|" + driver.description;
        } else {
            key = id + "|" + gpuInfo;
        }
        SharedPreferences preferences = prefs.getPrefs();
        String fallback = "";
        String kept = preferences.getString("driverRescueKept", "");
        // The user already chose to keep this exact driver.
        if ((kept == null ? "" : kept).equals(key)) {
            return null;
        }
        String streakText = prefs.getPrefs().getString("driverStreak", "");
        RunRecord streak = BuildSettings.parseStreak(streakText != null ? streakText : fallback);
        Pair message;
        // A streak counts only when it was recorded for this same id with totalStarts() of at
        // least 2. A tie between crashes and stops picks the message that names the library; for
        // example, 1 crash and 2 stops picks the generic message instead.
        if (Intrinsics.areEqual(streak.runId, id) && streak.totalStarts() >= 2) {
            if (streak.crashes >= streak.stops) {
                String text = context.getString(2131689744, streak.library, Integer.valueOf(streak.totalStarts()));
                String detail = streak.describe();
                message = new Pair(text, detail);
            } else {
                String text = context.getString(2131689747, Integer.valueOf(streak.totalStarts()));
                String detail = streak.describe();
                message = new Pair(text, detail);
            }
        } else {
            String gameName = Catalog.game;
            Intrinsics.checkNotNullParameter(gameName, "game");
            DriverReport report;
            findReport:
            {
                Pair rules;
                // For the system driver, the reports come from the first catalog pack with a
                // GpuRange that matches this GPU; a pack with an empty gpus list is skipped.
                if (id.equals("system")) {
                    Iterator packIterator = ((Iterable) catalog.packs).iterator();
                    Object foundPack;
                    packs:
                    while (true) {
                        if (!packIterator.hasNext()) {
                            foundPack = null;
                            break;
                        }
                        foundPack = packIterator.next();
                        List packGpus = ((SystemRule) foundPack).gpus;
                        if (packGpus.isEmpty()) {
                            continue;
                        }
                        Iterator gpuIterator = packGpus.iterator();
                        do {
                            if (!gpuIterator.hasNext()) {
                                continue packs;
                            }
                        } while (!((GpuRange) gpuIterator.next()).matches(gpu));
                        break;
                    }
                    SystemRule systemRule = (SystemRule) foundPack;
                    if (systemRule == null) {
                        report = null;
                        break findReport;
                    }
                    rules = new Pair(systemRule.reports, systemRule.gpus);
                } else {
                    // For any other id, the reports come from the manifest entry with the same id;
                    // no such entry means no report.
                    Iterator entryIterator = ((Iterable) catalog.drivers).iterator();
                    Object foundEntry;
                    do {
                        if (!entryIterator.hasNext()) {
                            foundEntry = null;
                            break;
                        }
                        foundEntry = entryIterator.next();
                    } while (!((ManifestEntry) foundEntry).id.equals(id));
                    ManifestEntry manifestEntry = (ManifestEntry) foundEntry;
                    if (manifestEntry == null) {
                        report = null;
                        break findReport;
                    }
                    rules = new Pair(manifestEntry.reports, manifestEntry.gpus);
                }
                Iterable reports = (List) rules.getFirst();
                List ruleGpus = (List) rules.getSecond();
                Iterator reportIterator = reports.iterator();
                // First report that marks this driver as broken for the current GPU.
                while (true) {
                    Object candidate;
                    if (reportIterator.hasNext()) {
                        candidate = reportIterator.next();
                        DriverReport driverReport = (DriverReport) candidate;
                        // Reports marked good are skipped even when they match, so only a broken
                        // report for this GPU, game and GPU info is picked.
                        if (driverReport.good || !driverReport.matches(gpu, gameName, ruleGpus, gpuInfo)) {
                            continue;
                        }
                    } else {
                        candidate = null;
                    }
                    report = (DriverReport) candidate;
                    break;
                }
            }
            if (report == null) {
                return null;
            }
            String text = context.getString(2131689743);
            String currentGame = Catalog.game;
            String detail = "the catalog reports it broken for " + gpu.name + " in " + currentGame;
            message = new Pair(text, detail);
        }
        String title = (String) message.getFirst();
        String detail = (String) message.getSecond();
        int sdk = Build.VERSION.SDK_INT;
        String game = Catalog.game;
        Map verdicts = prefs.getDriverVerdicts();
        // Drivers whose stored verdict starts with "fail" are collected here so that choicesFor
        // leaves them out, together with the current id.
        LinkedHashMap failed = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) verdicts.entrySet()) {
            if (StringsKt.startsWith((String) entry.getValue(), "fail", false)) {
                failed.put(entry.getKey(), entry.getValue());
            }
        }
        Iterator choiceIterator = Catalog.choicesFor(catalog, gpu, sdk, game, gpuInfo, SetsKt.plus(failed.keySet(), id)).iterator();
        Object choice;
        // Takes the first offered choice whose entryName differs from id, or null when none is
        // left.
        do {
            if (!choiceIterator.hasNext()) {
                choice = null;
                break;
            }
            choice = choiceIterator.next();
        } while (((DriverChoice) choice).entryName().equals(id));
        DriverChoice alternative = (DriverChoice) choice;
        String currentName;
        if (driver != null) {
            currentName = driver.name;
        } else {
            // When the driver details are missing, a fixed string resource stands in as the
            // display name; the alternative's name is filled the same way.
            currentName = context.getString(2131689755);
            Intrinsics.checkNotNullExpressionValue(currentName, "getString(...)");
        }
        String alternativeName;
        if (alternative != null) {
            ManifestEntry alternativeEntry = alternative.entry;
            if (alternativeEntry != null) {
                alternativeName = alternativeEntry.name;
            } else {
                alternativeName = context.getString(2131689755);
                Intrinsics.checkNotNullExpressionValue(alternativeName, "getString(...)");
            }
        } else {
            alternativeName = null;
        }
        return new Diagnostic(id, currentName, title, detail, alternativeName, key);
    }

    /**
     * Finds the last "===== new run, pid N =====" header for this pid and returns null when there
     * is none. The run's text ends at the next header of any pid, or at the end of the log.
     */
    public static RunLog parseRunLog(String gameLog, int pid) {
        Intrinsics.checkNotNullParameter(gameLog, "gameLog");
        int runStart = StringsKt.lastIndexOf(gameLog, "===== new run, pid " + pid + " =====", gameLog.length() - 1, false);
        String patternStep = null;
        if (runStart < 0) {
            return null;
        }
        // The search resumes 19 characters past the header start, the length of "===== new run,
        // pid ", so it does not find this same header again.
        int nextRun = StringsKt.indexOf(gameLog, "===== new run, pid ", runStart + 19, false);
        String run = gameLog.substring(runStart, nextRun < 0 ? gameLog.length() : nextRun);
        Intrinsics.checkNotNullExpressionValue(run, "substring(...)");
        List lines = StringsKt.lines(run);
        Iterator lineIterator = lines.iterator();
        int faultIndex = 0;
        int backtraceIndex;
        // Index of the first line that carries one of the fault markers, or -1.
        while (true) {
            boolean hasNext = lineIterator.hasNext();
            backtraceIndex = -1;
            if (!hasNext) {
                faultIndex = -1;
                break;
            }
            String line = (String) lineIterator.next();
            List markers = FAULT_MARKERS;
            matched:
            {
                if (!markers.isEmpty()) {
                    Iterator markerIterator = markers.iterator();
                    do {
                        if (!markerIterator.hasNext()) {
                            break matched;
                        }
                    } while (!StringsKt.contains(line, (String) markerIterator.next(), false));
                    break;
                }
            }
            // The counter advances only past lines that match no marker, so on a break it holds
            // the index of the fault line.
            faultIndex++;
        }
        List beforeFault;
        // The fault line itself goes to afterFault. With no fault, every line counts as before it
        // and afterFault is empty.
        if (faultIndex >= 0) {
            beforeFault = lines.subList(0, faultIndex);
        } else {
            beforeFault = lines;
        }
        List afterFault;
        if (faultIndex >= 0) {
            afterFault = lines.subList(faultIndex, lines.size());
        } else {
            afterFault = EmptyList.INSTANCE;
        }
        Iterator afterIterator = afterFault.iterator();
        String step;
        // Takes the first "last step:" match at or after the fault line.
        do {
            if (!afterIterator.hasNext()) {
                step = null;
                break;
            }
            String line = (String) afterIterator.next();
            MatchResult match = LAST_STEP_PATTERN.find(line, 0);
            if (match != null) {
                step = (String) match.getGroupValues().get(1);
            } else {
                step = null;
            }
        } while (step == null);
        String backtrace = "";
        if (step == null) {
            // Fall back to the last step mentioned before the fault.
            ListIterator reverseIterator = beforeFault.listIterator(beforeFault.size());
            Object found;
            while (true) {
                if (!reverseIterator.hasPrevious()) {
                    found = null;
                    break;
                }
                found = reverseIterator.previous();
                if (STEP_PATTERN.find((String) found, 0) != null) {
                    break;
                }
            }
            String stepLine = (String) found;
            if (stepLine != null) {
                MatchResult match = STEP_PATTERN.find(stepLine, 0);
                Intrinsics.checkNotNull(match);
                patternStep = (String) match.getGroupValues().get(1);
            }
            // When no step is found anywhere, lastStep is the empty string rather than null.
            if (patternStep == null) {
                step = "";
            } else {
                step = patternStep;
            }
        }
        int index = 0;
        // The backtrace header is searched for only from the fault line on. The frames are the
        // lines after it, up to the first line that holds "--------".
        for (String line : (List<String>) afterFault) {
            if (StringsKt.contains(line, "fault backtrace", false)) {
                backtraceIndex = index;
                break;
            }
            index++;
        }
        if (backtraceIndex >= 0) {
            Iterable rest = CollectionsKt.drop(afterFault, backtraceIndex + 1);
            ArrayList frames = new ArrayList<>();
            for (Object line : rest) {
                if (StringsKt.contains((String) line, "--------", false)) {
                    break;
                }
                frames.add(line);
            }
            // A limit of -1 means no limit, so every frame is joined with newlines and the "..."
            // marker is not added.
            backtrace = CollectionsKt.joinToString(frames, "\n", "", "", -1, "...", null);
        }
        // faulted is true exactly when a fault marker line was found in the run.
        return new RunLog(step, backtrace, faultIndex >= 0);
    }
}
