package R;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WeaponProfile {
    public final String id;
    public final String name;
    public final String target;

    public final Map stats;

    public final Map weapons;

    public final List frames;

    public WeaponProfile(
            String id,
            String name,
            String target,
            Map stats,
            Map weapons,                 // optional
            ArrayList frames,             // optional
            int i                       // used to mask optionals
    ) {
        // Bit 16 of i replaces weapons with an empty map and bit 32 replaces frames with an empty
        // list, whatever was passed. stats is never checked, so it may be null.
        List frameList = frames;
        if ((i & 16) != 0) weapons = MapsKt.emptyMap();
        if ((i & 32) != 0) frameList = CollectionsKt.emptyList();
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(weapons, "weapons");
        Intrinsics.checkNotNullParameter(frameList, "frames");
        this.id = id;
        this.name = name;
        this.target = target;
        this.stats = stats;
        this.weapons = weapons;
        this.frames = frameList;
    }
}
