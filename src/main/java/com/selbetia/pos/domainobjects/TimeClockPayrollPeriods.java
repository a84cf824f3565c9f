package com.selbetia.pos.domainobjects;

import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.library.webservices.enums.DayOfMonthType;
import com.selbetia.pos.library.webservices.enums.DayOfWeekType;
import com.selbetia.pos.library.webservices.enums.PayPeriodType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Interval;

/**
 * Calculates the current and previous payroll periods for the configured pay period type.
 */
@SuppressWarnings("unused")
public class TimeClockPayrollPeriods {

	/**
	 * Six matches the number of labels, so the biweekly list holds exactly one period per label.
	 */
	private static final int BIWEEKLY_ARRAYLIST_CAPACITY = 6;
	public enum PayPeriodLabel {
		Current,
		Previous,
		PeriodOne,
		PeriodTwo,
		PeriodThree,
		PeriodFour
	}

	/*
	 * *****************************************************************************************************************
     *
	 * 	Fields
     *
	 * *****************************************************************************************************************
     */
	private Map<PayPeriodLabel, PayrollPeriod> mMapPayrollPeriods;
	/**
	 * Fixed order that maps list index to label: index 0 is Current, 1 is Previous, then PeriodOne
	 * to PeriodFour going further back.
	 */
	private List<PayPeriodLabel> mPayPeriodLabels;

	/*
	 * *****************************************************************************************************************
     *
	 * 	Constructors
     *
	 * *****************************************************************************************************************
     */

	public TimeClockPayrollPeriods() {
		generatePayrollPeriods(new Date());
	}

	public TimeClockPayrollPeriods(Date refDate) {
		generatePayrollPeriods(refDate);
	}

	public Map<PayPeriodLabel, PayrollPeriod> getPayrollPeriods() {
		// Returns null rather than an empty map when the pay period type is null or unhandled and
		// nothing was generated.
		return (mMapPayrollPeriods.size() == 0 ? null : mMapPayrollPeriods);
	}
	/*
	 * *****************************************************************************************************************
     *
	 * 	Generate an internal Map for payroll period Label keys to calculated PayrollPeriod object from the
	 * 	current refDate.
     *
	 * *****************************************************************************************************************
     */
	private void generatePayrollPeriods(Date refDate) {
		// Labels are built once; the map is cleared on each run so stale periods from an earlier
		// type never survive.
		if (mPayPeriodLabels == null) {
			mPayPeriodLabels = new ArrayList<PayPeriodLabel>();
			mPayPeriodLabels.add(PayPeriodLabel.Current);
			mPayPeriodLabels.add(PayPeriodLabel.Previous);
			mPayPeriodLabels.add(PayPeriodLabel.PeriodOne);
			mPayPeriodLabels.add(PayPeriodLabel.PeriodTwo);
			mPayPeriodLabels.add(PayPeriodLabel.PeriodThree);
			mPayPeriodLabels.add(PayPeriodLabel.PeriodFour);
		}

		if (mMapPayrollPeriods != null) {
			mMapPayrollPeriods.clear();
		} else {
			mMapPayrollPeriods = new HashMap<PayPeriodLabel, TimeClockPayrollPeriods.PayrollPeriod>();
		}

		PayPeriodType payPeriodType = TimeClockHelper.getPayPeriodType();
		if (payPeriodType != null) {
			switch (payPeriodType) {
				case Weekly:
					generateWeekly(refDate);
					break;
				case Biweekly:
					generateBiweekly(refDate);
					break;
				case SemiMonthly1stAnd15th:
					generateSemiMonthly1stAnd15th(refDate);
					break;
				case SemiMonthly15thAndLast:
					generateSemiMonthly15thAndLast(refDate);
					break;
				case Monthly:
					generateMonthly(refDate);
					break;
				default:
					break;
			}
		}
	}

	private void generateWeekly(Date refDate) {
		DayOfWeekType dow = TimeClockHelper.getPayPeriodStartDayOfWeek();
		int startDay = (dow != null ? dow.dayOfWeek : DateTimeConstants.MONDAY);
		DateTime dtCurrentDate = new DateTime(refDate);
		// Distance between today's weekday and the start weekday, 1 = Monday to 7 = Sunday. For a
		// Wednesday (3) with a Friday start (5) it is 2, so the period runs from last Friday (7 -
		// 2 = 5 days back) to the end of Thursday.
		int daysUntilStartDay = Math.abs(startDay - dtCurrentDate.getDayOfWeek());

		for (PayPeriodLabel label : mPayPeriodLabels) {
			DateTime dtp1;
			DateTime dtp2;

			if (dtCurrentDate.getDayOfWeek() < startDay) {
				dtp1 = dtCurrentDate.minusDays(7 - daysUntilStartDay).withTimeAtStartOfDay();
				// Ends one millisecond before the next start day, so the end stays inclusive and
				// never overlaps the next period.
				dtp2 = dtCurrentDate.plusDays(daysUntilStartDay).withTimeAtStartOfDay().minusMillis(1); // leave end date fully inclusive.
			} else {
				dtp1 = dtCurrentDate.minusDays(daysUntilStartDay).withTimeAtStartOfDay();
				dtp2 = dtCurrentDate.plusDays(7 - daysUntilStartDay).withTimeAtStartOfDay().minusMillis(1); // leave end date fully inclusive.
			}
			PayrollPeriod pp = new PayrollPeriod(dtp1.toDate(), dtp2.toDate());
			mMapPayrollPeriods.put(label, pp);

			// Stepping back a whole week keeps the weekday, so the same offset still holds for
			// each earlier period.
			dtCurrentDate = dtCurrentDate.minusDays(7);
		}
	}

