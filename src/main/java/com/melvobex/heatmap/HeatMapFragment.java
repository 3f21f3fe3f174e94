/*
 * Shows a map of heat-map points and booster regions that a server returns for the current
 * location. When the view is created it starts the map loading and the server request at the same
 * time, and either may finish first: setData draws straight onto the map if it is ready, or keeps
 * the raw response in pendingResult for onMapReady to replay. A broadcast receiver keeps
 * currentLatLng up to date, and GpsTracker is used instead whenever a coordinate is 0.0. Every
 * point drawn is also collected in mListLatLng, so cameraUpdate can fit the camera around the user
 * and all the drawn data.
 */
package com.melvobex.heatmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.gson.Gson;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.HeatMapData;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that is both the map-ready callback and the polygon click listener; the Play Services
 * connection callbacks it implements do no drawing.
 */
public class HeatMapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnPolygonClickListener {


    private static final int COLOR_BLACK_ARGB = 0xff000000;
    private static final int COLOR_WHITE_ARGB = 0xffffffff;
    private static final int COLOR_DARK_GREEN_ARGB = 0xff388E3C;
    private static final int COLOR_LIGHT_GREEN_ARGB = 0xff81C784;
    private static final int COLOR_DARK_ORANGE_ARGB = 0xfff57f17;
    private static final int COLOR_LIGHT_ORANGE_ARGB = 0xfff9a825;

