/*
 * Holds a folder, an executable name, a list of SHA-256 strings and a list of version numbers. The
 * constructor rejects any null argument with Kotlin's null-check exception and keeps the given
 * lists themselves, so later changes to them show through.
 */
package R;

import java.util.ArrayList;

public final class ToolArtifact {
    public final String folder;
    public final String executable;
    public final ArrayList<String> sha256;
    public final ArrayList<Long> versions;

    public ToolArtifact(String folder, String executable, ArrayList<String> sha256, ArrayList<Long> versions) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folder, "folder");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executable, "executable");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sha256, "sha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(versions, "versions");
        this.folder = folder;
        this.executable = executable;
        this.sha256 = sha256;
        this.versions = versions;
    }
}
