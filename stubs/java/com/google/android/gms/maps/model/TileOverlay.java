// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); a tile overlay on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider provider;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        provider = options.tileProvider;
    }

    public TileProvider getTileProvider() {
        return provider;
    }

    public void clearTileCache() {
    }

    public void remove() {
        map.remove(this);
    }
}
