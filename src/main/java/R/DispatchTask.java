package R;

import android.content.BroadcastReceiver;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs a job chosen by kind. The payload's type must match the kind, or the cast throws
 * ClassCastException.
 */
public final class DispatchTask implements d0.a_2 {
    public final int kind;
    public final Object payload;

    public DispatchTask(int i2, Object obj) {
        this.kind = i2;
        this.payload = obj;
    }

    @Override // d0.a_2
    public final Object a() {
        Object obj = this.payload;
        switch (this.kind) {
            case 0:
                ((BroadcastReceiver.PendingResult) obj).finish();
                return S.f_2.c;
            case 1:
                // The byte array is returned unchanged.
                return (byte[]) obj;
            case 2:
                return ((DlcActivity) obj).destroyed;
            case 3:
                return ((PropertyStore) obj).load();
            case 4:
                File file = (File) obj;
                // Runs only while the saves folder is absent, so existing saves are never
                // replaced. Only a copy that reports success is renamed into place.
                if (BuildFlavor.hasMultiplayer && BuildFlavor.migrateSaves) {
                    File gameDir = BuildFlavor.MULTIPLAYER.dataDir(file);
                    File file2 = new File(gameDir, "saves");
                    File dir = new File("/sdcard/Android/data/com.mw3.recomp.mp/files/saves");
                    try {
                        // Copy saves left by the separate multiplayer app, staged in saves.part first.
                        if (!file2.exists() && dir.isDirectory() && dir.list() != null) {
                            File file3 = new File(gameDir, "saves.part");
                            b0.m_2.W(file3);
                            if (b0.m_2.U(dir, file3, false, 6)) {
                                file3.renameTo(file2);
                            } else {
                                b0.m_2.W(file3);
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
                return S.f_2.c;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                File file4 = (File) T.j_2.f0((ArrayList) BuildSettings.findGameFolders(settingsActivity).b);
                // The chosen folder is handed over on the UI thread.
                settingsActivity.runOnUiThread(new GameFolderTask(settingsActivity, file4, 1));
                return S.f_2.c;
        }
    }
}
