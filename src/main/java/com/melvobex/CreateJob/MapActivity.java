/*
 * Either picks a point or displays a route, chosen once in onCreate by which extra the intent
 * carries. In picker mode each map tap goes through pick, which moves the single marker, geocodes
 * the point and keeps the result in address. confirm later reads the marker and address to build
 * the callback's arguments. The picker opens on the point saved in New_Job_Fragment's static
 * fields only when the matching extra is non-empty. In route mode the model is parsed from JSON in
 * onMapReady and drawn by showRoute.
 */
package com.melvobex.CreateJob;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomModel;
import com.melvobex.Models.RouteMapModel;
import com.melvobex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map with two uses. Started with "PickUpLatLng" or "DropOffLatLng" it is a location picker: a
 * tap places the marker, its address is looked up, and confirming hands the point, its address,
 * the county names it lies in and its postcode to CustomModel.onLocationClick. Started with
 * "mapDetails" (a RouteMapModel as JSON) it shows a booked job's pickup and drop-off.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private Marker marker;
    private TextView txtAddress;
    /**
     * Null means route mode. Otherwise it holds "PickUp" or "dropOff", which is also the type
     * passed to onLocationClick.
     */
    private String addressType;
    /**
     * The geocoded result for the current marker. It is null when the lookup failed or found
     * nothing.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        txtAddress = findViewById(R.id.txtAddress);
        findViewById(R.id.backImage).setOnClickListener(v -> finish());
        if (getIntent().hasExtra("PickUpLatLng")) addressType = "PickUp";
        else if (getIntent().hasExtra("DropOffLatLng")) addressType = "dropOff";
        // The confirm button appears only in picker mode.
        findViewById(R.id.btnConfirm).setVisibility(addressType != null ? TextView.VISIBLE : TextView.GONE);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> confirm());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (addressType == null) {
            showRoute(new Gson().fromJson(getIntent().getStringExtra("mapDetails"), RouteMapModel.class));
            return;
        }
        LatLng start = "PickUp".equals(addressType) ? New_Job_Fragment.pickUpLatLng : New_Job_Fragment.dropOffLatLng;
        // The extra must hold a non-empty string. If the key is present but empty, the map opens
        // with no marker.
        boolean existing = !TextUtils.isEmpty(getIntent().getStringExtra(addressType.equals("PickUp") ? "PickUpLatLng" : "DropOffLatLng"));
        if (existing && start != null) pick(start);
        mMap.setOnMapClickListener(this::pick);
    }

    private void pick(LatLng point) {
        // Removing the old marker keeps only one on the map.
        if (marker != null) marker.remove();
        marker = mMap.addMarker(new MarkerOptions().position(point));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        // Cleared first, so a failed lookup can't pair the previous point's address with the new
        // marker.
        address = null;
        try {
            // At most one result is asked for. On IOException the error is logged and address
            // stays null, so the error text is shown.
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocation(point.latitude, point.longitude, 1);
            if (found != null && !found.isEmpty()) address = found.get(0);
        } catch (IOException e) {
            CommonUtilities.loge("MapActivity: " + e.getMessage());
        }
        txtAddress.setText(address != null ? line(address) : getString(R.string.err_address_not_proper));
    }

    private void confirm() {
        // Until a point has been tapped, the button does nothing and the screen stays open.
        if (marker == null) return;
        List<String> counties = new ArrayList<>();
        String postCode = "";
        String text = "";
        if (address != null) {
            // Sub-admin area comes first, then admin area. Each is added only when non-null, so
            // the list holds zero to two names.
            if (address.getSubAdminArea() != null) counties.add(address.getSubAdminArea());
            if (address.getAdminArea() != null) counties.add(address.getAdminArea());
            postCode = address.getPostalCode() != null ? address.getPostalCode() : "";
            text = line(address);
        }
        // Without an address, the position goes as null, with empty text, no counties and a
        // postcode of "".
        CustomModel.getInstance().onLocationClick(address != null ? marker.getPosition() : null, addressType, text, counties, postCode);
        finish();
    }

    private static String line(Address a) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) line.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
        return line.toString();
    }

    private void showRoute(RouteMapModel model) {
        // If any level is missing, the map is left empty and the address line is unchanged.
        if (model == null || model.response == null || model.response.jobroute_info == null) return;
        RouteMapModel.Jobroute_info info = model.response.jobroute_info;
        LatLng from = new LatLng(Double.parseDouble(info.frm_lat), Double.parseDouble(info.frm_long));
        LatLng to = new LatLng(Double.parseDouble(info.to_lat), Double.parseDouble(info.to_long));
        mMap.addMarker(new MarkerOptions().position(from).title(info.p_text).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_collect)));
        mMap.addMarker(new MarkerOptions().position(to).title(info.d_text).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_destination)));
        // A straight segment between the two points, not a road path.
        mMap.addPolyline(new PolylineOptions().add(from, to).width(8).color(getResources().getColor(R.color.colorPrimary)));
        // Fits both markers on screen with 100 px of padding around them.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(from).include(to).build(), 100));
        txtAddress.setText(info.p_text + " → " + info.d_text);
    }
}
