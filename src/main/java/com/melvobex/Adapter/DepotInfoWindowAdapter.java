/*
 * Renders the map info window for depot markers. Each marker's snippet holds a depot serialized as
 * JSON, and getInfoWindow parses it with Gson to fill a title and an address. One view is inflated
 * at construction and refilled for every marker shown.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.melvobex.Models.DepotsModel;
import com.melvobex.R;

public class DepotInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Gson gson;
    private Context context;
    /**
     * Inflated once and shared by all markers; each getInfoWindow call overwrites its two text
     * fields before returning it.
     */
    private View view;

    public DepotInfoWindowAdapter(Context context) {

        this.context = context;
        gson = new Gson();
        view = LayoutInflater.from(this.context).inflate(R.layout.custom_marker_window, null, false);
    }

    @Nullable
    @Override
    public View getInfoContents(@NonNull Marker marker) {
        // Returning null here has no effect while getInfoWindow returns a view, because the map
        // then uses that view as the whole window.
        return null;
    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull Marker marker) {

        // The marker snippet carries the depot serialized as JSON
        DepotsModel.ResponseBean.DepotlistInfoBean collectionCentersInfoBean = gson.fromJson(marker.getSnippet(), DepotsModel.ResponseBean.DepotlistInfoBean.class);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtSnippet = view.findViewById(R.id.txtSnippet);
        txtTitle.setText(collectionCentersInfoBean.getDepot_name());
        txtSnippet.setText(collectionCentersInfoBean.getDepot_address());

        return view;
    }
}
