package R;

import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.io.FileFilter;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file) {
        int defaultTab = SettingsActivity.DEFAULT_TAB;
        String name = file.getName();
        e0.f_2.d(name, "getName(...)");
        // A dot is appended to the prefix before the test, so "save" is tested as "save.".
        return m0.r_2.U(name, this.prefix + ".");
    }
}
