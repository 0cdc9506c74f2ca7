/*
 * Mutable per-finger record. The landing point, time and area are fixed, while maxTravel, dragging
 * and the anchor are updated as the finger moves.
 */
package R;

/**
 * Look-drag state of one finger on TouchOverlayView: where it landed and when, the farthest it
 * has travelled, and the anchor that each look delta is measured from once it drags.
 */
public final class PointerTrack {
    public final float startX;
    public final float startY;
    public final long downTime;
    // True when the finger landed on the LOOK area, false when it landed on a button.
    public final boolean look;
    public float maxTravel;
    public boolean dragging;
    public float anchorX;
    public float anchorY;

    public PointerTrack(float startX, float startY, long downTime, boolean look) {
        this.startX = startX;
        this.startY = startY;
        this.downTime = downTime;
        this.look = look;
        // The anchor starts at the landing point, so the first delta is measured from where the
        // finger went down.
        this.anchorX = startX;
        this.anchorY = startY;
    }
}
