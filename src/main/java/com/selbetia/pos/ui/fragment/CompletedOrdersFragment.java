/*
 * Shows completed transactions under a menu of filter options and lets the user search them by
 * order number or by date range. mSelectedOptionText holds the string resource id of the chosen
 * option. buildTransactionRequest turns that id, plus the search fields, into a TransactionQuery,
 * and the inherited restartTransactionList loader runs it. The result comes back through
 * showTransactionList or showEmptyState, which render the rows, and row selections are reported to
 * the host through CompletedOrdersCallbacks. When isRestrictedMode() is true, the options are a
 * swipeable tab strip and dates come from a dialog; otherwise the options are a grid list and the
 * dates come from inline date and time pickers. onContentViewReady must have built the option
 * adapters first; until then the public entry points log and return.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.tasks.TransactionSyncTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BackgroundSync;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionSortType;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.ui.adapters.CompletedOrdersAdapter;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.GridMenuRecyclerAdapter;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.dialogs.DateTimePickerDialog;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.selbetia.pos.ui.views.TabViewFactory;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Builds on TransactionListFragment: it uses the inherited restartTransactionList,
 * restartTransactionDetail, destroyLoader and isDebouncedClickAllowed, and overrides setLoading,
 * showTransactionList, showEmptyState, showEmptyTransactionList and showCart to render what those
 * loaders produce.
 */
public class CompletedOrdersFragment extends TransactionListFragment
{
	public static final String TAG = CompletedOrdersFragment.class.getName();
	/**
	 * Loader id for the transaction list. Every option change, search, refresh and long-click
	 * re-mark restarts this same id, so only one list query is live at a time.
	 */
	private static final int QUERY_ID = 103;
	/**
	 * Separate loader id for the single transaction picked in the list, so loading its detail does
	 * not replace the list query.
	 */
	private static final int QUERY_ID_DETAIL = 104;

	private RelativeLayout mQuarantinedHeader;
	private RelativeLayout mHeaderBackContainer;
	private RelativeLayout mDateRangeContainer;
	private LinearLayout mSearchOrderNumberContainer;
	private LinearLayout mProgressContainer;
	private RecyclerView mOrderOptionsListView;
	private RecyclerView mOrderListView;
	private GridMenuRecyclerAdapter mOrderOptionsAdapter;
	/**
	 * Despite its name, this adapter shows the list for every option, not only quarantine.
	 * showTransactionList creates it on first data, and onDestroyView sets it back to null so the
	 * next view gets a fresh adapter bound to the new RecyclerView.
	 */
	private CompletedOrdersAdapter mQuarantinedOrderListAdapter;

	private CardView mHeaderRow;
	private View mSearchContainer;
	private TextView mHeaderBackText;
	private TextView mOrderDetails;
	private TextView mServerTypeHeader;
	private TextView mSearchHeaderText;
	private TextView mQuarantineStatusText;
	private TextView mFromDateText;
	private TextView mToDateText;

	private Button mQuarantineRetryButton;
	private Button mSearchOrdersButton;
	private Button mSearchDateRangeButton;
	private Button mSearchBackButton;
	private EditText mSearchItemsEditText;
	private ImageView mClearButton;
	private ViewGroup mTabFactoryContainer;

	private SwipeMenuLayout mSwipeMenuLayout;
	private CustomTabAdapter mCustomTabAdapter;

	/**
	 * String resource id of the selected option, or -1 when none is chosen. The switches in
	 * loadForCurrentOption and buildTransactionRequest key on it, and it is passed as-is to
	 * setSelectedPosition and findPositionById, which matches the ordinal that buildMenuItems
	 * gives each menu item.
	 */
	private int mSelectedOptionText = -1;

	/**
	 * The host activity, set in onAttach only if the activity implements CompletedOrdersCallbacks;
	 * if the cast fails, the failure is only logged.
	 */
	private CompletedOrdersCallbacks mCallbacks;

	/* Search Params */
	private SearchMode mSearchMode;
	/**
	 * Lower bound of the date range search. In restricted mode the dialog is its only source;
	 * otherwise performDateRangeSearch and updateSearchMode recompute it from the pickers.
	 */
	private Date mFromDate;
	/**
	 * Upper bound of the date range, kept the same way as mFromDate; a search is rejected when the
	 * lower bound is after this one.
	 */
	private Date mToDate;
	/**
	 * Trimmed text of the last order number search. The back buttons set it to "", and
	 * refreshResults then skips reloading the search option.
	 */
	private String mOrderNumberQuery;
	/**
	 * True between startSearch and endSearch; the host reads it through isSearchActive.
	 */
	private boolean mSearchActive;
	/**
	 * Subtitle text given to the last startSearch call, kept for getSearchText.
	 */
	private String mSearchText;

	/* Date/Time Formatting */
	private SimpleDateFormat mDateFormat;
	/**
	 * The four picker fields are bound only when isRestrictedMode() is false; in restricted mode
	 * they stay null and the date code paths do not touch them.
	 */
	private DatePicker mFromPicker;
	private DatePicker mToPicker;
	private TimePicker mFromTimePicker;
	private TimePicker mToTimePicker;
	/**
	 * Listeners built once in createPickerListeners. Each one combines its own picker's value with
	 * the other picker on the same side (From or To) to rebuild a full date and time.
	 */
	private OnDateChangedListener mFromDateChangeListener;
	private OnDateChangedListener mToDateChangeListener;
	private OnTimeChangedListener mFromTimeChangeListener;
	private OnTimeChangedListener mToTimeChangeListener;

	private ImageView mScannerToggleButton;
	/**
	 * Color resource id chosen by setTabColor. addTab uses it for new tabs and updateTabs uses it
	 * to highlight the active one.
	 */
	private int mSelectedColor;

	public static CompletedOrdersFragment newInstance()
	{
		// Takes no arguments. All state starts at its field defaults, and setup happens in
		// onAttach and onContentViewReady.
		return new CompletedOrdersFragment();
	}

	public void selectDefault(boolean resetCurrentSelection)
	{
		// Both branches follow the same steps. They differ only in how the choice is shown:
		// restricted mode scrolls the tab strip to the option, and the grid mode marks it on
		// mOrderOptionsAdapter.
		if(isRestrictedMode())
		{
			// The adapter for the current mode is created in setupOrderList, so a call before the
			// view exists is logged and ignored.
			if(mCustomTabAdapter == null)
			{
				PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
				return;
			}

			// A reset prefers quarantine when the user holds TransactionsViewQuarantine, and
			// returns at once so the fallback below cannot replace it. Without the permission, the
			// selection is wiped to -1 so that the fallback applies.
			if(resetCurrentSelection)
			{
				/* Select Quarantine if permission present */
				if(UserHelper.hasPermission(Permission.TransactionsViewQuarantine))
				{
					PosLogger.logConfigWithTag(TAG, "defaulting to quarantine");
					mSelectedOptionText = R.string.completed_order_option_quarantine;
					mOrderOptionsListView.scrollToPosition(mCustomTabAdapter.findPositionById(mSelectedOptionText));
					loadForCurrentOption(true);
					return;
				}
				else
				{
					mSelectedOptionText = -1;
				}
			}

			// Examples: reset=false with quarantine still selected falls through to All Orders,
			// while reset=false with Refunded selected skips this block and only reloads Refunded
			// at the bottom.
			if(mSelectedOptionText == -1 || mSelectedOptionText == R.string.completed_order_option_quarantine)
			{
				PosLogger.logConfigWithTag(TAG, "nothing (or quarantine) selected, loading default");
				/* Quarantine Permission missing or not valid, so select All Orders */
				mSelectedOptionText = R.string.completed_order_option_all_orders;
				mOrderOptionsListView.scrollToPosition(mCustomTabAdapter.findPositionById(mSelectedOptionText));
				loadForCurrentOption(true);
				return;
			}
		}
		else
		{
			// Grid-mode guard. mOrderOptionsAdapter is null until setupOrderList runs in the
			// non-restricted branch.
			if(mOrderOptionsAdapter == null)
			{
				PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
				return;
			}

			if(resetCurrentSelection)
			{
				/* Select Quarantine if permission present */
				if(UserHelper.hasPermission(Permission.TransactionsViewQuarantine))
				{
					PosLogger.logConfigWithTag(TAG, "defaulting to quarantine");
					mSelectedOptionText = R.string.completed_order_option_quarantine;
					mOrderOptionsAdapter.setSelectedPosition(mSelectedOptionText);
					loadForCurrentOption(true);
					return;
				}
				else
				{
					mSelectedOptionText = -1;
				}
			}

			// Same fallback as the restricted branch: with no option, or a leftover quarantine
			// option, All Orders becomes current.
			if(mSelectedOptionText == -1 || mSelectedOptionText == R.string.completed_order_option_quarantine)
			{
				PosLogger.logConfigWithTag(TAG, "nothing (or quarantine) selected, loading default");
				/* Quarantine Permission missing or not valid, so select All Orders */
				mSelectedOptionText = R.string.completed_order_option_all_orders;
				mOrderOptionsAdapter.setSelectedPosition(mSelectedOptionText);
				loadForCurrentOption(true);
				return;
			}
		}

		// Reached only when a valid, non-quarantine option is kept; the list is reloaded with the
		// progress view.
		PosLogger.logConfigWithTag(TAG, "refreshing current selection");
		loadForCurrentOption(true);
	}

