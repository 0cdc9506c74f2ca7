/*
 * Parses a JSON recompiler configuration into read-only fields, including a toolchain download
 * address and one GameManifest per entry of the titles array. Every value is read through a
 * JSONObject getter that throws JSONException when a key is missing or has the wrong type, so the
 * constructor either fills every field or fails. matchesBuild then compares an existing
 * RecompConfig with the parsed toolchain version, commit and patch hash.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecompilerConfig {
    public final String asset;
    public final String commit;
    public final ArrayList<String> compileFlags;
    public final String downloadUrl;
    public final ArrayList<String> extraSources;
    public final String folder;
    public final boolean inTextTables;
    public final ArrayList<String> linkFlags;
    public final String patchSha256;
    public final String toolchainSha256;
    public final String toolchainVersion;
    public final ArrayList<GameManifest> titles;

    public RecompilerConfig(JSONObject root) throws JSONException {
        String folder = root.getString("folder");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(folder, "getString(...)");
        this.folder = folder;
        String commit = root.getJSONObject("recompiler").getString("commit");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(commit, "getString(...)");
        this.commit = commit;
        String patchSha256 = root.getJSONObject("recompiler").getString("patchSha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(patchSha256, "getString(...)");
        this.patchSha256 = patchSha256;
        String toolchainVersion = root.getJSONObject("toolchain").getString("version");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(toolchainVersion, "getString(...)");
        this.toolchainVersion = toolchainVersion;
        String toolchainSha256 = root.getJSONObject("toolchain").getString("sha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(toolchainSha256, "getString(...)");
        this.toolchainSha256 = toolchainSha256;
        String asset = root.getJSONObject("toolchain").getString("asset");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(asset, "getString(...)");
        this.asset = asset;
        // The download address joins the GitHub releases page of toolchain.repo with "/download/",
        // the tag and the asset file name, in that order.
        String releasesUrl = "https://github.com/" + root.getJSONObject("toolchain").getString("repo") + "/releases";
        String tag = root.getJSONObject("toolchain").getString("tag");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tag, "getString(...)");
        this.downloadUrl = releasesUrl + "/download/" + tag + "/" + asset;
        // The compile, link and extraSources lists come from top-level keys through
        // KitBuilder.getStringList.
        this.compileFlags = KitBuilder.getStringList(root, "compile");
        this.linkFlags = KitBuilder.getStringList(root, "link");
        this.extraSources = KitBuilder.getStringList(root, "extraSources");
        // A missing inTextTables key throws JSONException, like every other required key.
        this.inTextTables = root.getBoolean("inTextTables");
        JSONArray titlesArray = root.getJSONArray("titles");
        // Titles are parsed in array order, from index 0 to length - 1, and an empty array gives
        // an empty list.
        kotlin.ranges.IntRange indices = kotlin.ranges.RangesKt.until(0, titlesArray.length());
        ArrayList titleList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices, 10));
        kotlin.collections.IntIterator it = indices.iterator();
        while (it.hasNext()) {
            JSONObject title = titlesArray.getJSONObject(it.nextInt());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "getJSONObject(...)");
            titleList.add(new GameManifest(title));
        }
        this.titles = titleList;
    }

    public final boolean matchesBuild(RecompConfig config) {
        // All three values must match exactly, so a difference in any one of them, such as a
        // changed toolchain version alone, makes this false.
        return kotlin.jvm.internal.Intrinsics.areEqual(config.version, this.toolchainVersion) && kotlin.jvm.internal.Intrinsics.areEqual(config.commit, this.commit) && kotlin.jvm.internal.Intrinsics.areEqual(config.patchSha256, this.patchSha256);
    }
}
