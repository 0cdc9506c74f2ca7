package R;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StatusProbe implements kotlin.jvm.functions.Function0 {
    public final int mode;

    public StatusProbe(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object a() {
        switch (mode) {
            case 0:
                // True for a Mali GPU that reports one or two cores.
                Object raw;
                try {
                    raw = kotlin.io.FilesKt.readText(new File("/sys/class/misc/mali0/device/gpuinfo"), kotlin.text.Charsets.UTF_8);
                } catch (Throwable error) {
                    raw = new S.b_2(error);
                }
                String info = (String) (raw instanceof S.b_2 ? null : raw);
                int cores = 0;
                if (info != null) {
                    l0.d_2 lines = m0.j_2.g0(info);
                    Iterator lineIterator = ((l0.e_2) lines.c).iterator();
                    String firstLine = (String) (lineIterator.hasNext() ? lines.b.c(lineIterator.next()) : null);
                    if (firstLine != null && m0.r_2.U(firstLine, "Mali")) {
                        Matcher matcher = Pattern.compile("(\\d+) cores").matcher(firstLine);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                        m0.e_2 recordMatch = c.a_2.a(matcher, 0, firstLine);
                        String coreText = recordMatch != null ? (String) ((m0.d_2) recordMatch.a()).get(1) : null;
                        cores = (coreText != null && kotlin.text.StringsKt.toIntOrNull(coreText) != null) ? kotlin.text.StringsKt.toIntOrNull(coreText).intValue() : 0;
                    }
                }
                return 1 <= cores && cores < 3;
            case 1:
                int i = GameActivity.LOADED;
                return NativeBridge.INSTANCE.nativeLanJoinable();
            case 2:
                int i2 = GameActivity.LOADED;
                return NativeBridge.INSTANCE.nativeInvitable();
            case 3:
                return kotlin.Unit.INSTANCE;
            case 4:
                Object lock = PerfTelemetry.LOCK;
                return kotlin.Unit.INSTANCE;
        }
        String suffix = "";
        try {
            String cmdline = kotlin.io.FilesKt.readText(new File("/proc/self/cmdline"), kotlin.text.Charsets.UTF_8);
            int nulIndex = 0;
            while (true) {
                if (nulIndex >= cmdline.length()) {
                    nulIndex = -1;
                    break;
                }
                if (cmdline.charAt(nulIndex) == '\u0000') {
                    break;
                }
                nulIndex++;
            }
            String program = (nulIndex == -1 ? cmdline : cmdline.substring(0, nulIndex)).toString();
            suffix = program;
        } catch (Throwable ignore) {
        }
        return m0.r_2.P(suffix, ":game", false)
                ? "game"
                : m0.r_2.P(suffix, ":drivertest", false)
                    ? "drivertest"
                    : "launcher";
    }
}
