package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.melvobex.Adapter.AvailableCourierAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.CreateJob.EditJobActivity;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.AvailableCouriers;
import com.melvobex.Models.GetJobData;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;

/**
 * Job detail screen: loads waybill printing, job editing and reassignment to another courier, and
 * reacts to app events about the shown job.
 */
public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    Activity act;
    JobAvailableList.response.joblist_info model;
    ImageView pageImage;
    TextView pageTitle;
    LatLngBounds.Builder builder;

    private TextView txtWaiting, txtSendSMS;
    private TextView txtReturnToSender;
    View llCollected, llDelivered;
    LinearLayout llAccepted;

    private WebView webview;

    private ImageView imgWA;

    private Dialog dialog;

    private String jobID = "";

    public static String currentJobId;

    View llDepot, llWaiting;
    TextView txtVerificationMsg;
    AvailableCourierAdapter adapter;
    RecyclerView recyclerDriver;
    TextView txtNoDriver;
    TextView btnConfirm, btnCancel;
    Dialog dialogReassign;
    List<AvailableCouriers.ResponseBean.CouriersInfoBean> couriersInfo = new ArrayList<>();
    private boolean haveMadeAnyAction = false;

    private void callGetEditJobsDetails() {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("job_id", model.job_id);
        mapParam.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        ServerAccess.getResponse(act, "get_job_data", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                GetJobData getJobData = new Gson().fromJson(response, GetJobData.class);
                if (getJobData == null || getJobData.response == null || getJobData.response.get_job_data_info == null) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_something_went_wrong));
                } else {
                    // The job id and return_job_started are copied from the local model into the
                    // fetched data before it is serialised, so EditJobActivity gets them in the
                    // same JSON.
                    getJobData.response.get_job_data_info.jobId = model.job_id;
                    getJobData.response.get_job_data_info.return_job_started = model.return_job_started;
                    String stringData = new Gson().toJson(getJobData);
                    // Result comes back under request code 124.
                    startActivityForResult(new Intent(act, EditJobActivity.class)
                            .putExtra("extra_job_info", stringData), 124);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }


    @Subscribe
    public void onEvent(AppEvents appEvents) {
        // The job id is resolved again on every event: the "jobID" intent extra wins, otherwise
        // the static currentJobId is used.
        if (getIntent().hasExtra("jobID")) {
            jobID = getIntent().getStringExtra("jobID");
        } else {
            jobID = currentJobId;
        }
        if (appEvents.id == AppEvents.EVENT_REJECTED_JOB) {
            // Events with an empty job id, or arriving while no job id is known, are ignored, as
            // are events for any other job.
            if (!TextUtils.isEmpty(appEvents.jobDetails) && !TextUtils.isEmpty(jobID)) {
                if (appEvents.jobDetails.equals(jobID)) {
                    // Status "0" marks the job as unassigned again; visibleLayout redraws the
                    // screen from it.
                    model.assign_status = "0";
                    visibleLayout();
                }
            }
        } else if (appEvents.id == AppEvents.EVENT_BACKPRESS) {
            if (!TextUtils.isEmpty(appEvents.jobDetails) && !TextUtils.isEmpty(jobID)) {
                if (appEvents.jobDetails.equals(jobID)) {
                    onBackPressed();
                }
            }
        }
    }

    private void callPrint() {
        dialog.show();
        if (TextUtils.isEmpty(model.waybill_url)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.err_empty_waybill));
            return;
        }
        webview.loadUrl(model.waybill_url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress dialog is closed only while it is showing and the activity is still
                // alive.
                if (dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                // The print adapter is built after the page has finished loading, so it prints the
                // loaded waybill.
                PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter("Sample Print Doc");
                String jobName = getString(R.string.app_name) + getString(R.string.txt_document);
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                // Only the paper size is preset (ISO A5); the other print settings are left to the
                // print dialog.
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
                if (printManager == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_print_manager_not_found), Toast.LENGTH_LONG).show();
                } else {
                    if (!act.isFinishing()) {
                        // No print job is started once the activity is finishing.
                        printManager.print(jobName, printAdapter, builder.build());
                    }
                }
            }
        });
    }

    private void getReassignList() {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        ServerAccess.getResponse(act, "get_available_couriers", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                AvailableCouriers couriers = new Gson().fromJson(response, AvailableCouriers.class);
                String msg = getString(R.string.txt_no_driver_available);
                // On a non-200 code a server message, if present, is both toasted and shown as the
                // empty-list text; otherwise the default "no driver available" text is used.
                if (couriers.getResponse().getCode() != 200) {
                    if (!TextUtils.isEmpty(couriers.getResponse().getMsg())) {
                        CommonUtilities.ShowCustomToast(act, couriers.getResponse().getMsg());
                        msg = couriers.getResponse().getMsg();
                    }
                } else {
                    // The list is replaced only when the server returns at least one courier; an
                    // empty success leaves couriersInfo as it was.
                    if (!CollectionUtils.isEmpty(couriers.getResponse().getCouriers_info())) {
                        couriersInfo.clear();
                        couriersInfo.addAll(couriers.getResponse().getCouriers_info());
                        adapter.notifyItemsAdd(couriersInfo);
                    }
                }
                // Visibility follows couriersInfo itself, so it also covers the error path and the
                // empty success path.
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
            }
        });
    }

    private void showReassignJobDialog() {
        // The same couriersInfo list is handed to the new adapter below; clearing it first means
        // the dialog opens empty until getReassignList fills it.
        couriersInfo.clear();
        dialogReassign = new Dialog(this);
        dialogReassign.setContentView(R.layout.dialog_reassign_job);
        dialogReassign.show();

        if (dialogReassign.getWindow() != null) {
            dialogReassign.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogReassign.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // recyclerDriver and txtNoDriver are fields that are reassigned on every opening, so the
        // callback in getReassignList updates the views of the current dialog.
        recyclerDriver = dialogReassign.findViewById(R.id.recyclerDriver);
        EditText edtSearchDriver = dialogReassign.findViewById(R.id.edtSearchDriver);
        AppCompatImageView imgCross = dialogReassign.findViewById(R.id.imgCross);
        TextView txtConfirm = dialogReassign.findViewById(R.id.btnConfirm);
        TextView txtCancel = dialogReassign.findViewById(R.id.btnCancel);
        txtNoDriver = dialogReassign.findViewById(R.id.txtNoDriver);
        txtConfirm.setOnTouchListener(new TouchImageView());
        txtCancel.setOnTouchListener(new TouchImageView());
        imgCross.setVisibility(View.GONE);

        adapter = new AvailableCourierAdapter(act, couriersInfo);
        recyclerDriver.setLayoutManager(new LinearLayoutManager(act));

        recyclerDriver.setItemAnimator(new DefaultItemAnimator());
        recyclerDriver.setAdapter(adapter);
        // The request is sent only after the adapter is attached, because its success callback
        // calls adapter.notifyItemsAdd.
        getReassignList();

        edtSearchDriver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.filter(editable.toString());
            }
        });

        txtConfirm.setOnClickListener(view -> {
            AvailableCouriers.ResponseBean.CouriersInfoBean item = adapter.getSelectedItem();
            // Confirm does nothing but warn until a courier has been selected in the adapter.
            if (item == null) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_select_driver));
            } else {
                callReassignJob(item);
            }
        });

        txtCancel.setOnClickListener(view -> dialogReassign.dismiss());

    }

    private void callReassignJob(AvailableCouriers.ResponseBean.CouriersInfoBean item) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("job_id", model.job_id);
        mapParam.put("assigned_courier_id", item.getUser_id());
        ServerAccess.getResponse(act, "reassign_job", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                ReassignJobInfo info = new Gson().fromJson(response, ReassignJobInfo.class);
                // Only code 200 changes local state: the job is flagged as acted on, marked
                // assigned ("1"), and every action layout is hidden except the waiting panel,
                // which names the chosen courier.
                if (info.getResponse().getCode() == 200) {
                    haveMadeAnyAction = true;
                    model.assign_status = "1";
                    dialogReassign.dismiss();
                    llWaiting.setVisibility(View.VISIBLE);
                    llAccepted.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    txtWaiting.setText(CommonUtilities.
                            getHtmlText(getString(R.string.txt_waiting_for_approval, item.getCourier_name())));
                    // Reassign and refresh stay hidden while the new courier's approval is
                    // pending.
                    setReassignMenuVisible(false);
                    setRefreshMenuVisible(false);
                    pageImage.setVisibility(View.GONE);
                    pageTitle.setText(R.string.str_back);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    // The response can arrive after the activity has started finishing, so no
                    // dialog is shown then.
                    if (!isFinishing()) {
                        CommonUtilities.showCommonDialog(act,
                                info.getResponse().getAssignedjob_info().getMessage(),
                                getString(R.string.str_ok),
                                null,
                                (dialog1, which) -> {
                                });
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, info.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
