/*
 * Shared BuildSettings result for success, with no data, used through INSTANCE.
 */
package R;

public final class SuccessResult extends BuildSettings {
    public static final SuccessResult INSTANCE = new SuccessResult();

}
