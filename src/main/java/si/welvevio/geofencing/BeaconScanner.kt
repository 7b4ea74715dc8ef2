/*
 * Tracks which beacons from a known API list are currently in range, using ranging callbacks from
 * the AltBeacon BeaconManager. startRangingBeacons stores the list and starts one ranging region
 * per beacon, named by its id. Each ranging result either records the matched beacon in
 * detectedBeacons or counts a miss for that region. A region is dropped after 30 misses in a row.
 * detectedBeaconsChanged fires only when the set of detected ids grows or shrinks, not when
 * distances update.
 */
package si.welvevio.geofencing

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import si.welvevio.App

class BeaconScanner {

    /**
     * Receives the live detectedBeacons map itself, not a snapshot.
     */
    var detectedBeaconsChanged: ((HashMap<String, si.welvevio.models.api.Beacon>) -> Unit)? = null

    private val beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(App.appContext)
    /**
     * withDefault makes getValue return 0 for a region seen for the first time.
     */
    private val beaconRegionMissCount: MutableMap<Region, Int> = mutableMapOf<Region, Int>().withDefault { 0 }
    val detectedBeacons = hashMapOf<String, si.welvevio.models.api.Beacon>()
    private var allBeacons: List<si.welvevio.models.api.Beacon> = listOf()

    init {
        // Clears every range notifier on the application-wide manager, so only this scanner's
        // callback receives results.
        beaconManager.removeAllRangeNotifiers()
        beaconManager.addRangeNotifier { beacons, region -> beaconsInRangeDetectionChange(beacons, region) }
    }

    private fun beaconsInRangeDetectionChange(beacons: Collection<Beacon>, region: Region) {
        if (beacons.isNotEmpty()) {
            // Only the first beacon in the result is matched, and any hit resets that region's
            // miss counter.
            addDetectedBeacon(beacons.first())
            beaconRegionMissCount[region] = 0
        } else {
            // here we let a few miss detection cycles happen before we remove this beacon from our list of matched beacons (smooth over missed notifications)
            val beaconMissCount = beaconRegionMissCount.getValue(region) + 1
            beaconRegionMissCount[region] = beaconMissCount
            // Example: after 29 empty results the beacon stays listed. The 30th removes it and
            // resets the counter to 0, so another removal needs 30 more misses.
            if (beaconMissCount >= 30) {
                removeDetectedBeacon(region)
                beaconRegionMissCount[region] = 0
            }
        }
    }

    private fun addDetectedBeacon(beacon: Beacon) {
        getMatchedBeacon(beacon)?.let {
            // Comparing sizes means a beacon already present is replaced silently, with its new
            // distance. Only a new id triggers logging and the callback.
            val size = detectedBeacons.size
            detectedBeacons[it.id] = it
            if (size != detectedBeacons.size) {
                FirebaseCrashlytics.getInstance().log("Beacon detected: $it")
                detectedBeaconsChanged?.invoke(detectedBeacons)
            }
        }
    }

    private fun removeDetectedBeacon(region: Region) {
        // Relies on the region's uniqueId being the beacon id, as set in startRangingBeacons.
        val id = region.uniqueId
        val size = detectedBeacons.size
        detectedBeacons.remove(id)
        if (size != detectedBeacons.size) {
            FirebaseCrashlytics.getInstance().log("Beacon no longer detected: $region")
            detectedBeaconsChanged?.invoke(detectedBeacons)
        }
    }

    private fun getMatchedBeacon(detectedBeacon: Beacon): si.welvevio.models.api.Beacon? {
        for (beacon in allBeacons) {
            // UUIDs are compared case-insensitively in the root locale, while major and minor must
            // match their string forms exactly.
            if (detectedBeacon.id1.toString().uppercase(Locale.ROOT) == beacon.uuid.uppercase(Locale.ROOT)
                 && (detectedBeacon.id2.toString() == beacon.major)
                 && (detectedBeacon.id3.toString() == beacon.minor)) {
                // The distance is written onto the API object from allBeacons, which is the same
                // object stored in detectedBeacons.
                beacon.distance = detectedBeacon.distance
                return beacon
            }
        }

        FirebaseCrashlytics.getInstance().log("Could not match a detected beacon: $detectedBeacon")

        return null
    }

    fun startRangingBeacons(beacons: List<si.welvevio.models.api.Beacon>) {
        allBeacons = beacons
        beacons.forEach {
            try {
                val region = Region(it.id, Identifier.parse(it.uuid), Identifier.parse(it.major), Identifier.parse(it.minor))
                // Regions already being ranged are skipped, so calling this again with the same
                // list does not start them twice.
                if(!beaconManager.rangedRegions.contains(region)) {
                    beaconManager.startRangingBeacons(region)
                    FirebaseCrashlytics.getInstance().log("Started ranging beacon in region: $region")
                }
            } catch (e: IllegalArgumentException) { // thrown when the beacon does not have valid UUID, major or minor ids
                // A malformed id skips only that beacon, and the rest of the list still starts
                // ranging.
                FirebaseCrashlytics.getInstance().log("Exception while trying to start ranging beacon: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun reset() {
        // No callback fires and miss counters are left unchanged.
        detectedBeacons.clear()
    }

}
