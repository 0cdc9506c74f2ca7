package R;

import java.io.IOException;

/**
 * An I/O failure that gets its own description for the player instead of its raw message.
 */
public abstract class ErrorMessageException extends IOException {
    public static final int DEFAULT_CODE = 0;

    /**
     * DeferredTask kind 0 describes this type through BuildSettings.describeFailure.
     */
    public ErrorMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
