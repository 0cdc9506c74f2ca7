/*
 * Groups a GameManifest with a data file, a base file and a key string; keyFile is derived from
 * the base file's path.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class KeyedFileSet {

    public final GameManifest owner;

    public final File dataFile;

    public final File baseFile;

    public final String key;

    public final File keyFile;

    public KeyedFileSet(GameManifest owner, File dataFile, File baseFile, String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.owner = owner;
        this.dataFile = dataFile;
        this.baseFile = baseFile;
        this.key = key;
        // For example, a base file "x/game.bin" gives a keyFile of "x/game.bin.key".
        this.keyFile = new File(baseFile.getPath() + ".key");
    }
}
