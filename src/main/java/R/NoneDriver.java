/*
 * Single shared BuildSettings value with no state, reached through INSTANCE.
 */
package R;

public final class NoneDriver extends BuildSettings {
    public static final NoneDriver INSTANCE = new NoneDriver();
}
