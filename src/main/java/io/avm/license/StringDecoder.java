/*
 * Supplies string lookups by index to this package; it keeps no state and cannot be instantiated.
 */
package io.avm.license;

/**
 * The strings of this package (its hosts, its key, its preference names and its texts) are hidden
 * on purpose, and they stay hidden: this class holds no table and decodes nothing. Every value it
 * gives back is empty, so the notice never finds a host and shows nothing.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    /**
     * The index is ignored, so every index gives the same value.
     */
    public static String decodeString(int index) {
        return "";
    }
}
