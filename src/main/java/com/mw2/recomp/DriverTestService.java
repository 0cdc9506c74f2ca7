/*
 * Background service that starts a driver self-test from the directory, library and report path
 * given as intent extras. Each accepted request starts one "driver-selftest" thread, and the
 * static isRunning flag turns away any further request while it is set.
 */
package com.mw2.recomp;

import R.BackgroundTask2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class DriverTestService extends Service {

    // Set once a self-test has been started; start requests are ignored while it is set.
    public static volatile boolean isRunning;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding isn't supported; the service can only be started.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras, or a null intent, leave the values as empty strings.
        String driverDirectory = "";
        String driverLibrary = "";
        String reportPath = "";
        if (intent != null) {
            String dirEx = intent.getStringExtra("directory");
            if (dirEx == null) { dirEx = ""; }
            driverDirectory = dirEx;
            String libEx = intent.getStringExtra("library");
            if (libEx == null) { libEx = ""; }
            driverLibrary = libEx;
            String reportEx = intent.getStringExtra("report");
            if (reportEx == null) { reportEx = ""; }
            reportPath = reportEx;
        }
        // Without a report path there is nowhere to write a result, so nothing starts.
        if (reportPath.length() == 0 || isRunning) {
            return START_NOT_STICKY;
        }
        // Set before the thread starts; onStartCommand runs on the main thread, so start requests
        // can't slip in between the check and the set.
        isRunning = true;

        kotlin.concurrent.ThreadsKt.thread(true, false, null, "driver-selftest", -1, new BackgroundTask2(this, reportPath, driverDirectory, driverLibrary, 1));
        // If the system kills the process, it won't recreate the service to repeat the test.
        return START_NOT_STICKY;
    }
}
