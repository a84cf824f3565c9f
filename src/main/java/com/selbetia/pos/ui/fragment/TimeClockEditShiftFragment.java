/*
 * Drives a point-of-sale screen where a manager adds a new time-clock shift for a user or edits an
 * existing one. The work is split into role, hours, breaks and cash-tips panels, and the header
 * tabs switch between them. All edits go to a working Shift built by prepareShift. Picker and
 * keypad listeners update that shift together with a set of changed and dirty flags. save then
 * recomputes the hour totals, checks the role and the clock times, closes any open breaks and
 * passes the shift to the hosting activity through Callbacks. The activity also hears from the
 * fragment when the view is ready and when editing ends without a save.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.domainobjects.TimeClockSummaryHours;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;
import com.selbetia.pos.timeclock.domainobjects.ShiftSummaryHours;
import com.selbetia.pos.ui.adapters.RoleAdapter;
import com.selbetia.pos.ui.adapters.ShiftBreakAdapter;
import com.selbetia.pos.ui.misc.RoleItem;
import com.selbetia.pos.ui.views.ContentHeader;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Uses a layout inflated through ViewStubFragment. The fragment listens for the clicks of its own
 * buttons and for the cash-tips number pad. addShiftForUser and editShift use the header, so they
 * only work after onContentViewReady has bound the views.
 */
