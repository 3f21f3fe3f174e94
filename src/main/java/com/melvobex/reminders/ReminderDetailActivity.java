/*
 * Shows one driver reminder and lets the driver act on it according to its allow_documents value:
 * "3" shows a question to answer, "2" shows a document to view, download and agree to, and other
 * values show an upload card until the uploaded count meets the required count. The reminder
 * arrives either as JSON in the "model" extra or as a "dr_dt_id" extra that is fetched from the
 * "view_reminder" service, and a reminder still marked unread is fetched that way too. infoBean
 * holds the current state and setData redraws the cards from it; each successful server call edits
 * or replaces infoBean, stores counters such as "unread_rmndrs" in preferences, and usually calls
 * setData again. Picked files pass from the chooser through AsyncLoadImage into the paired lists
 * mFileList and mFileArray, which uploadFileDocument sends as one multipart request. Going back
 * returns the bean as JSON under "UpdatedItem".
 */
package com.melvobex.reminders;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvobex.Adapter.FileNameAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.DriverReminders;
import com.melvobex.Models.ReminderUploadResponse;
import com.melvobex.Models.ViewReminderModel;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;
import com.melvobex.retrofit.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the single click listener for every button; onClick dispatches on the view id.
 */
public class ReminderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "ReminderDetail";

    /**
     * The activity itself, set in onCreate and used for dialogs, preferences, toasts and system
     * services.
     */
    private Activity mContext;
    /**
     * Shared progress dialog shown while a picked file is loaded and while the upload runs. The
     * confirmation dialogs create their own local Dialog, so they never touch this one.
     */
    private Dialog dialog;
    private TextView txtlabel, txtlabell, txtpdfname, btnUploadFile, txtUploadedDocument, txtRequiredDocument, txtAlreadyUploaded, txtNote, txtNote1, txtAnswer,lblAnswer;
    private RecyclerView recyclerviewFiles;
    private CheckBox checkbox;
    private CardView cardViewReadDocument, cardViewRequiredDocument, cardQuestion;
    /**
     * Display names of picked files. Index i here always names the File at index i in mFileArray,
     * so every add and remove changes both lists at the same index.
     */
    private List<String> mFileList;
    /**
     * Files sent by uploadFileDocument: cache copies for images, paths from FileUtils for PDFs.
     */
    private List<File> mFileArray;
    /**
     * Stays null until AsyncLoadImage accepts a file, then is rebuilt over mFileList each time one
     * is accepted.
     */
    private FileNameAdapter fileNameAdapter;
    /**
     * -1 until view_reminder succeeds, then 0. onBackPressed treats 0 as a reason to return the
     * bean even when nothing was uploaded.
     */
    private int isRead = -1;
    /**
     * Display name of the last content pick, written in doInBackground and read in onPostExecute
     * for the extension check.
     */
    private String selectedImagePath = "";
    /**
     * Null until the "model" extra parses or view_reminder replies; onBackPressed checks for null
     * before using it.
     */
    private DriverReminders.ResponseBean.RemindersInfoBean infoBean = null;
    private String reminderID;
    private TextView reminderTitleValue, reminderDescriptionValue;
    private EditText edtAnswer;
    private ConstraintLayout imgSubmitQuestion,imgClearQuestion;
    private AppCompatTextView imgSubmitt;

    /**
     * Row remove clicks in the adapter open the confirmation dialog for that row position.
     */
    private final FileNameAdapter.onRemoveClickListener mOnRemoveClickListener = this::showConfirmDialog;

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started. A cancelled pick returns no data intent and is ignored;
     * otherwise the picked URI is loaded off the main thread by AsyncLoadImage.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        AsyncLoadImage downloadFileAsync = new AsyncLoadImage(mContext, uri);
        downloadFileAsync.execute();
    });


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_details);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Both lists exist before any listener is attached, so a click or a chooser result can
        // never find them null.
        mFileList = new ArrayList<>();
        mFileArray = new ArrayList<>();

        mContext = ReminderDetailActivity.this;
        dialog = new Dialog(mContext);
        // The user cannot dismiss the progress dialog; only the loading and upload callbacks close
        // it.
        dialog.setCancelable(false);

        ImageView backImage = findViewById(R.id.backImage);
        btnUploadFile = findViewById(R.id.btnUploadFile);
        AppCompatTextView imgSubmit = findViewById(R.id.imgSubmit);
        ImageView imgView = findViewById(R.id.imgView);
        recyclerviewFiles = findViewById(R.id.recyclerviewFiles);
        imgSubmitt = findViewById(R.id.imgSubmitt);
        ImageView imgDownload = findViewById(R.id.imgDownload);
        checkbox = findViewById(R.id.checkbox);
        txtNote = findViewById(R.id.txtNote);
        txtNote1 = findViewById(R.id.txtNote1);
        txtlabel = findViewById(R.id.txtlabel);
        txtlabell = findViewById(R.id.txtlabell);
        txtpdfname = findViewById(R.id.txtpdfname);
        txtRequiredDocument = findViewById(R.id.txtRequiredDocument);
        txtUploadedDocument = findViewById(R.id.txtUploadedDocument);
        txtAlreadyUploaded = findViewById(R.id.txtAlreadyUploaded);
        cardViewRequiredDocument = findViewById(R.id.cardViewRequiredDocument);
        cardViewReadDocument = findViewById(R.id.cardViewReadDocument);
        cardQuestion = findViewById(R.id.cardQuestion);
        edtAnswer = findViewById(R.id.edtAnswer);
        imgSubmitQuestion = findViewById(R.id.imgSubmitQuestion);
        imgClearQuestion = findViewById(R.id.imgClearQuestion);
        txtAnswer = findViewById(R.id.txtAnswer);
        lblAnswer = findViewById(R.id.lblAnswer);
        reminderTitleValue = findViewById(R.id.reminderTitleValue);
        reminderDescriptionValue = findViewById(R.id.reminderDescriptionValue);

        recyclerviewFiles.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerviewFiles.setItemAnimator(new DefaultItemAnimator());

        btnUploadFile.setOnClickListener(this);
        backImage.setOnClickListener(this);
        imgSubmit.setOnClickListener(this);
        imgView.setOnClickListener(this);
        imgSubmitt.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        imgSubmitQuestion.setOnClickListener(this);
        imgClearQuestion.setOnClickListener(this);
        imgSubmitQuestion.setOnTouchListener(new TouchImageView());
        imgClearQuestion.setOnTouchListener(new TouchImageView());

        // Fills the size note with the limit held in the preference whose key is the str_limit
        // string.
        txtNote1.setText(getString(R.string.str_maximum_size, CommonUtilities.getPreference(mContext, getString(R.string.str_limit))));

        setFonts();

        // An empty or missing "dr_dt_id" means the caller passed the whole reminder as JSON in
        // "model". If that JSON is absent Gson returns null, infoBean stays null and nothing is
        // drawn.
        if (getIntent() != null) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("dr_dt_id"))) {
                String model = getIntent().getStringExtra("model");
                infoBean = new Gson().fromJson(model, DriverReminders.ResponseBean.RemindersInfoBean.class);
                if (infoBean != null) {
                    // Kept because the agree, upload and answer calls send reminderID as dr_dt_id.
                    reminderID = infoBean.getDr_dt_id();
                    setData();
                }
            } else {
                callServiceForViewReminder(getIntent().getStringExtra("dr_dt_id"));
            }

        }

    }

    /**
     * Queues the document at document_url with the system DownloadManager, typed as PDF and saved
     * as Pictures/Zoom/<agree_document_name> in public external storage. The method returns
     * straight after queueing; the system service does the transfer. Called from the download
     * button and from the permission result when allow_documents is "2".
     */
    private void callDownloadManager() {

        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zoom");

        // mkdir creates only this last folder and its result is not checked.
        if (!path.exists()) path.mkdir();

        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(infoBean.getDocument_url());
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The download may use Wi-Fi or mobile data but not roaming; the title shown in the
        // notification is the document name.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle(infoBean.getAgree_document_name())//Setting the title of Download
                .setMimeType("application/pdf").setNotificationVisibility(1).setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + "Zoom" + File.separator + infoBean.getAgree_document_name());//Setting the location and the file name of the download

        manager.enqueue(request);//enqueue puts the download request in the queue.
        Toast.makeText(mContext, R.string.str_downloading, Toast.LENGTH_SHORT).show();

    }

    /**
     * Marks the current reminder's document as agreed for the user id stored under "U_I". On code
     * 200 the reply's allow_documents, dr_dt_id and is_agreed are copied into infoBean and the
     * agree checkbox and button are hidden directly, without calling setData. Network errors are
     * only logged.
     */
    private void callServiceForPDFAgree() {
        Map<String, String> params = new HashMap<>();
        params.put("dr_dt_id", reminderID);
        params.put("user_id", CommonUtilities.getPreference(mContext, "U_I"));
        ServerAccess.getResponse(mContext, "agree_reminder_docs", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ViewReminderModel reminderModel = new Gson().fromJson(result, ViewReminderModel.class);
                // Any other code shows the server message and leaves the screen unchanged.
                if (reminderModel.getResponse().getCode() == 200) {
                    CommonUtilities.setPreference(mContext, "unread_rmndrs", reminderModel.getResponse().getReminder_info().getUnread_reminders());
                    ViewReminderModel.ResponseBean.ReminderInfoBean reminderInfo = reminderModel.getResponse().getReminder_info();
                    // Updating infoBean matters because onBackPressed returns it for
                    // allow_documents "2", so the caller sees the agreed state.
                    infoBean.setAllow_documents(reminderInfo.getAllow_documents());
                    infoBean.setDr_dt_id(reminderInfo.getDr_dt_id());
                    infoBean.setIs_agreed(reminderInfo.getIs_agreed());
                    checkbox.setVisibility(View.GONE);
                    imgSubmitt.setVisibility(View.GONE);
                    CommonUtilities.ShowCustomToast(mContext, reminderModel.getResponse().getReminder_info().getMessage());
                    CommonUtilities.setPreference(mContext, "compliance_data", reminderModel.getResponse().getReminder_info().getCompliance_data());
                    CommonUtilities.setPreference(mContext, "display_progress", reminderModel.getResponse().getReminder_info().getDisplay_progress());
                } else {
                    CommonUtilities.ShowCustomToast(mContext, reminderModel.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
                Log.e(TAG, "onError:- " + result);
            }
        });
    }

    /**
     * Redraws the screen from infoBean. An unread bean is first handed to view_reminder, which
     * sets is_read to "1" before calling back here, so the handoff happens once per fetch. The
     * rest picks one card by allow_documents: "3" question, "2" read and agree, "0" or matching
     * counts a done message, anything else the upload card. Example: allow "1", required "3",
     * uploaded "1" reaches the last branch and asks for 2 more.
     */
    private void setData() {

        if ("0".equalsIgnoreCase(infoBean.getIs_read())) {
            callServiceForViewReminder(infoBean.getDr_dt_id());
            return;
        }

        if (!infoBean.getAllow_documents().isEmpty() && !infoBean.getIs_agreed().isEmpty()) {
            if (infoBean.getAllow_documents().equalsIgnoreCase("2") &&
                    infoBean.getIs_agreed().equalsIgnoreCase("0") &&
                    infoBean.getIs_read().equalsIgnoreCase("0")) {

                callServiceForViewReminder(infoBean.getDr_dt_id());
                return;
            }
        }


        // Title, description and document name are set for every reminder type, even when their
        // cards are hidden.
        reminderTitleValue.setText(infoBean.getTitle());
        reminderDescriptionValue.setText(infoBean.getComments());
        txtpdfname.setText(infoBean.getAgree_document_name());

        if ("3".equalsIgnoreCase(infoBean.getAllow_documents())) {
            cardQuestion.setVisibility(View.VISIBLE);
            cardViewReadDocument.setVisibility(View.GONE);
            cardViewRequiredDocument.setVisibility(View.GONE);
            // Once an answer exists, the edit box and both buttons are swapped for a read-only
            // label and the answer text; submitComplianceAnswer reaches this after a successful
            // submit.
            if (!TextUtils.isEmpty(infoBean.getCompliance_answer())){
                imgSubmitQuestion.setVisibility(View.GONE);
                imgClearQuestion.setVisibility(View.GONE);
                edtAnswer.setVisibility(View.GONE);
                txtAnswer.setVisibility(View.VISIBLE);
                lblAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setText(infoBean.getCompliance_answer());
            }

        } else if (infoBean.getAllow_documents().equalsIgnoreCase("2")) {
            cardQuestion.setVisibility(View.GONE);
            cardViewReadDocument.setVisibility(View.VISIBLE);
            cardViewRequiredDocument.setVisibility(View.GONE);

            // An already agreed document hides the agree controls; otherwise they keep whatever
            // visibility they currently have.
            if (infoBean.getIs_agreed().equalsIgnoreCase("1")) {
                imgSubmitt.setVisibility(View.GONE);
                checkbox.setVisibility(View.GONE);
            }
        } else if (infoBean.getAllow_documents().equalsIgnoreCase("0") ||
                infoBean.getRequired_cnt().equalsIgnoreCase(infoBean.getUploaded_cnt())) {
            cardQuestion.setVisibility(View.GONE);
            cardViewRequiredDocument.setVisibility(View.GONE);
            cardViewReadDocument.setVisibility(View.GONE);
            txtAlreadyUploaded.setVisibility(View.VISIBLE);

            // With uploaded "0" the done branch shows no message at all, which overrides the
            // VISIBLE set just above.
            if (!infoBean.getUploaded_cnt().equalsIgnoreCase("0")) {
                txtAlreadyUploaded.setVisibility(View.VISIBLE);
                txtAlreadyUploaded.setText(getString(R.string.str_you_have_uploaded, infoBean.getUploaded_cnt()));
            } else {
                txtAlreadyUploaded.setVisibility(View.GONE);
            }

        } else {
            txtAlreadyUploaded.setVisibility(View.GONE);
            cardQuestion.setVisibility(View.GONE);
            cardViewReadDocument.setVisibility(View.GONE);
            cardViewRequiredDocument.setVisibility(View.VISIBLE);

            // Both counts must be numeric strings, or Integer.parseInt throws
            // NumberFormatException. Example: uploaded "1", required "3" shows "uploaded 1",
            // "please upload 2" and "required 3".
            if (!TextUtils.isEmpty(infoBean.getUploaded_cnt())) {
                int uploaded_cnt = Integer.parseInt(infoBean.getUploaded_cnt());
                int required_cnt = Integer.parseInt(infoBean.getRequired_cnt());
                txtUploadedDocument.setText(getString(R.string.str_you_have_uploaded, infoBean.getUploaded_cnt()));
                txtlabel.setText(getString(R.string.str_pl_upload, String.valueOf(required_cnt - uploaded_cnt)));
                txtRequiredDocument.setText(getString(R.string.str_required_document, infoBean.getRequired_cnt()));
            }
        }


    }

    /**
     * Also records the id as reminderID, which the agree, upload and answer calls send. On success
     * the bean is rebuilt from the server reply with is_read forced to "1". isRead is set to 0 so
     * that going back returns the updated item. is_agreed is copied; the reply has no
     * compliance_answer. A refused or failed request closes the screen, which has nothing to show.
     */
    private void callServiceForViewReminder(String remindersInfoBean) {

        Map<String, String> params = new HashMap<>();
        params.put("dr_dt_id", remindersInfoBean);
        reminderID = remindersInfoBean;

        ServerAccess.getResponse(mContext, "view_reminder", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ViewReminderModel model = new Gson().fromJson(result, ViewReminderModel.class);
                if (model.getResponse().getCode() == 200) {
                    isRead = 0;
                    CommonUtilities.setPreference(mContext, "unread_rmndrs", model.getResponse().getReminder_info().getUnread_reminders());
                    CommonUtilities.setPreference(mContext, "display_progress", model.getResponse().getDisplay_progress());

                    // A fresh bean, so any field not set below, such as dr_dt, is left at its
                    // default.
                    infoBean = new DriverReminders.ResponseBean.RemindersInfoBean();
                    ViewReminderModel.ResponseBean.ReminderInfoBean info = model.getResponse().getReminder_info();
                    infoBean.setTitle(info.getTitle());
                    infoBean.setRequired_cnt(info.getRequired_cnt());
                    infoBean.setUploaded_cnt(info.getUploaded_cnt());
                    infoBean.setComments(info.getComments());
                    infoBean.setDr_dt_id(info.getDr_dt_id());
                    infoBean.setIs_read("1");
                    infoBean.setAgree_document_name(info.getAgree_document_name());
                    infoBean.setDocument_url(info.getDocument_url());
                    infoBean.setAllow_documents(info.getAllow_documents());
                    infoBean.setIs_agreed(info.getIs_agreed());
                    // The bean now has is_read "1", so setData draws instead of fetching again.
                    setData();
                } else {
                    CommonUtilities.ShowCustomToast(mContext, model.getResponse().getMsg());
                    finish();
                }
            }

            @Override
            public void onError(String result) {
                finish();
            }
        });
    }

    /**
     * Applies typefaces by asset file name; it runs after every findViewById in onCreate because
     * it uses those views.
     */
    private void setFonts() {
        CommonUtilities.setFontFamily(mContext, reminderDescriptionValue, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, reminderTitleValue, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(mContext, txtlabell, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(mContext, txtlabel, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(mContext, btnUploadFile, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, txtNote, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, txtNote1, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, txtRequiredDocument, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, txtUploadedDocument, "Roboto-Medium.ttf");

    }

    /*Show Confirm dialog*/
    private void showConfirmDialog(final int pos) {
        // A local Dialog that shadows the progress dialog field, so confirming or cancelling here
        // never closes the progress dialog.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        CommonUtilities.setFontFamily(mContext, txtMsg, "Roboto-Bold.ttf");

        txtMsg.setText(R.string.str_sure_want);
        txtMsg.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));

        btnYes.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
            // Removes the same index from both lists to keep them paired, then tells the adapter
            // which row disappeared.
            mFileList.remove(pos);
            mFileArray.remove(pos);
            fileNameAdapter.notifyItemRemoved(pos);
        });
        btnNo.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });
    }

    @Override
    public void onBackPressed() {

        // Without a bean there is nothing to return, so no result is set.
        if (infoBean == null) {
            super.onBackPressed();
            return;
        }

        // The bean is always returned for read-agree and question reminders. Upload reminders
        // return it only after a successful view or once at least one file is uploaded; example:
        // isRead -1 and uploaded "0" set no result. uploaded_cnt must be numeric for parseInt.
        if ("2".equalsIgnoreCase(infoBean.getAllow_documents())) {

            Intent intent = new Intent();
            intent.putExtra("UpdatedItem", new Gson().toJson(infoBean));
            setResult(RESULT_OK, intent);

        } else if ("3".equalsIgnoreCase(infoBean.getAllow_documents())) {

            Intent intent = new Intent();
            intent.putExtra("UpdatedItem", new Gson().toJson(infoBean));
            setResult(RESULT_OK, intent);

        } else if (isRead == 0 || Integer.parseInt(infoBean.getUploaded_cnt()) > 0) {
            Intent intent = new Intent();
            intent.putExtra("UpdatedItem", new Gson().toJson(infoBean));
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    /*Upload images*/
    private void uploadFileDocument() {
        // Builds one multipart form holding dr_dt_id plus one "rm_docs[]" part per picked file,
        // shows the progress dialog and sends it through Retrofit. Images go as
        // multipart/form-data under the cache copy's name, PDFs as application/pdf under the
        // display name. Only called from the submit button when at least one file is picked.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dr_dt_id", reminderID);

        for (int i = 0; i < mFileArray.size(); i++) {
            RequestBody reqFile = null;
            MultipartBody.Part body = null;

            String ext = mFileList.get(i);
            // The type comes from the display name; "scan.PDF" gives ".PDF", which matches
            // case-insensitively.
            String extension = extensionOf(ext);
            if (!extension.equalsIgnoreCase(".pdf")) {
                reqFile = RequestBody.create(mFileArray.get(i), MediaType.parse("multipart/form-data"));
                body = MultipartBody.Part.createFormData("rm_docs[]", mFileArray.get(i).getName(), reqFile);
            } else {
                reqFile = RequestBody.create(mFileArray.get(i), MediaType.parse("application/pdf"));
                body = MultipartBody.Part.createFormData("rm_docs[]", mFileList.get(i), reqFile);
            }

            builder.addPart(body);
        }
        dialog.show();
        ApiConfig apiService = AppConfig.getRetrofit(mContext).create(ApiConfig.class);
        Call<ReminderUploadResponse> fileCompleteCall = apiService.uploadFile(builder.build());
        fileCompleteCall.enqueue(new Callback<ReminderUploadResponse>() {
            @Override
            public void onResponse(@NonNull Call<ReminderUploadResponse> call, @NonNull Response<ReminderUploadResponse> response) {
                Log.e(TAG, "response>> " + new Gson().toJson(response.body()));
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }
                // Dismissal is skipped when the activity is already finishing.
                if (dialog.isShowing() && !mContext.isFinishing()) dialog.dismiss();
                if (response.isSuccessful()) {
                    ReminderUploadResponse reminderUploadResponse = response.body();
                    // Success needs both code 200 and a response flag of 1; anything else shows
                    // the server's message when one is present.
                    if (reminderUploadResponse.getResponse().getCode() == 200
                            && reminderUploadResponse.getResponse().getReminder_doc_info().getResponseFlag() == 1) {
                        // Picked files are cleared after success so they cannot be sent again.
                        mFileArray.clear();
                        mFileList.clear();
                        fileNameAdapter.notifyDataSetChanged();
                        CommonUtilities.ShowCustomToast(mContext, reminderUploadResponse.getResponse().getReminder_doc_info().getMessage());
                        ReminderUploadResponse.ResponseBean.ReminderDocInfoBean reminderInfo = reminderUploadResponse.getResponse().getReminder_doc_info();
                        // A new bean built from the reply's counters plus the local title,
                        // comments, dr_dt and url. is_read "1" keeps setData from fetching again,
                        // and if the counts now match, setData shows the done message.
                        DriverReminders.ResponseBean.RemindersInfoBean bean = new DriverReminders.ResponseBean.RemindersInfoBean();
                        bean.setIs_read("1");
                        bean.setAllow_documents(reminderInfo.getAllow_documents());
                        bean.setDr_dt_id(reminderInfo.getDr_dt_id());
                        bean.setRequired_cnt(reminderInfo.getRequired_cnt());
                        bean.setUploaded_cnt(reminderInfo.getUploaded_cnt());
                        bean.setComments(infoBean.getComments());
                        bean.setTitle(infoBean.getTitle());
                        bean.setDr_dt(infoBean.getDr_dt());
                        bean.setDocument_url(infoBean.getDocument_url());
                        infoBean = bean;

                        setData();
                        CommonUtilities.setPreference(mContext, "unread_rmndrs", reminderInfo.getUnread_reminders());
                        CommonUtilities.setPreference(mContext, "compliance_data", reminderInfo.getCompliance_data());

                    } else if (reminderUploadResponse.getResponse() != null && reminderUploadResponse.getResponse().getReminder_doc_info() != null && reminderUploadResponse.getResponse().getReminder_doc_info().getMessage() != null)
                        CommonUtilities.ShowCustomToast(mContext, reminderUploadResponse.getResponse().getReminder_doc_info().getMessage());

                } else {
                    // A non-2xx status shows the HTTP status message instead of a server body.
                    ServerAccess.CrashlyticsLog("Collect Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(mContext, response.message());
                }
            }

            @Override
            public void onFailure(Call<ReminderUploadResponse> call, Throwable t) {
                Log.e(TAG, "onFailure>>> " + t.getMessage());
                // Network failures show the exception message and close the progress dialog.
                CommonUtilities.ShowCustomToast(mContext, t.getMessage());
                if (dialog.isShowing() && !mContext.isFinishing()) dialog.dismiss();
            }
        });


    }

    /**
     * requestCode is not checked. With both permissions granted the pending action resumes by
     * reminder type: download for "2", file choosing otherwise. If the first is denied a settings
     * prompt opens. If the first is granted and the second denied, or fewer than two results
     * arrive, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length < 2) return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (infoBean.getAllow_documents().equalsIgnoreCase("2"))
                callDownloadManager();
            else
                chooseFileFunction();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (infoBean.getAllow_documents().equalsIgnoreCase("2"))
                openConfirmationDialogForSetting(getString(R.string.str_unable_to_download_file));
            else
                openConfirmationDialogForSetting(getString(R.string.str_unable_chose));
        }
    }

    /**
     * One-button prompt: OK closes it and opens this app's system settings page, where the storage
     * permission can be granted by hand.
     */
    private void openConfirmationDialogForSetting(String msg) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        CommonUtilities.setFontFamily(mContext, txtMsg, "Roboto-Bold.ttf");

        txtMsg.setText(msg);
        txtMsg.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        btnYes.setText(mContext.getResources().getString(R.string.str_ok));
        // The No button is hidden, so OK is the only button.
        btnNo.setVisibility(View.GONE);

        btnYes.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Storage permissions checked on versions below API 33 before choosing or downloading; on
        // 33 and later these permissions no longer cover media files, so both actions go straight
        // ahead.
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int id = view.getId();
        if (id == R.id.btnUploadFile) {
            if (Build.VERSION.SDK_INT >= 33) chooseFileFunction();
            else if (!CommonUtilities.hasPermissions(mContext, perm)) {
                // When a permission is missing the action itself does not run here; it resumes
                // from onRequestPermissionsResult once both are granted.
                CommonUtilities.setPermission(mContext, perm);
            } else {
                chooseFileFunction();
            }

        } else if (id == R.id.backImage) {
            onBackPressed();

        } else if (id == R.id.imgSubmit) {
            // Upload needs at least one picked file.
            if (mFileList.size() > 0) {
                uploadFileDocument();
            } else {
                CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_chose_file_upload));
            }

        } else if (id == R.id.imgView) {
            try {
                // Opens the document URL in any PDF viewer through a chooser; when no app can
                // handle it, ActivityNotFoundException is caught below.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(infoBean.getDocument_url()), "application/pdf");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(i, getString(R.string.txt_select_option)));
            }
            /*If Pdf viewer not available*/ catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.str_no_pdf_viewer, Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.imgSubmitt) {
            // Agreeing requires the checkbox to be ticked first.
            if (checkbox.isChecked())
                callServiceForPDFAgree();
            else
                CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_pl_check));

        } else if (id == R.id.imgDownload) {

            // Download needs a connection and a non-empty document URL; an empty URL does nothing
            // without any message.
            if (CommonUtilities.isConnectingToInternet(mContext)) {
                if (!TextUtils.isEmpty(infoBean.getDocument_url())) {
                    if (Build.VERSION.SDK_INT >= 33) callDownloadManager();
                    else if (!CommonUtilities.hasPermissions(mContext, perm)) {
                        CommonUtilities.setPermission(mContext, perm);
                    } else {
                        callDownloadManager();
                    }
                }
            } else {
                Toast.makeText(mContext, getString(R.string.val_internet), Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.imgSubmitQuestion) {
            submitComplianceAnswer();

        } else if (id == R.id.imgClearQuestion) {
            // Clears only the typed text; nothing is sent.
            edtAnswer.setText("");
        }
    }

    /**
     * Sends the typed answer for the reminder. Empty text is rejected before any request, though
     * whitespace-only text passes. On code 200 the answer is stored in infoBean and setData
     * switches the card to the read-only answer; network errors are only logged.
     */
    private void submitComplianceAnswer() {
        String strAnswer = edtAnswer.getText().toString();
        if (TextUtils.isEmpty(strAnswer)){
            CommonUtilities.ShowCustomToast(mContext,getString(R.string.err_enter_answer));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("dr_dt_id", reminderID);
        params.put("compliance_answer", strAnswer);

        ServerAccess.getResponse(mContext, "submit_compliance_answer", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ViewReminderModel reminderModel = new Gson().fromJson(result, ViewReminderModel.class);
                if (reminderModel.getResponse().getCode() == 200) {
                    CommonUtilities.setPreference(mContext, "unread_rmndrs", reminderModel.getResponse().getReminder_info().getUnread_reminders());
                    CommonUtilities.ShowCustomToast(mContext, reminderModel.getResponse().getReminder_info().getMessage());
                    CommonUtilities.setPreference(mContext, "compliance_data", reminderModel.getResponse().getReminder_info().getCompliance_data());
                    CommonUtilities.setPreference(mContext, "display_progress", reminderModel.getResponse().getReminder_info().getDisplay_progress());
                    // strAnswer is the text captured when the button was pressed, not the text in
                    // the box when the reply arrives.
                    infoBean.setCompliance_answer(strAnswer);
                    setData();
                } else {
                    CommonUtilities.ShowCustomToast(mContext, reminderModel.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
                Log.e(TAG, "onError:- " + result);
            }
        });
    }

    /**
     * Stops picking once the files waiting in the list plus those already uploaded reach the
     * required count. Example: required 3, uploaded 1 and 2 picked gives 3 <= 3, so a toast
     * reports 2. Otherwise it opens a chooser for local, openable images or PDFs and hands the
     * result to launcher. Both counts must be numeric.
     */
    private void chooseFileFunction() {

        int uploaded_cnt = Integer.parseInt(infoBean.getUploaded_cnt());
        int required_cnt = Integer.parseInt(infoBean.getRequired_cnt());

        if (required_cnt <= mFileList.size() + uploaded_cnt) {
            CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_you_have_already, String.valueOf(required_cnt - uploaded_cnt)));
        } else {
            String[] mimeTypes = {"image/*", "application/pdf"};
            Intent intent = new Intent();
            intent.setType("image/*");
            // setType alone allows only images; EXTRA_MIME_TYPES widens the choice to images and
            // PDFs.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launcher.launch(Intent.createChooser(intent, getString(R.string.str_chose)));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the text from the last dot onward, dot included, or "" when there is no dot.
     * Examples: "a.b.png" gives ".png", "README" gives "".
     */
    private String extensionOf(String name) {
        int dot = name.lastIndexOf(".");
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * An inner class, so it reads and writes the activity's lists, progress dialog and
     * selectedImagePath. doInBackground resolves the picked URI and may append to both lists;
     * onPostExecute then checks the last entry and either removes it or rebuilds the adapter. One
     * task runs per pick.
     */
    public class AsyncLoadImage extends AsyncTask<Void, String, String> {
        /**
         * Shadows the activity's mContext; launcher passes the activity itself.
         */
        private final Context mContext;
        private final Uri mUri;

        public AsyncLoadImage(Context context, Uri uri) {
            mContext = context;
            mUri = uri;
        }

        /**
         * Places the copy directly in the app cache under the last path component of the display
         * name; "docs/photo.jpg" gives cache/photo.jpg. A null, empty, "." or ".." name, or a
         * target outside the cache directory, throws FileNotFoundException, which doInBackground
         * catches so nothing is added. Two picks with the same name share one cache file.
         */
        private File cacheFileFor(String displayName) throws FileNotFoundException {
            File cacheDir = mContext.getCacheDir();
            String name = displayName == null ? "" : new File(displayName).getName();
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                throw new FileNotFoundException(String.valueOf(displayName));
            }
            File target = new File(cacheDir, name);
            if (!cacheDir.equals(target.getParentFile())) {
                throw new FileNotFoundException(displayName);
            }
            return target;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the progress dialog covers
            // the whole load.
            dialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) dialog.dismiss();
            // An empty list means nothing was ever accepted, so the "only upload" message is
            // shown.
            if (mFileArray.size() > 0) {
                long length = mFileArray.get(mFileArray.size() - 1).length();
                // Whole megabytes, rounded down: a 5.9 MB file counts as 5, so with limit "5" it
                // passes because 5 > 5 is false. The "limit" preference must parse as an int.
                long lengthInMb = length / (1024 * 1024);
                String extension = extensionOf(selectedImagePath);
                String limit = CommonUtilities.getPreference(mContext, "limit");
                if (lengthInMb > Integer.parseInt(limit)) {
                    mFileList.remove(mFileList.size() - 1);
                    mFileArray.remove(mFileArray.size() - 1);
                    CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_you_cant) + limit + " MB.");
                    return;
                } else if (length == 0) {
                    mFileList.remove(mFileList.size() - 1);
                    mFileArray.remove(mFileArray.size() - 1);
                    CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_file_you_have_chosen));
                    return;

                } else {
                    // The adapter is rebuilt over the same mFileList, so it lists every picked
                    // name.
                    fileNameAdapter = new FileNameAdapter(mContext, mFileList, mOnRemoveClickListener);
                    recyclerviewFiles.setAdapter(fileNameAdapter);
                }

                // This extension check runs only for a file the size checks above kept. It accepts only
                // .pdf, .jpg, .jpeg and .png, going by the display name rather than the content.
                if (!extension.equalsIgnoreCase(".pdf")) {
                    if (!extension.equalsIgnoreCase(".jpg") && !extension.equalsIgnoreCase(".jpeg") && !extension.equalsIgnoreCase(".png")) {
                        mFileList.remove(mFileList.size() - 1);
                        mFileArray.remove(mFileArray.size() - 1);
                        CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_only_upload));
                    } else {
                        fileNameAdapter = new FileNameAdapter(mContext, mFileList, mOnRemoveClickListener);
                        recyclerviewFiles.setAdapter(fileNameAdapter);
                    }
                } else {
                    fileNameAdapter = new FileNameAdapter(mContext, mFileList, mOnRemoveClickListener);
                    recyclerviewFiles.setAdapter(fileNameAdapter);
                }
            } else {
                CommonUtilities.ShowCustomToast(mContext, getString(R.string.str_only_upload));
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String strUri = mUri.toString();
            File file = new File(strUri);
            /* Here we have to check whether the data of URI is of "content" type or "file" type.
             * So we need to make different logic as per type.
             * First check for "content" type.
             *  */
            if (strUri.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    // The query supplies the display name and size of the picked content.
                    cursor = mContext.getContentResolver().query(mUri, null, null, null, null);
                    /*
                     * Get the column indexes of the data in the Cursor,
                     * move to the first row in the Cursor, get the data,
                     * and close the cursor*/
                    if (cursor != null && cursor.moveToFirst()) {
                        int displayNameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        selectedImagePath = cursor.getString(displayNameIndex);
                        int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                        String size = cursor.getString(sizeIndex);
                        Log.e(TAG, "size :-- " + size);
                        // The type comes from the content resolver, not from the name, so a PDF is
                        // recognised even when its name lacks ".pdf".
                        String extension = getContentResolver().getType(mUri);
                        /* Check whether we have to receive image or pdf file,
                         * So we have MIME type of both.*/
                        if ("application/pdf".equalsIgnoreCase(extension)) {
                            /* Find the file path of the PDF file.*/
                            String filePath = FileUtils.getPath(mContext, mUri);

                            mFileArray.add(new File(filePath));
                            mFileList.add(selectedImagePath);

                        } else {
                            /* For Image we can not find the proper path so again we create a image and get it path.*/
                            try (InputStream in = getContentResolver().openInputStream(mUri)) {
                                // Images are decoded and written again as PNG into a cache file;
                                // PNG is lossless, so the quality value 80 has no effect. The copy
                                // keeps the original display name, so "photo.jpg" holds PNG data.
                                // Content that does not decode gives a null bitmap and adds
                                // nothing.
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                if (bitmap != null) {
                                    File tempImage = cacheFileFor(selectedImagePath);
                                    try (FileOutputStream out = new FileOutputStream(tempImage)) {
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                                    }

                                    mFileArray.add(tempImage);
                                    mFileList.add(selectedImagePath);
                                }
                            } catch (IOException e) {
                                // Any IOException, including the FileNotFoundException from
                                // cacheFileFor, is only printed; nothing is appended for that
                                // pick.
                                e.printStackTrace();
                            }

                        }

                    }
                } finally {
                    // The cursor is closed even when reading a column throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            /* If the URI is "file" type so easy to get file path*/
            else if (strUri.startsWith("file://")) {
                selectedImagePath = file.getName();
            }

            // The returned value is not used; onPostExecute works from the shared lists.
            return null;
        }
    }
}
