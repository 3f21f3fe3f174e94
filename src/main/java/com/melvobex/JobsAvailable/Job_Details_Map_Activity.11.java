package com.melvobex.JobsAvailable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.melvobex.Adapter.ImageAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.OtpModel;
import com.melvobex.Models.UploadFile;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Job_Details_Map_Activity extends AppCompatActivity implements
        OnMapReadyCallback,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    Activity act;

    JobAvailableList.response.joblist_info model;
    TextView btnCancel, btnConfirm, txtMsg, txtHavePhotos, txtScannedValue;
    ImageAdapter imageAdapter;
    RecyclerView recyclerImages;
    Dialog dialog1;
    private Dialog dialog;
    EditText edtOtp, edtBarcodeText;
    private String codNotes, collectedAmt;

    private UserInfo userInfo;
    /**
     * This is the upper limit on attached photos, and it is also shown in the limit toast.
     */
    private int maxCount = 3;
    ImageView imgAdd, imgClose;

    List<UploadFile> mFiles = new ArrayList<>();


    /**
     * A type_alert of 1 labels the notes as collection notes, and any other value labels them as
     * delivery notes. The labels pass through Html.fromHtml, so the string resources may hold
     * markup.
     */
    public void showNotesDialog(String notes, int type_alert) {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.notes_dialog);
        dialog1.show();

        TextView lblNotes = dialog1.findViewById(R.id.lblNotes);
        TextView txtNotes = dialog1.findViewById(R.id.txtNotes);
        AppCompatTextView btnOk = dialog1.findViewById(R.id.btnOk);

        CommonUtilities.setFontFamily(act, lblNotes, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtNotes, "Roboto-Medium.ttf");

        if (type_alert == 1) {
            lblNotes.setText(Html.fromHtml(getString(R.string.str_collection_notes)));
        } else {
            lblNotes.setText(Html.fromHtml(getString(R.string.str_delivery_notes)));
        }
        txtNotes.setText(notes);
        btnOk.setOnTouchListener(new TouchImageView());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog1.isShowing()) dialog1.dismiss();
            }
        });
    }

    /**
     * Builds the collection dialog and rebinds the shared view fields to its views. dialog1,
     * btnCancel and btnConfirm are fields, so handlers read them at click time. Once another
     * dialog method reassigns them, these handlers act on the newer dialog.
     */
    private void showCollectionDialog() {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.dialog_upload_job);
        dialog1.setCancelable(false);
        dialog1.show();
        //this is to full parent layout
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtMsg = dialog1.findViewById(R.id.txtMsg);
        imgAdd = dialog1.findViewById(R.id.imgAdd);
        recyclerImages = dialog1.findViewById(R.id.recyclerImages);
        txtHavePhotos = dialog1.findViewById(R.id.txtHavePhotos);
        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);
        txtScannedValue = dialog1.findViewById(R.id.txtScannedValue);
        imgClose = dialog1.findViewById(R.id.imgClose);
        edtBarcodeText = dialog1.findViewById(R.id.edtBarcodeText);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This clears the scanned barcode at once, without asking for confirmation.
                imgClose.setVisibility(View.GONE);
                txtScannedValue.setVisibility(View.GONE);
                txtScannedValue.setText("");
            }

            private void confirmDeleteBarcode() {
                com.melvobex.Config.Dialog dialog = new com.melvobex.Config.Dialog(act);
                dialog.setContentView(R.layout.confirmation_dialog);
                dialog.show();
                TextView txtMsg = dialog.findViewById(R.id.txtMsg);
                AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
                AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);
                // text view label
                CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
                txtMsg.setTextColor(act.getResources().getColor(R.color.text_color));
                txtMsg.setText(R.string.str_sure_want_todelete_scaned_barcode);
                btnYes.setOnTouchListener(new TouchImageView());
                btnNo.setOnTouchListener(new TouchImageView());
                btnYes.setOnClickListener(view -> {
                    dialog.cancel();
                    imgClose.setVisibility(View.GONE);
                    txtScannedValue.setVisibility(View.GONE);
                    txtScannedValue.setText("");
                });
                btnNo.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                });

                dialog1.show();
            }
        });
        // Order matters here. An empty referral code returns before anything is dismissed. The
        // dialog is then dismissed unless delivery photos are required and none are attached.
        // After that, OTP takes precedence over the collection photo check.
        btnConfirm.setOnClickListener(view -> {
            if (userInfo.response.user_info.is_referral_required == 1) {
                if (TextUtils.isEmpty(edtBarcodeText.getText().toString())) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.err_empty_referral_code));
                    return;
                }
            }
            if (userInfo.response.user_info.d_photos_required == 1) {
                if (mFiles.size() > 0) {
                    dialog1.dismiss();
                }
            } else {
                dialog1.dismiss();
            }

            // When c_otp_enabled is 1, the collection photo check below is skipped. callCollectJob
            // runs only after the OTP is verified.
            if (model.c_otp_enabled == 1) {
                showOtpDialog();
            } else if (userInfo.response.user_info.c_photos_required == 1) {
                // With collection photos required and none attached, only a toast is shown and
                // callCollectJob is not called. The dialog may already have been dismissed above
                // if delivery photos are not required.
                if (mFiles.size() <= 0) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_mandatory_collect_photo));
                } else {
                    callCollectJob();
                }
            } else {
                callCollectJob();
            }
        });


        // Cancel discards attached photos and hides the picker before dismissing, so the next
        // collection attempt starts with an empty list.
        btnCancel.setOnClickListener(view -> {
            if (mFiles.size() > 0) {
                recyclerImages.setVisibility(View.GONE);
                imgAdd.setVisibility(View.GONE);
                mFiles.clear();
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
            dialog1.dismiss();
        });
        // scan code
        dialog1.findViewById(R.id.txtScanImage).setOnClickListener(view -> startScan());

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
        // This toggles the photo picker. The first tap shows it. A later tap with photos attached
        // asks before discarding them. With no photos, it hides the picker directly.
        txtHavePhotos.setOnClickListener(view -> {
            if (recyclerImages.getVisibility() == View.VISIBLE) {
                if (mFiles.size() > 0) {
                    showConfirmationDialog();
                } else {
                    recyclerImages.setVisibility(View.GONE);
                    imgAdd.setVisibility(View.GONE);
                    mFiles.clear();
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                recyclerImages.setVisibility(View.VISIBLE);
                imgAdd.setVisibility(View.VISIBLE);
            }
        });


        recyclerImages.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        recyclerImages.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives mFiles, and removal goes through this callback. The empty check
        // keeps remove(index) from running on an empty list, and the adapter is refreshed after
        // each removal.
        imageAdapter = new ImageAdapter(act, mFiles, (index, view) -> {
            if (!CollectionUtils.isEmpty(mFiles)) {
                mFiles.remove(index);
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

        recyclerImages.setAdapter(imageAdapter);

        // Photos are capped at maxCount. At exactly 3 attached, a toast is shown instead of
        // opening the picker. The request code 121 identifies this camera-only, square-cropped
        // picker result.
        imgAdd.setOnClickListener(view -> {
            if (mFiles.size() == maxCount)
                CommonUtilities.ShowCustomToast(act, getString(R.string.msg_max_image,
                        maxCount));
            else {
                ImagePicker.Companion.with(act)
                        .cameraOnly()
                        .cropSquare()
                        .start(121);
                // Showing a dialog on a finishing activity can throw a bad window token error, so
                // it is shown only while the activity is alive.
                if (!act.isFinishing()) {
                    if (!dialog.isShowing())
                        dialog.show();
                }
            }
        });
    }

    /**
     * The OTP dialog is not cancelable by back or outside touch. The only exits are Cancel and a
     * successful verification.
     */
    private void showOtpDialog() {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.collection_otp_layout);
        dialog1.setCancelable(false);
        dialog1.show();
        //this is to full parent layout
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);
        edtOtp = dialog1.findViewById(R.id.edtOtp);

        // Focus goes to the code field before the keyboard is forced open, so typed digits land in
        // edtOtp.
        edtOtp.requestFocus();
        CommonUtilities.showKeyboardOnDialog(act);

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
        btnCancel.setOnClickListener(view -> {
            // The keyboard is hidden before dismissing, so it does not stay on screen over the
            // activity.
            CommonUtilities.hideSoftKeyboard(act, edtOtp);
            dialog1.dismiss();
        });
        btnConfirm.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // An empty code never reaches the server and only shows a toast.
                if (TextUtils.isEmpty(edtOtp.getText().toString())) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_enter_verification_code));
                } else {
                    otpVerification();
                }
            }
        });
    }

    /**
     * Sends job_id, otp_code and an otp_type. The otp_type is derived from the model and the
     * stored "J_Status" preference.
     */
    private void otpVerification() {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);

        String j_status = CommonUtilities.getPreference(act, "J_Status");
        params.put("otp_type", CommonUtilities.getOtpType(model, j_status));
        params.put("otp_code", edtOtp.getText().toString());

        ServerAccess.getResponse(act, "job_otp_verification", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                OtpModel otpModel = new Gson().fromJson(response, OtpModel.class);
                // Only response code 200 counts as verified. On success the OTP dialog closes and
                // the job is collected. Any other code shows the server message and clears the
                // field for another try.
                if (200 == otpModel.response.code) {
                    dialog1.dismiss();
                    callCollectJob();
                } else {
                    CommonUtilities.ShowCustomToast(act, otpModel.response.msg);
                    edtOtp.setText("");
                    edtOtp.requestFocus();
                    CommonUtilities.showKeyboardOnDialog(act);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Yes discards every attached photo and hides the picker. No leaves the list unchanged.
     */
    private void showConfirmationDialog() {
        com.melvobex.Config.Dialog dialog = new com.melvobex.Config.Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        // text view label
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(R.string.msg_remove_images);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            recyclerImages.setVisibility(View.GONE);
            imgAdd.setVisibility(View.GONE);
            mFiles.clear();
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        });
        btnNo.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        });

    }

    /**
     * The message text comes from geofence_alert_msg. Yes opens Job_Completed_Activity with
     * request code 1, passing the collected amount and COD notes.
     */
    private void showConfirmationDialogForDelivery() {
        com.melvobex.Config.Dialog dialog = new com.melvobex.Config.Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        // text view label
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(userInfo.response.user_info.geofence_alert_msg);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            startActivityForResult(new Intent(act, Job_Completed_Activity.class).
                            putExtra("EXTRA_C_AMT", collectedAmt).
                            putExtra("EXTRA_COD_NOTE", codNotes),
                    1);

            // RESULT_OK is set here so that the caller receives it when this activity finishes.
            setResult(Activity.RESULT_OK);
            visibleLayout();
        });
        btnNo.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        });

    }

    /**
     * The scanner accepts one-dimensional barcode formats only. Without camera permission it
     * requests the permission and does not scan, so the user has to tap scan again.
     */
    private void startScan() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (CommonUtilities.hasPermissions(act, permissions)) {
            IntentIntegrator integrator = new IntentIntegrator(act);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt(getString(R.string.str_scan_barcode));
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        } else {
            CommonUtilities.setPermission(act, permissions);
        }
    }

    /**
     * Yes always sets RESULT_OK and calls visibleLayout. Only action "4" also accepts the job.
     * action must be non-null, since equals is called on it.
     */
    public void showConfirmDialog(String msg, String action) {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.confirmation_dialog);
        dialog1.show();
        TextView txtMsg = dialog1.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog1.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog1.findViewById(R.id.btnNo);

        // text view label
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(msg);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(view -> {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            if (action.equals("4")) {
                callAcceptJob();
            }

            setResult(Activity.RESULT_OK);
            visibleLayout();
        });
        btnNo.setOnClickListener(view -> {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }

        });
    }

    /**
     * Each missing amount is shown as "0" rather than left blank. is_return must be non-null,
     * because equalsIgnoreCase is called on it.
     */
    public void showPriceDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.price_layout1);
        dialog.show();
        AppCompatTextView tvTitleDistance = dialog.findViewById(R.id.txtTitleDistance);
        AppCompatTextView txtLayoutTitle = dialog.findViewById(R.id.txtLayoutTitle);
        AppCompatTextView tvTitleAdditional = dialog.findViewById(R.id.txtTitleAdditional);
        AppCompatTextView txtTitleSurcharge = dialog.findViewById(R.id.txtTitleSurcharge);
        AppCompatTextView txtValueSurcharge = dialog.findViewById(R.id.txtValueSurcharge);
        AppCompatTextView tvTitleVAT = dialog.findViewById(R.id.txtTitleVAT);
        AppCompatTextView tvTitleTOTAL = dialog.findViewById(R.id.txtTitleTotal);
        AppCompatTextView tvTitleReturnAmount = dialog.findViewById(R.id.txtTitleReturnAmount);


        AppCompatTextView tvDistance = dialog.findViewById(R.id.txtValueDistance);
        AppCompatTextView tvAdditional = dialog.findViewById(R.id.txtValueAdditional);
        AppCompatTextView tvValueVAT = dialog.findViewById(R.id.txtValueVAT);
        AppCompatTextView tvValueReturnAmount = dialog.findViewById(R.id.txtValueReturnJobAmount);

        LinearLayout linTitleReturn = dialog.findViewById(R.id.linTitleReturn);
        LinearLayout linValueReturn = dialog.findViewById(R.id.linValueReturn);


        AppCompatTextView tvValueTOTAL = dialog.findViewById(R.id.txtValueTOTAL);
        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);

        View viewSurcharge = dialog.findViewById(R.id.viewSurcharge);
        View viewSurcharge1 = dialog.findViewById(R.id.viewSurcharge1);

        btnOk.setOnClickListener(view -> dialog.dismiss());
        CommonUtilities.setFontFamily(act, tvTitleAdditional, "Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, txtTitleSurcharge, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtValueSurcharge, "Roboto-Regular.ttf");

        CommonUtilities.setFontFamily(act, tvTitleDistance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvTitleTOTAL, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvTitleReturnAmount, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvTitleVAT, "Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, tvAdditional, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvDistance, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvValueTOTAL, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvValueVAT, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvValueReturnAmount, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtLayoutTitle, "Roboto-Bold.ttf");

        // Only the exact value "1", in any case, shows the return amount rows.
        if (model.is_return.equalsIgnoreCase("1")) {
            linValueReturn.setVisibility(View.VISIBLE);
            linTitleReturn.setVisibility(View.VISIBLE);
        } else {
            linValueReturn.setVisibility(View.GONE);
            linTitleReturn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.distance)) {
            // The label gets the distance appended after a space. For example, a distance of
            // "12.5" shows as the str_distance text, a space, then "12.5".
            tvTitleDistance.setText(getString(R.string.str_distance) + " " + model.distance);
        } else {
            tvTitleDistance.setText(getString(R.string.str_distance));
        }

        if (!TextUtils.isEmpty(model.actual_amount)) {
            tvDistance.setText(model.actual_amount);
        } else
            tvDistance.setText("0");

        if (!TextUtils.isEmpty(model.additional_amount)) {
            tvAdditional.setText(model.additional_amount);
        } else
            tvAdditional.setText("0");

        if (!TextUtils.isEmpty(model.vat)) {
            // With a VAT rate, the title is formatted from both the acronym and the rate. Without
            // a rate, it shows the acronym alone.
            tvTitleVAT.setText(getString(R.string.txt_vat_at_amt, model.vat_acronym, model.vat));
        } else
            tvTitleVAT.setText(model.vat_acronym);

        if (!TextUtils.isEmpty(model.vat_amount)) {
            tvValueVAT.setText(model.vat_amount);
        } else
            tvValueVAT.setText("0");

        if (!TextUtils.isEmpty(model.return_job_amount)) {
            tvValueReturnAmount.setText(model.return_job_amount);
        } else
            tvValueReturnAmount.setText("0");

        if (!TextUtils.isEmpty(model.total_amount)) {
            tvValueTOTAL.setText(model.total_amount);
        } else
            tvValueTOTAL.setText("0");

        // Name and amount are set independently, but the surcharge row is visible only when both
        // are non-empty.
        if (!TextUtils.isEmpty(model.surcharge_name)) {
            txtTitleSurcharge.setText(model.surcharge_name);
        }
        if (!TextUtils.isEmpty(model.surcharge_amount)) {
            txtValueSurcharge.setText(model.surcharge_amount);
        }

        if (!TextUtils.isEmpty(model.surcharge_name) && !TextUtils.isEmpty(model.surcharge_amount)) {
            viewSurcharge.setVisibility(View.VISIBLE);
            viewSurcharge1.setVisibility(View.VISIBLE);
            txtTitleSurcharge.setVisibility(View.VISIBLE);
            txtValueSurcharge.setVisibility(View.VISIBLE);

        } else {
            viewSurcharge.setVisibility(View.GONE);
            viewSurcharge1.setVisibility(View.GONE);
            txtTitleSurcharge.setVisibility(View.GONE);
            txtValueSurcharge.setVisibility(View.GONE);
        }
    }

}
