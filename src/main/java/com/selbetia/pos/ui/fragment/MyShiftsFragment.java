/*
 * Shows one user's time-clock shifts for a chosen payroll period, using six period cards, a shift
 * list and a totals strip. Selecting a card clears the current selection, marks the card and
 * restarts loader 107 for the shift list (newest first) and loader 122 for the summary (oldest
 * first). Loader 108 loads one shift's detail once a row is picked. The show* overrides fill the
 * list, select its first row, update the totals and pass the chosen shift to callbacks. Each
 * card's tag holds its pay-period label, which later steps use to look up the period's dates.
 */
package com.selbetia.pos.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.async.tasks.ShiftDownloader;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriodSummary;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriods;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftListSummary;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.ui.activity.TimeClockMainActivity;
import com.selbetia.pos.ui.adapters.ShiftCursorAdapter;
import com.selbetia.pos.ui.dialog.TimeClockPayrollPeriodSummaryDialogFragment;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.logging.Level;

public class MyShiftsFragment extends BaseTimeClockListFragment implements View.OnClickListener {

	public static final String TAG = MyShiftsFragment.class.getName();

	private CardView currentCard;
	private CardView previousCard;
	private CardView periodOneCard;
	private CardView periodTwoCard;
	private CardView periodThreeCard;
	private CardView periodFourCard;

	private TextView totalShiftsText;
	private TextView paidHoursText;
	private Button viewSummaryButton;

	private TextView emptyMessageText;

	private RecyclerView shiftsRecyclerView;

	private ShiftCursorAdapter shiftsAdapter;

	/**
	 * Built by showShiftSummary for the selected period and cleared together with the selection;
	 * openSummary hands it to the dialog.
	 */
	private TimeClockPayrollPeriodSummary summary;

	public static MyShiftsFragment newInstance() {
		return new MyShiftsFragment();
	}

	/**
	 * Re-queries the selected period with sync on. The rebuild therefore happens even when the
	 * card is already selected, and a ShiftDownloader is created.
	 */
	public void reload() {
		loadShifts(false, true);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.time_clock_my_shifts_fragment;
	}

	/**
	 * Re-queries without sync. A logout forces the rebuild; otherwise an already selected card is
	 * left as it is unless the activity has a list refresh pending.
	 */
	public void refreshShifts(boolean logout) {
		loadShifts(logout, false);
	}

	private void loadShifts(boolean logout, boolean sync) {
		PosLogger.logInvokedWith(Level.FINE, TAG, logout, sync);

		CardView card = getSelectedPeriodCard();
		selectPeriodView(card, (logout || isActivityLocked()), sync);

		// selectPeriodView nulls currentShift whenever it rebuilds, so this only fires after it
		// returned early. For example, refreshShifts(false) with Current already selected and no
		// pending refresh re-sends the shift already shown.
		if (viewModel.currentShift != null) {
			callbacks.onShiftSelected(viewModel.currentShift, false);
		}
	}

	/**
	 * Reads a flag kept on TimeClockMainActivity. While it is set, loadShifts forces a rebuild,
	 * and showShiftList clears it whenever a list result arrives.
	 */
	private boolean isActivityLocked() {
		return ((TimeClockMainActivity) getActivity()).isListRefreshPending();
	}

	private void setActivityLocked(boolean locked) {
		((TimeClockMainActivity) getActivity()).setListRefreshPending(locked);
	}

