package R;

import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.DriverActivity;

public final class DriverPickerCallback implements d0.p_2, b.b_2 {
    public final DriverActivity activity;

    public DriverPickerCallback(DriverActivity driverActivity) {
        this.activity = driverActivity;
    }

    @Override
    public void a(Object object) {
        // -1 is Activity.RESULT_OK. Cancelled results, or results without data or a URI, are
        // ignored.
        b.a_2 result = (b.a_2) object;
        if (result.a == -1) {
            Intent intent = result.b;
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String lastPathSegment = uri.getLastPathSegment();
                    // A URI with no last path segment is imported under the name "driver".
                    String name = lastPathSegment == null ? "driver" : lastPathSegment;
                    activity.importDriver(name, new DriverImportAction(activity, uri, 0));
                }
            }
        }
    }

    @Override
    public Object b(Object object, Object object2) {
        DriverInfo driver = (DriverInfo) object;
        String error = (String) object2;
        activity.refreshDrivers();
        if (driver == null) {
            String message = activity.getString(2131689729, error);
            activity.showError(message);
        } else {
            activity.promptActivate(driver, true);
        }
        return S.f_2.c;
    }
}
