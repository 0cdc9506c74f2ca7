/*
 * Gives read access to the private "game-build" preference file, which the constructor opens once
 * and keeps in prefs.
 */
package app.render;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "game-build" preferences the setup and build screens read: whether a build is wanted
 * (queued, running or paused), paused, started by the app, and its last error.
 */
public final class BuildState {
    public final SharedPreferences prefs;

    public BuildState(Context context, int kind) {
        this.prefs = context.getSharedPreferences("game-build", Context.MODE_PRIVATE);
    }

    /** A build is wanted: queued, running or paused. */
    public boolean isRunning() {
        // A key that was never written reads as false, so an empty file means no build is wanted.
        return prefs.getBoolean("wanted", false);
    }
}
