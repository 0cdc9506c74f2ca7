/*
 * Applies a backdrop bitmap, or null to clear it, to a MainActivity when run. A destroyed activity
 * is left alone; otherwise the art timestamp is recorded, the backdrop view gets the bitmap and
 * the library panel's background alpha is set to match.
 */
package R;

import android.graphics.Bitmap;

import com.mw2.recomp.BackdropView;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.R;

public final class ArtUpdater implements Runnable {
    public final Bitmap art;
    public final long timestamp;
    public final MainActivity activity;

    public ArtUpdater(MainActivity activity, Bitmap art, long timestamp) {
        this.activity = activity;
        this.art = art;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Bitmap art = this.art;
        long timeStamp = this.timestamp;
        if (activity.isDestroyed()) return;

        // A cleared backdrop records timestamp 0 whatever timestamp was passed.
        activity.artTimestamp = art == null ? 0 : timeStamp;

        ((BackdropView) activity.findViewById(R.id.backdrop)).setArt(art);
        // The library panel is only dimmed while art is shown behind it.
        activity.findViewById(R.id.library).getBackground().mutate().setAlpha(art != null ? 160 : 255);

    }
}
