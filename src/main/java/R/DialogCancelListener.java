/*
 * Reacts to a dialog being cancelled according to kind: kind 0 runs the payload as a Kotlin
 * Function0, and any other kind treats the payload as a non-null Context and records install
 * consent as withdrawn through InstallPrefs.
 */
package R;

import android.content.Context;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object payload;

    public DialogCancelListener(final int n, final Object payload) {
        this.kind = n;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(final DialogInterface obj) {
        switch (this.kind) {
            case 0:
                 ((kotlin.jvm.functions.Function0) payload).invoke();
                return;
            default:
                Context context=(Context)payload;
                Intrinsics.checkNotNull(context);
                InstallPrefs.setConsent(context, false);
                return;

        }

    }
}
