/*
 * Runs one of three background jobs, chosen by mode, and returns Unit. Mode 0 invokes a wrapped
 * callback, turns any failure into text, and posts the result and the error to the driver
 * activity's UI thread through DriverResultRunnable. Mode 1 loads the native runtime, selects a
 * driver and runs its self-test into a report file, then kills its own process. Every other mode,
 * which the four-argument constructor always selects, resolves a disc location, asks native code
 * to install languages, deletes the resolved path and posts the message back to the settings
 * activity.
 */
package R;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.DriverTestService;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

import java.io.File;

/**
 * Background job with three modes. The four-argument constructor means mode 2 and stores languages
 * in fixApkActivity and progressDialog in fixApkDialog. The five-argument one stores c and d the
 * other way round.
 */
public final class BackgroundTask2 implements Function0<Unit> {

    public BackgroundTask2(SettingsActivity  settingsActivity, String  discLocation, String  languages, AlertDialog  progressDialog) {mode = 2;sliderStyleRes = settingsActivity;activity = discLocation;fixApkActivity = languages;fixApkDialog = progressDialog;}
    public BackgroundTask2(Object  a, Object  b, Object  c, Object  d, int taskMode) {mode = taskMode;sliderStyleRes = a;activity = b;fixApkDialog = c;fixApkActivity = d;}
    public final int mode;
    public final Object sliderStyleRes;
    public final Object activity;
    public final Object fixApkDialog;
    public final Object fixApkActivity;

    @Override
    public final Unit invoke() {
        switch(mode) {
            case 0:
                Function0 callback = (Function0) this.sliderStyleRes;
                // The Ref holders carry the outcome into the runnable. Because the error starts as
                // "", a successful run reports an empty string, not null. The result stays null
                // when the callback threw.
                Ref.ObjectRef result = new Ref.ObjectRef();
                Ref.ObjectRef errorText = new Ref.ObjectRef();
                errorText.element = "";
                try {
                    result.element = callback.invoke();
                } catch (Throwable e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = e.toString();
                    }
                    errorText.element = message;
                }
                AlertDialog progressDialog = (AlertDialog) this.fixApkDialog;
                Function2 onDone = (Function2) this.fixApkActivity;
                DriverActivity driverActivity = (DriverActivity) this.activity;
                // The same progress dialog goes into the runnable, so it can dismiss it and clear
                // the activity's reference only if that reference still points at this dialog.
                driverActivity.runOnUiThread(new DriverResultRunnable(driverActivity, progressDialog, onDone, result, errorText));
                break;
            case 1:
                // mode 1 runs a driver self-test and reports through the file at reportPath. If the
                // runtime will not load, a fail line is written instead.
                DriverTestService service = (DriverTestService) this.sliderStyleRes;
                String reportPath = (String) this.activity;
                String driverDirectory = (String) this.fixApkDialog;
                String driverLibrary = (String) this.fixApkActivity;
                try {
                    NativeBridge nativeBridge = NativeBridge.INSTANCE;
                    // If launcher returns false, no driver is selected, and loadError supplies the
                    // reason written into the report line.
                    if (!nativeBridge.launcher(service)) {
                        FilesKt.writeText(new File(reportPath), "result=fail:the runtime would not load (" + nativeBridge.loadError() + ")\n", Charsets.UTF_8);
                    } else {
                        nativeBridge.nativeSelectDriver(driverDirectory, driverLibrary);
                        nativeBridge.nativeDriverSelfTest(reportPath);
                    }
                } catch (Throwable e) {
                    // Writing the failure line can itself throw, for example on an unwritable
                    // path. That error is swallowed, so the process kill below is still reached.
                    try {
                        String message = e.getMessage();
                        if (message == null) {
                            message = e.toString();
                        }
                        FilesKt.writeText(new File(reportPath), "result=fail:" + message + "\n", Charsets.UTF_8);
                    } catch (Throwable ignored) {
                    }
                }
                // This line is reached after success and after every caught failure, so the
                // self-test ends this process either way. The report file is the only result it
                // leaves.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.sliderStyleRes;
                String discLocation = (String) this.activity;
                // A null path skips all native work and produces the lang_need_disc message, built
                // with the readable label for the location.
                String discPath = BuildSettings.resolvePath(settingsActivity, discLocation);
                String languages = (String) this.fixApkActivity;
                String resultMessage;
                if (discPath == null) {
                    resultMessage = settingsActivity.getString(R.string.lang_need_disc, BuildSettings.languageLabel(settingsActivity, discLocation));
                } else {
                    try {
                        resultMessage = NativeBridge.INSTANCE.nativeInstallLanguages(discPath, languages);
                    } catch (Throwable e) {
                        // A native failure with no message falls back to a fixed string resource.
                        resultMessage = e.getMessage();
                        if (resultMessage == null) {
                            resultMessage = settingsActivity.getString(2131690219);
                        }
                    } finally {
                        // Because this runs in finally, the resolved path is removed after both
                        // success and failure. It is never reached when discPath is null.
                        BuildSettings.deleteQuietly(discPath);
                    }
                }
                AlertDialog installProgressDialog = (AlertDialog) this.fixApkDialog;
                // DeferredAction is built in mode 2 with the dialog, the message and the
                // languages, and runs on the UI thread.
                settingsActivity.runOnUiThread(new DeferredAction(installProgressDialog, settingsActivity, resultMessage, languages, 2));
                break;
        }
        return Unit.INSTANCE;
    }
}
