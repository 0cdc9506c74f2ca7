package R;


import java.io.File;

/**
 * Mode 0 takes a File and returns kotlin.Unit.INSTANCE. Any other mode takes one log line as a String and
 * returns a Boolean.
 */
public final class LogLineFilter implements kotlin.jvm.functions.Function1 {
    public final String prefix;
    public final int mode;

    @Override
    public final Object invoke(Object target) {
        switch (this.mode) {
            case 0:
                DriverSelection.downloadDriver(this.prefix, (File) target);
                return kotlin.Unit.INSTANCE;
            default:
                String line = (String) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
                // A line passes only if it is non-empty and the startsWith check against prefix
                // plus a colon and a space is false.
                return line.length() > 0 && !kotlin.text.StringsKt.startsWith(line, this.prefix + ": ", false);
        }
    }

    public LogLineFilter(String prefix, int mode) {
        this.mode = mode;
        this.prefix = prefix;
    }
}
