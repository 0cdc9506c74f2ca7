/*
 * Immutable pair of two boolean flags, with NONE as one shared instance where both are false.
 */
package R;

public final class BoolPair {
    public static final BoolPair NONE = new BoolPair(false, false);
    public final boolean first;
    public final boolean second;

    public BoolPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
