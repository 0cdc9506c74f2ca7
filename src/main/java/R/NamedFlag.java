/*
 * Immutable pairing of a boolean flag with a name, where the name is checked non-null at
 * construction.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

public final class NamedFlag {
    public final boolean flag;
    public final String name;

    public NamedFlag(boolean flag, String name) {
        Intrinsics.checkNotNullParameter((Object) name, "name");
        this.name = name;
        this.flag = flag;
    }
}
