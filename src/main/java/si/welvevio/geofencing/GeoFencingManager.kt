/*
 * Decides whether the device is at any clocking point, using two sources: location fixes measured
 * against circular geo-fence locations, and beacons reported by the beacon scanner. Clocking
 * points stream from the repository on an IO coroutine. Each new list registers OS background
 * geofences and restarts beacon ranging. Location and beacon callbacks both lead to
 * detectedClockingPointsChanged, which rebuilds the matched list and publishes results through the
 * geoFenceEvent LiveData. Construction starts a 15-second diagnostic timer and registers a
 * location-mode receiver, and destroy must be called to cancel the loading job and the timer and
 * to unregister the receiver.
 */
package si.welvevio.geofencing

import android.Manifest
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.altbeacon.beacon.Beacon
import si.welvevio.App
import si.welvevio.data.ClockingPointsRepository
import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.api.ClockingPoint
import si.welvevio.models.api.GeoFenceLocation

class GeoFencingManager(private val clockingPointsRepository: ClockingPointsRepository = ClockingPointsRepository(),
    private val locationProvider: LocationProvider = LocationProviderImpl(App.appContext),
    private val beaconScanner: BeaconScanner = BeaconScanner()
) {
    /**
     * Volatile because it is written from the IO coroutine in loadClockingPoints and read from the
     * callbacks. It stays null until the first repository emission, and until then the getAll
     * methods return empty lists and no clocking point can match.
     */
    @Volatile private var clockingPoints: List<ClockingPoint>? = null
    /**
     * Assignments use value, which LiveData accepts only on the main thread, so every path that
     * sets it must run there.
     */
    internal val geoFenceEvent = MutableLiveData<GeoFenceEvent>()

    /**
     * Returns the mutable LiveData itself, not a read-only view.
     */
    fun getGeoFenceEvent(): MutableLiveData<GeoFenceEvent> = geoFenceEvent

    /**
     * Geo-fence locations whose circle contained the latest fix. It is cleared and refilled on
     * every location update.
     */
    private val detectedLocations = mutableListOf<GeoFenceLocation>()
    private val manualDetectedClockingPoints = mutableListOf<ClockingPoint>()

    /**
     * Returns the backing list itself, not a copy, so a later rebuild changes what earlier callers
     * hold.
     */
    val detectedClockingPoints: List<ClockingPoint> get() {
        return manualDetectedClockingPoints
    }

    private var exceptionHandler: Handler? = null


    /**
     * Every assignment emits ManuallySelectedClockingPointChanged, including null and repeated
     * values. detectedClockingPointsChanged sets it back to null once the point is no longer
     * detected.
     */
    var manuallySelectedClockingPoint: ClockingPoint? = null
        set(value) {
            field = value
            geoFenceEvent.value = GeoFenceEvent.ManuallySelectedClockingPointChanged(value)
        }


    private var scopeJob: Job? = null

    /**
     * Listens for location mode changes, but the event it emits carries the permission state, not
     * whether location is switched on.
     */
    private val locationEnabledChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            geoFenceEvent.value = GeoFenceEvent.PermissionChange(hasLocationPermission)
        }
    }

    /**
     * The timer starts first so its 15 seconds count from construction. The callbacks are wired
     * before loading so that updates caused by the first clocking-point list reach this manager.
     */
    init {
        startExceptionTimer()
        // In AltBeacon this makes beacon equality also compare the hardware address, which affects
        // the contains checks against clocking-point beacons.
        Beacon.setHardwareEqualityEnforced(true)
        locationProvider.locationUpdated = { locationUpdated(it) }
        beaconScanner.detectedBeaconsChanged = { detectedClockingPointsChanged() }
        loadClockingPoints()
        val filter = IntentFilter(LocationManager.MODE_CHANGED_ACTION)
        // System broadcasts such as the location mode change are still delivered to a non-exported
        // receiver.
        ContextCompat.registerReceiver(
            App.appContext,
            locationEnabledChangeReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    companion object {
        const val CODE_ACCURACY = 100
        private const val CODE_PERMISSION = 200

        /**
         * Registers one OS geofence per location with Play Services, firing
         * GeofenceBroadcastReceiver on enter and exit. A null or empty list does nothing. The
         * permission checked is background location on Q and later, and fine location below Q.
         */
        fun startBackgroundGeoFencing(context: Context, locations: List<GeoFenceLocation>?) {
            if (locations == null) return
            if (locations.isEmpty()) return
            val hasPermission = if (SDK_INT >= Build.VERSION_CODES.Q) {
                ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.ACCESS_BACKGROUND_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            }
            if (hasPermission) {
                val geoFences = mutableListOf<Geofence>()
                // A location the builder rejects is logged to Crashlytics and skipped, so the
                // remaining locations still register.
                locations.forEach { geoLocation ->
                    try {
                        val geoFence = Geofence.Builder()
                            .setRequestId(geoLocation.id)
                            .setCircularRegion(
                                geoLocation.lat,
                                geoLocation.lng,
                                geoLocation.radius.toFloat()
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build()
                        geoFences.add(geoFence)
                    } catch (e: IllegalArgumentException) {
                        FirebaseCrashlytics.getInstance().log(geoLocation.toString())
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                // Returns early because GeofencingRequest.Builder.build rejects a request with no
                // geofences.
                if (geoFences.isEmpty()) return
                val geoFencingRequest = GeofencingRequest.Builder()
                    .addGeofences(geoFences)
                    .build()
                val geoFenceIntent = Intent(context, GeofenceBroadcastReceiver::class.java)

                // From S onward a PendingIntent must declare its mutability. It is mutable here
                // because Play Services adds the geofencing event extras to the intent it fires.
                val pendingIntent = if (SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        geoFenceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
                } else {
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        geoFenceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
                val geoFencingClient = LocationServices.getGeofencingClient(context)
                // Success and failure are only logged. There is no retry, and failure does not
                // change this manager's state.
                geoFencingClient.addGeofences(geoFencingRequest, pendingIntent)?.run {
                    addOnSuccessListener {
                        Log.d("GeoFencing", "GeoFences (${geoFences.size}) added successfully.")
                    }
                    addOnFailureListener { exception: Exception ->
                        Log.d("GeoFencing", "GeoFences failed with exception: ${exception.message}")
                    }
                }
            }
        }


        /**
         * Rebuilds the same PendingIntent (same receiver, request code 0, same flags) so it
         * matches the one used at registration, which removes every geofence registered through
         * it. The result of the call is not observed.
         */
        fun removeGeoFences(context: Context) {
            val geoFenceIntent = Intent(context, GeofenceBroadcastReceiver::class.java)

            val pendingIntent = if (SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(
                    context,
                    0,
                    geoFenceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )

            } else {
                PendingIntent.getBroadcast(
                    context,
                    0,
                    geoFenceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            val geoFencingClient = LocationServices.getGeofencingClient(context)
            geoFencingClient.removeGeofences(pendingIntent)
        }
    }

    /**
     * Checks fine location only. Background location and Bluetooth grants do not affect this
     * value.
     */
    val hasLocationPermission: Boolean
        get() = ContextCompat.checkSelfPermission(
            App.appContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    /**
     * Either source is enough. For example, with no fix inside any radius but one ranged beacon,
     * this is true.
     */
    val isWithinGeoFence: Boolean
        get() = detectedLocations.isNotEmpty() || beaconScanner.detectedBeacons.isNotEmpty()


    val location get() = locationProvider.lastKnownLocation

    /**
     * Location updates and beacon ranging are not stopped here. A second call fails, because
     * unregisterReceiver throws for a receiver that is already unregistered.
     */
    fun destroy() {
        scopeJob?.cancel()
        exceptionHandler?.removeCallbacksAndMessages(null)
        App.appContext.unregisterReceiver(locationEnabledChangeReceiver)
    }

    /**
     * Clears all detection state but keeps the loaded clocking points. Setting the selection to
     * null emits ManuallySelectedClockingPointChanged(null), but no DetectedClockingPointsChanged
     * is emitted.
     */
    fun resetGeoFenceInfo() {
        FirebaseCrashlytics.getInstance().log("Resetting detected clocking points")

        locationProvider.reset()

        detectedLocations.clear()
        beaconScanner.reset()
        manualDetectedClockingPoints.clear()
        manuallySelectedClockingPoint = null
    }

    /**
     * For each clocking point, location matches are checked first, and the first matching location
     * adds the point. Beacon matches follow; a point already added only gets its detectedBeacon
     * overwritten, so the last matching key wins. The fields are written onto the shared
     * ClockingPoint objects, and values from earlier runs stay until they are overwritten.
     * Example: point A has locations L1 and L2 and beacon B1; with L2 and B1 detected, A is added
     * once with detectedLocation set to L2 and detectedBeacon set to B1.
     */
    private fun detectedClockingPointsChanged() {
        manualDetectedClockingPoints.clear()
        clockingPoints?.forEach { clockingPoint ->
            detectedLocations.forEach { detectedLocation ->
                if (clockingPoint.geoLocations.contains(detectedLocation) &&
                    !manualDetectedClockingPoints.contains(
                        clockingPoint
                    )
                ) {
                    clockingPoint.detectedLocation = detectedLocation
                    manualDetectedClockingPoints.add(clockingPoint)
                }
            }
            beaconScanner.detectedBeacons.keys.forEach { key ->
                val beacon = beaconScanner.detectedBeacons[key]
                if (beacon != null && clockingPoint.beacons.contains(beacon)) {
                    if (!manualDetectedClockingPoints.contains(clockingPoint)) {
                        clockingPoint.detectedBeacon = beacon
                        manualDetectedClockingPoints.add(clockingPoint)
                    } else {
                        manualDetectedClockingPoints.find { it.id == clockingPoint.id }
                            ?.detectedBeacon = beacon
                    }
                }
            }
        }
        FirebaseCrashlytics.getInstance()
            .log("Detected clocking points changed: $manualDetectedClockingPoints")
        // When the selection is already null, contains(null) is false, so null is assigned again
        // and ManuallySelectedClockingPointChanged(null) is emitted on every rebuild.
        if (!manualDetectedClockingPoints.contains(manuallySelectedClockingPoint)) {
            manuallySelectedClockingPoint = null
        }
        // The event carries the live list, which the next rebuild clears and refills.
        geoFenceEvent.value =
            GeoFenceEvent.DetectedClockingPointsChanged(manualDetectedClockingPoints)
    }

    /**
     * The job is kept so destroy can cancel it. Emissions equal to the current list, compared
     * element by element, are skipped, so an identical re-emission does not re-register geofences
     * or restart ranging.
     */
    private fun loadClockingPoints() {
        scopeJob = GlobalScope.launch(Dispatchers.IO) {
            clockingPointsRepository.getClockingPoints().collect(FlowCollector { clockingPoints ->
                if (clockingPoints != this@GeoFencingManager.clockingPoints) {
                    FirebaseCrashlytics.getInstance().log("Clocking points loaded: ${clockingPoints.size}")
                    setClockingPoints(clockingPoints)
                }
            })
        }
    }

    private fun setClockingPoints(clockingPoints: List<ClockingPoint>?) {
        this.clockingPoints = clockingPoints
        clockingPointsUpdated()
    }

    private fun clockingPointsUpdated() {
        // Runs on the IO coroutine. All geofences are registered again through the same
        // PendingIntent each time.
        startBackgroundGeoFencing(App.appContext, getAllGeoFenceLocations())
        startRangingBeacons()
    }

    /**
     * Flattens the locations of all clocking points, keeping duplicates when points share a
     * location. The result is empty before the first load.
     */
    fun getAllGeoFenceLocations(): List<GeoFenceLocation> {
        val geoFenceLocations = mutableListOf<GeoFenceLocation>()
        clockingPoints?.forEach { clockingPoint ->
            geoFenceLocations.addAll(clockingPoint.geoLocations)
        }
        return geoFenceLocations

    }

    fun getAllBeacons(): List<si.welvevio.models.api.Beacon> {
        val beacons = mutableListOf<si.welvevio.models.api.Beacon>()
        clockingPoints?.forEach { clockingPoint ->
            beacons.addAll(clockingPoint.beacons)
        }
        return beacons
    }

    fun requestLocationPermission(fragment: Fragment) {
        // BLUETOOTH_SCAN is added only on S and later, and only when BuildFlavor.isAllHours is
        // true.
        val permissions = mutableListOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)
        if (SDK_INT >= Build.VERSION_CODES.S && BuildFlavor.isAllHours()) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        }
        // registerForActivityResult throws if the fragment is already started, so this must be
        // called early in the fragment's lifecycle.
        val requestMultiplePermissions =
            fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
                val granted = results[Manifest.permission.ACCESS_FINE_LOCATION]
                FirebaseCrashlytics.getInstance()
                    .log("ACCESS_FINE_LOCATION permission result -> " + granted)
                // The Bluetooth result is only logged; its entry is null when it was not
                // requested. The emitted event carries only the fine-location state.
                if (SDK_INT >= Build.VERSION_CODES.S) {
                    val granted = results[Manifest.permission.BLUETOOTH_SCAN]
                    FirebaseCrashlytics.getInstance()
                        .log("BLUETOOTH_SCAN permission result -> " + granted)

                }
                geoFenceEvent.value = GeoFenceEvent.PermissionChange(hasLocationPermission)
            }
        requestMultiplePermissions.launch(permissions.toTypedArray())
    }

    /**
     * On P and later this asks LocationManager. Older versions read the secure LOCATION_MODE
     * setting, and a missing value counts as off.
     */
    fun isLocationEnabled(context: Context): Boolean {
        return if (SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            val mode: Int = Settings.Secure.getInt(
                context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF
            )
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    fun startLocationUpdates() {
        locationProvider.startLocationUpdates()
    }

    fun stopLocationUpdates() {
        locationProvider.stopLocationUpdates()
    }

    /**
     * A geo-fence location is detected when the fix lies within its radius in metres. For example,
     * with a 100 m radius, a fix 80 m from the centre is detected and one 120 m away is not. The
     * matches are rebuilt before LocationDetected is emitted.
     */
    private fun locationUpdated(location: Location) {
        FirebaseCrashlytics.getInstance()
            .log("Location updated: " + location.latitude + "," + location.longitude)
        detectedLocations.clear()
        getAllGeoFenceLocations().forEach { geoFenceLocation ->
            val geoLocation = Location("")
            geoLocation.latitude = geoFenceLocation.lat
            geoLocation.longitude = geoFenceLocation.lng
            if (location.distanceTo(geoLocation) <= geoFenceLocation.radius) {
                detectedLocations.add(geoFenceLocation)
            }
        }
        detectedClockingPointsChanged()
        geoFenceEvent.value = GeoFenceEvent.LocationDetected(location)
    }

    /**
     * Ranges every beacon of the current clocking points. The list is empty before the first load.
     */
    fun startRangingBeacons() {
        beaconScanner.startRangingBeacons(getAllBeacons())
    }

    // Reports diagnostics if no geofence has been detected 15 seconds after creation
    private fun startExceptionTimer() {
        // The no-argument Handler binds to the current thread's Looper, so the manager must be
        // constructed on a thread that has one.
        val handler = Handler()
        handler.postDelayed({ logGeoFenceNotFoundExeptionIfNeeded() }, 15000)
        exceptionHandler = handler
    }

    /**
     * When nothing is detected, it logs whether location and Bluetooth are enabled as breadcrumbs,
     * then records a non-fatal. Bluetooth counts as disabled when the service or adapter is
     * missing.
     */
    private fun logGeoFenceNotFoundExeptionIfNeeded() {
        if (!isWithinGeoFence) {
            FirebaseCrashlytics.getInstance()
                .log("Location enabled -> " + isLocationEnabled(App.appContext))
            FirebaseCrashlytics.getInstance()
                .log("Bluetooth enabled -> " + ((App.appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled
                    ?: false))
            FirebaseCrashlytics.getInstance()
                .recordException(GeoFenceNotFoundException())
        }
    }

}
