package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.DecimalDigitsInputFilter;
import com.melvobex.Config.MyDrawView;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.ETAInfos;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    JobAvailableList.response.joblist_info model;
    Activity act;
    MyDrawView myDrawView;
    private Dialog dialog;
    private Double durationValueDbl = 0.0d;
    public static TextView txtlikesignature;
    /**
     * Only durationText starts as an empty string. distanceText stays null until it is assigned.
     */
    private String distanceText, durationText = "";

    TextView btnConfirm;
    TextView btnCancel;
    private AppCompatTextView txtValueDate;
    private TextView txtSendSMS;
    /**
     * sdf is used only for display, while _24HourSDF produces and reads the values sent to the
     * server.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    /**
     * Only ToTime starts as an empty string. fromTime stays null until the SMS dialog fills it.
     */
    private String fromTime, ToTime = "";
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private long totimeInMillis, fromDurationTime;
    private String recipientName = "";
    private UserInfo userInfo;
    private String collectedAmt, codNotes;
    /**
     * This Calendar is final and is updated in place, so the picker's minimum date always reads
     * the latest value.
     */
    private final Calendar minimumCalender = Calendar.getInstance();
    private boolean haveMadeAnyAction = false;

    /**
     * Yes dismisses the dialog before sending the cancel request, and No only dismisses it.
     */
    private void showDialogForCancelReassignJob() {

        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();

        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView txtYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView txtNo = dialog.findViewById(R.id.btnNo);

        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(getString(R.string.msg_confirm_cancel_assignment));
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        txtYes.setOnTouchListener(new TouchImageView());
        txtNo.setOnTouchListener(new TouchImageView());

        txtYes.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            callCancelAssignRequest();
        });

        txtNo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private void callCancelAssignRequest() {

        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        ServerAccess.getResponse(act, "cancel_assign_request", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String message) {
                ReassignJobInfo reassignJobInfo = new Gson().fromJson(message, ReassignJobInfo.class);
                // On success the cached RouteData preference is emptied, assign_status is set to
                // "0", and the layout is refreshed to match. Any other code shows only the server
                // message.
                if (200 == reassignJobInfo.getResponse().getCode()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    haveMadeAnyAction = true;
                    CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage());
                    model.assign_status = "0";
                    visibleLayout();
                } else {
                    CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * A value of 1 marks the signature or name as required, and any other value makes it optional.
     */
    private void showCollectSignatureDialog(int requireSign, int requireName) {

        Dialog dialog = new Dialog(act, R.style.DemoTheme2);
        dialog.setContentView(R.layout.collection_signature_layout);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtLayoutTitle = dialog.findViewById(R.id.txtLayoutTitle);
        // This public static field is reassigned every time this dialog opens.
        txtlikesignature = dialog.findViewById(R.id.txtlikesignature);
        ImageView btnClear = dialog.findViewById(R.id.btnClearSpace);
        AppCompatEditText txtValue = dialog.findViewById(R.id.txtValue);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnComplete = dialog.findViewById(R.id.btnComplete);
        RelativeLayout rlSignature = dialog.findViewById(R.id.rlSignature);

        CommonUtilities.setFontFamily(act, txtLayoutTitle, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtlikesignature, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtValue, "Roboto-Medium.ttf");

        // The sender name is pre-filled only when the flag equals 1, and the cursor is moved to
        // the end of the text.
        if (userInfo.response.user_info.is_pre_fill_signature_name == 1) {
            txtValue.setText(model.fr_nm);
            txtValue.setSelection(txtValue.length());
        }

        myDrawView = new MyDrawView(this, "JobDetail");
        rlSignature.addView(myDrawView);

        btnComplete.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());

        btnCancel.setOnClickListener(view -> dialog.dismiss());

        btnComplete.setOnClickListener(view -> {

            // If neither name nor signature is required, validation is skipped and recipientName
            // is left unchanged.
            if (requireName != 1 && requireSign != 1) {
                dialog.dismiss();
                showCollectionDialog();
                return;
            }

            // The name is checked before the signature, so at most one toast is shown per tap.
            if (!validateName(txtValue, requireName))
                return;

            if (!validateSignature(requireSign))
                return;

            dialog.dismiss();
            // recipientName is stored only after both checks pass.
            recipientName = txtValue.getText().toString();
            showCollectionDialog();
        });

        btnClear.setOnTouchListener(new TouchImageView());

        btnClear.setOnClickListener(view -> {
            myDrawView.clear();
            // validateSignature reads this static flag, and a cleared canvas counts as unsigned.
            MyDrawView.isCanvasCleared = true;
            txtlikesignature.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Returns true when no signature is needed or the canvas has not been cleared. Otherwise it
     * shows a toast and returns false.
     */
    private boolean validateSignature(int requireSign) {

        if (requireSign != 1)
            return true;

        if (MyDrawView.isCanvasCleared) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_do_collect_signature));
            return false;
        }
        return true;
    }

    /**
     * Returns true when no name is needed or the field has text. Otherwise it shows a toast and
     * returns false.
     */
    private boolean validateName(AppCompatEditText txtValue, int requireName) {

        if (requireName != 1)
            return true;

        if (TextUtils.isEmpty(txtValue.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_enter));
            return false;
        }
        return true;
    }

    private void showCollectCashDialog(boolean isRailPayment) {

        Dialog dialog = new Dialog(act, R.style.DemoTheme2);
        dialog.setContentView(R.layout.dialog_collect_cash);
        // The dialog cannot be dismissed with back or an outside tap, only by Cancel or a valid
        // Confirm.
        dialog.setCancelable(false);
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A transparent background inset by 24dp on the left and right keeps side margins
            // around the full-width dialog.
            ColorDrawable mColorDrawable = new ColorDrawable(0);
            int inset = CommonUtilities.convertDpToPixel(24);
            InsetDrawable mInsetDrawable = new InsetDrawable(mColorDrawable, inset, 0, inset, 0);

            dialog.getWindow().setBackgroundDrawable(mInsetDrawable);
        }

        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        EditText edtCollectedAmt = dialog.findViewById(R.id.edtCollectedAmt);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnConfirm = dialog.findViewById(R.id.btnConfirm);
        EditText edt_codNotes = dialog.findViewById(R.id.edtComments);

        // setFilters replaces every filter. The decimal filter is therefore placed first and the
        // filters already on the field are appended, so limits set in the layout still apply.
        List<InputFilter> filters = new ArrayList<>();
        filters.add(new DecimalDigitsInputFilter(getResources().getInteger(R.integer.cod_digits_before_decimal), getResources().getInteger(R.integer.cod_digits_after_decimal)));

        if (edtCollectedAmt.getFilters().length > 0)
            filters.addAll(Arrays.asList(edtCollectedAmt.getFilters()));

        edtCollectedAmt.setFilters(filters.toArray(new InputFilter[0]));

        txtAmount.setText(String.format(Locale.getDefault(), "%s %s", model.currency, isRailPayment ? model.getCop_amt() : model.getCod_amt()));

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {

            collectedAmt = edtCollectedAmt.getText().toString();
            codNotes = edt_codNotes.getText().toString();

            // Only an empty amount is rejected. The format of the digits is limited by the input
            // filter alone.
            if (TextUtils.isEmpty(collectedAmt)) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_enter_collect_amt));
                return;
            }

            dialog.dismiss();

            // A rail payment goes on to the collection signature dialog with the collection sign
            // and name flags. Any other payment starts the distance calculation from the
            // dashboard's current position to the destination.
            if (isRailPayment) {
                showCollectSignatureDialog(userInfo.response.user_info.c_sign_required, userInfo.response.user_info.c_name_required);
            } else {
                calculateDistance(String.valueOf(Dashboard.currentLat), String.valueOf(Dashboard.currentLong), model.to_lat, model.to_long);
            }
        });

        btnCancel.setOnTouchListener(new TouchImageView());
        btnConfirm.setOnTouchListener(new TouchImageView());
    }

    /**
     * Returns the drawn signature as a Base64 PNG, or an empty string if nothing was drawn.
     */
    String getSignString() {

        Bitmap bitmap = viewToBitmap(myDrawView);

        Bitmap blank = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // A freshly created bitmap of the same size and config has all pixels zero. If the drawn
        // view matches it, nothing was drawn and an empty string is returned instead of an encoded
        // blank PNG.
        if (bitmap.sameAs(blank)) return "";

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] img = stream.toByteArray();
        // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
        return Base64.encodeToString(img, Base64.NO_WRAP);

    }

    public Bitmap viewToBitmap(View view) {

        // The drawing cache is copied with createBitmap before caching is switched off again, so
        // the returned bitmap belongs to the caller.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * strMsg is placed in the sentence shown to the user and also selects the ETA type on confirm.
     */
    private void ShowSendSMSDialog(String strMsg) {

        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.sms_layout);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final AppCompatTextView txtLableDistance = dialog.findViewById(R.id.txtLableDistance);
        AppCompatTextView txtDistance = dialog.findViewById(R.id.txtDistance);
        final AppCompatTextView txtLableTime = dialog.findViewById(R.id.txtLableTime);
        AppCompatTextView txtTimeValue = dialog.findViewById(R.id.txtTimeValue);
        AppCompatTextView txtLabel1 = dialog.findViewById(R.id.txtLabel1);
        AppCompatTextView txtLable = dialog.findViewById(R.id.txtLable);
        AppCompatTextView txtLableDate = dialog.findViewById(R.id.txtLableDate);
        txtValueDate = dialog.findViewById(R.id.txtValueDate);
        final AppCompatTextView txtLableFromTime = dialog.findViewById(R.id.txtLableFromTime);
        final AppCompatTextView txtValueFromTime = dialog.findViewById(R.id.txtValueFromTime);
        final AppCompatTextView txtLableToTime = dialog.findViewById(R.id.txtLableToTime);
        final AppCompatTextView txtValueToTime = dialog.findViewById(R.id.txtValueToTime);

        CommonUtilities.setFontFamily(act, txtLableDistance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLableTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtDistance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtTimeValue, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLabel1, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtLable, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtLableDate, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLableFromTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLableToTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtValueDate, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtValueFromTime, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtValueToTime, "Roboto-Regular.ttf");

        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnConfirm = dialog.findViewById(R.id.btnConfirm);

        txtDistance.setText(distanceText);
        txtTimeValue.setText(durationText);

        mCalendar = Calendar.getInstance();
        // The travel duration is counted in minutes, and intValue drops the fraction, so 12.7 adds
        // 12 minutes. A null, zero or negative duration leaves the start at the current time.
        if (durationValueDbl != null && durationValueDbl > 0.0) {
            mCalendar.add(Calendar.MINUTE, durationValueDbl.intValue());
        }

        txtValueDate.setText(dateFormat1.format(mCalendar.getTime()));

        fromDurationTime = mCalendar.getTimeInMillis();
        final int eta_buffer = userInfo.response.user_info.eta_buffer;
        // The buffer is in minutes and 60000L keeps the product in long arithmetic. With
        // eta_buffer 30 the window ends 1,800,000 ms, i.e. 30 minutes, after its start.
        totimeInMillis = fromDurationTime + (eta_buffer * 60000L);

        String formatFromtime = convertSecondsToHMmSs(fromDurationTime);
        String formatTotime = convertSecondsToHMmSs(totimeInMillis);

        txtValueFromTime.setText(sdf.format(fromDurationTime));
        txtValueToTime.setText(sdf.format(totimeInMillis));

        Date fromtime = null, totime = null;
        try {
            fromtime = _24HourSDF.parse(formatFromtime);
            totime = _24HourSDF.parse(formatTotime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The server receives 24-hour "HH:mm" strings while the dialog shows 12-hour text from
        // sdf. For example, a start of 14:05 is displayed as "02:05 PM" and sent as "14:05".
        fromTime = _24HourSDF.format(fromtime);
        ToTime = _24HourSDF.format(totime);

        // This is the earliest allowed ETA. The date picker's minimum date and the same-day reset
        // in showDatePickerDialog both read it.
        minimumCalender.setTimeInMillis(mCalendar.getTimeInMillis());

        txtLabel1.setText(getString(R.string.str_your_pckg_will_be) + " " + strMsg + " " + getString(R.string.str_between));

        txtValueDate.setOnClickListener(view -> showDatePickerDialog(txtValueDate, txtValueFromTime, txtValueToTime));

        txtValueFromTime.setOnClickListener(view -> showTimePickerNew(txtValueFromTime, txtValueToTime, fromDurationTime));

        txtValueToTime.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showTimePickerToTime(txtValueToTime, totimeInMillis, fromDurationTime);
            }
        });

        btnCancel.setOnClickListener(view -> dialog.dismiss());

        btnConfirm.setOnClickListener(view -> {
            dialog.dismiss();

            // The J_Status preference must not be null here, because equals is called on it.
            String jobStatus = CommonUtilities.getPreference(act, "J_Status");
            // 1 = collection ETA, 2 = delivery ETA
            int etaType = strMsg.equalsIgnoreCase("collected") || jobStatus.equals("7") ? 1 : 2;
            callServiceForSendSMS(etaType, CommonUtilities.convertDate(txtValueDate.getText().toString()));
        });
    }

    /**
     * Takes epoch milliseconds and returns the local 24-hour time. A value falling at 9:07 PM
     * gives "21:07".
     */
    public static String convertSecondsToHMmSs(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(date);
    }

    private void callServiceForSendSMS(int eta_type, String date) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        params.put("eta_type", eta_type + "");
        params.put("eta_date", date);
        params.put("eta_from_time", fromTime);
        params.put("eta_to_time", ToTime);
        // Sends model.return_job_started as text so the server knows whether the ETA belongs to a
        // return leg.
        params.put("is_return", String.valueOf(model.return_job_started));
        ServerAccess.getResponse(act, "send_job_eta", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String message) {
                ETAInfos etaInfos = new Gson().fromJson(message, ETAInfos.class);
                if (etaInfos.getResponse().getCode() == 200) {
                    CommonUtilities.ShowCustomToast(act, etaInfos.getResponse().getEta_info().getMessage());
                    txtSendSMS.setText(R.string.str_resend_sms);
                    // eta_type 1 marks the collection ETA as sent, and any other value marks the
                    // delivery ETA.
                    if (eta_type == 1) {
                        model.is_collect_eta_sent = 1;
                    } else {
                        model.is_deliver_eta_sent = 1;
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, etaInfos.getResponse().getEta_info().getMessage());
                }
            }

            @Override
            public void onError(String error) {
                CommonUtilities.ShowCustomToast(act, error.toString());
            }
        });
    }

    private void showDatePickerDialog(AppCompatTextView txtValue, AppCompatTextView txtFromTime, AppCompatTextView txtToTime) {

        // The picker's month is 0-based. It is raised by one for the displayed text and lowered
        // again wherever it is written back to a Calendar.
        DatePickerDialog.OnDateSetListener mDateListener = (view, year, month, day) -> {
            String dayStr = day > 9 ? String.valueOf(day) : "0" + day;
            month = month + 1;
            String monthStr = month > 9 ? String.valueOf(month) : "0" + (month - 1) + "1";

            // This builds dd-MM-yyyy text to match dateFormat1, so it can be parsed back when the
            // picker reopens. Day 5 with picker month 2 gives "05-03-" followed by the year.
            StringBuilder genDate = new StringBuilder().append(day > 9 ? day : "0" + day).append("-").append((month > 9 ? month : "0" + month)).append("-").append(year);

            txtValueDate.setText(genDate.toString());

            // Choosing the earliest allowed day resets the start and end times to the earliest
            // window. Any other day changes only the date and keeps the times already chosen.
            if (day == minimumCalender.get(Calendar.DAY_OF_MONTH) && month - 1 == minimumCalender.get(Calendar.MONTH) && year == minimumCalender.get(Calendar.YEAR)) {
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                mCalendar.set(Calendar.MONTH, month - 1);
                mCalendar.set(Calendar.YEAR, year);

                fromDurationTime = minimumCalender.getTimeInMillis();
                final int eta_buffer = userInfo.response.user_info.eta_buffer;
                long toTimeMillis = fromDurationTime + (eta_buffer * 60000L);

                String formatFromtime = convertSecondsToHMmSs(fromDurationTime);
                String formatTotime = convertSecondsToHMmSs(toTimeMillis);

                txtFromTime.setText(sdf.format(fromDurationTime));
                txtToTime.setText(sdf.format(toTimeMillis));

                Date fromtime = null, totime = null;
                try {
                    fromtime = _24HourSDF.parse(formatFromtime);
                    totime = _24HourSDF.parse(formatTotime);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                fromTime = _24HourSDF.format(fromtime);
                ToTime = _24HourSDF.format(totime);
            } else {
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                mCalendar.set(Calendar.MONTH, month - 1);
                mCalendar.set(Calendar.YEAR, year);
            }
        };

        DatePickerDialog datePickerDialog;
        // If a date is already shown, it is parsed to preselect the picker. The month is lowered
        // by one because the picker expects 0-based months.
        if (!TextUtils.isEmpty(txtValueDate.getText().toString())) {
            String date = txtValueDate.getText().toString();
            Date date1;
            try {
                date1 = dateFormat1.parse(date);
                String dateLastModified = (String) DateFormat.format("dd", date1);
                String monthLastModified = (String) DateFormat.format("MM", date1);
                String yearLastModified = (String) DateFormat.format("yyyy", date1);
                datePickerDialog = new DatePickerDialog(act, mDateListener, Integer.parseInt(yearLastModified), Integer.parseInt(monthLastModified) - 1, Integer.parseInt(dateLastModified));
                datePickerDialog.getDatePicker().setMinDate(minimumCalender.getTimeInMillis());
                datePickerDialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // When no date is shown, the picker opens on mCalendar's date.
            datePickerDialog = new DatePickerDialog(act, mDateListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minimumCalender.getTimeInMillis());
            datePickerDialog.show();
        }
    }


    /**
     * These field initializers run at construction, before any method that uses them can be
     * called.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * The same pattern is used both to display the ETA date and to parse it back.
     */
    private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

}
