package com.mw2.recomp;

import async.Dispatcher;

import base.BaseActivity;

import R.BuildClickListener;
import R.BuildKitSupplier;
import R.BuildResultHandler;
import R.DeferredTask;
import core.ImportResult;
import R.KitBuilder;
import R.RecompConfig;
import R.RecompilerConfig;

import app.data.LazyValue;

import app.render.BuildState;

import result.CallbackListener;

import app.tasks.PostedTask;

import work.Task;

import T.r_2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.m_2;

public final class BuildActivity extends BaseActivity {
    public TextView statusText;
    public Button pick;
    public Button browse;
    public Button begin;
    public ProgressBar progress;
    public TextView detailText;
    public TextView infoText;
    /**
     * Volatile because background build tasks can see it; while it is true, onResume skips the
     * background refresh.
     */
    public volatile boolean building;
    public boolean launched;
    public boolean handled;
    public RecompConfig config;
    public boolean toolchainInstalled;
    public boolean pendingLibraries;
    public BuildState buildState;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LazyValue checker;
    public Object missingLibraries = r_2.a;
    public final CallbackListener pickLauncher;
    public final CallbackListener browseLauncher;
    public final CallbackListener installLauncher;
    public final PostedTask statusUpdater;

    public BuildActivity() {
        // The checker is lazy: its supplier runs only on the first getValue, which happens in
        // loadState.
        LazyValue checker = new LazyValue(new BuildKitSupplier(this, 0));
        this.checker = checker;
        // Result launchers are registered at construction, before the activity starts, as activity
        // result registration requires.
        this.pickLauncher = registerForResult(new BuildResultHandler(this, 0), new m_2(3));
        this.browseLauncher = registerForResult(new BuildResultHandler(this, 1), new m_2(3));
        this.installLauncher = registerForResult(new BuildResultHandler(this, 2), new m_2(2));
        this.statusUpdater = new PostedTask(1, this);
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
        // The status poll stops while the screen is not visible; onResume posts it again.
        handler.removeCallbacks(statusUpdater);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ImportResult.trackInstallResult(this);
        loadState();
        // No background refresh is started while a build is running.
        if (!building) {
            Dispatcher.runAsync(false, "build-executables", 0, new BuildKitSupplier(this, 1), 23);
        }
        handler.post(statusUpdater);
    }

    public final void loadState() {
        RecompConfig parsed = ImportResult.readConfig(this);
        // Only keep a config the checker accepts.
        if (parsed == null || !((RecompilerConfig) checker.getValue()).accepts(parsed)) {
            parsed = null;
        }
        config = parsed;
        boolean accepted = false;
        // The toolchain package is looked up only when no accepted config exists, so
        // toolchainInstalled stays false whenever a config was accepted.
        if (parsed == null) {
            try {
                getPackageManager().getApplicationInfo("com.recomp.toolchain", 0);
                accepted = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        toolchainInstalled = accepted;
        KitBuilder kitBuilder = KitBuilder.INSTANCE;
        missingLibraries = kitBuilder.missingLibraries(this);
        pendingLibraries = kitBuilder.hasPendingLibraries(this);
    }

    public final void startBuild(String name, Task task) {
        // The flag is set before dispatching so an onResume arriving meanwhile does not start the
        // refresh job.
        building = true;
        Dispatcher.runAsync(false, "build-executables", 0, new DeferredTask(task, this, name, 0), 23);
    }
}
