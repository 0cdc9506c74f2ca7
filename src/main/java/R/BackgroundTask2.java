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
 * Background job with three modes. The four-argument constructor means mode 2 and stores c in
 * fixApkActivity and d in fixApkDialog. The five-argument one stores them the other way round.
 */
public final class BackgroundTask2 implements Function0<Unit> {

    public BackgroundTask2(SettingsActivity  a, String  b, String  c, AlertDialog  d) {mode = 2;sliderStyleRes = a;activity = b;fixApkActivity = c;fixApkDialog = d;}
    public BackgroundTask2(Object  a, Object  b, Object  c, Object  d, int e) {mode = e;sliderStyleRes = a;activity = b;fixApkDialog = c;fixApkActivity = d;}
    public final int mode;
    public final Object sliderStyleRes;
    public final Object activity;
    public final Object fixApkDialog;
    public final Object fixApkActivity;

    @Override
    public final Unit invoke() {
        switch(mode) {
            case 0:
                // mode 0 runs the callback and captures its result or error text, then hands both
                // to the UI thread. The error stays "" on success.
                Function0 callback = (Function0) this.sliderStyleRes;
                Ref.ObjectRef patternWrapper = new Ref.ObjectRef();
                Ref.ObjectRef patternWrapper2 = new Ref.ObjectRef();
                patternWrapper2.element = "";
                try {
                    patternWrapper.element = callback.invoke();
                } catch (Throwable th) {
                    String message = th.getMessage();
                    if (message == null) {
                        message = th.toString();
                    }
                    patternWrapper2.element = message;
                }
                AlertDialog progressDialog = (AlertDialog) this.fixApkDialog;
                Function2 callback2 = (Function2) this.fixApkActivity;
                DriverActivity driverActivity = (DriverActivity) this.activity;
                driverActivity.runOnUiThread(new DriverResultRunnable(driverActivity, progressDialog, callback2, patternWrapper, patternWrapper2));
                break;
            case 1:
                // mode 1 runs a driver self-test and reports through the file at nativeStr. If the
                // runtime will not load, a fail line is written instead.
                DriverTestService service = (DriverTestService) this.sliderStyleRes;
                String nativeStr = (String) this.activity;
                String assetPath = (String) this.fixApkDialog;
                String configCategory = (String) this.fixApkActivity;
                try {
                    NativeBridge nativeBridge = NativeBridge.INSTANCE;
                    if (!nativeBridge.launcher(service)) {
                        FilesKt.writeText(new File(nativeStr), "result=fail:the runtime would not load (" + nativeBridge.loadError() + ")\n", Charsets.UTF_8);
                    } else {
                        nativeBridge.nativeSelectDriver(assetPath, configCategory);
                        nativeBridge.nativeDriverSelfTest(nativeStr);
                    }
                } catch (Throwable th2) {
                    try {
                        String message2 = th2.getMessage();
                        if (message2 == null) {
                            message2 = th2.toString();
                        }
                        FilesKt.writeText(new File(nativeStr), "result=fail:" + message2 + "\n", Charsets.UTF_8);
                    } catch (Throwable unused2) {
                    }
                }
                // The process is killed afterwards in every case: pass, fail or exception.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                // mode 2 installs languages from a resolved disc path. Without one, the need-disc
                // message is shown instead.
                SettingsActivity settingsActivity = (SettingsActivity) this.sliderStyleRes;
                String str3 = (String) this.activity;
                String resolvePath = BuildSettings.resolvePath(settingsActivity, str3);
                String languages = (String) this.fixApkActivity;
                String str4;
                if (resolvePath == null) {
                    str4 = settingsActivity.getString(R.string.lang_need_disc, BuildSettings.languageLabel(settingsActivity, str3));
                } else {
                    try {
                        str4 = NativeBridge.INSTANCE.nativeInstallLanguages(resolvePath, languages);
                    } catch (Throwable th3) {
                        str4 = th3.getMessage();
                        if (str4 == null) {
                            str4 = settingsActivity.getString(2131690219);
                        }
                    } finally {
                        // The resolved path is deleted whether the install returned or threw.
                        BuildSettings.deleteQuietly(resolvePath);
                    }
                }
                AlertDialog progressDialog2 = (AlertDialog) this.fixApkDialog;
                settingsActivity.runOnUiThread(new DeferredAction(progressDialog2, settingsActivity, str4, languages, 2));
                break;
        }
        return Unit.INSTANCE;
    }
}
