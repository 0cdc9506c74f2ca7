/*
 * Writes an edited text field back to the settings activity's SettingsStore after every change,
 * choosing the target by mode. Mode 0 stores "lanIface", mode 1 passes the text to setPlayerName,
 * and any other mode stores "relayAddress". Each path throws Kotlin's uninitialized-property
 * exception if the activity's prefs is not set yet, so the watcher must see edits only after prefs
 * is assigned.
 */
package R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.text.Editable;
import android.text.TextWatcher;

import com.mw2.recomp.SettingsActivity;

public final class SettingWatcher implements TextWatcher {
    public final int mode;
    public final SettingsActivity activity;

    public SettingWatcher(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0:
                SettingsStore lanIfacePrefs = this.activity.prefs;
                if (lanIfacePrefs != null) {
                    // String.valueOf turns a null Editable into the text "null" rather than
                    // throwing.
                    lanIfacePrefs.getPrefs().edit().putString("lanIface", String.valueOf(s)).apply();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1:
                SettingsStore playerNamePrefs = this.activity.prefs;
                if (playerNamePrefs != null) {
                    // Unlike the other modes, this text goes through setPlayerName instead of
                    // straight into a preferences editor.
                    playerNamePrefs.setPlayerName(String.valueOf(s));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            default:
                SettingsStore relayPrefs = this.activity.prefs;
                // Example: " host " is stored as "host".
                if (relayPrefs != null) {
                    // Only the relay address is trimmed before storing. lanIface is
                    // stored exactly as typed.
                    relayPrefs.getPrefs().edit().putString("relayAddress", StringsKt.trim((CharSequence) String.valueOf(s)).toString()).apply();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }

    private final void stubChangeOne(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void stubChangeTwo(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void stubChangeThree(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void stubChangeFour(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void stubChangeFive(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void stubChangeSix(int i, int i2, int i3, CharSequence charSequence) {
    }

    /**
     * Nothing happens before or during a change. Storing waits for afterTextChanged, so each edit
     * is saved once with its final text.
     */
    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        int current = this.mode;
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        int current = this.mode;
    }
}
