/*
 * Error for an executable whose version is not supported. It keeps the version and the supported
 * list, and names both in the message.
 */
package R;

import java.util.ArrayList;

public final class UnsupportedVersionException extends ErrorMessageException {
    public final long version;
    public final ArrayList supported;

    public UnsupportedVersionException(String executable, long version, ArrayList supported) {
        // The supported list is appended only when non-empty, joined by ", " with no limit.
        // Version 5 with [1, 2] gives "X is version 5, which this app does not support (supported:
        // 1, 2)".
        super(executable + " is version " + version + ", which this app does not support" + (supported.isEmpty() ? "" : " (supported: " + kotlin.collections.CollectionsKt.joinToString(supported, ", ", "", "", -1, "...", null) + ")"), null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executable, "executable");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supported, "supported");
        this.version = version;
        this.supported = supported;
    }
}
