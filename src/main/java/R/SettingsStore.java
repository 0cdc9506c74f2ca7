/*
 * Reads and writes app settings kept in the "mw2" shared preferences. Getters such as the
 * graphics, bot and field-of-view ones clamp or check the stored value, so a missing or bad entry
 * falls back to a default. Install places (game directory, disc images) live in a properties file
 * instead, and openInstallPlaces moves them there from the preferences the first time the file is
 * missing. Graphics values are grouped into presets: captureGraphicsSettings snapshots them,
 * applyGraphicsPreset writes a profile and saves the custom one when leaving it, and
 * getGraphicsPreset infers a preset when none is stored. Lazy suppliers compute the display modes,
 * the default FPS cap and the generated player name once per store.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.data.LazyValue;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public final class SettingsStore {

    /**
     * The accepted values of "networkMode"; getNetworkMode turns anything else into "online".
     */
    public static final List<String> networkModes = CollectionsKt.listOf(new String[]{"online", "lan", "off"});
    /**
     * The only stored detail biases getDetailBias accepts; any other stored value reads as 1.
     */
    public static final int[] detailBiasSteps = {1, 2, 4};
    /**
     * Upper bound used by both setBotCount and getBotCount: 11 on legacy builds, 17 otherwise.
     */
    public static final int maxBotCount = ConfigFlags.legacyBuild ? 11 : 17;
    public static final int[] textureBudgets = {100, 200, 400, 600, 800, 1200, 1600};
    public static final int[] percentSteps = {50, 75, 100, 125, 150, 200, 300};
    public static final int[] fpsSteps = {20, 39, 60, 80, 120, 200, 400};

    /**
     * Taken from getApplicationContext, so the store holds the application rather than the context
     * it was given.
     */
    public final Context appContext;

    /**
     * A list of numbers that getFpsChoices and getAvailableFpsLimits treat as the screen's refresh
     * rates.
     */
    public final LazyValue modesSupplier;

    /**
     * Used by getEffectiveFpsLimit whenever no stored FPS limit is in force.
     */
    public final LazyValue defaultFpsSupplier;

    public final LazyValue defaultNameSupplier;

    /** Frame time in ms at the effective FPS limit, read once. */
    public final LazyValue chipBudgetMs;

    /**
     * Every supplier is lazy, so construction reads nothing from the display or the preferences;
     * the first read of defaultFpsSupplier also evaluates modesSupplier.
     */
    public SettingsStore(Context context) {
        this.appContext = context.getApplicationContext();
        this.modesSupplier = new LazyValue(() -> DisplayModes.readModes(appContext));
        this.defaultFpsSupplier = new LazyValue(() -> DisplayModes.defaultFpsCap(modesSupplier.getValue()));
        this.defaultNameSupplier = new LazyValue(() -> randomName(appContext));
        // Integer division, computed at the first read and then fixed: a limit of 60 gives 16 ms,
        // and 120 gives 8 ms.
        this.chipBudgetMs = new LazyValue(() -> 1000 / getEffectiveFpsLimit());
    }

    /**
     * Resolution is stored as a fraction, so 75 becomes 0.75f. Setting fpsCapFollowsScreen keeps
     * getFpsLimit from running its one-time reset and dropping the limit written here. Nothing is
     * saved until the caller applies or commits the editor.
     */
    public static void writeGraphicsSettings(SharedPreferences.Editor editor, GraphicsValues values) {
        editor.putFloat("resolutionScale", values.resolution / 100.0f).putInt("sunShadows", values.sunShadows).putInt("renderScale", values.renderScale).putInt("scene", values.scene).putBoolean("depthOfField", values.depthOfField).putBoolean("fpsCapFollowsScreen", true);
        int fpsLimit = values.fpsLimit;
        // A limit of 0 means auto; removing the key makes getFpsLimit read 0 again.
        if (fpsLimit == 0) {
            editor.remove("fpsLimit");
        } else {
            editor.putInt("fpsLimit", fpsLimit);
        }
    }

    public final String getInstallDiscImage() {
        // Going through openInstallPlaces makes sure the migration from the preferences has run
        // before the read.
        return openInstallPlaces().get("installDiscImage");
    }

    public final String getRelayMode() {
        String networkMode = getNetworkMode();
        String relay = getPrefs().getString("relayAddress", "relay.example:3074");
        if (relay == null) {
            relay = "relay.example:3074";
        }
        return networkMode.equals("off") ? "none" : (networkMode.equals("lan") || isLanAddress(relay)) ? "lan" : "server";
    }

    public final String getNetworkMode() {
        SharedPreferences prefs = getPrefs();
        String fallback = "online";
        String mode = prefs.getString("networkMode", "online");
        if (mode == null) {
            mode = "online";
        }
        return networkModes.contains(mode) ? mode : fallback;
    }

    /**
     * A new PropertyStore is built on every call. Migration runs only while the file is missing:
     * each allowed key is read from the preferences, with a missing key read as "". lastDiscImage
     * is added as a copy of discImage, and the whole map is written under the file lock.
     * MapsKt.getValue throws if "discImage" is not among PropertyStore.ALLOWED_KEYS.
     */
    public final PropertyStore openInstallPlaces() {
        File file;
        PropertyStore propertyStore = new PropertyStore(file = new File(appContext.getFilesDir(), "install-place.properties"));
        if (!file.isFile()) {
            // Move the install places once from the shared preferences into the properties file.
            SharedPreferences prefs = getPrefs();
            Iterable<String> keys = PropertyStore.ALLOWED_KEYS;
            int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10));
            // The map gets at least 16 slots, whatever the key count.
            if (mapCapacity < 16) {
                mapCapacity = 16;
            }
            LinkedHashMap migrated = new LinkedHashMap(mapCapacity);
            for (String key : keys) {
                String value = prefs.getString(key, "");
                migrated.put(key, value == null ? "" : value);
            }
            Map values = MapsKt.plus(migrated, new Pair("lastDiscImage", MapsKt.getValue(migrated, "discImage")));
            // The preference keys are removed only when the locked write reports true, so after a
            // failed write they are still there for the next call to migrate.
            if ((Boolean) propertyStore.withFileLock(new UpdateJob(propertyStore, 13, values))) {
                SharedPreferences.Editor editor = prefs.edit();
                Iterator<String> it = PropertyStore.ALLOWED_KEYS.iterator();
                while (it.hasNext()) {
                    editor.remove(it.next());
                }
                // commit writes synchronously, so the keys are gone from disk before the store is
                // returned.
                editor.commit();
            }
        }
        return propertyStore;
    }

    /**
     * The stored name is trimmed; an empty or blank name gives the generated default, e.g.
     * "Soldier4821".
     */
    public final String getPlayerName() {
        String stored = getPrefs().getString("playerName", "");
        if (stored == null) {
            stored = "";
        }
        String name = StringsKt.trim(stored).toString();
        return name.length() == 0 ? (String) this.defaultNameSupplier.getValue() : name;
    }

    public final int getRenderScale() {
        // Default 1, clamped into 1..3.
        return RangesKt.coerceIn(getPrefs().getInt("renderScale", 1), 1, 3);
    }

    public final float getResolutionScale() {
        float scale;
        float stored = getPrefs().getFloat("resolutionScale", 0.0f);
        // A missing, zero or negative fraction reads as 0.7, which captureGraphicsSettings reports
        // as 70%.
        if (stored <= 0.0f) {
            scale = 0.7f;
        } else {
            scale = stored;
        }
        return scale;
    }

    /**
     * Returns 0 for auto. The first call without fpsCapFollowsScreen sets it and drops the stored
     * limit. apply updates the in-memory preferences at once, so the read below already sees the
     * removal.
     */
    public final int getFpsLimit() {
        SharedPreferences prefs = getPrefs();
        int limit = 0;
        if (!prefs.getBoolean("fpsCapFollowsScreen", false)) {
            // One-time reset: the cap starts following the screen's refresh rate.
            getPrefs().edit().putBoolean("fpsCapFollowsScreen", true).remove("fpsLimit").remove("prefer60Hz").apply();
            // Building this message evaluates defaultFpsSupplier, and with it the display modes.
            Log.i("mw2", "prefs: the saved FPS cap was dropped once; it now starts at the screen's " + ((Number) defaultFpsSupplier.getValue()).intValue());
        }
        int stored = getPrefs().getInt("fpsLimit", 0);
        // A stored limit below DisplayModes.minRate is treated as auto (0).
        if (stored >= DisplayModes.minRate) {
            limit = stored;
        }
        return limit;
    }

    public final int getSceneMode() {
        return RangesKt.coerceIn(getPrefs().getInt("scene", 0), 0, 2);
    }

    public final int getSharpening() {
        return RangesKt.coerceIn(getPrefs().getInt("sharpening", 0), 0, 100);
    }

    public final int getSmallGpuMode() {
        return RangesKt.coerceIn(getPrefs().getInt("smallGpu", 0), 0, 2);
    }

    public final SharedPreferences getPrefs() {
        // Mode 4 is Context.MODE_MULTI_PROCESS.
        return appContext.getSharedPreferences("mw2", 4);
    }

    public final int getSunShadows() {
        return RangesKt.coerceIn(getPrefs().getInt("sunShadows", 0), 0, 2);
    }

    public final int getTextureBudgetMB() {
        // Not clamped; 0 or less is shown as "auto" by buildSummary.
        return getPrefs().getInt("textureBudgetMB", 0);
    }

    /**
     * Returns five fixed lines (preset, display, frame, memory, driver), followed by every line of
     * getDriverChecks. Each label array is indexed by a getter clamped to 0..2, so every index
     * falls on one of the three labels.
     */
    public final ArrayList buildSummary() {
        String fpsText;
        String presetLine = "preset ".concat(getPresetName());
        String[] sceneModes = {"follows the load", "whole (chosen)", "at 70% (chosen)"};
        String displayLine = "resolution " + ((int) (getResolutionScale() * 100.0f)) + "%, internal multiplier " + getRenderScale() + "x, 3D scene " + sceneModes[getSceneMode()] + ", sharpening " + getSharpening() + "%, multisampling " + (getPrefs().getBoolean("multisampling", false) ? "on" : "off") + ", fill " + (getPrefs().getBoolean("fillScreen", false) ? "on" : "off");
        boolean autoFps = isAutoFps();
        String driverSuffix = " (chosen)";
        if (autoFps) {
            // In auto mode the line shows the starting cap and every rate from
            // getAvailableFpsLimits; the limit of -1 joins them all without truncation.
            fpsText = "auto (starts at " + getEffectiveFpsLimit() + ", may go to one of " + CollectionsKt.joinToString(getAvailableFpsLimits(), "/", "", "", -1, "...", null) + ")";
        } else {
            fpsText = getEffectiveFpsLimit() + " (chosen)";
        }
        String[] sunShadowModes = {"auto (measured)", "on (chosen)", "off (chosen)"};
        String frameLine = "FPS limit " + fpsText + ", sun shadows " + sunShadowModes[getSunShadows()] + (ConfigFlags.hasDepthOfField ? ", depth of field ".concat(!isDepthOfField() ? "off (chosen)" : "on") : "") + ", field of view " + getFov();
        String shaderText = (getPrefs().getBoolean("prewarmAllShaders", false) ? "all compiled at the start" : "compiled as play goes") + (getPrefs().getBoolean("asyncPipelines", true) ? ", in the background" : ", at the draw");
        String memoryLine = "texture memory " + (getTextureBudgetMB() > 0 ? getTextureBudgetMB() + " MB (chosen)" : "auto") + ", shaders " + shaderText + (ConfigFlags.hasDetailDistance ? ", detail at distance " + getDetailBias() : "");
        // An empty driver directory reads as the system's driver; otherwise only the last path
        // segment is shown.
        String driverName = getDriverDirectory().length() == 0 ? "the system's" : new File(getDriverDirectory()).getName();
        // "(chosen)" stays only when the driver choice was made explicitly; otherwise the picked
        // driver, if any, is named after "the app's choice".
        if (!isDriverChoiceMade()) {
            StringBuilder sb = new StringBuilder(" (the app's choice");
            String driverPicked = getDriverPicked();
            sb.append(driverPicked.length() != 0 ? ": " + driverPicked + ")" : ")");
            driverSuffix = sb.toString();
        }
        return (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(new String[]{presetLine, displayLine, frameLine, memoryLine, "driver " + driverName + driverSuffix}), getDriverChecks());
    }

    public final void recordVerdict(String id, String verdict) {
        // A new verdict for an existing id replaces the old one, and the whole verdict list is
        // rewritten.
        saveVerdicts(MapsKt.plus(getDriverVerdicts(), new Pair(id, verdict)));
    }

    public final void setBotCount(int count) {
        // Out-of-range counts are clamped on write as well as on read.
        getPrefs().edit().putInt("botCount", RangesKt.coerceIn(count, 0, maxBotCount)).apply();
    }

    public final void setChosenImage(String value) {
        openInstallPlaces().set("chosenImage", value);
    }

    /**
     * An empty value clears discImage but keeps lastDiscImage; a non-empty value sets both, e.g.
     * "a.iso" gives both keys "a.iso".
     */
    public final void setDiscImage(String value) {
        Map values = MapsKt.mapOf(new Pair("discImage", value));
        PropertyStore places = openInstallPlaces();
        if (value.length() != 0) {
            values = MapsKt.plus(values, new Pair("lastDiscImage", value));
        }
        PreferenceOverrides overrides = new PreferenceOverrides(values);
        places.withFileLock(new UpdateJob(places, 14, overrides));
    }

    public final void setDriverAutoKey(String value) {
        getPrefs().edit().putString("driverAutoKey", value).apply();
    }

    public final void setDriverChoiceMade(boolean driverChoiceMade) {
        putBoolean("driverChoiceMade", driverChoiceMade);
    }

    public final void setDriverDirectory(String value) {
        getPrefs().edit().putString("driverDirectory", value).apply();
    }

    public final void setDriverLibrary(String value) {
        getPrefs().edit().putString("driverLibrary", value).apply();
    }

    public final void setDriverNotice(String value) {
        // Written with commit, which blocks until the value is on disk; the driver runs, streak
        // and verdicts are saved the same way.
        getPrefs().edit().putString("driverNotice", value).commit();
    }

    public final void setDriverRuns(List<DriverRun> runs) {
        // Only the last 8 runs are kept, one toLine line each; getDriverRuns parses them back line
        // by line.
        getPrefs().edit().putString("driverRuns", CollectionsKt.joinToString(CollectionsKt.takeLast(runs, 8), "\n", "", "", -1, "...", run -> ((DriverRun) run).toLine())).commit();
    }

    /**
     * Resolution is rounded to a whole percent (0.7 gives 70), and the FPS limit is 0 in auto
     * mode, matching what writeGraphicsSettings expects.
     */
    public final GraphicsValues captureGraphicsSettings() {
        return new GraphicsValues(Math.round(getResolutionScale() * 100.0f), isAutoFps() ? 0 : getEffectiveFpsLimit(), getSunShadows(), getRenderScale(), getSceneMode(), isDepthOfField());
    }

    public final void setDriverStreak(String value) {
        getPrefs().edit().putString("driverStreak", value).commit();
    }

    /**
     * Preset 4 is custom. Asking for custom while already on custom does nothing. Leaving custom
     * saves the current six values as a comma list, e.g. "70,0,0,1,0,1". Entering custom restores
     * that list. Any other preset takes its profile from DriverSelection.profileFor. All writes go
     * into one editor that is applied at the end, so the snapshot reads the values from before the
     * change.
     */
    public final void applyGraphicsPreset(int preset) {
        int graphicsPreset = getGraphicsPreset();
        if (graphicsPreset == preset && preset == 4) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit().putInt("graphicsPreset", preset);
        if (graphicsPreset == 4) {
            // Leaving the custom preset: remember its values so they can be restored.
            Integer[] customValues = new Integer[6];
            GraphicsValues current = captureGraphicsSettings();
            customValues[0] = Integer.valueOf(current.resolution);
            customValues[1] = Integer.valueOf(current.fpsLimit);
            customValues[2] = Integer.valueOf(current.sunShadows);
            customValues[3] = Integer.valueOf(current.renderScale);
            customValues[4] = Integer.valueOf(current.scene);
            customValues[5] = Integer.valueOf(current.depthOfField ? 1 : 0);
            editor.putString("graphicsCustom", CollectionsKt.joinToString(CollectionsKt.listOf(customValues), ",", "", "", -1, "...", null));
        }
        GraphicsValues profile;
        if (preset == 4) {
            // This branch only runs when the old preset was not 4, so the editor has not rewritten
            // graphicsCustom and the stored list is the last one saved.
            String stored = getPrefs().getString("graphicsCustom", "");
            Iterable parts = StringsKt.split(stored != null ? stored : "", new char[]{','}, false, 0);
            ArrayList numbers = new ArrayList<>();
            for (String part : (Iterable<String>) parts) {
                // Entries that are not integers are dropped before the count check.
                Integer number = StringsKt.toIntOrNull(part);
                if (number != null) {
                    numbers.add(number);
                }
            }
            // With any other count, profile stays null and only the preset number is written.
            if (numbers.size() != 5 && numbers.size() != 6) {
                profile = null;
            } else {
                int resolution = ((Number) numbers.get(0)).intValue();
                int fpsLimit = ((Number) numbers.get(1)).intValue();
                int sunShadows = ((Number) numbers.get(2)).intValue();
                int renderScale = ((Number) numbers.get(3)).intValue();
                int scene = ((Number) numbers.get(4)).intValue();
                // Older saves have only five values; depth of field then defaults to on.
                boolean depthOfField = ((Number) (5 < numbers.size() ? numbers.get(5) : Integer.valueOf(1))).intValue() != 0;
                profile = new GraphicsValues(resolution, fpsLimit, sunShadows, renderScale, scene, depthOfField);
            }
        } else {
            profile = DriverSelection.profileFor(preset);
        }
        if (profile != null) {
            // The profile's values go into the same editor as the preset number.
            writeGraphicsSettings(editor, profile);
        }
        editor.apply();
    }

    public final void saveVerdicts(Map<String, String> verdicts) {
        // One "id=value" line per entry. getDriverVerdicts splits each line at its first '=', so a
        // value may contain '=' but an id may not. A newline in either would split the entry.
        getPrefs().edit().putString("driverVerdicts", CollectionsKt.joinToString(verdicts.entrySet(), "\n", "", "", -1, "...", entry -> ((Map.Entry) entry).getKey() + "=" + ((Map.Entry) entry).getValue())).commit();
    }

    /**
     * Marks the preset as custom in the same edit as the changed value, so a hand-changed setting
     * is never reported under a named preset.
     */
    public final SharedPreferences.Editor editGraphicsPreset() {
        return getPrefs().edit().putInt("graphicsPreset", 4);
    }

    public final void setGameDirectory(String value) {
        openInstallPlaces().set("gameDirectory", value);
    }

    /**
     * Stored check lines are trimmed and blank lines dropped. One "driver result id: verdict" line
     * is then added for each stored verdict.
     */
    public final ArrayList<String> getDriverChecks() {
        String stored = getPrefs().getString("driverChecks", "");
        if (stored == null) {
            stored = "";
        }
        List checks = SequencesKt.toList(SequencesKt.map(SequencesKt.filter(StringsKt.lineSequence(stored), line -> ((String) line).trim().length() != 0), line -> ((String) line).trim()));
        Map<String, String> driverVerdicts = getDriverVerdicts();
        ArrayList verdictLines = new ArrayList(driverVerdicts.size());
        Iterator<Map.Entry<String, String>> it = driverVerdicts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> verdict = it.next();
            verdictLines.add("driver result " + verdict.getKey() + ": " + verdict.getValue());
        }
        return (ArrayList) CollectionsKt.plus(checks, verdictLines);
    }

    public final void setPlayerName(String value) {
        // Trimmed, then cut to 15 characters; a blank input stores "", so getPlayerName falls back
        // to the generated name.
        getPrefs().edit().putString("playerName", StringsKt.take(StringsKt.trim(value).toString(), 15)).apply();
    }

    public final void commitPrefs() {
        getPrefs().edit().commit();
    }

    public final void setRenderScale(int renderScale) {
        editGraphicsPreset().putInt("renderScale", RangesKt.coerceIn(renderScale, 1, 3)).apply();
    }

    public final int getAimWhenFiringDelay() {
        // Default 200, clamped into 0..500.
        return RangesKt.coerceIn(getPrefs().getInt("aimWhenFiringDelay", 200), 0, 500);
    }

    public final void setSunShadows(int shadows) {
        editGraphicsPreset().putInt("sunShadows", RangesKt.coerceIn(shadows, 0, 2)).apply();
    }

    public final int getBotCount() {
        return RangesKt.coerceIn(getPrefs().getInt("botCount", 0), 0, maxBotCount);
    }

    public final int getBotSkill() {
        // Default 1, clamped into 0..3.
        return RangesKt.coerceIn(getPrefs().getInt("botSkill", 1), 0, 3);
    }

    public final String getBundledDriverSha() {
        String value = getPrefs().getString("bundledDriverSha", "");
        return value == null ? "" : value;
    }

    public final boolean isDepthOfField() {
        // On builds without depth of field this is always true.
        return !ConfigFlags.hasDepthOfField || getPrefs().getBoolean("depthOfField", true);
    }

    public final int getDetailBias() {
        int bias = getPrefs().getInt("detailBias", 1);
        // For example, a stored 3 is not a step and reads as 1.
        return ArraysKt.contains(detailBiasSteps, bias) ? bias : 1;
    }

    public final String getDiscImage() {
        return openInstallPlaces().get("discImage");
    }

    public final boolean isDriverChoiceMade() {
        return getPrefs().getBoolean("driverChoiceMade", false);
    }

    public final String getDriverDirectory() {
        String value = getPrefs().getString("driverDirectory", "");
        return value == null ? "" : value;
    }

    public final String getDriverPicked() {
        String value = getPrefs().getString("driverPicked", "");
        return value == null ? "" : value;
    }

    public final List<DriverRun> getDriverRuns() {
        String value = getPrefs().getString("driverRuns", "");
        // Lines for which DriverRun.parse returns null are skipped.
        return SequencesKt.toList(SequencesKt.mapNotNull(StringsKt.lineSequence(value != null ? value : ""), line -> DriverRun.parse((String) line)));
    }

    public final Map<String, String> getDriverVerdicts() {
        String value = getPrefs().getString("driverVerdicts", "");
        // Empty lines are skipped, and a later duplicate id wins in toMap. For example, "abc=ok=1"
        // gives ("abc", "ok=1"), and "abc" gives ("abc", "").
        return MapsKt.toMap((kotlin.sequences.Sequence) SequencesKt.map(SequencesKt.filter(StringsKt.lineSequence(value == null ? "" : value), line -> ((String) line).length() != 0), line -> {
            String it = (String) line;
            int separator = it.indexOf('=');
            if (separator < 0) {
                return new Pair(it, "");
            }
            return new Pair(it.substring(0, separator), it.substring(separator + 1));
        }));
    }

    public final int getFov() {
        // Default 85, kept within 60..110.
        int fov = getPrefs().getInt("fov", 85);
        if (fov < 60) {
            fov = 60;
        }
        return Math.min(fov, 110);
    }

    public final boolean isAutoFps() {
        return getFpsLimit() == 0;
    }

    public final int getEffectiveFpsLimit() {
        int fpsLimit = getFpsLimit();
        // In auto mode the cap derived from the screen's modes is used.
        return fpsLimit <= 0 ? ((Number) this.defaultFpsSupplier.getValue()).intValue() : fpsLimit;
    }

    /**
     * Small-GPU mode 1 adds the low rates, mode 2 leaves them out, and mode 0 lets
     * DisplayModes.gpuProbe decide. The choices are the added low rates, the refresh rates up to
     * the screen rate, and the current limit when it is above 0. They are sorted without
     * duplicates, so a stored 45 stays selectable even if it is not in either list.
     */
    public final List<Integer> getFpsChoices() {
        boolean lowRatesOn;
        List modes = (List) this.modesSupplier.getValue();
        int smallGpuMode = getSmallGpuMode();
        if (smallGpuMode != 1) {
            if (smallGpuMode != 2) {
                lowRatesOn = ((Boolean) DisplayModes.gpuProbe.getValue()).booleanValue();
            } else {
                lowRatesOn = false;
            }
        } else {
            lowRatesOn = true;
        }
        // Calling getFpsLimit here may run its one-time reset.
        int fpsLimit = getFpsLimit();
        int screenRate = DisplayModes.pickRefreshRate(modes);
        List lowRates = lowRatesOn ? DisplayModes.lowRates : CollectionsKt.emptyList();
        ArrayList underCap = new ArrayList<>();
        Iterator iterator = DisplayModes.refreshRates.iterator();
        while (iterator.hasNext()) {
            Object rate = iterator.next();
            if (((Number) rate).intValue() <= screenRate) {
                underCap.add(rate);
            }
        }
        List combined = CollectionsKt.plus(lowRates, underCap);
        Iterable candidates = fpsCandidates(fpsLimit);
        ArrayList positive = new ArrayList<>();
        for (Object candidate : candidates) {
            if (((Number) candidate).intValue() > 0) {
                positive.add(candidate);
            }
        }
        return CollectionsKt.sorted(CollectionsKt.distinct(CollectionsKt.plus(combined, positive)));
    }

    /**
     * Each mode is rounded, its half is added, and the screen rate is added. For example, modes
     * 59.94 and 120 give 60, 120, 30 and 60. Only values from the first entry of
     * DisplayModes.refreshRates up to the screen rate are kept, then sorted without duplicates.
     */
    public final List<Integer> getAvailableFpsLimits() {
        List modes = (List) this.modesSupplier.getValue();
        int screenRate = DisplayModes.pickRefreshRate(modes);
        ArrayList rounded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(modes, 10));
        Iterator iterator = modes.iterator();
        while (iterator.hasNext()) {
            rounded.add(Integer.valueOf(MathKt.roundToInt(((Number) iterator.next()).floatValue())));
        }
        ArrayList halved = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rounded, 10));
        for (Number number : (ArrayList<Number>) rounded) {
            halved.add(Integer.valueOf(number.intValue() / 2));
        }
        List candidates = CollectionsKt.plus(CollectionsKt.plus(rounded, halved), screenRate);
        ArrayList inRange = new ArrayList<>();
        for (Object candidate : candidates) {
            int value = ((Number) candidate).intValue();
            // CollectionsKt.first throws if DisplayModes.refreshRates is empty.
            if (((Number) CollectionsKt.first(DisplayModes.refreshRates)).intValue() <= value && value <= screenRate) {
                inRange.add(candidate);
            }
        }
        return CollectionsKt.sortedWith(CollectionsKt.distinct(inRange), ComparisonsKt.naturalOrder());
    }

    public final String getGameDirectory() {
        return openInstallPlaces().get("gameDirectory");
    }

    /**
     * A stored 0..4 is returned as it is. Otherwise the current values are compared with the
     * profiles of 0, 1, 2, 3 and 5 in that order, and the first match wins. With no match the
     * result is 4 (custom). A stored 5 is outside 0..4, so "lowest" is reported only through the
     * match.
     */
    public final int getGraphicsPreset() {
        int preset = getPrefs().getInt("graphicsPreset", -1);
        if (preset >= 0 && preset < 5) {
            return preset;
        }
        // No stored preset: find the one whose values match the current settings.
        GraphicsValues current = captureGraphicsSettings();
        Iterator it = CollectionsKt.listOf(new Integer[]{0, 1, 2, 3, 5}).iterator();
        Object candidate;
        while (true) {
            if (!it.hasNext()) {
                candidate = null;
                break;
            }
            candidate = it.next();
            if (Objects.equals(DriverSelection.profileFor(((Number) candidate).intValue()), current)) {
                break;
            }
        }
        Integer matched = (Integer) candidate;
        return matched != null ? matched.intValue() : 4;
    }

    public final String getPresetName() {
        // Any number other than 0, 1, 2, 3 or 5 is named "custom".
        switch (getGraphicsPreset()) {
            case 0:
                return "automatic";
            case 1:
                return "battery saver";
            case 2:
                return "balanced";
            case 3:
                return "best looking";
            case 5:
                return "lowest";
            default:
                return "custom";
        }
    }

    public final int getGyroMode() {
        return RangesKt.coerceIn(getPrefs().getInt("gyroMode", 0), 0, 2);
    }

    public final void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The generated player name for an empty name field, e.g. "Soldier4821": drawn from the app's
     * install time, so the hint and every game start give the same name.
     */
    public static String randomName(Context context) {
        long installed;
        try {
            // firstInstallTime is the seed; if the package lookup fails, the seed is 0 instead.
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        // nextInt(9000) gives 0..8999, so the suffix is always four digits, 1000..9999.
        return "Soldier" + (1000 + new Random(installed).nextInt(9000));
    }

    /** The current limit is always offered, so a stored limit stays selectable. */
    public static List<Integer> fpsCandidates(int fpsLimit) {
        return CollectionsKt.listOf(fpsLimit);
    }

    /** A relay on this device or in a private network: loopback, 10/8, 172.16/12, 192.168/16 or *.local. */
    public static boolean isLanAddress(String address) {
        // The host is the text before the last ':', or the whole string without one, e.g.
        // "relay.example:3074" gives "relay.example".
        String host = StringsKt.substringBeforeLast(address, ':', address).trim();
        if (host.equals("localhost") || host.endsWith(".local") || host.startsWith("127.") || host.startsWith("10.") || host.startsWith("192.168.")) {
            return true;
        }
        if (host.startsWith("172.")) {
            Integer second = StringsKt.toIntOrNull(StringsKt.substringBefore(host.substring(4), '.', ""));
            return second != null && second >= 16 && second <= 31;
        }
        return false;
    }
}
