/*
 * Job service that runs an update job on a "game-update" thread. Returning true tells the system
 * the work continues after onStartJob returns; onStopJob returns false, so a stopped job is not
 * rescheduled.
 */
package com.mw2.recomp;

import kotlin.concurrent.ThreadsKt;

import R.UpdateJob;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class ChargerJob extends JobService {
    @Override
    public final boolean onStartJob(JobParameters params) {
        UpdateJob job = new UpdateJob(this, 3, params);
        ThreadsKt.thread(true, false, null, "game-update", -1, new UpdateJob(getApplicationContext(), 10, job));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }
}
