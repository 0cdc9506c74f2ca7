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
 * and any unlisted mode take a Boolean. b(...) reports scan progress.
 */
public final class SetupCallback<O> implements androidx.activity.result.ActivityResultCallback<O>, kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int mode;
    public final SetupActivity activity;

    public SetupCallback(SetupActivity setupActivity, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
    }

    @Override
    public final void onActivityResult(O obj) {
        switch (this.mode) {
            case 0:
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // Any other result code, or a null intent, leaves the activity unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        ArrayList<Uri> arrayList = new ArrayList<>();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            // Multi-select pickers return their URIs in ClipData, and every item
                            // is collected in order.
                            kotlin.collections.IntIterator it = kotlin.ranges.RangesKt.until(0, clipData.getItemCount()).iterator();
                            while (it.hasNext()) {
                                arrayList.add(clipData.getItemAt(it.nextInt()).getUri());
                            }
                        }
                        // A single-select pickup puts its one URI in getData instead, so that is
                        // used only when ClipData gave nothing. If both are empty, the task still
                        // starts with an empty list.
                        if (arrayList.isEmpty()) {
                            Uri data = intent.getData();
                            if (data != null) {
                                arrayList.add(data);
                            }
                        }
                        SetupActivity setupActivity = this.activity;
                        for (Uri uriItem : arrayList) {
                            // Access is persisted for every URI before the deferred task is
                            // started with their strings.
                            BuildSettings.persistUriAccess(setupActivity, uriItem);
                        }
                        int size = kotlin.collections.CollectionsKt.collectionSizeOrDefault(arrayList, 10);
                        ArrayList arrayList2 = new ArrayList(size);
                        Iterator uriIterator = arrayList.iterator();
                        while (uriIterator.hasNext()) {
                            String uri = ((Uri) uriIterator.next()).toString();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
                            arrayList2.add(uri);
                        }
                        java.util.Set defaults = kotlin.collections.SetsKt.emptySet();
                        // The busy flag is set and the old problem cleared before the status
                        // refresh, so the refresh shows work in progress.
                        setupActivity.stopRequested = true;
                        setupActivity.problemText = null;
                        setupActivity.updateStatus();
                        kotlin.concurrent.ThreadsKt.thread(true, false, null, "setup-disc", -1, new DeferredTask(arrayList2, setupActivity, defaults, 3));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                androidx.activity.result.ActivityResult result2 = (androidx.activity.result.ActivityResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result2, "result");
                Intent intent2 = result2.getData();
                String stringExtra = intent2 != null ? intent2.getStringExtra("path") : null;
                // Both an OK result and a "path" extra are required. A cancelled browser or a
                // missing path does nothing.
                if (result2.getResultCode() == Activity.RESULT_OK && stringExtra != null) {
                    List locatedImages = kotlin.collections.CollectionsKt.listOf(stringExtra);
                    SetupActivity setupActivity2 = this.activity;
                    java.util.Set defaults2 = kotlin.collections.SetsKt.emptySet();
                    setupActivity2.stopRequested = true;
                    setupActivity2.problemText = null;
                    setupActivity2.updateStatus();
                    DeferredTask task = new DeferredTask(locatedImages, setupActivity2, defaults2, 3);
                    kotlin.concurrent.ThreadsKt.thread(true, false, null, "setup-disc", -1, task);
                    return;
                }
                return;
            case 2:
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityResult, "it");
                // The DLC question counts as answered whatever the result code was.
                this.activity.dlcAnswered = true;
                this.activity.updateStatus();
                return;
            case 3:
            // The cast and getClass throw on a null value. The Boolean's content is otherwise
            // ignored, and the pending build flag is always cleared.
            default:
                ((Boolean) obj).getClass();
                SetupActivity setupActivity3 = this.activity;
                ImportResult.startBuild(setupActivity3, false);
                setupActivity3.updateStatus();
                return;
            case 4:
                androidx.activity.result.ActivityResult result3 = (androidx.activity.result.ActivityResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result3, "result");
                Intent intent3 = result3.getData();
                Uri data2 = intent3 != null ? intent3.getData() : null;
                // Only the single data URI is used here; ClipData is not read.
                if (result3.getResultCode() == Activity.RESULT_OK && data2 != null) {
                    SetupActivity setupActivity4 = this.activity;
                    UpdateJob job = new UpdateJob(setupActivity4, 21, data2);
                    setupActivity4.startSetup(job);
                    return;
                }
                return;
            case 5:
                androidx.activity.result.ActivityResult result4 = (androidx.activity.result.ActivityResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result4, "result");
                if (result4.getResultCode() == Activity.RESULT_OK) {
                    Intent intent4 = result4.getData();
                    if (intent4 != null) {
                        ArrayList<Uri> arrayList3 = new ArrayList<>();
                        ClipData clipData2 = intent4.getClipData();
                        if (clipData2 != null) {
                            kotlin.collections.IntIterator it4 = kotlin.ranges.RangesKt.until(0, clipData2.getItemCount()).iterator();
                            while (it4.hasNext()) {
                                arrayList3.add(clipData2.getItemAt(it4.nextInt()).getUri());
                            }
                        }
                        if (arrayList3.isEmpty()) {
                            Uri data3 = intent4.getData();
                            if (data3 != null) {
                                arrayList3.add(data3);
                            }
                        }
                        SetupActivity setupActivity5 = this.activity;
                        // The list can be empty when the intent carries neither ClipData nor data.
                        UpdateJob job2 = new UpdateJob(arrayList3, 20, setupActivity5);
                        setupActivity5.startSetup(job2);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final Object invoke(Object done, Object total) {
        int i;
        long longValue = (Long) done;
        long longValue2 = (Long) total;
        // Percent done: 3 of 4 gives 75. A zero or negative total reports 0 instead of dividing by
        // zero.
        if (longValue2 > 0) {
            i = (int) ((longValue * 100) / longValue2);
        } else {
            i = 0;
        }
        this.activity.scanProgress = i;
        return kotlin.Unit.INSTANCE;
    }
}
