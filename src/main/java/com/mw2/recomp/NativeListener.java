/*
 * Declares the four callbacks through which native code pushes status text, notices, the next
 * title's file and label, and rumble strengths with a duration.
 */
package com.mw2.recomp;

/**
 * Callbacks from native code.
 */
public interface NativeListener {
    void onStatus(final String message);

    void onNextTitle(final String file, final String label);

    void onNotice(final String message);

    void onRumble(final int lowFreq, final int highFreq, final int durationMs);
}
