/*
 * BuildSettings result that carries a failure message, which must not be null.
 */
package R;

public final class ErrorResult extends BuildSettings {
    public final String message;

    public ErrorResult(String message) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }
}
