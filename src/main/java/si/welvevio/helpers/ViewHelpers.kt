/*
 * Small view utilities: a per-view coroutine scope, night-mode detection, dp-to-pixel conversion
 * and status-bar padding for toolbars. The scope cache is shared by viewScope and the detach
 * listener it installs, and both lock on the same map.
 */
package si.welvevio.helpers

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import si.welvevio.App

/**
 * Weak keys let a view that is never detached be collected together with its entry. Every access
 * locks on this map.
 */
private val viewScopes = WeakHashMap<View, CoroutineScope>()

/**
 * A main-thread scope that lives until the view is detached from its window; the next use after
 * that gets a new scope.
 */
val View.viewScope: CoroutineScope
    get() = synchronized(viewScopes) {
        // The listener is added only when a scope is created, so each cached scope has exactly one
        // listener. A scope taken before the view is attached stays cached until the view's first
        // detach.
        viewScopes.getOrPut(this) {
            CoroutineScope(SupervisorJob() + Dispatchers.Main).also { scope ->
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {}

                    override fun onViewDetachedFromWindow(view: View) {
                        // Unregisters itself, then drops the map entry before cancelling. A later
                        // viewScope call on this view, for example after it is reattached, then
                        // creates a fresh scope instead of returning the cancelled one.
                        view.removeOnAttachStateChangeListener(this)
                        synchronized(viewScopes) { viewScopes.remove(view) }
                        scope.cancel()
                    }
                })
            }
        }
    }

@JvmName("viewScopeOf")
fun getViewScope(view: View): CoroutineScope = view.viewScope

/**
 * Masks uiMode down to its night bits, so the result is true only for UI_MODE_NIGHT_YES and false
 * for an undefined night mode.
 */
fun isNightMode(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Truncates toward zero: 1.5 dp at density 2.75 gives 4.125, which becomes 4 px.
 */
fun dpToPx(context: Context, dp: Double): Int = (dp * context.resources.displayMetrics.density).toInt()

@JvmName("contextDpToPx")
fun Context.dpToPx(dp: Double): Int = dpToPx(this, dp)

/**
 * Does the same conversion through the application context but returns the unrounded Float.
 */
fun dpToPx(dp: Double): Float = (dp * App.appContext.resources.displayMetrics.density).toFloat()

/**
 * Adds the status bar's height to the view's own top padding, for toolbars drawn under the status
 * bar.
 */
fun View.adjustToolbarTopPaddingToStatusBarHeight() {
    // The padding is captured once, so repeated inset dispatches add the status bar height to the
    // original value instead of stacking on the previous result.
    val paddingTop = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(top = paddingTop + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
}

@JvmName("adjustTopPaddingToStatusBarHeight")
fun adjustToolbarTopPaddingToStatusBarHeight(view: View) = view.adjustToolbarTopPaddingToStatusBarHeight()
