/*
 * Has two roles. As the picker's activity-result callback, it hands the chosen URI to
 * importDriverZip together with a UriCopier. As a two-argument function, it takes a DriverInfo or
 * null plus an error string, refreshes the driver list, then shows an error or activates the
 * driver.
 */
package R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.DriverActivity;

public final class DriverPickerCallback implements kotlin.jvm.functions.Function2, androidx.activity.result.ActivityResultCallback {
    public final DriverActivity activity;

    public DriverPickerCallback(DriverActivity driverActivity) {
        this.activity = driverActivity;
    }

    @Override
    public void onActivityResult(Object object) {
        // Cancelled results, or results without data or a URI, are ignored.
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) object;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String lastPathSegment = uri.getLastPathSegment();
                    // A URI with no last path segment is imported under the name "driver".
                    String name = lastPathSegment == null ? "driver" : lastPathSegment;
                    activity.importDriverZip(name, new UriCopier(activity, uri, 0));
                }
            }
        }
    }

    @Override
    public Object invoke(Object object, Object object2) {
        DriverInfo driver = (DriverInfo) object;
        String error = (String) object2;
        activity.refreshDriverList();
        // A null driver means failure, and the error string is formatted into the message
        // resource.
        if (driver == null) {
            String message = activity.getString(2131689729, error);
            activity.showErrorDialog(message);
        } else {
            activity.activateDriver(driver, true);
        }
        // Kotlin function types need a return value, so Unit is returned.
        return kotlin.Unit.INSTANCE;
    }
}
