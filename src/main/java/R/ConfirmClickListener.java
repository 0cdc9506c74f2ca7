/*
 * Dialog button listener that records the user's consent choice through InstallPrefs: kind 0
 * stores consent as granted, and any other kind stores it as refused. The context is kept from
 * construction and is only checked for null when the button is clicked.
 */
package R;

import android.content.Context;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Context context;

    public ConfirmClickListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.kind != 0) {
            final Object context = this.context;
            Intrinsics.checkNotNull(context);
            InstallPrefs.setConsent((Context) context, false);
        } else {
            final Object context2 = this.context;
            Intrinsics.checkNotNull(context2);
            InstallPrefs.setConsent((Context) context2, true);
        }
    }
}
