// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); called once the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
