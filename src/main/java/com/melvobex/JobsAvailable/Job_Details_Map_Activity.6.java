package com.melvobex.JobsAvailable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    Activity act;
    JobAvailableList.response.joblist_info model;
    CameraUpdate cu;
    LatLngBounds.Builder builder;
    ArrayList<Marker> markerList = new ArrayList<>();
    AppCompatImageView fabJobNote;
    private GoogleMap mMap;
    private Dialog dialog;
    private UserInfo userInfo;
    private Group linearCourierNotes;
    private Menu menu;
    private boolean lastVisibleRefresh;
    private boolean lastVisibleReassign;
    private String codNotes;
    private String collectedAmt;
    private TextView txtJobNote;
    private String travel_mode, travel_mode_draw;
    private String distanceText, durationText = "";
    private int durationValue = 0;
    private String distanceValue = "";
    int mBadgeItemCount = 0;
    public static boolean iscallReturnUndeliveredJob;


    private void setJobNote() {
        fabJobNote.setVisibility(View.GONE);

        // return_job_started == 0 selects the delivery note; any other value selects the return
        // note. An existing note is shown read-only with the note button visible. An empty note
        // leaves the text tappable for adding one.
        if (model.return_job_started == 0) {

            if (!TextUtils.isEmpty(model.delvr_note)) {
                txtJobNote.setEnabled(false);
                model.setDelvr_note(model.delvr_note);
                txtJobNote.setText(CommonUtilities.getHtmlText(getString(R.string.str_underline_text, model.delvr_note)));
                fabJobNote.setVisibility(View.VISIBLE);
            } else {
                txtJobNote.setText(getString(R.string.str_tap_to_add_job_note));
                txtJobNote.setEnabled(true);
            }

        } else {

            if (!TextUtils.isEmpty(model.return_delvr_note)) {
                txtJobNote.setEnabled(false);
                txtJobNote.setText(CommonUtilities.getHtmlText(getString(R.string.str_underline_text, model.return_delvr_note)));
                fabJobNote.setVisibility(View.VISIBLE);
            } else {
                txtJobNote.setText(getString(R.string.str_tap_to_add_job_note));
                txtJobNote.setEnabled(true);
                CommonUtilities.setFontFamily(act, txtJobNote, "Roboto-Black.ttf");
            }
        }



    }

    private void callReturnUndeliveredJob(int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        params.put("flag", String.valueOf(flag));

        ServerAccess.getResponse(act, "return_undelivered_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // On success the stored "RouteData" is cleared and the static flag is raised
                // before leaving the screen. Errors leave the screen unchanged.
                CommonUtilities.setPreference(act, "RouteData", "");
                Job_Details_Map_Activity.this.iscallReturnUndeliveredJob = true;
                onBackPressed();
                finish();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void showCourierNotes(boolean isJobsAvailable) {

        // Courier notes show only for available jobs whose c_note_display is 1.
        if (isJobsAvailable) {

            if (model.c_note_display == 1) {
                linearCourierNotes.setVisibility(View.VISIBLE);
            } else {
                linearCourierNotes.setVisibility(View.GONE);
            }

        } else linearCourierNotes.setVisibility(View.GONE);
    }

    private void setRefreshMenuVisible(boolean visible) {
        // The flag is stored even when the menu does not exist yet.
        lastVisibleRefresh = visible;

        if (menu != null && menu.findItem(R.id.action_refresh) != null) {
            menu.findItem(R.id.action_refresh).setVisible(visible);
        }

        if (menu != null && menu.findItem(R.id.action_print) != null) {
            menu.findItem(R.id.action_print).setVisible(visible);
        }

        if (menu != null && menu.findItem(R.id.action_chat) != null) {
            menu.findItem(R.id.action_chat).setVisible(visible);


            // Later rules override earlier ones. "0" always hides chat. With "1", a multileg job
            // with st_id 22 hides chat unless the stored "J_Status" is "23". assign_status "1"
            // shows chat again unless the intent carries "reassignId". Other values keep the
            // visibility passed in.
            if (model != null &&
                    model.chat_customer_driver.equals("0")) {
                menu.findItem(R.id.action_chat).setVisible(false);
            } else if (model != null && model.chat_customer_driver.equals("1")) {


                if (model.is_multileg == 1 && model.st_id == Integer.parseInt("22"))
                    menu.findItem(R.id.action_chat).setVisible(false);

                if (model.is_multileg == 1 && model.st_id == Integer.parseInt("22") && CommonUtilities.getPreference(act, "J_Status").equals("23")) {
                    menu.findItem(R.id.action_chat).setVisible(true);
                }


                if (model.assign_status.equals("1")) {
                    menu.findItem(R.id.action_chat).setVisible(true);
                    if (getIntent().hasExtra("reassignId"))
                        menu.findItem(R.id.action_chat).setVisible(false);
                }


                // The unread badge is updated only when chat is enabled ("1").
                mBadgeItemCount = model.total_unread_chat;
                setupBadge();
            }
        }
    }

    private void setReassignMenuVisible(boolean visible) {
        lastVisibleReassign = visible;

        if (menu != null && menu.findItem(R.id.action_reassign) != null) {
            menu.findItem(R.id.action_reassign).setVisible(visible);
        }

        // The edit item follows the reassign visibility.
        setEditMenuVisible(visible);
    }

    private void setEditMenuVisible(boolean visible) {
        if (menu != null && menu.findItem(R.id.action_edit_jobs) != null) {

            // Multileg jobs never show the edit item. Other jobs need allow_edit_job == 1 as well
            // as the requested visibility.
            if (model != null && model.is_multileg == 1) {
                menu.findItem(R.id.action_edit_jobs).setVisible(false);
            } else {
                menu.findItem(R.id.action_edit_jobs).setVisible(userInfo.response.user_info.allow_edit_job == 1 && visible);

            }
        }
    }

    private void callServiceForuserInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));

        ServerAccess.getResponse(act, "get_user_info", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                UserInfo info = new UserInfo().response(response);
                if (info.response.code == 200) {

                    // d_f == 1 blocks the screen with a dialog that cannot be cancelled and offers
                    // only the store update.
                    if (info.response.user_info.d_f == 1) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
                        alertDialogBuilder.setTitle(R.string.app_name);
                        alertDialogBuilder.setIcon(R.mipmap.app_icon);
                        alertDialogBuilder
                                .setMessage(info.response.user_info.message)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.str_update), (dialog, id) -> {
                                    dialog.cancel();
                                    Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToMarket);
                                        // The process exits once the store opens. If no store app
                                        // can handle the link, only a toast is shown.
                                        System.exit(0);
                                    } catch (ActivityNotFoundException e) {
                                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_unable_to_find_app));
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        if (!act.isFinishing()) {
                            alertDialog.show();
                        }
                    } else {
                        // Only a normal reply is cached under "U_Info" and replaces userInfo.
                        // Replies with a code other than 200 and errors leave the old value in
                        // place.
                        CommonUtilities.setPreference(act, "U_Info", response);
                        // keep the freshly received user info
                        userInfo = info;
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Below Android M, location permission is granted at install, so the client is built
        // without a runtime check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
            } else {
                checkLocationPermission();
            }
        } else {
            buildGoogleApiClient();
        }

        // The camera moves only after the map has loaded and only when markers exist. An
        // IllegalStateException from animateCamera is caught so a failed camera move does not end
        // the activity.
        mMap.setOnMapLoadedCallback(() -> {
            if (markerList != null && markerList.size() > 0) {
                try {
                    mMap.animateCamera(cu);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        // Markers and the route are drawn only when the intent has no "jobID" extra and all four
        // coordinates are non-null. Each marker also needs both of its own coordinates to be
        // non-empty.
        if (!getIntent().hasExtra("jobID") && model != null && model.fr_lat != null && model.fr_long != null &&
                model.to_lat != null && model.to_long != null) {

            if (!TextUtils.isEmpty(model.fr_lat) && !TextUtils.isEmpty(model.fr_long))
                setMarker(Double.parseDouble(model.fr_lat), Double.parseDouble(model.fr_long), getString(R.string.str_collect), BitmapDescriptorFactory.fromResource(R.mipmap.ic_collect));

            if (!TextUtils.isEmpty(model.to_lat) && !TextUtils.isEmpty(model.to_long))
                setMarker(Double.parseDouble(model.to_lat), Double.parseDouble(model.to_long), getString(R.string.str_destination), BitmapDescriptorFactory.fromResource(R.mipmap.ic_destination));

            drawPath(model.fr_lat, model.fr_long, model.to_lat, model.to_long);
        }
    }

    private void calculateDistance(String collection_latitude, String collection_longitude, String destination_latitude, String destination_longitude) {
        float distance = 0;
        try {

            float[] resultArray = new float[1];


            Location.distanceBetween(Double.parseDouble(collection_latitude),
                    Double.parseDouble(collection_longitude),
                    Double.parseDouble(destination_latitude),
                    Double.parseDouble(destination_longitude), resultArray);

            distance = (resultArray[0]);

        } catch (Exception e) {

            CommonUtilities.loge("JobDetailsMapActivity:" + e.getMessage());

        } finally {
            // This runs even when parsing fails, so a bad coordinate leaves distance at 0 and the
            // flow goes on to the completion screen. Distance is in meters; at or beyond
            // geofence_area a confirmation is asked for instead.
            if (distance >= userInfo.response.user_info.geofence_area) {

                showConfirmationDialogForDelivery();

            } else {

                startActivityForResult(new Intent(act, Job_Completed_Activity.class).putExtra("EXTRA_C_AMT",
                        collectedAmt).putExtra("EXTRA_COD_NOTE", codNotes), 1);
                setResult(RESULT_OK);
                visibleLayout();
            }
        }
    }

    private void getDistanceDurationForCollection(String collection_latitude, String collection_longitude,
                                                  String destination_latitude, String destination_longitude,
                                                  String callSource, boolean onlyForDeliveryAction) {
        String key = CommonUtilities.getSecurityPreference(act, "android_direction_eta");
        try {
            CommonUtilities.trackAppsFirebase(act, "DistanceDuration", new Bundle());
        } catch (Exception e) {

            CommonUtilities.loge(e.getMessage());
        }

        // Only the exact text "0.0" counts as a missing coordinate. Any other value is sent to the
        // Directions request as is. If a coordinate is "0.0", no request is made and the dialog
        // stays as it is.
        if (!collection_latitude.equals("0.0") && !collection_longitude.equals("0.0") &&
                !destination_latitude.equals("0.0") && !destination_longitude.equals("0.0")) {

            String url_distance = "https://maps.googleapis.com/maps/api/directions/json?" +
                    "origin=" + collection_latitude + "," + collection_longitude +
                    "&destination=" + destination_latitude + "," + destination_longitude +
                    "&sensor=false" + "&key=" + key + "&region=ie" + "&mode=driving";

            CommonUtilities.loge("Map URL >>>>> : " + url_distance);
            getString(url_distance, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                    try {

                        JSONObject jObject = new JSONObject(response);

                        JSONArray jsonRoutes = jObject.getJSONArray("routes");
                        if (jsonRoutes.length() > 0) {

                            JSONObject leg = jsonRoutes.getJSONObject(0)
                                    .getJSONArray("legs")
                                    .getJSONObject(0);

                            JSONObject jsonDistance = leg.getJSONObject("distance");
                            JSONObject jsonDuration = leg.getJSONObject("duration");

                            distanceText = jsonDistance.getString("text");
                            distanceValue = jsonDistance.getString("value"); // distance value is always in meter


                            durationText = jsonDuration.getString("text");
                            durationValue = jsonDuration.getInt("value");

                            // Build a readable duration in days, hours and minutes
                            String duration_txt = "";

                            // Splits the route duration in seconds into whole days, leftover hours
                            // and leftover minutes, dropping seconds. For example, 93780 s gives 1
                            // day, 26 - 24 = 2 hours and 1563 - 26*60 = 3 minutes, so "1 Day 2
                            // Hours 3 Mins ". A duration under 60 s gives an empty text.
                            int Days = (int) TimeUnit.SECONDS.toDays(durationValue);

                            long Hours = TimeUnit.SECONDS.toHours(durationValue) - (Days * 24);

                            long Minute = TimeUnit.SECONDS.toMinutes(durationValue)
                                    - (TimeUnit.SECONDS.toHours(durationValue) * 60);

                            if (Days > 0) duration_txt += "" + Days + (Days > 1 ? " Days " : " Day ");

                            if (Hours > 0) {
                                duration_txt += "" + Hours + (Hours > 1 ? " Hours " : " Hour ");
                            }

                            if (Minute > 0) {
                                duration_txt += "" + Minute + (Minute > 1 ? " Mins " : " Min ");
                            }


                            // close the dialog after get duration of job
                            if (!act.isFinishing()) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }

                            durationText = duration_txt;

                            if (onlyForDeliveryAction) {

                                // distanceValue holds meters as text, the same unit
                                // calculateDistance compares against geofence_area.
                                if (Integer.parseInt(distanceValue) >= userInfo.response.user_info.geofence_area) {

                                    showConfirmationDialogForDelivery();

                                } else {

                                    startActivityForResult(new Intent(act, Job_Completed_Activity.class).putExtra("EXTRA_C_AMT",
                                            collectedAmt).putExtra("EXTRA_COD_NOTE", codNotes), 1);
                                    setResult(RESULT_OK);
                                    visibleLayout();

                                }

                            } else {

                                // show dialog to send sms notification in both case either for Collection or Delivery.
                                if ("fromCollected".equalsIgnoreCase(callSource)) {

                                    ShowSendSMSDialog(getString(R.string.str_collected));

                                } else if ("fromDelivery".equalsIgnoreCase(callSource)) {

                                    ShowSendSMSDialog(getString(R.string.str_delivered));

                                }
                            }

                        } else {

                            // With no route found, the request is repeated once after travel_mode
                            // becomes "driving". When the mode is already "driving", the dialog
                            // closes and a not-found toast ends the attempt.
                            if ("driving".equals(travel_mode)) {

                                // close the dialog after get distance of job
                                if (!act.isFinishing()) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }

                                CommonUtilities.ShowCustomToast(act, getString(R.string.txt_distance_not_found));

                            } else {

                                // The dialog is left open here because the repeated request closes
                                // it.
                                travel_mode = "driving";

                                getDistanceDurationForCollection(collection_latitude, collection_longitude,
                                        destination_latitude, destination_longitude, callSource, onlyForDeliveryAction);

                            }

                        }
                    } catch (JSONException e) {

                        // close the dialog after get duration of job
                        if (!act.isFinishing()) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // close the dialog after get duration of job
                    if (!act.isFinishing()) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.str_check_both_location, Toast.LENGTH_LONG).show();
                }
            });


        }
    }

    private void drawPath(String collection_latitude, String collection_longitude, String destination_latitude, String destination_longitude) {

        // A stored encoded route is drawn without any Directions request. If decoding throws, the
        // code falls through to fetching the route.
        if (!TextUtils.isEmpty(model.route_waypoints)) {

            try {

                addPolylineInMap(CommonUtilities.decodePoly(model.route_waypoints));
                return;

            } catch (Exception e) {

                CommonUtilities.loge(e.getMessage());
            }
        }

        String key = CommonUtilities.getSecurityPreference(act, "android_draw_route");

        try {
            CommonUtilities.trackAppsFirebase(act, "DrawPath", new Bundle());
        } catch (Exception e) {

            CommonUtilities.loge(e.getMessage());
        }


        // The same "0.0" text check as for the distance request. Here a missing coordinate is
        // reported with a toast.
        if (!collection_latitude.equals("0.0") && !collection_longitude.equals("0.0") &&
                !destination_latitude.equals("0.0") && !destination_longitude.equals("0.0")) {

            String url_distance = "https://maps.googleapis.com/maps/api/directions/json?" +
                    "origin=" + collection_latitude + "," + collection_longitude +
                    "&destination=" + destination_latitude + "," + destination_longitude +
                    "&sensor=false" + "&key=" + key + "&region=ie" + "&mode=" + travel_mode_draw;

            CommonUtilities.loge("Map URL : " + url_distance);
            CommonUtilities.trackGoogleApiLogs(act, 2, "job_detail", key, model.job_id);
            getString(url_distance, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                    ArrayList<LatLng> arrayList = null;
                    try {

                        JSONObject jObject = new JSONObject(response);

                        JSONArray jsonRoutes = jObject.getJSONArray("routes");
                        if (jsonRoutes.length() > 0) {
                            JSONObject routes = jsonRoutes.getJSONObject(0);
                            JSONObject overview_polyline = routes.getJSONObject("overview_polyline");
                            String points = overview_polyline.getString("points");
                            arrayList = CommonUtilities.decodePoly(points);
                        } else {

                            // With no route found, drawing is repeated once in "driving" mode.
                            // arrayList stays null, so the polyline call below draws nothing for
                            // this attempt.
                            if (!"driving".equals(travel_mode_draw)) {
                                travel_mode_draw = "driving";
                                drawPath(collection_latitude, collection_longitude, destination_latitude, destination_longitude);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    addPolylineInMap(arrayList);

                }

                @Override
                public void onError(String error) {

                }
            });

        } else {
            Toast.makeText(getApplicationContext(), R.string.str_check_both_location, Toast.LENGTH_LONG).show();
        }
    }

    private void addPolylineInMap(ArrayList<LatLng> points) {
        if (points != null) {

            // Draws one two-point polyline per consecutive pair, so n points give n - 1 segments.
            // A list of zero or one point draws nothing.
            for (int i = 0; i < points.size() - 1; i++) {

                LatLng src = points.get(i);
                LatLng dest = points.get(i + 1);
                PolylineOptions lineOptions = new PolylineOptions().add(new LatLng(src.latitude, src.longitude),
                        new LatLng(dest.latitude, dest.longitude)).width(5).color(Color.BLACK).geodesic(true);

                // Draw one segment of the route
                mMap.addPolyline(lineOptions);
            }
        }
    }


    /**
     * Each call makes a new Volley queue. Success passes the raw body to the callback, and failure
     * passes only the error message.
     */
    public void getString(String REG_URL, final ServerAccess.VolleyCallback callback) {
        StringRequest postRequest = new StringRequest(Request.Method.GET, REG_URL,
                callback::onSuccess, error -> callback.onError(error.getMessage()));

        RequestQueue queue = Volley.newRequestQueue(act);
        queue.add(postRequest);

    }


}
