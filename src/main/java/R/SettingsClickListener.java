package R;

import android.content.DialogInterface;
import android.content.Intent;

import com.mw2.recomp.SettingsActivity;

/**
 * Dialog button handler for SettingsActivity. The kind selects the action: 0 and 3 open a document
 * picker, 1 clears the stored locations, 2 calls showErrorDialog with null, and any other value
 * opens docsUrl.
 */
public final class SettingsClickListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                b.g documentPicker = settingsActivity.documentPicker;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                e0.f_2.d(intent, "setType(...)");
                documentPicker.S(intent);
                return;
            case 1:
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore == null) {
                    e0.f_2.g("prefs");
                    throw null;
                } else {
                    // The game directory, disc image and install disc image are all cleared before
                    // the folder summary is refreshed, so the summary reflects the empty values.
                    settingsStore.setGameDirectory("");
                    SettingsStore settingsStore2 = settingsActivity.prefs;
                    if (settingsStore2 == null) {
                        e0.f_2.g("prefs");
                        throw null;
                    } else {
                        settingsStore2.setDiscImage("");
                        SettingsStore settingsStore3 = settingsActivity.prefs;
                        if (settingsStore3 == null) {
                            e0.f_2.g("prefs");
                            throw null;
                        } else {
                            settingsStore3.openInstallPlaces().putString("installDiscImage", "");
                            settingsActivity.updateFolderSummary();
                            return;
                        }
                    }
                }
            case 2:
                int defaultTab = SettingsActivity.DEFAULT_TAB;
                settingsActivity.showErrorDialog(null);
                return;
            case 3:
                b.g extraDocumentPicker = settingsActivity.extraDocumentPicker;
                Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                e0.f_2.d(intent2, "setType(...)");
                extraDocumentPicker.S(intent2);
                return;
            default:
                int tab = SettingsActivity.DEFAULT_TAB;
                settingsActivity.startActivity(new Intent("android.intent.action.VIEW", ExecutableExporter.docsUrl));
                return;
        }
    }
}
