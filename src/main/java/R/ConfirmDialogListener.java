/*
 * Handles the positive or list clicks of several dialogs in one class, with kind fixed at
 * construction choosing the action. onClick casts target and payload to the types its branch
 * expects, so a listener built with the wrong objects for its kind fails with a
 * ClassCastException. The branches delete a camo pack or a DLC file, import a driver from a pasted
 * https link or from a manifest entry, or remove copies on a worker thread. Others share or copy a
 * log, open a URI, start a chosen activity or launch a campaign entry.
 */
package R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;

import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Dialog button handler; kind selects the action, target is the view or
// activity it acts on and payload the item the dialog was shown for.
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 8 each have their own branch; any other value takes the default campaign launch.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public final Object payload;

    public ConfirmDialogListener(KeyEvent.Callback target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String link = null;
        KeyEvent.Callback target = this.target;
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                // Delete the camo pack's folder and drop it from the saved pack state.
                CamoPacksActivity camoPacksActivity = (CamoPacksActivity) target;
                // gameDirectory is read twice, and both reads must be non-null, or the
                // uninitialised-property error is thrown.
                String gameDirectory = camoPacksActivity.gameDirectory;
                if (gameDirectory != null) {
                    String packId = ((CamoPack) payload).id;
                    Intrinsics.checkNotNullParameter(packId, "id");
                    // The whole pack folder under the camos directory is removed, with every file
                    // inside it.
                    FilesKt.deleteRecursively(new File(BuildSettings.camosDir(gameDirectory), packId));
                    // The id is also dropped from the off and animate sets, so the saved state
                    // stops listing a pack that no longer exists.
                    camoPacksActivity.gameState.off.remove(packId);
                    camoPacksActivity.gameState.animate.remove(packId);
                    String saveDirectory = camoPacksActivity.gameDirectory;
                    if (saveDirectory != null) {
                        BuildSettings.saveCamoState(saveDirectory, camoPacksActivity.gameState);
                        camoPacksActivity.reloadPacks();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
                throw null;
            case 1:
                DlcActivity dlcActivity = (DlcActivity) target;
                Intrinsics.checkNotNullParameter(dlcActivity, "context");
                FileRef dlc = (FileRef) payload;
                // Only the file is deleted; refreshDrivers and updateStatus then rebuild what the
                // activity shows.
                dlc.file.delete();
                DriverStatus.refreshDrivers(dlcActivity);
                dlcActivity.updateStatus();
                return;
            case 2:
                // Take the first https link from the text field, without trailing punctuation.
                String fieldText = StringsKt.trim((CharSequence) ((EditText) target).getText().toString()).toString();
                Intrinsics.checkNotNullParameter(fieldText, "text");
                // The pattern stops at whitespace, angle brackets and quotes. A match ending in
                // "zip)." is cut back to "zip" by trimEnd, which strips trailing dots, commas and
                // closing brackets.
                Pattern pattern = Pattern.compile("https://[^\\s<>\"']+");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                Matcher matcher = pattern.matcher(fieldText);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                MatchResult match = new Regex(pattern).find(fieldText, 0);
                if (match != null) {
                    link = StringsKt.trimEnd(match.getValue(), '.', ',', ')', ']');
                }
                DriverActivity driverActivity = (DriverActivity) payload;
                // No https link in the text means an error dialog is shown and nothing is
                // imported.
                if (link == null) {
                    String errorText = driverActivity.getString(2131689735);
                    Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                    driverActivity.showErrorDialog(errorText);
                    return;
                }
                Uri linkUri = Uri.parse(link);
                String lastPathSegment = linkUri.getLastPathSegment();
                // A link with no path segment, e.g. only a host, is imported under the name
                // "driver".
                if (lastPathSegment == null) {
                    lastPathSegment = "driver";
                }
                driverActivity.importDriverZip(lastPathSegment, new LogLineFilter(link, 0));
                return;
            case 3:
                DriverActivity activity = (DriverActivity) target;
                String progressLabel = activity.getString(2131689730);
                Intrinsics.checkNotNullExpressionValue(progressLabel, "getString(...)");
                ManifestEntry entry = (ManifestEntry) payload;
                // payload is the manifest entry. DriverPickerCallback runs after the job.
                activity.runWithProgress(progressLabel, new UpdateJob(activity, 8, entry), new DriverPickerCallback(activity));
                return;
            case 4:
                InstallActivity installActivity = (InstallActivity) target;
                installActivity.setBusy(true);
                ProgressBar progressBar = installActivity.progress;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar.setIndeterminate(true);
                File file = (File) payload;
                // The worker starts at once, is not a daemon, and runs at the default priority,
                // which -1 selects; UpdateJob kind 11 receives the file.
                ThreadsKt.thread(true, false, null, "remove-copies", -1, new UpdateJob(installActivity, 11, file));
                return;
            case 5:
                // Button 0 shares the log; any other button copies it to the clipboard.
                if (which == 0) {
                    LogShare.shareLog((Activity) target, (String) payload);
                    return;
                } else {
                    LogShare.copyToClipboard((Activity) target, (String) payload);
                    return;
                }
            case 6:
                Uri uri = (Uri) payload;
                try {
                    ((Activity) target).startActivity(new Intent("android.intent.action.VIEW", uri));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 7:
                // The text is taken from the BackgroundTask3 only when this button is pressed.
                String text = (String) ((BackgroundTask3) payload).get();
                LogShare.shareLog((Activity) target, text);
                return;
            case 8:
                // payload is a list of pairs, which is the clicked row, and the pair's second
                // value is the activity class to start.
                Class activityClass = (Class) ((Pair) ((List) payload).get(which)).getSecond();
                Context context = (MainActivity) target;
                context.startActivity(new Intent(context, activityClass));
                return;
            default:
                // which picks the entry, and its key is passed to launchFlavor together with
                // CAMPAIGN.
                String key = ((LabeledValue) ((List) payload).get(which)).key;
                ((MainActivity) target).launchFlavor(ConfigFlags.CAMPAIGN, "", key);
                return;
        }
    }
}
