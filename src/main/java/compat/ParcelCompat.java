/*
 * Thin wrappers over typed parcelable lookups and accessibility-node queries that need API level
 * 33.
 */
package compat;

import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.activity.result.ActivityResult;

public abstract class ParcelCompat {
    /**
     * Returns null when the key is absent or its value is not an ActivityResult.
     */
    public static Object getBundleParcelable(Bundle bundle, String str) {
        return bundle.getParcelable(str, ActivityResult.class);
    }

    public static Object getIntentExtra(Intent intent) {
        return intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
    }

    /**
     * Gives the identifier the node reports for itself, which can be null when none was set.
     */
    public static String getNodeUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    public static boolean isNodeTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();
    }
}
