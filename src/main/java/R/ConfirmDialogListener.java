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
    public final int kind;
    public final KeyEvent.Callback target;

    public final Object payload;

    public ConfirmDialogListener(KeyEvent.Callback callback, Object obj, int kind) {
        this.kind = kind;
        this.target = callback;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = null;
        KeyEvent.Callback callback = this.target;
        Object obj = this.payload;
        switch (this.kind) {
            case 0:
                // Delete the camo pack's folder and drop it from the saved pack state.
                CamoPacksActivity camoPacksActivity = (CamoPacksActivity) callback;
                String str4 = camoPacksActivity.gameDirectory;
                if (str4 != null) {
                    String str5 = ((CamoPack) obj).id;
                    Intrinsics.checkNotNullParameter(str5, "id");
                    // gameDirectory is checked again before saving. If it is unset there, the
                    // throw comes after the folder is already deleted.
                    FilesKt.deleteRecursively(new File(BuildSettings.camosDir(str4), str5));
                    camoPacksActivity.gameState.off.remove(str5);
                    camoPacksActivity.gameState.animate.remove(str5);
                    String str6 = camoPacksActivity.gameDirectory;
                    if (str6 != null) {
                        BuildSettings.saveCamoState(str6, camoPacksActivity.gameState);
                        camoPacksActivity.reloadPacks();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
                throw null;
            case 1:
                DlcActivity dlcActivity = (DlcActivity) callback;
                Intrinsics.checkNotNullParameter(dlcActivity, "context");
                FileRef dlc = (FileRef) obj;
                dlc.file.delete();
                // Drivers are rescanned after the delete and before the list is redrawn.
                DriverStatus.refreshDrivers(dlcActivity);
                dlcActivity.updateStatus();
                return;
            case 2:
                // Take the first https link from the text field, without trailing punctuation.
                String obj2 = StringsKt.trim((CharSequence) ((EditText) callback).getText().toString()).toString();
                Intrinsics.checkNotNullParameter(obj2, "text");
                // A link ends at whitespace, a quote or an angle bracket. Example: a link followed
                // by ")." loses both characters in the trimEnd below.
                Pattern pattern = Pattern.compile("https://[^\\s<>\"']+");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                Matcher matcher = pattern.matcher(obj2);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                MatchResult a = new Regex(pattern).find(obj2, 0);
                if (a != null) {
                    str = StringsKt.trimEnd(a.getValue(), '.', ',', ')', ']');
                }
                DriverActivity driverActivity3 = (DriverActivity) obj;
                if (str == null) {
                    String string = driverActivity3.getString(2131689735);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    driverActivity3.showErrorDialog(string);
                    return;
                }
                Uri parse = Uri.parse(str);
                String lastPathSegment = parse.getLastPathSegment();
                if (lastPathSegment == null) {
                    // A link with no path segment imports under the name "driver".
                    lastPathSegment = "driver";
                }
                driverActivity3.importDriverZip(lastPathSegment, new LogLineFilter(str, 0));
                return;
            case 3:
                DriverActivity driverActivity4 = (DriverActivity) callback;
                String string2 = driverActivity4.getString(2131689730);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                ManifestEntry entry = (ManifestEntry) obj;
                // payload is the manifest entry. DriversChangedCallback runs after the job.
                driverActivity4.runWithProgress(string2, new UpdateJob(driverActivity4, 8, entry), new DriverPickerCallback(driverActivity4));
                return;
            case 4:
                InstallActivity installActivity = (InstallActivity) callback;
                // Busy state and an indeterminate progress bar are set before the work starts on
                // the "remove-copies" thread. progress must be set.
                installActivity.setBusy(true);
                ProgressBar progressBar = installActivity.progress;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar.setIndeterminate(true);
                File file = (File) obj;
                ThreadsKt.thread(true, false, null, "remove-copies", -1, new UpdateJob(installActivity, 11, file));
                return;
            case 5:
                // Button index 0 shares the log; any other index saves it.
                if (i == 0) {
                    LogShare.shareLog((Activity) callback, (String) obj);
                    return;
                } else {
                    LogShare.copyToClipboard((Activity) callback, (String) obj);
                    return;
                }
            case 6:
                Uri uri = (Uri) obj;
                try {
                    ((Activity) callback).startActivity(new Intent("android.intent.action.VIEW", uri));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 7:
                String text = (String) ((BackgroundTask3) obj).get();
                LogShare.shareLog((Activity) callback, text);
                return;
            case 8:
                // which indexes the payload list; the second part of that entry is the activity
                // class to open.
                Class activityClass = (Class) ((Pair) ((List) obj).get(i)).getSecond();
                Context context = (MainActivity) callback;
                context.startActivity(new Intent(context, activityClass));
                return;
            default:
                ConfigFlags configFlags = ConfigFlags.CAMPAIGN;
                // which picks the entry, and its key is passed to startGame together with
                // CAMPAIGN.
                String str7 = ((LabeledValue) ((List) obj).get(i)).key;
                ((MainActivity) callback).launchFlavor(configFlags, "", str7);
                return;
        }
    }
}
