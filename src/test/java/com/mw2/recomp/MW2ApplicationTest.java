/*
 * Checks that an exception escaping any thread of the launcher process leaves a crash report in
 * the app's files folder. The worker throws, and join waits for it to end before the report is
 * read. The process-wide uncaught-exception handler must therefore have written the file before
 * the thread finished, including the thread name and the exception line.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MW2ApplicationTest {
    @Test
    public void aCrashInTheProcessLeavesItsReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        }, "worker");
        thread.start();
        thread.join();
        // The launcher process (not ":game") writes last-crash-launcher.txt.
        String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "last-crash-launcher.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("thread: worker") && report.contains("IllegalStateException: boom in a worker"));
    }
}
