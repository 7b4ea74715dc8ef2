/*
 * Stand-in for com.google.android.gms.location.GeofencingRequest (play-services-location). Not
 * Google's code: written from the app's calls. The geofences to add; as with the real default, a
 * geofence the device is already inside when it is added reports an enter transition at once.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofences(List<Geofence> geofences) {
            // A null list throws and null elements are kept here, while the real builder skips
            // both.
            this.geofences.addAll(geofences);
            return this;
        }

        /** Throws IllegalArgumentException when no geofence was added. */
        public GeofencingRequest build() {
            if (geofences.isEmpty()) throw new IllegalArgumentException("No geofence has been added to this request.");
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
