package R;

/**
 * Stateless singleton subclass of BuildSettings; everything shares INSTANCE.
 */
public final class Success extends BuildSettings {
    public static final Success INSTANCE = new Success();
}
