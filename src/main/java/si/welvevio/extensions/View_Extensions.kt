/*
 * View helpers that start animations from the app's anim resources, fade a view in or out with its
 * property animator, and hide the soft keyboard. The fades share the view's single animator
 * listener. fadeOut hides the view only from its end callback, and fadeIn depends on that callback
 * running before it shows the view again.
 */
package si.welvevio.extensions

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import si.welvevio.R

internal fun View.startRotateAnimation() {
    val rotateClockwiseAnimation = AnimationUtils.loadAnimation(context, R.anim.rotation)
    startAnimation(rotateClockwiseAnimation)
}

internal fun View.fadeIn(millis: Long, onEnd: (() -> Unit)? = null) {
    // A running fade-out is cancelled first, so its end (GONE) runs before the view is made
    // visible. Visible first so the fade can be seen; it animates from the current alpha, not from 0.
    animate().cancel()
    visibility = View.VISIBLE
    animate().alpha(1.0f)
        .setDuration(millis)
        .onAnimationEnd {
            onEnd?.invoke()
        }
        .start()
}

internal fun View.fadeOut(millis: Long, onEnd: (() -> Unit)? = null) {
    // Visibility changes to GONE only after alpha reaches 0 or the fade is cancelled. Until then
    // the view still takes layout space and can receive touches.
    animate().alpha(0.0f)
        .setDuration(millis)
        .onAnimationEnd {
            visibility = View.GONE
            onEnd?.invoke()
        }
        .start()
}

internal fun View.hideKeyboardIfPossible() {
    // If the context yields no InputMethodManager, nothing happens. Flags of 0 add no extra
    // conditions to the hide request.
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.let {
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

internal fun View.continuousFade() {
    val continuousFade = AnimationUtils.loadAnimation(context, R.anim.fade_continuous)
    startAnimation(continuousFade)
}

internal fun View.shake(onEnd: (() -> Unit)? = null) {
    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
    // onEnd runs when the shake animation from resources finishes, so callers can chain work after
    // it.
    shake.setAnimationListener(object: Animation.AnimationListener {
        override fun onAnimationRepeat(anim: Animation) {}
        override fun onAnimationEnd(anim: Animation) {
            onEnd?.invoke()
        }
        override fun onAnimationStart(anim: Animation) {}
    })
    startAnimation(shake)
}
