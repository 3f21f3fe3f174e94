// Stand-in for Google Play services' maps (a host part: the map renderer is not rebuilt); how polyline segments join.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int DEFAULT = 0;
    public static final int BEVEL = 1;
    public static final int ROUND = 2;

    private JointType() {
    }
}
