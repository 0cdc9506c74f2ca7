/*
 * Serializable three-field value built like Pair: equality, hash and text form cover all three
 * fields, any of which may be null.
 */
package app.data;

import java.io.Serializable;

public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple triple = (Triple) obj;
        // All three fields use the null-tolerant check, and all must match for true.
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.first, triple.first) && kotlin.jvm.internal.Intrinsics.areEqual(this.second, triple.second) && kotlin.jvm.internal.Intrinsics.areEqual(this.third, triple.third)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int firstHash;
        int secondHash;
        Object first = this.first;
        int thirdHash = 0;
        if (first == null) {
            firstHash = 0;
        } else {
            firstHash = first.hashCode();
        }
        // The hash follows a 31-multiplier chain with null counted as 0. Field hashes 1, 2 and 3
        // give (1 * 31 + 2) * 31 + 3 = 1026.
        int firstScaled = firstHash * 31;
        Object second = this.second;
        if (second == null) {
            secondHash = 0;
        } else {
            secondHash = second.hashCode();
        }
        int firstTwoScaled = (firstScaled + secondHash) * 31;
        Object third = this.third;
        if (third != null) {
            thirdHash = third.hashCode();
        }
        return firstTwoScaled + thirdHash;
    }

    public final String toString() {
        // Prints the fields in order, for example (a, b, null) when the third is null.
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
