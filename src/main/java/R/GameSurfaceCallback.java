/*
 * Forwards SurfaceHolder events from GameActivity's surface to NativeBridge. Size changes reach
 * the native side only once the surface has the size returned by GameActivity.surfaceSize.
 * Destruction is passed on directly, and surfaceCreated does nothing beyond its null check.
 */
package R;

import android.view.SurfaceHolder;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

public final class GameSurfaceCallback implements android.view.SurfaceHolder.Callback {

    public final GameActivity activity;

    public GameSurfaceCallback(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
        GameActivity gameActivity = this.activity;
        app.data.Pair size = gameActivity.surfaceSize();
        int targetWidth = ((Number) size.first).intValue();
        int targetHeight = ((Number) size.second).intValue();
        // Request the target size first; the native side is told once the surface matches it.
        if (width != targetWidth || height != targetHeight) {
            // setFixedSize makes the holder resize the surface, and that brings another
            // surfaceChanged call, which then takes the else branch. Example: a reported 1920x1080
            // against a 1280x720 target first requests 1280x720.
            surfaceHolder.setFixedSize(targetWidth, targetHeight);
        } else {
            NativeBridge.INSTANCE.nativeSurfaceChanged(surfaceHolder.getSurface(), width, height, GameActivity.refresh(gameActivity));
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
        NativeBridge.INSTANCE.nativeSurfaceDestroyed();
    }
}
