/*
 * Builds the body of each marker's info window from a layout, while the map keeps its default
 * window frame.
 */
package com.melvobex.Config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melvobex.R;

/** The info window of the route screen's markers: the marker's title over its snippet. */
public class PopupAdapter implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final Context context;

    public PopupAdapter(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map call getInfoContents and wrap its view in the standard
        // bubble.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view is inflated for each call, with no parent attached.
        View view = inflater.inflate(R.layout.custom_marker_window, null, false);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(marker.getTitle());
        TextView snippet = view.findViewById(R.id.txtSnippet);
        snippet.setText(marker.getSnippet());
        // A null or empty snippet is hidden, so the title stands alone without a blank line.
        snippet.setVisibility(marker.getSnippet() == null || marker.getSnippet().isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