	@Override
	protected void onContentViewReady(View view, Bundle savedInstanceState) {
		currentCard = (CardView) view.findViewById(R.id.current);
		previousCard = (CardView) view.findViewById(R.id.previous);
		periodOneCard = (CardView) view.findViewById(R.id.period_one);
		periodTwoCard = (CardView) view.findViewById(R.id.period_two);
		periodThreeCard = (CardView) view.findViewById(R.id.period_three);
		periodFourCard = (CardView) view.findViewById(R.id.period_four);

		totalShiftsText = (TextView) view.findViewById(R.id.total_shifts);
		paidHoursText = (TextView) view.findViewById(R.id.paid_hours);
		viewSummaryButton = (Button) view.findViewById(R.id.btn_view_summary);

		emptyMessageText = (TextView) view.findViewById(R.id.empty_message);

		shiftsRecyclerView = (RecyclerView) view.findViewById(R.id.shifts);
		shiftsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		shiftsRecyclerView.addItemDecoration(new SpacingItemDecoration(
				DisplayUtils.dpToPx(getContext(), 8), true));

		viewSummaryButton.setOnClickListener(this);

		// Bind period cards
		bindPeriodCards();

		// Track analytics
		AnalyticsTracker.sendScreenView("My Shifts");
	}

	@Override
	public void onDestroy() {
		// These loader ids match those started in selectPeriodView (107 list, 122 summary) and in
		// showShiftList (108 detail).
		markDestroyed();
		destroyLoader(107);
		destroyLoader(122);
		destroyLoader(108);
		super.onDestroy();
	}

	private void bindPeriodCards() {
		// Current period
		bindPeriodCard(currentCard, TimeClockPayrollPeriods.PayPeriodLabel.Current, R.drawable.ic_current_period, R.string.time_clock_current);

		// Previous period
		bindPeriodCard(previousCard, TimeClockPayrollPeriods.PayPeriodLabel.Previous, R.drawable.ic_previous_period, R.string.time_clock_previous);

		// Period 1
		bindPeriodCard(periodOneCard, TimeClockPayrollPeriods.PayPeriodLabel.PeriodOne, R.drawable.ic_shift, -1);

		// Period 2
		bindPeriodCard(periodTwoCard, TimeClockPayrollPeriods.PayPeriodLabel.PeriodTwo, R.drawable.ic_shift, -1);

		// Period 3
		bindPeriodCard(periodThreeCard, TimeClockPayrollPeriods.PayPeriodLabel.PeriodThree, R.drawable.ic_shift, -1);

		// Period 4
		bindPeriodCard(periodFourCard, TimeClockPayrollPeriods.PayPeriodLabel.PeriodFour, R.drawable.ic_shift, -1);
	}

	/**
	 * Tags the card with its label, which buildShiftQuery and showShiftSummary later read to look
	 * up the period. A stringId of -1 hides the text label, so only Current and Previous show one,
	 * while every visible card shows its date range.
	 */
	private void bindPeriodCard(CardView card, TimeClockPayrollPeriods.PayPeriodLabel payPeriodLabel, int resId, int stringId) {
		// Set the pay period label
		card.setTag(payPeriodLabel);

		// Views
		ImageView iconView = (ImageView) card.findViewById(R.id.icon);
		LinearLayout textContainer = (LinearLayout) card.findViewById(R.id.text_container);
		TextView labelView = (TextView) card.findViewById(R.id.label);
		TextView secondaryView = (TextView) card.findViewById(R.id.secondary);

		// Set the icon
		iconView.setImageResource(resId);

		// Set the label
		if (stringId != -1) {
			labelView.setText(getString(stringId));
		} else {
			labelView.setVisibility(View.GONE);
		}

		android.support.v4.widget.ImageViewCompat.setImageTintList(iconView, ButtonSelectors.normalDrawableColors(getActivity()));

		// Set the date range
		if (viewModel.timeClockSettings.getPayrollPeriods() != null) {
			// The period found for this label has its start and end dates formatted into the
			// card's secondary text. When no payroll periods exist, the card is made INVISIBLE, so
			// it keeps its place in the layout.
			TimeClockPayrollPeriods.PayrollPeriod period = viewModel.timeClockSettings.getPayrollPeriods().get((TimeClockPayrollPeriods.PayPeriodLabel) card.getTag());
			secondaryView.setText(String.format(getString(R.string.time_clock_shifts_item_formatted_date),
					TimeClockHelper.formatShortDate(period.getStartDate()),
					TimeClockHelper.formatShortDate(period.getEndDate())));
		} else {
			// Hide the card if there are no payroll periods
			card.setVisibility(View.INVISIBLE);
		}

		// Set selectors
		iconView.setBackground(ButtonSelectors.aquaDimStates(getActivity()));
		textContainer.setBackground(ButtonSelectors.aquaStates(getActivity()));

		// Wire click listener
		card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Prevent double clicks
		if (isDebouncedClickAllowed()) {
			// Handle card clicks
			if (v == currentCard || v == previousCard ||
					v == periodOneCard || v == periodTwoCard ||
					v == periodThreeCard || v == periodFourCard) {
				// selectPeriod passes sync as true, so tapping the card that is already selected
				// still re-queries and downloads instead of returning early.
				selectPeriod(v);
			}
			// Handle summary click
			else if (v == viewSummaryButton) {
				openSummary();
			}
		}
	}

