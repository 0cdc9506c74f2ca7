/*
 * Serializable wrapper around a Throwable whose equality and hash follow the wrapped cause.
 */
package app.data;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable th) {
        this.cause = th;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof Failure) || !kotlin.jvm.internal.Intrinsics.areEqual(this.cause, ((Failure) obj).cause)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Calls hashCode on cause directly, so a Failure must wrap a non-null cause to be hashed,
        // while equals accepts null causes.
        return this.cause.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.cause + ")";
    }
}
