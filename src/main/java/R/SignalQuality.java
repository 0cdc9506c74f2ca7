package R;

/**
 * Four-value enumeration WATCHING, GOOD, NOISE and FLAT, with no attached data.
 */
public enum SignalQuality {
    WATCHING,
    GOOD,
    NOISE,
    FLAT
}
