// Stand-in for Google Play services' fused location (a host part), backed by
// android.location.LocationManager, so a run sets the position by the platform's means.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fused location is imitated with LocationManager: the last location is the newest fix among
 * enabled providers, and updates come from GPS for high accuracy, else the network provider;
 * listeners sit in a static map keyed by callback, so any client can remove them.
 */
public class FusedLocationProviderClient {
    private static final Map<Object, android.location.LocationListener> LISTENERS = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        listen(request, callback, l -> callback.onLocationResult(new LocationResult(Collections.singletonList(l))), looper);
        return Tasks.forResult(null);
    }

    void listen(LocationRequest request, Object key, android.location.LocationListener listener, Looper looper) {
        remove(key);
        LISTENERS.put(key, listener);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener,
                    looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LISTENERS.remove(key);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        remove(callback);
        return Tasks.forResult(null);
    }

    void remove(Object key) {
        android.location.LocationListener old = LISTENERS.remove(key);
        if (old != null) manager.removeUpdates(old);
    }
}
