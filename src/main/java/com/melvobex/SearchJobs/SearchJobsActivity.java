/*
 * Searches jobs by a typed reference or a scanned 1D barcode and pages the results from the
 * "get_ref_job_info" request into a SearchJobsAdapter. A search from the keyboard or the scanner
 * first stores the text with setSearchText and then loads page 1 through callSearchJobs. Scrolling
 * appends later pages, and swipe-to-refresh reloads page 1. Tapping a job opens
 * Job_Details_Map_Activity with the job saved as JSON under "J_Details", or first fetches
 * "job_info" and then opens JobDetailsActivity. The activity is registered on EventBus from
 * onCreate to onDestroy so that a reminder-list event can close it.
 */
package com.melvobex.SearchJobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvobex.Adapter.RecyclerClickListener;
import com.melvobex.Adapter.SearchJobsAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.CreateJob.New_Job_Fragment;
import com.melvobex.JobHistory.JobDetailsActivity;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.JobInfo;
import com.melvobex.Models.RefJobList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchJobsActivity extends AppCompatActivity {
    private Activity mActivity;
    private EditText edtSearchText;
    private UserInfo userInfo;
    private RecyclerView recyclerJobs;
    private SwipeRefreshLayout swipeJobs;
    /**
     * pageCountJobs is the 1-based page being requested. totalCountJobs is the server's total,
     * which caps load-more.
     */
    private int pageCountJobs, totalCountJobs;
    private SearchJobsAdapter adapterJobs;
    private RecyclerClickListener mListener;
    private TextView txtNoJobs, txtScanImage;
    private static final int IS_FOR_MULTI_DROP_OFF = 102;
    /**
     * Evaluates to 101. It is the request code for the details screen, checked in
     * onActivityResult.
     */
    private static final int RC_JOB_DETAILS = IS_FOR_MULTI_DROP_OFF - 1;
    /**
     * searchText holds the last submitted query, not the live field text, so refresh and load-more
     * reuse it even after the field is edited. noJobsText is the server message shown when the
     * list is empty.
     */
    private String searchText, noJobsText = "";
    /**
     * Starts at 10 and is replaced by the server's limit after each successful page.
     */
    private int perPageLimit=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_jobs);
        EventBus.getDefault().register(this);
        mActivity = this;
        ImageView backImage = findViewById(R.id.backImage);
        edtSearchText = findViewById(R.id.edtSearchText);
        txtScanImage = findViewById(R.id.txtScanImage);
        swipeJobs = findViewById(R.id.swipeJobs);
        recyclerJobs = findViewById(R.id.recyclerJobs);
        txtNoJobs = findViewById(R.id.txtNoJobs);

        // Parsed from the stored "U_Info" preference. The current user id and display_earnings
        // below come from it.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mActivity, "U_Info"));

        recyclerJobs.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerJobs.setItemAnimator(new DefaultItemAnimator());

        txtScanImage.setOnTouchListener(new TouchImageView());
        txtScanImage.setOnClickListener(v -> checkPermission());

        mListener = (viewId, v) -> {
            // viewId is used as the adapter position of the tapped job.
            JobAvailableList.response.joblist_info job = adapterJobs.get(viewId);

            // String.valueOf lets the status be compared as text whatever type st_id holds.
            String stId = String.valueOf(job.st_id);
            if (stId.equals("5") || stId.equals("8") || job.assign_jobs == 2) {
                // Only a job with assign_status "1" that is assigned to the current courier opens
                // the map screen with its reassign id. Any other job in status 5 or 8, or with
                // assign_jobs 2, goes through job_info.
                if ("1".equals(job.assign_status) && userInfo.response.user_info.user_id.equals(job.assign_courier_id)) {
                    CommonUtilities.setPreference(mActivity, "J_Details", new Gson().toJson(job));
                    Intent intent = new Intent(mActivity, Job_Details_Map_Activity.class);
                    intent.putExtra("jobID", "" + job.getJob_id());
                    intent.putExtra("reassignId", job.assign_id);
                    intent.putExtra("fromJob", "abcd");
                    intent.putExtra("isFromSearchJob", true);
                    startActivityForResult(intent, RC_JOB_DETAILS);
                } else {
                    callJobInfoApi(job.job_id, true, job.assign_jobs);
                }
            } else if (stId.equals("24")) {
                callJobInfoApi(job.job_id, true, job.assign_jobs);
            } else {

                // The intent here carries no job id, only the flags, so the details screen gets
                // the job through the J_Details copy stored on this line.
                CommonUtilities.setPreference(mActivity, "J_Details", new Gson().toJson(job));
                Intent intent = new Intent(mActivity, Job_Details_Map_Activity.class);
                intent.putExtra("isForMultiDrop", "YES");
                intent.putExtra("isFromSearchJob", true);
                startActivityForResult(intent, RC_JOB_DETAILS);
            }
        };

        // Load-more runs only while fewer items are shown than the total and the device is online.
        // The appended null is a placeholder that onSuccess and onError remove with removeLast.
        // For example, with 10 items out of 25, the count becomes 11, and callSearchJobs
        // recomputes (11-1)/10+1 = page 2.
        New_Job_Fragment.OnLoadMoreListener listener = () -> {
            if (adapterJobs.getItemCount() < totalCountJobs && CommonUtilities.isConnectingToInternet(mActivity)) {
                adapterJobs.setLoading(true);
                pageCountJobs += 1;
                adapterJobs.add(null);
                try {
                    callSearchJobs(false, false);
                } catch (Exception e) {
                    CommonUtilities.loge(e.getMessage());
                }
            }
        };

        adapterJobs = new SearchJobsAdapter(mActivity, mListener, userInfo.response.user_info.display_earnings, listener, recyclerJobs);
        recyclerJobs.setAdapter(adapterJobs);

        backImage.setOnClickListener(v -> onBackPressed());

        // An empty field shows a toast and returns false. Otherwise the text is stored and page 1
        // is loaded with the progress indicator shown.
        edtSearchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                CommonUtilities.hideSoftKeyboard(mActivity);
                if (!TextUtils.isEmpty(edtSearchText.getText().toString())) {
                    setSearchText();
                    callSearchJobs(true, true);
                    return true;
                } else {
                    CommonUtilities.ShowCustomToast(mActivity, getString(R.string.err_search_ref_job_id));
                }
            }
            return false;
        });

        // When offline, only the spinner is stopped and the list is kept. When online, the list is
        // cleared and callSearchJobs forces page 1.
        swipeJobs.setOnRefreshListener(() -> {
            if (CommonUtilities.isConnectingToInternet(mActivity)) {
                adapterJobs.clear();
                callSearchJobs(false, true);
            } else {
                swipeJobs.setRefreshing(false);
            }
        });

        edtSearchText.requestFocus();
        CommonUtilities.showoftKeyboard(mActivity, edtSearchText);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scanner result is non-null for the scan request, and its contents are null when the
        // scan is cancelled. A scanned code replaces the field text and starts a page-1 search.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                edtSearchText.setText(result.getContents());
                setSearchText();
                callSearchJobs(true, true);
            }
        }

        // If the details screen reports that an action was taken, the search screen closes. If it
        // reports the undelivered or search-origin flag, the search reruns from page 1.
        if (requestCode == RC_JOB_DETAILS && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getBooleanExtra("haveMadeAnyAction", false)) {
                onBackPressed();
            } else if (intent != null && (intent.getBooleanExtra("iscallReturnUndeliveredJob", false) || intent.getBooleanExtra("isFromSearchJob", false))) {
                callSearchJobs(true, true);
            }
        }
    }

    /**
     * The camera permission is needed by the barcode scanner. Only request code 1 is handled in
     * onRequestPermissionsResult.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA};
    public static final int PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION) {
            // A grant result of -1 is the denied value.
            for (int grantResult : grantResults) {
                // Denied with "don't ask again": only the app settings can grant it now
                if (grantResult == -1 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                    showOpenSettingsDialog();
                }
            }

            // After any dialog, the scan starts if the camera is granted by now.
            if (CommonUtilities.hasPermissions(mActivity, PERMISSIONS)) {
                startScan();
            }
        }
    }

    private void showOpenSettingsDialog() {
        CommonUtilities.alertdialog(mActivity, getString(R.string.str_you_need_to_grant), (dialog, which) -> CommonUtilities.goToAppSettings(mActivity));
    }

    private void setSearchText() {
        searchText = edtSearchText.getText().toString();
        // The cursor is moved to the end, which matters after a scan replaces the text.
        edtSearchText.setSelection(edtSearchText.length());
    }

    private void callSearchJobs(boolean isPbShow, boolean isProgressShow) {
        // While loading, the null placeholder is counted, so one is subtracted before dividing by
        // perPageLimit. Otherwise the count is divided by a fixed 10: for example, 20 items gives
        // page 3. isProgressShow overrides both and requests page 1.
        if (adapterJobs.isLoading()) {
            pageCountJobs = ((adapterJobs.getItemCount() - 1) / perPageLimit) + 1;
        } else {
            pageCountJobs = ((adapterJobs.getItemCount()) / 10) + 1;
        }
        if (isProgressShow) pageCountJobs = 1;

        Map<String, String> params = new HashMap<>();
        params.put("search_text", searchText);
        params.put("page_no", String.valueOf(pageCountJobs));

        // isPbShow is passed through as ServerAccess's progress flag.
        ServerAccess.getResponse(mActivity, "get_ref_job_info", params, isPbShow, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                swipeJobs.setRefreshing(false);
                RefJobList list = new Gson().fromJson(response, RefJobList.class);

                adapterJobs.removeLast();
                adapterJobs.setLoading(false);

                if (list != null) {
                    // Page 1 clears the adapter before adding, so a new search replaces old
                    // results. This happens even on a non-200 code, which leaves the list empty so
                    // that noJobsText shows.
                    if (pageCountJobs == 1) adapterJobs.clear();
                    if (list.response.code == 200) {
                        // The total and the page size are refreshed on every successful page.
                        totalCountJobs = list.response.total_count;
                        perPageLimit = list.response.limit;
                        if (!CollectionUtils.isEmpty(list.response.ref_joblist_info)) {
                            adapterJobs.addJobs(list.response.ref_joblist_info, pageCountJobs);
                        }
                    } else {
                        noJobsText = list.response.msg;
                    }
                }
                // Runs even when the response does not parse, so the empty state always matches
                // the adapter.
                setVisibility();
            }

            @Override
            public void onError(String error) {
                swipeJobs.setRefreshing(false);
                // On a failed load-more, the page is stepped back and the placeholder dropped.
                // Existing rows and visibility are left unchanged.
                if (adapterJobs.isLoading()) {
                    pageCountJobs -= 1;
                    adapterJobs.removeLast();
                }
                adapterJobs.setLoading(false);
            }
        });
    }

    /**
     * The empty-state text shows only when the adapter has no rows, including after a page-1
     * clear.
     */
    private void setVisibility() {
        if (adapterJobs.getItemCount() > 0) {
            txtNoJobs.setVisibility(View.GONE);
            recyclerJobs.setVisibility(View.VISIBLE);
        } else {
            recyclerJobs.setVisibility(View.GONE);
            txtNoJobs.setVisibility(View.VISIBLE);
            txtNoJobs.setText(noJobsText);
        }
    }

    /**
     * When the permission is missing, it is requested, and the scan then starts from
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (CommonUtilities.hasPermissions(mActivity, PERMISSIONS)) {
            startScan();
        } else {
            CommonUtilities.setPermission(mActivity, PERMISSIONS);
        }
    }

    private void startScan() {
        // Only 1D barcode formats are accepted, with a beep and free orientation. The result comes
        // back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(mActivity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setPrompt(getString(R.string.str_scan_barcode));
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * The raw response is stored under "pref_job_details" before its code is checked.
     * JobDetailsActivity opens only on code 200 and receives assignJobs as an extra. onError does
     * nothing, so a failed request leaves the screen as it is.
     */
    void callJobInfoApi(String jobID, final boolean iShow, int assignJobs) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobID);
        ServerAccess.getResponse(mActivity, "job_info", params, iShow, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                JobInfo jobInfo = new JobInfo().response(response);
                CommonUtilities.setPreference(mActivity, "pref_job_details", response);
                if (jobInfo.response.code == 200) {
                    startActivity(new Intent(mActivity, JobDetailsActivity.class).putExtra("assignJobs", assignJobs));
                } else {
                    CommonUtilities.alertdialog(mActivity, jobInfo.response.msg, null);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * A reminder-list event closes this screen as if back were pressed.
     */
    @Subscribe
    public void onEvent(AppEvents event) {
        if (event.id == AppEvents.EVENT_GOTO_REMINDER_LIST) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
