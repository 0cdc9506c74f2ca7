/*
 * A named group whose item list starts empty; callers add pairs of an integer and a TextureSource.
 */
package R;

import java.util.ArrayList;
import java.util.List;

public final class FolderGroup {
    public final String name;
    public final List<kotlin.Pair<Integer, TextureSource>> items;

    public FolderGroup(String str) {
        ArrayList arrayList = new ArrayList();
        this.name = str;
        this.items = arrayList;
    }
}
