/*
 * Works on the signed-in user's id from UserHelper and reads and changes shift state only through
 * TimeClockHelper. refresh recomputes the whole page from that state, so every action ends by
 * calling it, either directly or through clockOut. Clocking out can take two steps: when cash tips
 * are wanted, onClick only opens the tips dialog and sets clockOutPending. updateTipAmount then
 * finishes the clock out with the amount entered. A role tapped in the list replaces the
 * first-role default for the life of this fragment instance.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.ui.adapters.RoleAdapter;
import com.selbetia.pos.ui.misc.RoleItem;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * The time clock page of the signed-in user: clock in (in the role picked, at first the user's first), start and end a break, and clock
 * out, asking for cash tips first where the time clock settings want them. The host activity hears of the shift and
 * role shown.
 */
public class TimeClockFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String TAG = TimeClockFragment.class.getName();

    public interface Callbacks {
        void onSummaryCleared();

        void onRoleSelected(RoleResponseDto role);

        void onShiftSelected(Shift shift);
    }

    /**
     * Null when the host activity does not implement Callbacks; refresh then tells no one.
     */
    private Callbacks timeClockCallbacks;

    private TextView statusText;
    private TextView roleText;
    private TextView cashTipsText;
    private Button clockInButton;
    private Button clockOutButton;
    private Button startBreakButton;
    private Button endBreakButton;
    private ListView roleList;
    private RoleAdapter roleAdapter;
    /**
     * Null until a role is tapped; getDefaultRole then falls back to the first role.
     */
    private RoleResponseDto selectedRole;

    /**
     * Set while a clock out waits for the cash tips dialog.
     */
    private boolean clockOutPending;

    public static TimeClockFragment newInstance() {
        return new TimeClockFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            timeClockCallbacks = (Callbacks) activity;
        } else {
            PosLogger.logConfigWithTag(tag, activity + " doesn't implement TimeClockFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_clock_fragment, container, false);
        statusText = (TextView) view.findViewById(R.id.time_clock_status);
        roleText = (TextView) view.findViewById(R.id.time_clock_role);
        cashTipsText = (TextView) view.findViewById(R.id.time_clock_cash_tips);
        clockInButton = (Button) view.findViewById(R.id.btn_clock_in);
        clockOutButton = (Button) view.findViewById(R.id.btn_clock_out);
        startBreakButton = (Button) view.findViewById(R.id.btn_start_break);
        endBreakButton = (Button) view.findViewById(R.id.btn_end_break);
        clockInButton.setOnClickListener(this);
        clockOutButton.setOnClickListener(this);
        startBreakButton.setOnClickListener(this);
        endBreakButton.setOnClickListener(this);
        roleList = (ListView) view.findViewById(R.id.time_clock_roles);
        List<RoleItem> roleItems = new ArrayList<>();
        // The list is built once, when the view is created, from the roles of the user signed in
        // at that time.
        for (RoleResponseDto role : TimeClockHelper.getUserRoles(UserHelper.getUserId())) {
            roleItems.add(new RoleItem(role, false));
        }
        roleAdapter = new RoleAdapter(getActivity(), roleItems);
        roleList.setAdapter(roleAdapter);
        roleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first keeps a single role marked.
                roleAdapter.clearSelection();
                roleAdapter.selectPosition(position);
                selectedRole = roleAdapter.getItem(position).getRole();
                // Refreshing shows the tapped role and reports it to the host through
                // onRoleSelected.
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refreshOnResume() {
        refresh();
    }

    /**
     * Shows the user's shift status and tells the host which shift and role are current.
     */
    public void refresh() {
        // Skips when there is no view to update, such as before onCreateView or after the view is
        // gone.
        if (getView() == null || isBeingDestroyed) {
            return;
        }
        int userId = UserHelper.getUserId();
        boolean onShift = TimeClockHelper.isOnShift(userId);
        boolean onBreak = TimeClockHelper.isOnBreak(userId);

        statusText.setText(TimeClockHelper.getShiftStatus(userId).action);
        // Clock in is enabled only off shift and clock out only on shift; start break needs a
        // shift without a break, and end break is enabled whenever a break is running.
        clockInButton.setEnabled(!onShift);
        clockOutButton.setEnabled(onShift);
        startBreakButton.setEnabled(onShift && !onBreak);
        endBreakButton.setEnabled(onBreak);
        // The role list is hidden on shift, when the role shown is the shift's own.
        roleList.setVisibility(onShift ? View.GONE : View.VISIBLE);

        // Off shift, the role shown is the one that clock in would use.
        RoleResponseDto role = onShift ? TimeClockHelper.getCurrentShiftRole(userId) : getDefaultRole(userId);
        roleText.setText(role == null ? getString(R.string.common_empty_placeholder) : role.getName());

        // The host always hears about either the current shift or a cleared summary, and then
        // about the role, if there is one.
        if (timeClockCallbacks != null) {
            if (onShift) {
                timeClockCallbacks.onShiftSelected(TimeClockHelper.getCurrentShift(userId));
            } else {
                timeClockCallbacks.onSummaryCleared();
            }
            if (role != null) {
                timeClockCallbacks.onRoleSelected(role);
            }
        }
    }

    /**
     * Takes the cash tips entered in the tips dialog; a clock out waiting for them is completed.
     */
    public void updateTipAmount(BigDecimal amount) {
        cashTipsText.setText(TimeClockHelper.formatCurrency(amount));
        // Without a pending clock out, the amount is only shown.
        if (clockOutPending) {
            // Cleared before clockOut, so a later tips entry does not clock out again.
            clockOutPending = false;
            clockOut(amount);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that the base class does not allow are dropped.
        if (!isDebouncedClickAllowed()) {
            return;
        }
        int userId = UserHelper.getUserId();
        String name = UserHelper.getDisplayName();
        if (v == clockInButton) {
            // Clock in uses the same role that the page shows.
            RoleResponseDto role = getDefaultRole(userId);
            if (role == null) {
                DeviceHelper.showToast(getString(R.string.time_clock_no_roles), Toast.LENGTH_SHORT);
            } else if (TimeClockHelper.clockIn(userId, role.getId())) {
                // A new shift has no cash tips yet; the last shift's no longer show.
                cashTipsText.setText("");
                DeviceHelper.showToast(TimeClockHelper.formatClockInToast(name, new Date()), Toast.LENGTH_SHORT);
            }
        } else if (v == startBreakButton) {
            if (TimeClockHelper.startBreak(userId)) {
                DeviceHelper.showToast(TimeClockHelper.formatBreakStartToast(name, new Date()), Toast.LENGTH_SHORT);
            }
        } else if (v == endBreakButton) {
            if (TimeClockHelper.endBreak(userId)) {
                DeviceHelper.showToast(TimeClockHelper.formatBreakEndToast(name, new Date()), Toast.LENGTH_SHORT);
            }
        } else if (v == clockOutButton) {
            if (TimeClockHelper.isPromptForCashTips()) {
                // Stops here; the clock out and its refresh run when updateTipAmount receives the
                // amount, and until then clockOutPending stays set.
                clockOutPending = true;
                TimeClockHelper.showCashTipsDialog(getFragmentManager());
                return;
            }
            // No tips are asked for, so null is passed as the cash tips; clockOut refreshes the
            // page itself, hence the return.
            clockOut(null);
            return;
        }
        // Reached by clock in and both break buttons, whether or not the action succeeded.
        refresh();
    }

    private void clockOut(BigDecimal cashTips) {
        int userId = UserHelper.getUserId();
        // A failed clock out shows no toast, but the page is still refreshed.
        if (TimeClockHelper.clockOut(userId, cashTips)) {
            DeviceHelper.showToast(TimeClockHelper.formatClockOutToast(UserHelper.getDisplayName(), new Date()), Toast.LENGTH_SHORT);
        }
        refresh();
    }

    private RoleResponseDto getDefaultRole(int userId) {
        if (selectedRole != null) {
            return selectedRole;
        }
        List<RoleResponseDto> roles = TimeClockHelper.getUserRoles(userId);
        // Example: roles [Cashier, Manager] with none tapped give Cashier; a null or empty list
        // gives null, which makes clock in show the no-roles toast.
        return (roles == null || roles.isEmpty()) ? null : roles.get(0);
    }
}
