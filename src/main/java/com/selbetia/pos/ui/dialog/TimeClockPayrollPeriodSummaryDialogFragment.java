/*
 * Shows one employee's payroll period summary and lets the user print it, email it or go back to
 * the list. The caller sets the summary before the view is created, and onViewCreated then fills
 * the labels and builds the receipt builder that printing needs. Printing reverses a copy of the
 * shifts and walks them to build aligned date, role and hours rows. It adds up regular, overtime,
 * total hours and cash tips, sends the rows through ReceiptBuilder to the register printer, and
 * shows a progress message. That message is closed by the printer's ReceiptCallback methods
 * onStart2 and onStatus. Email opens EnterEmailActivity for a result on the host activity, and all
 * three buttons are debounced through isClickAllowed.
 */
package com.selbetia.pos.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriodSummary;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.ui.activity.EnterEmailActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TimeClockPayrollPeriodSummaryDialogFragment extends BaseDialogFragment implements View.OnClickListener, ReceiptCallback {
    public final static String TAG = TimeClockPayrollPeriodSummaryDialogFragment.class.getName();

    private TextView nameView;
    private TextView rolesView;
    private TextView payrollPeriodView;
    private TextView totalShiftsView;
    private TextView paidHoursView;
    private Button printButton;
    private Button emailButton;
    private Button returnButton;

    /**
     * Needs to be set before the view is created; when it is null, updateSummary leaves the labels
     * blank, but printSummary needs it to be non-null.
     */
    private TimeClockPayrollPeriodSummary payrollPeriodSummary;
    /**
     * Created in onViewCreated and used only by printSummary.
     */
    private ReceiptBuilder printerHelper;


    public void setPayrollPeriodSummary(TimeClockPayrollPeriodSummary payrollPeriodSummary) {
        this.payrollPeriodSummary = payrollPeriodSummary;
    }

    public static TimeClockPayrollPeriodSummaryDialogFragment newInstance() {
        return new TimeClockPayrollPeriodSummaryDialogFragment();
    }

    public TimeClockPayrollPeriodSummary getPayrollPeriodSummary () {
        return payrollPeriodSummary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_clock_payroll_period_summary_dialog_fragment, container, false);

        nameView = (TextView) view.findViewById(R.id.name);
        rolesView = (TextView) view.findViewById(R.id.roles);
        payrollPeriodView = (TextView) view.findViewById(R.id.payroll_period);
        totalShiftsView = (TextView) view.findViewById(R.id.total_shifts);
        paidHoursView = (TextView) view.findViewById(R.id.paid_hours);
        printButton = (Button) view.findViewById(R.id.btn_print);
        emailButton = (Button) view.findViewById(R.id.btn_email);
        returnButton = (Button) view.findViewById(R.id.btn_return_to_list);
        returnButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));

        returnButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // The dialog closes only through the return button or the back key, because a touch
        // outside it is ignored.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are already bound by onCreateView at this point, and the receipt builder is
        // created only after the labels are filled.
        updateSummary();
        printerHelper = new ReceiptBuilder(getActivity(), AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreAddress(AppSettings.getLocationName());
    }

    /**
     * Public so the labels can be refreshed after the summary changes, and it needs onCreateView
     * to have run already.
     */
    public void updateSummary() {
        if (payrollPeriodSummary != null) {
            nameView.setText(payrollPeriodSummary.getUserFullName());
            rolesView.setText(formatRoles(payrollPeriodSummary.getRoles()));
            // Uses the same date-range text that getPeriodLabel builds for the printed receipt.
            payrollPeriodView.setText(String.format(getString(R.string.time_clock_shifts_item_formatted_date), TimeClockHelper.formatDate(payrollPeriodSummary.getPayrollPeriod().getStartDate()), TimeClockHelper.formatDate(payrollPeriodSummary.getPayrollPeriod().getEndDate())));
            totalShiftsView.setText(String.valueOf(payrollPeriodSummary.getTotalShifts()));
            paidHoursView.setText(TimeClockHelper.formatCurrency(payrollPeriodSummary.getTotalPaidHours()));
        } else {
            PosLogger.logConfig("TimeClockPayrollPeriodSummaryDialogFragment : updateSummary - mPayrollPeriodSummary is NULL");
        }
    }

    /**
     * Joins the role names with ", ", so {1:"Cashier", 2:"Manager"} gives "Cashier, Manager" in
     * the map's iteration order and an empty map gives "".
     */
    private String formatRoles(Map<Integer, String> roles) {
        StringBuilder roleNames = new StringBuilder();
        for (String role : roles.values()) {
            if (!TextUtils.isEmpty(roleNames.toString())) {
                roleNames.append(", ");
            }
            roleNames.append(role);
        }
        return roleNames.toString();
    }

    @Override
    public void onClick(View v) {
        // A second tap on any of the three buttons within 500 ms of an allowed click is ignored.
        if (isClickAllowed()) {
            if (v == printButton) {
                printSummary();
            } else if (v == emailButton) {
                launchEmailEntry();
            } else if (v == returnButton) {
                dismiss();
            }
        }
    }

    private void launchEmailEntry() {
        Intent intent = new Intent(getActivity(), EnterEmailActivity.class);
        // These extras set EnterEmailActivity to address-only mode for the time clock.
        intent.putExtra("enter_email_action", EmailAction.AddressOnly);
        intent.putExtra("enter_email_is_time_clock", true);

        // Fills in the current user's email when one is on record.
        UserResponseDto user = UserHelper.getUser(UserHelper.getUserId());
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            intent.putExtra("enter_email_customer", user.getEmail());
        }
        // Started from the activity, so the result with request code 227 goes to the host
        // activity's onActivityResult and not to this fragment.
        getActivity().startActivityForResult(intent, 227);
    }

    private void printSummary() {
        // This fragment is passed in as the print callback, and a null result means no register
        // printer is assigned, which shows a toast instead.
        ReceiptPrinter printer = PrinterManager.getRegisterPrinter(getActivity(), this);
        if (printer != null) {
            ReceiptSection receipt = new ReceiptSection().setCutAfter(true);
            // Shown before the receipt is built, and closed in onStart2 or onStatus.
            DialogHelper.showProgressMessage(getActivity(), getString(R.string.time_clock_printing_payroll_period_summary));

            List<String> datesList = new ArrayList<>();
            List<String> rolesList = new ArrayList<>();
            List<String> hoursList = new ArrayList<>();

            BigDecimal cashTips = BigDecimal.ZERO;
            BigDecimal regularHours = BigDecimal.ZERO;
            BigDecimal overtimeHours = BigDecimal.ZERO;
            BigDecimal totalHours = BigDecimal.ZERO;

            List<Shift> shifts = new ArrayList<>(payrollPeriodSummary.getShifts());
            // Reverses a copy of the summary's list, so the order held by payrollPeriodSummary
            // stays the same across prints.
            Collections.reverse(shifts);

            // The overtime map is keyed by shift number and computed from the first shift after
            // the reversal; with no shifts it stays null and each shift uses only its own daily
            // overtime.
            Map<Long, ShiftDto> otShifts = null;
            if (shifts.size() > 0) {
                otShifts = TimeClockHelper.calculateWeeklyOvertime(shifts.get(0));
            }

            // Each shift adds one entry to the date, role and hours lists, so the three lists line
            // up by index.
            for (Shift shift : shifts) {
                datesList.add(TimeClockHelper.formatMonthDay(shift.getClockInDateTime()));
                // Looks up the role name by the shift's role id, which gives null for an id that
                // is not in the summary's map.
                rolesList.add(payrollPeriodSummary.getRoles().get(shift.getRoleId()));

                // Prefers the stored total, and otherwise shows the span from clock-in to
                // clock-out as hours.
                if (shift.getTotalHours() != null) {
                    hoursList.add(TimeClockHelper.formatCurrency(shift.getTotalHours()));
                } else {
                    hoursList.add(TimeClockHelper.formatHours(new org.joda.time.Duration(new org.joda.time.DateTime(shift.getClockInDateTime()).getMillis(), new org.joda.time.DateTime(shift.getClockOutDateTime()).getMillis()).getMillis()));
                }

                regularHours = shift.getPaidRegularHours() != null ? regularHours.add(shift.getPaidRegularHours()) : regularHours;
                // When the map has an entry for the shift, that entry's daily plus weekly overtime
                // is used in place of the shift's own daily value; for example, an entry with
                // daily 1.5 and weekly 2 adds 3.5.
                if (otShifts != null && otShifts.get(shift.getShiftNumber()) != null) {
                    ShiftDto otShift = otShifts.get(shift.getShiftNumber());

                    if (otShift.getPaidDailyOvertimeHours() != null) {
                        overtimeHours = overtimeHours.add(otShift.getPaidDailyOvertimeHours());
                    }

                    if (otShift.getPaidWeeklyOvertimeHours() != null) {
                        overtimeHours = overtimeHours.add(otShift.getPaidWeeklyOvertimeHours());
                    }
                } else {
                    overtimeHours = shift.getPaidDailyOvertimeHours() != null ? overtimeHours.add(shift.getPaidDailyOvertimeHours()) : overtimeHours;
                }
                // Only shifts with a stored total are counted, so shifts whose hours were computed
                // from clock times appear in the rows but not in totalHours.
                totalHours = shift.getTotalHours() != null ? totalHours.add(shift.getTotalHours()) : totalHours;
                cashTips = shift.getCashTips() != null ? cashTips.add(shift.getCashTips()) : cashTips;
            }

            // The tips row is added to the date and hours lists only, so the role list ends up one
            // entry shorter when tips are positive.
            if (cashTips.compareTo(BigDecimal.ZERO) > 0) {
                datesList.add(getString(R.string.time_clock_cash_tips));
                hoursList.add(CurrencyFormatter.format(true, cashTips));
            }

            List<String> column1List = new ArrayList<>();
            List<String> column2List = new ArrayList<>();

            // The regular and overtime rows are printed only when some overtime exists.
            if (overtimeHours.compareTo(BigDecimal.ZERO) > 0) {
                column1List.add(getString(R.string.time_clock_regular_hours));
                column2List.add(TimeClockHelper.formatCurrency(regularHours));

                column1List.add(getString(R.string.time_clock_overtime_hours));
                column2List.add(TimeClockHelper.formatCurrency(overtimeHours));
            }

            column1List.add(getString(R.string.time_clock_paid_hours));
            column2List.add(TimeClockHelper.formatCurrency(payrollPeriodSummary.getTotalPaidHours()));

            column1List.add(getString(R.string.time_clock_unpaid_hours));
            // Unpaid time is the stored total minus the summary's paid hours; for example, 42.5
            // total and 40 paid prints 2.5.
            column2List.add(TimeClockHelper.formatCurrency(totalHours.subtract(payrollPeriodSummary.getTotalPaidHours())));

            column1List.add(getString(R.string.time_clock_total_hours));
            column2List.add(TimeClockHelper.formatCurrency(totalHours));

            List<ReceiptElement> summary = printerHelper.buildSafeCountReport(getString(R.string.time_clock_payroll_period_summary), payrollPeriodSummary.getUserFullName(), getPeriodLabel(), datesList, rolesList, hoursList, column1List, column2List);

            receipt.setItems(summary);
            // The outcome comes back asynchronously through onStart2 on success or onStatus on
            // error.
            printer.printSections(receipt);
        } else {
            DeviceHelper.showToast(getString(R.string.management_no_printer_assigned), Toast.LENGTH_SHORT);
        }
    }

    private String getPeriodLabel() {
        return String.format(getString(R.string.time_clock_shifts_item_formatted_date), TimeClockHelper.formatDate(payrollPeriodSummary.getPayrollPeriod().getStartDate()), TimeClockHelper.formatDate(payrollPeriodSummary.getPayrollPeriod().getEndDate()));
    }

    @Override
    public void onStart2() {
        PosLogger.logConfigWithTag(TAG, "Payroll Period Summary Complete");
        DialogHelper.dismissProgress2(getActivity());
        DeviceHelper.showToast(getString(R.string.time_clock_printing_complete), Toast.LENGTH_SHORT);
    }

    @Override
    public void onStatus(String str) {
        PosLogger.logConfigWithTag(TAG, "Payroll Period Summary Error: " + str);
        DialogHelper.dismissProgress2(getActivity());
        DeviceHelper.showToast(getString(R.string.management_printer_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onFinish() {
    }

}
