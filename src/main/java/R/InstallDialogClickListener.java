/*
 * Routes dialog buttons of the install screen to InstallActivity, with kind fixed at construction
 * picking the action. The actions are: click the picker, start or restart the install, close,
 * launch the game, open the DLC screen, or cancel a running install.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;

import java.io.InputStream;

public final class InstallDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final InstallActivity activity;

    public InstallDialogClickListener(InstallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        switch (this.kind) {
            case 0:
                // pick must already be set up, or the uninitialised-property error is thrown.
                View view = this.activity.pick;
                if (view != null) {
                    view.performClick();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("pick");
                    throw null;
                }
            case 1:
                this.activity.startInstall();
                return;
            case 2:
                this.activity.restartInstall();
                return;
            case 3:
                this.activity.finish();
                return;
            case 4:
                InstallActivity installActivity = this.activity;
                // The launch is given empty strings for both text arguments, and the activity
                // finishes when the launch callback runs.
                RunRequestTask.launchWithPlayerName(installActivity, installActivity.flavor, "", "", new FinishActivityCallback(installActivity, 1));
                return;
            case 5:
                InstallActivity installActivity2 = this.activity;
                installActivity2.startActivity(new Intent(installActivity2, (Class<?>) DlcActivity.class));
                // finish comes after startActivity, so the DLC screen replaces this one instead of
                // stacking on top of it.
                installActivity2.finish();
                return;
            default:
                // Cancel: stop the running install and close its source stream.
                InstallActivity installActivity3 = this.activity;
                // installing is cleared before the stream is closed. Any error from close is
                // ignored, so the native cancel is still reached.
                installActivity3.installing = false;
                try {
                    InputStream inputStream = installActivity3.activeStream;
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable ignored) {
                }
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                // The native cancel is called only when the library is loaded, because calling a
                // native method before that would fail.
                if (nativeBridge.isLoaded()) {
                    nativeBridge.nativeCancelInstall();
                    return;
                }
                return;
        }
    }
}
