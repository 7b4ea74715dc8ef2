/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location). Not
 * Google's code: written from the app's calls. Hands out the stand-in clients, which are fed from
 * Android's LocationManager instead of Google Play services.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
