/*
 * Holds a non-null file together with a NamedFlag that is not null-checked, exposed as the final
 * fields file and info.
 */
package R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class FileRef {
    public final NamedFlag info;
    public final File file;

    public FileRef(File file, NamedFlag namedFlag) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.info = namedFlag;
    }
}
