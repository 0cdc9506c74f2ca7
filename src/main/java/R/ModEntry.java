package R;

import java.util.Map;

/**
 * Holds one mod's id, folder, title and key-value settings. The references never change once set.
 */
public final class ModEntry {
    public final int id;
    public final String folder;
    public final Map<String, TextureSource> values;
    public final String title;

    public ModEntry(int i, String str, String str2, Map<String, TextureSource> map) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "folder");
        this.id = i;
        this.folder = str;
        this.title = str2;
        this.values = map;
    }
}
