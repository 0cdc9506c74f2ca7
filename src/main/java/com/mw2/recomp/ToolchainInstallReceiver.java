/*
 * Records the outcome of a package installer session in the shared BuildSettings state, then wakes
 * every thread waiting on BuildSettings.lock. All reads and writes of that state happen while
 * holding the lock. resumeInstall is called only after the lock is released, and only when a
 * result is recorded and waitState is 0.
 */
package com.mw2.recomp;

import compat.ParcelCompat;

import R.BuildSettings;
import R.Failure;
import R.Success;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Parcelable;

/**
 * Receives the result of the toolchain installer session.
 */
public final class ToolchainInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Context applicationContext = context.getApplicationContext();
        final Object object = BuildSettings.lock;
        int n;
        synchronized (object) {
            n = 1;
            // A missing status defaults to 1, STATUS_FAILURE, so it takes the failure branch.
            switch (intent.getIntExtra("android.content.pm.extra.STATUS", 1)) {
                case PackageInstaller.STATUS_SUCCESS:
                    BuildSettings.pendingInstall = null;
                    BuildSettings.installResult = Success.INSTANCE;
                    break;
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    final Object extra;
                    // From API 34 the compat helper reads the confirmation intent. Older releases
                    // use the untyped getter and keep the value only if it is an Intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        extra = ParcelCompat.getIntentExtra(intent);
                    } else {
                        final Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.INTENT");
                        extra = (parcelableExtra instanceof Intent) ? parcelableExtra : null;
                    }
                    // installResult is left untouched here, so if no earlier result exists it
                    // stays null and the resume below is skipped.
                    BuildSettings.pendingInstall = (Intent) extra;
                    BuildSettings.installPrompted = false;
                    break;
                default:
                    BuildSettings.pendingInstall = null;
                    String stringExtra;
                    if ((stringExtra = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE")) == null) {
                        stringExtra = applicationContext.getString(2131689581);
                    }
                    // The flag passed to Failure is true only for status 3,
                    // STATUS_FAILURE_ABORTED.
                    BuildSettings.installResult = new Failure(intent.getIntExtra("android.content.pm.extra.STATUS", 1) == 3, stringExtra);
                    break;
            }
            object.notifyAll();
            if (BuildSettings.installResult == null || BuildSettings.waitState != 0) {
                n = 0;
            }
        }
        if (n != 0) {
            BuildSettings.resumeInstall(applicationContext);
        }
    }
}