	private void openSummary() {
		// The dialog opens only while the adapter lists at least one shift; otherwise a toast
		// reports the empty list.
		if (shiftsAdapter != null && shiftsAdapter.getItemCount() != 0) {
			// Show the summary dialog
			TimeClockPayrollPeriodSummaryDialogFragment dialog = (TimeClockPayrollPeriodSummaryDialogFragment)
					getActivity().getSupportFragmentManager().findFragmentByTag(TimeClockPayrollPeriodSummaryDialogFragment.TAG);
			// A dialog already shown under this tag is refreshed in place instead of a second one
			// being added.
			if (dialog == null) {
				dialog = TimeClockPayrollPeriodSummaryDialogFragment.newInstance();
				dialog.setPayrollPeriodSummary(summary);
				dialog.show(getActivity().getSupportFragmentManager(), TimeClockPayrollPeriodSummaryDialogFragment.TAG);
			} else {
				dialog.updateSummary();
			}
		} else {
			// Show the empty message
			DeviceHelper.showToast(getString(R.string.time_clock_empty_shifts), Toast.LENGTH_SHORT);
		}
	}

	private void selectPeriod(View view) {
		selectPeriodView(view, false, true);
	}

	private void selectPeriodView(View card, boolean logout, boolean sync) {
		// Skips all work when this card is already selected and neither flag asks for a rebuild.
		if (card.isSelected() && !logout && !sync) {
			return;
		}

		// Clear period selection
		clearPeriodSelection();

		// Drops the shift, the selected number and the summary of the old period so they are not
		// reported for the new one.
		clearSelectionState();

		// Select the view
		card.setSelected(true);

		// The list uses newest-first order, while the summary loader gets a separately built
		// oldest-first query for the same period.
		ShiftQuery query = buildShiftQuery(card, ShiftSortType.ClockInDesc);

		restartShiftList(107, query, false);
		restartShiftSummary(122, buildShiftQuery(card, ShiftSortType.ClockInAsc));

		// The descending list query is reused for the download.
		if (sync) {
			new ShiftDownloader(query);
		}
	}

	/**
	 * Falls back to currentCard when no card is selected, as on the first load before any tap.
	 */
	private CardView getSelectedPeriodCard() {
		CardView card = currentCard;
		if (currentCard.isSelected()) {
			card = currentCard;
		} else if (previousCard.isSelected()) {
			card = previousCard;
		} else if (periodOneCard.isSelected()) {
			card = periodOneCard;
		} else if (periodTwoCard.isSelected()) {
			card = periodTwoCard;
		} else if (periodThreeCard.isSelected()) {
			card = periodThreeCard;
		} else if (periodFourCard.isSelected()) {
			card = periodFourCard;
		}
		return card;
	}

	private void clearPeriodSelection() {
		currentCard.setSelected(false);
		previousCard.setSelected(false);
		periodOneCard.setSelected(false);
		periodTwoCard.setSelected(false);
		periodThreeCard.setSelected(false);
		periodFourCard.setSelected(false);
	}

