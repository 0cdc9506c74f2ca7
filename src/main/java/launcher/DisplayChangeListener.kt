/*
 * Forwards display-change callbacks to one activity method chosen by kind; add and remove events
 * are ignored.
 */
package launcher

import android.hardware.display.DisplayManager
import com.mw2.recomp.MainActivity

/**
 * Display changes (refresh rate, mode) for a screen; [kind] picks the screen: 1 re-checks the main
 * screen's refresh-rate notice.
 */
class DisplayChangeListener(val target: Any, val kind: Int) : DisplayManager.DisplayListener {
    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        // kind must match the target's type or the cast throws. Kind 0 logs GameActivity's display
        // mode, and any kind other than 0 or 1 does nothing.
        when (kind) {
            0 -> (target as com.mw2.recomp.GameActivity).logDisplayMode()
            1 -> (target as MainActivity).updateDisplayNotice()
        }
    }
}
