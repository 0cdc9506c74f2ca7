package R;

public final class Diagnostic {
    public final String id;
    public final String label;
    public final String reason;

    public final String reasonLog;

    public final String detail;
    public final String keepKey;

    /**
     * Immutable diagnostic record. Label and detail are stored without the calls applied to the
     * other four arguments.
     */
    public Diagnostic(String id, String label, String reason, String reasonLog, String detail, String keepKey) {
        e0.f_2.e(id, "id");
        e0.f_2.e(reason, "why");
        e0.f_2.e(reasonLog, "whyLog");
        e0.f_2.e(keepKey, "keepKey");
        this.id = id;
        this.label = label;
        this.reason = reason;
        this.reasonLog = reasonLog;
        this.detail = detail;
        this.keepKey = keepKey;
    }
}
