/*
 * Thin wrappers over platform calls for back navigation and typed intent extras that need API
 * level 33.
 */
package compat;

import android.content.Intent;
import android.net.Uri;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ApiCompat {
    public static OnBackInvokedCallback asBackCallback(Object o) {
        return (OnBackInvokedCallback) o;
    }

    public static Object getStreamExtra(Intent intent) {
        return intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback handler) {
        // 1000000 is OnBackInvokedDispatcher.PRIORITY_OVERLAY, so this handler is called ahead of
        // callbacks registered at default priority.
        dispatcher.registerOnBackInvokedCallback(1000000, handler);
    }
}
