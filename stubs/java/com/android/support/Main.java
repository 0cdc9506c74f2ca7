// Stand-in for an outside in-game overlay library (com.android.support.Main) that cannot be had here.
// GameActivity.onCreate calls Main.Start(Context) first; this stand-in has that one member and
// shows no overlay.
package com.android.support;

import android.content.Context;

public final class Main {
    private Main() {
    }

    public static void Start(Context context) {
    }
}
