package R;

/**
 * Error carrying only a message and no cause; a null message is rejected.
 */
public final class PlainToolException extends ErrorMessageException {
    public PlainToolException(String msg) {
        super(msg, null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(msg, "message");
    }
}
