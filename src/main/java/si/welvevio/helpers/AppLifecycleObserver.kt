/*
 * Watches the whole process's lifecycle and calls resumeFromBackground when the app comes back to
 * the foreground after having been stopped.
 */
package si.welvevio.helpers

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class AppLifecycleObserver(private val resumeFromBackground: (() -> Unit)? = null) : DefaultLifecycleObserver {

    private var wasInBackground = false

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        // If register runs while the process is already started, the catch-up onStart finds the
        // flag false, so the callback fires only after a real onStop.
        if (wasInBackground) {
            resumeFromBackground?.invoke()
            wasInBackground = false
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        wasInBackground = true
    }

    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun unregister() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}
