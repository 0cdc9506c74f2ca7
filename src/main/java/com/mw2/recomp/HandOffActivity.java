/*
 * Waits on the main thread for the process whose id came in the "process" extra. It posts a poller
 * that gets the pid, a shared finished flag and a deadline three seconds out.
 */
package com.mw2.recomp;

import R.ProcessKillPoller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

public final class HandOffActivity extends AppCompatActivity {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives pid 0.
        int pid = getIntent().getIntExtra("process", 0);
        // Stop waiting three seconds from now.
        long deadlineMs = SystemClock.uptimeMillis() + 3000L;
        // Mutable flag shared with the poller; it starts false.
        kotlin.jvm.internal.Ref.BooleanRef finished = new kotlin.jvm.internal.Ref.BooleanRef();
        handler.post(new ProcessKillPoller(pid, finished, deadlineMs, this));
    }

    @Override
    public final void onDestroy() {
        // Drops any poll still queued, so nothing runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
