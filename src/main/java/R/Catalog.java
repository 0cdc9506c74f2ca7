/*
 * Turns the bundled driver catalog JSON into downloadable driver entries and system-driver rules,
 * and ranks the drivers worth trying on a GPU. load reads the asset and hands its text to parse.
 * choicesFor then walks the rules and drivers, tests GPU ranges and the first matching report of
 * each, and sorts what survives. Almost every field is read with opt getters, so a missing field
 * becomes empty, zero or false; only each driver's id and the nested objects are required.
 */
package R;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The driver catalog (assets/drivers/catalog.json): downloadable drivers with the GPUs they
 * support and their reports, and rules for the phone's own ("system") driver.
 */
public final class Catalog {
    /** The game name that catalog reports name ("*" in a report matches every game). */
    public static final String game = "mw2";

    /**
     * Raw lists: drivers holds ManifestEntry and packs SystemRule objects, and code that reads
     * them casts.
     */
    public final List drivers;
    public final List packs;

    public Catalog(List drivers, List packs) {
        this.drivers = drivers;
        this.packs = packs;
    }

    /** The catalog shipped with the app. */
    public static Catalog load(Context context) throws IOException, org.json.JSONException {
        try (InputStream in = context.getAssets().open("drivers/catalog.json")) {
            // The whole asset is read into memory and decoded as UTF-8 before parsing.
            return parse(new String(kotlin.io.ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8));
        }
    }

    public static Catalog parse(String json) throws org.json.JSONException {
        JSONObject root = new JSONObject(json);
        ArrayList drivers = new ArrayList();
        JSONArray list = root.optJSONArray("drivers");
        // A missing drivers array gives an empty driver list rather than an error; the same holds
        // for packs below.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            ArrayList rankFor = new ArrayList();
            JSONArray ranks = o.optJSONArray("rankFor");
            for (int j = 0; ranks != null && j < ranks.length(); j++) {
                JSONObject r = ranks.getJSONObject(j);
                // Each rankFor entry pairs its GPU ranges with a rank, which defaults to 0.
                rankFor.add(new kotlin.Pair(gpus(r.optJSONArray("gpus")), r.optInt("rank")));
            }
            // id is required and is also the fallback name; the other fields default to empty, 0
            // or false.
            drivers.add(new ManifestEntry(o.getString("id"), o.optString("name", o.getString("id")),
                    o.optString("version"), o.optString("kind"), o.optString("source"), o.optString("url"),
                    o.optString("asset"), o.optString("sha256"), o.optLong("size"), o.optString("library"),
                    o.optString("licence"), o.optBoolean("auto"), o.optInt("minApi"), gpus(o.optJSONArray("gpus")),
                    o.optInt("rank"), rankFor, reports(o.optJSONArray("reports")), o.optString("note")));
        }
        ArrayList packs = new ArrayList();
        list = root.optJSONArray("packs");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            packs.add(new SystemRule(gpus(o.optJSONArray("gpus")), o.optInt("rank"),
                    reports(o.optJSONArray("reports")), o.optString("note")));
        }
        return new Catalog(drivers, packs);
    }

    private static ArrayList gpus(JSONArray list) {
        ArrayList ranges = new ArrayList();
        // A null array gives an empty range list.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            ranges.add(new GpuRange(g.optString("vendor"), g.optInt("from"), g.optInt("to")));
        }
        return ranges;
    }

    private static ArrayList reports(JSONArray list) {
        ArrayList reports = new ArrayList();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            // A report without a game gets "*", which matches every game.
            reports.add(new DriverReport(gpus(r.optJSONArray("gpus")), r.optString("game", "*"),
                    r.optBoolean("good"), r.optString("driver"), r.optString("source")));
        }
        return reports;
    }

    public ManifestEntry findBySha(String sha) {
        for (Object entry : drivers) {
            // The first case-insensitive match wins, so an upper-case hash finds a lower-case
            // entry; null when none matches.
            if (((ManifestEntry) entry).sha256.equalsIgnoreCase(sha)) {
                return (ManifestEntry) entry;
            }
        }
        return null;
    }

    /**
     * The drivers worth trying on this GPU, best first: the system driver (if a pack covers the
     * GPU) and each catalog driver that supports it, less the excluded ids and those a report
     * marks broken here.
     */
    public static List choicesFor(Catalog catalog, Gpu gpu, int sdk, String game, String gpuInfo, Set excluded) {
        ArrayList choices = new ArrayList();
        for (Object o : catalog.packs) {
            SystemRule pack = (SystemRule) o;
            // Only the first pack covering the GPU is looked at: the break stops the loop even
            // when that pack's reports mark it broken, so later packs are never tried.
            if (!excluded.contains("system") && matchesAny(pack.gpus, gpu)) {
                Boolean good = verdict(pack.reports, gpu, game, pack.gpus, gpuInfo);
                if (good == null || good) {
                    // A null driver entry stands for the system driver; the last flag records
                    // whether a report gave a verdict.
                    choices.add(new DriverChoice(null, pack.rank, good != null));
                }
                break;
            }
        }
        for (Object o : catalog.drivers) {
            ManifestEntry entry = (ManifestEntry) o;
            // Excluded ids, and drivers whose supportsGpu rejects this GPU and SDK, are dropped
            // before any report is read.
            if (excluded.contains(entry.id) || !entry.supportsGpu(gpu, sdk)) {
                continue;
            }
            Boolean good = verdict(entry.reports, gpu, game, entry.gpus, gpuInfo);
            // A driver with no report is kept; only an explicit broken verdict drops it.
            if (good == null || good) {
                choices.add(new DriverChoice(entry, entry.rankOf(gpu), good != null));
            }
        }
        // The result is a new sorted list; SortComparator(10) decides the order.
        return kotlin.collections.CollectionsKt.sortedWith(choices, new SortComparator(10));
    }

    private static boolean matchesAny(List ranges, Gpu gpu) {
        for (Object range : ranges) {
            if (((GpuRange) range).matches(gpu)) {
                return true;
            }
        }
        return false;
    }

    /** The first matching report's verdict (true good, false broken), or null if none matches. */
    private static Boolean verdict(List reports, Gpu gpu, String game, List own, String gpuInfo) {
        // Reports are checked in catalog order, so an earlier matching report overrides any later
        // one.
        for (Object o : reports) {
            DriverReport report = (DriverReport) o;
            if (report.matches(gpu, game, own, gpuInfo)) {
                return report.good;
            }
        }
        return null;
    }
}
