/*
 * Opens a platform date picker on a stored date. When the user confirms a day, it replaces that
 * date's year, month and day and passes the result to the listener. Time of day is never changed
 * by picking.
 */
package com.selbetia.pos.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a day, starting on the given date, and hands the chosen day (at the time of day of the given
 * date) to the listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = DatePickerFragment.class.getName();

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    /**
     * Starts as the current moment, and setDate maps null back to now, so the date is never null
     * when onCreateDialog or onDateSet reads it.
     */
    private Date date = new Date();
    private String title;
    private DateSelectListener dateSelectListener;

    public static DatePickerFragment newInstance() {
        return new DatePickerFragment();
    }

    public void setDate(Date date) {
        this.date = date == null ? new Date() : date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, the same as the picker's month argument, so it is passed
        // on without adjustment.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only year, month and day are set; hour, minute, second and millisecond stay those of the
        // stored date. Picking another day from a 14:30 date gives 14:30 on that day.
        calendar.set(year, month, dayOfMonth);
        // The picked date is stored, so a dialog created again later starts on it.
        date = calendar.getTime();
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(date);
        }
    }
}
