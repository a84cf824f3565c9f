/*
 * Opens a date picker seeded from the calendar field and writes the chosen date into that same
 * calendar. It then opens a time picker seeded from the calendar's hour and minute. The chosen
 * time goes into the calendar with seconds and milliseconds zeroed, and the result is handed to
 * the listener. setDate should run before the dialog is created, since onCreateDialog reads the
 * calendar only once.
 */
package com.selbetia.pos.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and then a time of day, starting on the given date, and hands the combined moment to the listener.
 * Cancelling either step leaves the listener untold.
 */
public class DateTimePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String TAG = DateTimePickerDialog.class.getName();

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * Holds the moment being built across both steps; it starts at the time this fragment is
     * created.
     */
    private final Calendar calendar = Calendar.getInstance();
    private OnDateSelectedListener onDateSelectedListener;

    public static DateTimePickerDialog newInstance() {
        return new DateTimePickerDialog();
    }

    public void setDate(Date date) {
        // A null date means now.
        calendar.setTime(date == null ? new Date() : date);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day change here; hour and minute keep the starting values, which
        // seed the time picker. Example: starting at 14:30 and picking the 12th moves the day to
        // the 12th, and the time picker still opens at 14:30.
        calendar.set(year, month, dayOfMonth);
        // The time step runs as a dialog of its own, shown from the activity this one belongs to.
        new TimePickerDialog(view.getContext(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(view.getContext())).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the result falls on a whole minute, e.g.
        // 14:30:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(calendar.getTime());
        }
    }
}
