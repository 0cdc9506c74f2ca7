/*
 * Wraps a long whose 64 bits are read as an unsigned number, giving unsigned ordering and decimal
 * text. Equality and hashing use the raw bits.
 */
package app.data;

public final class UnsignedLong implements Comparable {
    public final long value;

    public UnsignedLong(long value) {
        this.value = value;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // The argument must be another UnsignedLong, otherwise the cast throws ClassCastException.
        long other = ((UnsignedLong) obj).value;
        // Flipping the sign bit turns unsigned order into signed order. Raw -1, the largest
        // unsigned value, becomes Long.MAX_VALUE and 0 becomes Long.MIN_VALUE, so -1 compares
        // above 0.
        long left = this.value ^ Long.MIN_VALUE;
        long right = other ^ Long.MIN_VALUE;
        if (left < right) {
            return -1;
        }
        if (left == right) {
            return 0;
        }
        return 1;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof UnsignedLong) || this.value != ((UnsignedLong) obj).value) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    public final String toString() {
        long value = this.value;
        String result;
        // Values with the top bit clear mean the same signed and unsigned, so they print directly.
        if (value >= 0) {
            kotlin.text.CharsKt.checkRadix(10);
            result = Long.toString(value, 10);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        } else {
            // Unsigned division by 10 through halving, as the value does not fit a signed long
            long radix = 10;
            long quotient = (value >>> 1) / radix << 1;
            long remainder = value - quotient * radix;
            // The halved estimate can fall one short. For raw -1 the quotient starts at
            // 1844674407370955160 with remainder 15, which corrects to 1844674407370955161 and 5,
            // printed as 18446744073709551615.
            if (remainder >= radix) {
                remainder -= radix;
                quotient += 1L;
            }
            kotlin.text.CharsKt.checkRadix(10);
            String quotientText = Long.toString(quotient, 10);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(quotientText, "toString(...)");
            kotlin.text.CharsKt.checkRadix(10);
            String remainderText = Long.toString(remainder, 10);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(remainderText, "toString(...)");
            result = quotientText.concat(remainderText);
        }
        return result;
    }
}
