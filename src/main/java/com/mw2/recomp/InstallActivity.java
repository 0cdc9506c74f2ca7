/*
 * Drives the install screen. A source arrives either as a plain path through applyPath (a browser
 * result or an intent extra) or as a picked document, which handleUri first offers to copy into
 * app storage. The begin button runs startInstallFlow, which checks a disc image on a background
 * thread and posts the outcome to the main handler. startInstall then runs InstallTask on another
 * thread while timeoutTask polls progress through the handler. installing, copying and
 * activeStream are shared with those worker threads and are therefore volatile. beginInstall
 * records the finished folder in settings and offers the next step.
 */
package com.mw2.recomp;

import R.BuildSettings;
import R.ConfigFlags;
import R.DiscImage;
import R.ErrorMessageException;
import R.DeferredTask;
import R.DialogBuilder;
import R.ImportConfirmListener;
import R.InstallClickListener;
import R.InstallDialogClickListener;
import R.InstallResultHandler;
import R.InstallTask;
import R.SettingsStore;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.tasks2.DispatchTask;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import tasks.RefreshRunnable;

/**
 * Installs the game's files from a picked disc image, file or folder into the game folder
 * through the engine, with progress and cancel. Written from what its listeners and tasks use:
 * the picker results come back through InstallResultHandler, a picked document is copied by
 * UriCopyTask, the install runs in InstallTask and ends in DeferredAction 0.
 */
public final class InstallActivity extends AppCompatActivity {
    /**
     * Main-looper handler: worker threads post their results here, so views are touched only on
     * the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SettingsStore prefs;
    public TextView sourceText;
    public TextView progressText;
    public ProgressBar progress;
    public Button pick;
    public Button browse;
    public Button begin;
    public Button cancel;
    /** Stage and done/total of the engine's install, polled by RefreshRunnable 5. */
    public final long[] progressValues = new long[2];
    /** Polls the install's progress while it runs; DeferredAction 0 stops it. */
    public final RefreshRunnable timeoutTask = new RefreshRunnable(5, this);

    /** The engine is installing (RefreshRunnable 5 polls while it is). */
    public volatile boolean installing;
    /**
     * Raised together with installing when startInstall begins.
     */
    public volatile boolean inProgress;
    /** A picked document is being copied in (UriCopyTask checks it before each read). */
    public volatile boolean copying;
    /**
     * Raised while the update patch runs in install; checkRunning likewise covers the pre-install
     * check, and resetState clears it.
     */
    public boolean patchRunning;
    public boolean checkRunning;
    /** The stream a copy reads from, so cancel can close it. */
    public volatile InputStream activeStream;
    public long downloadId = -1L;
    public File downloadFile;
    public File pendingFile;
    public long pendingSource;
    /**
     * No source is picked while this is empty: setBusy keeps begin disabled, and startInstallFlow
     * opens the picker instead.
     */
    public String lastPath = "";
    public String lastName = "";
    /** The source picked as the install disc; the others are game discs or folders. */
    public String selectedDiscImage = "";
    /** The title the screen was opened for (extra "title"), which the play button starts. */
    public ConfigFlags flavor = ConfigFlags.flavors.get(0);