	/*
	 * Counts forward in two week steps from the configured start date until the period containing refDate
	 * is found, keeping the most recent periods first.
	 */
	private void generateBiweekly(Date refDate) {
		List<PayrollPeriod> tuckAside = new ArrayList<PayrollPeriod>();
		DateTime refDateTime = new DateTime(refDate);
		DateTime startDateTime = (TimeClockHelper.getPayPeriodStartDate() == null ? refDateTime.withTimeAtStartOfDay() : TimeClockHelper.getPayPeriodStartDate());
		DateTime tuck1 = startDateTime;

		// First we cycle through until we figure out which payroll period contains today
		for (int i = 0; i < Days.daysBetween(startDateTime, refDateTime).getDays(); i++) {
			// Drops the oldest entry so that at most six of the most recent periods are kept,
			// newest at index 0.
			if (tuckAside.size() == BIWEEKLY_ARRAYLIST_CAPACITY) {
				tuckAside.remove(BIWEEKLY_ARRAYLIST_CAPACITY - 1);
			}
			DateTime tuck2 = tuck1.plusDays((7 * 2)).minusMillis(1);
			tuckAside.add(0, new PayrollPeriod(tuck1.toDate(), tuck2.toDate()));
			// If refDate exists between this and the next period we have the current period
			Interval period = new Interval(tuck1, tuck2);
			if (period.contains(refDateTime)) {
				break;
			} else {
				tuck1 = tuck1.plusDays((7 * 2));
			}
		}

		// Tuck aside is empty when refDate is less than a full day after the start date
		if (tuckAside.size() == 0) {
			// With no earlier periods found, the start date itself anchors Current, and each later
			// label steps back 14 days.
			for (PayPeriodLabel label : mPayPeriodLabels) {
				PayrollPeriod pp = new PayrollPeriod(startDateTime.toDate(), startDateTime.plusDays((7 * 2)).minusMillis(1).toDate());
				mMapPayrollPeriods.put(label, pp);

				startDateTime = startDateTime.minusDays((7 * 2));
			}
		} else {
			/* Now that refDate is resolved we make sure we have 6 periods back from that period (including the period
			 * that has the refDate in it).
			 */
			if (tuckAside.size() < BIWEEKLY_ARRAYLIST_CAPACITY) {
				for (int i = tuckAside.size(); i < BIWEEKLY_ARRAYLIST_CAPACITY; i++) {
					// Extends backwards from the oldest period held, so the list stays
					// newest-first and unbroken.
					PayrollPeriod anchor = tuckAside.get(i-1);
					DateTime tuck3 = new DateTime(anchor.getStartDate()).minusDays((7 * 2));
					DateTime tuck4 = new DateTime(tuck3.plusDays((7*2)).minusMillis(1));
					tuckAside.add(new PayrollPeriod(tuck3.toDate(), tuck4.toDate()));
				}
			}

			// Now with 6 periods in tuckaside we add them all to mMapPayrollPeriods
			for (int i = 0; i < tuckAside.size(); i++) {
				// Index i lines up with the label order, so index 0, the period holding refDate,
				// becomes Current.
				mMapPayrollPeriods.put(mPayPeriodLabels.get(i), tuckAside.get(i));
			}
		}
	}

	private void generateSemiMonthly1stAnd15th(Date refDate) {
		DateTime dtCurrentDate = new DateTime(refDate);

		for (PayPeriodLabel label : mPayPeriodLabels) {
			DateTime dtp1;
			DateTime dtp2;

			// Days 1 to 14 fall in the first half, which ends at the last millisecond of the 14th.
			// Day 15 to month end is the second half.
			if (dtCurrentDate.getDayOfMonth() < 15) {
				dtp1 = dtCurrentDate.withDayOfMonth(1).withTimeAtStartOfDay();
				dtp2 = dtCurrentDate.withDayOfMonth(15).withTimeAtStartOfDay().minusMillis(1);
			} else {
				dtp1 = dtCurrentDate.withDayOfMonth(15).withTimeAtStartOfDay();
				dtp2 = dtCurrentDate.withDayOfMonth(dtCurrentDate.dayOfMonth().getMaximumValue()).withTime(23, 59, 59, 59);
			}
			PayrollPeriod pp = new PayrollPeriod(dtp1.toDate(), dtp2.toDate());
			mMapPayrollPeriods.put(label, pp);

			// The day before this period's start always lies in the previous half-month. From the
			// 15th it lands on the 14th, and from the 1st it lands in the prior month's second half.
			dtCurrentDate = dtp1.minusDays(1);
		}
	}

