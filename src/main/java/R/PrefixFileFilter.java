/*
 * Accepts files whose name starts with the prefix followed by a dot, with case counted. For prefix
 * "save", "save.1" passes, but "save" and "Save.1" do not.
 */
package R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return StringsKt.startsWith(name, this.prefix + ".", false);
    }
}
