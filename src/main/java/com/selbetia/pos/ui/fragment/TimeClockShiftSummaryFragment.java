/*
 * Keeps its state in three fields: the shown shift, a fallback role name, and whether hours were
 * asked for. refreshSummary redraws the whole panel from them whenever the view exists. showShift
 * and showEmptyShift only change the fields, so callers must follow them with refreshSummary or
 * with a setter that refreshes; setRoleName, showHoursSummary and clearSummary refresh by
 * themselves. Choosing a shift, or none, hides the hours again until they are asked for. Every
 * button is disabled without a shift, and clicks do nothing while no shift is shown or the host
 * lacks the callbacks.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.ui.activity.EnterEmailActivity;
import com.selbetia.pos.ui.misc.LabeledValue;
import com.tmobile.pospro.R;

/**
 * The summary panel beside the time clock pages: the role, the time entries of the shown shift and, on request, its
 * hours. Its edit, delete and details buttons go to the host activity; its email button asks for an address
 * (request 226), which the host activity sends the shift's summary to.
 */
public class TimeClockShiftSummaryFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String TAG = TimeClockShiftSummaryFragment.class.getName();

    public interface ShiftSummaryCallbacks {
        void onDeleteRequested(Shift shift);

        void onEditRequested(Shift shift);

        void onShiftClicked(Shift shift);
    }

    /**
     * Stays null when the host activity does not implement ShiftSummaryCallbacks, which turns
     * every button click into a no-op.
     */
    private ShiftSummaryCallbacks summaryCallbacks;

    private Shift shift;
    private String roleName;
    private boolean hoursSummaryShown;

    private TextView roleText;
    private TextView emptyText;
    private LinearLayout entriesContainer;
    private TextView hoursText;
    private Button editButton;
    private Button deleteButton;
    private Button detailsButton;
    private Button emailButton;

    public static TimeClockShiftSummaryFragment newInstance() {
        return new TimeClockShiftSummaryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ShiftSummaryCallbacks) {
            summaryCallbacks = (ShiftSummaryCallbacks) activity;
        } else {
            PosLogger.logConfigWithTag(tag, activity + " doesn't implement ShiftSummaryCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_clock_shift_summary_fragment, container, false);
        roleText = (TextView) view.findViewById(R.id.shift_summary_role);
        emptyText = (TextView) view.findViewById(R.id.shift_summary_empty);
        entriesContainer = (LinearLayout) view.findViewById(R.id.shift_summary_entries);
        hoursText = (TextView) view.findViewById(R.id.shift_summary_hours);
        editButton = (Button) view.findViewById(R.id.btn_edit_shift);
        deleteButton = (Button) view.findViewById(R.id.btn_delete_shift);
        detailsButton = (Button) view.findViewById(R.id.btn_shift_details);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        emailButton = (Button) view.findViewById(R.id.btn_email_shift);
        emailButton.setOnClickListener(this);
        // Draws whatever state was set before the view existed.
        refreshSummary();
        return view;
    }

    /**
     * @return the shift shown, or null
     */
    public Shift getShift() {
        return shift;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
        refreshSummary();
    }

    public void showShift(Shift shift) {
        this.shift = shift;
        hoursSummaryShown = false;
    }

    public void showEmptyShift() {
        shift = null;
        hoursSummaryShown = false;
    }

    public void showHoursSummary() {
        hoursSummaryShown = true;
        refreshSummary();
    }

    public void clearSummary() {
        shift = null;
        roleName = null;
        hoursSummaryShown = false;
        refreshSummary();
    }

    /**
     * Shows the role, the shown shift's time entries and, once asked for, its hours.
     */
    public void refreshSummary() {
        if (getView() == null) {
            return;
        }
        // The shift's own role name wins; roleName is used only when there is no shift or the
        // shift has no role name.
        String role = shift != null && shift.getRoleName() != null ? shift.getRoleName() : roleName;
        roleText.setText(role == null ? getString(R.string.common_empty_placeholder) : role);

        // Entries are rebuilt from scratch on each call, so repeated refreshes do not stack
        // duplicates.
        entriesContainer.removeAllViews();
        emptyText.setVisibility(shift == null ? View.VISIBLE : View.GONE);
        editButton.setEnabled(shift != null);
        deleteButton.setEnabled(shift != null);
        detailsButton.setEnabled(shift != null);
        emailButton.setEnabled(shift != null);
        if (shift != null) {
            for (LabeledValue entry : TimeClockHelper.getTimeEntries(shift)) {
                TextView entryText = new TextView(getActivity());
                // An entry with a date shows it as time and date; an entry without one shows its
                // amount as currency.
                String value = entry.getDate() != null ? TimeClockHelper.formatTimeAndDate(entry.getDate()) : TimeClockHelper.formatCurrency(entry.getAmount());
                entryText.setText(getString(R.string.time_clock_shift_summary_entry, entry.getLabel(), value));
                entriesContainer.addView(entryText);
            }
        }

        // Hours need all three: a request, a shift and a non-null total.
        if (hoursSummaryShown && shift != null && shift.getTotalHours() != null) {
            // toPlainString avoids exponent form; for example, a total of 1E+1 shows as "10".
            hoursText.setText(getString(R.string.time_clock_shift_summary_hours, shift.getTotalHours().toPlainString()));
            hoursText.setVisibility(View.VISIBLE);
        } else {
            hoursText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Checked first, so no button acts without a shown shift and a host to tell.
        if (!isDebouncedClickAllowed() || shift == null || summaryCallbacks == null) {
            return;
        }
        if (v == editButton) {
            summaryCallbacks.onEditRequested(shift);
        } else if (v == deleteButton) {
            summaryCallbacks.onDeleteRequested(shift);
        } else if (v == detailsButton) {
            summaryCallbacks.onShiftClicked(shift);
        } else if (v == emailButton) {
            Intent intent = new Intent(getActivity(), EnterEmailActivity.class);
            // The extras ask for an address only and mark the request as coming from the time
            // clock.
            intent.putExtra("enter_email_action", EmailAction.AddressOnly);
            intent.putExtra("enter_email_is_time_clock", true);
            // Started from the activity rather than the fragment, so the result with request code
            // 226 goes to the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 226);
        }
    }
}
