/*
 * Lets the user pick a future date and time for a job plus a repeat mode, then reports the choice
 * through a listener. onCreateDialog inflates the layout and fills the spinner from the stored
 * "job_modes" JSON. It then computes the earliest allowed time from the "min_hour" preference,
 * rounded up to a TIME_INTERVAL step, and applies any "millis" and repeat_mode arguments. Tapping
 * the date field opens a date picker and then a time picker; both edit the shared
 * selectedDateTime, and the time picker refuses times before mMinTime. Confirm or Cancel hands the
 * clicked view id, selectedDateTime and the chosen mode to the listener set through setmListener,
 * then dismisses; with no listener set, nothing is reported.
 */
package com.melvobex.CreateJob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomTimePickerDialog;
import com.melvobex.Models.GenerateToken;
import com.melvobex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.melvobex.Config.CommonUtilities.getPreference;
import static com.melvobex.Config.CommonUtilities.loge;
import static com.melvobex.Config.CommonUtilities.repeat_mode;
import static com.melvobex.Config.CommonUtilities.setFontFamily;
import static java.lang.System.currentTimeMillis;

@SuppressWarnings({"deprecation", "FieldCanBeLocal",
        "RedundantSuppression", "ConstantConditions"})
public class ScheduleJobDialogFragment extends DialogFragment implements View.OnClickListener {

    private Activity mActivity;
    // mMinTime is now plus "min_hour" hours and is recomputed each time the time picker opens;
    // currentDateTime holds the rounded earliest time and sets the date picker's lower bound.
    private Calendar mMinTime, currentDateTime;
    // Date and time shown in the field and handed to the listener; the pickers change this object
    // in place.
    private Calendar selectedDateTime;
    private long prevSelectedTimeInMillis = 0;
    private New_Job_Fragment.OnScheduleDialogListener mListener;
    private EditText edtDateTime;
    private Spinner spnRecurringJob;
    private LinearLayout imgConfirm, llCancel;
    // Spinner index of the chosen repeat mode, or -1 for none, in which case a null mode is sent.
    private int selectedPostition = -1;
    private String minHour;
    private List<GenerateToken.ScheduleMode> repeatModes;
    private TextView txtSelectDate, txtScheduleJob, txtRecurringJob, txtCancel, txtConfirm;
    // Minute step for rounding; the custom time picker's scroll callback reports minute-wheel
    // indexes, so a real minute is index times this value.
    private int TIME_INTERVAL = 5;
    private AlertDialog mDialog;
    private DatePickerDialog mDateDialog;
    private TimePickerDialog mTimeDialog;

    // Needs to be set before the dialog is built for setup failures and button clicks to reach the
    // caller.
    public void setmListener(New_Job_Fragment.OnScheduleDialogListener mListener) {
        this.mListener = mListener;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mActivity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.dialog_schedule_job, null);
        mDialog.setView(view);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        edtDateTime = view.findViewById(R.id.edt_date);
        spnRecurringJob = view.findViewById(R.id.spn_recurring_job);
        imgConfirm = view.findViewById(R.id.btnConfirm);
        llCancel = view.findViewById(R.id.linearLayout2);
        txtSelectDate = view.findViewById(R.id.txtSelectDate);
        txtScheduleJob = view.findViewById(R.id.txt_schedule_job);
        txtRecurringJob = view.findViewById(R.id.txt_recurring_job);
        txtCancel = view.findViewById(R.id.txt_cancel);
        txtConfirm = view.findViewById(R.id.txt_confirm);
        edtDateTime.setOnClickListener(this);
        imgConfirm.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        selectedDateTime = Calendar.getInstance();
        currentDateTime = Calendar.getInstance();

        setFonts();
        // If parsing the stored modes throws, the error is logged and the dialog cancels itself
        // the same way a Cancel tap would.
        try {
            setAllData();
        } catch (Exception e) {
            loge(e.getMessage());
            forceCancel();
        }

        spnRecurringJob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPostition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // A missing or non-numeric value makes getCalender fall back to the current time, so the
        // minimum becomes "now".
        minHour = getPreference(mActivity, "min_hour");
        mMinTime = getCalender(minHour);

        // round the earliest allowed time up to the next TIME_INTERVAL step
        Calendar temp = getCalender(minHour);
        // The pickers start from that earliest time, rounded or already on a step. Example with
        // TIME_INTERVAL 5: minimum 14:07 gets 5 - 2 = 3 minutes added and becomes 14:10.
        if (temp.get(Calendar.MINUTE) % TIME_INTERVAL != 0) {
            temp.add(Calendar.MINUTE, TIME_INTERVAL - temp.get(Calendar.MINUTE) % TIME_INTERVAL);
        }
        // Both calendars start from the rounded minimum; currentDateTime keeps it as the floor for
        // argument times and the date picker.
        selectedDateTime.setTime(temp.getTime());
        currentDateTime.setTime(temp.getTime());

