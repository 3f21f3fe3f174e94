/*
 * Drives the screen where a driver finishes a delivery. It loads the saved job from preferences
 * and shows its addresses, contact and notes, then collects a typed receiver name and a drawn
 * signature. From there it runs an optional age verification, an optional photo step and an
 * optional one-time-code check before posting the delivery. The complete button leads through
 * validateName and validateSignature to showAgeRestrictedDialog or showCollectionDialog, and from
 * there to showOtpDialog or callDeliverJob. Camera photos come back through onActivityResult into
 * mFiles, which the photo dialog's adapter, the remove-all paths and the upload all share. When
 * the server reports the delivered status, the reply is handed back to the caller and the activity
 * finishes.
 */
package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.melvobex.Adapter.ImageAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.MyDrawView;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.AgeRestrictedModel;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.JobCompleteModel;
import com.melvobex.Models.OtpModel;
import com.melvobex.Models.UploadFile;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Job_Completed_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys read only in callDeliverJob; when an extra is absent, an empty string is
     * sent for collected_amt or cod_note instead.
     */
    public static final String EXTRA_C_AMT = "EXTRA_C_AMT";
    public static final String EXTRA_COD_NOTE = "EXTRA_COD_NOTE";
    /**
     * Request code passed to ImagePicker.start and matched in onActivityResult to recognise the
     * camera result.
     */
    private static final int RC_IMG_UPLOAD = 121;
    /**
     * Static reference to the signature hint label; clearing the signature pad makes it visible
     * again.
     */
    public static TextView txtlikesignature;
    Activity act;
    ImageView backImage;
    TextView btnCancel;
    ImageView btnClearSpace;
    AppCompatTextView btnComplete;
    TextView btnConfirm;
    /**
     * Shared non-cancelable dialog shown while waiting on the picker or the server; every result
     * path of those calls dismisses it only if the activity is not finishing.
     */
    private Dialog dialog;
    /**
     * Holds whichever of the photo dialog or the code dialog was opened last, because
     * showCollectionDialog and showOtpDialog both assign it; callDeliverJob dismisses it after a
     * successful reply.
     */
    android.app.Dialog dialog1;
    EditText edtNote;
    AppCompatEditText edtOtp;
    ImageAdapter imageAdapter;
    ImageView imgAdd;
    ImageView ivNotesFrom;
    ImageView ivNotesTo;
    private LinearLayout linear;
    /**
     * Job parsed from the "J_Details" preference in setData; it stays null when that preference is
     * empty.
     */
    JobAvailableList.response.joblist_info model;
    MyDrawView myDrawView;
    RecyclerView recyclerImages;
    RelativeLayout rlSignature;
    private ScrollView scrollView;
    AppCompatEditText txtCapital;
    TextView txtCustomerName;
    TextView txtFrom;
    TextView txtHavePhotos;
    TextView txtMsg;
    TextView txtPhoneNo;
    TextView txtPinNo;
    TextView txtTo;
    /**
     * Parsed from the "U_Info" preference; its user_info flags decide whether name, signature and
     * photos are required and whether the name is pre-filled.
     */
    private UserInfo userInfo;
    /**
     * Default of 3 is replaced in onCreate by the "photo_max_limit" preference; the add-photo
     * button refuses further picks once mFiles reaches it.
     */
    private int maxCount = 3;
    /**
     * Photos picked for this delivery, in order; the adapter removes entries by position, and
     * callDeliverJob uploads every entry.
     */
    List<UploadFile> mFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_completed);
        act = this;
        // userInfo must be loaded before setData runs, because setData reads
        // is_pre_fill_signature_name from it.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));

        btnClearSpace = findViewById(R.id.btnClearSpace);
        btnComplete = findViewById(R.id.btnComplete);
        rlSignature = findViewById(R.id.rlSignature);
        txtFrom = findViewById(R.id.txtFrom);
        txtTo = findViewById(R.id.txtTo);
        txtCustomerName = findViewById(R.id.txtCustomerName);

        txtPhoneNo = findViewById(R.id.txtPhoneNo);
        txtPinNo = findViewById(R.id.txtPinNo);
        txtCapital = findViewById(R.id.txtCapital);
        ivNotesFrom = findViewById(R.id.ivNotesFrom);
        ivNotesTo = findViewById(R.id.ivNotesTo);
        backImage = findViewById(R.id.backImage);
        edtNote = findViewById(R.id.edtNote);
        scrollView = findViewById(R.id.scrollView);
        linear = findViewById(R.id.linear);
        txtlikesignature = findViewById(R.id.txtlikesignature);
        // setFont and setData both write into the views bound above, so they must follow the
        // findViewById calls; setData may also open the return-job notice.
        setFont();
        setData();
        btnClearSpace.setOnTouchListener(new TouchImageView());
        btnComplete.setOnTouchListener(new TouchImageView());

        // The signature pad is created in code and placed inside rlSignature; getSignString later
        // renders this same view to a bitmap.
        myDrawView = new MyDrawView(this, "JobComplete");
        rlSignature.addView(myDrawView);
        btnClearSpace.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        ivNotesFrom.setOnClickListener(this);
        ivNotesTo.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // Read before any photo dialog can open, so the limit check in showCollectionDialog sees
        // the stored value.
        maxCount = CommonUtilities.getSecurityIntegerPreference(act, "photo_max_limit");

        // Created once and reused by the picker, the age check and the delivery upload;
        // setCancelable(false) keeps the user from dismissing it while a call is pending.
        dialog = new Dialog(act);
        dialog.setCancelable(false);

        // Hides the keyboard on Done and reports it handled; any other IME action returns false,
        // so the default behaviour still applies.
        txtCapital.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                CommonUtilities.hideKeyboard(act);
                handled = true;
            }
            return handled;
        });

        // Tapping the underlined number dials to_mb, but only when the value is non-empty.
        txtPhoneNo.setOnClickListener(v -> {
            if (model.to_mb != null && !model.to_mb.equals("")) {
                CommonUtilities.callToPhoneNum(act, model.to_mb);
            }
        });

        // The 200 ms delay lets the keyboard start opening before the scroll to the bottom of
        // linear, so the note box stays in view. Returning false lets the EditText still handle
        // the touch itself, for example to place the cursor.
        edtNote.setOnTouchListener((v, event) -> {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //To automatically scroll the ScrollView down
                    scrollView.smoothScrollTo(0, linear.getBottom());
                    //Focus the note field
                    edtNote.requestFocus();
                }
            }, 200);
            return false;
        });
    }

    /**
     * Notice shown for return jobs. Its single button only dismisses it, so it informs the driver
     * without blocking any later step.
     */
    private void showImportantNotesDialog() {
        android.app.Dialog dialog = new android.app.Dialog(act, R.style.DemoTheme1);
        dialog.setContentView(R.layout.layout_important_notes);
        dialog.show();
        // The window size is set after show, so the dialog spans the full width and wraps its
        // height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView lblComments = dialog.findViewById(R.id.lblComments);
        TextView lblTitle = dialog.findViewById(R.id.lblTitle);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);

        lblTitle.setText(R.string.msg_collect_return_job);

        CommonUtilities.setFontFamily(act, lblComments, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblTitle, "Roboto-Medium.ttf");

        btnYes.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the camera result. On success the image at the returned path is decoded and re-saved
     * as a JPEG at quality 70 in the cache directory; if decoding gives null, the original file is
     * kept. Either file is appended to mFiles together with its Uri, and the adapter is refreshed.
     * Each branch dismisses the shared dialog that the add-photo button opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_IMG_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imaUri = data.getData();
                // Fallback file, used as it is when BitmapFactory cannot decode the path.
                File file = new File(data.getData().getPath());
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getData().getPath());
                    if (bitmap != null) {
                        // The name takes the form IMG_ followed by the current milliseconds;
                        // callDeliverJob sends this name as the filename of each photos[] part.
                        file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        }
                    }

                    // No count check happens here; the limit is enforced before the picker is
                    // launched.
                    mFiles.add(new UploadFile(file, imaUri));
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                    if (!isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IOException e) {
                    if (!isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                if (!isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Shows the picker's own error text for the failed result.
                Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT)
                    .show();
            } else {
                if (!isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Parses the stored job and fills the screen. Nothing is shown if the preference is missing,
     * because model then stays null and every field assignment is skipped.
     */
    private void setData() {
        String model_job_data = CommonUtilities.getPreference(act, "J_Details");
        if (model_job_data != null && !model_job_data.equals("")) {
            Gson gson = new Gson();
            model = gson.fromJson(CommonUtilities.getPreference(act, "J_Details"), JobAvailableList.response.joblist_info.class);
        }
        if (model != null) {
            txtFrom.setText(model.frm_addr);
            txtTo.setText(model.to_addr);
            txtCustomerName.setText(model.to_nm);
            // Wrapped in an underline tag so the number looks tappable, which matches the dial
            // handler set in onCreate.
            txtPhoneNo.setText(Html.fromHtml("<u>" + model.to_mb + "</u>"));
            // The masked PIN line is filled only when masking is enabled (value 1) and a PIN
            // string is present; otherwise the view keeps its layout text.
            if (model.masked_phone_enabled == 1) {
                if (!TextUtils.isEmpty(model.masked_phone_pin)) {
                    txtPinNo.setText(act.getString(R.string.str_masked_pin, model.masked_phone_pin));
                }
            }
            // With pre-fill on, the receiver name starts as the customer name and the cursor moves
            // to its end so the driver can edit it.
            if (userInfo.response.user_info.is_pre_fill_signature_name == 1) {
                txtCapital.setText(model.to_nm);
                txtCapital.setSelection(txtCapital.length());
            }
            // INVISIBLE rather than GONE keeps the icon's space, so the address rows keep their
            // alignment.
            if (model.fr_note == null || model.fr_note.equals("")) {
                ivNotesFrom.setVisibility(View.INVISIBLE);
            }

            if (model.to_note == null || model.to_note.equals("")) {
                ivNotesTo.setVisibility(View.INVISIBLE);
            }

            // is_return is a string field, so the check compares it case-insensitively against
            // "1".
            if ("1".equalsIgnoreCase(model.is_return)) {
                showImportantNotesDialog();
            }

            // When return_job_started is 0, the outbound note delvr_note pre-fills the note box;
            // any other value uses return_delvr_note. An empty note leaves the box as it is.
            if (model.return_job_started == 0) {
                if (!TextUtils.isEmpty(model.delvr_note)) {
                    edtNote.setText(model.delvr_note);
                }
            } else {
                if (!TextUtils.isEmpty(model.return_delvr_note)) {
                    edtNote.setText(model.return_delvr_note);
                }
            }
        }
    }

    private void setFont() {
        CommonUtilities.setFontFamily(act, txtFrom, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtTo, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCustomerName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPhoneNo, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPinNo, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtCapital, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtlikesignature, "Roboto-Medium.ttf");
    }

    /**
     * Returns the signature as Base64 PNG text, or an empty string when nothing was drawn. The pad
     * is rendered to a bitmap and compared with a new bitmap of the same size and config, whose
     * pixels start fully transparent; an identical result counts as blank. Otherwise the PNG bytes
     * are encoded with NO_WRAP, so the form field holds a single line.
     */
    String getSignString() {
        boolean status = true;
        Bitmap bitmap = viewToBitmap(myDrawView);
        Bitmap blank = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        status = bitmap.sameAs(blank);
        if (status) {
            return "";
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads the user info from preferences on every click, shadowing the field, so the
        // requirement flags reflect whatever is stored at the moment of the tap.
        final UserInfo userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.ivNotesFrom:
                if (!model.fr_note.equals("")) {
                    showNotesDialog(model.fr_note, 1);
                }
                break;
            case R.id.ivNotesTo:
                if (!model.to_note.equals("")) {
                    showNotesDialog(model.to_note, 2);
                }
                break;
            case R.id.btnClearSpace:
                // After clearing, the static isCanvasCleared flag is set, so validateSignature
                // rejects completion while the flag stays true.
                myDrawView.clear();
                MyDrawView.isCanvasCleared = true;
                txtlikesignature.setVisibility(View.VISIBLE);
                break;
            case R.id.btnComplete:
                // When either a name or a signature is required, both validators run, each
                // checking only its own flag. The name is checked first, so at most one toast
                // appears. Both outer branches then choose the same next step: the age dialog when
                // is_verification_required is 1, and the photo dialog otherwise.
                if (userInfo.response.user_info.d_sign_required == 1 || userInfo.response.user_info.d_name_required == 1) {
                    if (!validateName(txtCapital, userInfo.response.user_info.d_name_required)) {
                        return;
                    }
                    if (!validateSignature(userInfo.response.user_info.d_sign_required)) {
                        return;
                    }
                    if (model != null && model.is_verification_required == 1) {
                        showAgeRestrictedDialog();
                    } else
                        showCollectionDialog();
                } else {
                    if (model != null && model.is_verification_required == 1) {
                        showAgeRestrictedDialog();
                    } else
                        showCollectionDialog();
                }
                break;
        }
    }

    /**
     * Posts the job id and the verification note as a multipart form. action 1 (Submit) goes on to
     * showCollectionDialog after a successful reply, while action 2 (Cancel) only records the note
     * and stops. An HTTP error or a network failure dismisses the shared dialog and shows a toast
     * without moving on.
     */
    void getAgeRestricted(String job_id, String restricted_notes, int action) {
        if (!isFinishing()) {
            dialog.show();
        }
        ApiConfig apiService = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("job_id", job_id);
        body.addFormDataPart("verification_note", restricted_notes);
        Call<AgeRestrictedModel> call = apiService.getAgeRestricted(body.build());
        call.enqueue(new Callback<AgeRestrictedModel>() {
            @Override
            public void onResponse(Call<AgeRestrictedModel> call, Response<AgeRestrictedModel> response) {
                if (response.isSuccessful()) {
                    AgeRestrictedModel ageRestrictedModel = response.body();
                    // The server message is shown only when the driver typed a non-blank note; a
                    // blank note succeeds silently.
                    if (!restricted_notes.trim().isEmpty()) {
                        CommonUtilities.ShowCustomToast(act, ageRestrictedModel.response.restricted_data.message);
                    }
                    if (!act.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (action == 1)
                        showCollectionDialog();
                } else {
                    if (!act.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<AgeRestrictedModel> call, Throwable t) {
                if (!act.isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
                CommonUtilities.ShowCustomToast(act, t.getMessage());
            }
        });
    }

    /**
     * The local dialog shadows the shared dialog field, so the buttons dismiss only this popup
     * while getAgeRestricted shows and hides the shared one. Both buttons send the note, and only
     * Submit continues the completion flow.
     */
    void showAgeRestrictedDialog() {
        android.app.Dialog dialog = new android.app.Dialog(act, R.style.DemoTheme1);
        dialog.setContentView(R.layout.layout_age_restricted);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView txtRestrictedDesc = dialog.findViewById(R.id.txtRestrictedDesc);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnSubmit = dialog.findViewById(R.id.btnSubmit);
        AppCompatEditText edtNotes = dialog.findViewById(R.id.edtNotes);
        // Uses the placeholder from the user settings when it is non-empty, and the bundled string
        // otherwise.
        if (userInfo.response.user_info.getAge_restricted_placeholder() != null && !userInfo.response.user_info.getAge_restricted_placeholder().isEmpty()) {
            edtNotes.setHint(userInfo.response.user_info.getAge_restricted_placeholder());
        } else {
            edtNotes.setHint(getString(R.string.txt_age_restricted_notes));
        }
        txtRestrictedDesc.setText(model.verification_message);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAgeRestricted(model.getJob_id(), edtNotes.getText().toString(), 1);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAgeRestricted(model.getJob_id(), edtNotes.getText().toString(), 2);
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks only the static cleared flag, not the pixels; getSignString does the pixel comparison
     * separately when building the upload.
     */
    private boolean validateSignature(int d_sign_required) {
        if (d_sign_required == 1 && MyDrawView.isCanvasCleared) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_do_signature));
            return false;
        } else {
            return true;
        }
    }

    /**
     * TextUtils.isEmpty is true only for zero length, so a name made only of spaces passes this
     * check.
     */
    private boolean validateName(AppCompatEditText txtCapital, int d_name_required) {
        if (d_name_required == 1 && TextUtils.isEmpty(txtCapital.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_enter));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a fresh photo dialog on each call, replacing dialog1 and the adapter. The new adapter
     * wraps the same mFiles list, so photos picked in an earlier opening are still shown and
     * uploaded.
     */
    private void showCollectionDialog() {
        dialog1 = new android.app.Dialog(act);
        dialog1.setContentView(R.layout.dialog_upload_job);
        dialog1.setCancelable(false);
        dialog1.show();
        dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        txtMsg = dialog1.findViewById(R.id.txtMsg);
        txtMsg.setText(getString(R.string.txt_deliver_job_msg));
        imgAdd = dialog1.findViewById(R.id.imgAdd);
        recyclerImages = dialog1.findViewById(R.id.recyclerImages);
        txtHavePhotos = dialog1.findViewById(R.id.txtHavePhotos);

        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);
        // The dialog closes only if photos are optional or at least one is attached. The code
        // dialog follows when d_otp_enabled is 1 and that photo rule holds; otherwise the delivery
        // is posted directly. For example, with photos required and none taken, the dialog stays
        // open, no code is asked for, and the mandatory-photo toast appears.
        btnConfirm.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (userInfo.response.user_info.d_photos_required == 1) {
                    if (mFiles.size() > 0) {
                        dialog1.dismiss();
                    }
                } else {
                    dialog1.dismiss();
                }
                if (model != null && model.d_otp_enabled == 1
                        && (userInfo.response.user_info.d_photos_required != 1 || mFiles.size() > 0)) {
                    showOtpDialog();
                } else {
                    if (userInfo.response.user_info.d_photos_required == 1) {
                        if (mFiles.size() <= 0) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.str_mandatory_deliver_photo));
                        } else {
                            callDeliverJob();
                        }
                    } else {
                        callDeliverJob();
                    }
                }
            }
        });
        // Cancel discards any picked photos and collapses the photo area before closing, so
        // reopening starts with an empty list.
        btnCancel.setOnClickListener(v -> {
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
        // The layout is shared with a scan screen, so the scan label and barcode field are hidden
        // here.
        dialog1.findViewById(R.id.txtScanImage).setVisibility(View.GONE);
        dialog1.findViewById(R.id.edtBarcodeText).setVisibility(View.GONE);
        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
        // Toggles the photo area. Collapsing it while photos exist asks for confirmation first;
        // with no photos it collapses at once.
        txtHavePhotos.setOnClickListener(v -> {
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
        // The remove callback deletes by position, then refreshes; the empty-list check skips
        // removal when nothing is held.
        imageAdapter = new ImageAdapter(act, mFiles, (pos, imageFiles) -> {
            if (!CollectionUtils.isEmpty(mFiles)) {
                mFiles.remove(pos);
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });
        recyclerImages.setAdapter(imageAdapter);
        imgAdd.setOnClickListener(view -> {
            // When mFiles.size() equals maxCount, a toast names the limit and the picker is not
            // opened.
            if (mFiles.size() == maxCount) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.msg_max_image, maxCount));
                return;
            }
            // Camera only, with a square crop; the result returns to onActivityResult under
            // RC_IMG_UPLOAD.
            ImagePicker.Companion.with(act)
                .cameraOnly()
                .cropSquare()
                .start(RC_IMG_UPLOAD);
            // The shared dialog stays up while the camera is open; onActivityResult dismisses it
            // in every outcome.
            if (!act.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    /**
     * Replaces dialog1 with the code-entry layout and focuses the code box with the keyboard open.
     * Confirm with an empty box shows a toast; otherwise otpVerification runs. Cancel hides the
     * keyboard and closes the dialog without delivering.
     */
    private void showOtpDialog() {
        dialog1 = new android.app.Dialog(act);
        dialog1.setContentView(R.layout.collection_otp_layout);
        dialog1.setCancelable(false);
        dialog1.show();
        dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);
        edtOtp = dialog1.findViewById(R.id.edtOtp);
        edtOtp.requestFocus();
        CommonUtilities.showKeyboardOnDialog(act);

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());

        btnCancel.setOnClickListener(view -> {
            CommonUtilities.hideSoftKeyboard(act, edtOtp);
            dialog1.dismiss();
        });
        btnConfirm.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (TextUtils.isEmpty(edtOtp.getText().toString())) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_enter_verification_code));
                } else {
                    otpVerification();
                }
            }
        });
    }

    /**
     * Sends the job id, the code type and the typed code. The type comes from
     * CommonUtilities.getOtpType, based on the job and the "J_Status" preference.
     */
    private void otpVerification() {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        String jobStatus = CommonUtilities.getPreference(act, "J_Status");
        String otpType = CommonUtilities.getOtpType(model, jobStatus);
        params.put("otp_type", otpType);
        params.put("otp_code", edtOtp.getText().toString());
        ServerAccess.getResponse(act, "job_otp_verification", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                OtpModel otpModel = new Gson().fromJson(result, OtpModel.class);
                // Success is judged by the code inside the JSON body equalling 200, not by the
                // HTTP status. On a match the dialog closes and the delivery is posted.
                if (HttpsURLConnection.HTTP_OK == otpModel.response.code) {
                    dialog1.dismiss();
                    callDeliverJob();
                } else {
                    // A wrong code keeps the dialog open, shows the server message, empties the
                    // box and reopens the keyboard for another try.
                    CommonUtilities.ShowCustomToast(act, otpModel.response.msg);
                    edtOtp.setText("");
                    edtOtp.requestFocus();
                    CommonUtilities.showKeyboardOnDialog(act);
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }

    /**
     * Confirms removing every picked photo. Yes clears mFiles and hides the photo area and add
     * button, while No only closes the prompt.
     */
    private void showConfirmationDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(R.string.msg_remove_images);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));
        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(v -> {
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
        btnNo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Renders a view through its drawing cache. The cache is enabled and built, a bitmap is
     * created from it, and caching is switched off again before returning.
     */
    public Bitmap viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bm;
    }

    /**
     * Posts the delivery as a multipart form. The fields are the company id, the job id (empty
     * without a job), is_dll set to 1, the trimmed note only when non-blank, and the signature
     * text (empty when nothing is drawn). They also include the receiver name, the current
     * latitude and longitude, the collected amount and cash note from the intent, and one photos[]
     * part per picked file.
     */
    private void callDeliverJob() {
        dialog.show();
        ApiConfig apiService = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        if (model != null && model.job_id != null) {
            body.addFormDataPart("job_id", model.job_id);
        } else {
            body.addFormDataPart("job_id", "");
        }
        body.addFormDataPart("is_dll", "1");
        if (!TextUtils.isEmpty(edtNote.getText().toString().trim())) {
            body.addFormDataPart("d_note", edtNote.getText().toString().trim());
        }

        body.addFormDataPart("sign", getSignString());
        body.addFormDataPart("rv_nm", txtCapital.getText().toString());
        body.addFormDataPart("d_lat", String.valueOf(GpsTracker.getInstance(getApplication()).getLatitude()));
        body.addFormDataPart("d_long", String.valueOf(GpsTracker.getInstance(getApplication()).getLongitude()));
        String c_amt = getIntent().getStringExtra(EXTRA_C_AMT) == null ? "" : getIntent().getStringExtra(EXTRA_C_AMT);
        String cod_note = getIntent().getStringExtra(EXTRA_COD_NOTE) == null ? "" : getIntent().getStringExtra(EXTRA_COD_NOTE);
        body.addFormDataPart("collected_amt", c_amt);
        body.addFormDataPart("cod_note", cod_note);
        if (!CollectionUtils.isEmpty(mFiles)) {
            for (UploadFile uploadFile : mFiles) {
                RequestBody requestBody =
                    RequestBody.create(uploadFile.getFile(), MediaType.parse("multipart/form-data"));
                body.addPart(
                    MultipartBody.Part.createFormData("photos[]", uploadFile.getFile().getName(), requestBody));
            }
        }
        Call<JobCompleteModel> call = apiService.deliverJob(body.build());
        call.enqueue(new Callback<JobCompleteModel>() {
            @Override
            public void onResponse(Call<JobCompleteModel> call, Response<JobCompleteModel> response) {
                // The shared dialog is dismissed first, so every later branch runs with it closed.
                if (!act.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                CommonUtilities.loge("response>> " + response.body());
                // Logging is wrapped in try so a failure while serialising the body cannot stop
                // the reply from being handled.
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }
                JobCompleteModel model = response.body();
                if (response.isSuccessful()) {
                    // The body code must equal 200 for success. A job_operation_info whose r_f is
                    // 1 means the operation was applied; otherwise its message, or the top-level
                    // message, is shown.
                    if (model.getResponse().getCode() == HttpsURLConnection.HTTP_OK) {
                        CommonUtilities.setPreference(act, "RouteData", "");
                        if (model.getResponse().getJob_operation_info() != null && model.getResponse().getJob_operation_info().getR_f() == 1) {
                            mFiles.clear();
                            if (imageAdapter != null) {
                                imageAdapter.notifyDataSetChanged();
                            }
                            if (dialog1.isShowing() && !act.isFinishing()) {
                                dialog1.dismiss();
                            }
                            // String.valueOf lets the status compare as text. Status 8 clears the
                            // stored job status and id and ends the screen; any other status
                            // records "7" in J_Status and leaves the screen open.
                            if (String.valueOf(model.getResponse().getJob_operation_info().getStatus_id()).equals("8")) {
                                CommonUtilities.setPreference(act, "J_Status", "");
                                CommonUtilities.setPreference(act, "J_ID", "");
                                Intent intent = new Intent();
                                intent.putExtra("response", new Gson().toJson(model));
                                // The caller gets result code 2 for a normal job and 44 when
                                // return_job is non-zero, with the full reply as JSON under the
                                // "response" extra.
                                if (model.getResponse().getJob_operation_info().getReturn_job() == 0) {
                                    setResult(2, intent);
                                } else {
                                    setResult(44, intent);
                                }
                                finish();
                            } else {
                                CommonUtilities.setPreference(act, "J_Status", "7");
                            }
                        } else {
                            if (model.getResponse().getJob_operation_info() != null && model.getResponse().getJob_operation_info().getMessage() != null) {
                                CommonUtilities.ShowCustomToast(act, model.getResponse().getJob_operation_info().getMessage());
                            } else if (model.getResponse().getMsg() != null) {
                                CommonUtilities.ShowCustomToast(act, model.getResponse().getMsg());
                            }
                        }
                    } else {
                        if (model.getResponse().getMsg() != null) {
                            CommonUtilities.ShowCustomToast(act, model.getResponse().getMsg());
                        }
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Deliver Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<JobCompleteModel> call, Throwable t) {
                // On a network failure the error message is shown, and the shared dialog is
                // dismissed only if it is showing and the activity is not finishing.
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    if (!act.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows a note in a simple dialog. action 1 uses the collection-notes heading, and any other
     * value uses the delivery-notes heading.
     */
    public void showNotesDialog(String notes, int action) {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.notes_dialog);
        dialog.show();
        TextView lblNotes = dialog.findViewById(R.id.lblNotes);
        TextView txtNotes = dialog.findViewById(R.id.txtNotes);
        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);
        CommonUtilities.setFontFamily(act, lblNotes, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtNotes, "Roboto-Medium.ttf");
        if (action == 1) {
            lblNotes.setText(Html.fromHtml(getString(R.string.str_collection_notes)));
        } else {
            lblNotes.setText(Html.fromHtml(getString(R.string.str_delivery_notes)));
        }
        txtNotes.setText(notes);
        btnOk.setOnTouchListener(new TouchImageView());
        btnOk.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reports the screen's start and stop to analytics alongside the normal lifecycle calls.
     */
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
