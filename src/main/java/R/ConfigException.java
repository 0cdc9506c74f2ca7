/*
 * Checked exception that carries only a message string, which it passes straight to Exception.
 */
package R;

public final class ConfigException extends Exception {
    public ConfigException(String str) {
        super(str);
    }
}
