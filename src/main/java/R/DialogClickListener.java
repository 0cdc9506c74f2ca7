/*
 * Handles clicks for four different dialogs, chosen by mode, and casts its three Object fields
 * differently in each. Mode 0 applies the picked item from a list of pairs and restores immersive
 * mode. Mode 1 saves the typed player name, marks the name as asked and runs the pending launch.
 * Mode 2 either opens a link or installs an update, first sending the user to the unknown-sources
 * settings when installs are not allowed. Any other mode raises the setup activity's stop flag and
 * starts a thread that handles one disc.
 */
package R;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.SetupActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The field names fit only some modes. In mode 1, target is the SettingsStore, info the
     * EditText and loadingDialog the launch task. In mode 2, target is the update URL, info the
     * MainActivity and loadingDialog a fallback link.
     */
    public DialogClickListener(Object  a, Object  b, Object  c, int listenerMode) {mode = listenerMode;target = a;info = b;loadingDialog = c;}
    public final int mode;
    public final Object target;
    public final Object info;
    public final Object loadingDialog;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {
            case 0:
                // Dismisses before applying the choice. which indexes the info list, so that list
                // must be in the same order as the items shown.
                dialog.dismiss();
                try {
                    ((Function1) this.target).invoke(((app.data.Pair) ((List) this.info).get(which)).first);
                } catch (Throwable th) {
                    // silent failure by design
                }
                ((GameActivity) this.loadingDialog).applyImmersive();
                return;
            case 1:
                // The name is saved exactly as typed, without trimming. An empty entry still sets
                // playerNameAsked to true, so the prompt does not appear again.
                String playerName = ((EditText) this.info).getText().toString();
                SettingsStore store = (SettingsStore) this.target;
                store.setPlayerName(playerName);
                store.getPrefs().edit().putBoolean("playerNameAsked", true).apply();
                ((RunRequestTask) this.loadingDialog).invoke();
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.info;
                // With an empty target, the fallback link in loadingDialog is opened with a VIEW
                // intent. If no app can handle it, the failure is ignored.
                if (((String) this.target).length() <= 0) {
                    try {
                        mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) this.loadingDialog)));
                    } catch (Throwable unused) {
                    }
                    return;
                }
                if (!mainActivity.getPackageManager().canRequestPackageInstalls()) {
                    // The URL is kept in pendingUpdateUrl while the user is in settings. If that
                    // screen cannot be opened, it is reset to null and nothing is installed.
                    mainActivity.pendingUpdateUrl = (String) this.target;
                    try {
                        Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName()));
                        mainActivity.startActivity(settingsIntent);
                        return;
                    } catch (Throwable unused) {
                        mainActivity.pendingUpdateUrl = null;
                        return;
                    }
                }
                mainActivity.installUpdate((String) this.target);
                return;
            default:
                SetupActivity setupActivity = (SetupActivity) this.target;
                DiscImage discImage = (DiscImage) this.info;
                List listMatchingFiles = CollectionsKt.listOf(discImage.name);
                // plus builds a new set with the disc name added and leaves the set passed in
                // unchanged.
                LinkedHashSet postponedNames = (LinkedHashSet) SetsKt.plus((Set) this.loadingDialog, discImage.name);
                // stopRequested is raised and problemText cleared before updateStatus. Then a
                // started, non-daemon thread named setup-disc runs DeferredTask in mode 3 with
                // only this disc's name.
                setupActivity.stopRequested = true;
                setupActivity.problemText = null;
                setupActivity.updateStatus();
                ThreadsKt.thread(true, false, null, "setup-disc", -1, new DeferredTask(listMatchingFiles, setupActivity, postponedNames, 3));
                return;
        }
    }
}
