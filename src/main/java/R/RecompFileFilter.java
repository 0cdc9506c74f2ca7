/*
 * A file filter whose test is fixed by the mode given at construction: accept either delegates to
 * ImportResult.acceptsFile or checks the file's name.
 */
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
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // A case-sensitive prefix test: "ppc_recomp.c" passes, but "PPC_recomp.c" does not.
            boolean generated = kotlin.text.StringsKt.startsWith(name, "ppc_recomp.", false);
            String name2 = it.getName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
            return generated && kotlin.text.StringsKt.endsWith(name2, "", false);
        }
        // Mode 0 needs a non-null file; checkNotNull throws otherwise.
        kotlin.jvm.internal.Intrinsics.checkNotNull(it);
        return ImportResult.acceptsFile(it);
    }

}
