package com.melvobex.JobsAvailable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.melvobex.Adapter.JobAvailableListAdapter;
import com.melvobex.Adapter.NpaGridLayoutManager;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.MyService;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.SkipJobsModel;
import com.melvobex.Models.UserInfo;
import com.melvobex.MyApplication;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists available jobs page by page. While resumed it also polls "skip_jobs" and drops any listed
 * job the server reports back.
 */
public class Jobs_Available_Fragment extends Fragment {
    int pageCount = 1;
    OnEventListener listner;
    RecyclerView recycler_view;
    JobAvailableListAdapter adapter;
    JobAvailableList model, modelJobs;
    LinearLayout lin_dialog;
    ArrayList<JobAvailableList.response.joblist_info> list = new ArrayList<>();
    boolean isLoading = false;
    NpaGridLayoutManager layoutManager;
    int itemPosition, prevItemCount = 0;
    Activity act;
    SwipeRefreshLayout swiperefresh;
    TextView txtempty;
    LocationManager manager;
    boolean callAgain = true;
    Handler handler = new Handler();
    Runnable runnable;
    FrameLayout listview_layout;
    private UserInfo userInfo;

    private static GoogleApiClient mGoogleApiClient;


    private String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int REQUEST_CHECK_SETTINGS = 1;
    int tc;
    private CardView cardSearch;

