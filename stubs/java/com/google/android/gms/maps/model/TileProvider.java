// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); the source of an overlay's tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
