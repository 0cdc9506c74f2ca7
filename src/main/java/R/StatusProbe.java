package R;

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
    public final Object invoke() {
        switch (mode) {
            case 0:
                // True for a Mali GPU that reports one or two cores.
                String info;
                try {
                    info = kotlin.io.FilesKt.readText(new File("/sys/class/misc/mali0/device/gpuinfo"), kotlin.text.Charsets.UTF_8);
                } catch (Throwable error) {
                    info = null;
                }
                int cores = 0;
                if (info != null) {
                    Iterator lineIterator = kotlin.text.StringsKt.lineSequence(info).iterator();
                    String firstLine = (String) (lineIterator.hasNext() ? lineIterator.next() : null);
                    if (firstLine != null && kotlin.text.StringsKt.startsWith(firstLine, "Mali", false)) {
                        Matcher matcher = Pattern.compile("(\\d+) cores").matcher(firstLine);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                        String coreText = matcher.find() ? matcher.group(1) : null;
                        cores = (coreText != null && kotlin.text.StringsKt.toIntOrNull(coreText) != null) ? kotlin.text.StringsKt.toIntOrNull(coreText).intValue() : 0;
                    }
                }
                return 1 <= cores && cores < 3;
            case 1:
                return NativeBridge.INSTANCE.nativeLanJoinable();
            case 2:
                return NativeBridge.INSTANCE.nativeInvitable();
            case 3:
                return kotlin.Unit.INSTANCE;
            case 4:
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
        return kotlin.text.StringsKt.endsWith(suffix, ":game", false)
                ? "game"
                : kotlin.text.StringsKt.endsWith(suffix, ":drivertest", false)
                    ? "drivertest"
                    : "launcher";
    }
}
