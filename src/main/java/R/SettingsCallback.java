package R;

import android.app.Activity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;


import java.io.File;

/**
 * In a(), modes 4 to 6 handle activity results and the default handles a permission result. In
 * c(), modes 0 to 3, 9, 10, 12 and the default write preferences, and 8 and 11 build labels.
 */
public final class SettingsCallback<T, V> implements Function1<T, V>, ActivityResultCallback<T> {

    public SettingsCallback(SettingsActivity  a, int b) {mode = b;settingsActivity = a;}
    public final int mode;
    public final SettingsActivity settingsActivity;

    @Override
    public void onActivityResult(Object o1) {
        switch (mode) {
            case 4:
                ActivityResult activityResult = (ActivityResult) o1;
                if (activityResult.getResultCode() != Activity.RESULT_OK) return;
                Intent intent = activityResult.getData();
                String str6 = intent != null ? intent.getStringExtra("path") : null;
                if (str6 != null) {
                    final File file = new File(str6);
                    final SettingsActivity lambda = settingsActivity;
                    // The chosen folder is processed on a new thread, keeping that work off the
                    // main thread.
                    Thread t = new Thread(new GameFolderTask(lambda, file, 0));
                    t.start();
                }
                return;
            case 5:
                activityResult = (ActivityResult) o1;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    intent = activityResult.getData();
                    Uri uri = intent != null ? intent.getData() : null;
                    if (uri != null) {
                        settingsActivity.runWithProgress(new UpdateJob(settingsActivity, 19, uri));
                    }
                }
                return;
            case 6:
                activityResult = (ActivityResult) o1;
                Uri uri2 = null;
                intent = activityResult.getData();
                if (intent != null) {
                    uri2 = intent.getData();
                }
                // Permission on the picked Uri is taken before the folder is used.
                if (activityResult.getResultCode() == Activity.RESULT_OK && uri2 != null) {
                    SettingsActivity settingsActivity = this.settingsActivity;
                    BuildSettings.takePersistablePermission(settingsActivity, uri2);
                    String uri3 = uri2.toString();
                    settingsActivity.installVoicePack(uri3);
                    return;
                }
                // Reached on cancel or when there is no Uri: the voice language is reverted with no
                // message.
                settingsActivity.revertVoiceLanguage(null);
                return;
            default:
                boolean z = (Boolean) o1;
                // On denial the voice chat switch is turned back off (its listener stores voiceChat
                // off) and a long toast (1 is LENGTH_LONG) explains why.
                if (!z) {
                    SettingsActivity settingsActivity2 = this.settingsActivity;
                    ((SwitchCompat) settingsActivity2.findViewById(R.id.voiceChat)).setChecked(false);
                    Toast.makeText(settingsActivity2, R.string.driver_storage_denied, 1).show();
                }
        }
    }

    @Override
    public Object invoke(Object o) {
        SettingsStore settingsStore;
        // Every preference mode needs prefs. If it is null, the uninitialized-property error is
        // thrown, so nothing is saved.
        settingsStore = settingsActivity.prefs;
        switch (this.mode) {
            case 0:
                if (settingsStore != null) {
                    settingsStore.putBoolean("mapVote", ((Boolean) o).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1:
                if (settingsStore != null) {
                    settingsStore.putBoolean("unlockAllItems", ((Boolean) o).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 2:
                if (settingsStore != null) {
                    SettingsStore settingsStore2 = settingsStore;
                    // Any Number is stored with intValue(), which drops the fraction, so 2.7 is
                    // saved as 2.
                    settingsStore2.getPrefs().edit().putInt("matchGravity", ((Number) o).intValue()).apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 3:
                if (settingsStore != null) {
                    settingsStore.getPrefs().edit().putInt("matchSpeed", ((Number) o).intValue()).apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            // Only modes 8 and 11 work without prefs.
            case 8:
                String str = (String) o;
                return BuildSettings.languageLabel(this.settingsActivity, str);
            case 9:
                if (settingsStore != null) {
                    settingsStore.putBoolean("showStats", ((Boolean) o).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 10:
                if (settingsStore != null) {
                    settingsStore.putBoolean("fillScreen", ((Boolean) o).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 11:
                Pair pair = (Pair) o;
                String str2 = (String) pair.getFirst();
                long longValue = ((Number) pair.getSecond()).longValue();
                // The pair is (label, byte count), and the count is shown via
                // Formatter.formatFileSize, which gives localized text such as 1.5 kB.
                SettingsActivity settingsActivity3 = this.settingsActivity;
                Object[] objArr = new Object[2];
                objArr[0] = str2;
                objArr[1] = Formatter.formatFileSize(settingsActivity3, longValue);
                String string = settingsActivity3.getString(R.string.settings_usage, objArr);
                return string;
            case 12:
                if (settingsStore != null) {
                    settingsStore.putBoolean("audio", ((Boolean) o).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            default:
                if (settingsStore != null) {
                    settingsStore.putBoolean("touchControls", ((Boolean) o).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
