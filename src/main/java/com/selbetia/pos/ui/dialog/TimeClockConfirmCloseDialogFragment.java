/*
 * Asks the user to confirm a clock-out and reports the confirmation to the host activity, which
 * onAttach requires to implement the callbacks interface. Before the dialog is shown, the caller
 * sets either a single shift id or a count of shifts, and each setter clears the other field. The
 * message depends on the shift count, and the time is captured when the view is created. Continue
 * sends that same captured time through the callback overload that matches the mode and then
 * dismisses the dialog.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.receipt.TimeClockHelper;
import com.tmobile.pospro.R;

import java.util.Date;

public class TimeClockConfirmCloseDialogFragment extends BaseDialogFragment {
    public final static String TAG = TimeClockConfirmCloseDialogFragment.class.getName();

    private TimeClockConfirmCloseCallbacks callbacks;
    private TextView dateTimeView;
    /**
     * Holds -1 when the dialog is in multiple-shift mode.
     */
    private long shiftId;
    private int shiftCount;
    private Date date;

    /**
     * The overload without a shift id is used for the multiple-shift case, and the one with an id
     * for a single shift.
     */
    public interface TimeClockConfirmCloseCallbacks {
        void onClockOutConfirmed(long shiftId, Date clockOutDateTime);

        void onClockOutConfirmed(Date clockOutDateTime);
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
        // Resetting the count to 0 makes Continue take the single-shift overload.
        this.shiftCount = 0;
    }

    public void setShiftCount(int shiftCount) {
        this.shiftCount = shiftCount;
        // setShiftCount(0) leaves both fields in a state where Continue calls
        // onClockOutConfirmed(-1, date), because only a count above 0 selects the multiple-shift
        // path.
        this.shiftId = -1L;
    }

    /**
     * The stored date is the value that Continue reports, and this method needs the view to exist
     * because dateTimeView is set in onCreateView.
     */
    public void updateDateTime() {
        date = new Date();
        dateTimeView.setText(TimeClockHelper.formatTimeAndDate(date));
    }

    public static TimeClockConfirmCloseDialogFragment newInstance() {
        return new TimeClockConfirmCloseDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (TimeClockConfirmCloseCallbacks) activity;
        } catch (ClassCastException e) {
            // A host that cannot be cast fails at attach time, before any button can be pressed.
            throw new IllegalStateException(activity.toString() + " doesn't implement TimeClockConfirmCloseCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_clock_confirm_close_dialog_fragment, container, false);

        dateTimeView = (TextView) view.findViewById(R.id.date_time);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        Button continueButton = (Button) view.findViewById(R.id.btn_continue);

        String message;
        if (shiftCount > 0) {
            // For example, a count of 3 is inserted into the multiple-shift message as the string
            // "3".
            message = String.format(getString(R.string.time_clock_confirm_close_multiple), String.valueOf(shiftCount));
        } else {
            message = getString(R.string.time_clock_confirm_close_single);
        }

        messageView.setText(message);
        // Captures the clock-out time when the view is built, and later calls to updateDateTime
        // replace it.
        updateDateTime();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shiftCount > 0) {
                    callbacks.onClockOutConfirmed(date);
                } else {
                    callbacks.onClockOutConfirmed(shiftId, date);
                }
                dismiss();
            }
        });

        // Only the buttons or the back key can close the dialog, because a touch outside it is
        // ignored.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

}
