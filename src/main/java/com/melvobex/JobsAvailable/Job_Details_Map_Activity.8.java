package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.melvobex.Adapter.AdapterDropOffLocations;
import com.melvobex.Adapter.JourneyAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.CourierNotes;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.JobCompleteModel;
import com.melvobex.Models.JobInfo;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Job details screen: edits job and customer notes, confirms collection from or delivery to a
 * depot, and answers a reassignment request. The result goes back through setResult with
 * "delivered" or "haveMadeAnyAction" extras. The shared dialog field is shown as a busy indicator
 * by both depot calls, so it must be set before either runs.
 */
public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    Activity act;
    TextView txtPhoneNo, txtMsg, btnCancel, btnConfirm;
    private AcceptJobModel acceptJobModel = null;
    private Dialog dialog;
    JobAvailableList.response.joblist_info model;
    private String reassignId;
    /**
     * Set to true after a 200 collect response, or after a reassignment reply whose r_f is 1.
     */
    private boolean haveMadeAnyAction = false;

    /**
     * flag 1 prefills the return delivery note; any other value prefills the delivery note.
     */
    private void showJobNoteDilog(final int flag) {
        final Dialog dialog = new Dialog(act, R.style.DemoTheme1);
        dialog.setContentView(R.layout.dialog_courier_notes);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        final EditText edtNotes = dialog.findViewById(R.id.edtNotes);
        AppCompatTextView btnSubmit = dialog.findViewById(R.id.btnSubmit);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);

        CommonUtilities.showoftKeyboard(act, edtNotes);

        edtNotes.requestFocus();
        txtTitle.setText(R.string.str_job_note);
        edtNotes.setHint(R.string.txt_job_note);
        if (flag == 1) edtNotes.setText(model.return_delvr_note); else edtNotes.setText(model.delvr_note);
        edtNotes.setSelection(edtNotes.length());

        btnCancel.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });

        btnSubmit.setOnClickListener(view -> {
            String strNote = edtNotes.getText().toString().trim();
            // The text is trimmed first, so a whitespace-only note is rejected and the dialog
            // stays open.
            if (TextUtils.isEmpty(strNote)) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_empty_job_notes));
            } else {
                if (dialog.isShowing()) dialog.dismiss();
                // The save target is chosen by model.return_job_started at submit time, not by
                // flag, so flag only decides which note is prefilled. A return_job_started of 0
                // saves the delivery note and any other value saves the return note.
                if (model.return_job_started == 0) callUpdateJobNote(0, strNote); else callUpdateJobNote(1, strNote);
            }
        });
    }

    /**
     * flag 1 sends return_job_note, anything else sends job_note. Exactly one note key goes with
     * job_id.
     */
    private void callUpdateJobNote(final int flag, String jobNote) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        if (flag == 1) params.put("return_job_note", jobNote);
        else params.put("job_note", jobNote);
        ServerAccess.getResponse(act, "update_job_notes", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                CourierNotes courierNotes = new Gson().fromJson(result, CourierNotes.class);
                if (200 == courierNotes.getResponse().getCode()) {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getCustomer_notes().getMessage());
                    if (flag == 1) model.return_delvr_note = jobNote;
                    else model.delvr_note = jobNote;
                    // The model is saved back under "J_Details" as JSON, so the stored copy
                    // carries the new note. This happens only after a 200 code.
                    CommonUtilities.setPreference(Job_Details_Map_Activity.this.act, "J_Details", new Gson().toJson(model));
                    setJobNote();
                } else {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    Dialog dialog1;
    AdapterDropOffLocations adapterDropOffLocations;

    /**
     * Uses the adapterDropOffLocations field as it stands, so it must be assigned before this is
     * called.
     */
    private void showDropOffDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.layout_drop_off);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        RecyclerView recyclerViewDropOff = dialog.findViewById(R.id.recyclerViewDropOff);
        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);

        recyclerViewDropOff.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
        btnOk.setOnTouchListener(new TouchImageView());
        recyclerViewDropOff.setAdapter(adapterDropOffLocations);
        adapterDropOffLocations.notifyDataSetChanged();

        btnOk.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });
    }

    /**
     * Rows are built in route order: source, each depot numbered from 1, then destination. For
     * example, two depots give four rows: Source, Depot 1, Depot 2, Destination.
     */
    private void showJourneyDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.journey_layout);
        dialog.show();
        ArrayList<JobInfo.response.job_info.form_info> arrayList = new ArrayList<>();
        arrayList.add(new JobInfo.response.job_info.form_info(act.getString(R.string.txt_source), model.job_sequence.pickup));
        for (String str : model.job_sequence.depots) {
            int i = model.job_sequence.depots.indexOf(str);
            arrayList.add(new JobInfo.response.job_info.form_info(act.getString(R.string.str_depot_count, String.valueOf(i + 1)), str));
        }
        arrayList.add(new JobInfo.response.job_info.form_info(act.getString(R.string.txt_destination), model.job_sequence.drop));
        JourneyAdapter journeyAdapter = new JourneyAdapter(act, arrayList);

        TextView txtLayoutTitle = dialog.findViewById(R.id.txtLayoutTitle);
        RecyclerView rvJourney = dialog.findViewById(R.id.recyclerView);
        rvJourney.setLayoutManager(new LinearLayoutManager(act));
        rvJourney.setItemAnimator(new DefaultItemAnimator());
        rvJourney.setAdapter(journeyAdapter);

        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);
        CommonUtilities.setFontFamily(act, txtLayoutTitle, "Roboto-Bold.ttf");
        btnOk.setOnTouchListener(new TouchImageView());
        btnOk.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });
    }

    /**
     * isDeliver true asks to deliver to the depot named by to_nm; false asks to collect from
     * fr_nm. The dialog cannot be cancelled, so only its buttons or a server response close it.
     * The txtMsg and button fields are replaced each time this opens.
     */
    private void callConfirmDeliverToDepot(final boolean isDeliver) {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.dialog_confirm_job);
        dialog1.setCancelable(false);
        dialog1.show();
        if (dialog1.getWindow() != null)
            dialog1.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        txtMsg = dialog1.findViewById(R.id.txtMsg);

        if (isDeliver)
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_deliver_job_to_depot, model.to_nm)));
        else
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_collect_job_from_depot, model.fr_nm)));

        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(view -> {
            if (isDeliver) callDeliverJobToDepot(); else callCollectJobFromDepot();
        });
        btnCancel.setOnClickListener(view -> dialog1.dismiss());

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
    }

    /**
     * is_cll=1 marks the request as a collection. The location is read from Dashboard.currentLat
     * and currentLong at the moment of the call.
     */
    private void callCollectJobFromDepot() {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        builder.addFormDataPart("job_id", model.job_id);
        builder.addFormDataPart("is_cll", "1");
        builder.addFormDataPart("d_lat", String.valueOf(Dashboard.currentLat));
        builder.addFormDataPart("d_long", String.valueOf(Dashboard.currentLong));

        dialog.show();

        Call<AcceptJobModel> call = apiConfig.collectJobFromDepot(builder.build());
        call.enqueue(new Callback<AcceptJobModel>() {
            @Override
            public void onResponse(Call<AcceptJobModel> call, Response<AcceptJobModel> response) {
                // The busy dialog is dismissed only while the activity is not finishing.
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
                CommonUtilities.loge("response>> " + response.body());
                // Logging is wrapped so that a serialization failure cannot stop the response from
                // being handled.
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }

                AcceptJobModel result = response.body();
                // Any HTTP-success response clears RouteData and closes the confirm dialog, even
                // when the body code is not 200.
                if (response.isSuccessful()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    dialog1.dismiss();
                    if (result.response.code == 200) {
                        CommonUtilities.setPreference(act, "collect_referral_code", "");
                        acceptJobModel = response.body();
                        // Only status 23 stores J_Status and redraws the layout. Any other status
                        // only shows the server message, but haveMadeAnyAction is still set to
                        // true below.
                        if (String.valueOf(result.response.job_operation_info.status_id).equals("23")) {
                            CommonUtilities.setPreference(act, "J_Status", "23");
                            visibleLayout();
                        } else {
                            CommonUtilities.ShowCustomToast(act, result.response.job_operation_info.message);
                        }
                        haveMadeAnyAction = true;
                    } else {
                        CommonUtilities.setPreference(Job_Details_Map_Activity.this.act, "J_ID", "0");
                        CommonUtilities.setPreference(Job_Details_Map_Activity.this.act, "J_Status", "");
                        CommonUtilities.ShowCustomToast(act, result.response.msg);
                        Intent intent = new Intent(Job_Details_Map_Activity.this.act, Dashboard.class);
                        intent.setFlags(67141632);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Collect Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<AcceptJobModel> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
            }
        });
    }

    /**
     * is_dll=1 marks the request as a delivery. The other form fields match the collect request.
     */
    private void callDeliverJobToDepot() {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        builder.addFormDataPart("job_id", model.job_id);
        builder.addFormDataPart("is_dll", "1");
        builder.addFormDataPart("d_lat", String.valueOf(Dashboard.currentLat));
        builder.addFormDataPart("d_long", String.valueOf(Dashboard.currentLong));

        dialog.show();

        Call<JobCompleteModel> call = apiConfig.deliverJobToDepot(builder.build());
        call.enqueue(new Callback<JobCompleteModel>() {
            @Override
            public void onResponse(Call<JobCompleteModel> call, Response<JobCompleteModel> response) {
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }

                JobCompleteModel result = response.body();
                if (response.isSuccessful()) {
                    // Unlike collecting, RouteData is cleared and the confirm dialog is closed
                    // only on code 200. Any other code leaves the dialog open with its buttons.
                    if (result.getResponse().getCode() == 200) {
                        CommonUtilities.setPreference(act, "RouteData", "");
                        dialog1.dismiss();
                        // Status 22 clears J_Status and J_ID to empty strings, not "0" as the
                        // collect path does. It then returns the launching intent with
                        // delivered=true and RESULT_OK.
                        if (String.valueOf(result.getResponse().getJob_operation_info().getStatus_id()).equals("22")) {
                            CommonUtilities.setPreference(act, "J_Status", "");
                            CommonUtilities.setPreference(act, "J_ID", "");

                            Intent intent = getIntent();
                            intent.putExtra("delivered", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            CommonUtilities.ShowCustomToast(act, result.getResponse().getJob_operation_info().getMessage());
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, result.getResponse().getMsg());
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Deliver Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<JobCompleteModel> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
            }
        });
    }

    /**
     * flag 1 edits the collection note; any other value edits the delivery note. The same flag is
     * sent as note_type.
     */
    private void showNotes(final int flag) {
        final Dialog dialog = new Dialog(act, R.style.DemoTheme1);
        dialog.setContentView(R.layout.dialog_courier_notes);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        final EditText edtNotes = dialog.findViewById(R.id.edtNotes);
        AppCompatTextView btnSubmit = dialog.findViewById(R.id.btnSubmit);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);

        CommonUtilities.showoftKeyboard(act, edtNotes);

        edtNotes.requestFocus();
        if (flag == 1) {
            txtTitle.setText(R.string.str_courier_collection_notes);
            edtNotes.setHint(R.string.txt_courier_collection_notes);
            edtNotes.setText(model.c_collection_note);
        } else {
            txtTitle.setText(R.string.str_courier_delivery_notes);
            edtNotes.setHint(R.string.txt_courier_delivery_notes);
            edtNotes.setText(model.c_delivery_note);
        }
        edtNotes.setSelection(edtNotes.length());

        btnSubmit.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());

        btnCancel.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });

        btnSubmit.setOnClickListener(view -> {
            String strNote = edtNotes.getText().toString().trim();
            if (TextUtils.isEmpty(strNote)) {
                CommonUtilities.ShowCustomToast(act, flag == 1 ? getString(R.string.err_empty_collection_notes) : getString(R.string.err_empty_delivery_notes));
            } else {
                if (dialog.isShowing()) dialog.dismiss();
                callUpdateCustomerNotes(flag, strNote);
            }
        });
    }

    /**
     * note_type is the flag as a string. The model is changed only when the code is 200.
     */
    private void callUpdateCustomerNotes(final int flag, String notes) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        params.put("note_type", String.valueOf(flag));
        params.put("courier_notes", notes);
        ServerAccess.getResponse(act, "update_customer_notes", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                CourierNotes courierNotes = new Gson().fromJson(result, CourierNotes.class);
                if (200 == courierNotes.getResponse().getCode()) {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getCustomer_notes().getMessage());
                    // Only the in-memory model is updated here. Unlike job notes, nothing is
                    // written to preferences.
                    if (flag == 1) model.c_collection_note = notes;
                    else model.c_delivery_note = notes;
                } else {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * The number is taken from txtPhoneNo text exactly as shown. setPackage restricts the intent
     * to the WhatsApp app.
     */
    private void gotoWhatsApp() {
        String url = "https://api.whatsapp.com/send?phone=" + txtPhoneNo.getText().toString();
        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent("android.intent.action.VIEW");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // A null resolveActivity result means no app can handle the intent, so an alert is
            // shown instead of calling startActivity. The catch block shows the same alert for any
            // other failure.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            } else {
                CommonUtilities.alertdialog(act, getString(R.string.msg_whatsapp_not_available), (dialog, which) -> {
                    dialog.dismiss();
                });
            }
        } catch (Exception e) {
            CommonUtilities.alertdialog(act, getString(R.string.msg_whatsapp_not_available), (dialog, which) -> {
                dialog.dismiss();
            });
            CommonUtilities.loge(e.getMessage());
        }
    }

    /**
     * flag is sent as given with reassignId as assign_id. A 200 code clears RouteData before the
     * reply is examined.
     */
    private void callApproveReject(int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag));
        params.put("assign_id", reassignId);
        ServerAccess.getResponse(act, "approve_reject_job_request", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ReassignJobInfo reassignJobInfo = new Gson().fromJson(result, ReassignJobInfo.class);
                if (200 == reassignJobInfo.getResponse().getCode()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    if (reassignJobInfo.getResponse().getAssignedjob_info() != null) {
                        // When r_f is not 1, only the server message is shown, and neither the
                        // model nor the result changes.
                        if (reassignJobInfo.getResponse().getAssignedjob_info().getR_f() == 1) {
                            haveMadeAnyAction = true;
                            // With flag 1 the screen stays open: assign_status becomes "2", the
                            // reassignId extra is removed from the launch intent, and the layout
                            // is redrawn. All of this is skipped if the activity is already
                            // finishing.
                            if (1 == flag) {
                                if (!isFinishing()) {
                                    CommonUtilities.showCommonDialog(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage(), getString(R.string.str_ok), null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    model.assign_status = "2";
                                    getIntent().removeExtra("reassignId");
                                    visibleLayout();
                                }
                            } else {
                                CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage());
                                // Timer fires on a background thread, so setResult and finish are
                                // posted back to the UI thread. The screen stays up for 1000 ms
                                // after the toast, and the result carries haveMadeAnyAction, which
                                // is true at this point.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = getIntent();
                                                intent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });

                                    }
                                }, 1000);
                            }
                        } else {
                            if (!isFinishing())
                                CommonUtilities.showCommonDialog(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage(), getString(R.string.str_ok), null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getMsg());
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }
}