public class TimeClockEditShiftFragment extends ViewStubFragment
		implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {
	public static final String TAG = TimeClockEditShiftFragment.class.getName();

	/**
	 * Says which of the four date/time picker pairs fired, so that one shared listener can update
	 * the matching label and dirty flag.
	 */
	private static enum EditPoint {
		ShiftStart,
		ShiftEnd,
		BreakStart,
		BreakEnd,
	}

	/**
	 * The hosting activity must implement this. onShiftReady fires once the views are bound.
	 * onShiftSaved receives the edited working shift and whether it was newly added.
	 * onEditFinished means the screen closes with nothing saved.
	 */
	public interface Callbacks {
		public void onShiftReady(int shiftPosition, Shift shift);
		public void onShiftSaved(Shift shift, boolean isAdd);
		public void onEditFinished();
	}

	private Callbacks editShiftCallbacks;

	private boolean viewCreated;

	private int shiftPosition;
	private Shift shift;

	/**
	 * Set only in loadShift when no existing shift is given. save reads it to stamp the creation
	 * time and to tell the activity whether this was an add. The analytics screen name also
	 * depends on it.
	 */
	private boolean addingShift;

	/**
	 * Each *Changed flag means an edit has been written into the working shift and makes save
	 * report it. The *Dirty flags only mean a picker moved in an open edit panel and has not yet
	 * been applied, so they trigger cancel confirmations but not a save.
	 */
	private boolean roleChanged;
	private boolean shiftTimesChanged;
	private boolean shiftTimesDirty;
	private boolean breaksChanged;
	private boolean breakEditDirty;
	private boolean cashTipsChanged;

	private ContentHeader header;

	private LinearLayout rolesContainer;
	private GridView roleGridView;
	private LinearLayout shiftInfoContainer;
	private TextView clockInText;
	private TextView clockOutText;
	private TextView durationText;
	private Button editShiftButton;
	private LinearLayout shiftEditContainer;
	private TextView shiftStartText;
	private TextView shiftEndText;
	private DatePicker shiftStartDatePicker;
	private TimePicker shiftStartTimePicker;
	private DatePicker shiftEndDatePicker;
	private TimePicker shiftEndTimePicker;
	private Button cancelShiftButton;
	private Button saveShiftButton;
	private LinearLayout breaksContainer;
	private ListView breaksListView;
	private Button addBreakButton;
	private LinearLayout breakEditContainer;
	private TextView breakStartText;
	private TextView breakEndText;
	private DatePicker breakStartDatePicker;
	private TimePicker breakStartTimePicker;
	private DatePicker breakEndDatePicker;
	private TimePicker breakEndTimePicker;
	private Button deleteBreakButton;
	private Button cancelBreakButton;
	private Button saveBreakButton;

	private LinearLayout cashTipsContainer;
	private CardView cashTipsKeypadContainer;
	private TextView cashTipsRoleNotConfiguredText;
	private EditText cashTipsAmountField;

	/**
	 * Rebuilt every time the breaks tab is shown, over the shift's own break list, so list
	 * positions match indexes into shift.getShiftBreaks().
	 */
	private ShiftBreakAdapter breaksAdapter;

	/**
	 * The break opened from the list, or null for a new one. validateBreak uses it to leave that
	 * break out of the overlap check.
	 */
	private ShiftBreak editingBreak;

	/**
	 * Position of the break being edited in the shift's break list, or -1 when a new break is
	 * being added. saveBreak and deleteBreak remove the item at this index.
	 */
	private int editingBreakIndex;

	// public
	public static TimeClockEditShiftFragment newInstance() {
		TimeClockEditShiftFragment fragment = new TimeClockEditShiftFragment();
		return fragment;
	}

	/**
	 * Only stores the values that onContentViewReady later hands back through onShiftReady. It
	 * does not reset the flags or the panels the way loadShift does.
	 */
	public void setShift(int shiftPosition, Shift shift) {
		this.shiftPosition = shiftPosition;
		this.shift = shift;
	}

	/**
	 * Starts an add. A user id of zero or less is rejected before any state changes.
	 */
	public void addShiftForUser(int userId) {
		if (userId <= 0) {
			throw new IllegalArgumentException("Invalid userId");
		}

		loadShift(userId, null);
	}

	/**
	 * Starts an edit of an existing shift, which must carry a positive user id.
	 */
	public void editShift(Shift shift) {
		if (shift.getUserId() <= 0) {
			throw new IllegalArgumentException("Shift cannot be null or missing a userId");
		}

		loadShift(shift.getUserId(), shift);
	}

	/**
	 * Builds the working shift, sets the header title and clears every change flag, so a new load
	 * never inherits edits from the previous one. A user with more than one role opens on the role
	 * tab. Otherwise the hours tab opens, and the single role is filled in first when the shift
	 * has none.
	 */
	private void loadShift(int userId, Shift shift) {
		this.shift = prepareShift(userId, shift);
		if (shift != null) {
			header.setTitle(getString(R.string.time_clock_edit_shift));
		}
		else {
			addingShift = true;
			header.setTitle(getString(R.string.time_clock_add_shift));
		}
		roleChanged = false;
		shiftTimesChanged = false;
		shiftTimesDirty = false;
		breaksChanged = false;
		breakEditDirty = false;
		cashTipsChanged = false;

		List<RoleResponseDto> roles = TimeClockHelper.getUserRoles(this.shift.getUserId());
		if (roles.size() > 1) {
			setupHeaderTabs(true);
			showRoleTab();
		}
		else {
			setupHeaderTabs(false);
			// Example: a new shift has role id 0 and the user has exactly one role. That role's
			// id, name and pay rate are copied in, so validateShift's role check can pass without
			// a role tab. A user with no roles keeps role id 0.
			if (this.shift.getRoleId() <= 0 && roles.size() > 0) {
				this.shift.setRoleId(roles.get(0).getId());
				this.shift.setRoleName(roles.get(0).getName());
				this.shift.setPayRate(TimeClockHelper.getPayRate(this.shift.getUserId(), this.shift.getRoleId()));
			}
			showHoursTab();
		}
	}

	/**
	 * For an edit this works on a new Shift built from the given one, and it is that instance the
	 * callbacks later receive. For an add it creates a shift with a fresh unique number, Available
	 * record status, this register's id and the user's id and display name.
	 */
	private Shift prepareShift(int userId, Shift shift) {
		Shift localShift;

		if (shift != null) {
			localShift = new Shift(shift);
		}
		else {
			localShift = new Shift();
			localShift.setShiftNumber(UniqueNumberGenerator.next());
			localShift.setRecordStatus(ShiftRecordStatus.Available);
			localShift.setRegisterId(AppSettings.getRegisterId());
			localShift.setUserId(userId);
			localShift.setUserName(UserHelper.getDisplayNameFor(userId));
		}

		// Later steps add to, remove from and iterate this list directly, so it must not be null
		// while editing. save turns an empty list back into null.
		if (localShift.getShiftBreaks() == null) {
			localShift.setShiftBreaks(new ArrayList<ShiftBreak>());
		}

		// an edited shift is always stored as clocked out
		localShift.setShiftStatusType(ShiftStatusType.ClockedOut);

		return localShift;
	}

	/**
	 * Returns the span of the calendar day that holds the given time, using Joda's default zone.
	 * Example: for 14:30 the span runs from 00:00:00.000 to 23:59:59.999 of that day.
	 * validateShiftEdit uses it to require that clock-out falls on the clock-in day.
	 */
	private org.joda.time.Interval dayInterval(Date time) {
		org.joda.time.DateTime dt = new org.joda.time.DateTime(time);
		org.joda.time.DateTime min = dt.withTimeAtStartOfDay();
		org.joda.time.DateTime max = dt.plusDays(1).withTimeAtStartOfDay().minusMillis(1);

		return new org.joda.time.Interval(min, max);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, and so the working shift and flags, across activity re-creation.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement Callbacks, the failure is only logged and editShiftCallbacks
		// stays null. Every later callback would then fail.
		super.onAttach(activity);

		try {
			editShiftCallbacks = (Callbacks)activity;
		} catch (ClassCastException e) {
			PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement TimeClockEditShiftFragmentCallbacks");
		}
	}

	@Override
	protected void onContentViewReady(View view, Bundle savedInstanceState) {
		// Views and listeners must be bound and the header set up before the activity is told the
		// shift is ready. Its reply is expected to call addShiftForUser or editShift, and those
		// need the header.
		bindViews(view);

		setupHeader(view);

		viewCreated = true;
		editShiftCallbacks.onShiftReady(shiftPosition, shift);

		// Analytics
		if (addingShift) {
			AnalyticsTracker.sendScreenView("Add Shift");
		} else {
			AnalyticsTracker.sendScreenView("Edit Shift");
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.time_clock_edit_shift_fragment;
	}

	// private
	private void bindViews(View rootView) {
		// roles
		rolesContainer = (LinearLayout)rootView.findViewById(R.id.roles_container);
		roleGridView = (GridView)rootView.findViewById(R.id.role_grid_view);

		// shift information
		shiftInfoContainer = (LinearLayout)rootView.findViewById(R.id.shift_info_container);
		clockInText = (TextView)rootView.findViewById(R.id.shift_info_clockin);
		clockOutText = (TextView)rootView.findViewById(R.id.shift_info_clockout);
		durationText = (TextView)rootView.findViewById(R.id.shift_info_duration);
		editShiftButton = (Button)rootView.findViewById(R.id.btn_shift_edit);
		editShiftButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));

		// shift edit panel
		shiftEditContainer = (LinearLayout)rootView.findViewById(R.id.shift_edit_container);
		shiftStartText = (TextView)rootView.findViewById(R.id.shift_start_date_time);
		shiftEndText = (TextView)rootView.findViewById(R.id.shift_end_date_time);
		shiftStartDatePicker = (DatePicker)rootView.findViewById(R.id.shift_start_date_picker);
		shiftStartTimePicker = (TimePicker)rootView.findViewById(R.id.shift_start_time_picker);
		shiftEndDatePicker = (DatePicker)rootView.findViewById(R.id.shift_end_date_picker);
		shiftEndTimePicker = (TimePicker)rootView.findViewById(R.id.shift_end_time_picker);
		cancelShiftButton = (Button)rootView.findViewById(R.id.btn_shift_cancel);
		saveShiftButton = (Button)rootView.findViewById(R.id.btn_shift_save);
		saveShiftButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));

		// shift breaks list panel
		breaksContainer = (LinearLayout)rootView.findViewById(R.id.breaks_list_container);
		breaksListView = (ListView)rootView.findViewById(R.id.breaks_list_view);
		addBreakButton = (Button)rootView.findViewById(R.id.btn_breaks_add);
		addBreakButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));

		// break edit panel
		breakEditContainer = (LinearLayout)rootView.findViewById(R.id.break_edit_container);
		breakStartText = (TextView)rootView.findViewById(R.id.break_start_date_time);
		breakEndText = (TextView)rootView.findViewById(R.id.break_end_date_time);
		breakStartDatePicker = (DatePicker)rootView.findViewById(R.id.break_start_date_picker);
		breakStartTimePicker = (TimePicker)rootView.findViewById(R.id.break_start_time_picker);
		breakEndDatePicker = (DatePicker)rootView.findViewById(R.id.break_end_date_picker);
		breakEndTimePicker = (TimePicker)rootView.findViewById(R.id.break_end_time_picker);
		deleteBreakButton = (Button)rootView.findViewById(R.id.btn_break_delete);
		deleteBreakButton.setTextColor(ButtonSelectors.scarletColors(getActivity()));
		cancelBreakButton = (Button)rootView.findViewById(R.id.btn_break_cancel);
		saveBreakButton = (Button)rootView.findViewById(R.id.btn_break_save);
		saveBreakButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));

		// cash tips panel
		cashTipsContainer = (LinearLayout)rootView.findViewById(R.id.cash_tips_container);
		cashTipsKeypadContainer = (CardView)rootView.findViewById(R.id.cash_tips_keypad_container);
		cashTipsRoleNotConfiguredText = (TextView)rootView.findViewById(R.id.cash_tips_role_not_configured);
		cashTipsAmountField = (EditText)rootView.findViewById(R.id.amount);
		NumberPadLayout cashTipsKeypad = (NumberPadLayout)rootView.findViewById(R.id.keypad);
		// Number pad presses arrive in onNumberPadClick and update the cash tips on the shift.
		cashTipsKeypad.setOnNumberPadClickListener(this);

		// buttons
		editShiftButton.setOnClickListener(this);
		cancelShiftButton.setOnClickListener(this);
		saveShiftButton.setOnClickListener(this);
		addBreakButton.setOnClickListener(this);
		deleteBreakButton.setOnClickListener(this);
		cancelBreakButton.setOnClickListener(this);
		saveBreakButton.setOnClickListener(this);

		// pickers
		bindPickers(shiftStartDatePicker, shiftStartTimePicker, EditPoint.ShiftStart);
		bindPickers(shiftEndDatePicker, shiftEndTimePicker, EditPoint.ShiftEnd);
		bindPickers(breakStartDatePicker, breakStartTimePicker, EditPoint.BreakStart);
		bindPickers(breakEndDatePicker, breakEndTimePicker, EditPoint.BreakEnd);

		// bind cash tips
		CurrencyTextWatcher cashTipsWatcher = new CurrencyTextWatcher(
				cashTipsAmountField,
				1,
				AppConstants.maxAmount,
				false,
				true,
				6);
		// The watcher reformats the field as currency on every change. The cursor is then placed
		// at the end so appended digits land after the existing text.
		cashTipsAmountField.addTextChangedListener(cashTipsWatcher);
		cashTipsAmountField.setSelection(cashTipsAmountField.getText().length());
	}

	/**
	 * Initialises one date/time picker pair to now in the app time zone and attaches listeners.
	 * Any later change refreshes the matching label through onPickerChanged. It also marks the
	 * shift-times or the break edit as dirty, depending on the point.
	 */
	private void bindPickers(DatePicker datePicker, TimePicker timePicker, final EditPoint point) {
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());

		DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				onPickerChanged(datePicker, timePicker, point);
				if (point == EditPoint.ShiftStart || point == EditPoint.ShiftEnd) {
					shiftTimesDirty = true;
				} else if (point == EditPoint.BreakStart || point == EditPoint.BreakEnd) {
					breakEditDirty = true;
				}
			}
		};
		datePicker.init(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				dateChangedListener);

		TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				onPickerChanged(datePicker, timePicker, point);
				if (point == EditPoint.ShiftStart || point == EditPoint.ShiftEnd) {
					shiftTimesDirty = true;
				} else if (point == EditPoint.BreakStart || point == EditPoint.BreakEnd) {
					breakEditDirty = true;
				}
			}
		};

		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);

		timePicker.setOnTimeChangedListener(timeChangedListener);
	}

	/**
	 * Re-reads the full date and time from both pickers of the pair, so a change to either one
	 * shows the combined value in the label.
	 */
	private void onPickerChanged(DatePicker datePicker, TimePicker timePicker, EditPoint point) {
		Date date = readPickerDateTime(datePicker, timePicker);

		switch (point) {
			case ShiftStart:
				setDateText(shiftStartText, date);
				break;
			case ShiftEnd:
				setDateText(shiftEndText, date);
				break;
			case BreakStart:
				setDateText(breakStartText, date);
				break;
			case BreakEnd:
				setDateText(breakEndText, date);
				break;
		}
	}

	/**
	 * Combines the date picker's day and the time picker's hour and minute in the app time zone.
	 * Example: a day picked with 14:05 gives 14:05:00.000 on that day. Seconds and milliseconds
	 * are zeroed in applyTime, so the result never depends on when it was read.
	 */
	private Date readPickerDateTime(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
		applyDate(datePicker, calendar);
		applyTime(timePicker, calendar);

		return calendar.getTime();
	}

	private Calendar applyDate(DatePicker datePicker, Calendar calendar) {
		int picked_year = datePicker.getYear();
		int picked_month = datePicker.getMonth();
		int picked_day = datePicker.getDayOfMonth();

		calendar.set(Calendar.YEAR, picked_year);
		calendar.set(Calendar.MONTH, picked_month);
		calendar.set(Calendar.DAY_OF_MONTH, picked_day);

		return calendar;
	}

	private Calendar applyTime(TimePicker timePicker, Calendar calendar) {
		int picked_hour;
		int picked_minute;

		picked_hour = timePicker.getCurrentHour();
		picked_minute = timePicker.getCurrentMinute();

		calendar.set(Calendar.HOUR_OF_DAY, picked_hour);
		calendar.set(Calendar.MINUTE, picked_minute);
		// Without these two resets the calendar would keep the current seconds and milliseconds
		// from getInstance. Two reads of the same picker values would then differ.
		calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

		return calendar;
	}

	/**
	 * A null date shows the shared empty placeholder instead of a formatted time.
	 */
	private void setDateText(TextView textView, Date date) {
		if (date != null) {
			textView.setText(TimeClockHelper.formatTimeAndDate(date));
		}
		else {
			textView.setText(getString(R.string.common_empty_placeholder));
		}
	}

	/**
	 * Moves the date picker to the date's calendar day in the app time zone.
	 */
	private void showDate(DatePicker datePicker, Date date) {
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
		calendar.setTime(date);
		datePicker.updateDate(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Moves the time picker to the date's hour and minute in the app time zone. Seconds are
	 * dropped because the picker only holds minutes.
	 */
	private void showTime(TimePicker timePicker, Date date) {
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
		calendar.setTime(date);

		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
	}

	/**
	 * The header's Cancel button goes through confirmCancel and its Done button goes through save.
	 * Both are gated by the debounce check, so a rapid double tap acts only once.
	 */
	private void setupHeader(View rootView) {
		header = (ContentHeader)rootView.findViewById(R.id.content_header);

		// setup cancel button
		header.showCancelButton();
		header.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDebouncedClickAllowed()) {
					confirmCancel();
				}
			}
		});

		// setup done button
		header.showDoneButton();
		header.getBtnDone().setText(getString(R.string.done));
		header.getBtnDone().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDebouncedClickAllowed()) {
					save();
				}
			}
		});
	}

	/**
	 * Clears the tabs and adds them again for the current user. The role tab exists only when the
	 * user has more than one role. Hours, breaks and cash tips are always added.
	 */
	private void setupHeaderTabs(boolean shouldShowRoleTab) {
		header.resetTabs(R.color.color_aqua);

		if (shouldShowRoleTab) {
			header.addTab(R.string.time_clock_edit_role, false, true, true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showRoleTab();
						}
					}
			);
		}

		header.addTab(R.string.time_clock_edit_hours, true, true, !shouldShowRoleTab, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHoursTab();
					}
				}
		);

		header.addTab(R.string.time_clock_edit_breaks, true, true, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBreaksTab();
					}
				}
		);

		header.addTab(R.string.time_clock_edit_cashtips, true, false, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCashTipsTab();
					}
				}
		);
	}

	/**
	 * Asks before leaving when anything was applied or when an edit panel holds unapplied picker
	 * changes. Confirming ends editing without saving anything, because nothing is stored until
	 * onShiftSaved.
	 */
	private void confirmCancel() {
		if (roleChanged || shiftTimesChanged || shiftTimesDirty || breaksChanged || breakEditDirty || cashTipsChanged) {
			confirmDialog(getString(R.string.time_clock_edit_cancel_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editShiftCallbacks.onEditFinished();
				}
			});
		}
		else {
			editShiftCallbacks.onEditFinished();
		}
	}

	/**
	 * Only the applied *Changed flags count here. Picker moves that were never applied with a
	 * panel's save button are not read, so Done with unsaved picker changes keeps the last applied
	 * times. With nothing applied it just finishes.
	 */
	private void save() {
		if (roleChanged || shiftTimesChanged || breaksChanged || cashTipsChanged) {
			Date now = new Date();

			if (addingShift) {
				shift.setCreationDateTime(now);
			}

			shift.setRevisionDateTime(now);
			shift.setRegisterId(AppSettings.getRegisterId());

			// Recomputes the totals from the working shift's times and breaks using the store's
			// break and overtime settings. Each value comes back as a formatted string, and that
			// string is parsed into a BigDecimal for the shift.
			ShiftSummaryHours hours = new ShiftSummaryHours(
					shift,
					TimeClockHelper.isAllBreaksPaid(),
					TimeClockHelper.getPaidBreaksThreshold(),
					TimeClockHelper.isDailyOvertimeEnabled(),
					TimeClockHelper.getDailyHoursBeforeOvertime());

			shift.setTotalPaidHours(new BigDecimal(hours.getFormattedPaidHours()));
			shift.setTotalUnpaidHours(new BigDecimal(hours.getFormattedUnpaidHours()));
			shift.setTotalHours(new BigDecimal(hours.getFormattedTotalHours()));
			shift.setTotalBreakHours(new BigDecimal(hours.getFormattedTotalBreakHours()));
			shift.setPaidRegularHours(new BigDecimal(hours.getFormattedPaidRegularHours()));
			shift.setPaidDailyOvertimeHours(new BigDecimal(hours.getFormattedPaidDailyOvertimeHours()));

			// The totals are already set before this check. A failed check shows a toast and
			// leaves the screen open, with the shift still holding those totals.
			if (validateShift()) {
				if (shift.getShiftBreaks() != null && shift.getShiftBreaks().size() > 0) {
					for (ShiftBreak shiftBreak : shift.getShiftBreaks()) {
						// close any open break at the shift's clock-out time
						if (shiftBreak.getOffBreakDateTime() == null) {
							shiftBreak.setOffBreakDateTime(shift.getClockOutDateTime());
						}
					}
				}
				else {
					// An empty break list is stored as null. Any later edit in this session goes
					// through showBreaksTab and saveBreak, which use this list directly.
					shift.setShiftBreaks(null);
				}

				editShiftCallbacks.onShiftSaved(shift, addingShift);
			}
		}
		else {
			editShiftCallbacks.onEditFinished();
		}
	}

	// on click
	@Override
	public void onClick(View v) {
		// Each button below opens or commits one panel. The add-break button passes -1 and no
		// break, so the edit panel opens as a new entry.
		if (isDebouncedClickAllowed()) {
			if (v == editShiftButton) {
				showEditShift();
			}
			else if (v == cancelShiftButton) {
				onShiftEditCancel();
			}
			else if (v == saveShiftButton) {
				saveShiftEdit();
			}
			else if (v == addBreakButton) {
				showBreakEdit(-1, null);
			}
			else if (v == deleteBreakButton) {
				deleteBreak();
			}
			else if (v == cancelBreakButton) {
				cancelBreakEdit();
			}
			else if (v == saveBreakButton) {
				saveBreak();
			}
		}
	}

	/**
	 * Tabs share one content area, so every tab first hides all panels and then shows its own one
	 * after filling it.
	 */
	private void showRoleTab() {
		header.setTabSelected(R.string.time_clock_edit_role);

		hideAllPanels();

		populateRoles();

		rolesContainer.setVisibility(View.VISIBLE);
	}

	private void showHoursTab() {
		header.setTabSelected(R.string.time_clock_edit_hours);

		hideAllPanels();

		showShiftSummary();

		shiftInfoContainer.setVisibility(View.VISIBLE);
	}

	// show / save shiftEdit time
	private void showEditShift() {
		// Each hours edit starts fresh from the shift's current times.
		hideAllPanels();

		fillShiftPickers();
		// Filling the pickers moves them, and that can fire their change listeners and set
		// shiftTimesDirty. The flag is cleared afterwards so that just opening the panel does not
		// count as an edit.
		shiftTimesDirty = false;

		shiftEditContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Goes back to the hours summary, asking first if the pickers were moved. The shift's stored
	 * times are left untouched either way.
	 */
	private void onShiftEditCancel() {
		if (shiftTimesDirty) {
			confirmDialog(getString(R.string.time_clock_edit_cancel_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					shiftTimesDirty = false;
					showHoursTab();
				}
			});
		}
		else {
			showHoursTab();
		}
	}

	/**
	 * Only a passing validation writes the picker times into the shift. shiftTimesChanged then
	 * makes save treat the edit as real.
	 */
	private void saveShiftEdit() {
		if (validateShiftEdit()) {
			Date clockInDate = readPickerDateTime(shiftStartDatePicker, shiftStartTimePicker);
			Date clockOutDate = readPickerDateTime(shiftEndDatePicker, shiftEndTimePicker);

			shift.setClockInDateTime(clockInDate);
			shift.setClockOutDateTime(clockOutDate);

			shiftTimesDirty = false;
			shiftTimesChanged = true;

			showHoursTab();
			DeviceHelper.showToast(getString(R.string.time_clock_edit_clock_in_clock_out_added), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Checks the picked times in order and stops at the first failure, showing an alert. Clock-out
	 * must be on the clock-in day and after clock-in. The breaks must fit inside the new times.
	 * The new span must not overlap another of this user's shifts on that date. Returns true only
	 * when every check passes.
	 */
	private boolean validateShiftEdit() {
		Date clockInDate = readPickerDateTime(shiftStartDatePicker, shiftStartTimePicker);
		Date clockOutDate = readPickerDateTime(shiftEndDatePicker, shiftEndTimePicker);

		// Example: clock-in at 22:00 and clock-out at 01:30 the next day fails here, even though
		// clock-out is later. Shifts are limited to a single calendar day.
		if (!dayInterval(clockInDate).contains(new org.joda.time.DateTime(clockOutDate))) {
			showError(String.format(
				getString(R.string.time_clock_invalid_shift_same_day),
				TimeClockHelper.formatTimeAndDate(clockInDate),
				TimeClockHelper.formatTimeAndDate(clockOutDate)
			));
			return false;
		}
		// Equal times fail too. A clock-in of 09:00 with a clock-out of 09:00 is rejected, so a
		// shift is never empty.
		if (!new org.joda.time.DateTime(clockInDate).isBefore(new org.joda.time.DateTime(clockOutDate))) {
			showError(String.format(
				getString(R.string.time_clock_invalid_shift_clock_in_before_clock_out),
				TimeClockHelper.formatTimeAndDate(clockInDate),
				TimeClockHelper.formatTimeAndDate(clockOutDate)
			));
			return false;
		}
		if (!new org.joda.time.DateTime(clockOutDate).isAfter(new org.joda.time.DateTime(clockInDate))) {
			showError(String.format(
				getString(R.string.time_clock_invalid_shift_clock_in_before_clock_out),
				TimeClockHelper.formatTimeAndDate(clockOutDate),
				TimeClockHelper.formatTimeAndDate(clockInDate)
			));
			return false;
		}
		// Each break's start and end both feed into the earliest and latest break time. The new
		// clock-in must not come after the earliest of them, and the new clock-out must not come
		// before the latest.
		if (shift.getShiftBreaks() != null) {
			// Example: breaks 10:00–10:15 and 13:00 with no end give earliest 10:00 and latest
			// 13:00. A clock-in of 10:05 or a clock-out of 12:30 would then be rejected.
			Date firstBreakTime = null;
			Date lastBreakTime = null;

			for (ShiftBreak breakEntry : shift.getShiftBreaks()) {
				if (breakEntry.getOnBreakDateTime() != null) {
					if (firstBreakTime == null) {
						firstBreakTime = breakEntry.getOnBreakDateTime();
					}
					else {
						if (new org.joda.time.DateTime(breakEntry.getOnBreakDateTime()).isBefore(new org.joda.time.DateTime(firstBreakTime))) {
							firstBreakTime = breakEntry.getOnBreakDateTime();
						}
					}
					if (lastBreakTime == null) {
						lastBreakTime = breakEntry.getOnBreakDateTime();
					}
					else {
						if (new org.joda.time.DateTime(breakEntry.getOnBreakDateTime()).isAfter(new org.joda.time.DateTime(lastBreakTime))) {
							lastBreakTime = breakEntry.getOnBreakDateTime();
						}
					}
				}

				if (breakEntry.getOffBreakDateTime() != null) {
					if (firstBreakTime == null) {
						firstBreakTime = breakEntry.getOffBreakDateTime();
					}
					else {
						if (new org.joda.time.DateTime(breakEntry.getOffBreakDateTime()).isBefore(new org.joda.time.DateTime(firstBreakTime))) {
							firstBreakTime = breakEntry.getOffBreakDateTime();
						}
					}
					if (lastBreakTime == null) {
						lastBreakTime = breakEntry.getOffBreakDateTime();
					}
					else {
						if (new org.joda.time.DateTime(breakEntry.getOffBreakDateTime()).isAfter(new org.joda.time.DateTime(lastBreakTime))) {
							lastBreakTime = breakEntry.getOffBreakDateTime();
						}
					}
				}
			}

			if (firstBreakTime != null) {
				if (new org.joda.time.DateTime(clockInDate).isAfter(new org.joda.time.DateTime(firstBreakTime))) {
					showError(String.format(
						getString(R.string.time_clock_invalid_shift_clock_in_before_break),
						TimeClockHelper.formatTimeAndDate(clockInDate),
						TimeClockHelper.formatTimeAndDate(firstBreakTime)
					));
					return false;
				}
			}

			if (lastBreakTime != null) {
				if (new org.joda.time.DateTime(clockOutDate).isBefore(new org.joda.time.DateTime(lastBreakTime))) {
					showError(String.format(
						getString(R.string.time_clock_invalid_shift_clock_out_after_break),
						TimeClockHelper.formatTimeAndDate(clockOutDate),
						TimeClockHelper.formatTimeAndDate(lastBreakTime)
					));
					return false;
				}
			}
		}

		// Validate against other shifts for the day
		List<Shift> shiftsForDate = TimeClockHelper.getShiftsForDate(clockInDate, shift.getUserId(), false);

		// interval of the edited shift
		org.joda.time.Interval shiftInterval = new org.joda.time.Interval(
				new org.joda.time.DateTime(clockInDate),
				new org.joda.time.DateTime(clockOutDate));

		// Other shifts are compared by shift number, so the one being edited never conflicts with
		// its own stored copy. A shift with no clock-out is treated as running to the end of its
		// clock-in day.
		for (Shift shiftForDate : shiftsForDate) {
			if (shift.getShiftNumber() != shiftForDate.getShiftNumber()) {
				org.joda.time.DateTime shiftForDateMax = shiftForDate.getClockOutDateTime() != null ?
						new org.joda.time.DateTime(shiftForDate.getClockOutDateTime()) :
						new org.joda.time.DateTime(shiftForDate.getClockInDateTime()).plusDays(1).withTimeAtStartOfDay().minusMillis(1);
				org.joda.time.Interval shiftForDateInterval = new org.joda.time.Interval(new org.joda.time.DateTime(shiftForDate.getClockInDateTime()), shiftForDateMax);

				// Joda intervals are half-open, so shifts that only touch, such as one ending at
				// 12:00 and another starting at 12:00, do not count as overlapping.
				if (shiftForDateInterval.overlaps(shiftInterval)) {
					showError(String.format(
							getString(R.string.time_clock_invalid_shift_overlap),
							TimeClockHelper.formatTimeAndDate(shiftInterval.getStart().toDate()),
							TimeClockHelper.formatTimeAndDate(shiftInterval.getEnd().toDate()),
							TimeClockHelper.formatTimeAndDate(shiftForDateInterval.getStart().toDate()),
							TimeClockHelper.formatTimeAndDate(shiftForDateInterval.getEnd().toDate())
					));
					return false;
				}
			}
		}

		return true;
	}

	// show breaks list / edit
	private void showBreaksTab() {
		header.setTabSelected(R.string.time_clock_edit_breaks);

		hideAllPanels();

		populateBreaks();

		breaksContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Index -1 marks a new break, and the delete button is hidden for it because there is nothing
	 * to remove. breakEditDirty is cleared after the pickers are filled for the same reason as in
	 * showEditShift.
	 */
	private void showBreakEdit(int breakIndex, ShiftBreak shiftBreak) {
		editingBreakIndex = breakIndex;

		if (breakIndex == -1) {
			deleteBreakButton.setVisibility(View.GONE);
		}
		else {
			deleteBreakButton.setVisibility(View.VISIBLE);
		}

		hideAllPanels();

		fillBreakPickers(shiftBreak);
		breakEditDirty = false;

		breakEditContainer.setVisibility(View.VISIBLE);
	}

	private void deleteBreak() {
		confirmDialog(getString(R.string.time_clock_edit_break_delete_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes by the position remembered when the break was opened from the list. The
				// button is only visible for an existing break, so the index here is never -1.
				shift.getShiftBreaks().remove(editingBreakIndex);
				breaksChanged = true;
				breakEditDirty = false;

				showBreaksTab();
			}
		});
	}

	private void cancelBreakEdit() {
		if (breakEditDirty) {
			confirmDialog(getString(R.string.time_clock_edit_cancel_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					breakEditDirty = false;
					showBreaksTab();
				}
			});
		}
		else {
			showBreaksTab();
		}
	}

	/**
	 * Any edit replaces the old entry with a new ShiftBreak under a fresh unique number, rather
	 * than changing the stored break in place.
	 */
	private void saveBreak() {
		if (validateBreak()) {
			ShiftBreak shiftBreak = new ShiftBreak();
			shiftBreak.setShiftBreakNumber(UniqueNumberGenerator.next());
			shiftBreak.setShiftNumber(shift.getShiftNumber());

			Date breakTime = readPickerDateTime(breakStartDatePicker, breakStartTimePicker);
			shiftBreak.setOnBreakDateTime(breakTime);
			breakTime = readPickerDateTime(breakEndDatePicker, breakEndTimePicker);
			shiftBreak.setOffBreakDateTime(breakTime);

			// For an edit, the old break is removed at its list position before the new one is
			// added, so the list never holds both.
			if (editingBreakIndex != -1) {
				shift.getShiftBreaks().remove(editingBreakIndex);
			}

			shift.getShiftBreaks().add(shiftBreak);
			// After adding, the list is put in the reverse of ShiftBreak's natural order, so the
			// list view shows the breaks in that order whatever order they were entered in.
			Collections.sort(shift.getShiftBreaks());
			Collections.reverse(shift.getShiftBreaks());

			breakEditDirty = false;
			breaksChanged = true;

			showBreaksTab();
			DeviceHelper.showToast(getString(R.string.time_clock_edit_break_added), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The bounds allowed for a break come from the shift's applied clock times. A missing end is
	 * filled up to the day boundary. Example: with only a 09:00 clock-in, any break from 09:00 to
	 * 23:59:59.999 of that day fits. With neither time set, the day of the picked break start is
	 * used. Returns false and shows an alert on the first failed check.
	 */
	private boolean validateBreak() {
		Date breakStartDate = readPickerDateTime(breakStartDatePicker, breakStartTimePicker);
		Date breakEndDate = readPickerDateTime(breakEndDatePicker, breakEndTimePicker);

		Date clockInDate = shift.getClockInDateTime();
		Date clockOutDate = shift.getClockOutDateTime();
		org.joda.time.Interval shiftInterval;

		if (clockInDate != null && clockOutDate != null) {
			shiftInterval = new org.joda.time.Interval(new org.joda.time.DateTime(clockInDate), new org.joda.time.DateTime(clockOutDate));
		}
		else if (clockInDate != null) {
			shiftInterval = new org.joda.time.Interval(new org.joda.time.DateTime(clockInDate), new org.joda.time.DateTime(clockInDate).plusDays(1).withTimeAtStartOfDay().minusMillis(1));
		}
		else if (clockOutDate != null) {
			shiftInterval = new org.joda.time.Interval(new org.joda.time.DateTime(clockOutDate).withTimeAtStartOfDay(), new org.joda.time.DateTime(clockOutDate));
		}
		else {
			shiftInterval = new org.joda.time.Interval(new org.joda.time.DateTime(breakStartDate).withTimeAtStartOfDay(), new org.joda.time.DateTime(breakStartDate).plusDays(1).withTimeAtStartOfDay().minusMillis(1));
		}

		// A break whose start equals its end passes this check. Only a start after the end is
		// rejected. This also keeps the break interval built below from having its end before its
		// start.
		if (new org.joda.time.DateTime(breakStartDate).isAfter(new org.joda.time.DateTime(breakEndDate))) {
			showError(String.format(
					getString(R.string.time_clock_invalid_break_start_before_break_end),
					TimeClockHelper.formatTimeAndDate(breakStartDate),
					TimeClockHelper.formatTimeAndDate(breakEndDate)
			));
			return false;
		}

		org.joda.time.Interval breakInterval = new org.joda.time.Interval(new org.joda.time.DateTime(breakStartDate), new org.joda.time.DateTime(breakEndDate));
		// Joda's contains needs the break to start at or after the shift start and to end no later
		// than the shift end.
		if (!shiftInterval.contains(breakInterval)) {
			showError(String.format(
					getString(R.string.time_clock_invalid_break_within_shift),
					TimeClockHelper.formatTimeAndDate(breakInterval.getStart().toDate()),
					TimeClockHelper.formatTimeAndDate(breakInterval.getEnd().toDate()),
					TimeClockHelper.formatTimeAndDate(shiftInterval.getStart().toDate()),
					TimeClockHelper.formatTimeAndDate(shiftInterval.getEnd().toDate())
			));
			return false;
		}

		// the break must not start before the shift does
		if (new org.joda.time.DateTime(breakStartDate).isBefore(shiftInterval.getStart())) {
			showError(String.format(
					getString(R.string.time_clock_invalid_break_after_clock_in),
					TimeClockHelper.formatTimeAndDate(breakStartDate),
					TimeClockHelper.formatTimeAndDate(shiftInterval.getStart().toDate())
			));
			return false;
		}

		if (shift.getShiftBreaks() != null) {
			for (ShiftBreak shiftBreak : shift.getShiftBreaks()) {
				// Compares against every stored break except the one being edited, matched by
				// break number. When the edited break carries -21 from fillBreakPickers, no stored
				// break is compared. A new break, with editingBreak null, is checked against all
				// of them.
				if (editingBreak == null || (editingBreak.getShiftBreakNumber() != shiftBreak.getShiftBreakNumber() && editingBreak.getShiftBreakNumber() != -21L)) {
					// a break without an end is treated as lasting until the end of its day
					org.joda.time.DateTime shiftBreakMax = shiftBreak.getOffBreakDateTime() != null ?
							new org.joda.time.DateTime(shiftBreak.getOffBreakDateTime()) :
							new org.joda.time.DateTime(shiftBreak.getOnBreakDateTime()).plusDays(1).withTimeAtStartOfDay().minusMillis(1);
					org.joda.time.Interval shiftBreakInterval = new org.joda.time.Interval(new org.joda.time.DateTime(shiftBreak.getOnBreakDateTime()), shiftBreakMax);

					if (shiftBreakInterval.overlaps(breakInterval)) {
						showError(String.format(
								getString(R.string.time_clock_invalid_break_overlap),
								TimeClockHelper.formatTimeAndDate(breakInterval.getStart().toDate()),
								TimeClockHelper.formatTimeAndDate(breakInterval.getEnd().toDate()),
								TimeClockHelper.formatTimeAndDate(shiftBreakInterval.getStart().toDate()),
								TimeClockHelper.formatTimeAndDate(shiftBreakInterval.getEnd().toDate())
						));
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * One OK alert used by every validation failure, with no action on dismiss.
	 */
	private void showError(String message) {
		DialogHelper.showTitledAlertWithButton(getActivity(), getString(R.string.alert), message, getString(R.string.ok), null);
	}

	private void showCashTipsTab() {
		header.setTabSelected(R.string.time_clock_edit_cashtips);

		hideAllPanels();

		fillCashTips();

		cashTipsContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNumberPadClick(int key) {
		// 14 is the backspace key, 15 the double zero key
		if (key == 14) {
			// Sends a soft-keyboard delete key to the field, so removing the last character goes
			// through the same path as typing and the currency watcher reformats it.
			KeyEvent backspace = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			cashTipsAmountField.dispatchKeyEvent(backspace);
		}
		else if (key == 15) {
			cashTipsAmountField.append("00");
		}
		else {
			cashTipsAmountField.append(String.valueOf(key));
		}

		// The amount is parsed from the field after the watcher has reformatted it. Blank text
		// clears the tips to null instead of setting zero.
		String cashTipsAmountString = cashTipsAmountField.getText().toString().trim();
		if (!TextUtils.isEmpty(cashTipsAmountString)) {
			shift.setCashTips(CurrencyFormatter.parse(cashTipsAmountString));
		}
		else {
			shift.setCashTips(null);
		}

		// Set on every key press, even one that leaves the amount as it was, so the next Done
		// click runs the save path.
		cashTipsChanged = true;
	}

	// private
	private void hideAllPanels() {
		// Each of these six panels belongs to one tab or edit view. Hiding all of them first
		// leaves at most one visible.
		rolesContainer.setVisibility(View.GONE);
		shiftInfoContainer.setVisibility(View.GONE);
		shiftEditContainer.setVisibility(View.GONE);
		breaksContainer.setVisibility(View.GONE);
		breakEditContainer.setVisibility(View.GONE);
		cashTipsContainer.setVisibility(View.GONE);
	}

	/**
	 * Lists the user's roles, each marked selected when its id matches the shift's role, and
	 * sorted by RoleItem's natural order. A new adapter and click listener are installed on every
	 * visit to the role tab.
	 */
	private void populateRoles() {
		List<RoleResponseDto> roles = TimeClockHelper.getUserRoles(shift.getUserId());
		List<RoleItem> roleItems = new ArrayList<>();

		for (RoleResponseDto role : roles) {
			boolean isSelected = false;

			if (shift.getRoleId() == role.getId()) {
				isSelected = true;
			}

			roleItems.add(new RoleItem(role, isSelected));
		}

		Collections.sort(roleItems);

		final RoleAdapter roleAdapter = new RoleAdapter(getActivity(), roleItems);
		roleGridView.setAdapter(roleAdapter);
		roleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap updates the adapter's selection at once and copies the role's id and name
				// into the shift, along with the user's pay rate for that role.
				RoleItem roleItem = (RoleItem)roleAdapter.getItem(position);

				roleAdapter.clearSelection();
				roleAdapter.selectPosition(position);

				if (roleItem != null) {
					shift.setRoleId(roleItem.getRole().getId());
					shift.setRoleName(roleItem.getRole().getName());
					shift.setPayRate(TimeClockHelper.getPayRate(shift.getUserId(), shift.getRoleId()));
				}

				// Set even when the already-selected role is tapped again, so save still runs.
				roleChanged = true;
			}
		});
	}

	/**
	 * Each missing clock time shows the placeholder. A duration is shown only when both times
	 * exist.
	 */
	private void showShiftSummary() {
		Date clockInDate = shift.getClockInDateTime();
		Date clockOutDate = shift.getClockOutDateTime();

		if (clockInDate != null) {
			setDateText(clockInText, shift.getClockInDateTime());
		}
		else {
			clockInText.setText(getString(R.string.common_empty_placeholder));
		}

		if (clockOutDate != null) {
			setDateText(clockOutText, shift.getClockOutDateTime());
		}
		else {
			clockOutText.setText(getString(R.string.common_empty_placeholder));
		}

		if (clockInDate != null && clockOutDate != null) {
			durationText.setText(TimeClockSummaryHours.getFormattedTotalHours(clockInDate, clockOutDate));
		}
		else {
			durationText.setText(getString(R.string.common_empty_placeholder));
		}
	}

	/**
	 * Missing clock times fall back to the current moment, so the pickers always have a value even
	 * for a brand-new shift.
	 */
	private void fillShiftPickers() {
		Date clockInDate = shift.getClockInDateTime();
		Date clockOutDate = shift.getClockOutDateTime();

		if (clockInDate == null) {
			clockInDate = new Date();
		}

		showDate(shiftStartDatePicker, clockInDate);
		showTime(shiftStartTimePicker, clockInDate);

		if (clockOutDate == null) {
			clockOutDate = new Date();
		}

		showDate(shiftEndDatePicker, clockOutDate);
		showTime(shiftEndTimePicker, clockOutDate);
	}

	/**
	 * A new adapter is built over the shift's live list on every visit, so changes from saveBreak
	 * or deleteBreak show up when the tab reopens.
	 */
	private void populateBreaks() {
		breaksAdapter = new ShiftBreakAdapter(getActivity(), shift.getShiftBreaks());

		breaksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShiftBreak shiftBreak = (ShiftBreak)breaksAdapter.getItem(position);

				showBreakEdit(position, shiftBreak);
			}
		});

		breaksListView.setAdapter(breaksAdapter);
	}

	/**
	 * Records the break being edited for validateBreak. A break whose number is 0 or -1 is given
	 * -21 on the stored object itself. Missing start or end times default to the shift's clock-in
	 * or clock-out, then to the other clock time, then to now.
	 */
	private void fillBreakPickers(ShiftBreak shiftBreak) {
		Date breakStartDate = null;
		Date breakEndDate = null;

		if (shiftBreak != null) {
			editingBreak = shiftBreak;
			if (shiftBreak.getShiftBreakNumber() == 0L || shiftBreak.getShiftBreakNumber() == -1L) {
				shiftBreak.setShiftBreakNumber(-21L);
			}
			breakStartDate = shiftBreak.getOnBreakDateTime();
			breakEndDate = shiftBreak.getOffBreakDateTime();
		}
		else {
			editingBreak = null;
		}

		// A new break starts at clock-in and ends at clock-out, which is a span validateBreak
		// always accepts until the pickers are moved.
		if (breakStartDate == null) {
			if (shift.getClockInDateTime() != null) {
				breakStartDate = shift.getClockInDateTime();
			}
			else if (shift.getClockOutDateTime() != null) {
				breakStartDate = shift.getClockOutDateTime();
			}
			else {
				breakStartDate = new Date();
			}
		}

		showDate(breakStartDatePicker, breakStartDate);
		showTime(breakStartTimePicker, breakStartDate);

		if (breakEndDate == null) {
			if (shift.getClockOutDateTime() != null) {
				breakEndDate = shift.getClockOutDateTime();
			}
			else if (shift.getClockInDateTime() != null) {
				breakEndDate = shift.getClockInDateTime();
			}
			else {
				breakEndDate = new Date();
			}
		}

		showDate(breakEndDatePicker, breakEndDate);
		showTime(breakEndTimePicker, breakEndDate);
	}

	/**
	 * The keypad is shown only when the shift's role accepts tips. It starts from the stored tips
	 * or a formatted zero. Any other role, or an unknown role id, shows only the not-configured
	 * message.
	 */
	private void fillCashTips() {
		RoleResponseDto role = TimeClockHelper.getRoleById(shift.getRoleId());

		if (role != null && role.isAcceptsTips()) {
			if (shift.getCashTips() != null) {
				cashTipsAmountField.setText(CurrencyFormatter.format(false, shift.getCashTips()));
			}
			else {
				cashTipsAmountField.setText(CurrencyFormatter.format(false, BigDecimal.ZERO));
			}

			cashTipsRoleNotConfiguredText.setVisibility(View.GONE);
			cashTipsKeypadContainer.setVisibility(View.VISIBLE);
		}
		else {
			cashTipsKeypadContainer.setVisibility(View.GONE);
			cashTipsRoleNotConfiguredText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks only what save needs: a role id above zero, a clock-in time and a clock-out time. The
	 * first missing one shows a toast and returns false.
	 */
	private boolean validateShift() {
		boolean isValidated = false;

		if (shift.getRoleId() <= 0) {
			DeviceHelper.showToast("You must select a role", Toast.LENGTH_SHORT);
		}
		else if (shift.getClockInDateTime() == null) {
			DeviceHelper.showToast("You must select a clock-in time", Toast.LENGTH_SHORT);
		}
		else if (shift.getClockOutDateTime() == null) {
			DeviceHelper.showToast("You must select a clock-out time", Toast.LENGTH_SHORT);
		}
		else {
			isValidated = true;
		}

		return isValidated;
	}

	/**
	 * The confirm listener runs only on Yes. No dismisses the dialog with no action, so the
	 * caller's state stays as it was.
	 */
	private void confirmDialog(String message, DialogInterface.OnClickListener confirmClickListener) {
		String title = getString(R.string.please_confirm);
		String yesText = getString(R.string.yes);
		String noText = getString(R.string.no);

		DialogHelper.showTwoButtonAlert(getActivity(), title, message, yesText, confirmClickListener, noText, null);
	}
}
