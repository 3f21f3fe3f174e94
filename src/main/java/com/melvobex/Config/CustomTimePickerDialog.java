/*
 * Time picker dialog whose minute wheel moves in steps of TIME_PICKER_INTERVAL minutes. The
 * constructor passes the minute in as a step index. onAttachedToWindow finds the platform picker
 * and relabels its minute wheel with the step values. onClick multiplies the chosen index back
 * into minutes before calling the listener. The wheel can only be found once the dialog is
 * attached, so mTimePicker is null until then.
 */
package com.melvobex.Config;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * Minute step, the same 5 minutes as the schedule dialog's TIME_INTERVAL. The picker stores an
     * index equal to minute / interval, so an index of 2 means 10.
     */
    private static final int TIME_PICKER_INTERVAL = 5;
    private final OnTimeSetListener mTimeSetListener;
    private final TimePicker.OnTimeChangedListener mTimeChangedListener;
    private TimePicker mTimePicker;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView, TimePicker.OnTimeChangedListener timeChangedListener) {
        // Passes null as the base listener so only the overridden onClick reports a time. The
        // minute becomes a step index: 17 gives 17 / 5 = 3, shown as "15", because integer
        // division drops the remainder.
        super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
        mTimeChangedListener = timeChangedListener;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    // Turns the wheel index back into minutes: index 3 gives 3 * 5 = 15.
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                            mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The platform picker and its minute wheel are looked up by the framework id names
            // "timePicker" and "minute". Any exception here is caught below, leaving the wheel as
            // it was.
            mTimePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
            NumberPicker minutePicker = mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // With interval 5: range 0..11 and labels "00".."55". The label count must equal max -
            // min + 1.
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
            if (mTimePicker != null) {
                // Keeps focus from reaching the wheels' inner fields, so values change by
                // scrolling rather than typing.
                mTimePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        // The minute forwarded here is still a step index, not minutes.
                        if (mTimeChangedListener != null) {
                            mTimeChangedListener.onTimeChanged(view, hourOfDay, minute);

                        }

                    }
                });

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
