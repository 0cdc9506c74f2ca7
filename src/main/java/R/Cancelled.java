/*
 * Stateless singleton subclass of BuildSettings; everything shares INSTANCE.
 */
package R;

public final class Cancelled extends BuildSettings {
    public static final Cancelled INSTANCE = new Cancelled();
}
