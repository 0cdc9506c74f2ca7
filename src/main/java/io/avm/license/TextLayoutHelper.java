/*
 * Sets the simple line-break strategy and turns hyphenation off, both by the constant 0, on the
 * auto-sizing text view.
 */
package io.avm.license;

public abstract class TextLayoutHelper {
    public static void applyBreakStrategy(AutoSizeTextView view) {
        view.setBreakStrategy(0);
    }

    public static void applyHyphenationFrequency(AutoSizeTextView view) {
        view.setHyphenationFrequency(0);
    }
}
