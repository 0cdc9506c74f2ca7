/*
 * Registered as a Thread.UncaughtExceptionHandler. CrashTrail supplies both file names: the boot
 * trail file is read into the report, and the last-crash file under getFilesDir() is overwritten
 * as UTF-8. Any failure while building or writing the report is swallowed, so the crash is still
 * forwarded.
 */
package R;

import android.os.Build;

import com.mw2.recomp.MW2Application;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a crash report (time, device, thread, the recorded trail and the stack trace) to the app's
 * files, then hands the crash on to the previous handler.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final MW2Application app;
    /**
     * May be null; uncaughtException then returns right after the report is written.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(MW2Application app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        MW2Application app = this.app;
        try {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            // Locale.US keeps the digits ASCII whatever the device language. The time is taken in
            // the default zone, as year-month-day and 24-hour hours, minutes and seconds.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            Intrinsics.checkNotNullExpressionValue(time, "format(...)");
            // The trail text is trimmed so blank lines around it don't pad the report; the stack
            // trace follows after one empty line.
            String report = time + "\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\nthread: " + thread.getName() + "\nwhat it was doing: " + StringsKt.trim((CharSequence) CrashTrail.readTextFile(app, CrashTrail.bootTrailFileName())).toString() + "\n\n" + stringWriter.toString();
            Intrinsics.checkNotNullExpressionValue(report, "toString(...)");
            // writeText replaces any earlier file, so only the most recent crash is kept.
            FilesKt.writeText(new File(app.getFilesDir(), CrashTrail.lastCrashFileName()), report, Charsets.UTF_8);
        } catch (Throwable ignored) {
            // best effort: the previous handler still runs
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, e);
        }
    }
}
