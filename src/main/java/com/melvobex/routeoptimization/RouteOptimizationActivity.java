/*
 * Shows the driver's pending stops as numbered pins on a map and as a bottom-sheet list. The data
 * comes from the job_route_optimize server call or from the response cached in the RouteData
 * preference. setData picks DropOffDataSet or WithOutDropOffDataSet from the user's route_status;
 * both prepend a you-are-here row at the device position, place markers, fill
 * mJobRouteOptimizeList and mListLatLng, and fit the camera. When the route_optimization
 * preference is "1", routeSorting splits mListLatLng into chunks, Download tasks store each
 * chunk's Directions polyline in map, and drawPath draws them once the last chunk arrives. Tapping
 * a row draws one path from the device through GetDirectionData.
 */
package com.melvobex.routeoptimization;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.melvobex.Adapter.RouteItemListingAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomModel;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.MyFirebaseMessagingService;
import com.melvobex.Config.PopupAdapter;
import com.melvobex.Config.ServerAccess;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.RouteOptimizeData;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for imgBack and imgRefresh, as the SupportMapFragment's ready
 * callback, and as the GoogleApiClient connection callbacks.
 */
public class RouteOptimizationActivity extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "RouteActivity";
    /**
     * Camera tilt and zoom used when a list row is tapped and the camera moves straight to one
     * point instead of fitting bounds.
     */
    private static final float TILT_ANGLE = 35;
    private static final float ZOOM_LEVEL = 19;
    /**
     * Static open flag. onCreate and onResume set it to 1; it goes back to 0 when the screen is
     * left through back, when the job-details screen is opened, and in onDestroy.
     */
    public static int isRouteActivityOpen;
    /**
     * The same object as this, kept as an Activity for the navigation helpers in CommonUtilities.
     */
    Activity act;
    private GoogleMap mMap;
    private Context mContext;
    /**
     * Last bounds camera update. onMapLoadedCallback replays it, so a fit that threw before the
     * map had a size is applied once the map has loaded.
     */
    private CameraUpdate cu;
    /**
     * The single black path from the device to a tapped stop. It is removed before a new one is
     * drawn and when row 0 is tapped, so at most one exists.
     */
    private Polyline polylineFromCurrent;
    /**
     * Travel mode sent to the Directions service, read from the t_mode preference. Download
     * switches it to "driving" for the rest of the activity's life when a chunk fails in another
     * mode.
     */
    private String travel_mode;
    private UserInfo userInfo;
    private TextView pageTitle;
    private RecyclerView recyclerViewStops;
    private ConstraintLayout constraintRouteItems;
    private RouteItemListingAdapter routeItemListingAdapter;
    // Device current location lat, lng
    private LatLng currentLatLng;
    // current location change and app foreground broadcast receivers
    private BroadcastReceiver broadcastReceiver, receiver;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView txtNextStopTitle, imgRefresh;
    private TextView txtTotalKm, lblTotalKm;
    private View viewTotalKm;
    private ImageView tbIsAvailable;
    /**
     * Each cooldown timer is non-null while its 60-second window runs. cTimer guards the refresh
     * button and cTimer_1 guards the availability toggle; setting them back to null is what allows
     * the next tap.
     */
    private CountDownTimer cTimer = null;
    private CountDownTimer cTimer_1 = null;
    /**
     * Key appended to every Directions URL, read from the security preferences.
     */
    private String directionKey;
    /**
     * "1" turns on three things: the chunked route polylines, the single path drawn on a row tap,
     * and caching of the server response. Any other value, empty included, turns all three off.
     */
    private String isRouteEnable = "";
    /**
     * Either "&avoid=tolls" or empty; appended after the key in both kinds of Directions URL.
     */
    private String tolls;
    private LatLngBounds.Builder builder;
    /**
     * Route points in request order for routeSorting. After each data load, index 0 is the device
     * row, followed by stops in list order (filtered by status in DropOffDataSet).
     */
    private List<LatLng> mListLatLng = new ArrayList<>();
    /**
     * Rows shown in the list. Row 0 is the synthetic current-location row with job id 0 and status
     * 0; the rest are the server's rows in server order. The adapter and both click callbacks
     * index into this list by position.
     */
    private List<RouteOptimizeData.ResponseBean.JobRouteOptimizeBean> mJobRouteOptimizeList = new ArrayList<>();
    /**
     * Once a row tap fills it, holds exactly two points: the device and the tapped stop.
     * drawSinglePath fits the camera to these two points.
     */
    private List<LatLng> currentLocationZoom = new ArrayList<>();
    /**
     * Zoom recorded after drawPath and after back refits the bounds. While the camera is zoomed in
     * beyond it, onBackPressed refits instead of leaving. Starts at 0.
     */
    private float map_zoom_level = 00;
    /**
     * The marker tagged with job id 0; the location receiver moves it to each new device position.
     */
    private Marker currentMarker = null;
    private String packageName = "com.google.android.apps.maps";
    private String toolTipText;
    /**
     * Progress dialog shown during server and Directions requests. Most callers check isFinishing
     * before showing or dismissing it.
     */
    private Dialog dialog;
    /**
     * Non-null while the info tooltip on cardInfo is open; the card click uses this to decide
     * between closing and showing.
     */
    private ViewTooltip.TooltipView tooltipView;
    private CardView cardInfo;
    /**
     * Every marker placed since the last data load. Used to fit camera bounds and to find a row's
     * marker on tap.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Map-app chooser sheet, kept in a field so back and onDestroy can cancel it.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Maps each chunk number to its encoded polyline. It is replaced with a new map at the start
     * of every routeSorting run.
     */
    Map<Integer, String> map = new HashMap<>();
    /**
     * Row and icon callbacks for the stop list. position is an index into mJobRouteOptimizeList as
     * it stands at click time, after any rows were pruned.
     */
    private RouteItemListingAdapter.OnRouteItemClickListener mRouteItemClickListener = new RouteItemListingAdapter.OnRouteItemClickListener() {
        @Override
        public void onClick(int position, int status) {
            // Collapsing the sheet first leaves the map visible for the camera move or path that
            // follows.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Parses the row's coordinates. getLat and getLongX hold text, so a non-numeric value
            // throws NumberFormatException here.
            LatLng latLng = new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(position).getLat()),
                    Double.parseDouble(mJobRouteOptimizeList.get(position).getLongX()));
            // Row 0 is the synthetic current-location row, so tapping it only clears any single
            // path and flies the camera to the device.
            if (position == 0) {
                if (polylineFromCurrent != null)
                    polylineFromCurrent.remove();
                // A broadcast position with a zero latitude or longitude counts as unknown and
                // falls back to GpsTracker's fix.
                LatLng temp = (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) ? new LatLng(currentLatLng.latitude, currentLatLng.longitude) :
                        new LatLng(GpsTracker.getInstance(getApplication()).getLatitude(), GpsTracker.getInstance(getApplication()).getLongitude());
                CameraPosition cp = CameraPosition.builder().zoom(ZOOM_LEVEL).target(temp).tilt(TILT_ANGLE).build();
                cu = CameraUpdateFactory.newCameraPosition(cp);
                mMap.animateCamera(cu);
            } else {
                if ("1".equals(isRouteEnable)) {
                    if (markerList != null && !markerList.isEmpty()) {
                        // Rows can be removed after their markers are placed, so the marker is
                        // found by its job id tag and position rather than by row index.
                        for (Marker rowMarker : markerList) {
                            if (Objects.equals(rowMarker.getTag(), mJobRouteOptimizeList.get(position).getJob_id())
                                    && rowMarker.getPosition().equals(latLng)) {
                                rowMarker.showInfoWindow();
                                break;
                            }
                        }
                    }

                    // The origin comes from GpsTracker directly, not from currentLatLng. Example
                    // query: origin=51.5,-0.1&destination=51.6,-0.2&mode=driving, after which the
                    // key and the tolls suffix are appended.
                    String options = "origin=" + GpsTracker.getInstance(getApplication()).getLatitude() + "," + GpsTracker.getInstance(getApplication()).getLongitude();
                    //origin
                    options += "&" + "destination=" + mJobRouteOptimizeList.get(position).getLat() + "," + mJobRouteOptimizeList.get(position).getLongX();
                    options += "&" + "mode=" + travel_mode;

                    String url = CommonUtilities.getMapsUrl() + "maps/api/directions/json?" + options + "&key=" + directionKey + tolls;
                    Log.d(TAG, "onClick: URL" + options);
                    // Reset to two points so the camera fit after drawing covers just the device
                    // and this stop.
                    currentLocationZoom.clear();
                    if (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) {
                        currentLocationZoom.add(new LatLng(currentLatLng.latitude, currentLatLng.longitude));
                    } else {
                        currentLocationZoom.add(new LatLng(GpsTracker.getInstance(getApplication()).getLatitude(), GpsTracker.getInstance(getApplication()).getLongitude()));
                    }
                    currentLocationZoom.add(latLng);
                    if (!isFinishing()) {
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }

                    // Records the Directions call with the API-usage logger before the request is
                    // sent.
                    CommonUtilities.trackGoogleApiLogs(RouteOptimizationActivity.this,
                            2, "route_optimisation_for_job", directionKey, "");
                    // The download runs on AsyncTask's background thread; drawing and dialog
                    // dismissal happen in onPostExecute on the main thread.
                    new GetDirectionData().execute(url);
                } else {
                    // With route optimization off, a tap only moves the camera to the stop at
                    // ZOOM_LEVEL and TILT_ANGLE.
                    CameraPosition cp = CameraPosition.builder().zoom(ZOOM_LEVEL).target(latLng).tilt(TILT_ANGLE).build();
                    cu = CameraUpdateFactory.newCameraPosition(cp);
                    mMap.animateCamera(cu);
                }
            }
        }

        @Override
        public void onMapIconClick(int pos) {
            try {
                if ((CommonUtilities.isPackageInstalled(act, CommonUtilities.packageName)) && (CommonUtilities.isPackageInstalled(act, CommonUtilities.packageNameWaze))) {
                    Log.e("JD", "onClick: imgViewMapFrom both app install");
                    showBottomSheetMapSelection(mJobRouteOptimizeList.get(pos).getLat(), mJobRouteOptimizeList.get(pos).getLongX());
                } else if (CommonUtilities.isPackageInstalled(act, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapFrom " + CommonUtilities.packageName + " app install");
                    if (mJobRouteOptimizeList != null && mJobRouteOptimizeList.get(pos) != null) {
                        String url = "http://maps.google.com/maps?daddr=" + mJobRouteOptimizeList.get(pos).getLat() + "," + mJobRouteOptimizeList.get(pos).getLongX();
                        CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(act, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (mJobRouteOptimizeList != null && mJobRouteOptimizeList.get(pos) != null) {
                        String url = "geo:" + mJobRouteOptimizeList.get(pos).getLat() + "," + mJobRouteOptimizeList.get(pos).getLongX();
                        CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (mJobRouteOptimizeList != null && mJobRouteOptimizeList.get(pos) != null) {
                        String url = "http://maps.google.com/maps?daddr=" + mJobRouteOptimizeList.get(pos).getLat() + "," + mJobRouteOptimizeList.get(pos).getLongX();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapFrom Exception:", e);
                e.printStackTrace();
                String url = "http://maps.google.com/maps?daddr=" + mJobRouteOptimizeList.get(pos).getLat() + "," + mJobRouteOptimizeList.get(pos).getLongX();
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageName);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_optimization);
        mContext = RouteOptimizationActivity.this;
        act = this;
        imgRefresh = findViewById(R.id.imgRefresh);
        cardInfo = findViewById(R.id.cardInfo);
        tbIsAvailable = findViewById(R.id.tbIsAvailable);
        travel_mode = CommonUtilities.getPreference(mContext, "t_mode");
        isRouteEnable = CommonUtilities.getPreference(mContext, "route_optimization");
        directionKey = CommonUtilities.getSecurityPreference(mContext, "direction_key");
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
        // avoid_tolls equal to 1 adds the avoid=tolls parameter to every Directions request.
        if (userInfo != null && userInfo.response.user_info.avoid_tolls == 1) {
            tolls = "&avoid=tolls";
        } else {
            tolls = "";
        }
        // The info card toggles its tooltip, and a second tap closes the open one. autoHide is
        // false, so the tooltip stays up until it or the card is tapped or the map is tapped.
        cardInfo.setOnClickListener(view -> {
            if (tooltipView != null) {
                tooltipView.close();
                tooltipView = null;
            } else {
                tooltipView = ViewTooltip.on(this, cardInfo).autoHide(false, 1000).corner(20).clickToHide(true)
                        .position(ViewTooltip.Position.LEFT)
                        .color(getResources().getColor(R.color.colorPrimary))
                        .textColor(getResources().getColor(R.color.white))
                        .text(getString(R.string.txt_sign_on_pin))
                        .show();
            }
        });
        // Starting position from GpsTracker; the location receiver replaces it on each update.
        currentLatLng = new LatLng(GpsTracker.getInstance(getApplication()).getLatitude(),
                GpsTracker.getInstance(getApplication()).getLongitude());
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Missing extras default to 0. The rest of the class treats 0 as an unknown
                // position and replaces it with GpsTracker's fix.
                currentLatLng = new LatLng(intent.getDoubleExtra("Latitude", 0), intent.getDoubleExtra("Longitude", 0));
                if (currentMarker != null)
                    currentMarker.setPosition(currentLatLng);
            }
        };
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The notification flag is reset after use, so each notification triggers at most
                // one refresh when the app comes to the foreground.
                if (MyFirebaseMessagingService.isNotification == 1) {
                    showToastForChangeDetected();
                    MyFirebaseMessagingService.isNotification = 0;
                }
            }
        };
        // Both actions are prefixed with the package name; onDestroy unregisters both receivers.
        CommonUtilities.registerOwnReceiver(this, broadcastReceiver, new IntentFilter(getPackageName() + ".currentLocation"));
        CommonUtilities.registerOwnReceiver(this, receiver, new IntentFilter(getPackageName() + ".onforeground"));
        initView();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapRoute);
        // onMapReady is called back on the main thread once the map is available.
        mapFragment.getMapAsync(RouteOptimizationActivity.this);
        isRouteActivityOpen = 1;
        // initialize the progress dialog
        dialog = new Dialog(mContext);
        if (!TextUtils.isEmpty(CommonUtilities.getPreference(mContext, "RouteData"))) {
            String response = CommonUtilities.getPreference(mContext, "RouteData");
            if (mMap != null) {
                setData(response);
            }
        } else {
            // No cached route, so a fresh one is fetched from the server.
            callServiceForRouteOptimize();
        }

        // Availability toggle with a 60-second cooldown. route_status is flipped locally before
        // the request so ApiUpdateRoute's success handler can show the new icon; its error handler
        // flips it back.
        tbIsAvailable.setOnClickListener(view -> {
            if (cTimer_1 == null) {
                startTimer_1();
                if (userInfo.response.user_info.getRoute_status() == 1) {
                    userInfo.response.user_info.setRoute_status(0);
                    ApiUpdateRoute("0");
                } else {
                    userInfo.response.user_info.setRoute_status(1);
                    ApiUpdateRoute("1");

                }
            } else {
                CommonUtilities.ShowCustomToast(mContext, getString(R.string.try_after_one_minute));
            }
        });

        // The icon reflects the stored route_status at startup.
        if (userInfo != null) {
            if (userInfo.response.user_info.getRoute_status() == 1) {
                tbIsAvailable.setImageResource(R.mipmap.avilable);
            } else {
                tbIsAvailable.setImageResource(R.mipmap.unavilable);
            }

        }
        // The shared CustomModel's next-click callback triggers the same refresh, with a toast.
        CustomModel.getInstance().setOnNextClickListener(mOnNextFragClickListener);
        imgRefresh.setOnClickListener(this);
        // Registers onMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Sends the new route_status to update_route. On success, the icon follows the already-flipped
     * local value and the route is reloaded, because setData chooses its layout from route_status.
     * On error, the local value goes back: a failed "1" restores 0 and a failed "0" restores 1.
     */
    private void ApiUpdateRoute(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("route_status", status);
        ServerAccess.getResponse(act, "update_route", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                if (userInfo.response.user_info.getRoute_status() == 1) {
                    tbIsAvailable.setImageResource(R.mipmap.avilable);
                } else {
                    tbIsAvailable.setImageResource(R.mipmap.unavilable);
                }
                callServiceForRouteOptimize();

            }

            @Override
            public void onError(String error) {
                userInfo.response.user_info.setRoute_status("1".equals(status) ? 0 : 1);
                CommonUtilities.ShowCustomToast(mContext, error);
            }
        });
    }

    void startTimer() {
        // 60-second window. onTick does nothing, and onFinish clears the field so the refresh
        // button works again. onPause also cancels it, so leaving the screen ends the cooldown
        // early.
        cTimer = new CountDownTimer(60000, 1000) {
            // 1000 = 1 second interval
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                cancelTimer();
            }
        };
        cTimer.start();
    }

    void startTimer_1() {
        // Same 60-second window, for the availability toggle.
        cTimer_1 = new CountDownTimer(60000, 1000) {
            // 1000 = 1 second interval
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                cancelTimer_1();
            }
        };
        cTimer_1.start();
    }

    void cancelTimer() {
        // Cancelling and nulling together end the window; null is the value the click handlers
        // check.
        if (cTimer != null) {
            cTimer.cancel();
            cTimer = null;
        }
    }

    void cancelTimer_1() {
        if (cTimer_1 != null) {
            cTimer_1.cancel();
            cTimer_1 = null;
        }
    }

    /**
     * Called through CustomModel; refreshes with the change-detected toast.
     */
    private CustomModel.onNextFragClickListener mOnNextFragClickListener = () -> showToastForChangeDetected();


    /**
     * Skipped while the activity is finishing, so no request starts during teardown.
     */
    private void showToastForChangeDetected() {
        if (!isFinishing()) {
            CommonUtilities.ShowCustomToast(mContext, getString(R.string.txt_route_change_detected_wait_while_we_refresh));
            callServiceForRouteOptimize();
        }
    }

    /**
     * Handler for AppEvents id 2. Unlike showToastForChangeDetected, it does not check
     * isFinishing.
     */
    private void showDialogForChangeDetected() {

        CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_route_refresh));
        callServiceForRouteOptimize();
    }

    /**
     * Requests the optimized route for the company and vehicle in the C_I and V_ID preferences,
     * with j_type 2 and the device coordinates; each coordinate falls back to GpsTracker when it
     * is zero. The non-cancelable dialog stays up until the data methods or a Download dismiss it.
     */
    private void callServiceForRouteOptimize() {
        if (!isFinishing()) {
            if (dialog != null && (!dialog.isShowing())) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(mContext, "C_I"));
        params.put("v_id", CommonUtilities.getPreference(mContext, "V_ID"));
        params.put("d_lat", String.valueOf(currentLatLng.latitude != 0 ? currentLatLng.latitude : GpsTracker.getInstance(getApplication()).getLatitude()));
        params.put("d_long", String.valueOf(currentLatLng.longitude != 0 ? currentLatLng.longitude : GpsTracker.getInstance(getApplication()).getLongitude()));
        params.put("j_type", "2");
        ServerAccess.getResponse(RouteOptimizationActivity.this, "job_route_optimize", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // DropOffDataSet appends to add_lat_long and current_status and numbers pins from
                // position. These must start empty and at 0, or pin numbers would continue from
                // the previous load.
                position = 0;
                add_lat_long.clear();
                current_status.clear();
                RouteOptimizationActivity.this.setData(response);
            }

            @Override
            public void onError(String error) {
                // A failed route request dismisses the dialog and closes the screen.
                if (!isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                finish();
            }
        });
    }

    /**
     * Chooses the layout from the user's route_status. 1 uses DropOffDataSet, which prunes rows
     * and numbers only some stops; any other value uses WithOutDropOffDataSet.
     */
    private void setData(String response) {
        if (userInfo.response.user_info.getRoute_status() == 1) {
            DropOffDataSet(response);
        } else {
            WithOutDropOffDataSet(response);
        }
    }

    /**
     * Full-list layout, where every row is numbered by its list index. Code 200 with rows rebuilds
     * the list, pins and camera. Code 200 with no rows clears the cache and finishes with
     * RESULT_OK. Any other code clears the cache and the map, then finishes with RESULT_OK after
     * the server message is acknowledged.
     */
    private void WithOutDropOffDataSet(String response) {
        routeOptimizeData = new Gson().fromJson(response, RouteOptimizeData.class);
        mListLatLng = new ArrayList<>();
        mJobRouteOptimizeList = new ArrayList<>();
        if (routeOptimizeData.getResponse().getCode() == 200) {

            // mMap.clear removes the old markers and polylines. A null map leaves markers
            // unplaced, because setMarker also needs mMap.
            if (mMap != null)
                mMap.clear();
            if (routeOptimizeData.getResponse().getJob_route_optimize().size() > 0) {
                // The response is cached only when route optimization is on. onMapReady reuses the
                // cache, and onResume skips the server call while it is filled.
                if ("1".equals(isRouteEnable))
                    CommonUtilities.setPreference(mContext, "RouteData", response);
                // Synthetic first row at the device. Its job id 0 marks it for the info-window
                // handler and setMarker, and its index 0 marks it for the row click handler.
                RouteOptimizeData.ResponseBean.JobRouteOptimizeBean obj = new RouteOptimizeData.ResponseBean.JobRouteOptimizeBean();
                obj.setJob_id(0);
                obj.setLocation_name(getString(R.string.txt_you_are_here));
                if (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) {
                    obj.setLat("" + currentLatLng.latitude);
                    obj.setLongX("" + currentLatLng.longitude);
                } else {
                    obj.setLat("" + GpsTracker.getInstance(getApplication()).getLatitude());
                    obj.setLongX("" + GpsTracker.getInstance(getApplication()).getLongitude());
                }
                obj.setStatus(0);
                obj.setStatus_label(getString(R.string.str_current_location));
                mJobRouteOptimizeList.add(obj);
                mJobRouteOptimizeList.addAll(routeOptimizeData.getResponse().getJob_route_optimize());
                // calculate total kilometer
                double totalDistance = 0.0;

                // Sums the server distances from index 1, skipping the synthetic row; null
                // distances add nothing. Example: 2.5, null and 1.0 give 3.5.
                for (int i = 1; i < mJobRouteOptimizeList.size(); i++) {
                    if (mJobRouteOptimizeList.get(i).getDistance() != null) {
                        totalDistance += mJobRouteOptimizeList.get(i).getDistance();
                    }
                }

                // A total of 0, including when every distance is null, hides the total row.
                if (totalDistance > 0) {
                    txtTotalKm.setVisibility(View.VISIBLE);
                    lblTotalKm.setVisibility(View.VISIBLE);
                    viewTotalKm.setVisibility(View.VISIBLE);
                    // distance_unit 2 selects miles, singular at 1 or less: 0.8 shows "Mile" and
                    // 1.2 shows "Miles". Every other unit shows "KM".
                    if (userInfo.response.user_info.distance_unit == 2) {
                        if (totalDistance > 1)
                            txtTotalKm.setText(getString(R.string.str_total_km, (float) totalDistance, "Miles"));
                        else
                            txtTotalKm.setText(getString(R.string.str_total_km, (float) totalDistance, "Mile"));

                    } else {
                        txtTotalKm.setText(getString(R.string.str_total_km, (float) totalDistance, "KM"));
                    }

                } else {
                    txtTotalKm.setVisibility(View.GONE);
                    lblTotalKm.setVisibility(View.GONE);
                    viewTotalKm.setVisibility(View.GONE);

                }

                // A new adapter per load, bound to the new list.
                routeItemListingAdapter = new RouteItemListingAdapter(mContext, mJobRouteOptimizeList, mRouteItemClickListener);
                recyclerViewStops.setAdapter(routeItemListingAdapter);

                // mMap.clear already removed the old Marker objects from the map, so the list
                // restarts empty.
                markerList.clear();
                for (int i = 0; i < mJobRouteOptimizeList.size(); i++) {
                    String destinationRow = mJobRouteOptimizeList.get(i).getStatus_label();
                    int listSize = 0;
                    String recuringCount = "";
                    // Pin numbers here are row indices. For a stop with a non-zero status,
                    // getRecurringAddresses lists later rows at the same coordinates, and two or
                    // more numbers give the pin a star. Example: rows 2 and 5 share coordinates,
                    // row 2 has status 1 and row 5 status 2, so row 2 gets "(2,5)", pin "2*" and
                    // title "label (2,5)".
                    if (i > 0 && mJobRouteOptimizeList.get(i).getStatus() != 0) {
                        recuringCount = getRecurringAddresses(i);
                        listSize = !TextUtils.isEmpty(recuringCount) ? recuringCount.split(",").length : 0;
                        destinationRow = destinationRow + " " + recuringCount;
                    }
                    String name = listSize > 1 ? i + "*" : String.valueOf(i);

                    ExtraMarkerData metaData = new ExtraMarkerData();
                    metaData.is_multidrop = mJobRouteOptimizeList.get(i).getIs_multidrop();
                    metaData.status = mJobRouteOptimizeList.get(i).getStatus();
                    metaData.p_job_id = mJobRouteOptimizeList.get(i).getP_job_id();
                    metaData.st_id = mJobRouteOptimizeList.get(i).getSt_id();

                    // Status 1 uses icon_02. Any other non-zero status uses route_dest, or
                    // un_route_dest when st_id is 7. Status 0 rows, including the synthetic row,
                    // get no pin but still join mListLatLng.
                    if (mJobRouteOptimizeList.get(i).getStatus() == 1) {
                        setMarker(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX()),
                                mJobRouteOptimizeList.get(i).getLocation_name(),
                                getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.icon_02)),
                                mJobRouteOptimizeList.get(i).getJob_id(), destinationRow, listSize, i, recuringCount, metaData);
                    } else if (mJobRouteOptimizeList.get(i).getStatus() != 0) {
                        BitmapDescriptor descriptor = getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.route_dest));
                        if ("7".equals(String.valueOf(mJobRouteOptimizeList.get(i).st_id))) {
                            descriptor = getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.un_route_dest));
                        }
                        setMarker(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX()),
                                mJobRouteOptimizeList.get(i).getLocation_name(),
                                descriptor,
                                mJobRouteOptimizeList.get(i).getJob_id(), destinationRow, listSize, i, recuringCount, metaData);
                    }
                    // Every row, pinned or not, becomes a route point, so the chunked route starts
                    // at the device.
                    mListLatLng.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()),
                            Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                }
                // Bounds cover the device and every pin, so build never sees an empty builder.
                // Animating a newLatLngBounds update with 200 px padding throws
                // IllegalStateException before the map has a size; that is swallowed, and
                // onMapLoadedCallback replays cu.
                builder = new LatLngBounds.Builder();
                if (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) {
                    builder.include(new LatLng(currentLatLng.latitude, currentLatLng.longitude));
                } else {
                    builder.include(new LatLng(GpsTracker.getInstance(getApplication()).getLatitude(), GpsTracker.getInstance(getApplication()).getLongitude()));
                }
                for (Marker markerOptions : markerList) {
                    builder.include(markerOptions.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                    if (mMap != null)
                        mMap.animateCamera(cu);
                } catch (IllegalStateException e) {

                }
                // With route optimization on, the dialog stays up until Download reports the last
                // chunk or a failure; otherwise it closes here.
                if ("1".equals(isRouteEnable)) {
                    routeSorting();
                } else {
                    if (!isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

            } else {
                // No stops left: the cache is cleared and the caller gets RESULT_OK.
                CommonUtilities.setPreference(mContext, "RouteData", "");
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Error code from the server: the message is shown in an alert, and confirming it
            // closes the screen with RESULT_OK.
            CommonUtilities.setPreference(mContext, "RouteData", "");
            if (!isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (mMap != null)
                mMap.clear();
            if (!isFinishing()) {
                CommonUtilities.alertdialog(mContext, routeOptimizeData.getResponse().getMsg(), (dialog, which) -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }
    }

    /**
     * Drop-off layout, used when route_status is 1. It differs from WithOutDropOffDataSet in three
     * ways: pins are numbered with a running counter over only the route-point rows, only some
     * rows get pins and route points, and some rows are pruned from the list after the pins are
     * placed. The success, empty and error outcomes match the other method.
     */
    private void DropOffDataSet(String response) {
        routeOptimizeData = new Gson().fromJson(response, RouteOptimizeData.class);
        mListLatLng = new ArrayList<>();
        mJobRouteOptimizeList = new ArrayList<>();
        if (routeOptimizeData.getResponse().getCode() == 200) {
            if (mMap != null)
                mMap.clear();
            if (routeOptimizeData.getResponse().getJob_route_optimize().size() > 0) {
                if ("1".equals(isRouteEnable))
                    CommonUtilities.setPreference(mContext, "RouteData", response);
                RouteOptimizeData.ResponseBean.JobRouteOptimizeBean obj = new RouteOptimizeData.ResponseBean.JobRouteOptimizeBean();
                obj.setJob_id(0);
                obj.setLocation_name(getString(R.string.txt_you_are_here));
                if (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) {
                    obj.setLat("" + currentLatLng.latitude);
                    obj.setLongX("" + currentLatLng.longitude);
                } else {
                    obj.setLat("" + GpsTracker.getInstance(getApplication()).getLatitude());
                    obj.setLongX("" + GpsTracker.getInstance(getApplication()).getLongitude());
                }
                obj.setStatus(0);
                obj.setStatus_label(getString(R.string.str_current_location));
                mJobRouteOptimizeList.add(obj);
                mJobRouteOptimizeList.addAll(routeOptimizeData.getResponse().getJob_route_optimize());
                // calculate total kilometer
                double totalDistance = 0.0;

                for (int i = 1; i < mJobRouteOptimizeList.size(); i++) {
                    if (mJobRouteOptimizeList.get(i).getDistance() != null) {
                        totalDistance += mJobRouteOptimizeList.get(i).getDistance();
                    }
                }

                if (totalDistance > 0) {
                    txtTotalKm.setVisibility(View.VISIBLE);
                    lblTotalKm.setVisibility(View.VISIBLE);
                    viewTotalKm.setVisibility(View.VISIBLE);
                    if (userInfo.response.user_info.distance_unit == 2) {
                        if (totalDistance > 1)
                            txtTotalKm.setText(getString(R.string.str_total_km, (float) totalDistance, "Miles"));
                        else
                            txtTotalKm.setText(getString(R.string.str_total_km, (float) totalDistance, "Mile"));

                    } else {
                        txtTotalKm.setText(getString(R.string.str_total_km, (float) totalDistance, "KM"));
                    }

                } else {
                    txtTotalKm.setVisibility(View.GONE);
                    lblTotalKm.setVisibility(View.GONE);
                    viewTotalKm.setVisibility(View.GONE);

                }

                routeItemListingAdapter = new RouteItemListingAdapter(mContext, mJobRouteOptimizeList, mRouteItemClickListener);
                recyclerViewStops.setAdapter(routeItemListingAdapter);

                markerList.clear();

                // Builds the parallel lists add_lat_long and current_status, in list order, from
                // rows with status 1 or with status 2 and st_id 6. getRecurringAddresses1 indexes
                // these lists by the counter position.
                for (int i = 0; i < mJobRouteOptimizeList.size(); i++) {
                    if (mJobRouteOptimizeList.get(i).getStatus() == 1) {
                        add_lat_long.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                        current_status.add(mJobRouteOptimizeList.get(i).getStatus());
                    } else if ((mJobRouteOptimizeList.get(i).getStatus() == 2) && (mJobRouteOptimizeList.get(i).st_id == 6)) {
                        add_lat_long.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                        current_status.add(mJobRouteOptimizeList.get(i).getStatus());
                    }
                }

                for (int i = 0; i < mJobRouteOptimizeList.size(); i++) {
                    String destinationRow = mJobRouteOptimizeList.get(i).getStatus_label();
                    int listSize = 0;
                    String recuringCount = "";
                    Log.e("Tag", "Check Job ID :: " + mJobRouteOptimizeList.get(i).getJob_id() + "::ST_ID::" + mJobRouteOptimizeList.get(i).st_id);
                    // The same rows take the next counter value. getRecurringAddresses1 runs with
                    // the 0-based position, and the increment makes the pin name 1-based. Example:
                    // rows with status 1, then status 2 and st_id 6, then status 1 get pins "1",
                    // "2" and "3". Other rows reuse the latest counter value for their name.
                    if (mJobRouteOptimizeList.get(i).getStatus() == 1) {
                        recuringCount = getRecurringAddresses1(position);
                        position++;
                        listSize = !TextUtils.isEmpty(recuringCount) ? recuringCount.split(",").length : 0;
                        destinationRow = destinationRow + " " + recuringCount;
                    } else if ((mJobRouteOptimizeList.get(i).getStatus() == 2) && (mJobRouteOptimizeList.get(i).st_id == 6)) {
                        recuringCount = getRecurringAddresses1(position);
                        position++;
                        listSize = !TextUtils.isEmpty(recuringCount) ? recuringCount.split(",").length : 0;
                        destinationRow = destinationRow + " " + recuringCount;
                    }
                    // A star marks a pin that shares its coordinates with at least one later
                    // route-point row.
                    String name = listSize > 1 ? position + "*" : String.valueOf(position);

                    ExtraMarkerData metaData = new ExtraMarkerData();
                    metaData.is_multidrop = mJobRouteOptimizeList.get(i).getIs_multidrop();
                    metaData.status = mJobRouteOptimizeList.get(i).getStatus();
                    metaData.p_job_id = mJobRouteOptimizeList.get(i).getP_job_id();
                    metaData.st_id = mJobRouteOptimizeList.get(i).getSt_id();

                    // Status 1 rows get an icon_02 pin and a route point. Status 0 rows, the
                    // synthetic one included, get only a route point. Other rows, when
                    // route_status is 1, get a pin and a route point only for st_id 6 or 23.
                    if (mJobRouteOptimizeList.get(i).getStatus() == 1) {
                        setMarker(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX()),
                                mJobRouteOptimizeList.get(i).getLocation_name(),
                                getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.icon_02)),
                                mJobRouteOptimizeList.get(i).getJob_id(), destinationRow, listSize, i, recuringCount, metaData);
                        mListLatLng.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                    } else if (mJobRouteOptimizeList.get(i).getStatus() == 0) {
                        mListLatLng.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                    } else if (userInfo.response.user_info.getRoute_status() == Integer.parseInt("1")) {
                        if ((mJobRouteOptimizeList.get(i).st_id == Integer.parseInt("6")) || (mJobRouteOptimizeList.get(i).st_id == Integer.parseInt("23"))) {
                            BitmapDescriptor descriptor = getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.route_dest));
                            if ("7".equals(String.valueOf(mJobRouteOptimizeList.get(i).st_id))) {
                                descriptor = getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.un_route_dest));
                            }
                            setMarker(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX()),
                                    mJobRouteOptimizeList.get(i).getLocation_name(),
                                    descriptor,
                                    mJobRouteOptimizeList.get(i).getJob_id(), destinationRow, listSize, i, recuringCount, metaData);
                            mListLatLng.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                        }
                    } else {
                        BitmapDescriptor descriptor = getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.route_dest));
                        if ("7".equals(String.valueOf(mJobRouteOptimizeList.get(i).st_id))) {
                            descriptor = getBitmapDescriptorFromClass(name, AppCompatResources.getDrawable(mContext, R.mipmap.un_route_dest));
                        }
                        setMarker(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX()),
                                mJobRouteOptimizeList.get(i).getLocation_name(),
                                descriptor,
                                mJobRouteOptimizeList.get(i).getJob_id(), destinationRow, listSize, i, recuringCount, metaData);
                        mListLatLng.add(new LatLng(Double.parseDouble(mJobRouteOptimizeList.get(i).getLat()), Double.parseDouble(mJobRouteOptimizeList.get(i).getLongX())));
                    }

                }

                // Prunes rows after their pins were placed with the old indices. Removed: status 2
                // rows whose st_id is neither 6 nor 23, status 3 rows, and, from index 1 on, rows
                // with multidrop "1", status 2 and st_id 4.
                if (userInfo.response.user_info.getRoute_status() == 1) {
                    for (int i = 0; i < mJobRouteOptimizeList.size(); i++) {

                        // Stepping back after a removal keeps the next row from being skipped.
                        if ((mJobRouteOptimizeList.get(i).getStatus() == 2) && (mJobRouteOptimizeList.get(i).st_id != 6) && (mJobRouteOptimizeList.get(i).st_id != 23)) {
                            mJobRouteOptimizeList.remove(i--);
                            continue;
                        }
                        try {
                            if (mJobRouteOptimizeList.get(i).getStatus() == 3) {
                                mJobRouteOptimizeList.remove(i--);
                            }
                        } catch (Exception ignore) {
                        }

                    }


                    // Starts at 1, so the synthetic row is never examined.
                    for (int i = 1; i < mJobRouteOptimizeList.size(); i++) {
                        if ((mJobRouteOptimizeList.get(i).is_multidrop.equals("1")) && (mJobRouteOptimizeList.get(i).getStatus() == 2) && (mJobRouteOptimizeList.get(i).st_id == 4)) {
                            mJobRouteOptimizeList.remove(i--);


                        }
                    }
                }

                // Same camera fit as in WithOutDropOffDataSet, over every pin placed before
                // pruning.
                builder = new LatLngBounds.Builder();
                if (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) {
                    builder.include(new LatLng(currentLatLng.latitude, currentLatLng.longitude));
                } else {
                    builder.include(new LatLng(GpsTracker.getInstance(getApplication()).getLatitude(), GpsTracker.getInstance(getApplication()).getLongitude()));
                }
                for (Marker markerOptions : markerList) {
                    builder.include(markerOptions.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                    if (mMap != null)
                        mMap.animateCamera(cu);
                } catch (IllegalStateException e) {

                }
                if ("1".equals(isRouteEnable)) {
                    routeSorting();
                } else {
                    if (!isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

            } else {
                CommonUtilities.setPreference(mContext, "RouteData", "");
                setResult(RESULT_OK);
                finish();
            }
        } else {
            CommonUtilities.setPreference(mContext, "RouteData", "");
            if (!isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (mMap != null)
                mMap.clear();
            if (!isFinishing()) {
                CommonUtilities.alertdialog(mContext, routeOptimizeData.getResponse().getMsg(), (dialog, which) -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }
    }

    /**
     * Grouping for drop-off pins. Scans add_lat_long after position for entries with exactly equal
     * latitude and longitude, recording their 1-based numbers as pickups (status 1) or drops
     * (status 2 or 3). If any match, position+1 goes first in the list matching its own status,
     * toolTipText gets the labelled groups, and the sorted numbers come back in parentheses. With
     * no match, or a position past the end, it returns "".
     */
    private String getRecurringAddresses1(int position) {
        List<Integer> pick = new ArrayList<>();
        List<Integer> drop = new ArrayList<>();

        String Pickup = getString(R.string.txt_pickup_small);
        String Drop = getString(R.string.txt_drop_small);
        // Numbers are 1-based to match the pin names, which are counter values taken after the
        // increment.
        int add_first = position + 1;
        // Only later entries are scanned, so the last entry at a shared spot returns "". Example:
        // entries 0 at A with status 1, 1 at B, and 2 at A with status 2. Position 0 yields pick
        // [1], drop [3] and "(1,3)"; position 2 yields "".
        for (int i = position + 1; i < add_lat_long.size(); i++) {
            if ((add_lat_long.get(position).latitude == add_lat_long.get(i).latitude) && (add_lat_long.get(position).longitude == add_lat_long.get(i).longitude)) {
                if (current_status.get(i) == 1) {
                    pick.add(i + 1);
                } else if (current_status.get(i) == 2 || current_status.get(i) == 3) {
                    drop.add(i + 1);
                }
            }
        }
        if (pick.size() > 0 || drop.size() > 0) {
            toolTipText = "";
            if (current_status.get(position) == 1) {
                pick.add(0, add_first);
                if (!CollectionUtils.isEmpty(pick)) {
                    toolTipText = Pickup + "(" + TextUtils.join(",", pick.toArray()) + ")";
                }
                if (!CollectionUtils.isEmpty(drop)) {
                    toolTipText = !TextUtils.isEmpty(toolTipText) ? toolTipText + " " : toolTipText;
                    toolTipText = toolTipText + Drop + "(" + TextUtils.join(",", drop.toArray()) + ")";
                }

            } else if (current_status.get(position) == 2 || current_status.get(position) == 3) {
                drop.add(0, add_first);
                if (!CollectionUtils.isEmpty(drop)) {
                    toolTipText = Drop + "(" + TextUtils.join(",", drop.toArray()) + ")";
                }
                if (!CollectionUtils.isEmpty(pick)) {
                    toolTipText = !TextUtils.isEmpty(toolTipText) ? toolTipText + " " : toolTipText;
                    toolTipText = toolTipText + Pickup + "(" + TextUtils.join(",", pick.toArray()) + ")";
                }

            }

            List<Integer> list = new ArrayList<>();
            list.addAll(pick);
            list.addAll(drop);
            // Sorting merges pickups and drops into one ascending list; for example, pick [1,4]
            // and drop [3] give "(1,3,4)".
            Collections.sort(list);

            Log.e("Tag", "check data :: " + pick);
            return "(" + TextUtils.join(",", list.toArray()) + ")";
        }
        return "";
    }

    /**
     * Grouping for full-list pins. Works like getRecurringAddresses1 but over
     * mJobRouteOptimizeList, with row indices as the numbers and coordinates compared as text, so
     * "51.5" and "51.50" do not match. Position 0 (the synthetic row) and positions outside the
     * list return "".
     */
    private String getRecurringAddresses(int position) {
        if (position > 0 && position < mJobRouteOptimizeList.size()) {
            List<Integer> pick = new ArrayList<>();
            List<Integer> drop = new ArrayList<>();
            String Pickup = getString(R.string.txt_pickup_small);
            String Drop = getString(R.string.txt_drop_small);
            // Example: rows 2 and 5 both at "51.5","-0.1", with row 2 at status 1 and row 5 at
            // status 2. Position 2 gives pick [2], drop [5] and "(2,5)"; position 5 has no later
            // match and returns "".
            for (int i = position + 1; i < mJobRouteOptimizeList.size(); i++) {
                if ((mJobRouteOptimizeList.get(position).getLat().equals(mJobRouteOptimizeList.get(i).getLat())) &&
                        (mJobRouteOptimizeList.get(position).getLongX().equals(mJobRouteOptimizeList.get(i).getLongX()))) {
                    if (mJobRouteOptimizeList.get(i).getStatus() == 1) {
                        pick.add(i);
                    } else if (mJobRouteOptimizeList.get(i).getStatus() == 2 || mJobRouteOptimizeList.get(i).getStatus() == 3) {
                        drop.add(i);
                    }

                }
            }
            // toolTipText joins the localized pickup and drop labels with their numbers, the group
            // matching the row's own status first. Each call that finds a match overwrites it.
            if (pick.size() > 0 || drop.size() > 0) {
                toolTipText = "";
                if (mJobRouteOptimizeList.get(position).getStatus() == 1) {
                    pick.add(0, position);
                    Log.e("Tag", "check point2 :: " + position);

                    if (!CollectionUtils.isEmpty(pick)) {
                        toolTipText = Pickup + "(" + TextUtils.join(",", pick.toArray()) + ")";
                    }
                    if (!CollectionUtils.isEmpty(drop)) {
                        toolTipText = !TextUtils.isEmpty(toolTipText) ? toolTipText + " " : toolTipText;
                        toolTipText = toolTipText + Drop + "(" + TextUtils.join(",", drop.toArray()) + ")";
                    }

                } else if (mJobRouteOptimizeList.get(position).getStatus() == 2 || mJobRouteOptimizeList.get(position).getStatus() == 3) {
                    drop.add(0, position);
                    if (!CollectionUtils.isEmpty(drop)) {
                        toolTipText = Drop + "(" + TextUtils.join(",", drop.toArray()) + ")";
                    }
                    if (!CollectionUtils.isEmpty(pick)) {
                        toolTipText = !TextUtils.isEmpty(toolTipText) ? toolTipText + " " : toolTipText;
                        toolTipText = toolTipText + Pickup + "(" + TextUtils.join(",", pick.toArray()) + ")";
                    }

                }

                List<Integer> list = new ArrayList<>();
                list.addAll(pick);
                list.addAll(drop);
                Collections.sort(list);

                Log.e("Tag", "check data :: " + pick);
                return "(" + TextUtils.join(",", list.toArray()) + ")";
            }
        }
        return "";
    }

    /**
     * Wires the back button, the stop list with a vertical LinearLayoutManager, and the bottom
     * sheet built on constraintRouteItems. The title text toggles the sheet between collapsed and
     * expanded, and the callback keeps the title's wording in step with the state.
     */
    private void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        constraintRouteItems = findViewById(R.id.constraintRouteItems);
        recyclerViewStops = findViewById(R.id.recyclerViewStops);
        txtTotalKm = findViewById(R.id.txtTotalKm);
        lblTotalKm = findViewById(R.id.lblTotalKm);
        viewTotalKm = findViewById(R.id.viewTotalKm);
        txtNextStopTitle = findViewById(R.id.txtNextStopTitle);

        recyclerViewStops.setItemAnimator(new DefaultItemAnimator());
        recyclerViewStops.setLayoutManager(new LinearLayoutManager(mContext));

        bottomSheetBehavior = BottomSheetBehavior.from(constraintRouteItems);

        txtNextStopTitle.setOnClickListener(v -> {
            // Other states, such as dragging or settling, are ignored by the toggle.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Reads getState, which matches newState here; intermediate states leave the text
                // unchanged.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    txtNextStopTitle.setText(R.string.str_tap_to_open_joblist);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    txtNextStopTitle.setText(R.string.str_tap_to_close_joblist);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        pageTitle = findViewById(R.id.pageTitle);
        CommonUtilities.setFontFamily(mContext, pageTitle, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(mContext, txtNextStopTitle, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, txtTotalKm, "Roboto-Bold.ttf");

    }

    /**
     * Refresh is limited to once per 60-second window by cTimer; a tap inside the window only
     * shows a toast.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            onBackPressed();
        } else if (id == R.id.imgRefresh) {
            if (cTimer == null) {
                startTimer();
                callServiceForRouteOptimize();
            } else {
                CommonUtilities.ShowCustomToast(mContext, getString(R.string.txt_reoptimize_once_pm));
            }
        }
    }

    /**
     * Back works in layers. First it collapses an expanded sheet, then it cancels the map chooser,
     * then, while the camera is zoomed in past map_zoom_level, it refits to the device and pins
     * and records the new zoom. Only after that does it mark the screen closed and leave.
     * map_zoom_level starts at 0, so without drawPath any zoom above 0 triggers the refit first.
     */
    @Override
    public void onBackPressed() {

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.cancel();
        } else if (mMap != null && map_zoom_level < mMap.getCameraPosition().zoom) {
            builder = new LatLngBounds.Builder();
            if (currentLatLng.latitude != 0 && currentLatLng.longitude != 0) {
                builder.include(new LatLng(currentLatLng.latitude, currentLatLng.longitude));
            } else {
                builder.include(new LatLng(GpsTracker.getInstance(getApplication()).getLatitude(), GpsTracker.getInstance(getApplication()).getLongitude()));
            }
            for (Marker markerOptions : markerList) {
                builder.include(markerOptions.getPosition());
            }
            LatLngBounds bounds = builder.build();
            try {
                cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                mMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Recording the zoom after the fit means the next back press at this zoom
                        // leaves the screen. A cancelled animation records nothing, so back refits
                        // again.
                        map_zoom_level = mMap.getCameraPosition().zoom;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } catch (IllegalStateException e) {

            }
        } else {
            // Marks the screen closed before the default back handling finishes it.
            isRouteActivityOpen = 0;
            super.onBackPressed();
        }
    }

    /**
     * Stores the map, then returns early, with no listeners and no cached data, when neither fine
     * nor coarse location is granted; setMyLocationEnabled needs one of them. Otherwise it
     * installs the info-window adapter and the click, camera and load listeners, and applies the
     * cached RouteData.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setInfoWindowAdapter(new PopupAdapter(LayoutInflater.from(mContext), mContext));
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Info-window taps open job details for any marker whose tag is not 0. A marker with
        // multidrop "1", status 2 and st_id 4 opens its p_job_id instead of its own id. Request
        // code 1234 is matched in onActivityResult.
        mMap.setOnInfoWindowClickListener(marker -> {
            String position = marker.getTag() + "";
            ExtraMarkerData metaData = allMarkersMap.get(marker);
            if (!"0".equalsIgnoreCase(marker.getTag().toString())) {
                Intent intent = new Intent(mContext, Job_Details_Map_Activity.class);
                if (metaData != null && metaData.is_multidrop.equals("1") && metaData.status == 2 && metaData.st_id == 4)
                    intent.putExtra("jobID", metaData.p_job_id + "");
                else
                    intent.putExtra("jobID", position + "");
                // The flag stays 0 while job details is on top; onResume sets it back to 1.
                isRouteActivityOpen = 0;
                startActivityForResult(intent, 1234);
            }
        });

        // A map tap closes the info tooltip and collapses the sheet.
        mMap.setOnMapClickListener(latLng -> {
            if (tooltipView != null) {
                tooltipView.close();
            }
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        mMap.setOnCameraMoveListener(() -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // Replays cu once the map has loaded, for when the earlier bounds animation threw before
        // the map had a size.
        mMap.setOnMapLoadedCallback(() -> {
            if (markerList != null && markerList.size() > 0) {
                try {
                    mMap.animateCamera(cu);
                } catch (IllegalStateException e) {

                }
            }
        });
        // Cached data is drawn only now, because markers need mMap.
        if (!TextUtils.isEmpty(CommonUtilities.getPreference(mContext, "RouteData"))) {
            String response = CommonUtilities.getPreference(mContext, "RouteData");
            setData(response);
        }
    }

    /**
     * A RESULT_OK from job details is passed on as this screen's result, so the caller receives
     * RESULT_OK when this screen finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mMap != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }

    }

    /**
     * Start index of the chunk routeSorting is building, written once per chunk.
     */
    private int lastIndex = 0;
    /**
     * Points per chunk. Each chunk after the first also reuses the previous chunk's last point as
     * its origin.
     */
    private int limit = 24;

    /**
     * Splits mListLatLng into chunks of limit points and starts one Download per chunk, numbered
     * from 1, flagging the chunk that reaches the end. A new map is made first so tasks from an
     * earlier run see they are stale. Example with 30 points: chunk 1 runs p0 to p23 with
     * waypoints p1 to p23; chunk 2 runs p23 to p29 with waypoints p24 to p29 and last flag "true".
     * AsyncTask.execute runs tasks one at a time, so chunks finish in order.
     */
    private void routeSorting() {
        map = new HashMap<>();
        int loop = 1;
        for (int i = 0; i < mListLatLng.size(); loop++) {
            lastIndex = i;
            i = i + limit;
            if (i > mListLatLng.size()) {
                i = mListLatLng.size();
            }
            List<LatLng> station = new ArrayList<>();

            // The origin is the first point for chunk 1 and the previous chunk's last point after
            // that, so consecutive polylines meet.
            LatLng firstOrigin = mListLatLng.get(lastIndex == 0 ? 0 : lastIndex - 1);
            LatLng lastDest = mListLatLng.get(i - 1);

            // the first chunk starts at the origin, so its first point is not a waypoint
            int s = lastIndex;
            // On the skipped pass the bound is s <= i; from then on it is s < i. So chunk 1's
            // waypoints run from index 1 to i-1, and a one-point list sends no waypoints.
            boolean skip = (s == 0) ? true : false;
            for (; skip ? (s <= i) : (s < i); s++) {
                if (skip) {
                    skip = false;
                    continue;
                }
                station.add(mListLatLng.get(s));
            }

            String url = getDirectionUrl(station, firstOrigin, lastDest);
            CommonUtilities.trackGoogleApiLogs(RouteOptimizationActivity.this,
                    2, "route_optimisation", directionKey, "");
            // Arguments are the URL, the chunk number used as the map key, and whether this chunk
            // ends the list.
            new Download().execute(url, String.valueOf(loop), String.valueOf(i == mListLatLng.size()));
        }
    }

    /**
     * Builds a Directions query with pipe-separated waypoints, each followed by "|", then the
     * mode, key and tolls suffix. Example: origin (1,2), destination (3,4) and one waypoint (5,6)
     * give origin=1.0,2.0&destination=3.0,4.0&waypoints=5.0,6.0|&mode=driving. An empty list
     * leaves waypoints= with no value.
     */
    private String getDirectionUrl(List<LatLng> latLngList, LatLng origin, LatLng dest) {
        //origin
        String strOrigin = "origin=" + origin.latitude + "," + origin.longitude;
        //destination
        String strDest = "destination=" + dest.latitude + "," + dest.longitude;
        //waypoints
        StringBuilder strWaypoints = new StringBuilder();
        strWaypoints.append("waypoints=");

        String mode = "mode=" + travel_mode;
        for (LatLng latLng : latLngList) {
            strWaypoints.append(latLng.latitude);
            strWaypoints.append(",");
            strWaypoints.append(latLng.longitude);
            strWaypoints.append("|");
        }

        String parameters = strOrigin + "&" + strDest + "&" + strWaypoints.toString() + "&" + mode;
        String url = CommonUtilities.getMapsUrl() + "maps/api/directions/json?"
                + parameters + "&key=" + directionKey + tolls;

        return url;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Fetches one chunk; params are the URL, the chunk number, and "true" or "false" for the last
     * chunk. doInBackground returns "" on an IOException, null on an empty body or unusable JSON,
     * "true" for a stored last chunk, and the polyline for any other stored chunk. onPostExecute
     * treats "" and null as failure and "true" as the signal to draw.
     */
    public class Download extends AsyncTask<String, Void, String> {
        private String param0, param1, param2;
        /**
         * Captured when the task is constructed, so results land in the map of the routeSorting
         * run that created the task, even after a later run replaces map.
         */
        private final Map<Integer, String> chunks = map;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Analytics failures are only logged and never block the download.
                CommonUtilities.trackAppsFirebase(mContext, "GetDirectionUrl", new Bundle());
            } catch (Exception ex) {
                CommonUtilities.loge(ex.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                // Fetching the data from web service
                param0 = params[0];
                param1 = params[1];
                param2 = params[2];
                str = downloadUrl(params[0]);
            } catch (IOException e) {
                return "";
            }
            if (TextUtils.isEmpty(str)) {
                return null;
            } else {
                String encodeString = getEncodedString(str);
                if (encodeString != null) {
                    // Keyed by chunk number so drawPath can restore the order.
                    chunks.put(Integer.valueOf(params[1]), encodeString);
                    return "true".equals(params[2]) ? "true" : encodeString;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String encodeString) {
            super.onPostExecute(encodeString);
            // A newer routeSorting run has replaced map, so this result belongs to a discarded run
            // and is ignored.
            if (chunks != map) {
                return;
            }
            if (TextUtils.isEmpty(encodeString)) {
                if (!isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // When a chunk fails in a mode other than driving, the mode switches to driving
                // and every chunk is requested again; routeSorting starts a new map first. In driving
                // mode the only reaction is the toast, and only for the last chunk.
                if ("driving".equals(travel_mode)) {
                    if ("true".equals(param2)) {
                        // The toast needs the failed URL itself to carry driving, not just the
                        // current travel_mode.
                        if (param0.contains("driving")) {
                            CommonUtilities.ShowCustomToast(mContext, getString(R.string.err_error_getting_details));
                        }
                    }
                } else {
                    travel_mode = "driving";
                    routeSorting();
                }
            } else {
                // the last chunk has been fetched, draw all collected polylines
                if ("true".equalsIgnoreCase(encodeString)) {
                    drawPath();
                    if (!isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        }

    }

    /**
     * One-off Directions request for a row tap. A failure to download or parse shows an error
     * toast; success draws the path.
     */
    public class GetDirectionData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fetching the data from web service
            String str = "";
            try {
                str = downloadUrl(params[0]);
            } catch (IOException e) {
                // The IOException leaves str empty, which becomes a null result below.
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(str)) {
                return null;
            } else {
                return getEncodedString(str);
            }
        }

        @Override
        protected void onPostExecute(String encodeString) {
            super.onPostExecute(encodeString);
            if (TextUtils.isEmpty(encodeString)) {
                if (!isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                CommonUtilities.ShowCustomToast(mContext, getString(R.string.err_error_getting_response));
            } else {
                drawSinglePath(encodeString);
                if (!isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Replaces the previous single path with a wider black line at zIndex 5, so it draws above the
     * route polylines at the default zIndex. The camera then fits currentLocationZoom, the device
     * and the tapped stop.
     */
    private void drawSinglePath(String encodeString) {
        if (polylineFromCurrent != null)
            polylineFromCurrent.remove();
        ArrayList<LatLng> points = CommonUtilities.decodePoly(encodeString);
        polylineFromCurrent = mMap.addPolyline(new PolylineOptions().addAll(points)
                .width(15)
                .jointType(JointType.ROUND)
                .zIndex(5)
                .color(Color.BLACK)
                .geodesic(true));
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : currentLocationZoom) {
            builder.include(latLng);
        }
        final LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
        mMap.animateCamera(cu);
    }

    /**
     * Returns the overview_polyline points of the first route. ZERO_RESULTS returns null directly.
     * A JSONException, such as a missing key or an empty routes array from another error status,
     * also yields null.
     */
    private String getEncodedString(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String status = jsonObject.getString("status");
            if (!"ZERO_RESULTS".equals(status)) {
                JSONArray array = jsonObject.getJSONArray("routes");
                JSONObject routes = array.getJSONObject(0);
                JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
                return overviewPolylines.getString("points");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws each stored chunk in ascending key order; the keys of failed chunks are simply absent.
     * Recording the zoom afterwards sets the level onBackPressed compares against.
     */
    public void drawPath() {
        List<Integer> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        for (Integer key : keys) {
            ArrayList<LatLng> points = CommonUtilities.decodePoly(Objects.requireNonNull(map.get(key)));
            mMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(12)
                    .jointType(JointType.ROUND)
                    .color(Color.parseColor("#4789F5"))
                    .geodesic(true));
        }
        map_zoom_level = mMap.getCameraPosition().zoom;
    }

    /**
     * Reads the whole response body into one string, dropping the line breaks. Any failure inside
     * the read, including an HTTP error status that makes getInputStream throw, is logged and
     * gives "". The declared IOException can only come from closing the stream in finally.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Leaving the screen ends both cooldowns, so the refresh and availability buttons work again
     * on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
        cancelTimer_1();
    }


    /**
     * Adds one pin: the title is the status label plus group numbers, the snippet is the location
     * name, and the tag is the job id. For grouped pins the zIndex counts back from the end of the
     * number list, so earlier numbers sit on top: "(2,5)" gives row 2 a zIndex of 2 - 0 = 2. When
     * i is not among the numbers, zIndex is i. Nothing is added while mMap is null.
     */
    void setMarker(double latitude, double longitude, String snippet, BitmapDescriptor descriptor, int id, String title, int listSize, int i, String recuringCount, ExtraMarkerData metaData) {
        if (mMap != null) {
            MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title(title)
                    .snippet(snippet)
                    .icon(descriptor);
            if (listSize > 1) {
                if (!TextUtils.isEmpty(recuringCount)) {
                    List<String> itemList = Arrays.asList(recuringCount.replace("(", "").replace(")", "").split(","));
                    int listPos = itemList.indexOf(String.valueOf(i));
                    if (listPos == -1) {
                        marker.zIndex(i);
                    } else {
                        marker.zIndex(itemList.size() - listPos);
                    }
                }
            }
            Marker markerMap = mMap.addMarker(marker);
            markerMap.setTag(id);
            // The info-window handler looks this metadata up by Marker.
            allMarkersMap.put(markerMap, metaData);
            // Tag 0 is the synthetic row's job id, compared as an Integer.
            if (markerMap.getTag().equals(0))
                currentMarker = markerMap;
            markerList.add(markerMap);
        }
    }

    /**
     * Delivered on the main thread. Id 2 refreshes the route with a toast, id 9 closes the screen,
     * and other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvents event) {
        if (event.id == 2) {
            showDialogForChangeDetected();
        } else if (event.id == 9) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when optimization is on, nothing is cached and the map is ready. The cache is
        // empty before the first load and after a load that ended with no stops or an error.
        isRouteActivityOpen = 1;
        if ("1".equals(isRouteEnable) && TextUtils.isEmpty(CommonUtilities.getPreference(mContext, "RouteData")) && mMap != null) {
            callServiceForRouteOptimize();
        }

    }

    /**
     * Last parsed server response, replaced by each data load.
     */
    RouteOptimizeData routeOptimizeData;

    @Override
    protected void onDestroy() {
        // Unregisters the receivers and the EventBus subscription taken in onCreate, and stops
        // both timers.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        isRouteActivityOpen = 0;
        cancelTimer();
        cancelTimer_1();
        super.onDestroy();
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.cancel();
    }

    /**
     * Renders a pin. Inflates layout_pin, puts the name in the count label, gives three-character
     * names such as "12*" tighter padding, and hides the label for an empty name. Then sets the
     * given icon and converts the view to a bitmap.
     */
    private BitmapDescriptor getBitmapDescriptorFromClass(String name, Drawable drawable) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.layout_pin, null);
        TextView textView = customMarkerView.findViewById(R.id.txtLocationCount);
        ImageView imageView = customMarkerView.findViewById(R.id.imgMarker);
        if (!TextUtils.isEmpty(name)) {
            textView.setText(String.format("%s", name));
            if (name.length() > 2) {
                textView.setPadding(CommonUtilities.convertDpToPixel(2), CommonUtilities.convertDpToPixel(1),
                        CommonUtilities.convertDpToPixel(2), CommonUtilities.convertDpToPixel(1));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
        imageView.setImageDrawable(drawable);
        return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(mContext, customMarkerView));
    }

    /**
     * Draws a detached view into a bitmap at its measured size. The screen size is passed straight
     * to measure; a raw pixel count has zero mode bits, which MeasureSpec reads as UNSPECIFIED, so
     * the view takes its wrap-content size. The context must be an Activity because of the cast.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the chooser between the two map apps for the given coordinates. Each app choice
     * cancels the sheet before launching, and the title and cancel button only close it. Stored in
     * bottomSheetDialog so back and onDestroy can cancel it.
     */
    private void showBottomSheetMapSelection(String lat, String lng) {
        bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.custom_map_listing_layout, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setCancelable(true);
        LinearLayout llGoogleMap, llWazeMap;
        AppCompatTextView btnCancelMapDialog;
        TextView txtMapDialogTitle;
        llGoogleMap = view.findViewById(R.id.llGoogleMap);
        llWazeMap = view.findViewById(R.id.llWazeMap);
        btnCancelMapDialog = view.findViewById(R.id.btnCancelMapDialog);
        txtMapDialogTitle = view.findViewById(R.id.txtMapDialogTitle);
        llGoogleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                String url = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageName);
            }
        });
        llWazeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                String url = "geo:" + lat + "," + lng;
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageNameWaze);
            }
        });
        btnCancelMapDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });
        txtMapDialogTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });
        if (bottomSheetDialog != null && (!bottomSheetDialog.isShowing())) {
            bottomSheetDialog.show();
        }

    }

    /**
     * Per-marker copy of the row fields the info-window handler needs to choose between the row's
     * job id and its p_job_id.
     */
    public static class ExtraMarkerData {
        String is_multidrop;
        String p_job_id;
        int status;
        int st_id;
    }

    /**
     * Marker to metadata, filled by setMarker.
     */
    HashMap<Marker, ExtraMarkerData> allMarkersMap = new HashMap<>();
    /**
     * Running 0-based counter of route-point rows in DropOffDataSet. Reset to 0 only before a
     * server response is applied.
     */
    int position = 0;
    /**
     * Coordinates of drop-off route-point rows, parallel to current_status by index; both are
     * cleared before each server response.
     */
    ArrayList<LatLng> add_lat_long = new ArrayList<>();
    ArrayList<Integer> current_status = new ArrayList<>();

}
