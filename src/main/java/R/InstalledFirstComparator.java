/*
 * Sorts candidate library files so that those compatible with the title's library come first. It
 * compares Boolean "incompatible" flags, where false sorts before true. Each comparison calls
 * isCompatible once per file, and that call may read the .abi sidecar, use the cache or scan the
 * file.
 */
package R;

import kotlin.comparisons.ComparisonsKt;
import com.mw2.recomp.GameActivity;

import java.io.File;
import java.util.Comparator;

public final class InstalledFirstComparator implements Comparator {
    public final GameActivity activity;
    public final ConfigFlags title;

    public InstalledFirstComparator(GameActivity activity, ConfigFlags title) {
        this.activity = activity;
        this.title = title;
    }

    // Files that pass the compatibility check sort first.
    @Override
    public final int compare(Object first, Object second) {
        File firstFile = (File) first;
        Boolean incompatible = !GameLibraries.isCompatible(activity, title.library(), firstFile);
        File secondFile = (File) second;
        return ComparisonsKt.compareValues(incompatible, !GameLibraries.isCompatible(activity, title.library(), secondFile));
    }
}
