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
                String t = (String) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "it");
                // A line passes only if it is non-empty and the m0.r_2.U check against prefix plus
                // a colon and a space is false.
                return t.length() > 0 && !kotlin.text.StringsKt.startsWith(t, this.prefix + ": ", false);
        }
    }

    public LogLineFilter(String prefix, int i) {
        this.mode = i;
        this.prefix = prefix;
    }
}