    private static final int POLYGON_STROKE_WIDTH_PX = 1;
    private static final int PATTERN_DASH_LENGTH_PX = 20;
    private static final int PATTERN_GAP_LENGTH_PX = 20;
    private static final PatternItem DOT = new Dot();
    private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);


    // Create a stroke pattern of a gap followed by a dot.
    private static final List<PatternItem> PATTERN_POLYLINE_DOTTED = Arrays.asList(GAP, DOT);

    // Create a stroke pattern of a gap followed by a dash.
    private static final List<PatternItem> PATTERN_POLYGON_ALPHA = Arrays.asList(GAP, DASH);

    // Create a stroke pattern of a dot followed by a gap, a dash, and another gap.
    private static final List<PatternItem> PATTERN_POLYGON_BETA =
            Arrays.asList(DOT, GAP, DASH, GAP);

    /**
     * Both this and mContext hold the host activity, set in onAttach; createDrawableFromView
     * relies on mContext being an Activity because it casts it.
     */
    private Activity mActivity;
    private Context mContext;
    private GoogleMap mMap;
    Dialog dialog;
    /**
     * All valid coordinates from the latest response, polygons and heat points together. It is
     * cleared at the start of each successful setData and read by cameraUpdate and by the
     * map-loaded replay.
     */
    private List<LatLng> mListLatLng = new ArrayList<>();
    /**
     * The last bounds-fitting camera update, kept so it can be replayed once the map has finished
     * loading.
     */
    private CameraUpdate cu;
    private String TAG = getClass().getSimpleName();
    private Marker currentMarker = null;
    /**
     * A coordinate of exactly 0.0 here means no broadcast fix yet; the request and camera code
     * then fall back to GpsTracker.
     */
    private LatLng currentLatLng;
    private BroadcastReceiver broadcastReceiver, receiver;
    private UserInfo userInfo;
    /**
     * Holds a response that arrived before the map was ready; onMapReady consumes it and sets it
     * back to null so it is replayed only once.
     */
    private String pendingResult;


    public HeatMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is used rather than the context argument, so both fields hold the activity
        // itself.
        this.mContext = getActivity();
        this.mActivity = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_heat_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One progress dialog is created per view; every exit path of the request and of setData
        // dismisses it if it is showing.
        dialog = new Dialog(mActivity);

        // Seeds the location from GpsTracker so the first request has a value before any broadcast
        // arrives.
        currentLatLng = new LatLng(GpsTracker.getInstance(mActivity.getApplication()).getLatitude(), GpsTracker.getInstance(mActivity.getApplication()).getLongitude());

        // If the view is created again, the old receiver is unregistered first so two receivers
        // are never active together.
        if (broadcastReceiver != null) {
            mActivity.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra becomes 0, which the request and camera code treat as no fix and
                // replace with the GpsTracker value.
                currentLatLng = new LatLng(intent.getDoubleExtra("Latitude", 0), intent.getDoubleExtra("Longitude", 0));

            }
        };

        // The action is the package name plus ".currentLocation", so only broadcasts with that
        // exact action update the position.
        CommonUtilities.registerOwnReceiver(mActivity, broadcastReceiver, new IntentFilter(mActivity.getPackageName() + ".currentLocation"));

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapRoute);
        // The map is loaded asynchronously, and the request below may return before onMapReady;
        // pendingResult covers that order.
        mapFragment.getMapAsync(this);

        callServiceForRouteOptimize();


    }

    /**
     * Shows a non-cancelable dialog unless the activity is finishing, posts the request, and hands
     * a non-empty reply to setData. An empty reply or an error only closes the dialog.
     */
    private void callServiceForRouteOptimize() {
        if (!mActivity.isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        // The identifiers come from stored preferences under the keys "C_I" and "V_ID" and are
        // sent exactly as stored.
        Map<String, String> map = new HashMap<>();
        map.put("company_id", CommonUtilities.getPreference(mContext, "C_I"));
        map.put("v_id", CommonUtilities.getPreference(mContext, "V_ID"));
        // Each coordinate falls back to GpsTracker on its own, so a latitude of 0.0 with a
        // non-zero longitude mixes the two sources.
        map.put("d_lat", String.valueOf(currentLatLng.latitude != 0.0 ? currentLatLng.latitude : GpsTracker.getInstance(mActivity.getApplication()).getLatitude()));
        map.put("d_long", String.valueOf(currentLatLng.longitude != 0.0 ? currentLatLng.longitude : GpsTracker.getInstance(mActivity.getApplication()).getLongitude()));
        map.put("j_type", "2");

        ServerAccess.getResponse(mActivity, "get_heatmap_data", map, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    setData(result);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Parses the JSON reply and, when the code is 200, redraws booster polygons, the heat overlay
     * and the camera. If the map is not ready yet it still fills mListLatLng and builds cu, and
     * keeps the raw text for onMapReady to draw again.
     */
    private void setData(String result) {
        Gson gson = new Gson();
        HeatMapData heatMapData = gson.fromJson(result, HeatMapData.class);

        // Any code other than 200 leaves the map as it is and only closes the dialog.
        if (heatMapData.getResponse().getCode() == 200) {
            // clear the previous polygons, markers and heat map
            if (mMap != null)
                mMap.clear();

            // Without heat-map data the previous drawing is already cleared, and the server
            // message, if any, is shown in an alert.
            if (heatMapData.getResponse().getHeatmap_data() != null) {
                mListLatLng.clear();
                if (mMap == null) {
                    // Only the raw text is stored, so onMapReady parses it again and rebuilds
                    // every list from the start.
                    pendingResult = result;
                }

                // polygon view
                if (heatMapData.getResponse().getHeatmap_data().getBooster_region_data() != null && !heatMapData.getResponse().getHeatmap_data().getBooster_region_data().isEmpty()) {
                    // Each region is handled on its own: its valid vertices become one polygon,
                    // and its centroid gets a labelled marker.
                    List<HeatMapData.BoosterRegionData> list = new ArrayList<>(heatMapData.getResponse().getHeatmap_data().getBooster_region_data());
                    for (int i = 0; i < list.size(); i++) {

                        List<LatLng> polygonLatLong = new ArrayList<>();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        // Each vertex is a "lat,long" string. For example "12.5,77.6" gives
                        // LatLng(12.5, 77.6), while "12.5" or ",77.6" is skipped because of the
                        // length and emptiness checks.
                        for (int j = 0; j < list.get(i).getPolygon_coordinates().size(); j++) {
                            if (!TextUtils.isEmpty(list.get(i).getPolygon_coordinates().get(j))) {
                                String[] coordinates = list.get(i).getPolygon_coordinates().get(j).split(",");

                                if (coordinates.length > 1) {
                                    if (!TextUtils.isEmpty(coordinates[0]) && !TextUtils.isEmpty(coordinates[1])) {
                                        LatLng latLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));

                                        polygonLatLong.add(latLng);
                                        builder.include(latLng);
                                    }
                                }
                            }
                        }

                        try {
                            mListLatLng.addAll(polygonLatLong); // list of all latlong as coordinate
                            // LatLngBounds.Builder.build throws IllegalStateException when nothing
                            // was included. A region with no valid vertex is therefore skipped:
                            // the dialog closes and the loop goes on to the next region.
                            LatLngBounds bounds = builder.build(); // builds the map latlong boundary

                            if (mMap != null) {
                                drawPolygon(list.get(i), bounds, polygonLatLong);
                            }

                        } catch (IllegalStateException e) {
                            // Closing the dialog here does not stop the loop, so later regions and
                            // the heat points are still drawn.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }

                // coordinate heat map
                if (heatMapData.getResponse().getHeatmap_data().getHeatmap_coordinate() != null && !heatMapData.getResponse().getHeatmap_data().getHeatmap_coordinate().isEmpty()) {

                    // Copied so that the entry appended below does not change the parsed model.
                    List<String> list = new ArrayList<>(heatMapData.getResponse().getHeatmap_data().getHeatmap_coordinate());
                    // The empty string added here fails the emptiness check in the loop, so it
                    // adds no point.
                    list.add("");

                    List<LatLng> points = new ArrayList<>();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(list.get(i))) {
                            String[] coordinates = list.get(i).split(",");

                            if (coordinates.length > 1) {
                                if (!TextUtils.isEmpty(coordinates[0]) && !TextUtils.isEmpty(coordinates[1])) {
                                    LatLng latLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));

                                    points.add(latLng);
                                    builder.include(latLng);
                                }
                            }
                        }
                    }

                    //Heatmap Request
                    try {
                        mListLatLng.addAll(points); // list of all latlong as coordinate
                        // If no heat coordinate is valid, build throws, so no overlay is added and
                        // the points list adds nothing to mListLatLng.
                        LatLngBounds bounds = builder.build(); // builds the map latlong boundary

                        if (mMap != null) {
                            heatMapDraw(bounds, points);
                        }
                    } catch (IllegalStateException e) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

                // Runs after both blocks, so the camera bounds cover every polygon vertex and heat
                // point from this response.
                cameraUpdate();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (heatMapData.getResponse().getMsg() != null) {
                    // The alert's button handler is empty; the alert only shows the message.
                    CommonUtilities.alertdialog(mContext, heatMapData.getResponse().getMsg(), (dialog, id) -> {

                    });
                }
            }
        } else {
            // A response whose code is not 200 also leaves mListLatLng and cu from the previous
            // draw untouched.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Stores the map and replays any pending response before the permission check. Polygons and
     * heat points are therefore drawn even without location permission, but the my-location layer
     * and the load callback are only set up when a permission is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnPolygonClickListener(this);
        if (pendingResult != null) {
            String result = pendingResult;
            pendingResult = null;
            setData(result);
        }
        // The my-location layer needs either fine or coarse location; with neither granted the
        // method stops here.
        if (ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // The blue location dot is shown, but its built-in button is hidden.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap.setOnMapClickListener(latLng -> {

        });
        mMap.setOnCameraMoveListener(() -> {

        });

        // Registered only when a location permission is granted, so without one a camera update
        // that failed before layout is not retried.
        mMap.setOnMapLoadedCallback(() -> {

            // If the map was not laid out when the camera update was made, only cu is kept.
            // This replays that camera move once the map has loaded.
            if (mListLatLng != null && cu != null && mListLatLng.size() > 0) {
                try {
                    mMap.animateCamera(cu);
                } catch (IllegalStateException e) {

                }
            }

        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mMap != null) {
            if (ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * For example, the type "1" fill 0x7F1A7E45 becomes 0x7FE581BA; the alpha byte 0x7F is kept,
     * and a second click gives back the original colours.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        // Flip the red, green and blue components of the polygon's color.
        int strokeColor = polygon.getStrokeColor() ^ 0x00ffffff;
        polygon.setStrokeColor(strokeColor);
        int fillColor = polygon.getFillColor() ^ 0x00ffffff;
        polygon.setFillColor(fillColor);
    }

    @Override
    public void onDestroy() {
        mActivity.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Turns the pin layout into a marker icon. With title "North" and percentage "15" the label
     * reads "North(15%)"; with an empty percentage the label is hidden, so only the image is
     * shown.
     */
    private BitmapDescriptor getBitmapDescriptorFromClass(String polygonTitle, String boosterPercentage) {

        LayoutInflater mInflater = (LayoutInflater)
                mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View markerView = mInflater.inflate(R.layout.layout_pin_heatmap_polygon, null);

        TextView txtLocationCount = markerView.findViewById(R.id.txtLocationCount);

        ImageView imgMarker = markerView.findViewById(R.id.imgMarker);

        if (!TextUtils.isEmpty(boosterPercentage)) {
            txtLocationCount.setText(String.format("%s", polygonTitle + "(" + boosterPercentage + "%)"));
        } else {
            txtLocationCount.setVisibility(View.GONE);
        }

        // create bitmap from the layout
        Bitmap bm = createDrawableFromView(mContext, markerView);

        // create bitmap descriptor
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    // Convert a view to bitmap
    @SuppressWarnings("deprecation")
    public static Bitmap createDrawableFromView(Context context, View view) {
        // The screen size is read from the activity's window, so the context passed in must be an
        // Activity or the cast throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // Plain pixel counts passed as measure specs have zero mode bits, which is UNSPECIFIED, so
        // the view measures to its content size rather than to the screen.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();

        // The bitmap takes the measured size, so it is only as large as the inflated pin and its
        // label.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Adds a clickable polygon tagged with the booster type, styles it from that tag, and puts the
     * label marker at the mean of its vertices. setData calls it only after bounds were built, so
     * there is at least one vertex and the division below never divides by zero.
     */
    private void drawPolygon(HeatMapData.BoosterRegionData boosterRegionData, LatLngBounds bounds, List<LatLng> polygonLatLong) {
        String polygonBoosterType = "";
        if (!TextUtils.isEmpty(boosterRegionData.getBooster_type())) {
            polygonBoosterType = boosterRegionData.getBooster_type();
        }

        Polygon polygon = mMap.addPolygon(new PolygonOptions()
                .clickable(true)
                .addAll(polygonLatLong));

        // The tag is set before stylePolygon because stylePolygon chooses the fill colour from it;
        // a missing type is stored as "".
        polygon.setTag(polygonBoosterType);
        stylePolygon(polygon);

        LatLng point = bounds.getCenter();

        List<LatLng> polygonArray = polygon.getPoints();

        // calculate the center of the polygon
        double centerX = 0;
        double centerY = 0;
        for (LatLng latLng : polygonArray) {
            centerX += latLng.latitude;
            centerY += latLng.longitude;
        }
        // This is the mean of the vertices, not the centre of their bounds. For example, vertices
        // (0,0), (0,2), (2,2) and (2,0) give (1,1).
        centerX = centerX / polygonArray.size();
        centerY = centerY / polygonArray.size();

        addMarker(new LatLng(centerX, centerY), boosterRegionData);
    }

    /**
     * Adds one heat tile overlay built from all the given points, each spread over a 50-pixel
     * radius.
     */
    private void heatMapDraw(LatLngBounds bounds, List<LatLng> points) {
        int[] colors = {
                Color.rgb(102, 225, 0), // green
                Color.rgb(255, 0, 0)    // red
        };

        HeatmapTileProvider mProvider;
        mProvider = new HeatmapTileProvider.Builder()
                .data(points)
                .radius(50)
                .build();

        TileOverlay tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
        // Opacity is changed after the overlay is added, so the tile cache is cleared next to make
        // the tiles redraw at 0.7.
        mProvider.setOpacity(0.7);
        if (tileOverlay != null) {
            tileOverlay.clearTileCache();
        }
    }

    /**
     * Sets a 1-pixel stroke and a fill chosen by the tag: "1" and "2" each have their own colour,
     * and any other value, including "", keeps the default. All three fills have alpha 0x7F, about
     * half transparent.
     */
    private void stylePolygon(Polygon polygon) {
        String type = "";
        // Get the data object stored with the polygon.
        if (polygon.getTag() != null) {
            type = polygon.getTag().toString();
        }

        Log.e(TAG, "stylePolygon: type: " + type);

        // semi-transparent fill colour chosen by booster type
        int fillColor = 0x7F160BB0;

        switch (type) {
            case "1":
                fillColor = 0x7F1A7E45;
                break;
            case "2":
                fillColor = 0x7FE65110;
                break;
        }

        polygon.setStrokeWidth(POLYGON_STROKE_WIDTH_PX);
        polygon.setFillColor(fillColor);
    }

    /**
     * The anchor (0.5, 1) puts the bottom centre of the icon on the given point, so the pin tip
     * sits on the polygon centroid.
     */
    public void addMarker(LatLng latLng, HeatMapData.BoosterRegionData boosterRegionData) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .icon(getBitmapDescriptorFromClass(boosterRegionData.getPolygon_title(), boosterRegionData.getBooster_percentage()))
                .anchor(0.5f, 1);

        // The info window is hidden straight away, so the new marker shows only its bitmap label.
        Marker tempMarker = mMap.addMarker(markerOptions);
        if (tempMarker != null) {
            tempMarker.hideInfoWindow();
        }
    }

    /**
     * Fits the camera to the user's position plus every point in mListLatLng, with 200 pixels of
     * padding. cu is stored even when the map is null or not yet laid out, so the map-loaded
     * callback can replay it.
     */
    private void cameraUpdate() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The broadcast position is used only when both coordinates are non-zero; otherwise
            // GpsTracker supplies both.
            if (currentLatLng.latitude != 0.0 && currentLatLng.longitude != 0.0) {
                builder.include(new LatLng(currentLatLng.latitude, currentLatLng.longitude));
            } else {
                builder.include(new LatLng(GpsTracker.getInstance(mActivity.getApplication()).getLatitude(), GpsTracker.getInstance(mActivity.getApplication()).getLongitude()));
            }

            if (mListLatLng != null && !mListLatLng.isEmpty()) {
                for (LatLng latLng : mListLatLng) {
                    builder.include(latLng);
                }
            }
            LatLngBounds latLngBounds = builder.build();
            int padding = 200;
            cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);

            // animateCamera with bounds throws IllegalStateException before the map is laid out;
            // the catch below closes the dialog, and the stored cu is replayed after loading.
            if (mMap != null)
                mMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
