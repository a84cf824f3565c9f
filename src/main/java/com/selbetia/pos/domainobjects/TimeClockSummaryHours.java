/*
 * Turns one shift's labeled timestamps into total, paid and unpaid durations in milliseconds. The
 * constructor scans the list once and matches each label to clock-in, clock-out, break start or
 * break end. It then measures from clock-in to clock-out and subtracts the unpaid break time. The
 * formatted getters pass the stored totals to TimeClockHelper.formatHours, and nothing recomputes
 * them after construction.
 */
package com.selbetia.pos.domainobjects;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.ui.misc.LabeledValue;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Computes the total, paid, and unpaid hours from the timestamps of a shift.
 */
public class TimeClockSummaryHours {

	private long mTotalInMillis;
	private long mPaidInMillis;
	private long mUnpaidInMillis;
	/**
	 * Set only when a clock-out label is seen, so it stays false for an open shift and for a null
	 * or empty list.
	 */
	private boolean mHasCompletedShift;

	/**
	 * Passes no current time, so an open shift or an unended break is measured up to the moment of
	 * the call.
	 */
	public TimeClockSummaryHours(List<LabeledValue> rawShiftData) {
		mTotalInMillis = 0;
		mPaidInMillis = 0;
		mUnpaidInMillis = 0;
		generateHoursTotals(rawShiftData);
	}

	public TimeClockSummaryHours(List<LabeledValue> rawShiftData, Date dateNow) {
		mTotalInMillis = 0;
		mPaidInMillis = 0;
		mUnpaidInMillis = 0;
		generateHoursTotals(rawShiftData, dateNow);
	}

	public boolean hasCompletedShift() {
		return mHasCompletedShift;
	}

	public String getFormattedTotalHours() {
		return TimeClockHelper.formatHours(mTotalInMillis);
	}

	public static String getFormattedTotalHours(Date start, Date end) {
		Duration hours = new Duration(new DateTime(start).getMillis(), new DateTime(end).getMillis());
		return TimeClockHelper.formatHours(hours.getMillis());
	}

	public String getFormattedPaidHours() {
		return TimeClockHelper.formatHours(mPaidInMillis);
	}

	public String getFormattedUnpaidHours() {
		return TimeClockHelper.formatHours(mUnpaidInMillis);
	}

	private void generateHoursTotals(List<LabeledValue> rawShiftData) {
		generateHoursTotals(rawShiftData, null);
	}

	private void generateHoursTotals(List<LabeledValue> rawShiftData, Date currentTime) {
		if (rawShiftData != null && rawShiftData.size() > 0) {
			List<Date> breakStarts = new ArrayList<>();
			List<Date> breakEnds = new ArrayList<>();
			Date clockin = null;
			Date clockout = null;

			// A repeated clock-in or clock-out label keeps only the last one seen, while break
			// starts and ends pile up in list order.
			for (final LabeledValue curr : rawShiftData) {
				String label = curr.getLabel();

				if (label.equals(ShiftStatusType.ClockedIn.action)) {
					clockin = curr.getDate();
				} else if (label.equals(MainApplication.getInstance().getString(R.string.time_clock_break_start))) {
					breakStarts.add(curr.getDate());
				} else if (label.equals(MainApplication.getInstance().getString(R.string.time_clock_break_end))) {
					breakEnds.add(curr.getDate());
				} else if (label.equals(ShiftStatusType.ClockedOut.action)) {
					mHasCompletedShift = true;
					clockout = curr.getDate();
				}
			}

			// If we are showing a list of timestamps without clocking out we use the currentTime passed in
			clockout = (clockout != null ? clockout : currentTime);
			// If there is no clock-out and no dateNow was given, null reaches Joda here, and Joda
			// reads it as the current instant.
			Duration diffTotal = new Duration(new DateTime(clockin).getMillis(), new DateTime(clockout).getMillis());
			mTotalInMillis += diffTotal.getMillis();

			// When every break is paid, unpaid stays zero and paid equals total.
			if (!TimeClockHelper.isAllBreaksPaid()) {
				// We can only get here if the breaks defined as unpaid.
				Long thresholdInMillis = null;
				if (TimeClockHelper.getPaidBreaksThreshold() != null) {
					// The threshold is multiplied by 60, cut to a whole number, then multiplied by
					// 60000, so 0.25 becomes 15 and then 900000 ms.
					thresholdInMillis = TimeClockHelper.getPaidBreaksThreshold().multiply(new BigDecimal("60")).longValue() * 60L * 1000L;
				}

				for (int i = 0; i < breakStarts.size(); i++) {
					// Break starts and ends are paired by index. A start without a matching end
					// counts up to the currentTime passed in, or now if none.
					long millis = (breakEnds.size() >= i + 1 ? new DateTime(breakEnds.get(i)).getMillis() : new DateTime(currentTime).getMillis());
					Duration diffBreak = new Duration(new DateTime(breakStarts.get(i)).getMillis(), millis);
					long breakMillis = diffBreak.getMillis();

					/* Threshold is not null */
					if (thresholdInMillis != null) {
						// The whole break counts as unpaid, not just the part over the threshold.
						// With a 15-minute threshold, a 20-minute break adds 20 minutes and a
						// 10-minute break adds nothing.
						if (breakMillis > thresholdInMillis) {
							mUnpaidInMillis += breakMillis;
						}
					} else {
						mUnpaidInMillis += breakMillis;
					}
				}
			}

			// For example, an 8-hour span with one unpaid 30-minute break gives 7.5 paid hours.
			mPaidInMillis = mTotalInMillis - mUnpaidInMillis;
		}
	}
}
