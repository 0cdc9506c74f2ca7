/*
 * The failure variant of ImportResult, carrying a reason string. Two Failed values are equal when
 * their reasons are equal, and the hash is the reason's hash.
 */
package R;

/** A failed result and its reason. */
public final class Failed extends ImportResult {
    public final String reason;

    public Failed(String supporter) {
        this.reason = supporter;
    }

    @Override
    public final boolean equals(Object it) {
        if (this == it) {
            return true;
        }
        if (!(it instanceof Failed)) {
            return false;
        }
        Failed other = (Failed) it;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, other.reason))
            return false;


        return true;
    }

    @Override
    public final int hashCode() {
        // Dereferences reason, so a null reason throws here.
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}
