package R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the manifest. getString and getJSONObject throw JSONException when a required key is
 * missing; only version uses optString, which falls back to an empty string.
 */
public final class RecompConfig {
    public final File analyseTool;
    public final File appDir;
    public final File baseDir;
    public final ArrayList<String> compileArgs;
    public final String configHash;
    public final String dataSha256;
    public final File recompTool;
    public final File rootDir;
    public final String version;
    public final JSONObject manifest;
    public final String commit;
    public final String patchSha256;
    public final File simdeFile;
    public final File contextFile;
    public final ArrayList<String> linkPrefixArgs;
    public final ArrayList<String> linkSuffixArgs;
    public final File unpackedDir;

    public RecompConfig(JSONObject jSONObject, File file, File file2, File file3) throws JSONException {
        this.manifest = jSONObject;
        this.baseDir = file;
        this.appDir = file2;
        this.rootDir = file3;
        String optString = jSONObject.optString("version");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        this.version = optString;
        String string = jSONObject.getJSONObject("recompiler").getString("commit");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.commit = string;
        String string2 = jSONObject.getJSONObject("recompiler").getString("patchSha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.patchSha256 = string2;
        // The tool files must be assigned before resolveArgs, because it reads recompTool and
        // analyseTool.
        this.recompTool = toolFile("recomp");
        this.analyseTool = toolFile("analyse");
        this.simdeFile = new File(file3, jSONObject.getJSONObject("paths").getString("simde"));
        this.contextFile = new File(file3, jSONObject.getJSONObject("paths").getString("context"));
        this.compileArgs = resolveArgs("compile");
        this.linkPrefixArgs = resolveArgs("linkPrefix");
        this.linkSuffixArgs = resolveArgs("linkSuffix");
        this.unpackedDir = new File(file3, ".unpacked");
        String string3 = jSONObject.getJSONObject("data").getString("sha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.dataSha256 = string3;
        JSONObject optJSONObject = jSONObject.optJSONObject("clang");
        String jSONObject2 = optJSONObject != null ? optJSONObject.toString() : null;
        // This is clang's JSON text, or empty if absent, then the raw compile array and the data
        // hash. With no clang, compile ["-O2"] and sha256 "ab", it gives ["-O2"]ab. Placeholders
        // are not resolved here.
        this.configHash = (jSONObject2 == null ? "" : jSONObject2) + jSONObject.getJSONArray("compile") + string3;
    }

    /**
     * Each entry's {llvm}, {recomp}, {analyse} and {data} tokens are paired with the llvm tool
     * path, recompTool, analyseTool and rootDir, in that order. For an empty array, tools.llvm is
     * never read.
     */
    public final ArrayList<String> resolveArgs(String str) throws JSONException {
        JSONArray jSONArray = this.manifest.getJSONArray(str);
        kotlin.ranges.IntRange range = kotlin.ranges.RangesKt.until(0, jSONArray.length());
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(range, 10));
        kotlin.collections.IntIterator it = range.iterator();
        while (it.hasNext()) {
            String string = jSONArray.getString(it.nextInt());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            String path = toolFile("llvm").getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
            String t = kotlin.text.StringsKt.replace(string, "{llvm}", path, false);
            String path2 = this.recompTool.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path2, "getPath(...)");
            String t2 = kotlin.text.StringsKt.replace(t, "{recomp}", path2, false);
            String path3 = this.analyseTool.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path3, "getPath(...)");
            String t3 = kotlin.text.StringsKt.replace(t2, "{analyse}", path3, false);
            String path4 = this.rootDir.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path4, "getPath(...)");
            arrayList.add(kotlin.text.StringsKt.replace(t3, "{data}", path4, false));
        }
        return arrayList;
    }

    /**
     * The path under tools.<name> is taken relative to baseDir. A missing name throws
     * JSONException.
     */
    public final File toolFile(String str) throws JSONException {
        String string = this.manifest.getJSONObject("tools").getString(str);
        File file = this.baseDir;
        return new File(file, string);
    }
}
