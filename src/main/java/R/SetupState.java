/*
 * Works out setup progress from stored settings, disc images and driver state. getSetupStage runs
 * a chain of checks and returns the stage for the first one that fails, or DONE once setupFinished
 * is set: the game directory must match every flavor, the discs must be readable, no DLC may be
 * needed, no driver may block, and every library must be ready. isReadyToLaunch combines the same
 * checks without the finished flag. getStageIndex, getProgressPercent and getProgressText turn
 * stages and StepState values into a step number, a percent from 0 to 98 and a label.
 */
package R;

import android.content.Context;
import android.content.ContextWrapper;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SetupState {
    /**
     * Copied from ConfigFlags.debug once when the class loads; DialogButtonListener uses it to
     * decide whether SetupActivity may open.
     */
    public static final boolean enabled;


    public static final int abiLevel;

    static {
        enabled = ConfigFlags.debug;
        // The value is 4 when DriverStatus.fullyReady is true, otherwise 3. This matches the value
        // getStageIndex uses for its last stages.
        abiLevel = (DriverStatus.fullyReady ? 1 : 0) + 3;
    }

    public static boolean allGamesReady(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // When GameLibraries.debugEnabled is false no library is checked and the result is true;
        // an empty flavor list also gives true.
        if (GameLibraries.debugEnabled) {
            ArrayList flavors = ConfigFlags.flavors;
            if (flavors == null || !flavors.isEmpty()) {
                Iterator iterator = flavors.iterator();
                while (iterator.hasNext()) {
                    ConfigFlags flavor = (ConfigFlags) iterator.next();
                    String library = flavor.id;
                    if (!GameLibraries.isLibraryReady(context, library)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }




    public static boolean isReadyToLaunch(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // && stops at the first false, so the driver refresh inside hasNoBlockers runs only if the
        // disc and directory checks pass, and libraries are checked last.
        return needsUpdate(context, findDiscPath(context)) && hasNoBlockers(context) && allGamesReady(context);
    }


    /**
     * Returns true only when every flavor matches the game directory, ConfigFlags.needsDlc is
     * false for that directory and install disc, and discPath is null, meaning every configured
     * disc was readable.
     */
    public static boolean needsUpdate(Context context, String discPath) {
        SettingsStore gameSettings = new SettingsStore(context);
        if (!matchesAllGames(context)) {
            return false;
        }
        String targetDir = gameSettings.getGameDirectory();
        String installDisc = gameSettings.getInstallDiscImage();
        return !ConfigFlags.needsDlc(targetDir, installDisc) && discPath == null;
    }





    public static boolean matchesAllGames(Context context) {
        String gameDirectory = new SettingsStore(context).getGameDirectory();
        ArrayList flavors = ConfigFlags.flavors;
        // An empty flavor list counts as a match.
        if (flavors == null || !flavors.isEmpty()) {
            Iterator iterator = flavors.iterator();
            while (iterator.hasNext()) {
                if (!((ConfigFlags) iterator.next()).matches(gameDirectory)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Maps a few specific code values to message resources; any other value, or null, gives null.
     */
    public static String errorMessageForCode(Context context, Long firstSeenTime) {
        Intrinsics.checkNotNullParameter(context, "context");
        Number resId = null;
        if (firstSeenTime != null && firstSeenTime.longValue() == 1096157207L) {
            resId = 2131689812;
        } else if (firstSeenTime != null && firstSeenTime.longValue() == 1096157387L) {
            resId = 2131689813;
        } else if (firstSeenTime != null && firstSeenTime.longValue() == 1096157158L) {
            resId = 2131689801;
        } else if (firstSeenTime != null && firstSeenTime.longValue() == 1096157460L) {
            resId = 2131689799;
        } else if (firstSeenTime != null && firstSeenTime.longValue() == 1096157469L) {
            resId = 2131689800;
        }
        return resId == null ? null : context.getString(resId.intValue());
    }


    public static String getCurrentErrorMessage(Context context) {
        // The message depends on ConfigFlags.buildCode alone, not on the context's saved settings.
        Long buildCode = ConfigFlags.buildCode;
        return errorMessageForCode(context, buildCode);
    }


    // Returns the first non-empty disc path for which no disc info could be read, or null.
    public static String findDiscPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SettingsStore gameSettings = new SettingsStore(context);
        String mainDisc = gameSettings.getDiscImage();
        String secondDisc = gameSettings.getInstallDiscImage();
        Iterable discs = CollectionsKt.listOf(new String[]{mainDisc, secondDisc});
        // The main disc is checked before the install disc, and every read result is logged,
        // including null ones.
        Iterator iterator = discs.iterator();
        while (iterator.hasNext()) {
            String path = (String) iterator.next();
            if (path.length() > 0) {
                String info = BuildSettings.readDiscInfo(context, path);
                BuildSettings.logDiscInfo(info);
                if (info == null) {
                    return path;
                }
            }
        }
        return null;
    }




    /**
     * DISC and SECOND_DISC give 1 and UPDATE gives 2. BUILD gives 3, and DLC and DONE give 4, when
     * DriverStatus.fullyReady is true; otherwise BUILD gives 2, the same as UPDATE, and DLC and
     * DONE give 3.
     */
    public static int getStageIndex(SetupStage stage) {
        int abi = (DriverStatus.fullyReady ? 1 : 0) + 3;

        switch (stage.ordinal()) {
            case 0:
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return DriverStatus.fullyReady ? 3 : 2;
            case 4:
            case 5:
                return abi;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    public static int getProgressPercent(StepState progress) {
        Intrinsics.checkNotNullParameter(progress, "progress");
        // Percent bands by step ordinal: 0 gives 0, 2 runs from 0 to 8, 1 runs from 8 to 12 once
        // level is positive, 3 from 12 to 22, 4 from 22 to 97, and 5 gives 98, so 100 is never
        // returned.
        switch (progress.step.ordinal()) {
            case 0:
                return 0;
            case 2:
                return scaleProgress(progress, 0, 8);
            case 3:
                return scaleProgress(progress, 12, 22);
            case 4:
                return scaleProgress(progress, 22, 97);
            case 5:
                return 98;
            case 1:
                if (progress.level > 0) {
                    return scaleProgress(progress, 8, 12);
                }
                return 0;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }


    /**
     * Scales frame/level linearly from start to end, with frame clamped to 0..level and integer
     * division rounding down; for example, frame 30 of level 60 between 22 and 97 gives 22 + 2250
     * / 60 = 22 + 37 = 59. A level of 0 or less returns start, which avoids dividing by zero.
     */
    public static final int scaleProgress(StepState progress, int start, int end) {
        int total = progress.level;
        if (total <= 0) {
            return start;
        }
        return start + (((RangesKt.coerceIn(progress.frame, 0, total) * (end - start))) / progress.level);
    }


    public static String getProgressText(ContextWrapper context, StepState progress) {
        Intrinsics.checkNotNullParameter(progress, "progress");
        switch (progress.step.ordinal()) {
            case 0:
                String readingText = context.getString(2131690084);
                Intrinsics.checkNotNullExpressionValue(readingText, "getString(...)");
                return readingText;
            case 2:
                String framesText = context.getString(2131690085, Integer.valueOf(progress.frame), Integer.valueOf(progress.level));
                Intrinsics.checkNotNullExpressionValue(framesText, "getString(...)");
                return framesText;
            case 3:
                String recompileText = context.getString(2131690079);
                Intrinsics.checkNotNullExpressionValue(recompileText, "getString(...)");
                return recompileText;
            case 4:
                // Step 4 appends a time phrase chosen by since: a negative value picks one string,
                // a value under 90 another, and anything else a count rounded to the nearest 60;
                // for example, 150 gives (150 + 30) / 60 = 3.
                long hours = progress.since;
                String percentText = context.getString(2131690078, Integer.valueOf(getProgressPercent(progress)));
                return percentText + " " + (hours < 0 ? context.getString(2131690075) : hours < 90 ? context.getString(2131690074) : context.getString(2131690073, (hours + 30) / 60));
            case 5:
                String doneText = context.getString(2131690068);
                Intrinsics.checkNotNullExpressionValue(doneText, "getString(...)");
                return doneText;
            case 1:
                // Step 1 uses the same text resource as step 3.
                String prepareText = context.getString(2131690079);
                Intrinsics.checkNotNullExpressionValue(prepareText, "getString(...)");
                return prepareText;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    public static SetupStage getSetupStage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SettingsStore gameSettings = new SettingsStore(context);
        String discPath = findDiscPath(context);

        // DISC is returned when the directory does not match every flavor or the main image is the
        // unreadable disc. An unreadable install disc, or a need for DLC, makes needsUpdate false
        // and so leads to SECOND_DISC.
        if (!matchesAllGames(context) || (discPath != null && discPath.equals(gameSettings.getDiscImage()))) {
            return SetupStage.DISC;
        }
        // After that, the first failing check decides: a driver blocker gives UPDATE, an unready
        // library BUILD, and an unset setupFinished flag DLC.
        return !needsUpdate(context, discPath) ? SetupStage.SECOND_DISC : !hasNoBlockers(context) ? SetupStage.UPDATE : !allGamesReady(context) ? SetupStage.BUILD : !gameSettings.getPrefs().getBoolean("setupFinished", false) ? SetupStage.DLC : SetupStage.DONE;
    }






    /**
     * When DriverStatus.fullyReady is false the result is true without refreshing; otherwise it is
     * true only when, after the refresh, no driver is present and the active driver list is empty.
     */
    public static boolean hasNoBlockers(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (!DriverStatus.fullyReady) {
            return true;
        }
        // The refresh runs before hasDriver and activeDrivers are read here.
        DriverStatus.refreshDrivers(context);
        if (!DriverStatus.hasDriver) {
            return ((List) DriverStatus.activeDrivers).isEmpty();
        }
        return false;
    }
}
