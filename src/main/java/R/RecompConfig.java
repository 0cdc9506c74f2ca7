/*
 * Reads a recompiler manifest JSON and resolves it into files and argument lists. The constructor
 * reads version, the recompiler commit and patch hash, tool paths under baseDir, simde and context
 * files under rootDir, and three argument lists, then builds configHash. A missing required key
 * throws JSONException; only version and clang are optional. resolveArgs reads recompTool and
 * analyseTool, so those fields must be set before the argument lists are resolved, as the
 * constructor does.
 */
package R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    public RecompConfig(JSONObject manifest, File baseDir, File appDir, File rootDir) throws JSONException {
        this.manifest = manifest;
        this.baseDir = baseDir;
        this.appDir = appDir;
        this.rootDir = rootDir;
        // optString gives an empty string when version is absent, unlike the getString calls
        // below, which throw.
        String version = manifest.optString("version");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(version, "optString(...)");
        this.version = version;
        String commit = manifest.getJSONObject("recompiler").getString("commit");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(commit, "getString(...)");
        this.commit = commit;
        String patchSha256 = manifest.getJSONObject("recompiler").getString("patchSha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(patchSha256, "getString(...)");
        this.patchSha256 = patchSha256;
        this.recompTool = toolFile("recomp");
        this.analyseTool = toolFile("analyse");
        this.simdeFile = new File(rootDir, manifest.getJSONObject("paths").getString("simde"));
        this.contextFile = new File(rootDir, manifest.getJSONObject("paths").getString("context"));
        this.compileArgs = resolveArgs("compile");
        this.linkPrefixArgs = resolveArgs("linkPrefix");
        this.linkSuffixArgs = resolveArgs("linkSuffix");
        this.unpackedDir = new File(rootDir, ".unpacked");
        String dataSha256 = manifest.getJSONObject("data").getString("sha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dataSha256, "getString(...)");
        this.dataSha256 = dataSha256;
        JSONObject clang = manifest.optJSONObject("clang");
        String clangText = clang != null ? clang.toString() : null;
        // The compile array is joined as raw JSON text, before placeholder substitution, so
        // changing the clang settings, compile flags or data hash changes configHash; without a
        // clang object the hash is the array text followed by dataSha256.
        this.configHash = (clangText == null ? "" : clangText) + manifest.getJSONArray("compile") + dataSha256;
    }

    public final ArrayList<String> resolveArgs(String key) throws JSONException {
        JSONArray rawArgs = this.manifest.getJSONArray(key);
        kotlin.ranges.IntRange range = kotlin.ranges.RangesKt.until(0, rawArgs.length());
        ArrayList args = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(range, 10));
        kotlin.collections.IntIterator it = range.iterator();
        while (it.hasNext()) {
            String arg = rawArgs.getString(it.nextInt());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(arg, "getString(...)");
            // The llvm path is looked up in the manifest again for every argument.
            String llvmPath = toolFile("llvm").getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(llvmPath, "getPath(...)");
            // Each argument passes through four literal, case-sensitive replacements in order;
            // with baseDir /b and tools.llvm "llvm", "{llvm}/bin/clang" becomes
            // "/b/llvm/bin/clang".
            String withLlvm = kotlin.text.StringsKt.replace(arg, "{llvm}", llvmPath, false);
            String recompPath = this.recompTool.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recompPath, "getPath(...)");
            String withRecomp = kotlin.text.StringsKt.replace(withLlvm, "{recomp}", recompPath, false);
            String analysePath = this.analyseTool.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(analysePath, "getPath(...)");
            String withAnalyse = kotlin.text.StringsKt.replace(withRecomp, "{analyse}", analysePath, false);
            // {data} maps to rootDir, not to any entry of the manifest.
            String dataPath = this.rootDir.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dataPath, "getPath(...)");
            args.add(kotlin.text.StringsKt.replace(withAnalyse, "{data}", dataPath, false));
        }
        return args;
    }

    public final File toolFile(String name) throws JSONException {
        // Tool paths are relative to baseDir; a missing tools object or tool name throws
        // JSONException.
        String relativePath = this.manifest.getJSONObject("tools").getString(name);
        return new File(this.baseDir, relativePath);
    }
}
