/*
 * Each instance is bound to one SettingsActivity and one kind when its dialog is built. onClick
 * ignores which button was pressed and dispatches on the kind alone. The two picker cases build
 * the same intent and differ only in the launcher, getFileLauncher or getImportLauncher, so their
 * results return to different callbacks in the activity.
 */
package R;

import androidx.activity.result.ActivityResultLauncher;
import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import android.content.Intent;

import com.mw2.recomp.SettingsActivity;

/**
 * Dialog button handler for SettingsActivity. The kind selects the action: 0 and 3 open a document
 * picker, 1 clears the stored locations, 2 calls revertVoiceLanguage with null, and any other value
 * opens docsUrl.
 */
public final class SettingsClickListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                ActivityResultLauncher<Intent> documentPicker = settingsActivity.getFileLauncher();
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                Intrinsics.checkNotNullExpressionValue(intent, "setType(...)");
                documentPicker.launch(intent);
                return;
            case 1:
                // Clearing takes three writes: game directory, disc image, then the
                // installDiscImage entry of the install places. updateFolderSummary runs last, so
                // the summary shows all three as empty. prefs is late-initialized, so each read
                // throws if it was never set.
                SettingsStore gameDirPrefs = settingsActivity.prefs;
                if (gameDirPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                } else {
                    gameDirPrefs.setGameDirectory("");
                    SettingsStore discImagePrefs = settingsActivity.prefs;
                    if (discImagePrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    } else {
                        discImagePrefs.setDiscImage("");
                        SettingsStore installDiscPrefs = settingsActivity.prefs;
                        if (installDiscPrefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        } else {
                            installDiscPrefs.openInstallPlaces().set("installDiscImage", "");
                            settingsActivity.updateFolderSummary();
                            return;
                        }
                    }
                }
            case 2:
                settingsActivity.revertVoiceLanguage(null);
                return;
            case 3:
                ActivityResultLauncher<Intent> extraDocumentPicker = settingsActivity.getImportLauncher();
                Intent importIntent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                Intrinsics.checkNotNullExpressionValue(importIntent, "setType(...)");
                extraDocumentPicker.launch(importIntent);
                return;
            default:
                // Every kind other than 0 to 3 ends here and opens docsUrl with ACTION_VIEW, and
                // the system chooses the app that handles it.
                settingsActivity.startActivity(new Intent("android.intent.action.VIEW", ExecutableExporter.docsUrl));
                return;
        }
    }
}
