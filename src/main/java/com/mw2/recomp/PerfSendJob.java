package com.mw2.recomp;

import util.IoUtils;

import R.UpdateJob;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class PerfSendJob extends JobService {
    public static final int jobId = 0;

    @Override
    public boolean onStartJob(final JobParameters parameters) {
        IoUtils.startThread(true, "perf-send", 0, new UpdateJob(this, 16, parameters), 21);
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters parameters) {
        return true;
    }
}
