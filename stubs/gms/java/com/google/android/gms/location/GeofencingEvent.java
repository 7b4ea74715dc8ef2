/*
 * Stand-in for com.google.android.gms.location.GeofencingEvent (play-services-location). Not
 * Google's code: written from the app's calls. Reads the extras that the stand-in GeofencingClient
 * puts on the Intent it sends to a geofence PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "stub.gms.geofence.transition";
    static final String EXTRA_GEOFENCES = "stub.gms.geofence.geofences";
    static final String EXTRA_LOCATION = "stub.gms.geofence.location";

    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** An Intent without geofence extras gives an event with transition -1 and no geofences. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static GeofencingEvent fromIntent(Intent intent) {
        // A null Intent throws NullPointerException here, where the real fromIntent returns null.
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                (List<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCES),
                intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /** The stand-in reports no errors. */
    public boolean hasError() {
        return false;
    }

    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
