/*
 * Stand-in for com.google.android.gms.location.LocationRequest (play-services-location). Not
 * Google's code: written from the app's calls. The interval and smallest displacement are handed to
 * LocationManager; the priority is kept but LocationManager's providers decide the accuracy.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private float smallestDisplacement;
    private int priority = 102;

    private LocationRequest() {}

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() { return interval; }

    public LocationRequest setInterval(long millis) {
        // No range checks in these setters: negative intervals or displacements and unknown
        // priorities are kept, where the real setters throw IllegalArgumentException.
        interval = millis;
        return this;
    }

    public long getFastestInterval() { return fastestInterval; }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public float getSmallestDisplacement() { return smallestDisplacement; }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public int getPriority() { return priority; }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
