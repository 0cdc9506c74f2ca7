package R;

import com.mw2.recomp.DriverActivity;

import java.io.File;

/**
 * Mode 0 takes a File and returns S.f_2.c. Any other mode takes one log line as a String and
 * returns a Boolean.
 */
public final class LogLineFilter implements d0.l_2 {
    public final String prefix;
    public final int mode;

    @Override
    public final Object c(Object target) {
        switch (this.mode) {
            case 0:
                int defaultSelection = DriverActivity.DEFAULT_SELECTION;
                DriverSelection2.downloadDriver(this.prefix, (File) target, null, 12);
                return S.f_2.c;
            default:
                String t = (String) target;
                e0.f_2.e(t, "it");
                // A line passes only if it is non-empty and the m0.r_2.U check against prefix plus
                // a colon and a space is false.
                return t.length() > 0 && !m0.r_2.U(t, this.prefix + ": ");
        }
    }

    public LogLineFilter(String prefix, int i) {
        this.mode = i;
        this.prefix = prefix;
    }
}
