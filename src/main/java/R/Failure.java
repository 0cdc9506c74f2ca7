package R;

/**
 * BuildSettings outcome carrying a non-null message and whether a retry is allowed; a null message
 * throws.
 */
public final class Failure extends BuildSettings {
    public final boolean retryable;
    public final String message;

    public Failure(boolean retryable, String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.retryable = retryable;
    }
}
