package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvobex.Adapter.ImageAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomTimePickerDialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.GeneralDataResponse;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UploadFile;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    TextView txtPhone, txtOps, txtCustomer, txtScannedValue;
    Activity act;
    LinearLayout errorMsgLayout;
    LinearLayout completJobLayout;
    LinearLayout slidingLayout;
    TextView pageTitle, txtRingCustomer;
    ImageView backImage;
    EditText edtBarcodeText;
    ImageAdapter imageAdapter;
    JobAvailableList.response.joblist_info model;
    int flag_job_action = 0;
    private AcceptJobModel acceptJobModel = null;
    private String commentValue = "";
    private Dialog dialog;
    private UserInfo userInfo;
    private long fromDurationTime;
    private long totimeInMillis;
    private String fromTime;
    private String ToTime = "";
    private TimePickerDialog mTimeDialog;
    private Calendar mCalendar = Calendar.getInstance();
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Calendar minimumCalender = Calendar.getInstance();
    private boolean haveMadeAnyAction = false;
    List<UploadFile> mFiles = new ArrayList<>();

    /**
     * Opens a 12-hour picker starting at timeInMillis. A pick is kept only if it is strictly later
     * than minimumCalender. It then sets a window from the pick to the pick plus eta_buffer
     * minutes. For example, 14:30 with eta_buffer 15 shows "02:30 PM" and "02:45 PM" and stores
     * fromTime "14:30" and ToTime "14:45".
     */
    private void showTimePickerNew(AppCompatTextView txtFromTime, AppCompatTextView txtToTime, long timeInMillis) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(timeInMillis);
        mTimeDialog = new CustomTimePickerDialog(act, (timePicker, hourOfDay, minute) -> {
            Calendar selected = Calendar.getInstance();
            selected.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
            selected.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
            selected.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
            selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selected.set(Calendar.MINUTE, minute);
            String currentText = txtFromTime.getText().toString();
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Date toDate = null;
            Date currentDate;
            try {
                currentDate = format.parse(currentText);
            } catch (ParseException e) {
                e.printStackTrace();
                currentDate = null;
            }
            currentDate.getTime();
            // Nothing changes when the pick formats to the same "hh:mm a" text already shown.
            if (!txtFromTime.getText().toString().equalsIgnoreCase(format.format(selected.getTimeInMillis()))) {
                Calendar minimum = Calendar.getInstance();
                minimum.setTimeInMillis(minimumCalender.getTimeInMillis());
                // A pick equal to the minimum is rejected along with earlier ones.
                if (minimum.getTimeInMillis() < selected.getTimeInMillis()) {
                    // end of the window is the selected time plus the user's ETA buffer in minutes
                    long toMillis = selected.getTimeInMillis() + userInfo.response.user_info.eta_buffer * 60000L;
                    String fromValue = convertSecondsToHMmSs(selected.getTimeInMillis());
                    String toValue = convertSecondsToHMmSs(toMillis);
                    txtFromTime.setText(format.format(selected.getTimeInMillis()));
                    txtToTime.setText(format.format(toMillis));
                    fromDurationTime = selected.getTimeInMillis();
                    mCalendar.setTimeInMillis(selected.getTimeInMillis());
                    // eta_buffer is multiplied by a long literal, so the minutes-to-millis product
                    // cannot overflow int.
                    totimeInMillis = fromDurationTime + userInfo.response.user_info.eta_buffer * 60000L;
                    // If fromValue does not parse, fromDate keeps the selected time.
                    Date fromDate = selected.getTime();
                    try {
                        fromDate = _24HourSDF.parse(fromValue);
                        toDate = _24HourSDF.parse(toValue);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // fromTime and ToTime hold 24-hour "HH:mm" strings, while the text views show
                    // the 12-hour form.
                    fromTime = _24HourSDF.format(fromDate);
                    ToTime = _24HourSDF.format(toDate);
                } else {
                    Toast.makeText(act, R.string.str_pls_select_valid_time, Toast.LENGTH_LONG).show();
                }
            }
        }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), false, (timePicker, hourOfDay, minute) -> {});
        mTimeDialog.show();
    }

    /**
     * Loads the server's answer lists before opening the comment dialog. type 0 means uncollect,
     * any other value means undeliver. On a non-200 code only the server message is shown and no
     * dialog opens.
     */
    public void getGeneralData(int type)
    {
        HashMap<String,String> params = new HashMap<>();
        ServerAccess.getResponse(act,"general_data",params,true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                GeneralDataResponse dataModel = new Gson().fromJson(result, GeneralDataResponse.class);
                if(dataModel.response.code == 200)
                {
                    showCommentDialog(type, dataModel.response.generalData);
                } else {
                    CommonUtilities.ShowCustomToast(act, dataModel.response.msg);
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }
    /**
     * commentValue is reset on every open. The chosen answer, or the typed text, is what gets sent
     * as comments.
     */
    public void showCommentDialog(int type, GeneralDataResponse.ResponseDTO.GeneralDataDTO generalData) {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.add_comment_layout);
        dialog.show();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView lblComments = (TextView) dialog.findViewById(R.id.lblComments);
        TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
        EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
        final AppCompatTextView btnYes = (AppCompatTextView) dialog.findViewById(R.id.btnYes);
        final AppCompatTextView btnNo = (AppCompatTextView) dialog.findViewById(R.id.btnNo);
        final ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.scrollComment);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroupReasons);

        View viewJobAction = (View) dialog.findViewById(R.id.viewJobAction);
        TextView lblAction = (TextView) dialog.findViewById(R.id.lblAction);
        RadioGroup rgType = (RadioGroup) dialog.findViewById(R.id.radioGroupJobAction);
        RadioButton rtn_to_sender = (RadioButton) dialog.findViewById(R.id.radioReturnToSender);
        RadioButton rtn_to_depot = (RadioButton) dialog.findViewById(R.id.radioReturnToDepot);
        commentValue = "";

         /* Open keyboard setCursor at edttxt*/
        CommonUtilities.showoftKeyboard(act, edtComments);
        edtComments.requestFocus();
        generateDynamicAnswers(radioGroup, type, generalData);
        // With no server answers there are no radio buttons, so free text is the only input and
        // confirming requires it to be non-empty.
        if (radioGroup.getChildCount() <= 0) {
            edtComments.setVisibility(View.VISIBLE);
        } else {
            edtComments.setVisibility(View.GONE);
            // "Other" is always appended last, so it comes after every server answer.
            AppCompatRadioButton radioButton = new AppCompatRadioButton(act);
            radioButton.setId(View.generateViewId());
            radioButton.setText(getString(R.string.txt_other));
            radioGroup.addView(radioButton);
        }

        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            CommonUtilities.hideKeyboard(act, edtComments);
            RadioButton checkedRadioButton = radioGroup1.findViewById(i);
            // Both the text and the last position must match. A server answer that happens to read
            // "Other" is therefore treated as an ordinary answer.
            if (getString(R.string.txt_other).equals(checkedRadioButton.getText().toString()) && radioGroup.indexOfChild(checkedRadioButton) == radioGroup.getChildCount() - 1) {
                // The typed text replaces this empty value only when Yes is pressed.
                commentValue = "";
                edtComments.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the newly visible edit text has been laid out.
                scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
            } else {
                commentValue = checkedRadioButton.getText().toString();
                edtComments.setVisibility(View.GONE);
            }
        });
        // Maps the action to 1 for sender, 2 for depot and 3 for anything else. 0 means none
        // chosen; No and dismissal reset it to 0.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedType) {
                if (checkedType == R.id.radioReturnToSender)
                    flag_job_action = 1;
                else if (checkedType == R.id.radioReturnToDepot)
                    flag_job_action = 2;
                else
                    flag_job_action = 3;
            }
        });

        CommonUtilities.setFontFamily(act, lblComments, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, edtComments, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, lblTitle, "Roboto-Medium.ttf");

        if (type == 0) {
            lblComments.setText(Html.fromHtml(getString(R.string.txt_uncollection_notes)));
            lblTitle.setText(R.string.txt_uncollect_job_msg);
        } else {
            lblComments.setText(Html.fromHtml(getString(R.string.txt_undelivery_notes)));
            lblTitle.setText(R.string.str_please_confirm_you_want_to_undeliver_this_job);

            if (userInfo.response.user_info.is_jobaction_enabled == CommonUtilities.is_jobaction_enabled) {
                viewJobAction.setVisibility(View.VISIBLE);
                lblAction.setVisibility(View.VISIBLE);
                rgType.setVisibility(View.VISIBLE);
                // Multileg jobs offer only return to depot, and other jobs offer only return to
                // sender. The preselection fires the listener registered above, so flag_job_action
                // is already 2 or 1 when the dialog opens.
                if(model.is_multileg ==1) {
                    rtn_to_depot.setVisibility(View.VISIBLE);
                    rtn_to_depot.setChecked(true);
                    rtn_to_sender.setVisibility(View.GONE);
                } else {
                    rtn_to_depot.setVisibility(View.GONE);
                    rtn_to_sender.setVisibility(View.VISIBLE);
                    rtn_to_sender.setChecked(true);
                }
            }
        }

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());

        btnNo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
                flag_job_action = 0;
            }
        });
        // Checks run in order. First, an answer must be selected when any exist. Then free text,
        // if visible, must be non-empty. When job actions are enabled, an action must also be
        // chosen.
        btnYes.setOnClickListener(v -> {
            if (type == 0) {
                if (radioGroup.getChildCount() > 0 && radioGroup.getCheckedRadioButtonId() == -1) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_select_answer));
                } else if (edtComments.getVisibility() == View.VISIBLE) {
                    if (edtComments.getText().toString().trim().isEmpty()) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_comment));
                    } else {
                        commentValue = edtComments.getText().toString().trim();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        callUncollectJob();
                    }
                } else {
                    if (edtComments.getVisibility() == View.VISIBLE) {
                        commentValue = edtComments.getText().toString().trim();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    callUncollectJob();
                }
            } else {
                if (userInfo.response.user_info.is_jobaction_enabled == CommonUtilities.is_jobaction_enabled) {
                    if (radioGroup.getChildCount() > 0 && radioGroup.getCheckedRadioButtonId() == -1) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_select_answer));
                    } else if (edtComments.getVisibility() == View.VISIBLE) {
                        if (edtComments.getText().toString().trim().isEmpty()) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_comment));
                        } else if (flag_job_action == 0) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_undelivered_radio_btn));
                        } else {
                            if (edtComments.getVisibility() == View.VISIBLE) {
                                commentValue = edtComments.getText().toString().trim();
                            }
                            // onDismiss resets flag_job_action, but Dialog delivers that listener
                            // through a posted message. The chosen value is therefore still intact
                            // when it is passed below.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callJobUndelivered(flag_job_action);
                        }
                    } else {
                        if (flag_job_action == 0) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_undelivered_radio_btn));
                        } else {
                            if (edtComments.getVisibility() == View.VISIBLE) {
                                commentValue = edtComments.getText().toString().trim();
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callJobUndelivered(flag_job_action);
                        }
                    }
                } else {
                    if (radioGroup.getChildCount() > 0 && radioGroup.getCheckedRadioButtonId() == -1) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_select_answer));
                    } else if (edtComments.getVisibility() == View.VISIBLE) {
                        if (edtComments.getText().toString().trim().isEmpty()) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_comment));
                        } else {
                            commentValue = edtComments.getText().toString().trim();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callJobUndelivered(flag_job_action);
                        }
                    } else {
                        if (edtComments.getVisibility() == View.VISIBLE) {
                            commentValue = edtComments.getText().toString().trim();
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        callJobUndelivered(flag_job_action);
                    }
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                flag_job_action = 0;
            }
        });
    }

    /**
     * Adds one radio button per answer for the given type: uncollect answers for 0, undeliver
     * answers otherwise. An empty list adds none.
     */
    private void generateDynamicAnswers(RadioGroup radioGroup, int typeComment, GeneralDataResponse.ResponseDTO.GeneralDataDTO dataDTO) {

        List<String> statusList;
        if (typeComment == 0) {
            statusList = dataDTO.uncollectAnswers;
        } else {
            statusList = dataDTO.undeliverAnswers;
        }

        for (int i = 0; i < statusList.size(); i++) {
            String status = statusList.get(i);
            AppCompatRadioButton button = new AppCompatRadioButton(act);
            button.setId(View.generateViewId());
            CommonUtilities.setFontFamily(act, button, "Roboto-Regular.ttf");
            button.setText(status);
            radioGroup.addView(button);
            // Preselecting the first answer lets confirm pass the "no answer selected" check
            // without a tap. This happens before the group's listener is attached, so that
            // listener does not fire for it.
            if (i == 0 && status != null) {
                button.setChecked(true);
            }
        }
    }

    /**
     * Available Dialog
     */
    private void showAvailableDialog() {
        Dialog available_dialog = new Dialog(act);
        available_dialog.setContentView(R.layout.confirmation_dialog);
        available_dialog.show();
        TextView common_txt = available_dialog.findViewById(R.id.txtMsg);
        AppCompatTextView yes_text = available_dialog.findViewById(R.id.btnYes);
        AppCompatTextView no_text = available_dialog.findViewById(R.id.btnNo);
        CommonUtilities.setFontFamily(act, common_txt, "Roboto-Bold.ttf");
        common_txt.setText(R.string.str_pls_switch_yourself);
        common_txt.setTextColor(ContextCompat.getColor(act, R.color.text_color));
        yes_text.setText(getResources().getString(R.string.str_ok));
        yes_text.setOnTouchListener(new TouchImageView());
        no_text.setVisibility(View.GONE);
        yes_text.setOnClickListener(v -> {
            if (available_dialog.isShowing()) {
                available_dialog.dismiss();
            }
        });
    }

    /**
     * Sends the undelivery through deliver_job with is_dll fixed at "0" and an empty sign. The
     * argument goes out as job_action. The stored job status and id are cleared whatever code
     * comes back.
     */
    private void callJobUndelivered(int is_dll) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        params.put("is_dll", "0");
        params.put("sign", "");
        params.put("comments", commentValue);
        params.put("job_action", String.valueOf(is_dll));
        ServerAccess.getResponse(act, "deliver_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                AcceptJobModel acceptJobModel1 = new AcceptJobModel().response(result);
                CommonUtilities.setPreference(act, "J_Status", "");
                CommonUtilities.setPreference(act, "J_ID", "0");
                 // The field keeps this separately parsed copy, while the success test reads
                 // acceptJobModel1.
                 acceptJobModel = new Gson().fromJson(result, AcceptJobModel.class);
                // On success the stored route is cleared and the undelivered panel is shown in
                // place of the job details.
                if (acceptJobModel1.response.code == 200) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    errorLayout(0);
                    haveMadeAnyAction = true;
                } else {
                    // On failure the stored job state is reset and the user is sent back to the
                    // Dashboard with the server's message.
                    CommonUtilities.setPreference(act, "J_Status", "0");
                    CommonUtilities.setPreference(act, "J_ID", "0");
                    CommonUtilities.ShowCustomToast(act, acceptJobModel1.response.msg);
                    Intent i = new Intent(act, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // parseActivityResult returns null for request codes other than the scan request, so every
        // other result falls through to the else branch. Null contents mean the scan was
        // cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, Data);
        if (result != null) {
            if (result.getContents() != null) {
                txtScannedValue.setText(result.getContents());
                edtBarcodeText.setText(result.getContents());
                edtBarcodeText.setSelection(edtBarcodeText.length());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, Data);
            // Delivery was completed on the screen started with request 1. The job is cleared,
            // menus are hidden, and RESULT_OK tells the caller something changed.
            if (requestCode == 1 && resultCode == 2) {
                String Result = Data.getStringExtra("response");
                slidingLayout.setVisibility(View.GONE);
                errorMsgLayout.setVisibility(View.GONE);
                completJobLayout.setVisibility(View.VISIBLE);
                CommonUtilities.setPreference(act, "J_Details", "");
                setRefreshMenuVisible(false);
                setReassignMenuVisible(false);
                pageTitle.setText(R.string.str_delivered);
                acceptJobModel = new Gson().fromJson(Result, AcceptJobModel.class);
                backImage.setVisibility(View.VISIBLE);
                CommonUtilities.setPreference(act, "J_Status", "");
                setResult(Activity.RESULT_OK);
                haveMadeAnyAction = true;
            } else if (requestCode == 121) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = Data.getData();
                    File file = new File(Data.getData().getPath());
                    try {
                        // A decodable image is re-saved in the cache as a JPEG at quality 70 under
                        // a timestamped name. If decoding fails, the picked file's own path is
                        // kept.
                        Bitmap bitmap = BitmapFactory.decodeFile((Data.getData().getPath()));
                        if (bitmap != null) {
                            //Saving bitmap as file
                            file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        }
                        mFiles.add(new UploadFile(file, uri));
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        if (!this.isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IOException e) {
                        if (!this.isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }

                } else if (resultCode == ImagePicker.RESULT_ERROR) {
                    if (!this.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, ImagePicker.Companion.getError(Data), Toast.LENGTH_SHORT).show();
                } else {
                    if (!this.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } else if (resultCode == 44) {
                String Result = Data.getStringExtra("response");
                acceptJobModel = new Gson().fromJson(Result, AcceptJobModel.class);
                callJobDetails(acceptJobModel.response.job_operation_info.return_job_id);
            } else if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
                callJobDetails(model.job_id);
            }
        }
    }

    /*Error Page Layout*/
    void errorLayout(int value) {
        if (CommonUtilities.getPreference(act, "J_Details") != null && !CommonUtilities.getPreference(act, "J_Details").equals(""))
            model = new Gson().fromJson(CommonUtilities.getPreference(act, "J_Details"),
                    JobAvailableList.response.joblist_info.class);
        if (value == 0) {
            txtPhone.setText(" " + model.to_mb);
            txtCustomer.setText(getString(R.string.str_customer) + model.to_nm);
            txtOps.setText(R.string.str_undelivred);
            txtRingCustomer.setText(R.string.str_job_marked_as_not_deliver);
        } else {
            txtOps.setText(R.string.str_uncollcted);
            txtPhone.setText(" " + model.fr_mb);
            txtCustomer.setText(getString(R.string.str_customer) + model.fr_nm);
            txtRingCustomer.setText(R.string.str_job_mark_as_not_collect);
        }
        backImage.setVisibility(View.VISIBLE);
        slidingLayout.setVisibility(View.GONE);
        errorMsgLayout.setVisibility(View.VISIBLE);
        completJobLayout.setVisibility(View.GONE);
    }

}
