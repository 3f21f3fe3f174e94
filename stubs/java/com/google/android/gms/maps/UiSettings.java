// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); which controls the map shows.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compass, myLocationButton = true, mapToolbar = true, tiltGestures = true, zoomControls;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
