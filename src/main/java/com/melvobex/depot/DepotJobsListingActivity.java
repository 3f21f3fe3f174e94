/*
 * Shows the jobs held at one depot and lets the courier select some of them to collect, deliver to
 * the depot or reassign to another courier. The caller passes the depot as JSON in EXTRA_DEPOT and
 * picks the mode with EXTRA_TYPE. onCreate builds the views and callGetDepotJobs loads page 1.
 * Scrolling near the end appends more pages to the shared listOfJobs, while swipe-to-refresh, a
 * typed search or a scanned barcode restart from page 1. A long press starts a support action mode
 * through ActionModeCallback, and DepotJobsAdapter holds the selection, from which the collect,
 * deliver and reassign flows all read the selected job ids. Each flow confirms in a dialog and
 * posts to the server, and on success clears the selection, ends the action mode and leaves the
 * screen.
 */
package com.melvobex.depot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvobex.Adapter.AvailableCourierAdapter;
import com.melvobex.Adapter.DepotJobsAdapter;
import com.melvobex.Adapter.JobsMultiSelectAdapterListener;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.MyService;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.AvailableCouriers;
import com.melvobex.Models.DepotsModel;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.JobCompleteModel;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepotJobsListingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the camera permission; onRequestPermissionsResult reacts only to this code.
     */
    public static final int PERMISSION = 1;
    /**
     * Intent extra selecting the mode. TYPE_DELIVER hides collect and reassign, shows deliver and
     * adds the deliver filters to the job query; any other value, or none, leaves collect mode.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * Intent extra holding the depot as a JSON string, parsed with Gson in onCreate; the depot id,
     * name and address used later all come from it.
     */
    public static final String EXTRA_DEPOT = "EXTRA_DEPOT";
    public static final String TYPE_COLLECT = "TYPE_COLLECT";
    public static final String TYPE_DELIVER = "TYPE_DELIVER";
    RecyclerView recyclerDriver;
    private RecyclerView recyclerViewDepotJobs;
    private ImageView imgSelectAll;
    private EditText edtSearchText;
    private TextView txtEmptyJobs, btnCollect, btnDeliver, btnReassign;
    /**
     * Jobs shown by the adapter. The same list instance is handed to DepotJobsAdapter, so it is
     * cleared and refilled in place and never replaced.
     */
    private ArrayList<JobAvailableList.response.joblist_info> listOfJobs;
    private DepotJobsAdapter adapter;

    /**
     * True while a scroll-triggered page request is pending; every response, success or error,
     * sets it back to false.
     */
    private boolean isLoading;
    private LinearLayoutManager layoutManager;
    /**
     * Page number sent as page_no. Refresh, search, scan and clearing the search reset it to 1,
     * scrolling increments it, and it is rolled back by one when a later page fails.
     */
    private int pageCount = 1;
    /**
     * Text sent with the last request, captured in callGetDepotJobs; the text watcher compares
     * against it to tell when a search has just been cleared.
     */
    private String searchText;
    /**
     * Last visible position at which a page load was started, so the same scroll position does not
     * start a second load.
     */
    private int prevItemCount = 0;
    /**
     * total_count from the last successful response; paging stops once listOfJobs holds this many
     * rows.
     */
    private int totalCount;
    private SwipeRefreshLayout swipeDepotJobs;

    private Activity mActivity;
    /**
     * Progress dialog shown around the collect and deliver calls; dialog1 is the confirmation
     * dialog and dialogReassign the courier picker.
     */
    private Dialog dialog;
    private ProgressBar progressbarDepotJobs;
    private final String[] PERMISSIONS = {Manifest.permission.CAMERA};
    android.app.Dialog dialog1;
    AvailableCourierAdapter adapterReassign;
    /**
     * Couriers shown in the reassign dialog; shared with AvailableCourierAdapter and refilled by
     * getReassignList.
     */
    List<AvailableCouriers.ResponseBean.CouriersInfoBean> couriersInfo = new ArrayList<>();
    TextView txtNoDriver;
    android.app.Dialog dialogReassign;

    private ActionModeCallback actionModeCallback;
    /**
     * Current contextual action mode, or null when no selection is active; onDestroyActionMode
     * sets it back to null.
     */
    private ActionMode actionMode;

    private DepotsModel.ResponseBean.DepotlistInfoBean selectedDepot;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depot_jobs_listing);
        listOfJobs = new ArrayList<>();
        mActivity = this;
        userInfo = new UserInfo().response(CommonUtilities.getPreference(this, "U_Info"));
        dialog = new Dialog(mActivity);
        // initView must run first, because the button visibility below, the listeners and the
        // first request all use the views and adapter it creates.
        initView();
        actionModeCallback = new ActionModeCallback();
        // Deliver mode shows only the deliver button. In collect mode, initView may still have
        // hidden reassign when the user may not transfer jobs.
        if (TYPE_DELIVER.equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            btnCollect.setVisibility(View.GONE);
            btnReassign.setVisibility(View.GONE);
            btnDeliver.setVisibility(View.VISIBLE);
        }
        String depotJson = getIntent().getStringExtra(EXTRA_DEPOT);
        // Parsed before any request, because callGetDepotJobs reads the depot id from it.
        selectedDepot = new Gson().fromJson(depotJson, DepotsModel.ResponseBean.DepotlistInfoBean.class);
        // Pull-to-refresh restarts at page 1 and empties the list at once, so old rows are not
        // shown while page 1 loads. It passes false, so no loader is requested while the refresh
        // indicator is showing.
        swipeDepotJobs.setOnRefreshListener(() -> {
            pageCount = 1;
            listOfJobs.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            callGetDepotJobs(false);
        });

        recyclerViewDepotJobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this is the adapter's total item count, not the number of rows
                // on screen.
                int visibleItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && visibleItemCount > 0) {
                    // Loads the next page when the first plus the last visible position reaches
                    // the item count. With 20 rows loaded and positions 9 to 12 on screen, 9 + 12
                    // = 21 >= 20 starts page 2, and prevItemCount becomes 12, so later scroll
                    // events at the same last position do nothing.
                    if ((firstVisibleItem + lastVisibleItem) >= visibleItemCount && lastVisibleItem != prevItemCount) {
                        // No request is made once every row the server reported is loaded, e.g. 40
                        // rows held with total_count 40.
                        if (listOfJobs.size() < totalCount) {
                            pageCount++;
                            prevItemCount = lastVisibleItem;
                            progressbarDepotJobs.setVisibility(View.VISIBLE);
                            // isLoading turns false again when the page request finishes. Until
                            // then every scroll is ignored, so only one page request is in flight
                            // at a time.
                            isLoading = true;
                            callGetDepotJobs(false);
                        }
                    } else {
                        progressbarDepotJobs.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The search key with non-empty text restarts at page 1 with a loader, and page 1 replaces
        // the list when the response arrives. Empty text only shows a toast and returns false.
        edtSearchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                CommonUtilities.hideSoftKeyboard(mActivity);
                {
                    if (!TextUtils.isEmpty(edtSearchText.getText().toString())) {
                        pageCount = 1;
                        callGetDepotJobs(true);
                        return true;
                    } else {
                        CommonUtilities.ShowCustomToast(mActivity, getString(R.string.err_search_ref_job_id));
                    }
                }
            }
            return false;
        });

        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reloads the unfiltered list only when the field becomes empty after a search was
                // sent. Clearing a field whose last request had no text sends nothing, because
                // searchText is already empty.
                if (TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(searchText)) {
                    clearSearchAndGetJobs();
                }
            }
        });

        imgSelectAll.setOnClickListener(view -> selectAllDepots());
        // First load of page 1, with the loader.
        callGetDepotJobs(true);
    }

    /**
     * Selects every row not yet selected through enableActionMode, so the action mode starts if
     * needed and its title and menu update after each row. Rows already selected are skipped, so
     * none is toggled off: with 5 jobs of which 2 are selected, 3 toggles run and the count ends
     * at 5.
     */
    private void selectAllDepots() {
        if (listOfJobs != null) {
            for (int i = 0; i < listOfJobs.size(); i++) {
                if(!adapter.isSelected(i))
                    enableActionMode(i);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION:
                // For each denied result where the system would not show a rationale, a dialog is
                // shown that leads to the app settings.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                            showOpenSettingsDialog();
                        }
                    }
                }

                // The scan starts only if the camera permission is held after the request.
                if (CommonUtilities.hasPermissions(mActivity, PERMISSIONS)) {
                    startScan();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that are not from the scanner, so those
        // results fall through.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            // The scanned code becomes the search text because callGetDepotJobs reads the text
            // back from the field. setText also fires the text watcher, which does nothing here
            // because the text is not empty.
            edtSearchText.setText(result.getContents());
            pageCount = 1;
            callGetDepotJobs(true);
        }
    }

    private void showOpenSettingsDialog() {
        CommonUtilities.alertdialog(mActivity, getString(R.string.str_you_need_to_grant),
                (dialogInterface, i) -> CommonUtilities.goToAppSettings(mActivity));
    }

    private void initView() {
        imgSelectAll = findViewById(R.id.imgSelectAll);
        edtSearchText = findViewById(R.id.edtSearchText);
        btnDeliver = findViewById(R.id.btnDeliver);
        btnReassign = findViewById(R.id.btnReassign);
        btnCollect = findViewById(R.id.btnCollect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        findViewById(R.id.backImage).setOnClickListener(this);
        recyclerViewDepotJobs = findViewById(R.id.recyclerViewDepotJobs);
        progressbarDepotJobs = findViewById(R.id.progressbarDepotJobs);
        txtEmptyJobs = findViewById(R.id.txtEmptyJobs);
        swipeDepotJobs = findViewById(R.id.swipeDepotJobs);

        userInfo = new UserInfo().response(CommonUtilities.getPreference(mActivity, "U_Info"));
        // Reassignment is offered only when the stored user flag equals 1.
        if (userInfo.response.user_info.allow_job_transfer_between_courier != 1) {
            btnReassign.setVisibility(View.GONE);
        }

        btnDeliver.setOnClickListener(this);
        btnReassign.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnDeliver.setOnTouchListener(new TouchImageView());
        btnReassign.setOnTouchListener(new TouchImageView());
        btnCollect.setOnTouchListener(new TouchImageView());
        findViewById(R.id.txtScanImage).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        recyclerViewDepotJobs.setLayoutManager(layoutManager);
        // A tap changes the selection only once at least one job is selected. A long press always
        // does, and that is what starts the action mode.
        JobsMultiSelectAdapterListener adapterListener = new JobsMultiSelectAdapterListener() {
            @Override
            public void onMessageRowClicked(View view, int pos) {
                if (adapter.getSelectedItemCount() > 0) {
                    enableActionMode(pos);
                }
            }

            @Override
            public void onRowLongClicked(View view, int pos) {
                enableActionMode(pos);
            }
        };
        adapter = new DepotJobsAdapter(mActivity, listOfJobs,
                adapterListener);
        recyclerViewDepotJobs.setAdapter(adapter);
    }

    /**
     * Starts the action mode on the first selection and reuses it afterwards, then toggles the row
     * at position.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int pos) {
        adapter.toggleSelection(pos);
        int count = adapter.getSelectedItemCount();

        // When the last selected row is toggled off, finishing the action mode runs
        // onDestroyActionMode, which clears selections and nulls actionMode.
        if (count == 0) {
            actionMode.finish();
        } else {
            setMenuItemTitle(count);
            // Select-all stays in the menu until every loaded job is selected: with 5 jobs and 5
            // selected it is hidden, with 4 selected it shows.
            actionModeCallback.setVisibleSelectAll(count != listOfJobs.size());
            actionMode.invalidate();
        }
    }

    public void setMenuItemTitle(int count) {
        if (actionMode != null)
            actionMode.setTitle(count + getString(R.string.txt_jobs_selected));
    }

    /**
     * Builds the get_depot_jobs request for the current pageCount and depot. Location is added
     * only when both coordinates are known, the deliver filters only in deliver mode, and the
     * search text only when present. showLoader is passed through to ServerAccess.getResponse.
     */
    private void callGetDepotJobs(boolean showLoader) {
        searchText = edtSearchText.getText().toString();
        Map<String, String> jobListParams = new HashMap<>();

        jobListParams.put("page_no", String.valueOf(pageCount));
        jobListParams.put("company_id", CommonUtilities.getPreference(mActivity, "C_I"));
        jobListParams.put("v_id", CommonUtilities.getPreference(mActivity, "V_ID"));
        jobListParams.put("depot_id", String.valueOf(selectedDepot.getDepot_id()));

        if (MyService.lat != null && MyService.lon != null) {
            jobListParams.put("d_lat", String.valueOf(MyService.lat));
            jobListParams.put("d_long", String.valueOf(MyService.lon));
        }

        if (TYPE_DELIVER.equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            jobListParams.put("filter_type", "2");
            jobListParams.put("deliver_to_depot", "1");
            jobListParams.put("j_type", "2");
        }

        if (!TextUtils.isEmpty(searchText))
            jobListParams.put("search_text", searchText);

        ServerAccess.getResponse(mActivity, "get_depot_jobs", jobListParams, showLoader,
                new ServerAccess.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        progressbarDepotJobs.setVisibility(View.GONE);
                        swipeDepotJobs.setRefreshing(false);
                        JobAvailableList jobList = new JobAvailableList().response(result);
                        // On code 200 total_count is stored for the paging check and the rows are
                        // added. Page 1 clears the list first, so a refresh or new search keeps no
                        // old rows.
                        if (jobList.response.code == 200) {
                            recyclerViewDepotJobs.setVisibility(View.VISIBLE);
                            txtEmptyJobs.setVisibility(View.GONE);
                            isLoading = false;
                            totalCount = jobList.response.total_count;
                            if (pageCount == 1)
                                listOfJobs.clear();
                            listOfJobs.addAll(jobList.response.joblist_info);
                            adapter.notifyDataSetChanged();
                        } else {
                            isLoading = false;
                            // A failed first page empties the list and shows the server message in
                            // its place. A failed later page rolls pageCount back, so the next
                            // load asks for the same page again, e.g. 3 back to 2 and then 3
                            // again.
                            if (pageCount == 1) {
                                listOfJobs.clear();
                                recyclerViewDepotJobs.setVisibility(View.GONE);
                                txtEmptyJobs.setVisibility(View.VISIBLE);
                                txtEmptyJobs.setText(jobList.response.msg);
                            } else {
                                pageCount--;
                            }
                        }
                        // Select-all is shown only when at least one job is loaded.
                        if (listOfJobs.size() > 0)
                            imgSelectAll.setVisibility(View.VISIBLE);
                        else imgSelectAll.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String result) {
                        progressbarDepotJobs.setVisibility(View.GONE);
                        swipeDepotJobs.setRefreshing(false);
                        isLoading = false;
                        // A transport error rolls the page number back the same way, but page 1
                        // stays at 1 and the current rows remain.
                        if (pageCount > 1)
                            pageCount--;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCollect) {
            // When the user's agreement flag is "1", a dialog is shown instead of the collect
            // confirmation. Its positive button (DialogInterface.BUTTON_POSITIVE is -1) leaves
            // this screen and posts EVENT_GOTO_REMINDER_LIST on the EventBus; other buttons
            // trigger nothing here.
            if (userInfo != null && "1".equals(userInfo.response.user_info.is_accept_req_agrement)) {
                CommonUtilities.showCommonDialog(this, userInfo.response.user_info.accept_req_agrement_msg,
                        getResources().getString(R.string.str_ok), getResources().getString(R.string.txt_cancel), (dialogInterface, i) -> {
                    if (i == -1) {
                        onBackPressed();
                        EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                    }
                });
            } else {
                callConfirmDeliverToDepot(false);
            }
        } else if (id == R.id.btnDeliver) {
            callConfirmDeliverToDepot(true);
        } else if (id == R.id.btnReassign) {
            showReassignJobDialog();
        } else if (id == R.id.txtScanImage) {
            checkPermission();
        } else if (id == R.id.backImage) {
            onBackPressed();
        }
    }

    /**
     * Scans at once when the camera permission is held; otherwise it asks for the permission and
     * the scan continues from onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (CommonUtilities.hasPermissions(mActivity, PERMISSIONS)) {
            startScan();
        } else {
            CommonUtilities.setPermission(mActivity, PERMISSIONS);
        }
    }

    private void startScan() {
        IntentIntegrator integrator = new IntentIntegrator(mActivity);
        // Limits the scanner to one-dimensional barcode formats; the result comes back through
        // onActivityResult.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setPrompt(getString(R.string.str_scan_barcode));
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * Shows a non-cancelable confirmation that lists the selected jobs and the depot name and
     * address. Confirm sends the deliver or collect request and Cancel closes the dialog. Nothing
     * opens when no job is selected.
     */
    private void callConfirmDeliverToDepot(boolean isDeliver) {
        if (adapter.getSelectedItemCount() == 0) {
            CommonUtilities.ShowCustomToast(mActivity, getString(R.string.msg_no_jobs_selected));
            return;
        }

        dialog1 = new android.app.Dialog(mActivity);
        dialog1.setContentView(R.layout.dialog_confirm_job);
        dialog1.setCancelable(false);
        dialog1.show();
        if (dialog1.getWindow() != null)
            dialog1.getWindow().setLayout(-1, -2);
        TextView txtMsg = dialog1.findViewById(R.id.txtMsg);

        if (isDeliver)
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_deliver_selected_jobs,
                    adapter.getSelectedItemsAsString(), selectedDepot.getDepot_name(), selectedDepot.getDepot_address())));
        else
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_collect_selected_jobs,
                    adapter.getSelectedItemsAsString(), selectedDepot.getDepot_name(), selectedDepot.getDepot_address())));


        // To set buttons
        View btnCancel = dialog1.findViewById(R.id.btnCancel);
        View btnConfirm = dialog1.findViewById(R.id.btnConfirm);

        // The confirmation stays open while the request runs; the response handlers dismiss
        // dialog1 on success.
        btnConfirm.setOnClickListener(v -> {
            if (isDeliver) {
                callDeliverJobToDepot();
            } else
                callCollectJobFromDepot();
        });

        btnCancel.setOnClickListener(v -> dialog1.dismiss());
        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
    }

    /**
     * Posts the selected job ids as a multipart form with is_cll set to 1 and optional location,
     * and shows the progress dialog until a response or failure arrives.
     */
    private void callCollectJobFromDepot() {
        ApiConfig apiConfig = AppConfig.getRetrofit(mActivity).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("company_id", CommonUtilities.getPreference(mActivity, "C_I"));
        // Spaces are removed from the selected-id string, so a string such as "12, 15" is sent as
        // "12,15".
        builder.addFormDataPart("job_id", adapter.getSelectedItemsAsString().replace(" ", ""));
        builder.addFormDataPart("is_cll", "1");

        if (MyService.lat != null && MyService.lon != null) {
            builder.addFormDataPart("d_lat", String.valueOf(MyService.lat));
            builder.addFormDataPart("d_long", String.valueOf(MyService.lon));
        }
        dialog.show();
        Call<AcceptJobModel> acceptJobResponse = apiConfig.collectJobFromDepot(builder.build());
        acceptJobResponse.enqueue(new Callback<AcceptJobModel>() {
            @Override
            public void onResponse(@NonNull Call<AcceptJobModel> call, @NonNull Response<AcceptJobModel> response) {
                // The progress dialog is dismissed only while the activity is not finishing.
                if (dialog.isShowing() && !mActivity.isFinishing())
                    dialog.dismiss();

                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }
                AcceptJobModel mAcceptJob = response.body();
                // On any HTTP success the RouteData preference is emptied, the selection and
                // confirmation are cleared, the action mode ends and the screen is left, whether
                // the body code is 200 or not. The code only picks which message is shown.
                if (response.isSuccessful()) {
                    CommonUtilities.setPreference(mActivity, "RouteData", "");
                    dialog1.dismiss();
                    adapter.clearSelections();
                    actionMode.finish();
                    if (mAcceptJob.response.code == 200) {
                        CommonUtilities.ShowCustomToast(mActivity, mAcceptJob.response.job_operation_info.message);
                    } else {
                        CommonUtilities.ShowCustomToast(mActivity, mAcceptJob.response.msg);
                    }
                    onBackPressed();
                } else {
                    // An HTTP error leaves the confirmation dialog and the selection in place and
                    // shows the HTTP message.
                    ServerAccess.CrashlyticsLog("Collect Job Error>> "+response.message());
                    CommonUtilities.ShowCustomToast(mActivity, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AcceptJobModel> call, @NonNull Throwable t) {
                CommonUtilities.ShowCustomToast(mActivity, t.getMessage());
                if (dialog.isShowing() && !mActivity.isFinishing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Builds the same request as collecting, but with is_dll set to 1 and a JobCompleteModel
     * response.
     */
    private void callDeliverJobToDepot() {
        ApiConfig apiConfig = AppConfig.getRetrofit(mActivity).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("company_id", CommonUtilities.getPreference(mActivity, "C_I"));
        builder.addFormDataPart("job_id", adapter.getSelectedItemsAsString().replace(" ", ""));
        builder.addFormDataPart("is_dll", "1");

        if (MyService.lat != null && MyService.lon != null) {
            builder.addFormDataPart("d_lat", String.valueOf(MyService.lat));
            builder.addFormDataPart("d_long", String.valueOf(MyService.lon));
        }

        dialog.show();
        Call<JobCompleteModel> call = apiConfig.deliverJobToDepot(builder.build());
        call.enqueue(new Callback<JobCompleteModel>() {
            @Override
            public void onResponse(@NonNull Call<JobCompleteModel> call, @NonNull Response<JobCompleteModel> response) {
                if (dialog.isShowing() && !mActivity.isFinishing())
                    dialog.dismiss();

                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }
                JobCompleteModel mJobCompleteModel = response.body();
                if (response.isSuccessful()) {
                    CommonUtilities.setPreference(mActivity, "RouteData", "");
                    // Unlike collecting, the selection and dialogs are cleared and the screen is
                    // left only for code 200. Any other code shows the server message and keeps
                    // the confirmation open.
                    if (mJobCompleteModel.getResponse().getCode() == 200) {
                        dialog1.dismiss();
                        adapter.clearSelections();
                        actionMode.finish();
                        CommonUtilities.ShowCustomToast(mActivity, mJobCompleteModel.getResponse().getJob_operation_info().getMessage());
                        onBackPressed();
                    } else {
                        CommonUtilities.ShowCustomToast(mActivity, mJobCompleteModel.getResponse().getMsg());
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Deliver Job Error>> "+response.message());
                    CommonUtilities.ShowCustomToast(mActivity, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<JobCompleteModel> call, @NonNull Throwable t) {
                CommonUtilities.ShowCustomToast(mActivity, t.getMessage());
                if (dialog.isShowing() && !mActivity.isFinishing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Reloads page 1 with the loader. The field is already empty, so no search_text is sent.
     */
    private void clearSearchAndGetJobs() {
        pageCount = 1;
        callGetDepotJobs(true);
    }

    /**
     * Opens a full-screen courier picker for the selected jobs. Couriers load from
     * get_available_couriers, the search field filters them through the adapter, and Confirm
     * reassigns the jobs to the chosen courier. Nothing opens when no job is selected.
     */
    private void showReassignJobDialog() {
        if (adapter.getSelectedItemCount() == 0) {
            CommonUtilities.ShowCustomToast(mActivity, getString(R.string.msg_no_jobs_selected));
            return;
        }
        // couriersInfo is cleared before a new adapter is built on it, so the previous dialog's
        // couriers do not show while the list loads.
        couriersInfo.clear();
        dialogReassign = new android.app.Dialog(this);
        dialogReassign.setContentView(R.layout.dialog_reassign_job);
        dialogReassign.show();
        if (dialogReassign.getWindow() != null) {
            dialogReassign.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // -1, -1 is MATCH_PARENT on both axes, over a transparent background.
            dialogReassign.getWindow().setLayout(-1, -1);
        }

        ((TextView) dialogReassign.findViewById(R.id.txtMsg)).setText(R.string.txt_reassign_jobs_to_driver);
        recyclerDriver = dialogReassign.findViewById(R.id.recyclerDriver);
        EditText edtSearchDriver = dialogReassign.findViewById(R.id.edtSearchDriver);
        AppCompatImageView imgCross = dialogReassign.findViewById(R.id.imgCross);
        TextView btnConfirm = dialogReassign.findViewById(R.id.btnConfirm);
        TextView btnCancel = dialogReassign.findViewById(R.id.btnCancel);
        txtNoDriver = dialogReassign.findViewById(R.id.txtNoDriver);

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());

        imgCross.setVisibility(View.GONE);
        adapterReassign = new AvailableCourierAdapter(mActivity, couriersInfo);
        recyclerDriver.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerDriver.setItemAnimator(new DefaultItemAnimator());
        recyclerDriver.setAdapter(adapterReassign);

        getReassignList();
        // The filter runs from both onTextChanged and afterTextChanged, so each edit filters with
        // the same text twice.
        edtSearchDriver.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapterReassign.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapterReassign.filter(s.toString());
            }
        });

        btnConfirm.setOnClickListener(view -> {
            // Confirm needs a courier chosen in the adapter; without one a toast is shown and the
            // dialog stays open.
            AvailableCouriers.ResponseBean.CouriersInfoBean selectedItem = adapterReassign.getSelectedItem();
            if (selectedItem == null) {
                CommonUtilities.ShowCustomToast(mActivity, getString(R.string.err_select_driver));
            } else {
                callReassignJob(selectedItem);
            }
        });

        btnCancel.setOnClickListener(view -> dialogReassign.dismiss());

    }

    /**
     * Loads couriers for the stored company. A 200 response with couriers fills couriersInfo. Any
     * other code shows the server message, if there is one, and uses it as the empty-state text.
     */
    private void getReassignList() {
        Map<String, String> reassignListParams = new HashMap<>();
        reassignListParams.put("company_id", CommonUtilities.getPreference(mActivity, "C_I"));

        ServerAccess.getResponse(mActivity, "get_available_couriers", reassignListParams, true,
                new ServerAccess.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AvailableCouriers couriers = new Gson().fromJson(result, AvailableCouriers.class);
                        String errMsg = getString(R.string.txt_no_driver_available);
                        if (couriers.getResponse().getCode() == 200) {
                            if (!CollectionUtils.isEmpty(couriers.getResponse().getCouriers_info())) {
                                couriersInfo.clear();
                                couriersInfo.addAll(couriers.getResponse().getCouriers_info());
                                adapterReassign.notifyItemsAdd(couriersInfo);
                            }
                        } else {
                            if (!TextUtils.isEmpty(couriers.getResponse().getMsg())) {
                                CommonUtilities.ShowCustomToast(mActivity, couriers.getResponse().getMsg());
                                errMsg = couriers.getResponse().getMsg();
                            }
                        }
                        // A 200 response with an empty courier list also reaches this branch, with
                        // the default no-driver text.
                        if (couriersInfo.isEmpty()) {
                            recyclerDriver.setVisibility(View.GONE);
                            txtNoDriver.setText(errMsg);
                            txtNoDriver.setVisibility(View.VISIBLE);
                        } else {
                            recyclerDriver.setVisibility(View.VISIBLE);
                            txtNoDriver.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String result) {
                        recyclerDriver.setVisibility(View.GONE);
                        txtNoDriver.setText(R.string.txt_no_driver_available);
                        txtNoDriver.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Sends the selected job ids, with spaces removed, and the chosen courier's user id to
     * reassign_job. The picker is dismissed on any response. Only code 200 clears the selection,
     * ends the action mode and leaves the screen; otherwise the server message is shown.
     */
    private void callReassignJob(AvailableCouriers.ResponseBean.CouriersInfoBean selectedItem) {
        Map<String, String> reassignListParams = new HashMap<>();
        reassignListParams.put("job_id", adapter.getSelectedItemsAsString().replace(" ", ""));
        reassignListParams.put("assigned_courier_id", selectedItem.getUser_id());
        ServerAccess.getResponse(mActivity, "reassign_job", reassignListParams, true,
                new ServerAccess.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ReassignJobInfo reassignJobInfo = new Gson().fromJson(result, ReassignJobInfo.class);
                        dialogReassign.dismiss();
                        if (reassignJobInfo.getResponse().getCode() == 200) {
                            adapter.clearSelections();
                            actionMode.finish();
                            CommonUtilities.ShowCustomToast(mActivity, reassignJobInfo.getResponse().getAssignedjob_info().getMessage());
                            onBackPressed();
                        } else {
                            CommonUtilities.ShowCustomToast(mActivity, reassignJobInfo.getResponse().getMsg());
                        }
                    }

                    @Override
                    public void onError(String result) {
                        // A transport error only closes the picker, and the job selection stays.
                        dialogReassign.dismiss();
                    }
                });
    }

    /**
     * Drives the contextual bar shown while jobs are selected. menu is kept from
     * onCreateActionMode so setVisibleSelectAll can reach the select-all item later.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        Menu menu;

        @SuppressLint("RestrictedApi")
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Pull-to-refresh is disabled while selecting, because refreshing clears listOfJobs
            // under an active selection.
            swipeDepotJobs.setEnabled(false);
            mode.getMenuInflater().inflate(R.menu.menu_transfer_jobs, menu);
            this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing changes here; the select-all item is shown or hidden
            // through setVisibleSelectAll.
            return false;
        }

        public void setVisibleSelectAll(boolean isVisible) {
            // The null checks cover calls made before the menu exists or when the menu lacks the
            // item.
            if (menu != null && menu.findItem(R.id.action_select_all) != null) {
                menu.findItem(R.id.action_select_all).setVisible(isVisible);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_select_all) {
                // Select-all only adds rows not yet selected, so pressing it again deselects
                // nothing.
                selectAllDepots();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the mode ends, the adapter selection is cleared, pull-to-refresh comes back
            // and actionMode is nulled, so the next selection starts a new mode.
            adapter.clearSelections();
            swipeDepotJobs.setEnabled(true);
            actionMode = null;
        }
    }
}
