/*
 * Shows the courier's current jobs in a paged list loaded from the "available_jobs" endpoint with
 * j_type "2". The user can open a job's detail screen, multi-select jobs in an action mode to
 * reassign them to another courier, or open route optimisation. The shared list backs
 * MyJobListAdapter. call_job_list_api fills it, with page 1 replacing its contents and later pages
 * appending, while pageCount, tc, prevItemCount and isLoading drive scroll paging. Swipe refresh,
 * refreshview, onResume, EventBus refresh events and activity results either reset the list to
 * page 1 or patch single rows in place. A location settings check at view creation updates
 * GpsTracker, so the request carries current coordinates.
 */
package com.melvobex.JobsAvailable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.melvobex.Adapter.AvailableCourierAdapter;
import com.melvobex.Adapter.MyJobListAdapter;
import com.melvobex.Adapter.JobsMultiSelectAdapterListener;
import com.melvobex.Adapter.NpaGridLayoutManager;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.AvailableCouriers;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.routeoptimization.RouteOptimizationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class My_Job_Fragment extends Fragment {

    private TextView txtemptymyjobs;
    /**
     * Index of the row last opened in the detail screen. onActivityResult uses it to find the row
     * to patch, always behind a list.size() > itemPosition check.
     */
    int itemPosition;
    private LinearLayout lin_dialog_my_jobs;
    /**
     * Guard so refreshview starts at most one reload at a time. refreshview clears it before
     * requesting, and both success and error callbacks of call_job_list_api set it back to true.
     */
    boolean callAgain = true;
    public static String refreshOrNot = "";
    Activity act;
    private SwipeRefreshLayout swiperefreshMyJobs;
    private RecyclerView recycler_view_my_jobs;
    /**
     * model holds the page-1 reply; after later pages its joblist_info is pointed at the shared
     * list. modelJobs holds the most recent reply of any page.
     */
    JobAvailableList model, modelJobs;
    MyJobListAdapter adapter;
    /**
     * pageCount is the page sent in the next request. prevItemCount is the last visible position
     * that triggered a page load, which blocks a second trigger at the same position. tc is
     * total_count from the latest successful reply and caps paging.
     */
    int pageCount = 1, prevItemCount = 0, totalCount, tc;
    NpaGridLayoutManager layoutManager;
    boolean isLoading = false;
    /**
     * The same instance is handed to MyJobListAdapter and is only ever mutated in place, so every
     * change here must be followed by a notify call on the adapter.
     */
    ArrayList<JobAvailableList.response.joblist_info> list = new ArrayList<>();
    private static GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_CHECK_SETTINGS = 0x1;
    LocationManager manager;
    /**
     * Static and true between onStart and onStop, so it reflects whichever instance started or
     * stopped last.
     */
    public static boolean isScreenOpen;
    /**
     * Created in onCreateView, registered for "<package>.user.info" in onResume and unregistered
     * in onPause. On any broadcast it re-evaluates the route button.
     */
    private BroadcastReceiver receiver;
    private UserInfo userInfo;
    private FrameLayout list_layout;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private JobsMultiSelectAdapterListener listener;
    private CardView floatingRoute;
    private TextView btnReassign;
    /**
     * Reassign dialog state, rebuilt each time showReassignJobDialog opens the dialog.
     * getReassignList's callbacks write into recyclerDriver and txtNoDriver, so they must be
     * assigned before that request is sent.
     */
    Dialog dialogReassign;
    AvailableCourierAdapter adapterReassign;
    RecyclerView recyclerDriver;
    TextView txtNoDriver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so unread chat counts keep
        // updating for the whole fragment lifetime, not only while the view exists. act is already
        // set because onAttach runs before onCreate.
        LocalBroadcastManager.getInstance(act).registerReceiver(chat_msg_receive_Receiver, new IntentFilter("chat_msg_receive_notification"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_jobs, container, false);
        // Paired with the unregister in onDestroyView. While registered, onEvent can reload the
        // list on a refresh event.
        EventBus.getDefault().register(this);
        // initView must run before the adapter is built: it creates listener, which the
        // MyJobListAdapter constructor receives, and finds btnReassign, used on the next line.
        initView(view);
        btnReassign.setOnTouchListener(new TouchImageView());
        btnReassign.setOnClickListener(v -> showReassignJobDialog());
        actionModeCallback = new ActionModeCallback();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showHideRouteButton();
            }
        };
        // Parses the user stored under preference "U_Info". Its display_earnings flag is passed to
        // the adapter, and onResume re-parses it after a refresh.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        setHasOptionsMenu(true);
        adapter = new MyJobListAdapter(act, list, listener, My_Job_Fragment.this, userInfo.response.user_info.display_earnings);
        recycler_view_my_jobs.setAdapter(adapter);
        manager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // The settings check only runs when fine location is already granted. Otherwise no reload
        // starts here, and the first load comes from onResume's refreshview.
        if (hasPermissions(act, PERMISSIONS)) {
            requestLocation();
        }

        return view;
    }

    /**
     * Needs at least one selected job. Each call builds a new full-screen dialog, then
     * getReassignList fetches couriers into couriersInfo, which backs adapterReassign. Confirm
     * sends the chosen courier to callReassignJob; Cancel only dismisses the dialog.
     */
    private void showReassignJobDialog() {
        if (adapter.getSelectedItemCount() == 0) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.msg_no_jobs_selected));
        } else {
            // Emptied before the dialog appears, so couriers from a previous opening are not shown
            // while the new request is pending.
            couriersInfo.clear();
            dialogReassign = new Dialog(act);
            dialogReassign.setContentView(R.layout.dialog_reassign_job);
            dialogReassign.show();
            if (dialogReassign.getWindow() != null) {
                dialogReassign.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogReassign.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            TextView txtMsg = dialogReassign.findViewById(R.id.txtMsg);
            txtMsg.setText(R.string.txt_reassign_jobs_to_driver);
            recyclerDriver = dialogReassign.findViewById(R.id.recyclerDriver);
            EditText edtSearchDriver = dialogReassign.findViewById(R.id.edtSearchDriver);
            AppCompatImageView imgCross = dialogReassign.findViewById(R.id.imgCross);
            TextView btnConfirm = dialogReassign.findViewById(R.id.btnConfirm);
            TextView btnCancel = dialogReassign.findViewById(R.id.btnCancel);
            txtNoDriver = dialogReassign.findViewById(R.id.txtNoDriver);
            btnConfirm.setOnTouchListener(new TouchImageView());
            btnCancel.setOnTouchListener(new TouchImageView());
            imgCross.setVisibility(View.GONE);
            adapterReassign = new AvailableCourierAdapter(act, couriersInfo);
            recyclerDriver.setLayoutManager(new LinearLayoutManager(act));
            recyclerDriver.setItemAnimator(new DefaultItemAnimator());
            recyclerDriver.setAdapter(adapterReassign);
            getReassignList();
            edtSearchDriver.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The filter runs on both onTextChanged and afterTextChanged, so each edit
                    // filters twice with the same text.
                    adapterReassign.filter(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    adapterReassign.filter(editable.toString());
                }
            });
            // Without a courier chosen in the adapter, only a toast is shown and the dialog stays
            // open.
            btnConfirm.setOnClickListener(view -> {
                AvailableCouriers.ResponseBean.CouriersInfoBean selectedItem = adapterReassign.getSelectedItem();
                if (selectedItem == null) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.err_select_driver));
                } else {
                    callReassignJob(selectedItem);
                }
            });
            btnCancel.setOnClickListener(view -> dialogReassign.dismiss());
        }
    }

    /**
     * Backs adapterReassign. It is cleared on each dialog opening and replaced only by a
     * successful, non-empty courier reply.
     */
    List<AvailableCouriers.ResponseBean.CouriersInfoBean> couriersInfo = new ArrayList<>();

    /**
     * Requests couriers for the company id stored under "C_I". On code 200 with a non-empty list,
     * the list is replaced and shown. Any other code toasts the server message and uses it as the
     * empty-state text. For example, code 200 with no couriers leaves couriersInfo empty from the
     * dialog opening, so the default no-driver text is shown.
     */
    private void getReassignList() {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("company_id", CommonUtilities.getPreference(act, "C_I"));

        ServerAccess.getResponse(act, "get_available_couriers", myMap, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                AvailableCouriers response = gson.fromJson(result, AvailableCouriers.class);
                // Default empty-state text. It is replaced only when a non-200 reply carries a
                // non-empty msg.
                String msg = act.getString(R.string.txt_no_driver_available);
                if (response.getResponse().getCode() == 200) {
                    if (!CollectionUtils.isEmpty(response.getResponse().getCouriers_info())) {
                        couriersInfo.clear();
                        couriersInfo.addAll(response.getResponse().getCouriers_info());
                        adapterReassign.notifyItemsAdd(couriersInfo);
                    }
                } else {
                    if (!TextUtils.isEmpty(response.getResponse().getMsg())) {
                        CommonUtilities.ShowCustomToast(act, response.getResponse().getMsg());
                        msg = response.getResponse().getMsg();
                    }
                }
                // Visibility is decided from couriersInfo after the reply, so a successful but
                // empty list and an error code both end in the empty state.
                if (couriersInfo.isEmpty()) {
                    recyclerDriver.setVisibility(View.GONE);
                    txtNoDriver.setText(msg);
                    txtNoDriver.setVisibility(View.VISIBLE);
                } else {
                    recyclerDriver.setVisibility(View.VISIBLE);
                    txtNoDriver.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                recyclerDriver.setVisibility(View.GONE);
                txtNoDriver.setText(R.string.txt_no_driver_available);
                txtNoDriver.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a high-accuracy request with a 10 000 ms interval only to ask the settings client
     * whether the device's current location settings satisfy it. setAlwaysShow(true) is part of
     * that settings request. A satisfied check leads to locationEnabled.
     */
    private void requestLocation() {
        @SuppressLint("RestrictedApi") LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        @SuppressLint("RestrictedApi") LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(act).checkLocationSettings(builder.build());
        result.addOnCompleteListener(task -> {
            try {
                // getResult(ApiException.class) throws when the settings are not satisfied, so
                // locationEnabled runs only on a satisfied check. In the catch branch nothing is
                // reloaded.
                LocationSettingsResponse response = task.getResult(ApiException.class);
                locationEnabled();

            } catch (ApiException exception) {
                exception.getStatusCode();
            }
        });
        result.addOnFailureListener(e -> {
            CommonUtilities.loge("error location:" + e.getMessage());
        });
    }

    /**
     * Updates GpsTracker's position before refreshview, so the reload sends fresh d_lat and d_long
     * values.
     */
    private void locationEnabled() {
        GpsTracker.getInstance(act.getApplication()).setLocation();
        refreshview();
    }

    /**
     * Sends the selected job ids with every space stripped, so a string such as "12, 15" goes out
     * as "12,15", along with the chosen courier's user id.
     */
    private void callReassignJob(AvailableCouriers.ResponseBean.CouriersInfoBean item) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("job_id", adapter.getSelectedItemsAsString().replace(" ", ""));
        myMap.put("assigned_courier_id", item.getUser_id());
        ServerAccess.getResponse(act, "reassign_job", myMap, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ReassignJobInfo response = gson.fromJson(result, ReassignJobInfo.class);
                // Dismissed before the code is checked, so success and failure both close the
                // dialog. The isFinishing check avoids dismissing into an activity that is going
                // away.
                if (dialogReassign != null && dialogReassign.isShowing() && !act.isFinishing()) {
                    dialogReassign.dismiss();
                }
                // On success, the selections are cleared and the action mode is ended, then the
                // list restarts from page 1 with the progress dialog, since reassigned jobs may
                // have left this list.
                if (response.getResponse().getCode() == 200) {
                    adapter.clearSelections();
                    actionMode.finish();
                    CommonUtilities.ShowCustomToast(act, response.getResponse().getAssignedjob_info().getMessage());
                    pageCount = 1;
                    list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    call_job_list_api(true);
                } else {
                    CommonUtilities.ShowCustomToast(act, response.getResponse().getMsg());
                }

            }

            @Override
            public void onError(String error) {
                dialogReassign.dismiss();
            }
        });
    }

    /**
     * Hides the route button when the list is empty. Shows it only when nothing is selected. With
     * a non-empty list and an active selection it leaves the visibility as is, because
     * toggleSelection hides the button then.
     */
    private void showHideRouteButton() {
        if (floatingRoute != null) {
            if (CollectionUtils.isEmpty(list)) {
                floatingRoute.setVisibility(View.GONE);
            } else {
                if (adapter.getSelectedItemCount() == 0) {
                    floatingRoute.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static My_Job_Fragment newInstance() {
        return new My_Job_Fragment();
    }

    private void initView(View view) {
        btnReassign = view.findViewById(R.id.btnReassign);
        list_layout = view.findViewById(R.id.list_layout);
        swiperefreshMyJobs = view.findViewById(R.id.swiperefreshMyJobs);
        recycler_view_my_jobs = view.findViewById(R.id.recycler_view_my_jobs);
        lin_dialog_my_jobs = view.findViewById(R.id.lin_dialog_my_jobs);
        txtemptymyjobs = view.findViewById(R.id.txtemptymyjobs);
        floatingRoute = view.findViewById(R.id.floatingRoute);
        // Opens route optimisation with request code 890. onActivityResult reloads the list
        // without a dialog when it returns RESULT_OK.
        floatingRoute.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(act, RouteOptimizationActivity.class);
                startActivityForResult(intent, 890);
            }
        });
        // A span count of 1 makes the grid a single-column list. The null item animator stops rows
        // animating on the frequent notifyDataSetChanged calls.
        layoutManager = new NpaGridLayoutManager(act, 1, false);
        recycler_view_my_jobs.setLayoutManager(layoutManager);
        recycler_view_my_jobs.setItemAnimator(null);
        lin_dialog_my_jobs.setVisibility(View.GONE);
        // A pull resets to page 1 and reloads without the blocking dialog. The spinner is kept on
        // until a page-1 reply turns it off.
        swiperefreshMyJobs.setOnRefreshListener(() -> {
            pageCount = 1;
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            call_job_list_api(false);
            swiperefreshMyJobs.setRefreshing(true);
        });

        ((Dashboard) getActivity()).setFragmentRefreshListener(() -> refreshview());
        System.gc();
        // Scroll paging uses the sum of the first and last visible positions, not the last alone.
        // With 10 items, first 3 and last 7, the sum 10 reaches 10. Since 7 differs from
        // prevItemCount 0 and list.size() 10 is below a tc of 25, page 2 is requested and
        // prevItemCount becomes 7.
        recycler_view_my_jobs.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Load the next page when the end of the list is reached
                if (!isLoading) {
                    if (totalItemCount > 0) {
                        if (firstVisibleItem + lastVisibleItem >= totalItemCount
                                && lastVisibleItem != prevItemCount) {
                            // Stops paging once as many rows as the server's total_count are
                            // loaded.
                            if (list.size() < tc) {
                                pageCount++;
                                prevItemCount = lastVisibleItem;
                                lin_dialog_my_jobs.setVisibility(View.VISIBLE);
                                // isLoading is set back to false by the reply or an error in
                                // call_job_list_api. Until then, no further page is requested from
                                // scrolling or onResume.
                                isLoading = true;
                                call_job_list_api(false);
                            }

                        } else {
                            // Hides the loading footer whenever the end-of-list condition is not
                            // met.
                            lin_dialog_my_jobs.setVisibility(View.GONE);
                        }

                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Row taps and long presses from MyJobListAdapter. While anything is selected, a tap
        // toggles selection, except that rows with assign_status "1" are ignored. With no
        // selection, a tap opens the detail screen. A long press calls enableActionMode with no
        // assign_status check.
        listener = new JobsMultiSelectAdapterListener() {
            @Override
            public void onMessageRowClicked(View view, int position) {
                if (adapter.getSelectedItemCount() > 0) {
                    if (!"1".equals(list.get(position).assign_status)) {
                        enableActionMode(position);
                    }
                } else {
                    if (CommonUtilities.isConnectingToInternet(act)) {
                        // While refreshOrNot is non-empty, onResume skips refreshview once, when
                        // returning from the detail screen, and clears it. It is static, so all
                        // instances share it.
                        refreshOrNot = "yes";
                        itemPosition = position;
                        if (list.size() > itemPosition) {
                            // The tapped job is stored as JSON under "J_Details" before the detail
                            // screen opens with request code 1234. onActivityResult reads the same
                            // key back for return jobs.
                            CommonUtilities.setPreference(act, "J_Details", new Gson().toJson(list.get(itemPosition)));
                            Intent i = new Intent(act, Job_Details_Map_Activity.class);
                            i.putExtra("fromJob", "abcd");
                            startActivityForResult(i, 1234);
                        }
                    } else {
                        CommonUtilities.showInternetAlertMessage(act);
                    }
                }
            }

            @Override
            public void onRowLongClicked(View v, int pos) {
                enableActionMode(pos);
            }
        };
    }

    /**
     * The action mode and EVENT_STARTED_SELECTION are started only on the first selection. Later
     * calls only toggle the row.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) act).startSupportActionMode(actionModeCallback);
            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_STARTED_SELECTION));
        }
        toggleSelection(position);
    }

    /**
     * Toggles the row and updates the bars from the new count. Reaching 0 finishes the action
     * mode, which runs onDestroyActionMode. Otherwise Select all is hidden once every selectable
     * row is picked: with 5 rows, 2 having assign_status "1", selecting the other 3 hides it.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();
        if (count == 0) {
            btnReassign.setVisibility(View.GONE);
            showHideRouteButton();
            actionMode.finish();
        } else {
            actionModeCallback.setVisibleSelectAll(count != getSizeWithoutReassignStatus());
            btnReassign.setVisibility(View.VISIBLE);
            floatingRoute.setVisibility(View.GONE);
            setMenuItemTitle(count);
            actionMode.invalidate();
        }
    }

    /**
     * Counts the selectable rows, meaning those whose assign_status is not "1". A null status
     * counts as selectable.
     */
    private int getSizeWithoutReassignStatus() {
        int count = 0;
        for (JobAvailableList.response.joblist_info item : list) {
            if (!"1".equals(item.assign_status)) {
                count++;
            }
        }
        return count;
    }

    public void setMenuItemTitle(int count) {
        if (actionMode != null)
            actionMode.setTitle(count + getString(R.string.txt_jobs_selected));
    }

    /**
     * Runs every unselected, selectable row through enableActionMode, so each one updates the
     * title and buttons. Rows already selected are skipped, because toggling them would deselect
     * them.
     */
    private void selectAllDepots() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!adapter.isSelected(i) && !"1".equals(list.get(i).assign_status)) {
                    enableActionMode(i);
                }
            }
        }
    }

    private String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION};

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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // act is set here and used by almost every method, including onCreate and onCreateView,
        // which rely on onAttach having run first.
        act = (Activity) context;

    }


    /**
     * The receiver registered here is unregistered in onPause. refreshview runs unless the detail
     * screen just returned.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities.registerOwnReceiver(act, receiver, new IntentFilter(act.getPackageName() + ".user.info"));
        if (TextUtils.isEmpty(refreshOrNot)) {
            refreshview();
            userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        } else {
            refreshOrNot = "";
        }
        // refreshview empties the list synchronously, so this block only reloads page 1 when
        // refreshview was skipped through refreshOrNot or blocked by callAgain, and no scroll load
        // is pending.
        if (list.size() != 0) {
            int totalItemCount = layoutManager.getItemCount();
            if (!isLoading) {
                if (totalItemCount > 0) {
                    pageCount = 1;
                    if (JobFragment.viewPager != null) {
                        // The progress dialog is shown only when JobFragment's pager is on index
                        // 1, or when there is no pager.
                        call_job_list_api(JobFragment.viewPager.getCurrentItem() == 1);
                    } else {
                        call_job_list_api(true);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a reload started here is still pending. Otherwise it resets page, model
     * and list, then requests page 1. The spinner is switched off immediately after the request is
     * sent, not when it completes.
     */
    public void refreshview() {
        if (callAgain) {
            callAgain = false;
            pageCount = 1;
            model = null;
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (JobFragment.viewPager != null) {
                call_job_list_api(JobFragment.viewPager.getCurrentItem() == 1);
            } else {
                call_job_list_api(true);
            }
            swiperefreshMyJobs.setRefreshing(false);
        }
    }


    /**
     * Every load sends the current pageCount, the stored company and vehicle ids, GpsTracker's
     * coordinates and j_type "2". On code 200, page 1 replaces the list and later pages append to
     * it. On a failed later page, pageCount is stepped back, so the next scroll asks for the same
     * page: a failure on page 3 returns pageCount to 2, and the next trigger requests page 3
     * again.
     */
    private void call_job_list_api(boolean showDialog) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("page_no", String.valueOf(pageCount));
        myMap.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        myMap.put("v_id", CommonUtilities.getPreference(act, "V_ID"));
        myMap.put("d_lat", String.valueOf(GpsTracker.getInstance(act.getApplication()).getLatitude()));
        myMap.put("d_long", String.valueOf(GpsTracker.getInstance(act.getApplication()).getLongitude()));
        myMap.put("j_type", "2");

        ServerAccess.getResponse(act, "available_jobs", myMap, showDialog, new ServerAccess.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                lin_dialog_my_jobs.setVisibility(View.GONE);
                modelJobs = new JobAvailableList().response(result);
                if (modelJobs.response.code == 200) {

                    NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every successful load cancels all of this app's notifications.
                    notificationManager.cancelAll();

                    list_layout.setVisibility(View.VISIBLE);
                    txtemptymyjobs.setVisibility(View.GONE);

                    isLoading = false;
                    tc = modelJobs.response.total_count;
                    if (pageCount == 1) {
                        model = modelJobs;
                        list.clear();
                        list.addAll(model.response.joblist_info);
                        adapter.getUserInfo();
                        adapter.notifyDataSetChanged();
                        swiperefreshMyJobs.setRefreshing(false);
                    } else {
                        list.addAll(modelJobs.response.joblist_info);
                        // Keeps model's job list pointing at the shared, appended list.
                        model.response.joblist_info = list;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // refreshview only acts if callAgain is already true, since this callback sets
                    // it true only at its end. A load started by refreshview itself is therefore
                    // not restarted here.
                    if (modelJobs.response.r_f == 1) {
                        refreshview();
                    }
                    isLoading = false;
                    if (pageCount == 1) {
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        list_layout.setVisibility(View.GONE);
                        txtemptymyjobs.setVisibility(View.VISIBLE);
                        swiperefreshMyJobs.setRefreshing(false);
                        txtemptymyjobs.setText(modelJobs.response.msg);
                    } else {
                        // Resetting prevItemCount lets the same scroll position trigger the retry.
                        pageCount--;
                        prevItemCount = 0;
                    }
                }
                callAgain = true;
                showHideRouteButton();
            }

            @Override
            public void onError(String error) {
                // On error callAgain and isLoading are reset and the loading footer is hidden.
                callAgain = true;
                // Only a scroll load, marked by isLoading, increments pageCount, so only then is
                // the increment undone, for example from page 2 back to 1.
                if (isLoading && pageCount > 1) {
                    pageCount--;
                    prevItemCount = 0;
                }
                isLoading = false;
                lin_dialog_my_jobs.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Undoes the registration made in onResume, so the user info receiver is active only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        act.unregisterReceiver(receiver);
        if (swiperefreshMyJobs != null) {
            swiperefreshMyJobs.setRefreshing(false);
            swiperefreshMyJobs.destroyDrawingCache();
            swiperefreshMyJobs.clearAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            // A result of 0 equals PackageManager.PERMISSION_GRANTED.
            if (grantResults[0] == 0 || grantResults[1] == 0) {
                checkGPS();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Request 1234 returns from the detail screen. A delivered job reloads the list. Otherwise the
     * row at itemPosition is patched in place from the extras: notes, ETA flags and any
     * assign_status. Request 890 with RESULT_OK reloads without a dialog. The route button is
     * re-evaluated after any result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("delivered", false)) {
                    call_job_list_api(true);
                } else {
                    String response = data.getStringExtra("response");
                    String assign_status = data.getStringExtra("assign_status");
                    if (list.size() > itemPosition) {
                        JobAvailableList.response.joblist_info rowJob = list.get(itemPosition);
                        rowJob.c_collection_note = data.getStringExtra("c_collection_note");
                        rowJob.c_delivery_note = data.getStringExtra("c_delivery_note");
                        rowJob.is_collect_eta_sent = data.getIntExtra("is_collect_eta_sent", 0);
                        rowJob.is_deliver_eta_sent = data.getIntExtra("is_deliver_eta_sent", 0);
                        adapter.notifyItemChanged(itemPosition, rowJob);
                        if (!TextUtils.isEmpty(assign_status)) {
                            rowJob.assign_status = assign_status;
                            adapter.notifyItemChanged(itemPosition, rowJob);
                        }
                        // When the detail screen returns a job operation reply, status 6 or 7 only
                        // updates the row's status fields. Otherwise, a job with is_return "0" is
                        // removed, and one with "1" is refreshed from the stored "J_Details" job.
                        if (!TextUtils.isEmpty(response)) {
                            AcceptJobModel model = new Gson().fromJson(response, AcceptJobModel.class);
                            if (model.response.job_operation_info.status_id == 6 || model.response.job_operation_info.status_id == 7) {
                                rowJob = list.get(itemPosition);
                                rowJob.setSt_id(model.response.job_operation_info.status_id);
                                rowJob.setJ_st_clr(model.response.job_operation_info.color_code);
                                rowJob.setSt_nm(model.response.job_operation_info.st_nm);
                                adapter.notifyItemChanged(itemPosition, rowJob);

                            } else if (list.get(itemPosition).is_return.equalsIgnoreCase("0")) {
                                list.remove(itemPosition);
                                adapter.notifyItemRemoved(itemPosition);
                                // Removing the last row switches to the empty state with the fixed
                                // no-jobs text, not a server message.
                                if (list.size() == 0) {
                                    list_layout.setVisibility(View.GONE);
                                    txtemptymyjobs.setVisibility(View.VISIBLE);
                                    txtemptymyjobs.setText(R.string.str_no_jobs_available);
                                }
                            } else if (list.get(itemPosition).is_return.equalsIgnoreCase("1")) {
                                // Reads the job stored under "J_Details", the key written when the
                                // row was opened, and copies its fields back into the row. An
                                // empty stored value leaves the row untouched.
                                String jobDetail = CommonUtilities.getPreference(act, "J_Details");
                                if (!jobDetail.isEmpty()) {
                                    JobAvailableList.response.joblist_info savedJob = new Gson().fromJson(jobDetail, JobAvailableList.response.joblist_info.class);
                                    rowJob = list.get(itemPosition);
                                    rowJob.setJob_id(savedJob.job_id);
                                    rowJob.setFr_lat(savedJob.fr_lat);
                                    rowJob.setFr_long(savedJob.fr_long);
                                    rowJob.setTo_lat(savedJob.to_lat);
                                    rowJob.setTo_long(savedJob.to_long);
                                    rowJob.setFr_note(savedJob.fr_note);
                                    rowJob.setTo_note(savedJob.to_note);
                                    rowJob.setFr_mb(savedJob.fr_mb);
                                    rowJob.setTo_mb(savedJob.to_mb);
                                    rowJob.setFr_nm(savedJob.fr_nm);
                                    rowJob.setTo_nm(savedJob.to_nm);
                                    rowJob.setFrm_addr(savedJob.frm_addr);
                                    rowJob.setTo_addr(savedJob.to_addr);
                                    rowJob.setSt_id(savedJob.st_id);
                                    rowJob.setDistance(savedJob.distance);
                                    rowJob.setActual_amount(savedJob.actual_amount);
                                    rowJob.setAdditional_amount(savedJob.additional_amount);
                                    rowJob.setFree_operation(savedJob.free_operation);
                                    rowJob.setVat(savedJob.vat);
                                    rowJob.setVat_amount(savedJob.vat_amount);
                                    rowJob.setTotal_amount(savedJob.total_amount);
                                    rowJob.setForm_info(savedJob.form_info);
                                    rowJob.d_doc_icon = savedJob.d_doc_icon;
                                    rowJob.c_commission = savedJob.c_commission;
                                    rowJob.return_job_amount = savedJob.return_job_amount;
                                    rowJob.is_return = savedJob.is_return;
                                    rowJob.pr_nm = savedJob.pr_nm;
                                    rowJob.bg_clr = savedJob.bg_clr;
                                    rowJob.txt_clr = savedJob.txt_clr;
                                    rowJob.j_st_clr = savedJob.j_st_clr;
                                    adapter.notifyItemChanged(itemPosition, rowJob);
                                }
                            }
                        } else {

                            // With no reply, refreshOrNot stays non-empty, so the following
                            // onResume skips refreshview and clears it.
                            refreshOrNot = "yes";
                        }
                    }
                }
            }
        } else if (requestCode == 890 && resultCode == Activity.RESULT_OK) {
            call_job_list_api(false);
        }
        showHideRouteButton();
    }

    /**
     * Only EVENT_REFRESH_LIST is handled. It resets to page 1 and reloads with the progress
     * dialog.
     */
    @Subscribe
    public void onEvent(AppEvents event) {
        if (event.id == AppEvents.EVENT_REFRESH_LIST) {
            pageCount = 1;
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            call_job_list_api(true);
        }
    }

    private void checkGPS() {
    }

    @Override
    public void onStart() {
        isScreenOpen = true;
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(act).unregisterReceiver(chat_msg_receive_Receiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        isScreenOpen = false;
        super.onStop();
    }

    /**
     * For an intent carrying job_id, finds the first row with that job_id whose
     * chat_customer_driver is "1", adds one to its unread chat count and redraws only that row.
     * Rows without chat enabled are never counted.
     */
    private BroadcastReceiver chat_msg_receive_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("job_id")) {
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).chat_customer_driver != null && list.get(i).chat_customer_driver.equals("1") && list.get(i).job_id.equals(intent.getStringExtra("job_id"))) {
                                list.get(i).total_unread_chat = (list.get(i).total_unread_chat + 1);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Re-evaluates the route button when this page becomes visible. The act check skips calls made
     * before onAttach.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (act != null) {
                showHideRouteButton();
            }
        }
    }

    /**
     * Drives the selection bar. Creating it disables swipe refresh, so the list cannot be reloaded
     * under a selection, and keeps the menu for setVisibleSelectAll. Destroying it clears
     * selections, hides Reassign and nulls actionMode, so the next selection starts a new mode. It
     * also posts EVENT_STOPPED_SELECTION.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        Menu menu;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            swiperefreshMyJobs.setEnabled(false);
            mode.getMenuInflater().inflate(R.menu.menu_transfer_jobs, menu);
            this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public void setVisibleSelectAll(boolean visible) {
            // The menu is null until onCreateActionMode has run, so calls made before that do
            // nothing.
            if (this.menu != null && this.menu.findItem(R.id.action_select_all) != null)
                this.menu.findItem(R.id.action_select_all).setVisible(visible);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    selectAllDepots();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            showHideRouteButton();
            btnReassign.setVisibility(View.GONE);
            swiperefreshMyJobs.setEnabled(true);
            actionMode = null;
            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_STOPPED_SELECTION));
        }
    }

}
