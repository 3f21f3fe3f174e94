// Stand-in for Google Play services' fused location (a host part): the listener of FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
