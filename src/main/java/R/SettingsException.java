/*
 * A checked exception whose only payload is its message text.
 */
package R;

public final class SettingsException extends Exception {

    public SettingsException(String reason) {
        super(reason);
    }

    public SettingsException(String message, int kind) {
        super(message);
    }
}
