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

/**
 * One listener class serves several settings-screen buttons. The action code given at construction
 * picks the branch, and any code outside 0 to 9 falls to the reset branch.
 */
public final class SettingsClickListener3 implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;
    public SettingsClickListener3(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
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
                // Any failure while reading or parsing the log is caught and a fallback list
                // stands in, so the dialog still opens.
                try {
                    // Lines of sent.txt hold a tab-separated header and report; shown in reverse order
                    List readLogLines = FilesKt.readLines(new File(InstallPrefs.getPerfDir(settingsActivity), "sent.txt"), Charsets.UTF_8);
                    ArrayList arrayList = new ArrayList();
                    for (Object line : readLogLines) {
                        if (StringsKt.contains((String) line, '\t', false)) {
                            arrayList.add(line);
                        }
                    }
                    ArrayList arrayList2 = new ArrayList(arrayList.size());
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        // Each kept line becomes a pair of header and report. The header is shown
                        // as is, and the report is formatted by RunReport.
                        arrayList2.add(new Pair(StringsKt.substringBefore(str, '\t', str), StringsKt.substringAfter(str, '\t', str)));
                    }
                    // Only lists of two or more entries are reversed, since shorter ones read the
                    // same either way.
                    if (arrayList2.size() <= 1) {
                        sentEntries = CollectionsKt.toList(arrayList2);
                    } else {
                        sentEntries = CollectionsKt.toMutableList((Collection) arrayList2);
                        Collections.reverse(sentEntries);
                    }
                } catch (Throwable th) {
                    sentEntries = CollectionsKt.emptyList();
                }
                // Queued uploads are counted first so the pending note leads the text, above the
                // sent entries.
                int size = InstallPrefs.readUploadQueue(settingsActivity).size();
                StringBuilder sb = new StringBuilder();
                if (size > 0) {
                    sb.append(settingsActivity.getResources().getQuantityString(R.plurals.home_perf_log_queue, size, Integer.valueOf(size)));
                    sb.append("\n\n");
                }
                // The empty-log text appears only when there is no sent entry. A queue note may
                // still come before it.
                if (sentEntries.isEmpty()) {
                    sb.append(settingsActivity.getString(R.string.home_perf_log_empty));
                }
                Iterator it2 = sentEntries.iterator();
                while (it2.hasNext()) {
                    Pair pair = (Pair) it2.next();
                    String str2 = (String) pair.first;
                    String str3 = (String) pair.second;
                    sb.append(str2);
                    sb.append('\n');
                    sb.append(RunReport.formatLines(str3));
                    sb.append("\n\n");
                }
                String sb2 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                DialogBuilder dialogBuilder = new DialogBuilder(settingsActivity);
                dialogBuilder.setTitle(R.string.home_perf_log_title);
                DialogBuilder.Params alertParams = dialogBuilder.params;
                // The text becomes the dialog's own view rather than its message.
                alertParams.view = InstallPrefs.buildTextScroll(settingsActivity, StringsKt.trim((CharSequence) sb2).toString());
                dialogBuilder.setPositiveButton(R.string.result_close, null);
                dialogBuilder.show();
                return;
            case 2:
                settingsActivity.startActivity(new Intent(settingsActivity, InstallActivity.class));
                return;
            case 3:
                DialogBuilder dialogBuilder2 = new DialogBuilder(settingsActivity);
                dialogBuilder2.setTitle(R.string.settings_reset_all_title);
                dialogBuilder2.setMessage(R.string.settings_reset_all_message);
                dialogBuilder2.setNegativeButton(R.string.button_cancel, null);
                // Nothing resets until the user confirms. The confirm button hands off to
                // SettingsClickListener action 1.
                dialogBuilder2.setPositiveButton(R.string.settings_reset_confirm, new SettingsClickListener(settingsActivity, 1));
                dialogBuilder2.show();
                return;
            case 4:
                SettingsStore gameSettings = settingsActivity.prefs;
                // If prefs is still unset here, an error is thrown rather than the click being
                // ignored.
                if (gameSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String gameDirectory = gameSettings.getGameDirectory();
                ArrayList arrayList3 = ConfigFlags.flavors;
                // Warn first when any entry does not match the game directory
                if (arrayList3 == null || !arrayList3.isEmpty()) {
                    Iterator it3 = arrayList3.iterator();
                    while (it3.hasNext()) {
                        // The first mismatch shows the warning and returns. From there, only the
                        // continue button, handled by SettingsClickListener action 0, goes
                        // further.
                        if (!((ConfigFlags) it3.next()).matches(gameDirectory)) {
                            DialogBuilder dialogBuilder3 = new DialogBuilder(settingsActivity);
                            dialogBuilder3.setTitle(R.string.patcher_beta_warning_title);
                            dialogBuilder3.setMessage(R.string.patcher_beta_warning_msg);
                            dialogBuilder3.setNegativeButton(R.string.button_cancel, null);
                            dialogBuilder3.setPositiveButton(R.string.patcher_beta_warning_continue, new SettingsClickListener(settingsActivity, 0));
                            dialogBuilder3.show();
                            return;
                        }
                    }
                }
                // Reached only when every entry matches the game directory, or when there are
                // none.
                settingsActivity.runWithProgress(new UpdateJob(settingsActivity, 17, gameDirectory));
                return;
            case 5:
                // This is launched through the activity's result launcher rather than
                // startActivity, so the result comes back to the settings screen.
                settingsActivity.folderLauncher.launch(new Intent(settingsActivity, FileBrowserActivity.class));
                return;
            case 6:
                settingsActivity.startActivity(new Intent(settingsActivity, CamoPacksActivity.class));
                return;
            case 7:
                // Actions 7 and 8 form a pair: 7 turns the loading state on and 8 turns it off.
                settingsActivity.setLoadingState(true);
                return;
            case 8:
                settingsActivity.setLoadingState(false);
                return;
            case 9:
                settingsActivity.startActivity(new Intent(settingsActivity, DriverActivity.class));
                return;
            default:
                SettingsStore gameSettings2 = settingsActivity.prefs;
                if (gameSettings2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Reset graphics and driver preferences to their defaults
                SharedPreferences.Editor editor = gameSettings2.getPrefs().edit().putInt("graphicsPreset", 0).remove("graphicsCustom");
                GraphicsValues profileFor = DriverSelection.profileFor(0);
                if (profileFor != null) {
                    Intrinsics.checkNotNull(editor);
                    SettingsStore.writeGraphicsSettings(editor, profileFor);
                }
                Iterator entryIterator = ConfigFlags.getEntries().iterator();
                while (entryIterator.hasNext()) {
                    ConfigFlags configFlags = (ConfigFlags) entryIterator.next();
                    // These records are keyed by each flag's name, so every entry gets its own two
                    // keys removed.
                    editor.remove("bestLookingChipMs." + configFlags.name()).remove("bestLookingTwiceFailed." + configFlags.name());
                }
                // These driver keys are reset to false or empty strings rather than removed.
                editor.putBoolean("driverChoiceMade", false).putString("driverDirectory", "").putString("driverLibrary", "");
                editor.remove("driverAutoKey").remove("driverPicked").remove("driverVerdicts");
                // commit() writes synchronously, so the bundled driver install and the refresh
                // below see the reset values.
                editor.commit();
                new DriverInstaller(gameSettings2.appContext).installBundledQuietly(gameSettings2);
                settingsActivity.refreshAllSettings();
                Toast.makeText(settingsActivity, R.string.settings_reset_done, 0).show();
                return;
        }
    }
}
