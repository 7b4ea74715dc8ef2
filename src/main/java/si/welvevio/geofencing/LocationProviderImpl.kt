/*
 * Implements LocationProvider on the fused location client. initClient fetches the client, and
 * startLocationUpdates registers one shared callback with a high-accuracy request. Each result is
 * stored in lastKnownLocation, which notifies the listener.
 */
package si.welvevio.geofencing

import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics

class LocationProviderImpl(context: Context) : LocationProvider(context) {

    private lateinit var locationClient: FusedLocationProviderClient

    /**
     * Lazy, so it is not built during the base constructor. One instance is kept so that
     * removeLocationUpdates matches the callback that was registered.
     */
    private val locationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // lastLocation can be null; the inherited setter then stores null without
                // notifying.
                lastKnownLocation = locationResult.lastLocation
            }
        }
    }

    override fun initClient(context: Context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    override fun startLocationUpdates() {
        FirebaseCrashlytics.getInstance().log("Starting GMS location updates")

        // With both intervals at 2000 ms and a 50 m displacement, a fix arrives at most every two
        // seconds and only after the device has moved at least 50 m.
        val locationRequest = LocationRequest.create().apply {

            // Sets the desired interval for active location updates.
            interval = UPDATE_INTERVAL

            // Sets the fastest rate for active location updates.
            fastestInterval = UPDATE_INTERVAL

            // Sets minimum displacement between location updates.
            smallestDisplacement = 50f

            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        // Callbacks run on the main looper, so locationUpdated runs on the main thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    override fun stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback)
    }
}
