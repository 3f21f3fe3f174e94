// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); a piece of a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super(0);
    }
}
