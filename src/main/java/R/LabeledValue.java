/*
 * Immutable pair of a key and a display label; the label is checked non-null, while the key is
 * stored as given.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

public final class LabeledValue {
    public final String key;
    public final String label;

    public LabeledValue(String key, String str) {
        Intrinsics.checkNotNullParameter((Object) str, "name");
        this.label = str;
        this.key = key;
    }
}
