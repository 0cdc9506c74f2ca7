package app.render

import android.animation.ValueAnimator
import android.view.View
import app.ui.ContainerOwner
import com.mw2.recomp.BackdropView

// kind 0 redraws the parent of the owner's container; kind 1 feeds the animated value into a BackdropView
class BackdropAnimListener private constructor(val kind: Int, val target: Any) :
    ValueAnimator.AnimatorUpdateListener {
    constructor(owner: ContainerOwner, view: View) : this(0, owner)
    constructor(backdrop: BackdropView) : this(1, backdrop)

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            // Casts fail with ClassCastException unless the owner is a ContainerOwner whose
            // container has a View parent. The parent gets redrawn, not the container.
            0 -> ((target as ContainerOwner).container.parent as View).invalidate()
            else -> {
                (target as BackdropView).phase = animator.getAnimatedValue() as Float
                (target as BackdropView).postInvalidateOnAnimation()
            }
        }
    }
}
