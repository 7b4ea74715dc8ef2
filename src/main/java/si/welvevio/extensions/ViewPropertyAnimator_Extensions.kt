/*
 * Lets a chained ViewPropertyAnimator call take a callback for when the animation finishes, then
 * returns the animator so the chain continues.
 */
package si.welvevio.extensions

import android.animation.Animator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.onAnimationEnd(onEnd: () -> Unit): ViewPropertyAnimator {
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }
        override fun onAnimationEnd(animation: Animator) {
            onEnd()
        }
        // Cancelling counts as finishing, so onEnd also runs when the animation is stopped early.
        override fun onAnimationCancel(animation: Animator) {
            onEnd()
        }
        override fun onAnimationStart(animation: Animator) {
        }
    })
    return this
}
