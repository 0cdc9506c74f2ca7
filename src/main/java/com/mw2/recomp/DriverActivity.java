/*
 * Lets the user pick which driver the app loads. It lists the installed drivers and the catalog
 * entries for this device's GPU that aren't installed, and imports driver zips that arrive through
 * intents or a typed link. onCreate loads the settings, installer and catalog, wires the buttons
 * and list, and fills the screen before it looks at the launch intent. Imports and driver tests
 * both go through runWithProgress, which keeps at most one progress dialog in progressDialog while
 * the work runs on a worker thread. selectDriver and clearDriverSelection write the choice to the
 * settings, tell the native side when its library is loaded, and then rebuild the list.
 */
package com.mw2.recomp;

import R.ActionHandler;
import R.BackgroundTask2;
import R.BuildSettings;
import R.ButtonClickListener;
import R.Catalog;
import R.ConfirmDialogListener;
import R.DeferredTask;
import R.DialogBuilder;
import R.DownloadResultCallback;
import R.DriverInfo;
import R.DriverInstaller;
import R.DriverPickerCallback;
import R.DriverSelection;
import R.Failed;
import R.Gpu;
import R.ImportResult;
import R.ImportedDriver;
import R.ItemClickListener;
import R.LongClickHandler;
import R.ManifestEntry;
import R.PickerAdapter;
import R.SortKeyComparator;
import R.UpdateJob;
import R.SettingsStore;
import R.UriCopier;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Driver picker: shows the selected driver, the installed drivers and the
 * catalog entries for this device's GPU that aren't installed yet, and
 * imports driver zips handed over by other apps or given as a link.
 */
public final class DriverActivity extends AppCompatActivity {
    public static final int NONE = 0;

    public TextView currentDriverLabel;
    public ListView driverList;
    public SettingsStore prefs;
    public DriverInstaller store;
    public Catalog catalog;

    /**
     * Installed drivers from the last refreshDriverList; empty until the first refresh in
     * onCreate.
     */
    public List<DriverInfo> drivers = EmptyList.INSTANCE;
    /**
     * Catalog entries that can be downloaded for this GPU, already sorted; replaced on each
     * refresh.
     */
    public List<ManifestEntry> visibleDrivers = EmptyList.INSTANCE;
    /**
     * The one progress dialog this activity tracks; runWithProgress dismisses the old one before
     * it stores a new one, and onDestroy dismisses it.
     */
    public AlertDialog progressDialog;

    /**
     * Registered in a field initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires.
     */
    public final ActivityResultLauncher filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DriverPickerCallback(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);

        prefs = new SettingsStore(this);
        store = new DriverInstaller(this);
        catalog = DriverSelection.loadCatalog(this);

        setTitle(getString(R.string.choose_network_driver));
        currentDriverLabel = (TextView) findViewById(R.id.driver_current);
        driverList = (ListView) findViewById(R.id.driver_list);

        ((Button) findViewById(R.id.driver_use_default))
                .setOnClickListener(new ButtonClickListener(this, 0));
        ((Button) findViewById(R.id.driver_import_url))
                .setOnClickListener(new ButtonClickListener(this, 1));

        driverList.setOnItemClickListener(new ItemClickListener(this, 0));
        driverList.setOnItemLongClickListener(new LongClickHandler(this, 1));

        // Fills the list and the current-driver label before any incoming intent can open a dialog
        // on top of them.
        refreshDriverList();

