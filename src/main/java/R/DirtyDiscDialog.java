/*
 * Shows a dialog about the disc contents at most once per discSeen value, and runs as a Runnable
 * on MainActivity. run does nothing while the activity is finishing or destroyed, or while its
 * pendingDialog is still showing. Before it builds the dialog, it stores discSeen under
 * "dirtyDiscSeen" in the activity's preferences, so the same value is not shown twice. The shown
 * dialog becomes the activity's pendingDialog, and that blocks later runs until it closes.
 */
package R;

import android.content.DialogInterface;

import android.app.Dialog;

import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.MainActivity;

import java.util.ArrayList;

public final class DirtyDiscDialog implements Runnable {

    public final MainActivity activity;

    public final int discSeen;

    public final String message;

    public final ArrayList entries;

    public DirtyDiscDialog(MainActivity activity, int discSeen, String message, ArrayList entries) {
        this.activity = activity;
        this.discSeen = discSeen;
        this.message = message;
        this.entries = entries;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = activity;
        if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            Dialog dialog = mainActivity.pendingDialog;
            if (dialog == null || !dialog.isShowing()) {
                SettingsStore settingsStore = mainActivity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The stored value defaults to 0, so a discSeen of 0 never shows the dialog while
                // nothing has been stored yet.
                if (settingsStore.getPrefs().getInt("dirtyDiscSeen", 0) != discSeen) {
                    SettingsStore settingsStore2 = mainActivity.prefs;
                    if (settingsStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // commit writes synchronously before the dialog is built, so a second run with
                    // the same discSeen returns early even if this dialog closes at once.
                    settingsStore2.getPrefs().edit().putInt("dirtyDiscSeen", discSeen).commit();
                    DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
                    dialogBuilder.setTitle(2131689661);
                    dialogBuilder.setMessage(message);
                    // No listener is given here; after show, a MainMenuClickListener is set
                    // directly on the positive button.
                    dialogBuilder.setPositiveButton(2131689630, null);
                    dialogBuilder.setNeutralButton(2131690244, null);
                    ArrayList arrayList = entries;
                    // The extra button is left out only when every entry is unchanged.
                    boolean allSame = false;
                    // An empty list leaves allSame false, so the negative button is still added
                    // when there are no entries.
                    if (!arrayList.isEmpty()) {
                        allSame = true;
                        for (FileEntry entry : (ArrayList<FileEntry>) arrayList) {
                            if (entry.status != ValueKind.SAME) {
                                allSame = false;
                                break;
                            }
                        }
                    }
                    if (!allSame) {
                        dialogBuilder.setNegativeButton(2131690113, new DialogButtonListener(mainActivity, 5));
                    }
                    (mainActivity.pendingDialog = dialogBuilder.show()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MainMenuClickListener(mainActivity, 10));
                }
            }
        }
    }
}
