/*
 * Handles a dialog button press in one of two ways chosen by mode: mode 0 passes the stored string
 * to LogShare's share dialog, and any other mode saves the string under "seenUpdateTag" in the
 * activity's settings store. The activity's prefs must be set before a click in a non-zero mode,
 * or the click throws.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String value;

    public DialogClickHandler(MainActivity mainActivity, String value, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String str = this.value;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                LogShare.showShareDialog(activity, str);
                return;
            default:
                SettingsStore gameSettings = activity.prefs;
                if (gameSettings != null) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "value");
                    // apply() queues the write without waiting on storage, so the click returns at
                    // once.
                    gameSettings.getPrefs().edit().putString("seenUpdateTag", str).apply();
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
