package R;

import android.content.Context;
import android.content.ContextWrapper;

import app.data.LazyValue;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local crash and boot-trail files kept in the app's files directory.
 */
public abstract class CrashTrail {

    /** Suffix shared by the file names below, computed on first use. */
    public static final LazyValue sessionSuffix;

    static {
        // Computed on first use, so both file names below share one suffix for the life of the
        // process.
        StatusProbe probe = new StatusProbe(5);
        sessionSuffix = new LazyValue(probe);
    }

    /**
     * Starts this process's boot trail afresh, so it tells only what the current session did.
     */
    public static void startSession(final Context context) {
        deleteBootTrail(context);
        appendBootTrail(context, "session start");
    }

    /**
     * A failed or missing delete is ignored.
     */
    public static void deleteBootTrail(final Context activity) {
        try {
            new File(activity.getFilesDir(), bootTrailFileName()).delete();
        } catch (final Throwable ignored) {
        }
    }

    public static String lastCrashFileName() {
        return "last-crash-" + (String) sessionSuffix.getValue() + ".txt";
    }

    public static String bootTrailFileName() {
        return "boot-trail-" + (String) sessionSuffix.getValue() + ".txt";
    }

    public static void appendBootTrail(final Context context, final String line) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(line, "what");
        try {
            final File file = new File(context.getFilesDir(), bootTrailFileName());
            // The trail starts over once it grows past 64 KiB.
            if (file.length() > 65536L) file.delete();

            // Locale.US keeps the digits ASCII on any device locale; the time is local.
            final String stamp = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date());
            FilesKt.appendText(file, stamp + "  " + line + "\n", Charsets.UTF_8);
        } catch (final Throwable ignored) {
            // Recording must never fail the caller.
        }
    }

    /**
     * A missing file and a read error both return "", just like an empty file.
     */
    public static String readTextFile(final ContextWrapper context, final String name) {
        try {
            final File file = new File(context.getFilesDir(), name);
            return file.exists() ? FilesKt.readText(file, Charsets.UTF_8) : "";
        } catch (final Throwable t) {
            return "";
        }
    }
}
