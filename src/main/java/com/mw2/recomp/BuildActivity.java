/*
 * Screen that prepares and starts a build of the game executables. Each resume re-reads the saved
 * config, toolchain presence and library lists through loadState. It then starts a
 * "build-executables" thread unless a build is busy, and posts statusUpdater on the main handler,
 * which onPause removes again. The three buttons and three result launchers share
 * BuildClickListener and BuildResultHandler, told apart by index.
 */
package com.mw2.recomp;

import kotlin.concurrent.ThreadsKt;

import androidx.appcompat.app.AppCompatActivity;

import R.BuildClickListener;
import R.BuildKitSupplier;
import R.BuildResultHandler;
import R.DeferredTask;
import R.ImportResult;
import R.KitBuilder;
import R.RecompConfig;
import R.RecompilerConfig;

import app.data.LazyValue;

import app.render.BuildState;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import tasks.RefreshRunnable;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;


public final class BuildActivity extends AppCompatActivity {
    public TextView statusText;
    public Button pick;
    public Button browse;
    public Button begin;
    public ProgressBar progress;
    public TextView detailText;
    public TextView infoText;
    /**
     * Set by startBuild before its thread starts; while it is true, onResume starts no further
     * executables thread.
     */
    public volatile boolean busy;
    /** The executables the build needs are in place. */
    public boolean pending;
    public boolean launched;
    /** The kit was building at the status poll's last tick. */
    public boolean wasBuilding;
    public boolean handled;
    public RecompConfig config;
    /**
     * The toolchain package is probed only when no config was accepted, so this stays false
     * whenever loadState keeps a config; NameNotFoundException also leaves it false.
     */
    public boolean toolchainInstalled;
    public boolean pendingLibraries;
    public BuildState buildState;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily from BuildKitSupplier; loadState reads its value as the RecompilerConfig that
     * decides whether a parsed config is kept.
     */
    public final LazyValue checker;
    /**
     * Starts as an empty list so it can be read before the first loadState.
     */
    public Object missingLibraries = CollectionsKt.emptyList();
    public final ActivityResultLauncher pickLauncher;
    public final ActivityResultLauncher browseLauncher;
    public final ActivityResultLauncher installLauncher;
    public final RefreshRunnable statusUpdater;

    public BuildActivity() {
        LazyValue checker = new LazyValue(new BuildKitSupplier(this, 0));
        this.checker = checker;
        // All three launchers are registered during construction, because AndroidX allows
        // registration only before the activity reaches the started state.
        this.pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BuildResultHandler(this, 0));
        this.browseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BuildResultHandler(this, 1));
        this.installLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new BuildResultHandler(this, 2));
        this.statusUpdater = new RefreshRunnable(1, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build);
        setTitle(getString(R.string.title_build));
        buildState = new BuildState(this, 12);
        statusText = (TextView) findViewById(R.id.tv_build_status);
        pick = (Button) findViewById(R.id.b_build_pick);
        browse = (Button) findViewById(R.id.b_build_browse);
        begin = (Button) findViewById(R.id.b_build_begin);
        progress = (ProgressBar) findViewById(R.id.pb_build_progress);
        detailText = (TextView) findViewById(R.id.tv_build_detail);
        infoText = (TextView) findViewById(R.id.tv_build_info);

        View pickView = pick;
        pickView.setOnClickListener(new BuildClickListener(this, 0));

        View browseView = browse;
        browseView.setOnClickListener(new BuildClickListener(this, 1));

        View beginView = begin;
        beginView.setOnClickListener(new BuildClickListener(this, 2));
    }

    @Override
    public final void onPause() {
        // Stops the periodic status refresh while the screen is hidden; onResume posts it again.
        handler.removeCallbacks(statusUpdater);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ImportResult.trackInstallResult(this);
        loadState();
        if (!busy) {
            // The executables thread runs here only while busy is false, so a build already begun
            // by startBuild suppresses it.
            ThreadsKt.thread(true, false, null, "build-executables", -1, new BuildKitSupplier(this, 1));
        }
        handler.post(statusUpdater);
    }

    /**
     * Replaces config, toolchainInstalled, missingLibraries and pendingLibraries on every call;
     * onResume calls it on each resume.
     */
    public final void loadState() {
        RecompConfig parsed = ImportResult.readConfig(this);
        // Only keep a config the checker accepts.
        if (parsed == null || !((RecompilerConfig) checker.getValue()).matchesBuild(parsed)) {
            parsed = null;
        }
        config = parsed;
        boolean accepted = false;
        if (parsed == null) {
            try {
                getPackageManager().getApplicationInfo("com.recomp.toolchain", 0);
                accepted = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        toolchainInstalled = accepted;
        KitBuilder kitBuilder = KitBuilder.INSTANCE;
        // Both library checks run on every call and overwrite the values from the previous resume.
        missingLibraries = kitBuilder.missingLibraries(this);
        pendingLibraries = kitBuilder.hasPendingLibraries(this);
    }

    public final void startBuild(String name, Function0 task) {
        // Set before the thread starts, so a resume during the build does not launch a second
        // executables thread.
        busy = true;
        ThreadsKt.thread(true, false, null, "build-executables", -1, new DeferredTask(task, this, name, 0));
    }
}