	public void selectTransaction(int selectedOption, long transactionNumber)
	{
		// Both arguments must be positive; zero or negative values are only logged and leave the
		// current view unchanged.
		if(selectedOption > 0 && transactionNumber > 0)
		{
			mSelectedOptionText = selectedOption;
			// A non-null grid adapter means grid mode. Otherwise the tab adapter is assumed to
			// exist, since setupOrderList creates exactly one of the two.
			if(mOrderOptionsAdapter != null)
			{
				mOrderOptionsAdapter.setSelectedPosition(mSelectedOptionText);
			}
			else
			{
				mOrderOptionsListView.scrollToPosition(mCustomTabAdapter.findPositionById(mSelectedOptionText));
			}
			// showProgress is false here, and the detail loader starts right after the list loader
			// is restarted for the chosen option.
			loadForCurrentOption(false);
			restartTransactionDetail(QUERY_ID_DETAIL, transactionNumber);
		}
		else
		{
			PosLogger.logConfigWithTag(TAG, "selectTransaction: invalid selectedOptionResId/transactionNumber");
		}
	}

	public void clearSelectedTransaction()
	{
		// Before the first list result there is no adapter, so there is no selection to clear.
		if(mQuarantinedOrderListAdapter == null)
		{
			PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
			return;
		}
		// -1 is the sentinel this class uses for "no row selected". The callbacks are not notified
		// here.
		mQuarantinedOrderListAdapter.setSelectedTransactionNumber(-1L);
	}

	public void selectQuarantine()
	{
		// Returns only when neither option adapter exists, that is, before setupOrderList has run.
		if(mOrderOptionsAdapter == null && mCustomTabAdapter == null)
		{
			PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
			return;
		}

		DeviceHelper.showToast(getString(R.string.toast_quarantine), Toast.LENGTH_SHORT);
		// If the user is already on quarantine, only the toast is shown. Otherwise the alert flag
		// is raised, and loadForCurrentOption clears it once quarantine is opened.
		if(mSelectedOptionText != R.string.completed_order_option_quarantine)
		{
			AuthSettings.setQuarantineAlert(true);
			if(mOrderOptionsAdapter != null)
			{
				// Grid mode marks the quarantine entry; the tab strip has no matching call here.
				mOrderOptionsAdapter.setQuarantineVisible(true);
			}
		}
	}

	public void refreshResults()
	{
		// Called from outside, so it does nothing before the content view is inflated and the
		// views exist.
		if(!isContentInflated())
		{
			return;
		}

		// The menu is rebuilt because the quarantine entry appears only while a batch is open, so
		// the list of options can grow or shrink between refreshes.
		if(mOrderOptionsAdapter != null || mCustomTabAdapter != null)
		{
			boolean batchOpen = false;
			// Training mode never counts as an open batch, so the quarantine entry is hidden
			// there.
			if(AuthSettings.isTrainingMode() == false && BatchManager.isBatchOpen(PrimaryCartManager.getPrimaryTransactionNumber()))
			{
				batchOpen = true;
			}

			if(mOrderOptionsAdapter != null)
			{
				mOrderOptionsAdapter.setItems(buildMenuItems(batchOpen));
			}
			else if(mCustomTabAdapter != null)
			{
				List<CustomMenuItem> menuItems = buildMenuItems(batchOpen);
				mCustomTabAdapter.setItems(menuItems);
				// The swipe layout is told the new item count so swiping stays within the rebuilt
				// menu; the strip then scrolls back to the current option, whose position may have
				// shifted.
				mSwipeMenuLayout.setMenuSize(menuItems.size());
				mOrderOptionsListView.scrollToPosition(mCustomTabAdapter.findPositionById(mSelectedOptionText));
			}
		}

		// An order number search with no query has nothing to reload, so the current rows stay on
		// screen. A date range search always reloads, using the stored bounds.
		if(mSelectedOptionText == R.string.completed_order_option_search && mSearchMode == SearchMode.OrderNumber && TextUtils.isEmpty(mOrderNumberQuery))
		{
			/* Nothing to search for */
		}
		else
		{
			/* Update current context */
			TransactionQuery request = buildTransactionRequest(false);
			// showProgress and scanned are both false, so a refresh swaps data quietly and does
			// not start a background sync.
			restartTransactionList(QUERY_ID, request, false, false);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The host must implement CompletedOrdersCallbacks, or mCallbacks stays unset.
			mCallbacks = (CompletedOrdersCallbacks) activity;
		}
		catch(ClassCastException e)
		{
			PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement CompletedOrdersFragmentCallbacks");
		}
	}

