/*
 * Handles picker results that start a build in BuildActivity; kind selects which result is
 * expected. Kind 0 takes a document uri, keeps access to it and starts the build from that uri.
 * Kind 1 takes a path extra and either builds from a file, reuses a folder that already holds
 * every tool output, or builds the executables on a new thread first. Any other kind takes a
 * Boolean result and starts ImportResult's build.
 */
package R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.BuildActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public final class BuildResultHandler implements ActivityResultCallback {
    public final BuildActivity activity;
    public final int kind;


    public BuildResultHandler(final BuildActivity activity, final int n) {
        this.kind  = n;
        this.activity = activity;
    }

    @Override // result.ActivityResultCallback
    public final void onActivityResult(final Object o) {
        final BuildActivity buildActivity;
        ActivityResult activityResult;
        Intent data;
        switch (this.kind) {
            default:
                ((Boolean) o).booleanValue();
                buildActivity = this.activity;
                // The Boolean must be non-null to unbox; whatever its value, the build starts with
                // false.
                ImportResult.startBuild(buildActivity, false);
                return;
            case 0:
                activityResult = (ActivityResult) o;
                Intrinsics.checkNotNullParameter(activityResult, "result");
                data = activityResult.getData();
                Uri uri;
                if (data != null) {
                    uri = data.getData();
                } else {
                    uri = null;
                }
                // Only RESULT_OK with a uri goes on to the build.
                if (activityResult.getResultCode() != Activity.RESULT_OK || uri == null) {
                    return;
                }
                buildActivity = this.activity;
                // Access is persisted before startBuild, which receives the uri as text and an
                // UpdateJob of kind 1 holding the uri.
                BuildSettings.persistUriAccess(buildActivity, uri);
                buildActivity.startBuild(uri.toString(), new UpdateJob(buildActivity, 1, uri));
                return;
            case 1:
                buildActivity = this.activity;
                activityResult = (ActivityResult) o;
                Intrinsics.checkNotNullParameter(activityResult, "result");
                data = activityResult.getData();
                final String stringExtra;
                if (data != null) {
                    stringExtra = data.getStringExtra("path");
                } else {
                    stringExtra = null;
                }
                if (activityResult.getResultCode() != Activity.RESULT_OK || stringExtra == null) {
                    return;
                }
                // A path that is not a directory, a single file for instance, is built directly
                // with an UpdateJob of kind 0.
                if (!new File(stringExtra).isDirectory()) {
                    buildActivity.startBuild(stringExtra, new UpdateJob(buildActivity, 0, stringExtra));
                    return;
                }
                final File file = new File(stringExtra);
                final RecompilerConfig modState = KitBuilder.INSTANCE.loadKit(buildActivity);
                Collection people;
                if (modState != null) {
                    people = KitBuilder.collectOutputs(modState);
                } else {
                    people = null;
                }
                // No kit, or a kit with no outputs, gives an empty list, which counts as not all
                // present and so leads to building the executables.
                if (people == null) {
                    people = kotlin.collections.EmptyList.INSTANCE;
                }
                // When the folder already holds every expected output, the
                // executables are not built again.
                boolean allPresent = !people.isEmpty();
                if (allPresent) {
                    final Iterator iterator = people.iterator();
                    while (iterator.hasNext()) {
                        final ToolArtifact toolArtifact = (ToolArtifact) iterator.next();
                        // Each ToolArtifact's executable name is looked up as a regular file
                        // inside the picked folder; the first absent one stops the scan.
                        if (!new File(file, toolArtifact.executable).isFile()) {
                            allPresent = false;
                            break;
                        }
                    }
                }
                if (allPresent) {
                    buildActivity.startBuild(null, new BuildFileTask(buildActivity, file, 0));
                    return;
                }
                // The activity is marked busy before the non-daemon thread named build-executables
                // starts, so the flag is already set while BuildFileTask kind 1 runs.
                buildActivity.busy = true;
                kotlin.concurrent.ThreadsKt.thread(true, false, null, "build-executables", -1, new BuildFileTask(buildActivity, file, 1));
                return;
        }
    }
}
