/*
 * Base class for location sources: subclasses create their client and start or stop updates, and
 * each fix stored in lastKnownLocation is forwarded to the locationUpdated listener.
 */
package si.welvevio.geofencing

import android.content.Context
import android.location.Location

abstract class LocationProvider(context: Context) {

    companion object {
        // Specifies the desired interval for location updates.
        const val UPDATE_INTERVAL = 2000L
    }

    abstract fun startLocationUpdates()

    abstract fun stopLocationUpdates()

    abstract fun initClient(context: Context)

    var locationUpdated: ((Location) -> Unit)? = null

    var lastKnownLocation: Location? = null
        set(value) {
            field = value
            if (value != null) {
                locationUpdated?.invoke(value)
            }
        }

    /**
     * initClient runs from the base constructor before subclass initializers, so implementations
     * should only set fields that have no initializer.
     */
    init {
        initClient(context)
    }

    /**
     * Clearing does not call the listener, since the setter forwards only non-null fixes.
     */
    fun reset() {
        lastKnownLocation = null
    }
}
