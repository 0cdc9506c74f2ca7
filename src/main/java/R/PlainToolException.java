package R;

public final class PlainToolException extends ErrorMessageException {
    /**
     * Message-only error with no cause attached.
     */
    public PlainToolException(String msg) {
        super(msg, null);
        e0.f_2.e(msg, "message");
    }
}
