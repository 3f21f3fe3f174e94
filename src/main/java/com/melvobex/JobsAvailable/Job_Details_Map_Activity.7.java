package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.ETAInfos;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;
import java.util.ArrayList;
import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Job_Details_Map_Activity extends AppCompatActivity implements
        OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    JobAvailableList.response.joblist_info model;
    private ArrayList<JobAvailableList.response.form_info> mExtraForm_infoList = new ArrayList<>();

    LinearLayout llAccepted;
    int flag;
    private TextView txtPrice, txtPackage, txtDropOff, txtJourney, txtJobNote, txtSendSMS, txtCollectFromDepot, txtDeliverToDepot, txtReturnToSender;
    TextView txtAttachments;

    AppCompatImageView fabJobNote;
    AppCompatTextView btnAccept, btnBackToDeliveries, btnJobCompleted;
    View btnCollected, btnUnCollected, btnUnDelivered;
    private ImageView imgWA;
    private View imgViewFinalDest;
    Activity act;
    private Dialog dialog;
    private GoogleMap mMap;
    /**
     * The duration starts at 0 and durationText starts empty, but distanceText stays null until
     * the first successful ETA reply.
     */
    private Double durationValueDbl = 0d;
    /**
     * A value of 1 or 2 makes the completion buttons restart Dashboard. The default 0 just returns
     * to the previous screen.
     */
    int fromWhere = 0;
    /**
     * setMarker only appends to this list. It also holds markers from earlier calls, and every one
     * of them is included in the framing.
     */
    ArrayList<Marker> markerList = new ArrayList<>();
    CameraUpdate cu;
    private String durationText = "", distanceText;
    LatLngBounds.Builder builder;

    /**
     * Each call adds one marker and also pans the camera to that marker. Calling it for a pickup
     * and then a drop-off leaves the camera on the drop-off and cu framing both.
     */
    void setMarker(double lat, double lng, String title, BitmapDescriptor icon) {
        LatLng currentLocation = new LatLng(lat, lng);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet("").icon(icon));
        markerList.add(marker);
        // The bounds are rebuilt from every marker added so far, so the stored camera update
        // always frames all pins, not just the newest one. The builder never runs empty here
        // because the marker was just appended.
        builder = new LatLngBounds.Builder();
        for (Marker m : markerList) {
            builder.include(m.getPosition());
        }
        LatLngBounds bounds = builder.build();
        // This only stores the framing update in cu and does not apply it. The camera itself was
        // moved to the newest marker above. If the call throws, cu keeps whatever framing update
        // was stored before.
        try {
            // bounds of all markers, with 200 px padding
            cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
        } catch (IllegalStateException e) {
        }
    }


    @Override
    public void onClick(View view) {
        // User info is read again from the stored preference on every click, so each gate sees the
        // latest saved availability and billing flags.
        UserInfo account_info = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));

        int id = view.getId();
        // This button routes to the fd_lat/fd_long pair. imgViewMapFrom uses fr_lat/fr_long and
        // imgViewMapTo uses to_lat/to_long, with the same app selection.
        if (id == R.id.imgViewFinalDest) {
            try {
                // Navigation target choice: with both map apps installed, the user picks one. With
                // only one installed, that app gets its own URI form: a daddr web link or a geo:
                // URI. With neither installed, the link goes to whatever handles ACTION_VIEW.
                if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName) && CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick: imgViewMapTo both app install");
                    showBottomSheetMapSelection(model.fd_lat, model.fd_long);
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapTo " + CommonUtilities.packageName + " app install");

                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fd_lat + "," + model.fd_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (model != null) {
                        String navigation = "geo:" + model.fd_lat + "," + model.fd_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fd_lat + "," + model.fd_long;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        startActivity(mapIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapTo Exception:", e);
                e.printStackTrace();
                String navigation = "http://maps.google.com/maps?daddr=" + model.fd_lat + "," + model.fd_long;
                CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
            }
        } else if (id == R.id.llAccepted || id == R.id.btnAccept) {
            // The availability check runs first. Only an is_available value of exactly "0" shows
            // the availability dialog. Any other value goes on to the agreement and card checks.
            if (account_info.response.user_info.is_available.equals("0")) {
                showAvailableDialog();
            } else {
                // When an agreement is required, OK does not accept the job. It leaves this screen
                // and posts the event that opens the reminder list instead.
                if ("1".equals(account_info.response.user_info.is_accept_req_agrement)) {
                    CommonUtilities.showCommonDialog(this, account_info.response.user_info.accept_req_agrement_msg,
                            getResources().getString(R.string.str_ok),
                            getResources().getString(R.string.txt_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        onBackPressed();
                                        EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                    }
                                }
                            });


                } else if (account_info.response.user_info.customer_bill_type == 2) {//if customer_bill_type is 2 then card added else continue
                    if (account_info.response.user_info.stripe_connected == 1
                            && account_info.response.user_info.is_card_added == 1)
                        showConfirmDialog(getString(R.string.txt_accept_job_msg), "4");
                    else {
                        new android.app.AlertDialog.Builder(act)
                                .setMessage(R.string.str_alert_add_card)
                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else {
                    showConfirmDialog(getString(R.string.txt_accept_job_msg), "4");
                }
            }
        } else if (id == R.id.txtPrice) {
            showPriceDialog();
        } else if (id == R.id.txtDropOff) {
            showDropOffDialog();
        } else if (id == R.id.txtPackage) {
            showPackageDialog(mExtraForm_infoList);
        } else if (id == R.id.txtJourney) {
            showJourneyDialog();
        } else if (id == R.id.txtJobNote) {
            // Any nonzero return_job_started opens the note dialog in mode 1. Only exactly 0
            // selects mode 0.
            if (model.return_job_started == 0)
                showJobNoteDilog(0);
            else
                showJobNoteDilog(1);
        } else if (id == R.id.fabJobNote) {
            if (model.return_job_started == 0)
                showJobNoteDilog(0);
            else
                showJobNoteDilog(1);
        } else if (id == R.id.txtSendSMS) {
            // J_Status selects which ETA flow runs. A value of 4 sends the collected message,
            // while 6, 7 or 23 send the delivered message. Any other value, including an empty
            // one, does nothing.
            String jobStatus = CommonUtilities.getPreference(act, "J_Status");
            if (jobStatus.equalsIgnoreCase("4")) {
                callGetJobEta("fromCollected");
            } else if (jobStatus.equalsIgnoreCase("6") || jobStatus.equals("7") || jobStatus.equals("23")) {
                callGetJobEta("fromDelivery");
            }
        } else if (id == R.id.imgRefresh) {
            callJobDetails(model.job_id);
        } else if (id == R.id.txtAttachments) {
            // The attachments screen opens only with a connection. Offline, only a toast is shown.
            if (CommonUtilities.isConnectingToInternet(act)) {
                Intent i = new Intent(act, DocumentActivity.class);
                i.putExtra("jobID", model.job_id);
                startActivity(i);
            } else {
                CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_check_internet_connection));
            }
        } else if (id == R.id.llCancel) {
            showDialogForCancelReassignJob();
        } else if (id == R.id.txtReject) {
            // Reject needs is_available to be exactly "1", while accept only refuses "0". Any
            // value other than these two lets accept through but blocks reject.
            if (account_info.response.user_info.is_available.equals("1")) {
                CommonUtilities.showCommonDialog(act, getString(R.string.msg_reject_job_request), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callApproveReject(2);
                        }
                    }
                });
            } else {
                showAvailableDialog();
            }
        } else if (id == R.id.txtAccept) {
            if (account_info.response.user_info.is_available.equals("0")) {
                showAvailableDialog();
            } else {
                if ("1".equals(account_info.response.user_info.is_accept_req_agrement)) {
                    CommonUtilities.showCommonDialog(this, account_info.response.user_info.accept_req_agrement_msg,
                            getResources().getString(R.string.str_ok),
                            getResources().getString(R.string.txt_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        onBackPressed();
                                        EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                    }
                                }
                            });

                } else if (account_info.response.user_info.customer_bill_type == 2) {//if customer_bill_type is 2 then card added else continue
                    if (account_info.response.user_info.stripe_connected == 1
                            && account_info.response.user_info.is_card_added == 1)
                        CommonUtilities.showCommonDialog(act, getString(R.string.msg_accept_job_request), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callApproveReject(1);
                                }
                            }
                        });
                    else {
                        new android.app.AlertDialog.Builder(act)
                                .setMessage(R.string.str_alert_add_card)
                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }

                } else {
                    CommonUtilities.showCommonDialog(act, getString(R.string.msg_accept_job_request), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callApproveReject(1);
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.imgWA) {
            gotoWhatsApp();
        } else if (id == R.id.txtCollectionNote) {
            showNotes(1);

        } else if (id == R.id.txtDeliveryNote) {
            showNotes(2);
        } else if (id == R.id.txtDeliverToDepot) {
            callConfirmDeliverToDepot(true);
        } else if (id == R.id.txtCollectFromDepot) {
            // Collecting from the depot runs the agreement and card checks but not the
            // availability check. It calls callConfirmDeliverToDepot(false), while delivering to
            // the depot calls it with true.
            if ("1".equals(account_info.response.user_info.is_accept_req_agrement)) {
                CommonUtilities.showCommonDialog(this, account_info.response.user_info.accept_req_agrement_msg,
                        getResources().getString(R.string.str_ok),
                        getResources().getString(R.string.txt_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onBackPressed();
                                    EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                }
                            }
                        });

            } else if (account_info.response.user_info.customer_bill_type == 2) {//if customer_bill_type is 2 then card added else continue
                if (account_info.response.user_info.stripe_connected == 1
                        && account_info.response.user_info.is_card_added == 1)
                    callConfirmDeliverToDepot(false);
                else {
                    new android.app.AlertDialog.Builder(act)
                            .setMessage(R.string.str_alert_add_card)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else {
                callConfirmDeliverToDepot(false);
            }

        } else if (id == R.id.txtReturnToSender) {
            callReturnUndeliveredJob(flag);
        } else if (id == R.id.btnCollected) {
            // When cop_amt is positive, cash collection is asked for before anything else.
            // Otherwise the signature dialog opens directly with the required-signature and
            // required-name flags.
            if (getAvailableStatusForMyJobs(account_info))
                if (model.cop_amt > 0)
                    showCollectCashDialog(true);
                else
                    showCollectSignatureDialog(account_info.response.user_info.c_sign_required, account_info.response.user_info.c_name_required);
            else showAvailableDialog();
        } else if (id == R.id.btnUnCollected) {
            // Both failure paths load general data first. Argument 0 is for not collected and 1 is
            // for not delivered.
            if (getAvailableStatusForMyJobs(account_info))
                getGeneralData(0);
            else showAvailableDialog();
        } else if (id == R.id.btnUnDelivered) {
            if (getAvailableStatusForMyJobs(account_info))
                getGeneralData(1);
            else showAvailableDialog();
        } else if (id == R.id.btnBackToDeliveries) {
            // The stored job status is cleared before leaving, so the next screen does not see
            // this job's status. When fromWhere is 1 or 2, Dashboard is restarted as a fresh task.
            // onBackPressed then closes this screen in both cases.
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            onBackPressed();
        } else if (id == R.id.btnJobCompleted) {
            // This works the same as the back-to-deliveries button: it clears J_Status, restarts
            // Dashboard when fromWhere is 1 or 2, and then closes this screen.
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            onBackPressed();
        } else if (id == R.id.imgViewMapFrom) {
            try {
                if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName) && CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick: imgViewMapFrom both app install");
                    showBottomSheetMapSelection(model.fr_lat, model.fr_long);
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapFrom " + CommonUtilities.packageName + " app install");

                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fr_lat + "," + model.fr_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (model != null) {
                        String navigation = "geo:" + model.fr_lat + "," + model.fr_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fr_lat + "," + model.fr_long;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        startActivity(mapIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapFrom Exception:", e);
                e.printStackTrace();
                String navigation = "http://maps.google.com/maps?daddr=" + model.fr_lat + "," + model.fr_long;
                CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
            }
        } else if (id == R.id.imgViewMapTo) {
            try {
                if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName) && CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick: imgViewMapTo both app install");
                    showBottomSheetMapSelection(model.to_lat, model.to_long);
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapTo " + CommonUtilities.packageName + " app install");

                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.to_lat + "," + model.to_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (model != null) {
                        String navigation = "geo:" + model.to_lat + "," + model.to_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.to_lat + "," + model.to_long;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        startActivity(mapIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapTo Exception:", e);
                e.printStackTrace();
                String navigation = "http://maps.google.com/maps?daddr=" + model.to_lat + "," + model.to_long;
                CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
            }
        }
    }

    /**
     * This asks the server for the ETA from the driver's current position to the job. Latitude and
     * longitude come from Dashboard's static current location at the time of the call.
     */
    private void callGetJobEta(String screen) {
        dialog.show();
        ApiConfig mApiClient = AppConfig.getRetrofit(act).create(ApiConfig.class);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("job_id", model.job_id);
        multipartBuilder.addFormDataPart("user_id", CommonUtilities.getPreference(act, "U_I"));
        multipartBuilder.addFormDataPart("d_lat", String.valueOf(Dashboard.currentLat));
        multipartBuilder.addFormDataPart("d_long", String.valueOf(Dashboard.currentLong));

        Call<ETAInfos> call = mApiClient.getJobEta(multipartBuilder.build());
        call.enqueue(new Callback<ETAInfos>() {
            @Override
            public void onResponse(Call<ETAInfos> call, Response<ETAInfos> response) {
                // The progress dialog is dismissed only while the activity is not finishing,
                // because the reply can arrive after the screen has been closed.
                if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtilities.loge("response>> " + response.body());
                // Serializing the body for the crash log is wrapped on its own. A failure there is
                // logged and does not stop the response from being handled.
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }

                ETAInfos account_info = response.body();
                if (response.isSuccessful()) {

                    if (account_info.getResponse().getCode() == 200) {
                        // Distance, time text and numeric time are stored before the SMS dialog
                        // opens, so the dialog is shown after this response's values are in place.
                        distanceText = account_info.getResponse().getEta_info().getTotal_distance();
                        durationText = account_info.getResponse().getEta_info().getTotal_time_text();
                        durationValueDbl = account_info.getResponse().getEta_info().getTotal_time();

                        // These screen values must match the strings passed from the SMS button in
                        // onClick. Any other value still stores the ETA fields but opens no
                        // dialog.
                        if ("fromCollected".equalsIgnoreCase(screen)) { //for Collected Tab
                            ShowSendSMSDialog(getString(R.string.str_collected));
                        } else if ("fromDelivery".equalsIgnoreCase(screen)) { //for Delivery Tab
                            ShowSendSMSDialog(getString(R.string.str_delivered));
                        }
                    } else {
                        // A reply that parses but has a code other than 200 shows the server's
                        // status text instead of opening the SMS dialog.
                        CommonUtilities.ShowCustomToast(act, account_info.getResponse().getStatus());
                    }
                } else {
                    // An HTTP error is logged to crash reporting and shown to the user as the
                    // response message.
                    ServerAccess.CrashlyticsLog("Get Job Eta Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<ETAInfos> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
