/*
 * A checked exception that adds nothing to Exception.
 */
package R;

public final class DriverException extends Exception { }