	@Override
	protected void onContentViewReady(View contentView, Bundle savedInstanceState)
	{
		// Binds the views, sets up list spacing and the picker mode, then runs the setup helpers
		// in an order that matters.
		mHeaderRow = (CardView) contentView.findViewById(R.id.header_row);
		mHeaderBackContainer = (RelativeLayout) contentView.findViewById(R.id.header_back_container);
		mHeaderBackText = (TextView) contentView.findViewById(R.id.header_back_text);
		mOrderOptionsListView = (RecyclerView) contentView.findViewById(R.id.order_options_list_view);

		mOrderListView = (RecyclerView) contentView.findViewById(R.id.quarantined_order_list_view);
		// The order list uses a plain vertical layout; its adapter is attached later, in
		// showTransactionList.
		mOrderListView.setLayoutManager(new LinearLayoutManager(getContext()));
		if(isRestrictedMode())
		{
			// Restricted mode packs rows 1dp apart; the grid mode spaces them 8dp apart.
			mOrderListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 1), true));
		}
		else
		{
			mOrderListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
		}

		mOrderDetails = (TextView) contentView.findViewById(R.id.order_details);
		mServerTypeHeader = (TextView) contentView.findViewById(R.id.column_header_server);
		mProgressContainer = (LinearLayout) contentView.findViewById(R.id.orders_progress_container);
		mSearchContainer = contentView.findViewById(R.id.search_content);
		mSearchHeaderText = (TextView) contentView.findViewById(R.id.txt_search_order_header);
		mTabFactoryContainer = (ViewGroup) contentView.findViewById(R.id.tab_factory_container);
		mSearchOrderNumberContainer = (LinearLayout) contentView.findViewById(R.id.search_order_number_container);
		mDateRangeContainer = (RelativeLayout) contentView.findViewById(R.id.search_date_range_container);
		mSearchItemsEditText = (EditText) contentView.findViewById(R.id.search_items);
		mSearchOrdersButton = (Button) contentView.findViewById(R.id.btn_search_for_order);
		mSearchDateRangeButton = (Button) contentView.findViewById(R.id.btn_search_by_date_range);
		mSearchBackButton = (Button) contentView.findViewById(R.id.search_btn_back);
		mClearButton = (ImageView) contentView.findViewById(R.id.btn_clear);
		mFromDateText = (TextView) contentView.findViewById(R.id.from_date_time);
		mToDateText = (TextView) contentView.findViewById(R.id.to_date_time);
		mScannerToggleButton = (ImageView) contentView.findViewById(R.id.btn_completed_scanner_toggle);
		// The scanner toggle is shown only when a scanner is known. Otherwise it keeps its
		// visibility from the layout.
		if(ScannerManager.isScannerKnown())
		{
			mScannerToggleButton.setVisibility(View.VISIBLE);
		}

		// The inline pickers exist only in the non-restricted layout. Restricted mode opens a
		// dialog when either date text is tapped.
		if(isRestrictedMode() == false)
		{
			mFromPicker = (DatePicker) contentView.findViewById(R.id.from_date_picker);
			mToPicker = (DatePicker) contentView.findViewById(R.id.to_date_picker);
			mFromTimePicker = (TimePicker) contentView.findViewById(R.id.from_time_picker);
			mToTimePicker = (TimePicker) contentView.findViewById(R.id.to_time_picker);
		}
		else
		{
			/* Dates are picked through a dialog */
			mToDateText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// false selects the To bound in showDatePickerDialog.
					showDatePickerDialog(false);
				}
			});
			mFromDateText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// true selects the From bound.
					showDatePickerDialog(true);
				}
			});
		}

		mQuarantinedHeader = (RelativeLayout) contentView.findViewById(R.id.quarantined_header_container);
		mQuarantineRetryButton = (Button) contentView.findViewById(R.id.quarantine_btn_retry_all);
		mQuarantineStatusText = (TextView) contentView.findViewById(R.id.quarantine_status_text);

		/* Init Simple Menu */
		mSwipeMenuLayout = (SwipeMenuLayout) contentView.findViewById(R.id.swipe_menu_layout);

		// Reset each time the view is created. It must be set before setupTabs, because addTab
		// reads it to decide which tab starts selected.
		mSearchMode = SearchMode.OrderNumber;

		// Looked up with a null check, so layouts without this header are tolerated.
		if(mServerTypeHeader != null)
		{
			mServerTypeHeader.setText(AppSettings.getServerTypeName());
		}

		// Order matters here. The date format must exist before the pickers display anything. The
		// listeners must exist before the picker init calls attach them. setupOrderList must
		// create the grid adapter before setupListeners hooks its click listener.
		setupTabs();
		initDateFormat();
		createPickerListeners();
		initFromPickers();
		initToPickers();
		setupOrderList();
		setupListeners();
		// Reports this screen to analytics each time the content view is set up.
		AnalyticsTracker.sendScreenView("Completed Orders");
	}

	@Override
	protected int getContentLayoutId()
	{
		// Layout that the parent inflates before calling onContentViewReady.
		return R.layout.completed_orders_fragment;
	}

	@Override
	public void onDestroyView()
	{
		// Both loaders are destroyed so no result arrives for the old views. The adapter is
		// dropped so a new one is bound to the next RecyclerView.
		super.onDestroyView();
		destroyLoader(QUERY_ID);
		destroyLoader(QUERY_ID_DETAIL);
		mQuarantinedOrderListAdapter = null;
	}

	private void setupTabs()
	{
		// Clears any existing tabs first, so this must run before the addTab calls.
		setTabColor(R.color.color_mint);
		/* Search By Order Number */
		addTab(R.string.completed_orders_btn_search_order, false, true, mSearchMode == SearchMode.OrderNumber, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each tab hides the keyboard, highlights itself, switches mode, then redraws the
				// search form for that mode.
				DeviceHelper.hideSoftKeyboard(getActivity());
				updateTabs(R.string.completed_orders_btn_search_order);
				mSearchMode = SearchMode.OrderNumber;
				updateSearchMode();
			}
		});

		/* Search By Date Range */
		addTab(R.string.completed_orders_btn_search_daterange, true, false, mSearchMode == SearchMode.DateRange, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DeviceHelper.hideSoftKeyboard(getActivity());
				updateTabs(R.string.completed_orders_btn_search_daterange);
				mSearchMode = SearchMode.DateRange;
				updateSearchMode();
			}
		});
	}

	public void setTabColor(int colorResId)
	{
		// Removes every tab view, so tabs added earlier are lost. The color applies only to tabs
		// added after this call.
		mTabFactoryContainer.removeAllViews();
		mSelectedColor = colorResId;
	}

	public void addTab(final int labelResId, boolean left, boolean right, boolean selected, final View.OnClickListener clickListener)
	{
		// The new tab gets the current mSelectedColor and the restricted-mode flag at creation
		// time; later color changes do not restyle it.
		final View tabView = TabViewFactory.createTabView(getActivity(), mTabFactoryContainer, labelResId, mSelectedColor, left, right, selected, isRestrictedMode());
		tabView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The caller's listener may be null; the audit log entry with the tab label is
				// written either way.
				if(clickListener != null)
				{
					clickListener.onClick(v);
				}
				AuditLogger.logDebug(TAG, AuditEvent.Generic, "onClick TabFactory: " + getString(labelResId));
			}
		});
		mTabFactoryContainer.addView(tabView);
	}

	public void updateTabs(int labelResId)
	{
		// Tabs are matched by their visible label text against the string for labelResId, not by
		// position. Two tabs with the same text would both be highlighted.
		int tabCount = mTabFactoryContainer.getChildCount();
		for(int tabIndex = 0; tabIndex < tabCount; tabIndex++)
		{
			View tab = mTabFactoryContainer.getChildAt(tabIndex);
			ViewGroup tabContainerView = (ViewGroup) tab.findViewById(R.id.tab);
			TextView tabTextView = (TextView) tab.findViewById(R.id.tab_label);
			View itemIndicator = tab.findViewById(R.id.tab_indicator_selected);

			CharSequence tabLabel = tabTextView.getText();
			// Only the matching tab gets the selected drawable, the colored label and a visible
			// indicator; every other tab is reset to the normal style.
			if(tabLabel.toString().equals(getString(labelResId)))
			{
				/* Selected Tab */
				tabContainerView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_factory_selected));
				tabTextView.setTextColor(ContextCompat.getColor(getActivity(), mSelectedColor));
				itemIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), mSelectedColor));
				itemIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				/* Standard Tab */
				tabContainerView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_factory_selector));
				tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_factory_normal_label));
				itemIndicator.setVisibility(View.GONE);
			}
		}
	}

	private void setupOrderList()
	{
		boolean batchOpen = false;
		// The same batch check as refreshResults decides whether the first menu includes
		// quarantine.
		if(AuthSettings.isTrainingMode() == false && BatchManager.isBatchOpen(PrimaryCartManager.getPrimaryTransactionNumber()))
		{
			batchOpen = true;
		}

		List<CustomMenuItem> menuItems = buildMenuItems(batchOpen);
		if(isRestrictedMode())
		{
			// The swipe layout is sized to the menu built here. A later refreshResults updates
			// this size when it rebuilds the menu.
			mSwipeMenuLayout.setMenuSize(menuItems.size());
			// A swipe to a new position scrolls the strip and selects that option, the same as a
			// tap.
			mSwipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener()
			{

				@Override
				public void onPositionChanged(int position)
				{
					mOrderOptionsListView.scrollToPosition(position);
					onOptionSelected(position);
				}
			});
			// Both the swipe listener and the tap listener pass the adapter position to
			// onOptionSelected, which reads the option id back from this adapter's items.
			mCustomTabAdapter = new CustomTabAdapter(getActivity(), menuItems);
			mCustomTabAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener()
			{
				@Override
				public void onPositionSelected(int position)
				{
					mOrderOptionsListView.scrollToPosition(position);
					onOptionSelected(position);
				}
			});

			// This layout manager receives both the adapter and the swipe layout; the strip is
			// moved by scrollToPosition calls, not by free scrolling.
			SwipelessLinearLayoutManager lm = new SwipelessLinearLayoutManager(getActivity(), mCustomTabAdapter, mSwipeMenuLayout);
			mOrderOptionsListView.setLayoutManager(lm);
			mOrderOptionsListView.setAdapter(mCustomTabAdapter);
		}
		else
		{
			// Grid mode. Its click listener is attached later in setupListeners, not here.
			mOrderOptionsAdapter = new GridMenuRecyclerAdapter(getActivity(), menuItems);
			mOrderOptionsListView.setLayoutManager(new LinearLayoutManager(getContext()));
			mOrderOptionsListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
			mOrderOptionsListView.setAdapter(mOrderOptionsAdapter);
		}
	}

	private List<CustomMenuItem> buildMenuItems(boolean batchOpen)
	{
		// Menu order is Search (omitted on terminal devices), Quarantine (only when batchOpen),
		// All Orders, My Orders, My Register, Completed, Refunded, Cancelled. For example, a
		// non-terminal device with an open batch gets Search at 0, Quarantine at 1 and All Orders
		// at 2, while a terminal device without a batch starts with All Orders at 0.
		List<CustomMenuItem> menuItems = new ArrayList<>();
		FragmentActivity context = getActivity();

		CustomMenuItem searchItem = new CustomMenuItem();
		if(AppSettings.isTerminalDevice() == false)
		{
			searchItem.setTabIndex(R.drawable.ic_search);
			searchItem.setName(getString(R.string.completed_order_option_search));
			searchItem.setIconDrawable(ButtonSelectors.peachStates(context));
			searchItem.setSelectedDrawable(ButtonSelectors.peachDimStates(context));
			searchItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
			// Each item's ordinal is its own name string id. That id is the value onOptionSelected
			// puts into mSelectedOptionText.
			searchItem.setOrdinal(R.string.completed_order_option_search);
			menuItems.add(searchItem);
		}

		if(batchOpen)
		{
			CustomMenuItem quarantineItem = new CustomMenuItem();
			quarantineItem.setTabIndex(R.drawable.ic_quarantine);
			quarantineItem.setName(getString(R.string.completed_order_option_quarantine));
			quarantineItem.setIconDrawable(ButtonSelectors.scarletStates(context));
			quarantineItem.setSelectedDrawable(ButtonSelectors.scarletDimStates(context));
			quarantineItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
			quarantineItem.setOrdinal(R.string.completed_order_option_quarantine);
			menuItems.add(quarantineItem);
		}

		CustomMenuItem allOrdersItem = new CustomMenuItem();
		allOrdersItem.setTabIndex(R.drawable.ic_all_transactions);
		// The All and My Orders names are formatted with the sale label from AppSettings; the
		// other names are fixed strings.
		allOrdersItem.setName(getString(R.string.completed_order_option_all_orders, getString(AppSettings.getSaleLabelRes(true))));
		allOrdersItem.setIconDrawable(ButtonSelectors.purpleStates(context));
		allOrdersItem.setSelectedDrawable(ButtonSelectors.purpleDimStates(context));
		allOrdersItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
		allOrdersItem.setOrdinal(R.string.completed_order_option_all_orders);
		menuItems.add(allOrdersItem);

		CustomMenuItem myOrdersItem = new CustomMenuItem();
		myOrdersItem.setTabIndex(R.drawable.ic_my_transactions_40);
		myOrdersItem.setName(getString(R.string.completed_order_option_my_orders, getString(AppSettings.getSaleLabelRes(true))));
		myOrdersItem.setIconDrawable(ButtonSelectors.blueStates(context));
		myOrdersItem.setSelectedDrawable(ButtonSelectors.blueDimStates(context));
		myOrdersItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
		myOrdersItem.setOrdinal(R.string.completed_order_option_my_orders);
		menuItems.add(myOrdersItem);

		CustomMenuItem myRegisterItem = new CustomMenuItem();
		myRegisterItem.setTabIndex(R.drawable.ic_my_register);
		myRegisterItem.setName(getString(R.string.completed_order_option_my_register));
		myRegisterItem.setIconDrawable(ButtonSelectors.periwinkleStates(context));
		myRegisterItem.setSelectedDrawable(ButtonSelectors.periwinkleDimStates(context));
		myRegisterItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
		myRegisterItem.setOrdinal(R.string.completed_order_option_my_register);
		menuItems.add(myRegisterItem);

		CustomMenuItem completedItem = new CustomMenuItem();
		completedItem.setTabIndex(R.drawable.ic_completed);
		completedItem.setName(getString(R.string.completed_order_option_completed));
		completedItem.setIconDrawable(ButtonSelectors.mintStates(context));
		completedItem.setSelectedDrawable(ButtonSelectors.mintDimStates(context));
		completedItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
		completedItem.setOrdinal(R.string.completed_order_option_completed);
		menuItems.add(completedItem);

		CustomMenuItem refundedItem = new CustomMenuItem();
		refundedItem.setTabIndex(R.drawable.ic_refunded);
		refundedItem.setName(getString(R.string.completed_order_option_refunded));
		refundedItem.setIconDrawable(ButtonSelectors.burntOrangeStates(context));
		refundedItem.setSelectedDrawable(ButtonSelectors.burntOrangeDimStates(context));
		refundedItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
		refundedItem.setOrdinal(R.string.completed_order_option_refunded);
		menuItems.add(refundedItem);

		CustomMenuItem cancelledItem = new CustomMenuItem();
		cancelledItem.setTabIndex(R.drawable.ic_canceled);
		cancelledItem.setName(getString(R.string.completed_order_option_cancelled));
		cancelledItem.setIconDrawable(ButtonSelectors.amberStates(context));
		cancelledItem.setSelectedDrawable(ButtonSelectors.amberDimStates(context));
		cancelledItem.setTextColors(ButtonSelectors.normalDrawableColors(context));
		cancelledItem.setOrdinal(R.string.completed_order_option_cancelled);
		menuItems.add(cancelledItem);
		return menuItems;
	}

	private void setupListeners()
	{
		// Set only in grid mode; the tab strip got its listeners in setupOrderList.
		if(mOrderOptionsAdapter != null)
		{
			mOrderOptionsAdapter.setOnItemClickListener(new GridMenuRecyclerAdapter.OnItemClickListener()
			{
				@Override
				public void onItemClick(int position)
				{
					onOptionSelected(position);
				}
			});
		}

		mClearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clears the query and refocuses the field; no search runs until Search or the
				// keyboard action is used.
				mSearchItemsEditText.setText(null);
				mSearchItemsEditText.requestFocus();
			}
		});

		mSearchOrdersButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both search buttons share onSearchClicked, which picks the search from
				// mSearchMode rather than from the button pressed.
				onSearchClicked();
			}
		});

		mSearchDateRangeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSearchClicked();
			}
		});

		// Some layouts lack this button, hence the null check.
		if(mSearchBackButton != null)
		{
			/* Order Number Search back button */
			mSearchBackButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Emptying the query makes refreshResults skip reloading. updateSearchMode
					// brings back the search form, and any running sync task is asked to stop.
					mOrderNumberQuery = "";
					updateSearchMode();
					TransactionSyncTask.requestStop();
				}
			});
		}

		// The keyboard's GO key is labeled Search and runs the same search as the button. Other
		// editor actions are returned unhandled.
		mSearchItemsEditText.setImeActionLabel(getString(R.string.completed_order_option_search), EditorInfo.IME_ACTION_GO);
		mSearchItemsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					onSearchClicked();
					handled = true;
				}
				return handled;
			}
		});

		// The header back container does the same as the search back button: clear the query, show
		// the form, stop syncing.
		if(mHeaderBackContainer != null)
		{
			/* Header back button */
			mHeaderBackContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOrderNumberQuery = "";
					updateSearchMode();
					TransactionSyncTask.requestStop();
				}
			});
		}

		mQuarantineRetryButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				/* Update Cart Transaction records to ReadyToUpload */
				long transactionNumber = PrimaryCartManager.getPrimaryTransactionNumber();
				CartDatabaseWriter dbWriter = new CartDatabaseWriter(MainApplication.getInstance());
				boolean success = dbWriter.markTransactionsReadyToUpload(transactionNumber);

				if(success)
				{
					/* Clear Current Context */
					mCallbacks.onSelectionCleared();
					AppEventBroadcasts.notifyTransactionDbUpdated();

					pokeTransactionUploaderNow();
				}
				else
				{
					DeviceHelper.showToast(R.string.quarantined_orders_dialog_noretryable_message, Toast.LENGTH_LONG);
				}
			}
		});

		mScannerToggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Scanner toggling is left entirely to the host activity.
				mCallbacks.onScannerToggled();
			}
		});
	}

	private void onOptionSelected(final int position)
	{
		/* Handle Invalid Click Position */
		if(position == -1)
		{
			// -1 stands for no valid position and is rejected before any adapter lookup.
			PosLogger.logNested(Level.SEVERE, TAG, "Invalid position: " + position);
			return;
		}

		Integer optionText = null;

		if(isRestrictedMode())
		{
			List<CustomMenuItem> menuWrapperList = mCustomTabAdapter.getItems();
			// Restricted mode reads the item straight from the tab adapter's list.
			optionText = menuWrapperList.get(position).getOrdinal();
		}
		else
		{
			// Grid mode can return null for a position, which is logged and ignored.
			CustomMenuItem wrapper = mOrderOptionsAdapter.getItem(position);
			if(wrapper == null)
			{
				PosLogger.logNested(Level.SEVERE, TAG, "CustomMenuWrapper is null @ position: " + position);
				return;
			}

			optionText = wrapper.getOrdinal();
		}

		/* Prevent redundant selection */
		if(optionText == mSelectedOptionText)
		{
			return;
		}

		// Quarantine needs TransactionsViewQuarantine. Without it, a permission prompt appears and
		// the previous selection stays.
		if(optionText == R.string.completed_order_option_quarantine &&
				!UserHelper.hasPermission(Permission.TransactionsViewQuarantine))
		{
			DialogHelper.showPermissionPrompt(getActivity(), Permission.TransactionsViewQuarantine);
		}
		else
		{
			mSelectedOptionText = optionText;
			if(!isRestrictedMode())
			{
				mOrderOptionsAdapter.setSelectedPosition(mSelectedOptionText);
			}
			else
			{
				mOrderOptionsListView.scrollToPosition(mCustomTabAdapter.findPositionById(mSelectedOptionText));
			}
			// The list is loaded with progress, and the host is told to clear any shown
			// transaction, since it belonged to the previous option.
			loadForCurrentOption(true);
			mCallbacks.onSelectionCleared();
		}
	}

	private void updateSearchMode()
	{
		// Shows the back header, fills the form for the current mode, then hides the list, header
		// row and details so only the form remains.
		showSearchHeader();
		if(mSearchMode == SearchMode.OrderNumber)
		{
			mSearchHeaderText.setText(getString(R.string.completed_orders_search_order));
			mSearchOrderNumberContainer.setVisibility(View.VISIBLE);
			mDateRangeContainer.setVisibility(View.GONE);
			// Any earlier order number is cleared each time the form is shown.
			mSearchItemsEditText.setText(null);

			// Restricted mode shows only the order search button. Grid mode instead focuses the
			// field and raises the keyboard.
			if(isRestrictedMode())
			{
				mSearchOrdersButton.setVisibility(View.VISIBLE);
				mSearchDateRangeButton.setVisibility(View.GONE);
			}
			else
			{
				/* Request focus and bring up keyboard */
				mSearchItemsEditText.requestFocus();
				DeviceHelper.showSoftKeyboard(getActivity());
			}
		}
		else if(mSearchMode == SearchMode.DateRange)
		{
			mSearchHeaderText.setText(getString(R.string.completed_orders_search_daterange));
			mSearchOrderNumberContainer.setVisibility(View.GONE);

			// Restricted mode swaps the two search buttons so only the date range one shows.
			if(isRestrictedMode())
			{
				mSearchOrdersButton.setVisibility(View.GONE);
				mSearchDateRangeButton.setVisibility(View.VISIBLE);
			}

			mDateRangeContainer.setVisibility(View.VISIBLE);
			mSearchItemsEditText.setText(null);
			DeviceHelper.hideSoftKeyboard(getActivity());

			// Restricted mode keeps the stored bounds, or uses the current time when none is set.
			// Grid mode reads the pickers, so the text always matches them.
			mFromDate = getFromDate();
			mToDate = getToDate();
			showFromDate(mFromDate);
			showToDate(mToDate);
		}

		mSearchContainer.setVisibility(View.VISIBLE);
		mHeaderRow.setVisibility(View.GONE);
		mOrderListView.setVisibility(View.GONE);
		mOrderDetails.setVisibility(View.GONE);
	}

	/**
	 * This selects the Search option and then runs a scanned search. A scanned search skips the
	 * digits-only check and is sent as a scanned query.
	 */
	public void searchByOrderNumber(String orderNumber)
	{
		/* Select Search Category */
		if(AppSettings.isTerminalDevice())
		{
			// Terminal devices have no Search menu item, so only the field is set, without
			// highlighting or loading the form.
			mSelectedOptionText = R.string.completed_order_option_search;
		}
		else
		{
			// Position 0 is Search on non-terminal devices, because buildMenuItems adds it first.
			// If Search is already selected, onOptionSelected returns early and the search below
			// still runs.
			onOptionSelected(0);
		}

		/* Update Search Items */
		mSearchItemsEditText.setText(orderNumber);

		// Forced to OrderNumber so the scanned value is used as an order number even if the date
		// range tab was showing.
		mSearchMode = SearchMode.OrderNumber;
		// true marks the query as scanned, which skips the digits check and later starts
		// BackgroundSync when rows arrive.
		performOrderNumberSearch(true);
	}

	public boolean isSearchActive()
	{
		return mSearchActive;
	}

	public String getSearchText()
	{
		return mSearchText;
	}

	public void endSearch()
	{
		// Undoes startSearch: swiping and the option strip come back, the activity navigation
		// returns to normal, and the search form is shown again.
		mSearchActive = false;

		/* Re-enable SwipeMenuView input */
		mSwipeMenuLayout.setDisableSwipe(false);

		/* Toggle Options List visibility */
		mOrderOptionsListView.setVisibility(View.VISIBLE);

		((RegisterMainActivity) getActivity()).getMainNavigation().restoreDefaultNavigation();
		updateSearchMode();
		// Stops any sync task that the last search started.
		TransactionSyncTask.requestStop();
	}

	public void startSearch(final String searchText)
	{
		// Remembered for getSearchText and isSearchActive until endSearch runs.
		mSearchText = searchText;
		mSearchActive = true;

		/* Prevent SwipeMenuView input while searching */
		mSwipeMenuLayout.setDisableSwipe(true);

		/* Toggle Options List visibility */
		mOrderOptionsListView.setVisibility(View.GONE);

		RegisterMainActivity activity = (RegisterMainActivity) getActivity();

		/* Set Navigation Header */
		MainNavigation navigation = activity.getMainNavigation();
		// The activity's navigation bar is cleared and retitled with the search text as subtitle,
		// taking the place of the in-fragment header used in grid mode.
		navigation.clearNavigation();
		navigation.setTitle(getString(R.string.search), true, false);
		navigation.setSubtitle(searchText, true);
		navigation.showNavigation();
		// The form is hidden so the results list can take its place.
		mSearchContainer.setVisibility(View.GONE);
	}

	private void onSearchClicked()
	{
		// Dispatches on the mode the tabs last set; both search buttons and the keyboard action
		// end here.
		if(mSearchMode == SearchMode.OrderNumber)
		{
			performOrderNumberSearch(false);
		}
		else if(mSearchMode == SearchMode.DateRange)
		{
			performDateRangeSearch();
		}
	}

	private void performOrderNumberSearch(boolean scanned)
	{
		// Leading and trailing spaces are removed before the query is validated or stored.
		mOrderNumberQuery = mSearchItemsEditText.getText().toString().trim();

		/* Manual Search Validation */
		if(!scanned && !mOrderNumberQuery.matches("\\d+"))
		{
			DeviceHelper.showToast("Invalid Transaction Number", Toast.LENGTH_SHORT);
			return;
		}

		DeviceHelper.hideSoftKeyboard(getActivity());

		// Restricted mode moves the result title to the activity navigation; grid mode writes it
		// into the header back text.
		if(isRestrictedMode())
		{
			startSearch(String.format(getString(R.string.completed_orders_search_order_number), mOrderNumberQuery));
		}
		else
		{
			mHeaderBackText.setText(String.format(getString(R.string.completed_orders_search_order_number), mOrderNumberQuery));
			mSearchContainer.setVisibility(View.GONE);
			mHeaderRow.setVisibility(View.VISIBLE);
		}

		TransactionQuery query = buildTransactionRequest(scanned);
		// showProgress is true, and the scanned flag is passed on to showTransactionList or
		// showEmptyState.
		restartTransactionList(QUERY_ID, query, true, scanned);

		/* Trigger immediate TransactionData query */
		new TransactionSyncTask(query);
	}

	private void performDateRangeSearch()
	{
		// Reread just before searching, so grid mode uses the current picker values even if no
		// listener has fired.
		mFromDate = getFromDate();
		mToDate = getToDate();

		PosLogger.logConfigWithTag(TAG, "FROM: " + mFromDate.toString() + " TO: " + mToDate.toString());
		// Only a From strictly after To is rejected; equal bounds are allowed. On rejection the
		// form stays and nothing is queried.
		if(mFromDate.after(mToDate))
		{
			DeviceHelper.showToast("FROM date must come before TO date", Toast.LENGTH_LONG);
			return;
		}

		// Both bounds are shown in the same pattern and time zone that initDateFormat set up.
		String startString = mDateFormat.format(mFromDate);
		String endString = mDateFormat.format(mToDate);

		if(isRestrictedMode())
		{
			startSearch(startString + " - " + endString);
		}
		else
		{
			mHeaderBackText.setText(String.format(getString(R.string.completed_orders_search_daterange_datetime), startString + " - " + endString));
			mSearchContainer.setVisibility(View.GONE);
			mHeaderRow.setVisibility(View.VISIBLE);
		}

		// Search date queries are never scanned, so no background sync is started when rows
		// arrive.
		TransactionQuery query = buildTransactionRequest(false);
		restartTransactionList(QUERY_ID, query, true, false);

		/* Trigger immediate TransactionData query */
		new TransactionSyncTask(query);
	}

	private void loadForCurrentOption(boolean showProgress)
	{
		/* Common */
		mSearchContainer.setVisibility(View.GONE);
		mHeaderRow.setVisibility(View.VISIBLE);
		mQuarantinedHeader.setVisibility(View.GONE);
		mOrderListView.setVisibility(View.GONE);
		DeviceHelper.hideSoftKeyboard(getActivity());

		switch(mSelectedOptionText)
		{
			case R.string.completed_order_option_quarantine:
				// Quarantine shows its header and loads InProgress records, then clears the alert
				// flag that selectQuarantine raised.
				showQuarantineHeader();
				restartTransactionList(QUERY_ID, buildTransactionRequest(false), showProgress, false);

				/* Clear indicator */
				AuthSettings.setQuarantineAlert(false);
				if(isRestrictedMode() == false)
				{
					mOrderOptionsAdapter.setQuarantineVisible(false);
				}

				/* Stop any running TransactionSyncTask */
				TransactionSyncTask.requestStop();
				break;
			case R.string.completed_order_option_search:
				// Search runs no query here; it only shows the form and waits for the user to
				// submit it.
				updateSearchMode();

				/* Stop any running TransactionSyncTask */
				TransactionSyncTask.requestStop();
				break;
			default:
				// Every other option, and an unknown id, loads its list and starts a sync task
				// with the same query.
				showDefaultHeader();
				TransactionQuery query = buildTransactionRequest(false);
				restartTransactionList(QUERY_ID, query, showProgress, false);

				/* Trigger immediate TransactionData query */
				new TransactionSyncTask(query);
				break;
		}
	}

	private void showDefaultHeader()
	{
		// Hides the back header and quarantine bar. Restricted mode also hides the whole header
		// row, so only the list shows.
		if(mHeaderBackContainer != null)
		{
			mHeaderBackContainer.setVisibility(View.GONE);
		}
		mQuarantinedHeader.setVisibility(View.GONE);
		if(isRestrictedMode())
		{
			mHeaderRow.setVisibility(View.GONE);
		}
	}

	private void showSearchHeader()
	{
		// Used by search results so the back header can return the user to the form.
		if(mHeaderBackContainer != null)
		{
			mHeaderBackContainer.setVisibility(View.VISIBLE);
		}
		mQuarantinedHeader.setVisibility(View.GONE);
	}

	private void showQuarantineHeader()
	{
		// Only the quarantine bar shows; its count and retry button are set in showTransactionList
		// or showEmptyState.
		if(mHeaderBackContainer != null)
		{
			mHeaderBackContainer.setVisibility(View.GONE);
		}
		mQuarantinedHeader.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setLoading(boolean isLoading)
	{
		// Only the true case acts. The progress view is hidden again by showTransactionList or
		// showEmptyState when the result arrives.
		if(isLoading)
		{
			mProgressContainer.setVisibility(View.VISIBLE);
			mOrderDetails.setVisibility(View.GONE);
			mOrderListView.setVisibility(View.GONE);
			if(mQuarantinedOrderListAdapter != null)
			{
				// The list's cursor is released while loading, so stale rows are not shown under
				// the progress view.
				mQuarantinedOrderListAdapter.changeCursor((Cursor) null);
			}
		}
	}

	@Override
	protected void showTransactionList(Cursor data, boolean resetSelection, boolean scanned)
	{
		// The first result creates the adapter and its listeners. Later results go to the else
		// branch, which only swaps the cursor.
		if(mQuarantinedOrderListAdapter == null)
		{
			mQuarantinedOrderListAdapter = new CompletedOrdersAdapter(getActivity(), data);
			mOrderListView.setAdapter(mQuarantinedOrderListAdapter);

			mQuarantinedOrderListAdapter.setOnItemClickListener(new CompletedOrdersAdapter.OnItemClickListener()
			{
				@Override
				public void onItemClick(int position)
				{
					// Fast repeat taps are dropped by the parent's debounce check.
					if(isDebouncedClickAllowed())
					{
						Cursor cursor = mQuarantinedOrderListAdapter.getCursorAt(position);
						if(cursor != null)
						{
							// Rows are identified by the TRANSACTIONNUMBER column, not by
							// position, so a selection survives a reorder.
							final long transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));

							// Tapping row 1001 selects it and loads its detail. Tapping 1001 again
							// clears the selection and sends a null cart to the host.
							if(mQuarantinedOrderListAdapter.getSelectedTransactionNumber() != transactionNumber)
							{
								mQuarantinedOrderListAdapter.setSelectedTransactionNumber(transactionNumber);

								/* Show TransactionDetail using transaction number */
								restartTransactionDetail(QUERY_ID_DETAIL, transactionNumber);
							}
							else
							{
								/* Clear Selection */
								mQuarantinedOrderListAdapter.setSelectedTransactionNumber(-1L);

								/* Clear Cart */
								mCallbacks.onCartSelected(null);
							}
						}
						else
						{
							DeviceHelper.showToast(getString(R.string.completed_order_fragment_transaction_click_error), Toast.LENGTH_SHORT);
							AuditLogger.logDebug(TAG, AuditEvent.Generic, "onTransactionListReady() - mOrderListAdapter.getItem(" + String.valueOf(position) + ") returned null.");
						}
					}
				}
			});

			/* Long click marks a transaction for upload */
			mQuarantinedOrderListAdapter.setOnItemLongClickListener(new CompletedOrdersAdapter.OnItemLongClickListener()
			{
				@Override
				public void onItemLongClick(int position)
				{
					Cursor cursor = mQuarantinedOrderListAdapter.getCursorAt(position);
					// Rows already InProgress or ReadyToUpload are left alone. Any other status,
					// such as Historical, is rewritten as ReadyToUpload.
					int recordStatus = cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"));
					if(recordStatus != TransactionRecordStatus.InProgress.key && recordStatus != TransactionRecordStatus.ReadyToUpload.key)
					{
						final long transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
						CartDatabaseWriter dbWriter = new CartDatabaseWriter(MainApplication.getInstance());
						dbWriter.updateTransactionRecordStatus(transactionNumber, TransactionRecordStatus.ReadyToUpload);

						/* Refresh all transactions */
						TransactionQuery request = buildTransactionRequest(false);
						// The list is reloaded quietly, so the row's new status shows.
						restartTransactionList(QUERY_ID, request, false, false);

						DeviceHelper.showToast("Transaction " + transactionNumber + " marked for upload", Toast.LENGTH_SHORT);
					}
				}
			});
		}
		else
		{
			// A reset drops the selection and tells the host. Otherwise the selection is kept only
			// if the new data still contains it.
			if(resetSelection)
			{
				mQuarantinedOrderListAdapter.setSelectedTransactionNumber(-1L);
				mCallbacks.onSelectionCleared();
			}
			else
			{
				clearIfTransactionMissing(data);
			}

			/* Update items with new data */
			mQuarantinedOrderListAdapter.changeCursor(data);
		}

		/* Update interface */
		mProgressContainer.setVisibility(View.GONE);
		mOrderDetails.setVisibility(View.GONE);
		mOrderListView.setVisibility(View.VISIBLE);

		/* Handle Quarantine mode */
		if(mSelectedOptionText == R.string.completed_order_option_quarantine)
		{
			// The quarantine count is the adapter's item count after the swap; the retry button
			// appears whenever quarantine has rows.
			mQuarantineStatusText.setText(String.format(getString(R.string.completed_order_quarantine_status), Integer.valueOf(mQuarantinedOrderListAdapter.getItemCount())));
			mQuarantineRetryButton.setVisibility(View.VISIBLE);
			showQuarantineHeader();
		}
		else
		{
			if(mSelectedOptionText == R.string.completed_order_option_search)
			{
				showSearchHeader();
			}
			else
			{
				showDefaultHeader();
			}
		}

		// Only scanned searches start the background sync; showEmptyState stops it when a scanned
		// search finds nothing.
		if(scanned)
		{
			BackgroundSync.startSync();
		}
	}

	private void clearIfTransactionMissing(Cursor data)
	{
		/* Clear stale selection */
		long selectedTransactionNumber = mQuarantinedOrderListAdapter.getSelectedTransactionNumber();
		if(selectedTransactionNumber > 0)
		{
			boolean containsSelected = false;
			// Scans the rows in order until a match is found. An empty cursor fails moveToFirst,
			// so the selection is cleared.
			if(data.moveToFirst())
			{
				do
				{
					long transactionNumber = data.getLong(data.getColumnIndex("TRANSACTIONNUMBER"));
					if(transactionNumber == selectedTransactionNumber)
					{
						containsSelected = true;
						break;
					}
				}
				while(data.moveToNext());
			}

			// When the selected transaction is gone from the new data, the selection and the
			// host's detail view are both cleared.
			if(!containsSelected)
			{
				/* Clear Selection */
				mQuarantinedOrderListAdapter.setSelectedTransactionNumber(-1L);
				mCallbacks.onSelectionCleared();
			}
		}
	}

	@Override
	protected void showEmptyState(boolean scanned)
	{
		/* Update interface */
		mProgressContainer.setVisibility(View.GONE);
		// The message uses the same sale label as the menu names.
		mOrderDetails.setText(getString(R.string.completed_order_no_orders, getString(AppSettings.getSaleLabelRes(true))));
		mOrderDetails.setVisibility(View.VISIBLE);
		mOrderListView.setVisibility(View.GONE);

		if(mSelectedOptionText == R.string.completed_order_option_quarantine)
		{
			mQuarantineStatusText.setText(String.format(getString(R.string.completed_order_quarantine_status), Integer.valueOf(0)));
			// INVISIBLE hides the retry button but keeps its space, so the quarantine header
			// layout does not shift.
			mQuarantineRetryButton.setVisibility(View.INVISIBLE);
		}

		/* Clear adapter data and selection */
		if(mQuarantinedOrderListAdapter != null)
		{
			// The cursor and the selection are both cleared, so a later result starts with nothing
			// selected.
			mQuarantinedOrderListAdapter.changeCursor((Cursor) null);
			mQuarantinedOrderListAdapter.setSelectedTransactionNumber(-1L);
		}

		// Unlike showTransactionList, the host is always told to clear its selection here.
		mCallbacks.onSelectionCleared();

		if(scanned)
		{
			BackgroundSync.stopSync();
		}
	}

	@Override
	protected void showEmptyTransactionList()
	{
		// The empty-list case is handled entirely by the host activity.
		mCallbacks.onCompletedOrdersEmpty();
	}

	@Override
	protected void showCart(Cart cart)
	{
		// The cart for the row picked by restartTransactionDetail goes straight to the host; a
		// cleared row sends null through the click listener instead.
		mCallbacks.onCartSelected(cart);
	}

	private TransactionQuery buildTransactionRequest(boolean scanned)
	{
		// Each option fills three filter lists. Only non-empty lists are set on the request, so an
		// id with no case, including -1, produces an unfiltered query and a log entry.
		TransactionQuery request = new TransactionQuery();
		List<TransactionRecordStatus> recordStatuses = new ArrayList<>();
		List<TransactionType> transactionTypes = new ArrayList<>();
		List<TransactionStatusType> transactionStatusTypes = new ArrayList<>();

		switch(mSelectedOptionText)
		{
			// All Orders takes records that are ready to upload or historical, all four sale and
			// refund types, and five final statuses, newest completion first.
			case R.string.completed_order_option_all_orders:
				request.setSortType(TransactionSortType.CompletionDesc);
				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Sales/Refunds */
				transactionTypes.add(TransactionType.Normal); /* Sale */
				transactionTypes.add(TransactionType.Split); /* Split */
				transactionTypes.add(TransactionType.Refund); /* Refund */
				transactionTypes.add(TransactionType.OpenRefund); /* OpenRefund */

				/* Show Completed/Refunded/PartiallyRefunded/Cancelled/Resolved */
				transactionStatusTypes.add(TransactionStatusType.Completed);
				transactionStatusTypes.add(TransactionStatusType.Refunded);
				transactionStatusTypes.add(TransactionStatusType.PartiallyRefunded);
				transactionStatusTypes.add(TransactionStatusType.Cancelled);
				transactionStatusTypes.add(TransactionStatusType.Resolved);
				break;
			// Cancelled keeps the same types but only the Cancelled status, and sorts by newest
			// revision rather than completion.
			case R.string.completed_order_option_cancelled:
				request.setSortType(TransactionSortType.RevisionDesc);
				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Sales/Refunds */
				transactionTypes.add(TransactionType.Normal); /* Sale */
				transactionTypes.add(TransactionType.Split); /* Split */
				transactionTypes.add(TransactionType.Refund); /* Refund */
				transactionTypes.add(TransactionType.OpenRefund); /* OpenRefund */

				/* Show Cancelled */
				transactionStatusTypes.add(TransactionStatusType.Cancelled);
				break;
			// Completed narrows the types to Normal and Split, and the statuses to Completed and
			// Resolved.
			case R.string.completed_order_option_completed:
				request.setSortType(TransactionSortType.CompletionDesc);
				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Sales */
				transactionTypes.add(TransactionType.Normal); /* Sale */
				transactionTypes.add(TransactionType.Split); /* Split */

				/* Show Completed/Resolved */
				transactionStatusTypes.add(TransactionStatusType.Completed);
				transactionStatusTypes.add(TransactionStatusType.Resolved);
				break;
			case R.string.completed_order_option_my_orders:
				request.setSortType(TransactionSortType.CompletionDesc);
				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Sales/Refunds */
				transactionTypes.add(TransactionType.Normal); /* Sale */
				transactionTypes.add(TransactionType.Split); /* Split */
				transactionTypes.add(TransactionType.Refund); /* Refund */
				transactionTypes.add(TransactionType.OpenRefund); /* OpenRefund */

				transactionStatusTypes.add(TransactionStatusType.Completed);
				transactionStatusTypes.add(TransactionStatusType.Refunded);
				transactionStatusTypes.add(TransactionStatusType.PartiallyRefunded);
				transactionStatusTypes.add(TransactionStatusType.Cancelled);
				transactionStatusTypes.add(TransactionStatusType.Resolved);

				/* Include UserId in request */
				request.setUserId(UserHelper.getUserId());
				break;
			case R.string.completed_order_option_my_register:
				request.setSortType(TransactionSortType.CompletionDesc);
				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Sales/Refunds */
				transactionTypes.add(TransactionType.Normal); /* Sale */
				transactionTypes.add(TransactionType.Split); /* Split */
				transactionTypes.add(TransactionType.Refund); /* Refund */
				transactionTypes.add(TransactionType.OpenRefund); /* OpenRefund */

				transactionStatusTypes.add(TransactionStatusType.Completed);
				transactionStatusTypes.add(TransactionStatusType.Refunded);
				transactionStatusTypes.add(TransactionStatusType.PartiallyRefunded);
				transactionStatusTypes.add(TransactionStatusType.Cancelled);
				transactionStatusTypes.add(TransactionStatusType.Resolved);

				/* Include RegisterId in request */
				request.setRegisterId(AppSettings.getRegisterId());
				break;
			case R.string.completed_order_option_quarantine:
				// Quarantine sets only the InProgress record status and the oldest-revision-first
				// sort; its type and status lists stay empty, so no type or status filter is sent.
				request.setSortType(TransactionSortType.RevisionAsc);
				/* Include only InProgress */
				recordStatuses.add(TransactionRecordStatus.InProgress);
				break;
			// Refunded keeps only the refund types and drops Cancelled from the status list.
			case R.string.completed_order_option_refunded:
				request.setSortType(TransactionSortType.CompletionDesc);
				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Refunds */
				transactionTypes.add(TransactionType.Refund); /* Refund */
				transactionTypes.add(TransactionType.OpenRefund); /* OpenRefund */

				/* Show Completed/Refunded/PartiallyRefunded/Resolved */
				transactionStatusTypes.add(TransactionStatusType.Completed);
				transactionStatusTypes.add(TransactionStatusType.Refunded);
				transactionStatusTypes.add(TransactionStatusType.PartiallyRefunded);
				transactionStatusTypes.add(TransactionStatusType.Resolved);
				break;
			case R.string.completed_order_option_search:
				// Search sets descending order explicitly, on top of the same filters as All
				// Orders.
				request.setDescendingOrder(true);
				request.setSortType(TransactionSortType.CompletionDesc);

				/* Include only ReadyToUpload&Historical */
				recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
				recordStatuses.add(TransactionRecordStatus.Historical);

				/* Request Sales/Refunds */
				transactionTypes.add(TransactionType.Normal); /* Sale */
				transactionTypes.add(TransactionType.Split); /* Split */
				transactionTypes.add(TransactionType.Refund); /* Refund */
				transactionTypes.add(TransactionType.OpenRefund); /* OpenRefund */

				transactionStatusTypes.add(TransactionStatusType.Completed);
				transactionStatusTypes.add(TransactionStatusType.Refunded);
				transactionStatusTypes.add(TransactionStatusType.PartiallyRefunded);
				transactionStatusTypes.add(TransactionStatusType.Cancelled);
				transactionStatusTypes.add(TransactionStatusType.Resolved);

				if(mSearchMode == SearchMode.OrderNumber)
				{
					// An empty query adds no search term, so the request keeps only the filters
					// above.
					if(!TextUtils.isEmpty(mOrderNumberQuery))
					{
						// A scanned value goes in as text. Manual digits such as "12345" are
						// parsed to 12345L and sent as a numeric query. Any other text is sent as
						// a scanned query.
						if(scanned)
						{
							/* Scanned code */
							request.setScannedSearchQuery(mOrderNumberQuery);
						}
						else if(mOrderNumberQuery.matches("\\d+"))
						{
							/* Valid number string */
							long orderNumberQueryLong = Long.parseLong(mOrderNumberQuery);
							request.setManualSearchQuery(orderNumberQueryLong);
						}
						else
						{
							/* Non-numeric search string */
							request.setScannedSearchQuery(mOrderNumberQuery);
						}
					}
				}
				else if(mSearchMode == SearchMode.DateRange)
				{
					/* Include DateRange */
					request.setStartDateTime(mFromDate);
					// Date range search sends the stored bounds as they are;
					// performDateRangeSearch has already checked their order.
					request.setEndDateTime(mToDate);
				}
				break;
			default:
				PosLogger.logConfigWithTag(TAG, "undefined resId");
				break;
		}

		/* Include filters */
		if(recordStatuses.size() > 0)
		{
			request.setRecordStatuses(recordStatuses);
		}

		if(transactionTypes.size() > 0)
		{
			request.setTransactionTypes(transactionTypes);
		}

		if(transactionStatusTypes.size() > 0)
		{
			request.setTransactionStatusTypes(transactionStatusTypes);
		}

		return request;
	}

	private void createPickerListeners()
	{
		/* From date selection, combined with the From time picker */
		mFromDateChangeListener = new OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int month, int day)
			{
				// Each date change builds a fresh calendar in the app time zone, sets the new day,
				// then copies the hour and minute from the From time picker.
				Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);

				/* Apply TimePicker values */
				calendar = applyFromTimePicker(calendar);
				mFromDate = calendar.getTime();
				showFromDate(calendar.getTime());
			}
		};

		/* To date selection, combined with the To time picker */
		mToDateChangeListener = new OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int month, int day)
			{
				// The To side mirrors the From side, but applyToTimePicker fills seconds and
				// milliseconds with their maximum, so the upper bound covers the whole minute.
				Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);

				/* Apply TimePicker values */
				calendar = applyToTimePicker(calendar);
				mToDate = calendar.getTime();
				showToDate(calendar.getTime());
			}
		};

		/* From time selection, combined with the From date picker */
		mFromTimeChangeListener = new OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int minute)
			{
				// The day is taken from the From date picker and the hour and minute from the
				// callback, with seconds and milliseconds at their minimum.
				Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
				calendar = applyFromDatePicker(calendar);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
				calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

				mFromDate = calendar.getTime();
				showFromDate(calendar.getTime());
			}
		};

		/* To time selection, combined with the To date picker */
		mToTimeChangeListener = new OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int minute)
			{
				// The day comes from the To date picker. Seconds and milliseconds are set to their
				// minimum here, while getToDate, which each search rereads, applies the maximum
				// through applyToTimePicker.
				Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());
				calendar = applyToDatePicker(calendar);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
				calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

				mToDate = calendar.getTime();
				showToDate(calendar.getTime());
			}
		};
	}

	private Calendar applyFromDatePicker(Calendar calendar)
	{
		// Reads the From date picker; only called in grid mode, where the picker is bound.
		int year = mFromPicker.getYear();
		int month = mFromPicker.getMonth();
		int day = mFromPicker.getDayOfMonth();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		return calendar;
	}

	private Calendar applyFromTimePicker(Calendar calendar)
	{
		int hour = mFromTimePicker.getCurrentHour();
		int minute = mFromTimePicker.getCurrentMinute();
		// Sets the From hour and minute, and the minimum seconds and milliseconds, so the bound
		// starts at the beginning of the chosen minute.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

		return calendar;
	}

	private Calendar applyToDatePicker(Calendar calendar)
	{
		// Reads the To date picker; only called in grid mode.
		int year = mToPicker.getYear();
		int month = mToPicker.getMonth();
		int day = mToPicker.getDayOfMonth();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		return calendar;
	}

	private Calendar applyToTimePicker(Calendar calendar)
	{
		int hour = mToTimePicker.getCurrentHour();
		int minute = mToTimePicker.getCurrentMinute();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// For a Gregorian calendar these maximums are 59 seconds and 999 milliseconds, so a To
		// time of 14:30 becomes 14:30:59.999.
		calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));

		return calendar;
	}

	private Date getFromDate()
	{
		/* Retrieve fromDate */
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());

		// Restricted mode returns the stored bound, or the current time when none is set; that
		// fallback is not stored back into mFromDate.
		if(isRestrictedMode())
		{
			if(mFromDate == null)
			{
				return calendar.getTime();
			}

			return mFromDate;
		}

		// Grid mode combines the date and time pickers in the app time zone.
		calendar = applyFromDatePicker(calendar);
		calendar = applyFromTimePicker(calendar);

		return calendar.getTime();
	}

	private Date getToDate()
	{
		/* Retrieve toDate */
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());

		// Same fallback as getFromDate: the stored To bound, or the current time, which is not
		// stored.
		if(isRestrictedMode())
		{
			if(mToDate == null)
			{
				return calendar.getTime();
			}

			return mToDate;
		}

		// The To picker values, with the time set to the end of the chosen minute.
		calendar = applyToDatePicker(calendar);
		calendar = applyToTimePicker(calendar);

		return calendar.getTime();
	}

	private void initDateFormat()
	{
		// Month/day/year, a literal " @ ", then a 12-hour time with AM/PM. The time zone matches
		// the one the picker calendars use, so the text and the queried bounds agree.
		mDateFormat = new SimpleDateFormat("MM/dd/yyyy' @ 'h:mm a", Locale.getDefault());
		mDateFormat.setTimeZone(AppSettings.getTimeZone());
	}

	private void showFromDate(Date date)
	{
		// A null bound clears the text; initFromPickers relies on this when no date has been set
		// yet.
		if(date != null)
		{
			String dateString = mDateFormat.format(date);
			mFromDateText.setText(dateString);
		}
		else
		{
			mFromDateText.setText(null);
		}
	}

	private void showToDate(Date date)
	{
		if(date != null)
		{
			String dateString = mDateFormat.format(date);
			mToDateText.setText(dateString);
		}
		else
		{
			mToDateText.setText(null);
		}
	}

	private void showDatePickerDialog(final boolean isFromDate)
	{
		DateTimePickerDialog dialog = DateTimePickerDialog.newInstance();

		// The dialog opens on the stored bound for the side tapped, or on the current moment when
		// that bound is unset.
		Date date = new Date();
		if(isFromDate && mFromDate != null)
		{
			date = mFromDate;
		}
		else if(!isFromDate && mToDate != null)
		{
			date = mToDate;
		}

		dialog.setDate(date);

		dialog.setOnDateSelectedListener(new DateTimePickerDialog.OnDateSelectedListener()
		{
			@Override
			public void onDateSelected(Date date)
			{
				// The picked date replaces only that side's bound. Order between the bounds is
				// checked later, in performDateRangeSearch.
				if(isFromDate)
				{
					mFromDate = date;
					showFromDate(mFromDate);
				}
				else
				{
					mToDate = date;
					showToDate(mToDate);
				}
			}
		});

		dialog.show(getFragmentManager(), DateTimePickerDialog.TAG);
	}

	private void initFromPickers()
	{
		/* Init with current Date */
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());

		if(mFromDate != null)
		{
			calendar.setTime(mFromDate);
		}

		if(isRestrictedMode() == false)
		{
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// init sets the date and the listener together. The time listener is attached only
			// after setCurrentHour and setCurrentMinute, so these initial values do not fire it.
			mFromPicker.init(year, month, day, mFromDateChangeListener);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			mFromTimePicker.setCurrentHour(hour);
			mFromTimePicker.setCurrentMinute(minute);
			mFromTimePicker.setOnTimeChangedListener(mFromTimeChangeListener);
		}

		// Shows the stored bound, which is blank until a date has been picked or a search mode has
		// set one.
		showFromDate(mFromDate);
	}

	private void initToPickers()
	{
		/* Init with current Date */
		Calendar calendar = Calendar.getInstance(AppSettings.getTimeZone());

		if(mToDate != null)
		{
			calendar.setTime(mToDate);
		}

		if(isRestrictedMode() == false)
		{
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			mToPicker.init(year, month, day, mToDateChangeListener);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			mToTimePicker.setCurrentHour(hour);
			mToTimePicker.setCurrentMinute(minute);
			mToTimePicker.setOnTimeChangedListener(mToTimeChangeListener);
		}

		// Blank until mToDate is set by a listener, the dialog or updateSearchMode.
		showToDate(mToDate);
	}

	/**
	 * Implemented by the host activity to receive list and selection events.
	 */
	public interface CompletedOrdersCallbacks
	{
		/**
		 * Sent by showEmptyTransactionList.
		 */
		void onCompletedOrdersEmpty();

		/**
		 * Sent whenever the selected row or option is dropped, so the host can clear what it shows
		 * for it.
		 */
		void onSelectionCleared();

		/**
		 * Sent from the scanner toggle button.
		 */
		void onScannerToggled();

		/**
		 * Receives the loaded cart of the selected row, or null when a row is tapped a second
		 * time.
		 */
		void onCartSelected(Cart cart);
	}

	/**
	 * Chooses which form updateSearchMode shows and which search onSearchClicked and
	 * buildTransactionRequest run.
	 */
	private enum SearchMode
	{
		OrderNumber,
		DateRange
	}
}
