package R;

import java.util.ArrayList;

/**
 * A tool's folder and executable with its sha256 and versions lists. Fields are assigned once, in
 * the constructor.
 */
public final class ToolArtifact {
    public final String folder;
    public final String executable;
    public final ArrayList sha256;
    public final ArrayList versions;

    public ToolArtifact(String folder, String executable, ArrayList sha256, ArrayList versions) {
        e0.f_2.e(folder, "folder");
        e0.f_2.e(executable, "executable");
        e0.f_2.e(sha256, "sha256");
        e0.f_2.e(versions, "versions");
        this.folder = folder;
        this.executable = executable;
        this.sha256 = sha256;
        this.versions = versions;
    }
}
