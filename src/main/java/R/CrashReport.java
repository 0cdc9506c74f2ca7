/*
 * Assembles a plain-text diagnostic report in which each part sits under a "===== name ====="
 * header. The parts, in order, are the lines from DriverSelection.diagnosticsReport, the system's
 * record of past process exits on API 30 and later, the tails of six named log files from the
 * app's files directory, and the tail of the current session's text. Each part has a character
 * cap, and an empty part is left out. Two helpers read a one-letter severity tag near a line's
 * start and shorten text to 200 characters.
 */
package R;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import java.nio.charset.StandardCharsets;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CrashReport
{
    public static final List<String> crashMarkers;
    /**
     * Matches 0x followed by one or more hex digits, in either case.
     */
    public static final Regex hexAddressPattern;

    static {
        crashMarkers = CollectionsKt.listOf(new String[] { "---- guest fault", "---- the process is ending", "---- indirect call" });
        hexAddressPattern = new Regex("0x[0-9a-fA-F]+");
    }

    /**
     * Only the first '[' is examined, so "[xy] [E]" gives null because that bracket is not closed
     * two characters later. "abc [E] x" gives 'E', with open at 4.
     */
    public static Character severityOf(final String line) {
        final int open = StringsKt.indexOf(line, '[', 0, false);
        Character value = null;
        // Returns null unless open is 0 to 16 and line has ']' two characters after it. Only E, i, k
        // or w between them is returned; with open 0, "[w] x" gives 'w'.
        if (open < 0 || open > 16 || open + 2 >= line.length() || line.charAt(open + 2) != ']') {
            return null;
        }
        final char severity = line.charAt(open + 1);
        if (severity == 'E' || severity == 'i' || severity == 'k' || severity == 'w') {
            value = severity;
        }
        return value;
    }

    /**
     * Text over 200 characters becomes its first 197 characters plus "...", exactly 200 in all, so
     * 250 characters give 200. Text of 200 or fewer comes back unchanged.
     */
    public static String truncate(final String text) {
        int n;
        if (text.length() > 200) {
            n = 3;
        }
        else {
            n = 0;
        }
        String result = text;
        if (n != 0) {
            result = StringsKt.take(text, 197) + (n != 0 ? "..." : "");
        }
        return result;
    }

    /**
     * sessionTail must not be null because checkNotNullParameter rejects it. Only its last 40000
     * characters are used, and a blank value adds no section.
     */
    public static String buildReport(final Context context, final String sessionTail) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sessionTail, "sessionTail");
        final StringBuilder sb = new StringBuilder("===== report =====\n");
        for (final String line : (ArrayList<String>) DriverSelection.diagnosticsReport(context)) {
            sb.append(line);
            sb.append('\n');
        }
        String history;
        // getHistoricalProcessExitReasons exists only from API 30, so older systems get an empty
        // history and that section is left out.
        if (Build.VERSION.SDK_INT < 30) {
            history = "";
        }
        else {
            final StringBuilder historyBuilder = new StringBuilder();
            try {
                // The package name with pid 0 and a maximum of 0 asks for every exit record the
                // system still holds for the package's processes.
                final List exits = context.getSystemService(ActivityManager.class).getHistoricalProcessExitReasons(context.getPackageName(), 0, 0);
                Intrinsics.checkNotNullExpressionValue(exits, "getHistoricalProcessExitReasons(...)");
                int traced = 0;
                for (final Object item : exits) {
                    final ApplicationExitInfo applicationExitInfo = (ApplicationExitInfo)item;
                    Intrinsics.checkNotNull(applicationExitInfo);
                    historyBuilder.append(ConfigFlags.describeExit(applicationExitInfo));
                    historyBuilder.append('\n');
                    // native crashes (reason 5) carry a tombstone from API 31 on; at most two are read
                    if (applicationExitInfo.getReason() != 5 || Build.VERSION.SDK_INT < 31 || traced >= 2) {
                        continue;
                    }
                    // traced counts attempted trace reads, so native crashes past the second are
                    // listed by describeExit alone.
                    ++traced;
                    String trace = null;
                    try {
                        final InputStream inputStream = applicationExitInfo.getTraceInputStream();
                        if (inputStream != null) {
                            String text;
                            try {
                                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                final byte[] buffer = new byte[65536];
                                // Reads in 64 KiB chunks until end of stream or 8 MiB (8388608
                                // bytes). The min() stops the last read from passing the cap, so a
                                // larger trace is cut off at 8 MiB.
                                while (byteArrayOutputStream.size() < 8388608) {
                                    final int read = inputStream.read(buffer, 0, Math.min(65536, 8388608 - byteArrayOutputStream.size()));
                                    if (read <= 0) {
                                        break;
                                    }
                                    byteArrayOutputStream.write(buffer, 0, read);
                                }
                                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                                Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                                // Bytes that are not valid UTF-8 become replacement characters
                                // instead of causing an error.
                                text = new String(byteArray, StandardCharsets.UTF_8);
                            }
                            catch (final Throwable t) {
                                CloseableKt.closeFinally(inputStream, t);
                                throw t;
                            }
                            // The stream is closed here on success, and above on failure, where
                            // the error is rethrown to the catch that turns it into the note.
                            CloseableKt.closeFinally(inputStream, null);
                            trace = text;
                        }
                    }
                    catch (final Throwable ignored) {
                        // an unreadable trace gets the note below
                    }
                    if (trace == null) {
                        trace = "    (this system kept no tombstone to read; the fault's report in game.log has the backtrace)\n";
                    }
                    historyBuilder.append(trace);
                }
            }
            catch (final Throwable t) {
                // A failure of the query itself, such as a null service, keeps whatever lines were
                // already appended and adds this note.
                historyBuilder.append("(the record could not be read: ");
                historyBuilder.append(t);
                historyBuilder.append(")\n");
            }
            history = historyBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(history, "toString(...)");
        }
        if (!StringsKt.isBlank(history)) {
            sb.append("\n===== how the last runs ended, newest first (Android's record) =====\n");
            // Keeps the first 16000 characters, which hold the newest records since the list is
            // newest first.
            sb.append(StringsKt.take(history, 16000));
        }
        sb.append('\n');
        final Pair[] logFiles = new Pair[] { new Pair("game.log", 70000), new Pair("launcher.log", 40000), new Pair("last-crash-game.txt", 8000), new Pair("last-crash-launcher.txt", 8000), new Pair("boot-trail-game.txt", 3000), new Pair("boot-trail-launcher.txt", 3000) };
        // Files are read in this fixed order, each through readTail with its own limit, and a file
        // that does not exist adds no header.
        for (final Pair pair : (List<Pair>) CollectionsKt.listOf(logFiles)) {
            final String fileName = (String)pair.getFirst();
            final int maxChars = ((Number)pair.getSecond()).intValue();
            final File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                sb.append("===== ");
                sb.append(fileName);
                sb.append(" =====\n");
                sb.append(BuildSettings.readTail(file, maxChars));
                sb.append("\n\n");
            }
        }
        if (!StringsKt.isBlank(sessionTail)) {
            sb.append("===== this session =====\n");
            sb.append(StringsKt.takeLast(sessionTail, 40000));
        }
        final String report = sb.toString();
        Intrinsics.checkNotNullExpressionValue(report, "toString(...)");
        return report;
    }
}
