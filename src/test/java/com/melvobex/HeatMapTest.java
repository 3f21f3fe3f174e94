/*
 * Opens the heat map from the drawer as Alex and checks that the fragment's map gets both a
 * heatmap tile overlay and a booster-region polygon.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.melvobex.heatmap.HeatMapFragment;

import org.junit.Test;

/** The heat map: where open jobs start, and the company's booster regions. */
public class HeatMapTest extends AppRun {
    @Test
    public void theHeatMapShowsDemandAndBoosterRegions() {
        signInAlex();
        tapDrawerItem("Heat map");
        // A one-element array lets the lambda below hand out the fragment it finds, since a lambda
        // may not assign a captured local variable.
        HeatMapFragment[] heat = new HeatMapFragment[1];
        until(() -> {
            for (Fragment f : ((Dashboard) current()).getSupportFragmentManager().getFragments()) {
                if (f instanceof HeatMapFragment) heat[0] = (HeatMapFragment) f;
            }
            return heat[0] != null;
        });
        until(() -> {
            // mMap is private, so it is read by reflection on each check; the later read at the
            // end sees the same field once it is set.
            GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(heat[0], "mMap");
            return map != null && !map.tileOverlays.isEmpty() && !map.polygons.isEmpty();
        });
        GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(heat[0], "mMap");
        assertEquals(4, map.polygons.get(0).getPoints().size());
        assertTrue(map.tileOverlays.get(0).getTileProvider() instanceof com.google.maps.android.heatmaps.HeatmapTileProvider);
    }
}