	/**
	 * Returns null when no payroll periods are set. Otherwise the query spans the period's start
	 * and end for the user given by getTimeClockMode().
	 */
	private ShiftQuery buildShiftQuery(View card, ShiftSortType sortType) {
		ShiftQuery query = null;
		if (viewModel.timeClockSettings.getPayrollPeriods() != null) {
			TimeClockPayrollPeriods.PayrollPeriod period = viewModel.timeClockSettings.getPayrollPeriods().get((TimeClockPayrollPeriods.PayPeriodLabel) card.getTag());
			query = new ShiftQuery();
			query.setSortType(sortType);
			query.setUserId(getTimeClockMode());
			query.setStartDateTime(period.getStartDate());
			query.setEndDateTime(period.getEndDate());
		}
		return query;
	}

	private void showSummary(int totalShifts, BigDecimal paidHours) {
		PosLogger.logInvokedWith(Level.FINE, TAG, totalShifts, paidHours);
		viewSummaryButton.setEnabled(true);
		totalShiftsText.setText(String.valueOf(totalShifts));
		paidHoursText.setText(TimeClockHelper.formatCurrency(paidHours));
	}

	private void resetSummary() {
		PosLogger.logInvoked(Level.FINE, TAG);
		// The button stays disabled while a summary loads; showSummary enables it again.
		viewSummaryButton.setEnabled(false);
		totalShiftsText.setText("-");
		paidHoursText.setText("-");
	}

	private void clearSelectionState() {
		PosLogger.logInvoked(Level.FINE, TAG);

		viewModel.currentShift = null;
		// -1 marks that no shift is selected, the same value used to clear the adapter's
		// highlight.
		viewModel.selectedShiftNumber = -1L;
		summary = null;
	}

	private void showEmptyMessage() {
		emptyMessageText.setVisibility(View.VISIBLE);
	}

	private void hideEmptyMessage() {
		emptyMessageText.setVisibility(View.GONE);
	}

	@Override
	protected void setLoading(boolean loading) {
		PosLogger.logInvokedWith(Level.FINE, TAG, loading);

		// Clear shift list when starting load
		if (loading && shiftsAdapter != null) {
			// Swapping in a null cursor empties the visible list while the new query runs.
			shiftsAdapter.swapCursor(null);
		}
	}

	@Override
	protected void showShiftList(Cursor data, boolean reset) {
		PosLogger.logInvokedWith(Level.FINE, TAG, reset);

		// The adapter and its click listener are created only on the first result; later results
		// swap their cursor into the same adapter.
		if (shiftsAdapter == null) {
			shiftsAdapter = new ShiftCursorAdapter(getActivity(), data);

			shiftsRecyclerView.setAdapter(shiftsAdapter);

			shiftsAdapter.setOnShiftClickListener(new ShiftCursorAdapter.ShiftClickListener() {
				@Override
				public void onShiftClicked(int viewId) {
					// viewId is used as the row position in the adapter's cursor.
					Cursor shiftData = shiftsAdapter.getCursorAt(viewId);
					if (shiftData != null) {
						long shiftNumber = shiftData.getLong(shiftData.getColumnIndex("SHIFTNUMBER"));
						// Tapping the shift that is already highlighted does nothing; only a
						// different shift updates the view model and restarts loader 108.
						if (shiftsAdapter.getSelectedShiftNumber() != shiftNumber) {
							// Update shift number
							viewModel.selectedShiftNumber = shiftNumber;

							// Update item style
							shiftsAdapter.setSelectedShiftNumber(shiftNumber);

							// On shift selected
							restartShiftDetail(108, shiftNumber);
						}
					} else {
						DeviceHelper.showToast(getString(R.string.time_clock_shift_list_click_error), Toast.LENGTH_SHORT);
						AuditLogger.logDebug(TAG, AuditEvent.Generic, "onShiftListReady() - mAdapter.getItem(" + String.valueOf(viewId) + ") returned null.");
					}
				}
			});
		} else {
			// reset drops the highlight. Otherwise the highlight is kept only if that shift is
			// still in the new cursor.
			if (reset) {
				shiftsAdapter.setSelectedShiftNumber(-1L);
			} else {
				restoreShiftSelection(data);
			}
			shiftsAdapter.swapCursor(data);
		}

		hideEmptyMessage();

		// Unlock
		setActivityLocked(false);

		// Any non-empty result then selects the first row and loads its detail through loader 108.
		// Under the ClockInDesc query started here, that row has the latest clock-in, and it
		// replaces any restored highlight.
		if (data.moveToFirst()) {
			// Update shift number
			viewModel.selectedShiftNumber = data.getLong(data.getColumnIndex("SHIFTNUMBER"));

			// Update item style
			shiftsAdapter.setSelectedShiftNumber(viewModel.selectedShiftNumber);

			// On shift selected
			restartShiftDetail(108, viewModel.selectedShiftNumber);
		}
	}

