/*
 * Receives picker results for the setup screen and turns them into work. Modes 0 and 1 send the
 * picked disc URIs or the browsed path to DeferredTask on a background "setup-disc" thread. Modes
 * 4 and 5 wrap the picked URIs in an UpdateJob for startSetup, mode 2 marks the DLC question
 * answered, and the remaining modes start a build. invoke(done, total) is a separate progress
 * callback that stores a percentage in scanProgress. Modes 0 to 3 and the default call
 * updateStatus so the screen shows the change.
 */
package R;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.SetupActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The mode picks one of several behaviours. Modes 0, 1, 2, 4 and 5 take an activity result. Mode 3
 * and any unlisted mode take a Boolean. invoke(...) reports scan progress.
 */
public final class SetupCallback<O> implements androidx.activity.result.ActivityResultCallback<O>, kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int mode;
    public final SetupActivity activity;

    public SetupCallback(SetupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(O output) {
        switch (this.mode) {
            case 0:
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) output;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // Any other result code, or a null intent, leaves the activity unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        // A multiple selection arrives in ClipData; the intent's single data URI
                        // is used only when ClipData gave none, so a one-item pick is not added
                        // twice.
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            kotlin.collections.IntIterator it = kotlin.ranges.RangesKt.until(0, clipData.getItemCount()).iterator();
                            while (it.hasNext()) {
                                uris.add(clipData.getItemAt(it.nextInt()).getUri());
                            }
                        }
                        if (uris.isEmpty()) {
                            Uri data = intent.getData();
                            if (data != null) {
                                uris.add(data);
                            }
                        }
                        SetupActivity setupActivity = this.activity;
                        // BuildSettings.persistUriAccess runs for every picked URI before the scan
                        // thread is started.
                        for (Uri uriItem : uris) {
                            BuildSettings.persistUriAccess(setupActivity, uriItem);
                        }
                        // DeferredTask takes the URIs as strings; collectionSizeOrDefault only
                        // sets the list's starting size.
                        int size = kotlin.collections.CollectionsKt.collectionSizeOrDefault(uris, 10);
                        ArrayList uriStrings = new ArrayList(size);
                        Iterator uriIterator = uris.iterator();
                        while (uriIterator.hasNext()) {
                            String uriString = ((Uri) uriIterator.next()).toString();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
                            uriStrings.add(uriString);
                        }
                        java.util.Set defaults = kotlin.collections.SetsKt.emptySet();
                        // stopRequested is set and problemText cleared before updateStatus, so the
                        // screen drops any earlier problem before the new scan begins.
                        setupActivity.stopRequested = true;
                        setupActivity.problemText = null;
                        setupActivity.updateStatus();
                        // The thread starts at once as a non-daemon thread named "setup-disc",
                        // with no context class loader and the default priority (-1), and runs
                        // DeferredTask with an empty set and code 3.
                        kotlin.concurrent.ThreadsKt.thread(true, false, null, "setup-disc", -1, new DeferredTask(uriStrings, setupActivity, defaults, 3));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                androidx.activity.result.ActivityResult browseResult = (androidx.activity.result.ActivityResult) output;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(browseResult, "result");
                Intent browseIntent = browseResult.getData();
                String path = browseIntent != null ? browseIntent.getStringExtra("path") : null;
                // Needs both RESULT_OK and a "path" extra; a cancelled browse or a missing path
                // does nothing.
                if (browseResult.getResultCode() == Activity.RESULT_OK && path != null) {
                    List locatedImages = kotlin.collections.CollectionsKt.listOf(path);
                    SetupActivity setupActivity = this.activity;
                    java.util.Set defaults = kotlin.collections.SetsKt.emptySet();
                    setupActivity.stopRequested = true;
                    setupActivity.problemText = null;
                    setupActivity.updateStatus();
                    DeferredTask task = new DeferredTask(locatedImages, setupActivity, defaults, 3);
                    kotlin.concurrent.ThreadsKt.thread(true, false, null, "setup-disc", -1, task);
                    return;
                }
                return;
            case 2:
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) output;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityResult, "it");
                this.activity.dlcAnswered = true;
                this.activity.updateStatus();
                return;
            case 3:
            default:
                ((Boolean) output).getClass();
                SetupActivity activity = this.activity;
                ImportResult.startBuild(activity, false);
                activity.updateStatus();
                return;
            case 4:
                androidx.activity.result.ActivityResult uriResult = (androidx.activity.result.ActivityResult) output;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uriResult, "result");
                Intent uriIntent = uriResult.getData();
                Uri pickedUri = uriIntent != null ? uriIntent.getData() : null;
                // Proceeds only on RESULT_OK with a data URI; UpdateJob code 21 carries that
                // single URI to startSetup.
                if (uriResult.getResultCode() == Activity.RESULT_OK && pickedUri != null) {
                    SetupActivity setupActivity = this.activity;
                    UpdateJob job = new UpdateJob(setupActivity, 21, pickedUri);
                    setupActivity.startSetup(job);
                    return;
                }
                return;
            case 5:
                androidx.activity.result.ActivityResult multiResult = (androidx.activity.result.ActivityResult) output;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(multiResult, "result");
                if (multiResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = multiResult.getData();
                    if (intent != null) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            kotlin.collections.IntIterator it = kotlin.ranges.RangesKt.until(0, clipData.getItemCount()).iterator();
                            while (it.hasNext()) {
                                uris.add(clipData.getItemAt(it.nextInt()).getUri());
                            }
                        }
                        if (uris.isEmpty()) {
                            Uri data = intent.getData();
                            if (data != null) {
                                uris.add(data);
                            }
                        }
                        SetupActivity setupActivity = this.activity;
                        // Unlike mode 0, this mode does not call persistUriAccess, and the list
                        // can be empty when neither ClipData nor data held a URI; it goes to
                        // UpdateJob code 20 as it is.
                        UpdateJob job = new UpdateJob(uris, 20, setupActivity);
                        setupActivity.startSetup(job);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final Object invoke(Object done, Object total) {
        int percent;
        long doneCount = (Long) done;
        long totalCount = (Long) total;
        // A total of zero or less gives 0 instead of dividing by zero. Otherwise the product is
        // formed in long arithmetic; e.g. 3 of 8 gives 300 / 8 = 37 after integer division.
        if (totalCount > 0) {
            percent = (int) ((doneCount * 100) / totalCount);
        } else {
            percent = 0;
        }
        this.activity.scanProgress = percent;
        return kotlin.Unit.INSTANCE;
    }
}
