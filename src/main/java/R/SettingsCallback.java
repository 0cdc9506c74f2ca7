/*
 * Connects settings widgets and launched activities to the settings screen, with one class
 * covering many jobs by mode. As an ActivityResultCallback it starts a game-folder task on a new
 * thread, runs a progress job for a picked file, takes access to a picked voice folder and
 * installs it, or reacts to a denied permission. As a Function1 it writes one preference per mode
 * through the activity's SettingsStore, or returns a label for a disc location or for a usage
 * size. Each mode casts its argument to the type it expects, so a mismatched argument throws
 * ClassCastException.
 */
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
 * In onActivityResult(), modes 4 to 6 handle activity results and the default handles a
 * permission result. In invoke(), modes 0 to 3, 9, 10, 12 and the default write preferences,
 * and 8 and 11 build labels.
 */
public final class SettingsCallback<T, V> implements Function1<T, V>, ActivityResultCallback<T> {

    /**
     * A mode without its own case in a method falls to that method's default branch. Mode 7 in
     * onActivityResult is treated as the permission result, and modes 4 to 7 in invoke write
     * touchControls.
     */
    public SettingsCallback(SettingsActivity  activity, int callbackMode) {mode = callbackMode;settingsActivity = activity;}
    public final int mode;
    public final SettingsActivity settingsActivity;

    @Override
    public void onActivityResult(Object result) {
        switch (mode) {
            case 4:
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() != Activity.RESULT_OK) return;
                Intent intent = activityResult.getData();
                // Work starts only when the result carries a path extra. GameFolderTask mode 0
                // then runs on a new thread of its own, not on the callback's thread.
                String path = intent != null ? intent.getStringExtra("path") : null;
                if (path != null) {
                    final File file = new File(path);
                    Thread t = new Thread(new GameFolderTask(settingsActivity, file, 0));
                    t.start();
                }
                return;
            case 5:
                activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    intent = activityResult.getData();
                    Uri uri = intent != null ? intent.getData() : null;
                    if (uri != null) {
                        // The picked Uri goes into an UpdateJob run through the activity's
                        // progress wrapper. A cancelled pick, or one without a Uri, does nothing.
                        settingsActivity.runWithProgress(new UpdateJob(settingsActivity, 19, uri));
                    }
                }
                return;
            case 6:
                activityResult = (ActivityResult) result;
                Uri folderUri = null;
                intent = activityResult.getData();
                if (intent != null) {
                    folderUri = intent.getData();
                }
                if (activityResult.getResultCode() == Activity.RESULT_OK && folderUri != null) {
                    SettingsActivity settingsActivity = this.settingsActivity;
                    // takePersistablePermission is called first, and then installVoicePack
                    // receives the Uri as a string.
                    BuildSettings.takePersistablePermission(settingsActivity, folderUri);
                    settingsActivity.installVoicePack(folderUri.toString());
                    return;
                }
                // Reached on cancel or when there is no Uri: the voice language is reverted with no
                // message.
                settingsActivity.revertVoiceLanguage(null);
                return;
            default:
                // Unboxing throws if the result is null.
                boolean granted = (Boolean) result;
                // On denial the voice chat switch is turned back off (its listener stores voiceChat
                // off) and a long toast (1 is LENGTH_LONG) explains why.
                if (!granted) {
                    SettingsActivity activity = this.settingsActivity;
                    ((SwitchCompat) activity.findViewById(R.id.voiceChat)).setChecked(false);
                    // Setting the switch to unchecked fires its listener, so the stored voiceChat
                    // value follows the switch.
                    Toast.makeText(activity, R.string.driver_storage_denied, 1).show();
                }
        }
    }

    @Override
    public Object invoke(Object value) {
        SettingsStore settingsStore;
        // Every preference mode needs prefs. If it is null, the uninitialized-property error is
        // thrown, so nothing is saved.
        settingsStore = settingsActivity.prefs;
        switch (this.mode) {
            case 0:
                if (settingsStore != null) {
                    settingsStore.putBoolean("mapVote", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1:
                if (settingsStore != null) {
                    settingsStore.putBoolean("unlockAllItems", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 2:
                if (settingsStore != null) {
                    // The value is read as a Number. For example, a Float of 1.5 is stored as
                    // intValue, which is 1. apply() saves the change asynchronously.
                    settingsStore.getPrefs().edit().putInt("matchGravity", ((Number) value).intValue()).apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 3:
                if (settingsStore != null) {
                    settingsStore.getPrefs().edit().putInt("matchSpeed", ((Number) value).intValue()).apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 8:
                String location = (String) value;
                // Mode 8 does not need prefs. It returns the readable label for a disc location,
                // the same label used in the missing-disc message.
                return BuildSettings.languageLabel(this.settingsActivity, location);
            case 9:
                if (settingsStore != null) {
                    settingsStore.putBoolean("showStats", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 10:
                if (settingsStore != null) {
                    settingsStore.putBoolean("fillScreen", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 11:
                Pair pair = (Pair) value;
                String label = (String) pair.getFirst();
                // For example, ("Logs", 2048) fills settings_usage with "Logs" and the localized
                // size text for 2048 bytes.
                long byteCount = ((Number) pair.getSecond()).longValue();
                SettingsActivity activity = this.settingsActivity;
                Object[] formatArgs = new Object[2];
                formatArgs[0] = label;
                formatArgs[1] = Formatter.formatFileSize(activity, byteCount);
                return activity.getString(R.string.settings_usage, formatArgs);
            case 12:
                if (settingsStore != null) {
                    settingsStore.putBoolean("audio", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            default:
                if (settingsStore != null) {
                    settingsStore.putBoolean("touchControls", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
