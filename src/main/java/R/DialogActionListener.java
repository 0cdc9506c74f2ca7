/*
 * Dialog button listener shared by several dialogs. The action number picks the behaviour, and tag
 * is cast to the type that behaviour needs. It finishes an activity, deletes a file, opens
 * all-files-access settings, sends console text to native code, runs a callback, or opens the
 * setup document picker.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SetupActivity;

import java.io.File;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object tag;

    public DialogActionListener(int action, Object tag) {
        this.action = action;
        this.tag = tag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object host = this.tag;
        // The tag must match the action's expected type, or the cast throws ClassCastException.
        switch (this.action) {
            case 0:
                BuildActivity buildActivity = (BuildActivity) host;
                buildActivity.finish();
                return;
            case 1:
                File file = (File) host;
                // The boolean result of delete is ignored, so a failed deletion goes unnoticed.
                file.delete();
                return;
            case 2:
                FileBrowserActivity browserActivity = (FileBrowserActivity) host;
                try {
                    // Tries the app-specific all-files-access screen first. If launching throws,
                    // it falls back to the general list; if that also throws, nothing happens.
                    browserActivity.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + browserActivity.getPackageName())));
                    return;
                } catch (Throwable e) {
                    try {
                        browserActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                        return;
                    } catch (Throwable e2) {
                        return;
                    }
                }
            case 3:
                // The field text is trimmed, and only a non-empty result reaches
                // nativeRunConsoleCommand.
                String commandText = kotlin.text.StringsKt.trim((CharSequence) ((EditText) host).getText().toString()).toString();
                if (commandText.length() > 0) {
                    NativeBridge.INSTANCE.nativeRunConsoleCommand(commandText);
                    return;
                }
                return;
            case 4:
                ((kotlin.jvm.functions.Function0) host).invoke();
                return;
            // Every action above 4 opens the document picker on a SetupActivity tag.
            default:
                SetupActivity setupActivity = (SetupActivity) host;
                setupActivity.openDocumentPicker();
                return;
        }
    }
}
