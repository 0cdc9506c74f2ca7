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

/**
 * Runs a job chosen by kind. The payload's type must match the kind, or the cast throws
 * ClassCastException.
 */
public final class DispatchTask implements Function0 {
    public final int kind;
    public final Object payload;

    public DispatchTask(int i2, Object obj) {
        this.kind = i2;
        this.payload = obj;
    }

    @Override
    public final Object invoke() {
        Object obj = this.payload;
        switch (this.kind) {
            case 0:
                ((BroadcastReceiver.PendingResult) obj).finish();
                return Unit.INSTANCE;
            case 1:
                // The byte array is returned unchanged.
                return (byte[]) obj;
            case 2:
                return ((DlcActivity) obj).cancelled;
            case 3:
                return ((PropertyStore) obj).load();
            case 4:
                File file = (File) obj;
                // Runs only while the saves folder is absent, so existing saves are never
                // replaced. Only a copy that reports success is renamed into place.
                if (ConfigFlags.hasMultiplayer && ConfigFlags.migrateSaves) {
                    File gameDir = ConfigFlags.MULTIPLAYER.dataDir(file);
                    File file2 = new File(gameDir, "saves");
                    File dir = new File("/sdcard/Android/data/com.mw3.recomp.mp/files/saves");
                    try {
                        // Copy saves left by the separate multiplayer app, staged in saves.part first.
                        if (!file2.exists() && dir.isDirectory() && dir.list() != null) {
                            File file3 = new File(gameDir, "saves.part");
                            FilesKt.deleteRecursively(file3);
                            if (FilesKt.copyRecursively(dir, file3, false, (f, e) -> OnErrorAction.TERMINATE)) {
                                file3.renameTo(file2);
                            } else {
                                FilesKt.deleteRecursively(file3);
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
                return Unit.INSTANCE;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                File file4 = (File) CollectionsKt.firstOrNull((ArrayList) BuildSettings.findGameFolders(settingsActivity).getSecond());
                // The chosen folder is handed over on the UI thread.
                settingsActivity.runOnUiThread(new GameFolderTask(settingsActivity, file4, 1));
                return Unit.INSTANCE;
        }
    }
}
