/*
 * Holds a mod's id, folder, title and a map from string keys to TextureSource. Only the folder is
 * checked for null. The map is stored by reference, exactly as passed in.
 */
package R;

import java.util.Map;

public final class ModEntry {
    public final int id;
    public final String folder;
    public final Map<String, TextureSource> values;
    public final String title;

    public ModEntry(int id, String folder, String title, Map<String, TextureSource> values) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folder, "folder");
        this.id = id;
        this.folder = folder;
        this.title = title;
        this.values = values;
    }
}
