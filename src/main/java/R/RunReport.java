/*
 * Builds and reads back a compact per-session performance report. buildReport checks the sample's
 * seconds, fps and low1 numbers, cleans or limits every field, and joins the values in reportKeys
 * order into one brace-wrapped, comma-separated text. formatLines parses such text back into key
 * and value pairs and lists them one per line without the v entry. The static block builds
 * sampleReport from fixed values once when the class loads.
 */
package R;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import picker.PickResultHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class RunReport {
    /**
     * Fixed field order of every report; buildReport emits one entry per key in this order, 23 in
     * all.
     */
    public static final List reportKeys = CollectionsKt.listOf(new String[]{
            "v", "install", "model", "chip", "gpu", "driver",
            "driver_version", "android", "app", "game", "game_version",
            "mode", "map", "minutes", "fps", "low1", "limit",
            "preset", "scene_scale", "shadows", "fps_limit", "multiplier", "thermal"
    });
    public static final Set summaryKeys = SetsKt.setOf(new String[]{
            "v", "minutes", "scene_scale", "fps_limit", "multiplier", "thermal"
    });
    public static final Set frameRateKeys = SetsKt.setOf(new String[]{"fps", "low1"});
    /**
     * Display label for each report key except v.
     */
    public static final Object labels = MapsKt.mapOf(
            new Pair("install", "Random number (changes every month)"),
            new Pair("model", "Phone"),
            new Pair("chip", "Chip"),
            new Pair("gpu", "Graphics chip"),
            new Pair("driver", "Graphics driver"),
            new Pair("driver_version", "Driver version"),
            new Pair("android", "Android"),
            new Pair("app", "App version"),
            new Pair("game", "Game"),
            new Pair("game_version", "Game version"),
            new Pair("mode", "Mode"),
            new Pair("map", "Map"),
            new Pair("minutes", "Minutes played"),
            new Pair("fps", "Average FPS"),
            new Pair("low1", "1% low FPS"),
            new Pair("limit", "Held back by"),
            new Pair("preset", "Graphics preset"),
            new Pair("scene_scale", "Scene scale (%)"),
            new Pair("shadows", "Shadows"),
            new Pair("fps_limit", "FPS limit (0 is automatic)"),
            new Pair("multiplier", "Resolution multiplier"),
            new Pair("thermal", "Hottest (0 cool to 6, -1 not known)")
    );
    /**
     * Example report built once at class load; it is empty only if buildReport rejects the fixed
     * sample.
     */
    public static final String sampleReport;
    static {
        String report;
        Map device = MapsKt.mapOf(
                new Pair("model", "AYN Thor"),
                new Pair("chip", "QTI SM8550, board kalama"),
                new Pair("android", "13"),
                new Pair("app", "0.1.7")
        );
        Map sample = MapsKt.mapOf(
                new Pair("seconds", "1380"),
                new Pair("fps", "58.6"),
                new Pair("low1", "41.2"),
                new Pair("limit", "gpu"),
                new Pair("map", "mp_dome"),
                new Pair("gpu", "Turnip Adreno (TM) 740"),
                new Pair("driver", "turnip Mesa driver"),
                new Pair("driver_version", "Mesa 25.3.0"),
                new Pair("game", "mw3"),
                new Pair("game_version", "disc"),
                new Pair("mode", "multiplayer"),
                new Pair("preset", "automatic"),
                new Pair("scene_scale", "70"),
                new Pair("shadows", "auto"),
                new Pair("fps_limit", "60"),
                new Pair("multiplier", "1"),
                new Pair( "thermal", "2")
        );

        // The fixed sample passes the checks: 1380 seconds is 23 minutes, fps 58.6 rounds to 59.0,
        // and low1 stays 41.2.
        report=buildReport("3f9a1c0e5b7d42a68c1e9f0b2d4a6c8e", device, sample);

        if (report == null) {
            report = "";
        }
        sampleReport = report;
    }
    public static String buildReport(String install, Map device, Map sample) {
        Double secondsValue;
        Double fpsValue;
        Double low1Value;
        String secondsText = (String) sample.get("seconds");
        // A missing or unparsable seconds, fps or low1 value makes the whole report null.
        if (secondsText == null || (secondsValue = StringsKt.toDoubleOrNull(secondsText)) == null) {
            return null;
        }
        double seconds = secondsValue.doubleValue();
        String fpsText = (String) sample.get("fps");
        if (fpsText == null || (fpsValue = StringsKt.toDoubleOrNull(fpsText)) == null) {
            return null;
        }
        double fps = fpsValue.doubleValue();
        String low1Text = (String) sample.get("low1");
        if (low1Text == null || (low1Value = StringsKt.toDoubleOrNull(low1Text)) == null) {
            return null;
        }
        double low1 = low1Value.doubleValue();
        // Sessions shorter than a minute or under 1 fps are not reported; for example, 59 seconds
        // gives null.
        if (seconds < 60.0d || fps < 1.0d) {
            return null;
        }
        PreferenceOverrides numberFields = new PreferenceOverrides(sample);
        PreferenceOverrides choiceFields = new PreferenceOverrides(sample);
        // mode, limit and shadows are each given their list of allowed values.
        Object mode = choiceFields.invoke("mode", CollectionsKt.listOf(new String[]{"multiplayer", "zombies", "campaign"}));
        String mapName = (String) sample.get("map");
        if (mapName == null) {
            mapName = "";
        }
        // Only plain map identifiers are reported.
        Pattern mapPattern = Pattern.compile("[a-z0-9_]{1,40}");
        // mp_dome is kept, while a name with capitals, spaces or over 40 characters is reported as
        // an empty map.
        String map = !mapPattern.matcher(mapName).matches() ? "" : mapName;
        double minutes = seconds / 60;
        if (Double.isNaN(minutes)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Minutes are clamped to the int range before rounding, then coerceIn keeps them within 1
        // to 1440; 90 seconds is 1.5 minutes, which rounds to 2.
        int roundedMinutes = minutes > 2.147483647E09 ? Integer.MAX_VALUE
                : minutes < -2.147483648E09 ? Integer.MIN_VALUE : (int) Math.round(minutes);
        String preset = (String) sample.get("preset");
        // Each key of reportKeys, together with the value map, goes through PickResultHandler, and
        // the entries are joined with commas inside braces; a limit of -1 means nothing is
        // truncated. fps is rounded to a whole number yet printed with one decimal, so 58.6
        // becomes 59.0, while low1 is rounded to tenths.
        String orderedEntries = CollectionsKt.joinToString(reportKeys, ",", "{", "}", -1, "...", new PickResultHandler(5, MapsKt.mapOf(
                new Pair("v", "1"), new Pair("install", install),
                new Pair("model", sanitize(orEmpty((String) device.get("model")))),
                new Pair("chip", sanitize(orEmpty((String) device.get("chip")))),
                new Pair("gpu", sanitize(orEmpty((String) sample.get("gpu")))),
                new Pair("driver", sanitize(orEmpty((String) sample.get("driver")))),
                new Pair("driver_version", sanitize(orEmpty((String) sample.get("driver_version")))),
                new Pair("android", sanitize(orEmpty((String) device.get("android")))),
                new Pair("app", sanitize(orEmpty((String) device.get("app")))),
                new Pair("game", sanitize(orEmpty((String) sample.get("game")))),
                new Pair("game_version", sanitize(orEmpty((String) sample.get("game_version")))),
                new Pair("mode", mode),
                new Pair("map", map),
                new Pair("minutes", String.valueOf(RangesKt.coerceIn(roundedMinutes, 1, 1440))),
                new Pair("fps", String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(Math.round(fps / 1.0d) * 1.0d)}, 1))),
                new Pair("low1", String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(Math.round(low1 / 0.1d) * 0.1d)}, 1))),
                new Pair("limit", choiceFields.invoke("limit", CollectionsKt.listOf(new String[]{"gpu", "cpu", "unknown"}))),
                new Pair("preset", sanitize(preset != null ? preset : "")),
                new Pair("scene_scale", numberFields.formatValue("scene_scale", 10, 100, 100)),
                new Pair("shadows", choiceFields.invoke("shadows", CollectionsKt.listOf(new String[]{"on", "off", "auto"}))),
                new Pair("fps_limit", numberFields.formatValue("fps_limit", 0, 1000, 0)),
                new Pair("multiplier", numberFields.formatValue("multiplier", 1, 4, 1)),
                new Pair("thermal", numberFields.formatValue("thermal", -1, 6, -1))
        )));
        return orderedEntries;
    }

    /**
     * Turns a missing device or sample value into an empty string before sanitize, which reads the
     * text's length and so needs a non-null text.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Keeps ASCII letters, digits and the characters space . _ + - ( ) , : @ # and turns all
     * others into spaces. Runs of spaces then collapse, and the text is trimmed, cut to 64
     * characters and trimmed again so a cut cannot leave a trailing space. For example Mesa, a
     * tab, 25.3/0 becomes Mesa 25.3 0.
     */
    public static String sanitize(String text) {
        ArrayList chars = new ArrayList(text.length());
        for (char eachChar : text.toCharArray()) {
            // The upper bounds are exclusive: '{' follows 'z', '[' follows 'Z' and ':' follows
            // '9'.
            if (('a' <= eachChar && eachChar < '{') || (('A' <= eachChar && eachChar < '[') || (('0' <= eachChar && eachChar < ':') || StringsKt.contains(" ._+-(),:@#", (char) eachChar, false)))) {
                chars.add((char) eachChar);
            } else {
                chars.add(' ');
            }
        }
        Pattern spaces = Pattern.compile(" +");
        String collapsed = spaces.matcher(CollectionsKt.joinToString(chars, "", "", "", -1, "...", null)).replaceAll(" ");
        return StringsKt.trim((CharSequence) StringsKt.take(StringsKt.trim((CharSequence) collapsed).toString(), 64)).toString();

    }
    /**
     * Finds each quoted key followed by a quoted string or a bare number, maps every match to a
     * Pair, drops pairs whose first element is v, and joins the rest with newlines; text with no
     * matches gives an empty string.
     */
    public static String formatLines(String report) {
        kotlin.sequences.Sequence matches=new Regex("\"([a-z0-9_]+)\":(?:\"([^\"]*)\"|(-?[0-9.]+))").findAll(report, 0);
        Iterable pairs=SequencesKt.asIterable(SequencesKt.map(matches, new TextParsers(14)));
        ArrayList shownPairs = new ArrayList();
        Iterator it = pairs.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (!Intrinsics.areEqual(((Pair) next).getFirst(), "v")) {
                shownPairs.add(next);
            }
        }
        return CollectionsKt.joinToString(shownPairs, "\n", "", "", -1, "...", new TextParsers(13));


    }

}
