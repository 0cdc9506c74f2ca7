/*
 * Applies a caller-supplied function to the activity's save folder, logs how many files it
 * changed, and shows a toast on the UI thread only when something changed.
 */
package tasks;

import android.widget.Toast;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.io.File;

import kotlin.jvm.functions.Function1;

/** Runs a stats patch on the save folder off the main thread, then tells the player. */
public final class PatchRunnable implements Runnable {
    public final Function1 patch;
    public final GameActivity activity;
    public final int doneMessage;

    public PatchRunnable(Function1 patch, GameActivity activity, int doneMessage) {
        this.patch = patch;
        this.activity = activity;
        this.doneMessage = doneMessage;
    }

    @Override
    public void run() {
        File saves = activity.saveDirectory();
        // The raw Function1 returns Object, so the patch must return a Number or this cast throws.
        int changed = ((Number) patch.invoke(saves)).intValue();
        // Logged on every run, including runs that changed zero files.
        NativeBridge.INSTANCE.nativeLog(false, "stats: " + changed + " file(s) changed in " + saves);
        if (changed > 0) {
            // A Toast must be shown from the UI thread, hence runOnUiThread; doneMessage is passed
            // as a string resource id.
            activity.runOnUiThread(() -> Toast.makeText(activity, doneMessage, Toast.LENGTH_LONG).show());
        }
    }
}
