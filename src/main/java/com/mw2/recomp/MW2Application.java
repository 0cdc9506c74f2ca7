/*
 * Sets up process-wide crash handling as each process starts.
 */
package com.mw2.recomp;

import android.app.Application;

import R.CrashReporter;

/**
 * The application named in the manifest. It runs in every process of the app (the launcher, ":game",
 * ":drivertest") and there installs CrashReporter as the default handler of uncaught exceptions, in
 * front of the one that was set before.
 */
public final class MW2Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The previous handler is read before it is replaced and handed to CrashReporter, so it is
        // kept rather than dropped; this runs before any activity in the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
