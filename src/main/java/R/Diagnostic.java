/*
 * Immutable record of one diagnostic finding: an id, an optional label, a reason with a separate
 * log form, optional detail, and a keepKey.
 */
package R;

public final class Diagnostic {
    public final String id;
    public final String label;
    public final String reason;

    public final String reasonLog;

    public final String detail;
    public final String keepKey;

    public Diagnostic(String id, String label, String reason, String reasonLog, String detail, String keepKey) {
        // label and detail may be null and the other four may not; reason and reasonLog are
        // reported under the names why and whyLog.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "why");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reasonLog, "whyLog");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keepKey, "keepKey");
        this.id = id;
        this.label = label;
        this.reason = reason;
        this.reasonLog = reasonLog;
        this.detail = detail;
        this.keepKey = keepKey;
    }
}
