/*
 * Runs its scheduled work on a background thread and returns true, so the system treats the job as
 * still running after onStartJob returns.
 */
package com.mw2.recomp;

import kotlin.concurrent.ThreadsKt;

import R.UpdateJob;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class PerfSendJob extends JobService {
    public static final int jobId = 0;

    @Override
    public boolean onStartJob(final JobParameters parameters) {
        // Starts a daemon thread named perf-send at once; priority -1 leaves the thread at its
        // default priority.
        ThreadsKt.thread(true, true, null, "perf-send", -1, new UpdateJob(this, 16, parameters));
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters parameters) {
        return true;
    }
}
