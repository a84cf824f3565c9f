/*
 * Binds rows of a shift cursor to a RecyclerView list showing clock-in and clock-out times, total
 * and paid hours, and optionally the user name and status. Columns are looked up by name
 * (USERNAME, STATUSTYPEID, CLOCKINDATETIME, CLOCKOUTDATETIME, TOTALHOURS, TOTALPAIDHOURS,
 * SHIFTNUMBER), so the cursor must provide them. A shift with no clock-out time has its hours
 * computed from the row through ShiftDao and ShiftSummaryHours, using the time-clock settings. A
 * closed shift shows its stored hour columns. The highlighted row is tracked by shift number, and
 * taps are passed to a ShiftClickListener by adapter position.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftSummaryHours;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShiftCursorAdapter extends CursorRecyclerAdapter {

    private Context context;
    /**
     * The quoted newline puts the time and the date on separate lines; the time zone comes from
     * AppSettings.
     */
    private final SimpleDateFormat timeFormat;
    /**
     * Always prints two decimals, so "7.5" shows as "7.50" and "8.333" as "8.33".
     */
    private final DecimalFormat decimalFormat;
    /**
     * Fixed at construction by DeviceHelper.isLongScreen and used only when user details are
     * shown.
     */
    private final boolean showStatus;
    /**
     * Compared with each row's SHIFTNUMBER column; the initial -1 highlights a row only if one
     * carries that number.
     */
    private long selectedShiftNumber = -1;
    private ShiftClickListener listener;
    private boolean showUserDetails;

    public ShiftCursorAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
        timeFormat = new SimpleDateFormat("h:mm a'\n'M/d/yyyy", Locale.getDefault());
        timeFormat.setTimeZone(AppSettings.getTimeZone());
        decimalFormat = new DecimalFormat("0.00");
        showStatus = DeviceHelper.isLongScreen();
        showUserDetails = false;
    }

    /**
     * Same setup as the two-argument constructor, except that the user-details mode is taken from
     * the caller.
     */
    public ShiftCursorAdapter(Context context, Cursor cursor, boolean showUserDetails) {
        super(cursor);
        this.context = context;
        timeFormat = new SimpleDateFormat("h:mm a'\n'M/d/yyyy", Locale.getDefault());
        timeFormat.setTimeZone(AppSettings.getTimeZone());
        decimalFormat = new DecimalFormat("0.00");
        showStatus = DeviceHelper.isLongScreen();
        this.showUserDetails = showUserDetails;
    }

    public void setOnShiftClickListener(ShiftClickListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the highlight moves to the new shift.
     */
    public void setSelectedShiftNumber(long shiftNumber) {
        selectedShiftNumber = shiftNumber;
        notifyDataSetChanged();
    }

    public long getSelectedShiftNumber() {
        return selectedShiftNumber;
    }

    /**
     * Does not notify the adapter, so the new mode shows only on rows bound afterwards.
     */
    public void setShowUserDetails(boolean showUserDetails) {
        this.showUserDetails = showUserDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShiftViewHolder(parent, viewType);
    }

    public ShiftViewHolder createShiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_clock_shifts_list_item,
                parent, false);
        ShiftViewHolder viewHolder = new ShiftViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindShiftView((ShiftViewHolder) holder, cursor);
    }

    public void bindShiftView(ShiftViewHolder viewHolder, Cursor cursor) {
        String placeholder = context.getString(R.string.not_available);
        String emptyPlaceholder = context.getString(R.string.common_empty_placeholder);
        String nameText, clockInText, clockOutText, totalHoursText, paidHoursText;

        // In user-details mode the name is shown, the status is shown only on long screens, and
        // paid hours are hidden; otherwise the name and status are hidden and paid hours are
        // shown. Every branch sets visibility because holders are recycled.
        if (showUserDetails) {
            String username = cursor.getString(cursor.getColumnIndex("USERNAME"));
            nameText = TextUtils.isEmpty(username) ? placeholder : username;
            viewHolder.nameText.setText(nameText);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            if (showStatus) {
                String statusText = placeholder;
                // The numeric status key is mapped by ShiftStatusType.fromKey; when that returns
                // null, the not-available placeholder stays.
                int type = cursor.getInt(cursor.getColumnIndex("STATUSTYPEID"));
                ShiftStatusType shiftStatus = ShiftStatusType.fromKey(type);
                if (shiftStatus != null) {
                    statusText = shiftStatus.action;
                }
                viewHolder.statusText.setText(statusText);
                viewHolder.statusText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusText.setVisibility(View.GONE);
            }
            viewHolder.paidHoursText.setVisibility(View.GONE);
        } else {
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.paidHoursText.setVisibility(View.VISIBLE);
        }

        long clockInTime = cursor.getLong(cursor.getColumnIndex("CLOCKINDATETIME"));
        // A clock-in value of zero or less is treated as missing and shows the not-available
        // placeholder.
        if (clockInTime > 0) {
            Date clockIn = new Date(clockInTime);
            clockInText = timeFormat.format(clockIn);
        } else {
            clockInText = placeholder;
        }
        viewHolder.clockInText.setText(clockInText);

        // A shift that has not been clocked out yet has its hours calculated on the fly.
        boolean calculatedHours;
        long clockOutTime = cursor.getLong(cursor.getColumnIndex("CLOCKOUTDATETIME"));
        if (clockOutTime > 0) {
            Date clockOut = new Date(clockOutTime);
            clockOutText = timeFormat.format(clockOut);
            calculatedHours = false;
        } else {
            // An open shift shows the empty placeholder rather than the not-available text and is
            // flagged for hours computed at bind time.
            clockOutText = emptyPlaceholder;
            calculatedHours = true;
        }
        viewHolder.clockOutText.setText(clockOutText);

        if (calculatedHours) {
            // Converts the current cursor row into a Shift and summarises it with the paid-break
            // and daily-overtime settings from TimeClockHelper; this runs on every bind of an open
            // shift.
            ShiftDao shiftDao = new ShiftDao(MainApplication.getInstance());
            Shift shift = shiftDao.cursorToShift(cursor);
            ShiftSummaryHours summaryHours = new ShiftSummaryHours(shift,
                                                    TimeClockHelper.isAllBreaksPaid(),
                                                    TimeClockHelper.getPaidBreaksThreshold(),
                                                    TimeClockHelper.isDailyOvertimeEnabled(),
                                                    TimeClockHelper.getDailyHoursBeforeOvertime());
            totalHoursText = summaryHours.getFormattedTotalHours();
            paidHoursText = summaryHours.getFormattedPaidHours();
        } else {
            String value = cursor.getString(cursor.getColumnIndex("TOTALHOURS"));
            // Stored hours are strings parsed into BigDecimal; an empty value shows the
            // placeholder, and a non-numeric value makes the BigDecimal constructor throw
            // NumberFormatException.
            totalHoursText = (TextUtils.isEmpty(value)) ? placeholder : decimalFormat.format(new BigDecimal(value));
            value = cursor.getString(cursor.getColumnIndex("TOTALPAIDHOURS"));
            paidHoursText = (TextUtils.isEmpty(value)) ? placeholder : decimalFormat.format(new BigDecimal(value));
        }
        viewHolder.totalHoursText.setText(totalHoursText);
        viewHolder.paidHoursText.setText(paidHoursText);

        // The state background is reapplied on each bind, and the setSelected call below decides
        // which state the row shows.
        viewHolder.container.setBackground(ButtonSelectors.aquaStates(context));
        long shiftNumber = cursor.getLong(cursor.getColumnIndex("SHIFTNUMBER"));
        // Comparing by shift number rather than position keeps the highlight on the same shift
        // when the cursor's order or contents change.
        if (shiftNumber == selectedShiftNumber) {
            viewHolder.container.setSelected(true);
        } else {
            viewHolder.container.setSelected(false);
        }
    }

    public class ShiftViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ViewGroup container;
        private iM3TextView nameText, statusText, clockInText, clockOutText, totalHoursText, paidHoursText;

        public ShiftViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            nameText = (iM3TextView) itemView.findViewById(R.id.name);
            statusText = (iM3TextView) itemView.findViewById(R.id.status);
            clockInText = (iM3TextView) itemView.findViewById(R.id.clock_in);
            clockOutText = (iM3TextView) itemView.findViewById(R.id.clock_out);
            totalHoursText = (iM3TextView) itemView.findViewById(R.id.total_hours);
            paidHoursText = (iM3TextView) itemView.findViewById(R.id.paid_hours);

            // Only the container view receives clicks, not the whole item view.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored while no listener is set; a -1 position is logged and then passed
            // on unchanged, so the listener receives -1 in that case.
            if (listener != null) {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == -1) {
                    AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic,
                            "onClick() - getAdapterPosition() returned " + String.valueOf(-1));
                }
                listener.onShiftClicked(adapterPosition);
            }
        }
    }

    public interface ShiftClickListener {
        public void onShiftClicked(int position);
    }
}
