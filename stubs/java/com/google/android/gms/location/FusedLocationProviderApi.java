// Stand-in for Google Play services' fused location (a host part): the GoogleApiClient form of
// FusedLocationProviderClient.
package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Both calls go through a new FusedLocationProviderClient keyed by the listener, and always return
 * a success status.
 */
public class FusedLocationProviderApi {
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        new FusedLocationProviderClient(client.getContext()).listen(request, listener, listener::onLocationChanged, Looper.myLooper());
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        new FusedLocationProviderClient(client.getContext()).remove(listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
