package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Dashboard;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so it is shared by every instance and holds the last job shown.
     */
    public static String currentJobId;
    int fromWhere = 0;
    private Group llPhone;
    TextView lblCustomerName;
    TextView lblTo;
    AppCompatImageView fabJobNote;
    Group groupJobNote;
    /**
     * Set to 1 or 2 only in the status 7 branch of visibleLayout; otherwise it keeps its previous
     * value.
     */
    int flag;
    List<String> mAddress = new ArrayList<>();
    boolean clickable = false;
    /**
     * True in the delivery branch and false while collecting; other branches leave it unchanged.
     */
    boolean fn_no = false;
    private String reassignId;
    JobAvailableList.response.joblist_info model;

    private ArrayList<JobAvailableList.response.form_info> mExtraForm_infoList = new ArrayList<>();
    private Group linearCompany, linearDropOff;
    private View linearClient, lblFinalDest, dividerFinalDest, imgViewFinalDest;
    private Group llEarning, llDocs, llCtc, linearJourneyLayout, linearPackageLayout, linearPriceLayout;
    private TextView txtEarning, txtPickupNotes, txtDeliveryNotes, txtCtc;
    TextView txtFinalDest;
    private View llRef;
    private TextView txtRef, txtCompanyName, txtDeliverToDepot, txtCollectFromDepot;
    private UserInfo userInfo;
    Activity act;
    LinearLayout llAccepted;
    View llCollected, llDelivered, llAcceptReject, llWaiting, btnDelivered, btnUnDelivered, llDepot;
    TextView txtCustomerName, txtFrom, txtTo, txtPhoneNo, txtVerificationMsg;
    private TextView txtReturnToSender;
    TextView pageTitle;
    private TextView txtWaiting, txtSendSMS;
    ImageView pageImage;
    private ImageView imgWA;
    TextView txtPinNo;

    private void setData() {
        // When the intent carries "jobID" the stored JSON is ignored and model keeps whatever it
        // already holds. If that is null, none of the screen is filled in.
        if (CommonUtilities.getPreference(act, "J_Details") != null && !CommonUtilities.getPreference(act, "J_Details").equals(""))
            if (!getIntent().hasExtra("jobID")) {
                Gson gson = new Gson();
                model = gson.fromJson(CommonUtilities.getPreference(act, "J_Details"), JobAvailableList.response.joblist_info.class);
            }

        if (model != null) {
            if (model.multidrop_to_addr != null) {
                mAddress.clear();
                mAddress.addAll(model.multidrop_to_addr);
            }
            currentJobId = model.job_id;
            CommonUtilities.setPreference(act, "job_id", model.job_id);
            // visibleLayout reads J_Status back, so this write must come first. An st_id of 4 is
            // stored as "4".
            CommonUtilities.setPreference(act, "J_Status", "" + model.st_id);

            visibleLayout();

            if (model.is_multileg == 1) {
                txtFinalDest.setVisibility(View.VISIBLE);
                lblFinalDest.setVisibility(View.VISIBLE);
                dividerFinalDest.setVisibility(View.VISIBLE);
                imgViewFinalDest.setVisibility(View.VISIBLE);
                txtFinalDest.setText(model.fd_addr);
                lblTo.setText(act.getString(R.string.str_next_step));

                linearJourneyLayout.setVisibility(View.VISIBLE);
            } else {
                linearJourneyLayout.setVisibility(View.GONE);
                lblTo.setText(act.getString(R.string.str_to));
            }

            // userInfo must already be set here, or this dereference fails.
            if (userInfo.response.user_info.display_earnings == 1) {
                txtEarning.setText(model.c_commission);
                llEarning.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.fr_note)) {
                txtPickupNotes.setText(CommonUtilities.getHtmlText(getString(R.string.txt_pickup_note).concat(model.fr_note)), TextView.BufferType.SPANNABLE);
                txtPickupNotes.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.to_note)) {
                txtDeliveryNotes.setText(CommonUtilities.getHtmlText(getString(R.string.txt_delivery_note).concat(model.to_note)), TextView.BufferType.SPANNABLE);
                txtDeliveryNotes.setVisibility(View.VISIBLE);
            }

            if (model.d_doc_icon == 1 && model.st_id != 2) {
                llDocs.setVisibility(View.VISIBLE);
            } else {
                llDocs.setVisibility(View.GONE);
            }

            if (CollectionUtils.isEmpty(model.form_info)) {
                linearPackageLayout.setVisibility(View.GONE);
            } else {
                // Replaces the list with a new one rather than clearing it, so the old list object
                // keeps its contents.
                if (mExtraForm_infoList.size() > 0) {
                    mExtraForm_infoList = new ArrayList<>();
                }

                mExtraForm_infoList.addAll(model.form_info);
                if (mExtraForm_infoList.size() > 0) {
                    linearPackageLayout.setVisibility(View.VISIBLE);
                } else {
                    linearPackageLayout.setVisibility(View.GONE);
                }
            }

            // If the preference is empty the price layout keeps its current visibility. A "1"
            // hides prices; otherwise a free_operation of "1" hides them, and free_operation must
            // not be null.
            if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "key_hide_job_price"))) {
                if (!CommonUtilities.getPreference(act, "key_hide_job_price").equalsIgnoreCase("1")) {
                    if (model.free_operation.equalsIgnoreCase("1")) {
                        linearPriceLayout.setVisibility(View.GONE);
                    } else {
                        linearPriceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    linearPriceLayout.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(model.reference)) {
                txtRef.setText(model.reference);
                llRef.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.company_name)) {
                linearCompany.setVisibility(View.VISIBLE);
                txtCompanyName.setText(model.company_name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no job saved, all notifications are cleared and the status reset. Only fromWhere 1
        // or 2 returns to Dashboard; user info is refreshed in every case.
        if (CommonUtilities.getPreference(act, "J_Details") == null || CommonUtilities.getPreference(act, "J_Details").equals("")) {
            NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
        callServiceForuserInfo();
    }

    /**
     * Later blocks override earlier ones, so order matters: the status branch, then assign_status,
     * the reassign extra, show_buttons, assign_jobs, the depot hide, multileg and the cash line.
     * Requires a non-null model; setData only calls this after checking it.
     */
    void visibleLayout() {
        txtTo.setText(model.to_addr);
        txtFrom.setText(model.frm_addr);
        boolean cod_disabled;
        String status = CommonUtilities.getPreference(act, "J_Status");
        // Statuses 6 and 23 are treated as the delivery phase. They drive the delivery branch, the
        // depot-leg hiding and the cash-on-delivery line.
        if (status.equals("6") || status.equals("23"))
            cod_disabled = true;
        else
            cod_disabled = false;

        // Uses model.st_id rather than the J_Status string; setData writes both from the same
        // value just before calling this.
        if (model.is_multidrop == 1 && (model.st_id == 4 || model.st_id == 2)) {
            linearDropOff.setVisibility(View.VISIBLE);
        } else {
            linearDropOff.setVisibility(View.GONE);
        }

        // Hidden up front so statuses that never set it leave it hidden.
        groupJobNote.setVisibility(View.GONE);

        // Stays true only while the job is not yet accepted; hides the reassign and refresh menus
        boolean show_buttons = true;
        // Job is being collected
        if (status.equals("4") || status.equals("22")) {
            groupJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            llAccepted.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            llCollected.setVisibility(View.VISIBLE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_collecting, null));
            pageImage.setVisibility(View.VISIBLE);
            pageTitle.setText(R.string.str_collecting);
            clickable = true;
            fn_no = false;
            txtCustomerName.setText(model.fr_nm);
            txtPhoneNo.setText(Html.fromHtml("<u>" + model.fr_mb + "</u>"));
            imgWA.setVisibility(View.VISIBLE);
            fabJobNote.setVisibility(View.VISIBLE);
            groupJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            txtSendSMS.setVisibility(View.VISIBLE);
            setRefreshMenuVisible(true);
            if (model.d_doc_icon == 1) {
                llDocs.setVisibility(View.VISIBLE);
            } else {
                llDocs.setVisibility(View.GONE);
            }
            callServiceForuserInfo();
            showCourierNotes(true);
            if (model.is_collect_eta_sent == 1) {
                txtSendSMS.setText(R.string.str_resend_sms);
            } else {
                txtSendSMS.setText(R.string.str_send_sms);
            }
            // Uses whatever userInfo holds at this point; the call above does not wait for fresh
            // data in this method.
            if (userInfo.response.user_info.hide_eta == 1) {
                txtSendSMS.setVisibility(View.GONE);
            }
            show_buttons = false;

        } else if (cod_disabled || status.equals("7")) {
            if (model != null && model.is_verification_required == 1) {
                txtVerificationMsg.setText(model.verification_message);
                txtVerificationMsg.setVisibility(View.VISIBLE);
            } else {
                txtVerificationMsg.setVisibility(View.GONE);
            }
            groupJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            // With status 7, job_action 1 means return to sender and 2 return to depot. Both hide
            // the delivered and undelivered buttons and record the choice in flag. Any other value
            // leaves the undelivered button greyed and disabled.
            if (status.equals("7")) {
                if (model.job_action == 1) {
                    txtReturnToSender.setText(R.string.str_return_to_sender);
                    txtReturnToSender.setVisibility(View.VISIBLE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    btnUnDelivered.setVisibility(View.GONE);
                    btnDelivered.setVisibility(View.GONE);
                    flag = 1;
                } else if (model.job_action == 2) {
                    txtReturnToSender.setText(R.string.str_return_to_depot);
                    txtReturnToSender.setVisibility(View.VISIBLE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    btnUnDelivered.setVisibility(View.GONE);
                    btnDelivered.setVisibility(View.GONE);
                    flag = 2;
                } else {
                    btnUnDelivered.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disableundeliver), PorterDuff.Mode.MULTIPLY);
                    btnUnDelivered.setEnabled(false);
                }
            } else {
                // Views are reused across calls, so this undoes the greyed, disabled state a
                // previous status 7 render may have left.
                btnUnDelivered.setEnabled(true);
                btnUnDelivered.setBackgroundResource(R.drawable.button_back_negative);
                btnUnDelivered.setOnClickListener(this);
            }
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.VISIBLE);
            pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.flag, null));
            pageImage.setVisibility(View.VISIBLE);
            pageTitle.setText(R.string.str_delivering);
            fn_no = true;
            clickable = true;
            setRefreshMenuVisible(true);
            if (model.d_doc_icon == 1) {
                llDocs.setVisibility(View.VISIBLE);
            } else {
                llDocs.setVisibility(View.GONE);
            }
            callServiceForuserInfo();
            showCourierNotes(true);
            if (model.job_action == 2) {
                imgWA.setVisibility(View.GONE);
                txtSendSMS.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
            } else {
                txtPhoneNo.setText(Html.fromHtml("<u>" + model.to_mb + "</u>"));
                imgWA.setVisibility(View.VISIBLE);
                txtSendSMS.setVisibility(View.VISIBLE);
                llPhone.setVisibility(View.VISIBLE);
            }
            txtCustomerName.setText(model.to_nm);
            fabJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            groupJobNote.setVisibility(View.VISIBLE);
            // With a masked number the PIN is shown, WhatsApp is hidden, and both texts shrink to
            // 12dp to fit.
            if (model.masked_phone_enabled == 1 && !TextUtils.isEmpty(model.masked_phone_pin)) {
                txtPinNo.setText(act.getString(R.string.str_masked_pin, model.masked_phone_pin));
                imgWA.setVisibility(View.GONE);
                txtPhoneNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                txtPinNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
            // In status 7 without a delivery ETA, the label changes only if the collect ETA was
            // sent; otherwise it keeps its current text.
            if (model.is_deliver_eta_sent == 1) {
                txtSendSMS.setText(R.string.str_resend_sms);
            } else {
                if (status.equals("7")) {
                    if (model.is_collect_eta_sent == 1) {
                        txtSendSMS.setText(R.string.str_resend_sms);
                    }
                } else {
                    txtSendSMS.setText(R.string.str_send_sms);
                }
            }

            if (userInfo.response.user_info.hide_eta == 1) {
                txtSendSMS.setVisibility(View.GONE);
            }
            show_buttons = false;

        } else if (status.equals("") || status.equals("0") || status.equals("5")) {
            llAccepted.setVisibility(View.VISIBLE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            setRefreshMenuVisible(false);
            clickable = false;
            txtCustomerName.setText(model.fr_nm);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);
            txtPhoneNo.setText(Html.fromHtml(getString(R.string.str_acpt_to_see_number)));
            txtSendSMS.setVisibility(View.GONE);

        } else {
            if (status.equals("2")) {
                llAccepted.setVisibility(View.VISIBLE);
                llCollected.setVisibility(View.GONE);
                llDelivered.setVisibility(View.GONE);
                txtVerificationMsg.setVisibility(View.GONE);
                txtReturnToSender.setVisibility(View.GONE);
                setRefreshMenuVisible(false);
                clickable = false;
                txtCustomerName.setText(model.fr_nm);
                txtPhoneNo.setText(Html.fromHtml(getString(R.string.str_acpt_to_see_number)));
                txtSendSMS.setVisibility(View.GONE);
                imgWA.setVisibility(View.GONE);
                fabJobNote.setVisibility(View.GONE);
                groupJobNote.setVisibility(View.GONE);
            }

            show_buttons = false;
        }

        // Awaiting reassignment approval overrides whatever the status branch showed. Putting the
        // constant first also handles a null assign_status.
        if ("1".equals(model.assign_status)) {
            llWaiting.setVisibility(View.VISIBLE);
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            txtWaiting.setText(CommonUtilities.getHtmlText(getString(R.string.txt_waiting_for_approval, model.assign_courier_nm)));
            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);
            pageImage.setVisibility(View.GONE);
            pageTitle.setText(R.string.str_back);
            txtSendSMS.setVisibility(View.GONE);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);

        } else {
            setReassignMenuVisible(true);
            llWaiting.setVisibility(View.GONE);
        }

        // assign_status "2" hides accept and reject even when the intent carries a reassignId.
        if ("2".equals(model.assign_status)) {

            llAcceptReject.setVisibility(View.GONE);

        } else if (getIntent().hasExtra("reassignId")) {

            pageImage.setVisibility(View.GONE);
            pageTitle.setText(R.string.str_back);

            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);

            reassignId = getIntent().getStringExtra("reassignId");
            llWaiting.setVisibility(View.GONE);
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            llAcceptReject.setVisibility(View.VISIBLE);
            txtPhoneNo.setText(Html.fromHtml(getString(R.string.str_acpt_to_see_number)));
            txtSendSMS.setVisibility(View.GONE);
            clickable = false;
            showCourierNotes(false);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);

            if (model.masked_phone_enabled == 1 && !TextUtils.isEmpty(model.masked_phone_pin)) {
                txtPinNo.setVisibility(View.GONE);
            }

        } else if (status.equals("") || status.equals("0") || status.equals("5") || status.equals("2")) {
            setReassignMenuVisible(false);
            llAcceptReject.setVisibility(View.GONE);
        } else {
            llAcceptReject.setVisibility(View.GONE);
        }

        // Applied after the branches above, so a not-accepted job never ends with either menu
        // visible.
        if (show_buttons) {
            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);
        }
        // assign_jobs 2 hides every action and contact view regardless of status.
        if (model.assign_jobs == 2) {
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);
            pageImage.setVisibility(View.GONE);
            pageTitle.setText(R.string.str_back);
            txtReturnToSender.setVisibility(View.GONE);
            txtSendSMS.setVisibility(View.GONE);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);

            showCourierNotes(false);
        }

        // On a depot leg (collect status 22, or delivery to a depot) the customer contact controls
        // are hidden.
        if ((cod_disabled && model.to_depot == 1) || status.equals("22")) {
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);
            txtSendSMS.setVisibility(View.GONE);
            llPhone.setVisibility(View.GONE);
        }
        //multileg
        if (model.is_multileg == 1 && !getIntent().hasExtra("reassignId") && !"1".equals(model.assign_status)) {
            txtDeliverToDepot.setVisibility(View.GONE);
            txtCollectFromDepot.setVisibility(View.GONE);
            linearClient.setVisibility(View.VISIBLE);
            lblCustomerName.setText(R.string.str_client);
            // With both ends at depots only statuses 22 and 23 change the layout; other statuses
            // keep the client view.
            if (model.fr_depot == 1 && model.to_depot == 1) {
                if (status.equals("22")) {
                    /*
                     * Collect FROM depot
                     * */
                    lblCustomerName.setText(R.string.str_depot);
                    // Reads txtCustomerName as set earlier in this method, giving
                    // "name\n\naddress". txtFrom was reset from model at the top, so repeated
                    // calls do not stack the prefix.
                    txtFrom.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtFrom.getText().toString()));
                    linearClient.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    fabJobNote.setVisibility(View.GONE);
                    groupJobNote.setVisibility(View.GONE);
                    llAccepted.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.VISIBLE);
                    txtDeliverToDepot.setVisibility(View.GONE);
                    txtCollectFromDepot.setVisibility(View.VISIBLE);
                } else if (status.equals("23")) {
                    /*
                     * Deliver TO depot
                     * */
                    lblCustomerName.setText(R.string.str_depot);
                    txtTo.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtTo.getText().toString()));
                    linearClient.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    fabJobNote.setVisibility(View.GONE);
                    groupJobNote.setVisibility(View.GONE);
                    llAccepted.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.VISIBLE);
                    txtDeliverToDepot.setVisibility(View.VISIBLE);
                    txtCollectFromDepot.setVisibility(View.GONE);
                }
            } else if (model.fr_depot == 1) {
                if (status.equals("22")) {
                    /*
                     * Collect FROM depot
                     * */
                    lblCustomerName.setText(R.string.str_depot);
                    txtFrom.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtFrom.getText().toString()));
                    linearClient.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    fabJobNote.setVisibility(View.GONE);
                    groupJobNote.setVisibility(View.GONE);
                    llAccepted.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.VISIBLE);
                    txtDeliverToDepot.setVisibility(View.GONE);
                    txtCollectFromDepot.setVisibility(View.VISIBLE);
                }
            } else if (model.to_depot == 1 && cod_disabled) {
                /*
                 * Deliver TO depot
                 * */
                lblCustomerName.setText(R.string.str_depot);
                txtTo.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtTo.getText().toString()));
                linearClient.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
                txtSendSMS.setVisibility(View.GONE);
                imgWA.setVisibility(View.GONE);
                fabJobNote.setVisibility(View.GONE);
                groupJobNote.setVisibility(View.GONE);
                llAccepted.setVisibility(View.GONE);
                txtReturnToSender.setVisibility(View.GONE);
                llCollected.setVisibility(View.GONE);
                llDelivered.setVisibility(View.GONE);
                txtVerificationMsg.setVisibility(View.GONE);
                llDepot.setVisibility(View.VISIBLE);
                txtDeliverToDepot.setVisibility(View.VISIBLE);
                txtCollectFromDepot.setVisibility(View.GONE);
            }
        }

        // Only status "4" shows the collect amount; 22 falls to the hidden case. Amounts must be
        // above zero, and the text is the currency, a space, then the amount.
        if (status.equals("4")) {
            if (model.cop_amt > 0) {
                txtCtc.setText(String.format(Locale.getDefault(), "%s %s", model.currency, model.getCop_amt()));
                llCtc.setVisibility(View.VISIBLE);
            } else {
                llCtc.setVisibility(View.GONE);
            }
        } else if (cod_disabled && model.to_depot != 1) {
            if (model.cod_amt > 0) {
                txtCtc.setText(String.format(Locale.getDefault(), "%s %s", model.currency, model.getCod_amt()));
                llCtc.setVisibility(View.VISIBLE);
            } else {
                llCtc.setVisibility(View.GONE);
            }
        } else {
            llCtc.setVisibility(View.GONE);
        }
    }
}
