// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); a piece of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
