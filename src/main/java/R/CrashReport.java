package R;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Assembles the text of a crash report from diagnostics, the system's exit records and the app's
 * log files.
 */
public abstract class CrashReport
{
    public static final List crashMarkers;
    public static final e0.l_2 hexAddressPattern;

    static {
        crashMarkers = T.k_2.U(new String[] { "---- guest fault", "---- the process is ending", "---- indirect call" });
        hexAddressPattern = new e0.l_2("0x[0-9a-fA-F]+");
    }

    public static Character severityOf(final String s) {
        final int open = m0.j_2.a0(s, '[', 0, false, 6);
        Character value = null;
        // Returns null unless open is 0 to 16 and s has ']' two characters after it. Only E, i, k
        // or w between them is returned; with open 0, "[w] x" gives 'w'.
        if (open < 0 || open > 16 || open + 2 >= s.length() || s.charAt(open + 2) != ']') {
            return null;
        }
        final char char1 = s.charAt(open + 1);
        if (char1 == 'E' || char1 == 'i' || char1 == 'k' || char1 == 'w') {
            value = (char)char1;
        }
        return value;
    }

    public static String truncate(final String s) {
        int n;
        // Strings of 200 characters or fewer are returned unchanged; longer ones are shortened and
        // end in "...".
        if (s.length() > 200) {
            n = 3;
        }
        else {
            n = 0;
        }
        String string = s;
        if (n != 0) {
            string = m0.j_2.x0(s, 197) + (n != 0 ? "..." : "");
        }
        return string;
    }

    public static String buildReport(final Context context, final String sessionTail) {
        e0.f_2.e(context, "context");
        e0.f_2.e(sessionTail, "sessionTail");
        final StringBuilder sb = new StringBuilder("===== report =====\n");
        for (final String line : (ArrayList<String>) DriverSelection2.diagnosticsReport(context)) {
            sb.append(line);
            sb.append('\n');
        }
        String history;
        // Exit records are read only on API 30 and later; below that the history section is left
        // out.
        if (Build.VERSION.SDK_INT < 30) {
            history = "";
        }
        else {
            final StringBuilder sb2 = new StringBuilder();
            try {
                final List exits = B.u_2.m(context.getSystemService(ActivityManager.class), context.getPackageName());
                e0.f_2.d(exits, "getHistoricalProcessExitReasons(...)");
                int traced = 0;
                for (final Object item : exits) {
                    final ApplicationExitInfo applicationExitInfo = (ApplicationExitInfo)item;
                    e0.f_2.b(applicationExitInfo);
                    sb2.append(DriverSelection2.describeExit(applicationExitInfo));
                    sb2.append('\n');
                    // native crashes (reason 5) carry a tombstone from API 31 on; at most two are read
                    if (applicationExitInfo.getReason() != 5 || Build.VERSION.SDK_INT < 31 || traced >= 2) {
                        continue;
                    }
                    ++traced;
                    String trace = null;
                    try {
                        final InputStream inputStream = applicationExitInfo.getTraceInputStream();
                        if (inputStream != null) {
                            String text;
                            try {
                                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                final byte[] array = new byte[65536];
                                // The trace is read in 64 KiB chunks and capped at 8 MiB. The last
                                // read is shortened to the space left, so at 8,380,000 bytes it
                                // asks for 8,608.
                                while (byteArrayOutputStream.size() < 8388608) {
                                    final int read = inputStream.read(array, 0, Math.min(65536, 8388608 - byteArrayOutputStream.size()));
                                    if (read <= 0) {
                                        break;
                                    }
                                    byteArrayOutputStream.write(array, 0, read);
                                }
                                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                                e0.f_2.d(byteArray, "toByteArray(...)");
                                text = ReportText.decode(byteArray);
                            }
                            catch (final Throwable t) {
                                A.b_2.k(inputStream, t);
                                throw t;
                            }
                            A.b_2.k(inputStream, null);
                            trace = text;
                        }
                    }
                    catch (final Throwable ignored) {
                        // an unreadable trace gets the note below
                    }
                    if (trace == null) {
                        trace = "    (this system kept no tombstone to read; the fault's report in game.log has the backtrace)\n";
                    }
                    sb2.append(trace);
                }
            }
            catch (final Throwable t) {
                sb2.append("(the record could not be read: ");
                sb2.append(t);
                sb2.append(")\n");
            }
            history = sb2.toString();
            e0.f_2.d(history, "toString(...)");
        }
        if (!m0.j_2.d0(history)) {
            sb.append("\n===== how the last runs ended, newest first (Android's record) =====\n");
            sb.append(m0.j_2.x0(history, 16000));
        }
        sb.append('\n');
        // Each log file has its own character limit, which is passed to ReadText.readTail. Only
        // files that exist appear, in this order.
        final S.a_2[] logFiles = new S.a_2[] { new S.a_2("game.log", 70000), new S.a_2("launcher.log", 40000), new S.a_2("last-crash-game.txt", 8000), new S.a_2("last-crash-launcher.txt", 8000), new S.a_2("boot-trail-game.txt", 3000), new S.a_2("boot-trail-launcher.txt", 3000) };
        for (final S.a_2 pair : (List<S.a_2>) T.k_2.U(logFiles)) {
            final String fileName = (String)pair.a;
            final int intValue = ((Number)pair.b).intValue();
            final File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                sb.append("===== ");
                sb.append(fileName);
                sb.append(" =====\n");
                sb.append(ReportText.readTail(file, intValue));
                sb.append("\n\n");
            }
        }
        if (!m0.j_2.d0(sessionTail)) {
            sb.append("===== this session =====\n");
            sb.append(m0.j_2.y0(sessionTail, 40000));
        }
        final String string = sb.toString();
        e0.f_2.d(string, "toString(...)");
        return string;
    }
}
