/*
 * Handles clicks on the settings screen, with one listener object per button; the action code
 * fixed at construction decides what a click does. The codes lead to an about dialog, a dialog
 * listing sent performance reports and queued uploads, and the install, camo pack, driver and
 * folder-picking screens. Others open a confirm-before-reset dialog, start a patch run guarded by
 * a warning, or switch the activity's loading state, and the default branch resets graphics and
 * driver preferences. Confirmations hand off to SettingsClickListener with their own codes, so the
 * work behind those buttons runs only after the user agrees.
 */
package R;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.data.Pair;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SettingsClickListener3 implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;
    /**
     * Codes 0 to 9 each have a branch. Any other value, negative ones included, falls through to
     * the graphics and driver reset.
     */
    public SettingsClickListener3(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.action) {
            case 0:
                InstallPrefs.showAbout(settingsActivity, new StatusProbe(4));
                return;
            case 1:
                Intrinsics.checkNotNullParameter(settingsActivity, "activity");
                List sentEntries;
                // Any failure while reading or splitting the file, such as a missing sent.txt, is
                // caught and leaves an empty list, so the dialog shows the empty message instead
                // of failing.
                try {
                    // Lines of sent.txt hold a tab-separated header and report; shown in reverse order
                    List readLogLines = FilesKt.readLines(new File(InstallPrefs.getPerfDir(settingsActivity), "sent.txt"), Charsets.UTF_8);
                    ArrayList tabbedLines = new ArrayList();
                    for (Object line : readLogLines) {
                        // Lines without a tab are skipped, so blank or malformed lines never reach
                        // the dialog.
                        if (StringsKt.contains((String) line, '\t', false)) {
                            tabbedLines.add(line);
                        }
                    }
                    ArrayList entries = new ArrayList(tabbedLines.size());
                    Iterator it = tabbedLines.iterator();
                    while (it.hasNext()) {
                        String line = (String) it.next();
                        // Splits at the first tab only: a line made of h, tab, r1, tab, r2 gives
                        // header h and report r1, tab, r2.
                        entries.add(new Pair(StringsKt.substringBefore(line, '\t', line), StringsKt.substringAfter(line, '\t', line)));
                    }
                    // Lists of zero or one entry are copied as they are. Longer ones are reversed,
                    // so file lines A, B, C show as C, B, A.
                    if (entries.size() <= 1) {
                        sentEntries = CollectionsKt.toList(entries);
                    } else {
                        sentEntries = CollectionsKt.toMutableList((Collection) entries);
                        Collections.reverse(sentEntries);
                    }
                } catch (Throwable th) {
                    sentEntries = CollectionsKt.emptyList();
                }
                // The pluralized queue line appears at the top only when at least one upload is
                // waiting.
                int queuedCount = InstallPrefs.readUploadQueue(settingsActivity).size();
                StringBuilder sb = new StringBuilder();
                if (queuedCount > 0) {
                    sb.append(settingsActivity.getResources().getQuantityString(R.plurals.home_perf_log_queue, queuedCount, Integer.valueOf(queuedCount)));
                    sb.append("\n\n");
                }
                // The empty message depends only on sent entries, so it can still follow a queue
                // line.
                if (sentEntries.isEmpty()) {
                    sb.append(settingsActivity.getString(R.string.home_perf_log_empty));
                }
                Iterator sentIterator = sentEntries.iterator();
                while (sentIterator.hasNext()) {
                    Pair pair = (Pair) sentIterator.next();
                    String header = (String) pair.first;
                    String report = (String) pair.second;
                    sb.append(header);
                    sb.append('\n');
                    // Each entry is its header, a newline, the report passed through
                    // RunReport.formatLines, then a blank line.
                    sb.append(RunReport.formatLines(report));
                    sb.append("\n\n");
                }
                String logText = sb.toString();
                Intrinsics.checkNotNullExpressionValue(logText, "toString(...)");
                DialogBuilder logDialog = new DialogBuilder(settingsActivity);
                logDialog.setTitle(R.string.home_perf_log_title);
                DialogBuilder.Params alertParams = logDialog.params;
                // Trimming removes the blank line left after the last entry before the text goes
                // into a scrolling view.
                alertParams.view = InstallPrefs.buildTextScroll(settingsActivity, StringsKt.trim((CharSequence) logText).toString());
                logDialog.setPositiveButton(R.string.result_close, null);
                logDialog.show();
                return;
            case 2:
                settingsActivity.startActivity(new Intent(settingsActivity, InstallActivity.class));
                return;
            case 3:
                // Nothing is reset here; the confirm button hands off to SettingsClickListener
                // with code 1.
                DialogBuilder resetDialog = new DialogBuilder(settingsActivity);
                resetDialog.setTitle(R.string.settings_reset_all_title);
                resetDialog.setMessage(R.string.settings_reset_all_message);
                resetDialog.setNegativeButton(R.string.button_cancel, null);
                resetDialog.setPositiveButton(R.string.settings_reset_confirm, new SettingsClickListener(settingsActivity, 1));
                resetDialog.show();
                return;
            case 4:
                SettingsStore gameSettings = settingsActivity.prefs;
                // prefs is set after construction, and reading it before then throws instead of
                // returning null.
                if (gameSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String gameDirectory = gameSettings.getGameDirectory();
                ArrayList flavors = ConfigFlags.flavors;
                // Warn first when any entry does not match the game directory
                if (flavors == null || !flavors.isEmpty()) {
                    Iterator flavorIterator = flavors.iterator();
                    while (flavorIterator.hasNext()) {
                        // The first entry that does not match the game directory shows the warning
                        // and returns, and continuing goes through SettingsClickListener with code
                        // 0. When the list is empty or every entry matches, the job starts at
                        // once.
                        if (!((ConfigFlags) flavorIterator.next()).matches(gameDirectory)) {
                            DialogBuilder warningDialog = new DialogBuilder(settingsActivity);
                            warningDialog.setTitle(R.string.patcher_beta_warning_title);
                            warningDialog.setMessage(R.string.patcher_beta_warning_msg);
                            warningDialog.setNegativeButton(R.string.button_cancel, null);
                            warningDialog.setPositiveButton(R.string.patcher_beta_warning_continue, new SettingsClickListener(settingsActivity, 0));
                            warningDialog.show();
                            return;
                        }
                    }
                }
                // The update job gets the activity and the game directory read above, and runs
                // under runWithProgress.
                settingsActivity.runWithProgress(new UpdateJob(settingsActivity, 17, gameDirectory));
                return;
            case 5:
                // This screen is started through folderLauncher rather than startActivity, unlike
                // the other screens opened here.
                settingsActivity.folderLauncher.launch(new Intent(settingsActivity, FileBrowserActivity.class));
                return;
            case 6:
                settingsActivity.startActivity(new Intent(settingsActivity, CamoPacksActivity.class));
                return;
            case 7:
                // Codes 7 and 8 only switch the loading state on and off.
                settingsActivity.setLoadingState(true);
                return;
            case 8:
                settingsActivity.setLoadingState(false);
                return;
            case 9:
                settingsActivity.startActivity(new Intent(settingsActivity, DriverActivity.class));
                return;
            default:
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Reset graphics and driver preferences to their defaults
                SharedPreferences.Editor editor = settingsStore.getPrefs().edit().putInt("graphicsPreset", 0).remove("graphicsCustom");
                // All changes go into one editor and reach storage only at the commit below. The
                // preset 0 profile is written only when profileFor returns one.
                GraphicsValues defaultProfile = DriverSelection.profileFor(0);
                if (defaultProfile != null) {
                    Intrinsics.checkNotNull(editor);
                    SettingsStore.writeGraphicsSettings(editor, defaultProfile);
                }
                Iterator entryIterator = ConfigFlags.getEntries().iterator();
                while (entryIterator.hasNext()) {
                    ConfigFlags flag = (ConfigFlags) entryIterator.next();
                    // Per-flag keys are cleared for each entry. For a flag named X, these are
                    // bestLookingChipMs.X and bestLookingTwiceFailed.X.
                    editor.remove("bestLookingChipMs." + flag.name()).remove("bestLookingTwiceFailed." + flag.name());
                }
                // The driver directory and library are set to empty strings rather than removed.
                editor.putBoolean("driverChoiceMade", false).putString("driverDirectory", "").putString("driverLibrary", "");
                editor.remove("driverAutoKey").remove("driverPicked").remove("driverVerdicts");
                // commit writes synchronously, so the installer and the refresh that follow read
                // the reset values.
                editor.commit();
                // The bundled driver is installed again, then the settings are refreshed and a
                // short toast confirms the reset.
                new DriverInstaller(settingsStore.appContext).installBundledQuietly(settingsStore);
                settingsActivity.refreshAllSettings();
                Toast.makeText(settingsActivity, R.string.settings_reset_done, 0).show();
                return;
        }
    }
}
