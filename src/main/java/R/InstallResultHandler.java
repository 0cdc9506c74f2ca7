/*
 * Sends activity results back to the install screen and formats disc descriptions. For requestCode
 * 1 it passes a returned path extra to applyPath. For any other code it hands each picked Uri to
 * handleUri, whether the picker returned several in ClipData or one through getData. invoke
 * delegates to ImportResult.describe, so the same object can also serve as a label function.
 */
package R;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.InstallActivity;

/**
 * In onActivityResult, requestCode 1 reads a path extra from a picker result. Other codes read one
 * or more Uris. invoke describes a disc.
 */
public final class InstallResultHandler implements kotlin.jvm.functions.Function1<Object, CharSequence>, androidx.activity.result.ActivityResultCallback {

    public InstallResultHandler(InstallActivity  installActivity, int code) {requestCode = code;activity = installActivity;}

    public final int requestCode;
    public final InstallActivity activity;

    @Override
    public void onActivityResult(Object result) {
        ClipData clipData;
        InstallActivity installActivity = this.activity;
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        Uri uri;
        switch (this.requestCode) {
            case 1:
                // Cancelled results, or results without a path, are ignored.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            installActivity.applyPath(path);
                        }
                    }
                }
                return;
            default:
                // A cancelled pick returns before any Uri is read.
                if (activityResult.getResultCode() != Activity.RESULT_OK) return;
                Intent intent = activityResult.getData();
                clipData = intent != null ? intent.getClipData() : null;
                // ClipData is checked first. For example, three picked files call handleUri three
                // times in list order. getData is used only when there is no ClipData.
                if (clipData != null) {
                    int itemCount = clipData.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        uri = clipData.getItemAt(i).getUri();
                        installActivity.handleUri(uri);
                    }
                } else if (intent != null && (uri = intent.getData()) != null) {
                    installActivity.handleUri(uri);
                }
                return;
        }
    }

    @Override
    public CharSequence invoke(Object disc) {
        // The argument must be a DiscImage, or the cast throws.
        return ImportResult.describe(this.activity, (DiscImage) disc);
    }
}
