/*
 * Shows a company's depots as markers on a Google map and lets the user pick one, from a
 * searchable list dialog or by tapping a marker's info window, then opens DepotJobsListingActivity
 * to collect from or deliver to that depot. The depot list comes from the get_depots server call
 * while the map loads asynchronously, and whichever of the two finishes last places the markers;
 * setUpDepotsAfterMapReady records that the data came first. Markers are kept in mDepotMarkers by
 * depot id so a list pick can find its marker, and each marker carries its depot as JSON in its
 * snippet for the info window click. A back press first zooms out to fit all depots and only then
 * lets the host handle it.
 */
package com.melvobex.depot;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.melvobex.Adapter.DepotInfoWindowAdapter;
import com.melvobex.Adapter.DepotListingAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.IOnBackPressed;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.DepotsModel;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepotsFragment extends Fragment implements OnMapReadyCallback, IOnBackPressed {

    /**
     * Padding in pixels around the bounds when the camera is fitted to all depot markers.
     */
    private static final int PADDING = 200;

    private GoogleMap mMap;
    /**
     * Zoom the camera reached after the last completed fit to all depots, which onBackPressed
     * compares against. It stays 0 until a fit animation finishes, so until then any zoom above 0
     * counts as zoomed in.
     */
    private float mapZoomLevelForDepots = 0;
    private Activity mActivity;
    private Gson gson;
    /**
     * Starts empty and is replaced by the list from get_depots; the list dialog's adapter is built
     * on whichever list is held when the dialog opens.
     */
    private List<DepotsModel.ResponseBean.DepotlistInfoBean> depotsList = new ArrayList<>();
    /**
     * Keyed by depot id. Rebuilt by setupDepots, read by the list dialog to find a picked depot's
     * marker, and by the bounds fit and back handling.
     */
    private Map<Integer, Marker> mDepotMarkers;
    /**
     * Set once depots have loaded, so that onMapReady places the markers when the map becomes
     * ready after the data.
     */
    private boolean setUpDepotsAfterMapReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // Created before onViewCreated starts the map and server calls that fill it.
        mDepotMarkers = new HashMap<>();
        return inflater.inflate(R.layout.fragment_depots, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getChildFragmentManager().findFragmentById(R.id.mapDepots) != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapDepots);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }

        gson = new Gson();

        // Runs whether or not the map is ready yet; onSuccess and onMapReady each place markers
        // only once the other side is available.
        callGetDepots();

        FloatingActionButton fabMyLocation = view.findViewById(R.id.fabMyLocation);
        fabMyLocation.setOnClickListener(v -> navigateToCurrentLocation());
    }

    /**
     * Moves to the device position at the fixed close zoom. Does nothing before the map is ready,
     * or while either coordinate from GpsTracker reads exactly 0.
     */
    private void navigateToCurrentLocation() {
        if(null == mMap) {
            return;
        }
        if(0 != GpsTracker.getInstance(mActivity.getApplication()).getLatitude()
            && 0 != GpsTracker.getInstance(mActivity.getApplication()).getLongitude()) {
            animateCameraToLocation(new LatLng(GpsTracker.getInstance(mActivity.getApplication())
                    .getLatitude(), GpsTracker.getInstance(mActivity.getApplication()).getLongitude()));
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_depots, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            showDepotListDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the dialog_reassign_job layout and its driver view ids for the depot list; confirm
     * and cancel are hidden because tapping a row acts at once.
     */
    private void showDepotListDialog() {
        Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_reassign_job);
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerDriver);
        EditText edtSearchDrivers = dialog.findViewById(R.id.edtSearchDriver);
        AppCompatImageView imgCross = dialog.findViewById(R.id.imgCross);
        View btnConfirm = dialog.findViewById(R.id.btnConfirm);
        View btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView txtNoDriver = dialog.findViewById(R.id.txtNoDriver);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(getString(R.string.str_depots));
        edtSearchDrivers.setHint(getString(R.string.str_search_depots));

        btnConfirm.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        DepotListingAdapter adapter = new DepotListingAdapter(mActivity, depotsList,
                (position, view) -> {
                    dialog.dismiss();
                    Marker marker = mDepotMarkers.get(depotsList.get(position).getDepot_id());
                    if(null != marker) {
                        animateCameraToLocation(marker.getPosition());
                        marker.showInfoWindow();
                    }
                    showSelectedDepotDialog(depotsList.get(position));
                });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // filter() narrows depotsList itself, so closing the list gives the fragment all depots back.
        dialog.setOnDismissListener(d -> adapter.filter(""));

        // Filters on both onTextChanged and afterTextChanged, so each edit runs the filter twice
        // with the same text.
        edtSearchDrivers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });

        imgCross.setOnClickListener(v -> dialog.dismiss());

        // The list is empty until get_depots answers, and then says there are no depots.
        if (null != depotsList && depotsList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            txtNoDriver.setText(getString(R.string.msg_no_depots));
            txtNoDriver.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            txtNoDriver.setVisibility(View.GONE);
        }

    }

    private void animateCameraToLocation(LatLng position) {
        // Zoom level 17 is fixed for every single-point move, both from the location button and
        // from a list pick.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, 17);
        mMap.animateCamera(cu);
    }

    /**
     * Action dialog for one depot, showing its name and address; each of its two rows closes it
     * and opens the jobs screen with its own type string.
     */
    private void showSelectedDepotDialog(DepotsModel.ResponseBean.DepotlistInfoBean depotlistInfoBean) {
        Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_selected_depot);
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        }
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtSnippet = dialog.findViewById(R.id.txtSnippet);
        LinearLayout llCollectDepot = dialog.findViewById(R.id.llCollectFromDepot);
        LinearLayout llDeliverDepot = dialog.findViewById(R.id.llDeliverToDepot);

        llCollectDepot.setOnTouchListener(new TouchImageView());
        llDeliverDepot.setOnTouchListener(new TouchImageView());

        llCollectDepot.setOnClickListener(view -> {
            dialog.dismiss();
            launchDepotListingActivity(depotlistInfoBean, "TYPE_COLLECT");
        });

        llDeliverDepot.setOnClickListener(view -> {
            dialog.dismiss();
            launchDepotListingActivity(depotlistInfoBean, "TYPE_DELIVER");
        });

        txtTitle.setText(depotlistInfoBean.getDepot_name());
        txtSnippet.setText(depotlistInfoBean.getDepot_address());
    }

    /**
     * The depot travels as Gson JSON under EXTRA_DEPOT, and the chosen action as TYPE_COLLECT or
     * TYPE_DELIVER under EXTRA_TYPE.
     */
    private void launchDepotListingActivity(DepotsModel.ResponseBean.DepotlistInfoBean depotlistInfoBean, String type) {
        Intent it = new Intent(mActivity, DepotJobsListingActivity.class);
        it.putExtra("EXTRA_DEPOT", gson.toJson(depotlistInfoBean));
        it.putExtra("EXTRA_TYPE", type);
        startActivity(it);
    }

    private void callGetDepots() {
        Map<String, String> map = new HashMap<>();
        // Company id is read from the stored preference under key "C_I".
        map.put("company_id", CommonUtilities.getPreference(mActivity, "C_I"));
        ServerAccess.getResponse(mActivity, "get_depots", map, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                DepotsModel depotsModel = new Gson().fromJson(response, DepotsModel.class);
                // Only a parsed body with response code 200 is used; any other code or a failed
                // request leaves the depot list and markers as they were.
                if (null != depotsModel && null != depotsModel.getResponse()
                        && depotsModel.getResponse().getCode() == 200) {
                    setUpDepotsAfterMapReady = true;
                    depotsList = depotsModel.getResponse().getDepotlist_info();
                    // With no map yet, placing markers is left to onMapReady through the flag set
                    // above.
                    if(null != mMap) {
                        setupDepots(depotsList);
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void setupDepots(List<DepotsModel.ResponseBean.DepotlistInfoBean> depotlist) {
        // Cleared first so the id map holds only the markers of this list.
        mDepotMarkers.clear();
        for (DepotsModel.ResponseBean.DepotlistInfoBean depotlistInfoBean : depotlist) {
            // Latitude and longitude arrive as strings; a value Double.parseDouble cannot read
            // throws NumberFormatException and stops placing the remaining depots.
            LatLng p = new LatLng(Double.parseDouble(depotlistInfoBean.getLat()),
                    Double.parseDouble(depotlistInfoBean.getLongX()));
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(p)
                    .snippet(gson.toJson(depotlistInfoBean))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.depot_marker));
            Marker mMarker = mMap.addMarker(markerOptions);
            // Two depots with the same id both get markers, but only the later one stays reachable
            // by id and counts in the bounds fit.
            mDepotMarkers.put(depotlistInfoBean.getDepot_id(), mMarker);
        }

        animateLatLngZoomToDepots();
    }

    private void animateLatLngZoomToDepots() {
        // Bounds cannot be built without at least one point
        if (mDepotMarkers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(Marker marker : mDepotMarkers.values()) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        // With one depot the bounds shrink to a single point, so the fit just centres on it.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, PADDING);
        mMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Recorded only when the animation completes; a cancelled fit, such as one
                // interrupted by a gesture, keeps the earlier value.
                mapZoomLevelForDepots = mMap.getCameraPosition().zoom;
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, so attaching to any other context throws
        // ClassCastException.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Shows the device location layer while its built-in button is hidden, leaving
        // fabMyLocation to move to the device position.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setInfoWindowAdapter(new DepotInfoWindowAdapter(mActivity));
        // Rebuilds the depot from the marker snippet written in setupDepots and opens its action
        // dialog.
        mMap.setOnInfoWindowClickListener(marker -> {
            DepotsModel.ResponseBean.DepotlistInfoBean depotlistInfoBean =  gson.fromJson(
                    marker.getSnippet(), DepotsModel.ResponseBean.DepotlistInfoBean.class);
            if(null != depotlistInfoBean) {
                showSelectedDepotDialog(depotlistInfoBean);
            }
        });

        // Covers depots that arrived before the map; the flag is cleared so the markers are placed
        // once from here.
        if(setUpDepotsAfterMapReady) {
            setUpDepotsAfterMapReady = false;
            setupDepots(depotsList);
        }


    }

    /**
     * Consumes back only when zoomed in past the fitted view. For example, if the fit ended at
     * zoom 11 and the user is at 15, the camera refits and true is returned; at zoom 11 or below,
     * or with no map or markers, false hands back to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (null == mMap || mDepotMarkers.isEmpty()) {
            return false;
        }
        float currentMapZoomLevel = mMap.getCameraPosition().zoom;
        if(mapZoomLevelForDepots < currentMapZoomLevel) {
            animateLatLngZoomToDepots();
            return true;
        }
        return false;
    }
}