    public static Jobs_Available_Fragment newInstance() {
        return new Jobs_Available_Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so location events reach this instance
        // only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe()
    public void onEvent(AppEvents event) {
        if (event.id == AppEvents.EVENT_LOCATION_ENABLED) {
            // Events can arrive while the host activity is closing; reloading then would touch
            // views being torn down.
            if (act.isFinishing())
                return;
            locationEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_jobs_available, container, false);
        recycler_view = v.findViewById(R.id.recycler_view);
        lin_dialog = v.findViewById(R.id.lin_dialog);
        listview_layout = v.findViewById(R.id.listview_layout);
        swiperefresh = v.findViewById(R.id.swiperefresh);
        txtempty = v.findViewById(R.id.txtempty);
        cardSearch = v.findViewById(R.id.cardSearch);
        cardSearch.setOnClickListener(view -> showScanSearchDialog());
        // act is set in onAttach, which runs before onCreateView, so it is non-null here.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        ((Dashboard) getActivity()).getSupportActionBar().setTitle("");
        Dashboard.pageTitle.setText(R.string.str_jobs);
        Dashboard.pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.briefcase));
        manager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        hasPermissions(act, PERMISSIONS);
        layoutManager = new NpaGridLayoutManager(act, 1, false);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setItemAnimator(null);
        lin_dialog.setVisibility(View.GONE);
        // Pull-to-refresh restarts from page 1 with an empty list. It calls the API directly but
        // shares the callAgain guard used by refreshview, so only one page-1 request is pending.
        swiperefresh.setOnRefreshListener(() -> {
            if (!callAgain) {
                swiperefresh.setRefreshing(false);
                return;
            }
            callAgain = false;
            pageCount = 1;
            list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            call_job_list_api(false);
            swiperefresh.setRefreshing(true);
        });
        System.gc();
        ((Dashboard) getActivity()).setFragmentRefreshListener(() -> refreshview());
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int totalItemCount = layoutManager.getItemCount();
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount > 0) {
                    // Loads the next page once first plus last visible position reaches the item
                    // count. With 10 items, first visible 3 and last visible 7, 3 + 7 = 10
                    // triggers it. prevItemCount stops a second request for the same last visible
                    // position.
                    if ((firstVisibleItem + lastVisibleItem) >= totalItemCount && lastVisibleItem != prevItemCount) {
                        // tc is the server's total count. It stays 0 until a page succeeds, so no
                        // paging happens before the first load, and paging stops once every job is
                        // loaded.
                        if (list.size() < tc) {
                            pageCount++;
                            prevItemCount = lastVisibleItem;
                            lin_dialog.setVisibility(View.VISIBLE);
                            // Blocks further page requests. It is cleared when
                            // call_job_list_api gets a reply or a network error.
                            isLoading = true;
                            call_job_list_api(false);
                        }
                    } else
                        lin_dialog.setVisibility(View.GONE);
                }
            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The details screen reads the tapped job from the "J_Details" preference as JSON, not
        // from the intent.
        listner = (view, position) -> {
            if (CommonUtilities.isConnectingToInternet(act)) {
                if (list.isEmpty())
                    return;
                itemPosition = position;
                CommonUtilities.setPreference(act,"J_Details",new Gson().toJson(list.get(itemPosition)));
                Intent i = new Intent(act, Job_Details_Map_Activity.class);
                i.putExtra("fromAccept","0");
                startActivity(i);
            } else
                CommonUtilities.showInternetAlertMessage(act);
        };
        return v;
    }

    private void showScanSearchDialog() {
        Dialog dialog = new Dialog(act, R.style.DemoTheme);
        dialog.setContentView(R.layout.dialog_scan_search);
        dialog.show();

        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Returns true below API 23, or when context or permissions is null. Otherwise it returns
     * false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Asks the server which jobs to skip at the driver's current position, using MyService
     * coordinates as they are.
     */
    private void callforRefreshJobList() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("v_id", CommonUtilities.getPreference(act, "V_ID"));
        params.put("d_lat", String.valueOf(MyService.lat));
        params.put("d_long", String.valueOf(MyService.lon));
        ServerAccess.getResponse(act, "skip_jobs", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                CommonUtilities.loge("Response :>>>>> " + result);
                SkipJobsModel model = new SkipJobsModel().response(result);
                if (model.response.code == 200) {
                    CommonUtilities.setPreference(act, "route_optimization", model.response.all_rou_opt);
                    // Each reported job_id is matched against the loaded list. A matching row is
                    // removed and the adapter is told that exact position.
                    for (int i = 0; i < model.response.skipjobs_info.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).job_id.equals(model.response.skipjobs_info.get(i).job_id)) {
                                list.remove(j);
                                adapter.notifyItemRemoved(j);
                                // When the last job goes, the empty message replaces the list and
                                // polling stops until startCalls runs again.
                                if (list.size() == 0) {
                                    recycler_view.setAdapter(null);
                                    listview_layout.setVisibility(View.GONE);
                                    txtempty.setVisibility(View.VISIBLE);
                                    txtempty.setText(R.string.str_no_jobs_available);
                                    handler.removeCallbacks(runnable);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    private void showSettingDialog() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback((LocationSettingsResult result1) -> {
            final Status status = result1.getStatus();
            final LocationSettingsStates state = result1.getLocationSettingsStates();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied. The client can initialize location requests here.
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                        status.startResolutionForResult(act, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    private void call_job_list_api(boolean openPD) {
        Map<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageCount));
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("v_id", CommonUtilities.getPreference(act, "V_ID"));
        // Falls back to GpsTracker when MyService has no position yet, meaning null or exactly 0.
        params.put("d_lat", String.valueOf(MyService.lat != null && MyService.lat != 0 ? MyService.lat : GpsTracker.getInstance(act.getApplication()).getLatitude()));
        params.put("d_long", String.valueOf(MyService.lon != null && MyService.lon != 0 ? MyService.lon : GpsTracker.getInstance(act.getApplication()).getLongitude()));
        params.put("j_type", "1");
        ServerAccess.getResponse(act, "available_jobs", params, openPD, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                lin_dialog.setVisibility(View.GONE);
                modelJobs = new JobAvailableList().response(result);
                if (modelJobs.response.code == 200) {
                    NotificationManager manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A successful load clears all of this app's notifications.
                    manager.cancelAll();
                    listview_layout.setVisibility(View.VISIBLE);
                    txtempty.setVisibility(View.GONE);
                    isLoading = false;
                    tc = modelJobs.response.total_count;
                    // Page 1 builds a new adapter over the shared list. Later pages append to that
                    // same list and reuse the adapter, so list and adapter must stay the same
                    // objects between pages.
                    if (pageCount == 1) {
                        model = modelJobs;
                        list.addAll(model.response.joblist_info);
                        adapter = new JobAvailableListAdapter(act, list, listner, Jobs_Available_Fragment.this,userInfo.response.user_info.display_earnings);
                        recycler_view.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        swiperefresh.setRefreshing(false);
                        recycler_view.setEnabled(true);
                    } else {
                        list.addAll(modelJobs.response.joblist_info);
                        // Keeps model pointing at the combined list rather than only the latest
                        // page.
                        model.response.joblist_info = list;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // refreshview acts only if callAgain is already true here. A request started
                    // by refreshview sets it back to true only after this block.
                    if (modelJobs.response.r_f == 1) {
                        refreshview();
                    }
                    // An error on page 1 shows the server's message in place of the list. An error
                    // on a later page leaves the loaded rows in place.
                    isLoading = false;
                    if (pageCount == 1) {
                        recycler_view.setAdapter(null);
                        listview_layout.setVisibility(View.GONE);
                        txtempty.setVisibility(View.VISIBLE);
                        swiperefresh.setRefreshing(false);
                        txtempty.setText(modelJobs.response.msg);
                    } else {
                        pageCount--;
                        prevItemCount = 0;
                    }
                }
                // Set on both success and error so refreshview can start a new load after any
                // reply.
                callAgain = true;
            }

            @Override
            public void onError(String result) {
                lin_dialog.setVisibility(View.GONE);
                if (isLoading && pageCount > 1) {
                    pageCount--;
                    prevItemCount = 0;
                }
                isLoading = false;
                callAgain = true;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        ((MyApplication) act.getApplication()).getDefaultTracker().setScreenName("Job Available");
        ((MyApplication) act.getApplication()).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public interface OnEventListener {
        void ClickEvent(View view, int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.act = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when a non-zero latitude is known, so the first page is not fetched without
        // a position.
        if (GpsTracker.getInstance(act.getApplication()).getLatitude() != 0)
            refreshview();

        startCalls();
    }

    private void startCalls() {
        // Poll interval in milliseconds, 10 s by default. skipjob_i is in seconds, so 30 gives
        // 30000 ms.
        long delay = 10000;
        if (userInfo != null && userInfo.response != null && userInfo.response.user_info != null && userInfo.response.user_info.skipjob_i != 0)
            delay = userInfo.response.user_info.skipjob_i * 1000L;

        long finalDelay = delay;
        // The runnable reposts itself, so polling continues until onPause removes it. Each
        // onResume starts a new chain after the old one was removed.
        runnable = () -> {
            callforRefreshJobList();
            handler.postDelayed(runnable, finalDelay);
        };
        // The first poll runs at once, not after the delay.
        runnable.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the skip_jobs polling while the fragment is not visible.
        handler.removeCallbacks(runnable);
        if (swiperefresh != null) {
            swiperefresh.setRefreshing(false);
            swiperefresh.destroyDrawingCache();
            swiperefresh.clearAnimation();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The callAgain guard keeps overlapping refreshes from sending duplicate page-1 requests. The
     * guard is released when the response or error arrives.
     */
    public void refreshview() {
        if (callAgain) {
            callAgain = false;
            pageCount = 1;
            model = null;
            list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // The progress dialog is shown unless the pager is on item 1.
            if (JobFragment.viewPager.getCurrentItem() == 1)
                call_job_list_api(false);
            else
                call_job_list_api(true);
            swiperefresh.setRefreshing(false);
        }
    }

    private void requestLocation() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(act).checkLocationSettings(builder.build());
        result.addOnCompleteListener(task -> {
            try {
                LocationSettingsResponse response = task.getResult(ApiException.class);
                locationEnabled();
                // All location settings are satisfied. The client can initialize location
                // requests here.
            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize
                        // location requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });

        result.addOnFailureListener(e -> CommonUtilities.loge("error location:" + e.getMessage()));
    }

    /**
     * Updates the tracker's position before reloading, so the request can use the new coordinates.
     */
    private void locationEnabled() {
        GpsTracker.getInstance(act.getApplication()).setLocation();
        refreshview();
    }
}
