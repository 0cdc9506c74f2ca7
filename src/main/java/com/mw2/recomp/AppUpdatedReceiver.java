/*
 * Handles the broadcast sent when this app's own package is replaced: it clears the "stopped" flag
 * in the "game-build" preferences, then starts an update job on a thread named "game-update".
 */
package com.mw2.recomp;

import kotlin.concurrent.ThreadsKt;

import R.DispatchTask;
import R.UpdateJob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppUpdatedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {
            return;
        }
        context.getSharedPreferences("game-build", Context.MODE_PRIVATE).edit()
                .putBoolean("stopped", false).apply();
        // goAsync keeps the broadcast pending after onReceive returns, and the pending result is
        // passed into the job through DispatchTask.
        BroadcastReceiver.PendingResult pending = goAsync();
        UpdateJob job = new UpdateJob(
                context.getApplicationContext(),
                10,
                new DispatchTask(0, pending)
        );
        ThreadsKt.thread(true, false, null, "game-update", -1, job);
    }
}
