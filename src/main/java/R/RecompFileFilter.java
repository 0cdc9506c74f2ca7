package R;

import java.io.File;
import java.io.FileFilter;

/**
 * Mode 0 defers to {@link ImportResult#acceptsFile}; any other mode accepts
 * the generated files whose names start with "ppc_recomp.".
 */
public final class RecompFileFilter implements FileFilter {

    public final int mode;

    public RecompFileFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File it) {
        if (this.mode != 0) {
            String name = it.getName();
            e0.f_2.d(name, "getName(...)");
            boolean generated = m0.r_2.U(name, "ppc_recomp.");
            String name2 = it.getName();
            e0.f_2.d(name2, "getName(...)");
            return generated && m0.r_2.P(name2, "", false);
        }
        e0.f_2.b(it);
        return ImportResult.acceptsFile(it);
    }

}
