/*
 * Confirm button handler that launches the given game flavor and path with an empty player name.
 * Mode 0 launches at once, and any other mode first records that the pad warning was seen.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    /**
     * The flavor and path are kept only to be passed unchanged to
     * RunRequestTask.launchWithPlayerName.
     */
    public final ConfigFlags game;
    public final String path;

    public DialogConfirmListener(MainActivity activity, ConfigFlags game, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.game = game;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                RunRequestTask.launchWithPlayerName(activity, this.game, this.path, "");
                return;
            default:
                SettingsStore gameSettings = activity.prefs;
                if (gameSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The flag is written before the launch; apply saves it in the background without
                // blocking the click.
                gameSettings.getPrefs().edit().putBoolean("seenPadWarning", true).apply();
                RunRequestTask.launchWithPlayerName(activity, this.game, this.path, "");
                return;
        }
    }
}
