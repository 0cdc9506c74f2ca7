/*
 * Runnable that pushes a TouchOverlayView's touch state. Action 0 clears the tap-firing flag
 * before sending. Any other action sends the state and then redraws the view.
 */
package R;

public final class ViewUpdateTask implements Runnable {
    public final int action;
    public final TouchOverlayView view;

    public ViewUpdateTask(TouchOverlayView view, int kind) {
        this.action = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TouchOverlayView view = this.view;
                // Clearing tapFiring first means the state sent reflects the tap as finished.
                view.tapFiring = false;
                view.sendTouchState();
                break;
            default:
                TouchOverlayView overlay = this.view;
                overlay.sendTouchState();
                // Only this branch invalidates, asking the view to redraw after the state is sent.
                overlay.invalidate();
                break;
        }
    }
}