	private void generateSemiMonthly15thAndLast(Date refDate) {
		DateTime dtCurrentDate = new DateTime(refDate);

		for (PayPeriodLabel label : mPayPeriodLabels) {
			DateTime dtp1;
			DateTime dtp2;

			int currentDay = dtCurrentDate.getDayOfMonth();
			int daysInMonth = dtCurrentDate.dayOfMonth().getMaximumValue();
			// Days 15 to the day before the last form one period. The last day of the month starts
			// the next period, which runs to the 14th of the following month.
			if (currentDay >= 15 && currentDay < daysInMonth) {
				dtp1 = dtCurrentDate.withDayOfMonth(15).withTimeAtStartOfDay();
				dtp2 = dtCurrentDate.withDayOfMonth(daysInMonth).withTimeAtStartOfDay().minusMillis(1);
			} else if (currentDay < 15) {
				dtp2 = dtCurrentDate.withDayOfMonth(15).withTimeAtStartOfDay().minusMillis(1);
				// Fourteen days before a day under 15 always falls in the previous month, whose
				// last day starts this period.
				DateTime nextMonth = dtCurrentDate.minusDays(14);
				dtp1 = nextMonth.withDayOfMonth(nextMonth.dayOfMonth().getMaximumValue()).withTimeAtStartOfDay();
			} else {
				dtp1 = dtCurrentDate.withDayOfMonth(daysInMonth).withTimeAtStartOfDay();
				dtp2 = dtCurrentDate.plusDays(1).withDayOfMonth(15).withTimeAtStartOfDay().minusMillis(1);
			}

			PayrollPeriod pp = new PayrollPeriod(dtp1.toDate(), dtp2.toDate());
			mMapPayrollPeriods.put(label, pp);

			dtCurrentDate = dtp1.minusDays(1);
		}
	}

	private void generateMonthly(Date refDate) {
		DayOfMonthType dayOfMonth = TimeClockHelper.getPayPeriodDayOfMonth();
		int payPeriodStartDate = dayOfMonth != null ? dayOfMonth.dayOfMonth : 1;

		DateTime dtCurrentDate = new DateTime(refDate);

		// Before the start day (clamped to the month's length), the period holding refDate began
		// in the previous month.
		if (dtCurrentDate.getDayOfMonth() < Math.min(payPeriodStartDate, dtCurrentDate.dayOfMonth().getMaximumValue())) {
			dtCurrentDate = dtCurrentDate.minusMonths(1);
		}

		for (PayPeriodLabel label : mPayPeriodLabels) {
			DateTime dtp1;
			DateTime dtp2;

			int daysInCurrentMonth = dtCurrentDate.dayOfMonth().getMaximumValue();
			// Clamps a start day past the month's length to the last day. A start day of 31 in a
			// 30-day month becomes the 30th.
			int validStartDay = daysInCurrentMonth < payPeriodStartDate ? daysInCurrentMonth : -1;
			validStartDay = validStartDay > -1 ? validStartDay : payPeriodStartDate;

			dtp1 = dtCurrentDate.withDayOfMonth(validStartDay).withTimeAtStartOfDay();
			if (payPeriodStartDate == 1) {
				// When the start day is 1, the end is the last millisecond of the month's last day.
				dtp2 = dtp1.plusMonths(1).minusMillis(1);
			} else {
				// The period ends one millisecond before next month's clamped start day, so periods
				// never overlap or leave gaps.
				DateTime dtNextMonth = dtCurrentDate.plusMonths(1);
				int nextStartDay = Math.min(payPeriodStartDate, dtNextMonth.dayOfMonth().getMaximumValue());
				dtp2 = dtNextMonth.withDayOfMonth(nextStartDay).withTimeAtStartOfDay().minusMillis(1);
			}

			PayrollPeriod pp = new PayrollPeriod(dtp1.toDate(), dtp2.toDate());
			mMapPayrollPeriods.put(label, pp);

			dtCurrentDate = dtCurrentDate.minusMonths(1);
		}
	}

	/*
	 * *****************************************************************************************************************
     *
	 * 	Internal Class Definitions
     *
	 * *****************************************************************************************************************
     */

	public class PayrollPeriod {
		private Date mStartDate;
		private Date mEndDate;

		public PayrollPeriod(Date startDate, Date endDate) {
			mStartDate = startDate;
			mEndDate = endDate;
		}

		public Date getStartDate() {
			return mStartDate;
		}

		public void setStartDate(Date startDate) {
			this.mStartDate = startDate;
		}

		public Date getEndDate() {
			return mEndDate;
		}

		public void setEndDate(Date endDate) {
			this.mEndDate = endDate;
		}
	}
}
