/*
 * Stand-in for com.google.android.gms.location.Geofence (play-services-location), which needs Google
 * Play services on the device. Not Google's code: written from the app's calls. A circular region
 * with its request id and the transitions to report; GeofencingClient watches it.
 */
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Serializable so that GeofencingClient can put a list of them in Intent extras; the real Geofence
 * is an interface whose built objects are Parcelable.
 */
public final class Geofence implements Serializable {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        transitionTypes = builder.transitionTypes;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean regionSet;
        /**
         * Never expiring by default, so build() passes without setExpirationDuration, where the
         * real builder throws "Expiration not set."
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            regionSet = true;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Throws IllegalArgumentException for a missing id, region or transition, or a region off the map. */
        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            // DWELL needs no loitering delay here, while the real builder throws when DWELL is set
            // without a non-negative loitering delay.
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            if (!regionSet) throw new IllegalArgumentException("Geofence region not set.");
            if (latitude < -90 || latitude > 90) throw new IllegalArgumentException("invalid latitude: " + latitude);
            if (longitude < -180 || longitude > 180) throw new IllegalArgumentException("invalid longitude: " + longitude);
            if (!(radius > 0)) throw new IllegalArgumentException("invalid radius: " + radius);
            return new Geofence(this);
        }
    }
}