        // On recreation the activity gets back the same launch intent, so handling it again would
        // import the same zip a second time.
        if (savedInstanceState == null) {
            handleIncomingIntent(getIntent());
        }
    }

    @Override
    public final void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that arrive while this activity already exists come here rather than to
        // onCreate, so they get the same import handling.
        handleIncomingIntent(intent);
    }

    /**
     * Imports the zip at {@code file} into the driver store and deletes the
     * file afterwards. A successful import is tested and selected; a failed
     * one shows its error.
     */
    public final void installFromFile(File file, String label, String setupNote) {
        ImportResult importResult = null;
        try {
            // The store reads the zip from the stream; a missing file is rethrown unchecked rather
            // than declared.
            importResult = store.importDriver(new FileInputStream(file), label, setupNote);
        } catch (FileNotFoundException e) {
            throw rethrowUnchecked(e);
        } finally {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        // The list is rebuilt first so the new driver shows up. It is then activated with
        // triedBeforeImporting true, which forces a test even if a verdict is already stored under
        // its key.
        if (importResult instanceof ImportedDriver) {
            refreshDriverList();
            activateDriver(((ImportedDriver) importResult).driver, true);
        } else if (importResult instanceof Failed) {
            showErrorDialog(((Failed) importResult).reason);
        } else {
            // Any other result type is treated as an error rather than ignored.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Shows a progress dialog that can't be cancelled and hands the work and
     * its completion callback to a "driver-work" thread.
     */
    public final void runWithProgress(
        String title,
        Function0 work,
        Function2 onDone
    ) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        // The title text goes in as the dialog message; cancelable false stops the user from
        // dismissing it before the work ends.
        dialogBuilder.params.message = title;
        dialogBuilder.params.cancelable = false;
        progressDialog = dialogBuilder.show();

        // Arguments are start, not daemon, no context class loader, name, and priority -1, which
        // leaves the default priority. The dialog instance is handed to the task as it is at this
        // moment.
        kotlin.concurrent.ThreadsKt.thread(true, false, null, "driver-work", -1, new BackgroundTask2(work, this, progressDialog, onDone, 0));
    }

    public final void showUrlDialog(String initialUrl) {
        EditText urlInput = new EditText(this);
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlInput.setHint(getString(R.string.driver_url_hint));
        // Pre-filled with the link that was found; it may be empty.
        urlInput.setText(initialUrl);

        // 20 dp in pixels; at a density of 2.75 that is 55 px, and the top padding below is half
        // of it, 27 px.
        int padding = kotlin.math.MathKt.roundToInt(20 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(urlInput, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.driver_url_title);
        dialogBuilder.setMessage(R.string.driver_url_message);
        dialogBuilder.params.view = layout;
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        // The confirm listener gets the EditText itself, so it can read whatever the user has
        // typed.
        dialogBuilder.setPositiveButton(R.string.driver_url_confirm, new ConfirmDialogListener(urlInput, this, 2));
        dialogBuilder.setNeutralButton(R.string.driver_choose_file, new ButtonClickListener(this, 2));
        dialogBuilder.show();
    }

    /**
     * Bytes to mebibytes with one decimal and US locale, so the separator is always a dot:
     * 1,572,864 gives "1.5" and 5,242,880 gives "5.0".
     */
    public static String formatSize(long bytes) {
        double mb = (double) bytes / (1024.0 * 1024.0);
        return String.format(Locale.US, "%.1f", mb);
    }

    public final void selectDriver(DriverInfo driver) {
        // Records that a choice was made, so the stored choice stays in place even when the native
        // side isn't loaded yet.
        prefs.setDriverChoiceMade(true);
        prefs.setDriverDirectory(driver.directory.getAbsolutePath());
        prefs.setDriverLibrary(driver.library);
        // The native side is told only when its library is loaded; otherwise only the settings
        // change.
        if (NativeBridge.INSTANCE.isLoaded()) {
            NativeBridge.INSTANCE.nativeSelectDriver(driver.directory.getAbsolutePath(), driver.library);
        }
        refreshDriverList();
    }

    /**
     * Empty directory and library mean no custom driver; after the refresh the label shows the
     * "none" string.
     */
    public final void clearDriverSelection() {
        prefs.setDriverChoiceMade(true);
        prefs.setDriverDirectory("");
        prefs.setDriverLibrary("");
        if (NativeBridge.INSTANCE.isLoaded()) {
            NativeBridge.INSTANCE.nativeSelectDriver("", "");
        }
        refreshDriverList();
    }

    /**
     * Handles a driver zip or link handed over by another app: ACTION_SEND
     * with a shared file or a link in its text, or ACTION_VIEW with a
     * content URI or a link.
     */
    public final void handleIncomingIntent(Intent intent) {
        // Intents without an action, such as a plain launch, do nothing.
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        Uri streamUri;
        switch (action) {
            case Intent.ACTION_SEND: {
                // API 33 added the typed getParcelableExtra; older versions need the untyped,
                // deprecated form and a cast.
                if (Build.VERSION.SDK_INT >= 33) {
                    streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                } else {
                    //noinspection deprecation
                    streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                break;
            }
            case Intent.ACTION_VIEW: {
                streamUri = intent.getData();
                // Only content URIs are opened as a stream; any other VIEW data, such as a web
                // link, drops through to the link dialog.
                if (streamUri == null || !"content".equals(streamUri.getScheme())) {
                    streamUri = null;
                }
                break;
            }
            default:
                return;
        }
        if (streamUri != null) {
            // The file name shown for the import is the URI's last path segment, or "driver" when
            // it has none.
            String label = streamUri.getLastPathSegment();
            importDriverZip(label == null ? "driver" : label, new UriCopier(this, streamUri, 1));
            return;
        }
        // Text shared with SEND is tried first, then the intent's data string, which covers VIEW
        // links.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText == null) {
            sharedText = intent.getDataString();
        }
        if (sharedText == null) return;
        // The dialog opens even when the text holds no https link, with an empty field.
        showUrlDialog(findUrl(sharedText));
    }

    /** First https link in the text without trailing punctuation, or "" if there is none. */
    private String findUrl(String text) {
        Pattern httpsPattern = Pattern.compile("https://[^\\s<>\"']+");
        Matcher httpsMatcher = httpsPattern.matcher(text);
        MatchResult httpsMatchResult = new kotlin.text.Regex(httpsPattern.pattern()).find(text, 0);
        String httpsMatch = null;
        if (httpsMatchResult != null) {
            httpsMatch = StringsKt.trimEnd(httpsMatchResult.getValue(), '.', ',', ')', ']');
        }
        return httpsMatch == null ? "" : httpsMatch;
    }

    /** Runs the import on a worker thread with a progress dialog. */
    public final void importDriverZip(String label, Function1 openStream) {
        // Fixed name in the cache dir, so each import writes to the same temporary path.
        File tempFile = new File(getCacheDir(), "driver-incoming.zip");
        // The job fills the temporary file from openStream on the worker thread; the callback then
        // gets that file together with the label.
        runWithProgress(getString(R.string.driver_importing), new UpdateJob(openStream, 9, tempFile), new DownloadResultCallback(tempFile, this, label));
    }

    public final void refreshDriverList() {
        drivers = store.listInstalledDrivers();
        Gpu gpuModel = BuildSettings.parseGpu(DriverSelection.gpuInfo(this));
        ArrayList<ManifestEntry> available = new ArrayList<>();
        for (ManifestEntry entry : (Iterable<ManifestEntry>) catalog.drivers) {
            // A catalog entry is offered only if it supports this GPU and SDK level, has a
            // download URL, and has no installed driver that the store matches to it.
            if (entry.supportsGpu(gpuModel, Build.VERSION.SDK_INT)
                    && entry.url.length() > 0
                    && store.findDriverFor(entry, prefs) == null) {
                available.add(entry);
            }
        }
        visibleDrivers = CollectionsKt.sortedWith(available, new SortKeyComparator(gpuModel));

        // The label shows the "none" string unless the stored directory equals the absolute path
        // of an installed driver; a stored driver that has since been removed also shows "none".
        String currentDir = prefs.getDriverDirectory();
        String currentName = getString(R.string.driver_none);
        if (!currentDir.isEmpty()) {
            DriverInfo match = null;
            for (DriverInfo driver : drivers) {
                if (driver.directory.getAbsolutePath().equals(currentDir)) {
                    match = driver;
                    break;
                }
            }
            if (match != null) {
                currentName = match.name;
            }
        }
        currentDriverLabel.setText(getString(R.string.driver_current, currentName));

        // A fresh adapter on each refresh picks up the lists that were just rebuilt.
        driverList.setAdapter(new PickerAdapter(this, 1));
    }

    public final void showErrorDialog(String message) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.choose_network_driver);
        dialogBuilder.params.message = message;
        dialogBuilder.setPositiveButton(R.string.ok, null);
        dialogBuilder.show();
    }

    /** Selects a driver that already passed its test, otherwise tests it first. */
    public final void activateDriver(DriverInfo driver, boolean triedBeforeImporting) {
        // Verdicts are stored per key as built from the driver, the settings and the catalog.
        String key = DriverInstaller.describeDriver(driver, this.prefs, this.catalog);
        String stored = (String) prefs.getDriverVerdicts().get(key);
        // The test is skipped only for a driver that was not just imported and whose stored
        // verdict is "ok" or "good"; a missing or failing verdict sends it to the test.
        if (!triedBeforeImporting && ("ok".equals(stored) || "good".equals(stored))) {
            selectDriver(driver);
            return;
        }

        runWithProgress(getString(R.string.driver_testing, driver.name), new DeferredTask(this, driver, key, 1), new ActionHandler(this, driver, 0));
    }

    /**
     * Maps a stored verdict to its label: null or unknown values give "", and anything starting
     * with "fail" shows the text after "fail:" trimmed. "fail: no device" gives "no device", and a
     * bare "fail" has no "fail:" prefix, so it shows "fail".
     */
    public static final String verdictLabelFor(DriverActivity driverActivity, String driverKey) {
        String verdict = (String) driverActivity.prefs.getDriverVerdicts().get(driverKey);
        if (verdict == null) {
            return "";
        }
        switch (verdict) {
            case "good":
                return driverActivity.getString(R.string.driver_status_good);
            case "ok":
                return driverActivity.getString(R.string.driver_status_okay);
            default:
                if (kotlin.text.StringsKt.startsWith(verdict, "fail", false)) {
                    return driverActivity.getString(
                            R.string.driver_status_failed, StringsKt.trim((CharSequence) StringsKt.removePrefix(verdict, "fail:")).toString());
                }
                return "";
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown as is.
        // The RuntimeException return type lets callers write "throw", which tells the compiler
        // the path ends.
        throw (T) thrown;
    }
}
