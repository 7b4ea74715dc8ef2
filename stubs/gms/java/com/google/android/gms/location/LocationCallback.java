/*
 * Stand-in for com.google.android.gms.location.LocationCallback (play-services-location). Not
 * Google's code: written from the app's calls. Receives the stand-in fused client's updates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    /**
     * Unlike the real class, no onLocationAvailability is offered or called.
     */
    public void onLocationResult(LocationResult result) {}
}
