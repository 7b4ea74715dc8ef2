/*
 * Stand-in for com.google.android.gms.location.GeofencingClient (play-services-location). Not
 * Google's code: written from the app's calls. Instead of Google Play services it watches Android's
 * LocationManager: while geofences are registered, each location from an enabled provider is checked
 * against them, and when the device enters or leaves one (or is inside one when it is added), the
 * geofence's PendingIntent is sent an Intent with the extras GeofencingEvent.fromIntent reads.
 * Tasks are real, already complete.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {
    private static final String TAG = "GeofencingClient";

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        Boolean inside;

        Registration(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    // By request id, shared by all clients like the real registrations in Google Play services
    private static final Map<String, Registration> registrations = new LinkedHashMap<>();
    /**
     * The registrations and this listener live only in this process and end with it, while the
     * real ones are kept by Google Play services after the app's process dies.
     */
    private static LocationListener watcher;
    private static LocationManager watchedManager;

    private final Context context;
    private final LocationManager locationManager;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A geofence with the request id of a registered one replaces it. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (registrations) {
            for (Geofence geofence : request.geofences) {
                // No limit applies here, while the real service rejects more than 100 geofences
                // per app with GEOFENCE_TOO_MANY_GEOFENCES.
                registrations.put(geofence.requestId, new Registration(geofence, pendingIntent));
            }
            startWatching();
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                @SuppressWarnings("MissingPermission") Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
            }
            if (newest != null) check(newest);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (registrations) {
            registrations.values().removeIf(registration -> registration.pendingIntent.equals(pendingIntent));
            if (registrations.isEmpty()) stopWatching();
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("MissingPermission")
    private void startWatching() {
        if (watcher != null && watchedManager == locationManager) return;
        watchedManager = locationManager;
        watcher = location -> {
            synchronized (registrations) {
                check(location);
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) continue;
            locationManager.requestLocationUpdates(provider, 0L, 0f, watcher, Looper.getMainLooper());
        }
    }

    private void stopWatching() {
        if (watcher == null) return;
        watchedManager.removeUpdates(watcher);
        watcher = null;
    }

    // Sends one Intent per PendingIntent and transition, naming every geofence that made it
    private void check(Location location) {
        Map<PendingIntent, ArrayList<Geofence>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<Geofence>> exited = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (now >= registration.expiresAt) {
                it.remove();
                continue;
            }
            Geofence geofence = registration.geofence;
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
            boolean inside = distance[0] <= geofence.radius;
            Boolean before = registration.inside;
            registration.inside = inside;
            // Only enter and exit are ever sent; DWELL is never reported, unlike the real service,
            // which sends it once the loitering delay has passed inside.
            if (inside && !Boolean.TRUE.equals(before) && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                entered.computeIfAbsent(registration.pendingIntent, key -> new ArrayList<>()).add(geofence);
            } else if (!inside && Boolean.TRUE.equals(before) && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                exited.computeIfAbsent(registration.pendingIntent, key -> new ArrayList<>()).add(geofence);
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
        if (registrations.isEmpty()) stopWatching();
    }

    private void send(Map<PendingIntent, ArrayList<Geofence>> triggered, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<Geofence>> entry : triggered.entrySet()) {
            Intent extras = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_GEOFENCES, entry.getValue())
                    .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
            try {
                entry.getKey().send(context, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "Geofence PendingIntent was cancelled", e);
            }
        }
    }
}
