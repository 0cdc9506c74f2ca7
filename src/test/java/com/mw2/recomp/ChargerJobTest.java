/*
 * Runs ChargerJob as a started service, calls onStartJob directly, and checks that the job
 * finishes through its own background work without asking to be rescheduled and without asking for
 * a game build.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class ChargerJobTest {
    @Test
    public void chargerJobRunsTheGameUpdateThenEndsWithoutReschedule() throws Exception {
        ChargerJob job = Robolectric.setupService(ChargerJob.class);
        ShadowJobService shadow = shadowOf(job);
        // A true result means the job keeps working after onStartJob returns, so the finish is
        // awaited below.
        assertTrue(job.onStartJob(null));
        // Polls up to 200 times, 10 ms apart, so the worker has about two seconds to call
        // jobFinished.
        for (int i = 0; i < 200 && !shadow.getIsJobFinished(); i++) Thread.sleep(10);
        assertTrue(shadow.getIsJobFinished());
        assertFalse(shadow.getIsRescheduleNeeded());
        // Nothing to build here (no kit), so the game update started no build.
        assertFalse(job.getSharedPreferences("game-build", 0).getBoolean("wanted", false));
    }
}
