package R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from a JSON manifest. Every key read here is required, and a missing or mistyped one
 * throws JSONException out of the constructor.
 */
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
        String string = root.getString("folder");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.folder = string;
        String string2 = root.getJSONObject("recompiler").getString("commit");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.commit = string2;
        String string3 = root.getJSONObject("recompiler").getString("patchSha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.patchSha256 = string3;
        String string4 = root.getJSONObject("toolchain").getString("version");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        this.toolchainVersion = string4;
        String string5 = root.getJSONObject("toolchain").getString("sha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
        this.toolchainSha256 = string5;
        String string6 = root.getJSONObject("toolchain").getString("asset");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
        this.asset = string6;
        // The download URL is repo, then "/releases/download/", then tag, then "/", then asset.
        // For repo a/b, tag v1 and asset kit.zip, the URL ends in
        // a/b/releases/download/v1/kit.zip.
        String str = "https://github.com/" + root.getJSONObject("toolchain").getString("repo") + "/releases";
        String string7 = root.getJSONObject("toolchain").getString("tag");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
        this.downloadUrl = str + "/download/" + string7 + "/" + string6;
        this.compileFlags = KitBuilder.getStringList(root, "compile");
        this.linkFlags = KitBuilder.getStringList(root, "link");
        this.extraSources = KitBuilder.getStringList(root, "extraSources");
        this.inTextTables = root.getBoolean("inTextTables");
        JSONArray jSONArray = root.getJSONArray("titles");
        // One GameManifest per titles entry, in array order. An empty array gives an empty list.
        kotlin.ranges.IntRange indices = kotlin.ranges.RangesKt.until(0, jSONArray.length());
        ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices, 10));
        kotlin.collections.IntIterator it = indices.iterator();
        while (it.hasNext()) {
            JSONObject jSONObject = jSONArray.getJSONObject(it.nextInt());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(jSONObject, "getJSONObject(...)");
            arrayList2.add(new GameManifest(jSONObject));
        }
        this.titles = arrayList2;
    }

    /**
     * Compares only version with toolchainVersion, plus commit and patchSha256. A change to
     * toolchainSha256, asset or flags alone still counts as a match.
     */
    public final boolean matchesBuild(RecompConfig config) {
        String str3 = config.version;
        String str4 = this.toolchainVersion;
        return kotlin.jvm.internal.Intrinsics.areEqual(str3, str4) && kotlin.jvm.internal.Intrinsics.areEqual(config.commit, this.commit) && kotlin.jvm.internal.Intrinsics.areEqual(config.patchSha256, this.patchSha256);
    }
}
