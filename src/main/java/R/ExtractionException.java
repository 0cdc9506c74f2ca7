/*
 * An IOException subtype that carries a message and no cause.
 */
package R;

import java.io.IOException;

public final class ExtractionException extends IOException {
    public ExtractionException(String message) {
        super(message);
    }
}