    /**
     * Both launchers are registered at construction because the activity result API requires
     * registration before the activity starts; handler kind 0 serves document picks and kind 1
     * serves the in-app browser.
     */
    public final ActivityResultLauncher documentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new InstallResultHandler(this, 0));
    public final ActivityResultLauncher browserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new InstallResultHandler(this, 1));

    /** A plain path, not a content URI. */
    public static boolean isFilePath(String path) {
        // For example /sdcard/game.iso counts as a path, while anything beginning with the
        // content: scheme does not.
        return !path.startsWith("content:");
    }

    /** The folder holds every title's executable. */
    public static boolean isValidFile(File folder) {
        // Returns false on the first title that does not match, so true needs every title to match
        // the folder's path.
        for (ConfigFlags title : ConfigFlags.flavors) {
            if (!title.matches(folder.getPath())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        prefs = new SettingsStore(this);
        // There is no break, so if names repeated, the last match would win; an absent extra is
        // null, which equals no name and keeps the default.
        for (ConfigFlags title : ConfigFlags.flavors) {
            if (title.name().equals(getIntent().getStringExtra("title"))) {
                flavor = title;
            }
        }
        sourceText = findViewById(R.id.install_source);
        progressText = findViewById(R.id.install_progress_text);
        progress = findViewById(R.id.install_progress);
        pick = findViewById(R.id.install_pick);
        browse = findViewById(R.id.install_browse);
        begin = findViewById(R.id.install_begin);
        cancel = findViewById(R.id.install_cancel);
        RadioButton link = findViewById(R.id.install_link);
        RadioButton copy = findViewById(R.id.install_copy);
        link.setOnClickListener(new InstallClickListener(this, 0));
        copy.setOnClickListener(new InstallClickListener(this, 1));
        (prefs.getPrefs().getBoolean("installByCopy", true) ? copy : link).setChecked(true);
        pick.setOnClickListener(new InstallClickListener(this, 2));
        browse.setOnClickListener(new InstallClickListener(this, 3));
        begin.setOnClickListener(new InstallClickListener(this, 4));
        cancel.setOnClickListener(new InstallClickListener(this, 5));
        setBusy(false);
        // begin stays off until applyPath sets a source.
        begin.setEnabled(false);
        String initial = getIntent().getStringExtra("initial_path");
        // Another screen can hand over a path; with auto_start the install begins at once through
        // installFile, bypassing the disc check in startInstallFlow.
        if (initial != null) {
            installFile(new File(initial), getIntent().getBooleanExtra("auto_start", false));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the progress poll so it stops once the activity is destroyed.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    public String getGameDirectory() {
        return prefs.getGameDirectory();
    }

    /** Buttons follow the busy state: only cancel works while something runs. */
    public void setBusy(boolean busy) {
        pick.setEnabled(!busy);
        browse.setEnabled(!busy);
        // For example, idle with no source leaves pick and browse on and begin and cancel off,
        // while busy leaves only cancel on.
        begin.setEnabled(!busy && !lastPath.isEmpty());
        cancel.setEnabled(busy);
    }

    /** A file or folder picked in the app's browser (or handed over) becomes the source. */
    public void applyPath(String path) {
        lastPath = path;
        // The name is the part after the last slash, e.g. game.iso from /sdcard/game.iso; with no
        // slash, lastIndexOf gives -1 and the whole string is kept.
        lastName = path.substring(path.lastIndexOf('/') + 1);
        sourceText.setText(lastName);
        progressText.setText("");
        begin.setEnabled(true);
    }

    public void installFile(File file, boolean start) {
        applyPath(file.getPath());
        if (start) {
            startInstall();
        }
    }

    /**
     * A picked document is copied into the app first (the engine reads files): the player
     * confirms, with the size and the free space checked by ImportConfirmListener.
     */
    public void handleUri(Uri uri) {
        // These defaults stand when the provider returns no row or lacks a column.
        String name = "import";
        long size = 0L;
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                    // Only the last element of the display name is kept, so the target stays
                    // inside the import folder; empty, "." and ".." fall back to the default name.
                    name = new File(cursor.getString(nameColumn)).getName();
                    if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                        name = "import";
                    }
                }
                if (sizeColumn >= 0) {
                    size = cursor.getLong(sizeColumn);
                }
            }
        } catch (RuntimeException e) {
            // Unknown name and size.
        }
        File external = getExternalFilesDir(null);
        // External app storage is used when available, otherwise internal storage; the import
        // folder is created when it is absent.
        File folder = new File(external != null ? external : getFilesDir(), "import");
        folder.mkdirs();
        File target = new File(folder, name);
        // Free space is measured on the import folder's volume and handed to the confirm listener
        // alongside the size.
        long free = new StatFs(folder.getPath()).getAvailableBytes();
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage(getString(R.string.install_copy_question, name, Formatter.formatFileSize(this, size)));
        dialog.setPositiveButton(R.string.install_copy_yes, new ImportConfirmListener(size, free, this, uri, target, size));
        dialog.setNegativeButton(R.string.install_copy_no, null);
        dialog.show();
    }

    /** The copy of a picked document is complete (MainThreadAction 3). */
    public void onCheckDone(String path) {
        // The copy is over, so copying drops before the copied file becomes the source.
        copying = false;
        applyPath(path);
    }

    /**
     * The begin button: a picked disc image is checked first (DispatchTask 6 lists the images of
     * an incomplete layout, or goes on); nothing picked opens the picker.
     */
    public void startInstallFlow() {
        if (lastPath.isEmpty()) {
            // performClick runs the pick button's listener, so tapping begin with no source acts
            // like tapping pick.
            pick.performClick();
            return;
        }
        // Copied into a local so the check uses the path as it was at the tap; the lambda would
        // otherwise read the field later.
        String path = lastPath;
        checkRunning = true;
        setBusy(true);
        progress.setIndeterminate(true);
        // Starts a non-daemon thread at once, with the default class loader, the name
        // install-check and the default priority (-1).
        ThreadsKt.thread(true, false, null, "install-check", -1, () -> {
            ArrayList<DiscImage> incomplete = new ArrayList<>();
            // Folders skip the check, and only a file is read as a disc image; a null or complete
            // image adds nothing to the list.
            if (!new File(path).isDirectory()) {
                try {
                    DiscImage disc = BuildSettings.readDiscImage(this, path, BuildSettings.loadDisc(this, path).getFirst());
                    if (disc != null && !disc.isComplete()) {
                        incomplete.add(disc);
                    }
                } catch (ErrorMessageException e) {
                    // Not a disc image: the engine decides.
                }
            }
            // The list returns to the main thread and is empty when there is nothing to warn
            // about.
            handler.post(new DispatchTask(this, 6, incomplete));
            return Unit.INSTANCE;
        });
    }

    /** The check before an install has ended. */
    public void resetState() {
        checkRunning = false;
        progress.setIndeterminate(false);
        setBusy(false);
    }

    /** The check found nothing to warn about: the install goes on. */
    public void showEmpty() {
        startInstall();
    }

    /** Installs the picked source into the game folder through the engine. */
    public void startInstall() {
        // Loads the engine for launcher use when nothing has loaded it yet; launcher itself
        // returns at once if the library is already in.
        if (!NativeBridge.INSTANCE.isLoaded()) {
            NativeBridge.INSTANCE.launcher(this);
        }
        File external = getExternalFilesDir(null);
        // The install target is always the game folder under app storage, not the folder saved in
        // settings.
        File gameDir = new File(external != null ? external : getFilesDir(), "game");
        gameDir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(lastPath);
        // Read at start, so whichever mode the radio buttons hold at that moment applies.
        boolean copy = prefs.getPrefs().getBoolean("installByCopy", true);
        installing = true;
        inProgress = true;
        setBusy(true);
        progressText.setText(R.string.install_running);
        // Posted before the worker starts so that polling begins right away; onDestroy removes the
        // same runnable.
        handler.post(timeoutTask);
        // paths holds a single source here, the one shown in sourceText.
        ThreadsKt.thread(true, false, null, "install", -1, new InstallTask(paths, this, gameDir, copy));
    }

    public void restartInstall() {
        startInstall();
    }

    /** Applies the title update package to the installed game (DeferredTask 2). */
    public void install(File pkg, File gameDir) {
        // The flag and the busy state are set on the main thread before the worker starts, so the
        // buttons lock first.
        patchRunning = true;
        setBusy(true);
        progress.setIndeterminate(true);
        ThreadsKt.thread(true, false, null, "install-update", -1, new DeferredTask(this, pkg, gameDir, 2));
    }

    public void onPatchDone(File gameDir) {
        beginInstall(gameDir);
    }

    /** The game is installed: it becomes the game folder, and the player can play or add DLC. */
    public void beginInstall(File gameDir) {
        // The absolute path is stored, so later getGameDirectory calls return this folder.
        prefs.setGameDirectory(gameDir.getAbsolutePath());
        progressText.setText(R.string.install_done);
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage(R.string.install_done);
        // The three choices reach one listener class, and its kinds 4, 5 and 3 tell them apart.
        dialog.setPositiveButton(R.string.open_game, new InstallDialogClickListener(this, 4));
        dialog.setNeutralButton(R.string.dlc_dont_ask, new InstallDialogClickListener(this, 5));
        dialog.setNegativeButton(R.string.install_close, new InstallDialogClickListener(this, 3));
        dialog.show();
    }
}
