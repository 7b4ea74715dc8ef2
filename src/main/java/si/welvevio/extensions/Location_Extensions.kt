/*
 * Resolves a location to a short place name through the platform Geocoder, giving null when
 * nothing is found or the lookup throws.
 */
package si.welvevio.extensions

import android.location.Geocoder
import android.location.Location

import java.util.Locale

import si.welvevio.App

suspend fun Location.getAddressName(): String? {
    return try {
        Geocoder(App.appContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            ?.getOrNull(0)?.run {
                // Prefers the street name, then the feature name, then the first full address line
                // of the first result.
                thoroughfare ?: featureName ?: getAddressLine(0)
            }
    } catch (e: Exception) {
        null
    }
}
