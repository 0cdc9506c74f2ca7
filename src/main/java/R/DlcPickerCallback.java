/*
 * Serves DlcActivity as a picker callback and as progress and text functions. As an activity
 * result, kind 2 imports one picked uri and every other kind gathers all picked uris into a list
 * before importing; both hand an UpdateJob to importDlc. The two invoke methods ignore kind: one
 * forwards two long counts to the UI thread, the other formats a string resource.
 */
package R;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.DlcActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;

public final class DlcPickerCallback implements kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2, ActivityResultCallback {
    public final DlcActivity activity;
    public final int kind;

    public DlcPickerCallback(final DlcActivity activity, final int n) {
        this.kind = n;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(final Object o) {
        switch (this.kind) {
            case 2: {
                final DlcActivity dlcActivity = this.activity;
                Intrinsics.checkNotNullParameter((ActivityResult) o, "result");
                // A cancel, missing data or missing uri does nothing.
                if (((ActivityResult) o).getResultCode() == Activity.RESULT_OK) {
                    final Intent data = ((ActivityResult) o).getData();
                    if (data != null) {
                        final Uri data2 = data.getData();
                        if (data2 != null) {
                            dlcActivity.importDlc(new UpdateJob(dlcActivity, 6, data2));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                final DlcActivity dlcActivity2 = this.activity;
                Intrinsics.checkNotNullParameter((ActivityResult) o, "result");
                if (((ActivityResult) o).getResultCode() == Activity.RESULT_OK) {
                    final Intent data3 = ((ActivityResult) o).getData();
                    if (data3 != null) {
                        final ArrayList list = new ArrayList();
                        final ClipData clipData = data3.getClipData();
                        if (clipData != null) {
                            // Multi-select results list each item in clip data; indexes 0 up to
                            // the item count minus one are read in order.
                            final Iterator iterator = RangesKt.until(0, clipData.getItemCount()).iterator();
                            while (((IntIterator) iterator).hasNext()) {
                                list.add(clipData.getItemAt(((IntIterator) iterator).nextInt()).getUri());
                            }
                        }
                        // A single pick arrives as plain data rather than as clip data.
                        if (list.isEmpty()) {
                            final Uri data4 = data3.getData();
                            if (data4 != null) {
                                list.add(data4);
                            }
                        }
                        // The list is imported even when empty, which happens when the result has
                        // neither clip data nor a data uri.
                        dlcActivity2.importDlc(new UpdateJob(list, 5, dlcActivity2));
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public Object invoke(final Object o, final Object o2) {
        // Both arguments must be boxed Long values; the second is passed to ProgressUpdater before
        // the first, so the argument order differs from the call order.
        final long longValue = (long)o;
        final long longValue2 = (long)o2;
        final DlcActivity activity = this.activity;
        // runOnUiThread moves the update onto the UI thread, whichever thread calls this.
        activity.runOnUiThread(new ProgressUpdater(activity, longValue2, longValue));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(final Object o) {
        // The Integer argument fills the format of the activity's string resource; the result is
        // checked non-null and returned as the text.
        final String string = this.activity.getString(2131689693, new Object[] { (Integer) o });
        Intrinsics.checkNotNullExpressionValue((Object)string, "getString(...)");
        return string;
    }
}
