/*
 * Background job bound to a folder and the build activity. Action 0 installs from the folder's
 * path through KitBuilder. Any other action scans the folder and takes the first file for which
 * loadDiscImage returns null. It then posts a MainThreadAction on the activity's handler with that
 * file and the scanned folder. invoke returns Unit either way.
 */
package R;

import com.mw2.recomp.BuildActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class BuildFileTask implements kotlin.jvm.functions.Function0 {
    public final int action;
    public final BuildActivity activity;
    public final File file;

    public BuildFileTask(BuildActivity activity, File file, int type) {
        this.action = type;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final Object invoke() {
        BuildActivity activity = this.activity;
        File file = this.file;
        switch (this.action) {
            case 0:
                KitBuilder kitBuilder = KitBuilder.INSTANCE;
                String path = file.getPath();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                kitBuilder.installFromDirectory(activity, path);
                break;
            default:
                // Only the files list of the search result is used, and its order decides which
                // candidate wins.
                ArrayList list = (ArrayList) BuildSettings.searchFolder(activity, file).files;
                Iterator it = list.iterator();
                // Pick the first scanned file for which loadDiscImage reports nothing.
                while (true) {
                    if (!it.hasNext()) {
                        // When no scanned file passes, or the folder yields none, the chosen file
                        // becomes null and is still posted.
                        file = null;
                        break;
                    }
                    File candidate = (File) it.next();
                    String path2 = candidate.getPath();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path2, "getPath(...)");
                    if (KitBuilder.loadDiscImage(activity, path2) == null) {
                        file = candidate;
                        break;
                    }
                }
                // Both the chosen file (possibly null) and the original folder are handed on, so
                // the follow-up can tell which folder was scanned.
                activity.handler.post(new MainThreadAction(activity, file, this.file, 0));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
