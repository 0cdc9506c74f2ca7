package R;

import app.coll.Intrinsics;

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
        // Bit 16 of i replaces weapons with T.s_2.a and bit 32 replaces frames with T.r_2.a,
        // whatever was passed. stats is never checked, so it may be null.
        List frameList = frames;
        if ((i & 16) != 0) weapons = T.s_2.a;
        if ((i & 32) != 0) frameList = T.r_2.a;
        Intrinsics.e(id, "id");
        Intrinsics.e(name, "name");
        Intrinsics.e(target, "target");
        Intrinsics.e(weapons, "weapons");
        Intrinsics.e(frameList, "frames");
        this.id = id;
        this.name = name;
        this.target = target;
        this.stats = stats;
        this.weapons = weapons;
        this.frames = frameList;
    }
}