	/**
	 * Scans every row for the highlighted SHIFTNUMBER; a number of 0 or below counts as no
	 * selection. For example, a highlight of 42 with new rows 40 and 41 is reset to -1, while rows
	 * 41 and 42 keep it. The scan moves the cursor, which showShiftList rewinds afterwards with
	 * moveToFirst.
	 */
	private void restoreShiftSelection(Cursor data) {
		PosLogger.logInvoked(Level.FINE, TAG);

		long selectedShiftNumber = shiftsAdapter.getSelectedShiftNumber();
		if (selectedShiftNumber > 0L) {
			boolean found = false;
			if (data.moveToFirst()) {
				do {
					long shiftNumber = data.getLong(data.getColumnIndex("SHIFTNUMBER"));
					if (shiftNumber == selectedShiftNumber) {
						found = true;
						break;
					}
				} while (data.moveToNext());
			}

			if (!found) {
				shiftsAdapter.setSelectedShiftNumber(-1L);
			}
		}
	}

	@Override
	protected void showEmptyShiftList() {
		PosLogger.logInvoked(Level.FINE, TAG);
		if (shiftsAdapter != null) {
			shiftsAdapter.swapCursor(null);
		}
		clearSelectionState();
		showEmptyMessage();
		// The totals show 0 shifts and zero paid hours and the summary button is enabled, but
		// openSummary still checks the adapter's item count before opening the dialog.
		showSummary(0, BigDecimal.ZERO);
		// Reports to callbacks that no shift is selected.
		callbacks.onShiftSelected(null, false);
	}

	@Override
	protected void showLoadingShift() {
	}

	@Override
	protected void showShiftDetail(Shift data) {
		PosLogger.logInvokedWith(Level.FINE, TAG, "Shift: " + data);
		viewModel.currentShift = data;
		callbacks.onShiftSelected(viewModel.currentShift, false);
	}

	@Override
	protected void showEmptyShift() {
		PosLogger.logInvoked(Level.FINE, TAG);
		if (shiftsAdapter != null) {
			// The view model's number is reset only when an adapter exists; callbacks are told in
			// either case.
			shiftsAdapter.setSelectedShiftNumber(-1L);
			viewModel.selectedShiftNumber = -1L;
		}
		callbacks.onShiftSelected(null, false);
	}

	@Override
	protected void showLoadingSummary() {
		PosLogger.logInvoked(Level.FINE, TAG);
		resetSummary();
	}

	@Override
	protected void showShiftSummary(ShiftListSummary summary) {
		PosLogger.logInvokedWith(Level.FINE, TAG, summary);
		// Combines the user's display name with the loader's roles, totals and shifts, plus the
		// period looked up from the selected card's tag. This is the object openSummary passes to
		// the dialog.
		this.summary = new TimeClockPayrollPeriodSummary(
				UserHelper.getUserDisplayName(getTimeClockMode(), false),
				summary.getRoles(),
				viewModel.timeClockSettings.getPayrollPeriods().get(getSelectedPeriodCard().getTag()),
				summary.getTotalShifts(),
				summary.getPaidHours(),
				summary.getShifts());
		showSummary(summary.getTotalShifts(), summary.getPaidHours());
	}
}
