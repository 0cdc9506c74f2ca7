/*
 * Screen for add-on disc packages: it lists imported packages with their sizes, imports more from
 * a picked folder or files, and offers an update build. updateStatus builds the status text from
 * driver, kit-builder and preference state, fills the list, and while a build is wanted or active
 * re-posts itself through statusUpdater every 2 seconds until onPause removes it. importDlc locks
 * the add buttons and runs a task on an "add-dlc" thread; the visible progress bar then switches
 * the status to the importing message.
 */
package com.mw2.recomp;

import R.BuildSettings;
import R.ConfigFlags;
import R.DlcManager;
import R.DlcPickerCallback;
import R.DocumentPickerClick;
import R.DriverStatus;
import R.FileRef;
import R.ImportResult;
import R.KitBuilder;
import R.LongClickHandler;
import R.NamedFlag;
import R.SetupState;
import R.UpdateJob;

import tasks.RefreshRunnable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DlcActivity extends AppCompatActivity {
    public TextView status;
    public ListView list;
    public ProgressBar progress;
    public Button addFolder;
    public Button addFiles;
    public Button build;
    /**
     * Cleared when an import starts and set in onDestroy.
     */
    public volatile boolean cancelled;
    /**
     * Holds the package list from the last updateStatus, used for the labels and the compatibility
     * note.
     */
    public List dlcItems = EmptyList.INSTANCE;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RefreshRunnable statusUpdater = new RefreshRunnable(2, this);
    public final ActivityResultLauncher folderLauncher;
    public final ActivityResultLauncher filesLauncher;

    public DlcActivity() {
        // Folder and file picks come back through DlcPickerCallback modes 2 and 3; registration
        // has to happen during construction, before the activity starts.
        this.folderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DlcPickerCallback(this, 2));
        this.filesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DlcPickerCallback(this, 3));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlc);
        setTitle(getString(R.string.title_addon_discs));
        status = (TextView) findViewById(R.id.tv_status);
        list = (ListView) findViewById(R.id.lv_dlc);
        progress = (ProgressBar) findViewById(R.id.pb_progress);
        addFolder = (Button) findViewById(R.id.b_add_folder);
        addFiles = (Button) findViewById(R.id.b_add_files);
        Button button = (Button) findViewById(R.id.b_build_update);
        build = button;
        button.setOnClickListener(new DocumentPickerClick(this, 0));
        ((TextView) findViewById(R.id.tv_addon_disc_hint)).setText(
                getString(DlcManager.titleUpdatesSupported ? R.string.addon_disc_hint_with_update : R.string.addon_disc_hint,
                        DlcManager.folderName));
        View view = addFolder;
        view.setOnClickListener(new DocumentPickerClick(this, 1));
        view = addFiles;
        view.setOnClickListener(new DocumentPickerClick(this, 2));
        AdapterView listView = list;
        listView.setOnItemLongClickListener(new LongClickHandler(this, 0));
        updateStatus();
    }

    @Override
    public final void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        handler.removeCallbacks(statusUpdater);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ImportResult.trackInstallResult(this);
        // Status is rebuilt on every resume, which also restarts the refresh loop that onPause
        // removed, when it is needed.
        updateStatus();
    }

    public final void importDlc(Function0 task) {
        // Clears any cancellation left from an earlier import, then locks both add buttons and
        // shows the progress bar at 0 before the "add-dlc" thread starts.
        cancelled = false;
        View view = addFolder;
        view.setEnabled(false);
        view = addFiles;
        view.setEnabled(false);
        ProgressBar bar = progress;
        bar.setProgress(0);
        view = progress;
        view.setVisibility(View.VISIBLE);
        TextView statusView = status;
        statusView.setText(getString(R.string.dlc_importing));
        kotlin.concurrent.ThreadsKt.thread(true, false, null, "add-dlc", -1, new UpdateJob(this, 7, task));
    }

    public final String missingCompatibilityText(List items) {
        // Returns an empty string when there are no packages or no missing ids, so callers can
        // append the result unconditionally.
        if (items.isEmpty()) {
            return "";
        }
        List missing = DlcManager.findMissingCompatIds(items);
        if (missing.isEmpty()) {
            return "";
        }
        // Missing ids are joined with commas after a blank line, each mapped through
        // DlcPickerCallback mode 0; a limit of -1 means no truncation.
        return "\n\n" + getString(R.string.dlc_missing_compatibility_data,
                CollectionsKt.joinToString(missing, ", ", "", "", -1, "...", new DlcPickerCallback(this, 0)));
    }

    public final void updateStatus() {
        // Starts at 1 and is cleared unless a build is possible and either the "wanted" preference
        // is set or the kit builder's progress is active.
        int refreshing = 1;
        DriverStatus.refreshDrivers(this);
        List items = DlcManager.listPackages(this);
        dlcItems = items;
        boolean empty = items.isEmpty();
        int pendingCount;
        if (empty) {
            pendingCount = 0;
        } else {
            Iterator iterator = items.iterator();
            // For example, flags true, false, false give a count of 2; most summary messages
            // include this count.
            pendingCount = 0;
            while (iterator.hasNext()) {
                // Count entries whose flag is not set, failing on overflow.
                if (!((FileRef) iterator.next()).info.flag && ++pendingCount < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        int canBuild;
        // A build is possible only when drivers need setup and the kit builder reports support for
        // this context.
        if (DriverStatus.needsSetup && KitBuilder.INSTANCE.isSupported(this)) {
            canBuild = 1;
        } else {
            canBuild = 0;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("game-build", 0);
        if (canBuild != 0) {
            if (!sharedPreferences.getBoolean("wanted", false)) {
                if (!KitBuilder.progress.active) {
                    refreshing = 0;
                }
            }
        } else {
            refreshing = 0;
        }
        TextView statusView = status;
        View progressView = progress;
        String text;
        // An import in progress, signalled by the visible progress bar, overrides every other
        // summary.
        if (progressView.getVisibility() == View.VISIBLE) {
            text = getString(R.string.dlc_importing);
        } else {
            boolean noItems = dlcItems.isEmpty();
            String none = "";
            String message;
            // Branches are tried in this order: no packages, title updates unsupported, drivers
            // enabled, refreshing, stored error, then driver state. The labelled block lets the
            // stored-error case skip the driver-state fallback.
            summary: {
                if (noItems) {
                    message = getString(2131689702);
                } else if (!DlcManager.titleUpdatesSupported) {
                    // Without title update support, the message depends first on
                    // ConfigFlags.available and then on whether any title update files are
                    // present.
                    message = getString(!ConfigFlags.available ? 2131689708
                                    : !DlcManager.listTitleUpdateFiles(this).isEmpty() ? 2131689707 : 2131689706,
                            Integer.valueOf(pendingCount));
                } else if (DriverStatus.enabled) {
                    message = getString(2131689709, Integer.valueOf(pendingCount));
                } else if (refreshing != 0) {
                    Integer count = pendingCount;
                    String progressText;
                    // While refreshing, a pending install replaces the kit builder's progress
                    // text.
                    if (BuildSettings.pendingInstall != null) {
                        progressText = getString(2131690228);
                    } else {
                        progressText = SetupState.getProgressText(this, KitBuilder.progress);
                    }
                    message = getString(2131689684, count, progressText);
                } else {
                    if (canBuild != 0) {
                        String error = sharedPreferences.getString("error", "");
                        // A null or empty stored error falls through to the driver-state messages;
                        // the value is read again for the message with the same null guard.
                        if ((error == null ? "" : error).length() > 0) {
                            Integer count = pendingCount;
                            String storedError = sharedPreferences.getString("error", "");
                            message = getString(2131689682, count, storedError == null ? "" : storedError);
                            break summary;
                        }
                    }
                    // Needs-setup takes precedence over an installed driver, which takes
                    // precedence over a non-empty active driver list.
                    message = DriverStatus.needsSetup ? getString(2131689692, Integer.valueOf(pendingCount), getString(2131690096))
                            : DriverStatus.hasDriver ? getString(2131689714, Integer.valueOf(pendingCount))
                            : !((Collection) DriverStatus.activeDrivers).isEmpty() ? getString(2131689713, Integer.valueOf(pendingCount))
                            : getString(2131689714, Integer.valueOf(pendingCount));
                }
            }
            String compatibility = missingCompatibilityText(dlcItems);
            ArrayList problems = DlcManager.listProblems(this);
            // The compatibility and problem notes are each appended after a blank line, and an
            // empty problem list adds nothing.
            text = message + compatibility
                    + (!problems.isEmpty() ? "\n\n".concat(CollectionsKt.joinToString(problems, "\n", "", "", -1, "...", null)) : none);
        }
        statusView.setText(text);
        View buildView = build;
        // The build button shows only when a build is possible and no refresh is running, so it
        // stays hidden while the screen is polling.
        buildView.setVisibility(canBuild == 0 || refreshing != 0 ? View.GONE : View.VISIBLE);
        // Removing first keeps at most one refresh queued, however often updateStatus runs; it
        // repeats every 2 seconds only while refreshing.
        handler.removeCallbacks(statusUpdater);
        if (refreshing != 0) {
            handler.postDelayed(statusUpdater, 2000L);
        }
        ListView listView = list;
        Iterable iterable = dlcItems;
        ArrayList labels = new ArrayList<>(dlcItems.size());
        for (FileRef ref : (Iterable<FileRef>) iterable) {
            NamedFlag info = ref.info;
            // Size is shown in decimal gigabytes, so a 4,700,000,000-byte file gives 4.7; the
            // label resource depends on the package flag.
            labels.add(getString(info.flag ? 2131689700 : 2131689699, info.name, Double.valueOf(ref.file.length() / 1E09)));
        }
        // A new adapter is set on every call, replacing the whole list.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, labels));
    }
}
