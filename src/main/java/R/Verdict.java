/*
 * Pairs how a run ended with the library involved. RunRecord.afterRun reads both fields, and
 * equals, hashCode and toString treat the pair as a value.
 */
package R;

public final class Verdict {
    public final FailureReason end;
    public final String library;

    public Verdict(FailureReason failureReason, String library) {
        // Only library is checked for null; hashCode calls end.hashCode(), so it needs a non-null
        // end.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(library, "library");
        this.end = failureReason;
        this.library = library;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Verdict)) {
            return false;
        }
        Verdict verdict = (Verdict) obj;
        if (this.end != verdict.end) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.library, verdict.library);
    }

    @Override
    public final int hashCode() {
        return this.library.hashCode() + (this.end.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Verdict(end=" + this.end + ", library=" + this.library + ")";
    }
}
