/*
 * Accessibility delegate that keeps the default node setup and then replaces only the class name
 * that accessibility services see for the view.
 */
package io.avm.license;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityClassNameDelegate extends View.AccessibilityDelegate {
    public AccessibilityClassNameDelegate() {
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(StringDecoder.decodeString(32));
    }
}
