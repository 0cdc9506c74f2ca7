/*
 * Error raised when there is not enough free space to keep the executables. It records the needed
 * byte count, which also appears in the message, and wraps the triggering IOException.
 */
package R;

import java.io.IOException;

public final class InsufficientSpaceException extends ErrorMessageException {
    public final long bytesNeeded;

    public InsufficientSpaceException(long bytes, IOException cause) {
        super("not enough free space to keep the executables: " + bytes + " bytes are needed", cause);
        this.bytesNeeded = bytes;
    }
}
