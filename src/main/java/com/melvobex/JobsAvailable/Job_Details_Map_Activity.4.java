package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.JobInfo;
import com.melvobex.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one job's details and its collection and destination markers on a map. On back it returns
 * a result to the caller that depends on which extras started it.
 */
public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    Activity act;

    TextView txtFrom, txtTo, txtFinalDest, txtCustomerName, txtRingCustomer, txtCustomer, txtWellDone, txtPhone,
            lblPhone;
    private RelativeLayout rlMapView;
    JobAvailableList.response.joblist_info model;
    LinearLayout slidingLayout;
    Location mLastLocation;

    private GoogleMap mMap;
    /**
     * When not empty, back returns the full job state (accept response, notes, ETA flags) as the
     * result.
     */
    private String fromJob = "";
    List<String> mAddress = new ArrayList<>();
    ArrayList<Marker> markerList = new ArrayList<>();
    CameraUpdate cu;
    private AcceptJobModel acceptJobModel = null;
    private String stateID = "";
    /**
     * Sent back in every result so the caller can tell whether anything was done on this screen.
     */
    private boolean haveMadeAnyAction = false;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Static, so the value is shared by every instance of this screen and kept after it closes. It
     * is sent back in the fromJob result.
     */
    public static boolean iscallReturnUndeliveredJob;
    private TextView txtJourney, txtPrice, txtPackage, txtEarning, txtJobNote, txtDropOff;
    TextView txtAttachments, txtOps, txtPhoneNo, txtPinNo, txtPackDelivered;
    /**
     * Static like iscallReturnUndeliveredJob; it is sent back only when the caller passed the
     * isFromSearchJob extra.
     */
    public static boolean isFromSearchJob;

    /**
     * Loads job_info for jobId, copies it into a fresh model, saves it to preferences and redraws
     * the map. Failures are only logged, so the views keep their earlier state.
     */
    private void callJobDetails(final String jobId) {
        Map<String, String> map = new HashMap<>();
        map.put("job_id", jobId);

        // The multileg id is sent only when the caller supplied it; otherwise the server gets just
        // job_id and user_id.
        if (getIntent().hasExtra("jobMultiLegId"))
            map.put("job_multileg_id", getIntent().getStringExtra("jobMultiLegId"));

        map.put("user_id", CommonUtilities.getPreference(act, "U_I"));

        ServerAccess.getResponse(act, "job_info", map, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String msg) {
                // The map and details panel become visible on any server reply, even when the code
                // is not 200.
                rlMapView.setVisibility(View.VISIBLE);
                slidingLayout.setVisibility(View.VISIBLE);
                JobInfo info = new JobInfo().response(msg);
                if (info.response.code == 200) {
                    model = new JobAvailableList.response.joblist_info();
                    // The drop list is replaced only when the reply carries one. A null list
                    // leaves the previous addresses in place.
                    if (info.response.job_info.multidrop_to_addr != null) {
                        mAddress.clear();
                        mAddress.addAll(info.response.job_info.multidrop_to_addr);
                    }

                    // Status "11" stops here, after model was replaced with an empty instance but
                    // before any field, preference or marker is set. Dismissing the alert leaves
                    // the screen via onBackPressed.
                    if ("11".equals(info.response.job_info.st_id)) {
                        CommonUtilities.showAlertDialog(act, getString(R.string.msg_job_has_been_cancelled),
                                false, (dialogInterface, i) -> {
                                    onBackPressed();
                                });
                        return;
                    }
                    model.setD_job_id(info.response.job_info.d_job_id);
                    model.setJob_id(info.response.job_info.job_id);
                    model.setFr_lat(info.response.job_info.fr_lat);
                    model.setFr_long(info.response.job_info.fr_long);
                    model.setTo_lat(info.response.job_info.to_lat);
                    model.setTo_long(info.response.job_info.to_long);
                    model.setFr_note(info.response.job_info.fr_note);
                    model.setTo_note(info.response.job_info.to_note);
                    model.setFr_mb(info.response.job_info.fr_mb);
                    model.setTo_mb(info.response.job_info.to_mb);
                    model.setFr_nm(info.response.job_info.fr_nm);
                    model.setTo_nm(info.response.job_info.to_nm);
                    model.setFrm_addr(info.response.job_info.frm_addr);
                    model.setTo_addr(info.response.job_info.to_addr);
                    // st_id must be a decimal integer string here, or parseInt throws. Elsewhere
                    // it is kept as the raw string.
                    model.setSt_id(Integer.parseInt(info.response.job_info.st_id));
                    model.setDistance(info.response.job_info.distance);
                    model.setActual_amount(info.response.job_info.actual_amount);
                    model.setAdditional_amount(info.response.job_info.additional_amount);
                    model.setFree_operation(info.response.job_info.free_operation);
                    model.setVat(info.response.job_info.vat);
                    model.setVat_amount(info.response.job_info.vat_amount);
                    model.setTotal_amount(info.response.job_info.total_amount);
                    model.setForm_info(info.response.job_info.form_info);
                    model.setDelvr_note(info.response.job_info.delvr_note);
                    model.d_doc_icon = info.response.job_info.d_doc_icon;
                    model.c_commission = info.response.job_info.job_commission;
                    model.return_job_amount = info.response.job_info.return_job_amount;
                    model.is_return = info.response.job_info.is_return;
                    model.pr_nm = info.response.job_info.pr_nm;
                    model.bg_clr = info.response.job_info.bg_clr;
                    model.txt_clr = info.response.job_info.txt_clr;
                    model.j_st_clr = info.response.job_info.j_st_clr;
                    model.mark_as_urgent = info.response.job_info.mark_as_urgent;
                    model.assign_status = info.response.job_info.assign_status;
                    model.assign_courier_nm = info.response.job_info.assign_courier_nm;
                    model.waybill_url = info.response.job_info.waybill_url;
                    model.reference = info.response.job_info.reference;
                    model.c_note_display = info.response.job_info.c_note_display;
                    model.c_collection_note = info.response.job_info.c_collection_note;
                    model.c_delivery_note = info.response.job_info.c_delivery_note;
                    model.company_name = info.response.job_info.company_name;
                    model.vat_acronym = info.response.job_info.vat_acronym;
                    model.is_collect_eta_sent = info.response.job_info.is_collect_eta_sent;
                    model.is_deliver_eta_sent = info.response.job_info.is_deliver_eta_sent;
                    model.return_job_started = info.response.job_info.return_job_started;
                    model.is_multileg = info.response.job_info.is_multileg;
                    model.fr_depot = info.response.job_info.fr_depot;
                    model.to_depot = info.response.job_info.to_depot;
                    model.job_sequence = info.response.job_info.job_sequence;
                    model.fd_addr = info.response.job_info.fd_addr;
                    model.fd_lat = info.response.job_info.fd_lat;
                    model.fd_long = info.response.job_info.fd_long;
                    model.cop_amt = info.response.job_info.cop_amt;
                    model.cod_amt = info.response.job_info.cod_amt;
                    model.currency = info.response.job_info.currency;
                    model.delvr_note = info.response.job_info.delvr_note;
                    model.return_delvr_note = info.response.job_info.return_delvr_note;
                    model.route_waypoints = info.response.job_info.route_waypoints;
                    model.c_otp_enabled = info.response.job_info.c_otp_enabled;
                    model.d_otp_enabled = info.response.job_info.d_otp_enabled;
                    model.masked_phone_enabled = info.response.job_info.masked_phone_enabled;
                    model.masked_phone_pin = info.response.job_info.masked_phone_pin;
                    model.job_action = info.response.job_info.job_action;
                    model.chat_customer_driver = info.response.job_info.chat_customer_driver;
                    model.total_unread_chat = info.response.job_info.total_unread_chat;
                    model.surcharge_name = info.response.job_info.surcharge_name;
                    model.surcharge_amount = info.response.job_info.surcharge_amount;
                    model.multidrop_to_addr = info.response.job_info.multidrop_to_addr;
                    model.is_multidrop = info.response.job_info.is_multidrop;
                    model.verification_message = info.response.job_info.verification_message;
                    model.is_verification_required = info.response.job_info.is_verification_required;
                    // Clears old markers and the old route so a reload does not stack a second set
                    // on the map.
                    if (mMap != null)
                        mMap.clear();

                    // J_Status is read back in onBackPressed for the stateID result and cleared to
                    // "" when the screen closes.
                    CommonUtilities.setPreference(act, "J_Status", info.response.job_info.st_id);
                    // Stored before setData() runs, so anything reading J_Details during setData
                    // sees this job.
                    CommonUtilities.setPreference(act, "J_Details", new Gson().toJson(model));
                    setData();

                    if (mMap != null) {
                        addCurrentLocationMarker(mLastLocation);
                        // Markers and route are drawn only when all four coordinates are non-null.
                        // Each pair is then checked for empty text on its own, and parseDouble
                        // throws on non-numeric text.
                        if (model.fr_lat != null && model.fr_long != null && model.to_lat != null && model.to_long != null) {
                            if (!TextUtils.isEmpty(model.fr_lat) && !TextUtils.isEmpty(model.fr_long)) {
                                setMarker(Double.parseDouble(model.fr_lat), Double.parseDouble(model.fr_long),
                                        getString(R.string.str_collect), BitmapDescriptorFactory.fromResource(R.mipmap.ic_collect));
                            }

                            if (!TextUtils.isEmpty(model.to_lat) && !TextUtils.isEmpty(model.to_long)) {
                                setMarker(Double.parseDouble(model.to_lat), Double.parseDouble(model.to_long),
                                        getString(R.string.str_destination), BitmapDescriptorFactory.fromResource(R.mipmap.ic_destination));
                            }

                            // Receives the raw strings even when one pair was empty and got no
                            // marker.
                            drawPath(model.fr_lat, model.fr_long, model.to_lat, model.to_long);
                        }

                        if (markerList != null && markerList.size() > 0) {
                            try {
                                // animateCamera can throw IllegalStateException. It is caught and
                                // printed so the details stay on screen without the camera move.
                                mMap.animateCamera(cu);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, info.response.msg);
                }
            }

            @Override
            public void onError(String msg) {
                Log.e("TAG", "" + msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the bottom sheet is open, back only closes the sheet and the screen stays.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.cancel();
        } else {
            // Several blocks below may call setResult. Each call replaces the previous one, so the
            // last matching block decides what the caller gets, in this order: fromJob, jobID or
            // reassignId, jobID with stateID, isFromSearchJob.
            if (!TextUtils.isEmpty(fromJob)) {
                Intent returnIntent = new Intent();
                if (acceptJobModel != null) {
                    returnIntent.putExtra("response", new Gson().toJson(acceptJobModel));
                } else {
                    returnIntent.putExtra("response", "");
                }

                if (model != null) {
                    returnIntent.putExtra("assign_status", model.assign_status);
                    returnIntent.putExtra("c_collection_note", model.c_collection_note);
                    returnIntent.putExtra("c_delivery_note", model.c_delivery_note);
                    returnIntent.putExtra("is_collect_eta_sent", model.is_collect_eta_sent);
                    returnIntent.putExtra("is_deliver_eta_sent", model.is_deliver_eta_sent);
                }

                returnIntent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                returnIntent.putExtra("iscallReturnUndeliveredJob", iscallReturnUndeliveredJob);
                setResult(RESULT_OK, returnIntent);
            }

            // jobID without reassignId always gets a result. With reassignId, a result is set only
            // once the job's assign_status is "2".
            if (getIntent().hasExtra("jobID") && !getIntent().hasExtra("reassignId")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                setResult(RESULT_OK, returnIntent);
            } else if (getIntent().hasExtra("reassignId")) {
                if (model != null && "2".equals(model.assign_status)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                    setResult(RESULT_OK, returnIntent);
                }
            }

            if (getIntent().hasExtra("jobID") && getIntent().hasExtra("stateID")) {
                // Read before the preference is cleared below. After the clear the value would be
                // "".
                String jobStatus = CommonUtilities.getPreference(act, "J_Status");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("stateID", stateID);
                returnIntent.putExtra("jobStatus", jobStatus);
                setResult(RESULT_OK, returnIntent);
            }

            if (getIntent().hasExtra("isFromSearchJob")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isFromSearchJob", isFromSearchJob);
                setResult(RESULT_OK, returnIntent);
            }

            // The result must already be set here, because the caller receives it when this
            // activity finishes.
            super.onBackPressed();
            finish();
            // Clears the current job's stored status and id once the screen is closed.
            CommonUtilities.setPreference(act, "J_Status", "");
            CommonUtilities.setPreference(act, "job_id", "");
        }
    }

    /**
     * Applies font assets by file name: Medium for addresses, names and customer labels, Black for
     * values and section labels, and Bold for txtWellDone.
     */
    void setFont() {
        CommonUtilities.setFontFamily(act, txtFrom, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtTo, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtFinalDest, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCustomerName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPhoneNo, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPinNo, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPrice, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPackage, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtJourney, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtAttachments, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtOps, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtRingCustomer, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCustomer, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPhone, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblPhone, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtWellDone, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtPackDelivered, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtEarning, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtJobNote, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtDropOff, "Roboto-Black.ttf");
    }
}
