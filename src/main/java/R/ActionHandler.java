/*
 * Runs two kinds of callback for an activity. The two-argument invoke reports the result of a
 * Vulkan check on DriverActivity. The one-argument invoke either handles a settings switch (kind
 * 1) or builds a folder label from a String array (any other kind). The host and payload are cast
 * on each use, so whoever builds the object must pair them with the invoke and kind that will run;
 * a mismatch fails with ClassCastException.
 */
package R;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

/**
 * The payload type depends on use: DriverInfo for the two-argument invoke, SwitchCompat for
 * kind 1, and a String array otherwise.
 */
public final class ActionHandler<T, V> implements Function2<T, T, V>, Function1<T, V> {
    public final int kind;
    public final AppCompatActivity host;
    public final Object payload;

    public ActionHandler(AppCompatActivity host, Object payload, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public Object invoke(Object result, Object errorText) {
        VulkanCheckResult vulkanCheckResult = (VulkanCheckResult) result;
        String error = (String) errorText;
        // Throws when error is null, even if a result arrived.
        Intrinsics.checkNotNullParameter(error, "error");
        final DriverActivity driverActivity = (DriverActivity) this.host;
        // Refreshes the list before branching, so it is updated whether the check passed, failed
        // or gave no result.
        driverActivity.refreshDriverList();
        // A null result means there is no verdict, so only the error text is shown.
        if (vulkanCheckResult == null) {
            driverActivity.showErrorDialog(error);
        } else if (vulkanCheckResult.passed) {
            DriverInfo driverInfo = (DriverInfo) this.payload;
            driverActivity.selectDriver(driverInfo);
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(driverActivity, driverActivity.getString(R.string.vulkan_test_passed, new Object[]{driverInfo.name}), 1).show();
        } else {
            final DriverInfo failedDriver = (DriverInfo) this.payload;
            DialogBuilder dialogBuilder = new DialogBuilder(driverActivity);
            DialogBuilder.Params alertParams = dialogBuilder.params;
            alertParams.title = failedDriver.name;
            alertParams.message = driverActivity.getString(R.string.vulkan_test_failed, new Object[]{vulkanCheckResult.reason});
            dialogBuilder.setPositiveButton(R.string.ok, null);
            // The neutral button passes the failed driver to DriverDialogClickListener with kind
            // 0.
            dialogBuilder.setNeutralButton(R.string.was_that_a_joke, new DriverDialogClickListener(driverActivity, failedDriver, 0));
            dialogBuilder.show();
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object value) {
        AppCompatActivity baseActivity = this.host;
        Object payload = this.payload;
        switch (this.kind) {
            case 1:
                // Unboxing throws on a null value.
                boolean enabled = (Boolean) value;
                SettingsActivity settingsActivity = (SettingsActivity) baseActivity;
                if (enabled) {
                    // Enabling starts an UpdateJob (kind 18) on a new daemon thread named
                    // "perf-health" at default priority, so the callback returns at once.
                    // Disabling clears consent synchronously on the calling thread.
                    ThreadsKt.thread(true, true, null, "perf-health", -1, new UpdateJob(settingsActivity, 18, (SwitchCompat) payload));
                } else {
                    InstallPrefs.setConsent(settingsActivity, false);
                }
                return Unit.INSTANCE;
            default:
                // The value indexes the payload array, and an index out of range throws; for
                // example, payload {"a","b"} with value 1 formats folder_name_ with "b".
                int index = (Integer) value;
                return ((SettingsActivity) baseActivity).getString(R.string.folder_name_, ((String[]) payload)[index]);
        }
    }
}
