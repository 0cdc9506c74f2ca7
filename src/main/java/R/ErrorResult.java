package R;

/**
 * BuildSettings outcome that carries a failure message, stored as given.
 */
public final class ErrorResult extends BuildSettings {
    public final String message;

    public ErrorResult(String message) {
        super();
        e0.f_2.e(message, "message");
        this.message = message;
    }
}
