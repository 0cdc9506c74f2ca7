/*
 * One Function0 whose invoke runs one of several unrelated jobs chosen by kind, casting payload to
 * the type that job needs. Kind 0 finishes a broadcast's pending result, 1 returns the byte array
 * itself, 2 returns the DlcActivity's cancelled value, 3 returns PropertyStore.load(), 4 copies
 * old multiplayer saves, and any other kind finds game folders and passes the first one, or null,
 * to a GameFolderTask on the UI thread. Each kind must be paired with a payload of the matching
 * type, or the cast throws ClassCastException.
 */
package R;

import android.content.BroadcastReceiver;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.io.OnErrorAction;
import kotlin.jvm.functions.Function0;

public final class DispatchTask implements Function0 {
    public final int kind;
    public final Object payload;

    public DispatchTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                ((BroadcastReceiver.PendingResult) payload).finish();
                return Unit.INSTANCE;
            case 1:
                return (byte[]) payload;
            case 2:
                return ((DlcActivity) payload).cancelled;
            case 3:
                return ((PropertyStore) payload).load();
            case 4:
                File baseDir = (File) payload;
                // The copy runs only when both flags are set, and it is skipped once a saves
                // folder exists, so existing saves are never overwritten.
                if (ConfigFlags.hasMultiplayer && ConfigFlags.migrateSaves) {
                    File gameDir = ConfigFlags.MULTIPLAYER.dataDir(baseDir);
                    File savesDir = new File(gameDir, "saves");
                    File oldSavesDir = new File("/sdcard/Android/data/com.mw2.recomp.mp/files/saves");
                    try {
                        // Copy saves left by the separate multiplayer app, staged in saves.part first.
                        if (!savesDir.exists() && oldSavesDir.isDirectory() && oldSavesDir.list() != null) {
                            File stagingDir = new File(gameDir, "saves.part");
                            // Clears what an interrupted earlier copy left, since copyRecursively
                            // is called without overwrite.
                            FilesKt.deleteRecursively(stagingDir);
                            // Copying stops at the first error, and saves is renamed into place
                            // only after a full copy, so it is either complete or absent.
                            if (FilesKt.copyRecursively(oldSavesDir, stagingDir, false, (f, e) -> OnErrorAction.TERMINATE)) {
                                stagingDir.renameTo(savesDir);
                            } else {
                                FilesKt.deleteRecursively(stagingDir);
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
                return Unit.INSTANCE;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) payload;
                File gameFolder = (File) CollectionsKt.firstOrNull((ArrayList) BuildSettings.findGameFolders(settingsActivity).getSecond());
                settingsActivity.runOnUiThread(new GameFolderTask(settingsActivity, gameFolder, 1));
                return Unit.INSTANCE;
        }
    }
}
