package app.data;

import java.io.Serializable;

/**
 * Immutable holder of three values. Any slot may be null.
 */
public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object obj, Object obj2, Object obj3) {
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple triple = (Triple) obj;
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.first, triple.first) && kotlin.jvm.internal.Intrinsics.areEqual(this.second, triple.second) && kotlin.jvm.internal.Intrinsics.areEqual(this.third, triple.third)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int i;
        int i2;
        Object obj = this.first;
        int i3 = 0;
        if (obj == null) {
            i = 0;
        } else {
            i = obj.hashCode();
        }
        int i4 = i * 31;
        Object obj2 = this.second;
        if (obj2 == null) {
            i2 = 0;
        } else {
            i2 = obj2.hashCode();
        }
        // Same 31-multiplier scheme as Pair over three slots, with a null slot counting as 0. For
        // example, hashes 1, 2, 3 give (1*31+2)*31+3 = 1026.
        int i5 = (i4 + i2) * 31;
        Object obj3 = this.third;
        if (obj3 != null) {
            i3 = obj3.hashCode();
        }
        return i5 + i3;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
