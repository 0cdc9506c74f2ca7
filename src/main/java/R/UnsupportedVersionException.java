package R;

import java.util.ArrayList;

public final class UnsupportedVersionException extends ErrorMessageException {
    public final long version;
    public final ArrayList supported;

    public UnsupportedVersionException(String executable, long version, ArrayList supported) {
        // The supported list is appended only when it is non-empty, joined with ", ".
        super(executable + " is version " + version + ", which this app does not support" + (supported.isEmpty() ? "" : L.d_2.i(" (supported: ", T.j_2.i0(supported, ", ", null, null, null, 62), ")")), null);
        e0.f_2.e(executable, "executable");
        e0.f_2.e(supported, "supported");
        this.version = version;
        this.supported = supported;
    }
}