        // formatString also rounds selectedDateTime's minutes down, which leaves a rounded minimum
        // unchanged.
        edtDateTime.setText(formatString(selectedDateTime));

        if (getArguments() != null) {
            // A passed-in time earlier than the rounded minimum is raised to it. With no "millis"
            // argument the current time is used, and that also gets raised.
            prevSelectedTimeInMillis = getArguments().getLong("millis", currentTimeMillis());
            if (prevSelectedTimeInMillis < currentDateTime.getTimeInMillis()) {
                selectedDateTime.setTimeInMillis(currentDateTime.getTimeInMillis());
            } else {
                selectedDateTime.setTimeInMillis(prevSelectedTimeInMillis);
            }
            edtDateTime.setText(formatString(selectedDateTime));

            // The mode in the arguments is matched to a spinner entry by schedule_type_id; with no
            // match the spinner keeps its own selection.
            GenerateToken.ScheduleMode mode = (GenerateToken.ScheduleMode) getArguments().getSerializable(repeat_mode);
            int i = getRepeatIndex(mode);
            if (i > -1) {
                selectedPostition = i;
                spnRecurringJob.setSelection(i, true);
            }
        }

        return mDialog;
    }

    // Returns now plus the given number of hours, keeping the current minutes. Example: "2" at
    // 13:40 gives 15:40 today. A null or non-integer string fails parsing and yields the current
    // time.
    private Calendar getCalender(@Nullable String time) {
        int hour;
        try {
            hour = Integer.parseInt(time);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, hour);
            return calendar;
        } catch (Exception e) {
            return Calendar.getInstance();
        }
    }

    // Compares schedule_type_id rather than object identity, so a mode passed in the arguments can
    // still find its list entry. Returns -1 when no modes are loaded or none matches.
    private int getRepeatIndex(GenerateToken.ScheduleMode mode) {
        if (mode == null || repeatModes == null) return -1;
        for (GenerateToken.ScheduleMode mode1 : repeatModes) {
            if (mode1.schedule_type_id.equals(mode.schedule_type_id)) {
                return repeatModes.indexOf(mode1);
            }
        }
        return -1;
    }

    // Rounds the given calendar's minutes down to a TIME_INTERVAL step, changing that calendar
    // itself, then formats it. Example: 14:13 becomes 14:10 and is shown as "dd.MM.yyyy - 14:10".
    private String formatString(Calendar calendar) {
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - (calendar.get(Calendar.MINUTE) % TIME_INTERVAL));
        return new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.getDefault())
                .format(calendar.getTime());
    }

    private void setFonts() {
        setFontFamily(mActivity, txtSelectDate, "Roboto-Regular.ttf");
        setFontFamily(mActivity, txtScheduleJob, "Roboto-Regular.ttf");
        setFontFamily(mActivity, txtRecurringJob, "Roboto-Regular.ttf");
        setFontFamily(mActivity, txtCancel, "Roboto-Regular.ttf");
        setFontFamily(mActivity, txtConfirm, "Roboto-Bold.ttf");
    }

    // The spinner list is the schedule_data field of the stored token_info JSON. With no stored
    // value the dialog cancels; a Gson parse error is thrown to onCreateDialog.
    private void setAllData() throws Exception {
        String modes = getPreference(getContext(), "job_modes");
        if (modes != null) {
            repeatModes = new Gson().fromJson(modes, GenerateToken.response.token_info.class).schedule_data;
            SpinnerAdapter adapter = new SpinnerAdapter(mActivity, repeatModes);
            spnRecurringJob.setAdapter(adapter);
        } else {
            forceCancel();
        }
    }

    // Reports a cancel to the listener using the Cancel button's id and a null mode, then
    // dismisses both the inner AlertDialog and this fragment.
    private void forceCancel() {
        if (mListener != null)
            mListener.buttonClick(R.id.linearLayout2, selectedDateTime, null);

        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // The date field returns after opening the pickers. Confirm with an empty field shows a
        // toast and keeps the dialog open; otherwise it falls through into the Cancel case, so
        // both reach the shared listener call below. Any other id returns.
        switch (view.getId()) {
            case R.id.edt_date:
                showDatePicker();
                return;
            case R.id.btnConfirm:
                if (!validated()) {
                    CommonUtilities.ShowCustomToast(mActivity,
                            getString(R.string.val_select_datetime));
                    return;
                }
            case R.id.linearLayout2:
                break;
            default:
                return;
        }

        if (mListener != null)
            mListener.buttonClick(view.getId(), selectedDateTime, selectedPostition == -1 ? null : repeatModes.get(selectedPostition));
        mDialog.dismiss();
        dismiss();
    }

    // Only checks that the field has text; the minimum time is enforced by the time picker, not
    // here.
    private boolean validated() {
        if (TextUtils.isEmpty(edtDateTime.getText().toString())) {
            return false;
        }
        return true;
    }


    // Opens on selectedDateTime's date with currentDateTime's day as the earliest choice. The
    // picked date is written into selectedDateTime before the time picker opens, so it stays even
    // if the time is then rejected.
    private void showDatePicker() {
        mDateDialog = new DatePickerDialog(mActivity, (datePicker, year, month, dayOfMonth) -> {
            selectedDateTime.set(year, month, dayOfMonth);
            showTimePicker();
        }, selectedDateTime.get(Calendar.YEAR), selectedDateTime.get(Calendar.MONTH),
                selectedDateTime.get(Calendar.DAY_OF_MONTH));
        mDateDialog.getDatePicker().setMinDate(currentDateTime.getTimeInMillis());
        mDateDialog.show();
    }

    // mMinTime is rebuilt from the clock so the limit moves forward while the dialog stays open.
    // On set, a candidate is built from the selected date and the picked time; if it is before the
    // minimum, the date picker reopens and a toast shows minHour, otherwise the hour and minute go
    // into selectedDateTime and the field is refreshed.
    private void showTimePicker() {
        mMinTime = getCalender(minHour);
        mTimeDialog = new CustomTimePickerDialog(mActivity,
                (view12, hourOfDay, minute) -> {
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(selectedDateTime.getTime());
                    temp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    temp.set(Calendar.MINUTE, minute);
                    // compareTo above zero means the minimum is later than the candidate.
                    if (mMinTime.compareTo(temp) > 0) {
                        showDatePicker();
                        CommonUtilities.ShowCustomToast(mActivity,
                                getString(R.string.val_time_picker, minHour));
                    } else {
                        selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedDateTime.set(Calendar.MINUTE, minute);
                        edtDateTime.setText(formatString(selectedDateTime));
                    }

                }, selectedDateTime.get(Calendar.HOUR_OF_DAY),
                selectedDateTime.get(Calendar.MINUTE), true, (timePicker, hourOfDay, minute) -> {
            // the picker reports minutes as steps of TIME_INTERVAL
            Calendar temp = Calendar.getInstance();
            temp.setTime(selectedDateTime.getTime());
            temp.set(Calendar.HOUR_OF_DAY, hourOfDay);
            temp.set(Calendar.MINUTE, minute * TIME_INTERVAL);
            // A scroll below the minimum snaps the wheels back to the first step after the
            // minimum. Example with TIME_INTERVAL 5: a minimum of 14:07 gives hour 14 and step 2
            // (14:10), and 14:57 gives hour 15 and step 0.
            if (mMinTime.compareTo(temp) > 0) {
                Calendar next = Calendar.getInstance();
                next.setTime(mMinTime.getTime());
                next.add(Calendar.MINUTE, TIME_INTERVAL - next.get(Calendar.MINUTE) % TIME_INTERVAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timePicker.setHour(next.get(Calendar.HOUR_OF_DAY));
                    timePicker.setMinute(next.get(Calendar.MINUTE) / TIME_INTERVAL);
                } else {
                    timePicker.setCurrentHour(next.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(next.get(Calendar.MINUTE) / TIME_INTERVAL);
                }
            }
        });
        mTimeDialog.show();
    }

    // Backs the spinner with the repeat modes, showing schedule_type_name. Drop-down rows use
    // item_drop_down with the regular font; the closed spinner uses the platform
    // simple_spinner_item. As an inner class it reads mActivity for fonts.
    public class SpinnerAdapter extends ArrayAdapter<GenerateToken.ScheduleMode> {
        private List<GenerateToken.ScheduleMode> mList;

        public SpinnerAdapter(@NonNull Context context, List<GenerateToken.ScheduleMode> list) {
            super(context, android.R.layout.simple_spinner_item, list);
            mList = list;
        }

        @Override
        public int getCount() {
            // The count comes from mList, the same list handed to the ArrayAdapter constructor.
            return mList.size();

        }

        @NonNull
        @Override
        @SuppressLint("InflateParams")
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused and only its text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_drop_down, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.txt_drop_down);
            setFontFamily(mActivity, textView, "Roboto-Regular.ttf");
            textView.setText(mList.get(position).schedule_type_name);
            return convertView;
        }

        @NonNull
        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(android.R.layout.simple_spinner_item,
                                parent, false);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(mList.get(position).schedule_type_name);
            return convertView;
        }
    }
}
