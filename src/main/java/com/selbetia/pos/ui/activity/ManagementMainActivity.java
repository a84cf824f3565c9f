/*
 * Runs the management screen: a SwipelessViewPager of cash drawer, adjust tips, end of day and
 * reports pages under a tabbed MainNavigation header, with the batch report, batch transfers and
 * users kept in a ManagementViewModel. onCreate starts a chain of loads in which each show
 * callback stores its result and starts the next load: batch report, then user map, then batch
 * transfers, then users, after which the visible page is refreshed and the progress dialog
 * dismissed. Tender callbacks inherited from BatchReportActivity are routed to the End of Day or
 * Adjust Tips fragment, depending on which one is the adapter's current fragment. Results from the
 * gift card dialog become background tip adjustment tasks whose record ids go back to the Adjust
 * Tips fragment. Report emails build a batch close DTO from the view model's data and send it on a
 * background task.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selbetia.pos.async.cart.AdjustTipsTask;
import com.selbetia.pos.async.web.BatchCloseAltTask;
import com.selbetia.pos.async.web.BatchCloseStatusTask;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.BatchReport;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.SessionIdHolder;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.adapters.ManagementPagerAdapter;
import com.selbetia.pos.ui.dialog.BalanceCheckDialogFragment;
import com.selbetia.pos.ui.dialog.GiftCardDialog;
import com.selbetia.pos.ui.fragment.AdjustTipsFragment;
import com.selbetia.pos.ui.fragment.EndOfDayFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.SwipelessViewPager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Implements the gift card and balance check dialog listener interfaces, so those dialogs report
 * their results to this activity, which passes them on to the Adjust Tips fragment.
 */
public class ManagementMainActivity extends BatchReportActivity implements GiftCardDialog.TenderOperationListener, BalanceCheckDialogFragment.ResolveNoteListener {

	public static final String TAG = ManagementMainActivity.class.getName();

	/**
	 * Holds the management data for the activity. It is obtained through ViewModelProviders, so
	 * the same instance is returned after a configuration change. The outer activity reads and
	 * replaces batchTransfers, users and dataHelper directly; only batchReport has accessors.
	 */
	public static class ManagementViewModel extends AndroidViewModel {
		/**
		 * Starts as an empty report so getters such as getUserTips have an object to read before
		 * the first load finishes.
		 */
		private BatchReport batchReport = new BatchReport();
		/**
		 * Starts empty and is replaced as a whole by showBatchTransfers.
		 */
		private List<TxDbBatchTransfer> batchTransfers = new ArrayList<>();
		/**
		 * Starts empty and is replaced as a whole by showUsers.
		 */
		private List<UserResponseDto> users = new ArrayList<>();
		/**
		 * Created in getCartDatabaseWriter when missing, and replaced in every onCreate with a
		 * writer bound to the new activity instance.
		 */
		private CartDatabaseWriter dataHelper;

		public ManagementViewModel(Application application) {
			super(application);
			PosLogger.logNested(Level.FINE, "ManagementViewModel", "New ViewModel instance constructed = " + this);
		}

		public BatchReport getBatchReport() {
			return batchReport;
		}

		public void setBatchReport(BatchReport batchReport) {
			PosLogger.logNested(Level.FINE, TAG, "Invoked");
			this.batchReport = batchReport;
		}
	}

	private SwipelessViewPager viewPager;
	private ManagementPagerAdapter pagerAdapter;
	private ManagementViewModel viewModel;

	public BatchReport getBatchReport() {
		return viewModel.getBatchReport();
	}

	public List<TxDbBatchTransfer> getBatchTransfers() {
		return viewModel.batchTransfers;
	}

	public List<UserResponseDto> getUsers() {
		return viewModel.users;
	}

	/**
	 * Reads the per-user tip totals from whichever batch report is currently stored, so the map
	 * changes each time showBatchReport stores a new report.
	 */
	public SparseArray<BigDecimal> getUserTips() {
		return viewModel.getBatchReport().getUserTipTotalMap();
	}

	/**
	 * Creates a writer on first use if none is stored; onCreate normally sets one already, so this
	 * branch covers a view model whose writer has not been set.
	 */
	public CartDatabaseWriter getCartDatabaseWriter() {
		if (viewModel.dataHelper == null) {
			viewModel.dataHelper = new CartDatabaseWriter(this);
		}
		return viewModel.dataHelper;
	}

	/**
	 * Derived from the stored batch report, so it reflects the most recent load only after
	 * showBatchReport has run.
	 */
	public int getTendersToFinalizeCount() {
		return getBatchReport().getTipAdjustTenderCount();
	}

	/**
	 * Both terminal capture and tip adjust support must be reported. For example, terminal capture
	 * without tip adjust support gives false, and showBatchReport then requests the user map with
	 * -1 instead of the batch number.
	 */
	private boolean canAdjustTips() {
		return PaymentTerminalHelper.isTerminalCapture() && PaymentTerminalHelper.isTipAdjustSupported();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.management_main_activity);
		transactionUploadCheckDisabled = true;
		// The view model must exist before loadBatchReport, because every show callback in the
		// load chain writes its result into it.
		viewModel = initViewModel();
		// Replaces any writer kept by a retained view model, so the writer holds this activity
		// instance rather than one destroyed in a configuration change.
		viewModel.dataHelper = new CartDatabaseWriter(this);
		// Starts the load chain for the current batch. It ends in showUsers, which refreshes the
		// visible page and dismisses progress.
		loadBatchReport(BatchManager.getCurrentBatchNumber(), false);
		// The pager must be set up before setupMainNavigation2, because the tab indicator is
		// linked to viewPager there.
		setupViewPager();
		setupMainNavigation2();
		if (AuthSettings.isPaxA80Terminal()) {
			paxA80Terminal = true;
		}
		AnalyticsTracker.sendScreenView("Management");
	}

	@Override
	protected boolean isSignatureActivityLocked() {
		return super.isSignatureActivityLocked();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both null checks are needed because the adapter or its cash drawer fragment may not
		// exist yet when onResume runs.
		if (pagerAdapter != null && pagerAdapter.getCashDrawerFragment() != null) {
			pagerAdapter.getCashDrawerFragment().reload();
		}
	}

	// Passes key events to the Adjust Tips fragment while its page is shown.
	@Override
	public void onKey2(KeyEvent event) {
		if (viewPager != null && viewPager.getCurrentItem() == pagerAdapter.getAdjustTipsPageIndex()) {
			// Key events are dropped while the fragment reports input as disabled, even when its
			// page is shown.
			if (pagerAdapter.getAdjustTipsFragment() != null && pagerAdapter.getAdjustTipsFragment().isInputEnabled()) {
				pagerAdapter.getAdjustTipsFragment().onKeyEvent(event);
			}
		}
	}

	private ManagementViewModel initViewModel() {
		// ViewModelProviders.of(this) scopes the view model to this activity, so a recreated
		// activity gets back the instance holding the previously loaded data.
		viewModel = ViewModelProviders.of(this).get(ManagementViewModel.class);
		return viewModel;
	}

	private void setupMainNavigation2() {
		// TOP HEADER: MAIN NAV
		mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
		mainNavigation.showBackButton();
		// Back handling runs in priority order: leave Adjust Tips edit mode, then step back within
		// Reports, and otherwise close the activity. Only the first matching case runs.
		mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Special case, if AdjustTipsFragment is being used && is in Edit Mode, back out of edit mode.
				if (viewPager != null && viewPager.getCurrentItem() == pagerAdapter.getAdjustTipsPageIndex()
						&& pagerAdapter.getAdjustTipsFragment() != null && !pagerAdapter.getAdjustTipsFragment().isBackNavigationAllowed()) {
					pagerAdapter.getAdjustTipsFragment().showTenderList();
				}
				// Special case, if ReportsFragment is being used && is in Receipt Printing Mode, back out of Receipt Printing Mode.
				else if (viewPager != null && viewPager.getCurrentItem() == pagerAdapter.getReportsPageIndex()
						&& pagerAdapter.getReportsFragment() != null) {
					// At the top level of Reports, back behaves like the default case and closes
					// the activity; otherwise it moves one level up inside the fragment.
					if (pagerAdapter.getReportsFragment().isAtTopLevel()) {
						DeviceHelper.hideSoftKeyboard(ManagementMainActivity.this);
						finish();
					} else {
						pagerAdapter.getReportsFragment().navigateBack();
					}
				}
				// Otherwise pop back to parent activity.
				else {
					DeviceHelper.hideSoftKeyboard(ManagementMainActivity.this);
					finish();
				}
			}
		});
		// The lock button appears only when screen lock by PIN is allowed and the device is not
		// fixed-orientation.
		if (AppSettings.isAllowScreenLockPin() && !isFixedOrientationDevice()) {
			PosLogger.log(Level.FINE, TAG, "setupMainNavigation() Showing Lock Extended Button");
			mainNavigation.showLockExtendedButton();
			mainNavigation.getLockExtendedButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppEventBroadcasts.lockScreen(ManagementMainActivity.this.getClass().getName());
				}
			});
		}
		// Only fixed-orientation devices show the management title in the header.
		if (isFixedOrientationDevice()) {
			PosLogger.log(Level.FINE, TAG, "setupMainNavigation() [Portrait] Showing Management Title");
			mainNavigation.setTitle(getString(R.string.launch_management));
			mainNavigation.showTitle();
		}

		mainNavigation.getTabIndicator().setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_management_default));
		mainNavigation.getTabIndicator().setTabTextColors(ContextCompat.getColor(this, R.color.text_normal), ContextCompat.getColor(this, R.color.color_management_default));

		mainNavigation.getTabIndicator().setVisibility(View.VISIBLE);
		// Links the tabs to the pager's adapter, so this relies on setupViewPager having already
		// set the adapter.
		mainNavigation.getTabIndicator().setupWithViewPager(viewPager);
		// Portrait devices hide the selected tab indicator.
		if (isFixedOrientationDevice()) {
			PosLogger.log(Level.FINE, TAG, "setupMainNavigation() [Portrait] Reducing Tab Indicator Height");
			// A height of 0 hides the selected-tab underline on fixed-orientation devices while
			// the tab text colors still mark the selection.
			mainNavigation.getTabIndicator().setSelectedTabIndicatorHeight(0);
		}
	}

	public MainNavigation getMainNavigation() {
		return mainNavigation;
	}

	private void setupViewPager() {
		PosLogger.logInvoked(Level.FINE, TAG);
		pagerAdapter = new ManagementPagerAdapter(getSupportFragmentManager());
		viewPager = (SwipelessViewPager) findViewById(R.id.view_pager);
		// Setting the offscreen limit to the page count keeps the fragments of every page alive,
		// so the ViewPager does not destroy pages more than one position away from the current
		// one.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setAdapter(pagerAdapter);
		// Refreshes the fragment of the page that is being shown.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled runs on every scroll step, not only once the page settles, so the
				// refresh below can run several times during a single page change.
				PosLogger.logNested(Level.INFO, TAG, "ViewPager Position = " + position);
				DeviceHelper.hideSoftKeyboard(ManagementMainActivity.this);
				if (position == pagerAdapter.getCashDrawerPageIndex()) {
					if (pagerAdapter.getCashDrawerFragment() != null) {
						pagerAdapter.getCashDrawerFragment().loadContent(false);
					}
				}
				else if (position == pagerAdapter.getAdjustTipsPageIndex()) {
					if (pagerAdapter.getAdjustTipsFragment() != null) {
						pagerAdapter.getAdjustTipsFragment().refreshData();
					}
				}
				else if (position == pagerAdapter.getEndOfDayPageIndex()) {
					if (pagerAdapter.getEndOfDayFragment() != null) {
						pagerAdapter.getEndOfDayFragment().refresh();
					}
				}
				else if (position == pagerAdapter.getReportsPageIndex()) {
					if (pagerAdapter.getReportsFragment() != null) {
						pagerAdapter.getReportsFragment().refresh();
					}
				}
				else {
					// Positions that match no known page index fall through to the default no-op
					// handler.
					super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}
		});
	}

	@Override
	protected void onBatchReportLoading(boolean showProgress) {
		if (!showProgress) DialogHelper.showProgressMessage(this, getString(R.string.management_progress_generating_batch_report));
	}

	@Override
	protected void showBatchReport(BatchReport batchReport, boolean restartBatchLoaderOnLoadContent) {
		// Stores the report first, because showUserMap then attaches the user map to this same
		// report object.
		viewModel.setBatchReport(batchReport);
		// Requests the user map for the current batch only when tips can be adjusted; otherwise -1
		// is passed in place of a batch number. The restart flag is passed along unchanged.
		loadUserMap(canAdjustTips() ? BatchManager.getCurrentBatchNumber() : -1L, restartBatchLoaderOnLoadContent);
	}

	@Override
	protected void onUserMapLoading(boolean showProgress) {
		if (!showProgress) DialogHelper.showProgressMessage(this, getString(R.string.management_progress_generating_batch_report));
	}

	@Override
	protected void showUserMap(HashMap<Integer, String> userMap, boolean restartBatchLoaderOnLoadContent) {
		// Attaches the user map to the stored report, then starts loading batch transfers. The
		// Adjust Tips fragment is told about the new map right away, before transfers and users
		// have loaded.
		viewModel.getBatchReport().setAdjustTipsUserIds(userMap);
		loadBatchTransfers(BatchManager.getCurrentBatchNumber(), restartBatchLoaderOnLoadContent);
		if (pagerAdapter.getAdjustTipsFragment() != null) {
			pagerAdapter.getAdjustTipsFragment().onUserMapUpdated();
		}
		else {
			PosLogger.logConfigWithTag(TAG, "onAdjustTipsUserMapReady : Uh Oh Adjust Tips Fragment is Null");
		}
	}

	@Override
	protected void onBatchTransfersLoading(boolean showProgress) {
		if (!showProgress) DialogHelper.showProgressMessage(this, getString(R.string.management_progress_transfers_list));
	}

	@Override
	protected void showBatchTransfers(List<TxDbBatchTransfer> batchTransfers, boolean restartBatchLoaderOnLoadContent) {
		// Replaces the list reference. Callers holding the old list from getBatchTransfers keep
		// stale data.
		viewModel.batchTransfers = batchTransfers;
		// Next step in the chain; showUsers receives the same restart flag.
		loadUsers(restartBatchLoaderOnLoadContent);
	}

	@Override
	protected void onUsersLoading(boolean showProgress) {
		if (!showProgress) DialogHelper.showProgressMessage(this, getString(R.string.management_progress_users_list));
	}

	@Override
	protected void showUsers(List<UserResponseDto> users, boolean restartBatchLoaderOnLoadContent) {
		// Last step of the load chain. Only the page currently shown is refreshed; the other pages
		// refresh when they are scrolled to.
		viewModel.users = users;
		if (viewPager != null && pagerAdapter != null) {
			int currentPage = viewPager.getCurrentItem();
			if (currentPage == pagerAdapter.getCashDrawerPageIndex()) {
				if (pagerAdapter.getCashDrawerFragment() != null) {
					// The cash drawer receives the inverse of restartBatchLoaderOnLoadContent.
					pagerAdapter.getCashDrawerFragment().loadContent(!restartBatchLoaderOnLoadContent);
				}
			}
			else if (currentPage == pagerAdapter.getAdjustTipsPageIndex()) {
				if (pagerAdapter.getAdjustTipsFragment() != null) {
					pagerAdapter.getAdjustTipsFragment().refreshData();
				}
			}
			else if (currentPage == pagerAdapter.getEndOfDayPageIndex()) {
				if (pagerAdapter.getEndOfDayFragment() != null) {
					pagerAdapter.getEndOfDayFragment().refresh();
				}
			}
			else if (currentPage == pagerAdapter.getReportsPageIndex()) {
				if (pagerAdapter.getReportsFragment() != null) {
					pagerAdapter.getReportsFragment().refresh();
				}
			}
		}
		// Progress is dismissed only here, at the end of the chain, so the message stays up
		// through every load step.
		DialogHelper.dismissProgress2(this);
	}

	@Override
	public void onEmailEntered(String emailAddress) {
		PosLogger.logInvokedWith(Level.FINE, TAG, emailAddress);
		// When the adapter holds no Adjust Tips reference, the fragment manager is searched by
		// AdjustTipsFragment.TAG. If neither finds the fragment, the email address is not used.
		if (pagerAdapter.getAdjustTipsFragment() == null) {
			AdjustTipsFragment fragment = (AdjustTipsFragment) getSupportFragmentManager().findFragmentByTag(AdjustTipsFragment.TAG);
			if (fragment != null) {
				fragment.resolveTender(emailAddress);
			}
		}
		else {
			pagerAdapter.getAdjustTipsFragment().resolveTender(emailAddress);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PosLogger.logInvokedWith(Level.FINE, TAG, requestCode, resultCode, data);

		// Only RESULT_OK with a non-empty "enter_email_customer" extra sends anything. Request
		// code 228 goes to sendReportEmail, 229 goes to sendReportEmailWithCopy, and any other
		// code is ignored without a log entry.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("enter_email_customer"))) {
				if (requestCode == 228) {
					sendReportEmail(data.getStringExtra("enter_email_customer"));
				}
				else if (requestCode == 229) {
					sendReportEmailWithCopy(data.getStringExtra("enter_email_customer"));
				}
			}
			else {
				PosLogger.logConfigWithTag(TAG, requestCode + " onActivityResult - Email Address returned is empty");
			}
		}
	}

	private void sendReportEmail(String emailAddress) {
		// Needs the report, its deposits, the transfers and the adapter; if any is null, an error
		// toast is shown and nothing is sent.
		if (viewModel.getBatchReport() != null && viewModel.getBatchReport().getDeposits() != null && viewModel.batchTransfers != null && pagerAdapter != null) {
			// When hardware setup is required, no safe tenders are sent; otherwise they come from
			// the cash drawer fragment.
			Map safeTenders = AppSettings.isHardwareSetupRequired() ? null : pagerAdapter.getCashDrawerFragment().getSafeTenders();
			BatchCloseDto dto = BatchManager.buildCurrentBatchCloseDto(
				viewModel.getBatchReport().getDeposits(),
				viewModel.batchTransfers,
				safeTenders,
				emailAddress);

			// Runs on THREAD_POOL_EXECUTOR rather than the default serial executor. onPostExecute
			// runs on the UI thread and passes false, so the end-of-day report is not marked
			// complete.
			new BatchCloseStatusTask(this, dto) {
				@Override
				protected void onPostExecute(Response<StatusResponseDto> response) {
					handleEmailResponse(response, false);
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else {
			showEmailSendError();
		}
	}

	private void sendReportEmailWithCopy(String emailAddress) {
		// Same preconditions and DTO as sendReportEmail; it differs only in using
		// BatchCloseAltTask and in marking the report complete on success.
		if (viewModel.getBatchReport() != null && viewModel.getBatchReport().getDeposits() != null && viewModel.batchTransfers != null && pagerAdapter != null) {
			Map safeTenders = AppSettings.isHardwareSetupRequired() ? null : pagerAdapter.getCashDrawerFragment().getSafeTenders();
			BatchCloseDto dto = BatchManager.buildCurrentBatchCloseDto(
				viewModel.getBatchReport().getDeposits(),
				viewModel.batchTransfers,
				safeTenders,
				emailAddress);

			new BatchCloseAltTask(this, dto) {
				@Override
				protected void onPostExecute(Response<StatusResponseDto> response) {
					handleEmailResponse(response, true);
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else {
			showEmailSendError();
		}
	}

	/**
	 * On success a toast is shown, and the End of Day report is marked complete only when
	 * markReportComplete is true, which only the copy path passes. On failure the inherited
	 * showResponseError handles the response.
	 */
	private void handleEmailResponse(Response<StatusResponseDto> response, boolean markReportComplete) {
		if (response.isSuccessful()) {
			DeviceHelper.showToast(getString(R.string.management_report_email_sent), Toast.LENGTH_SHORT);
			if (markReportComplete && pagerAdapter.getEndOfDayFragment() != null) {
				pagerAdapter.getEndOfDayFragment().setReportComplete(true);
			}
		}
		else {
			showResponseError(response);
		}
	}

	private void showEmailSendError() {
		DeviceHelper.showToast(getString(R.string.management_report_email_send_error), Toast.LENGTH_SHORT);
	}

	public void handleTender(TxDbTender tender, boolean showProgress) {
		// Delegates to the inherited capture flow, whose results come back through the onTender
		// callbacks below.
		captureTender3(tender, showProgress);
	}

	@Override
	protected void beginGatewayCall(TenderAction action, int request) {
		PosLogger.logInvokedWith(Level.FINE, TAG, action, request);
		// The retry dialog and progress indicator are shown before the gateway call; the progress
		// is dismissed later by onTenderAction, onTenderResponse or showGiftCardDialog.
		showRetryAttemptDialog(request);
		showProgress(null, true, 0);
	}

	@Override
	protected void onTenderActionWithFee(TxDbTender tender, TenderAction action, CartFee fee) {
		PosLogger.logInvokedWith(Level.INFO, TAG, action);
		if (pagerAdapter.getCurrentFragment() instanceof EndOfDayFragment) {
			if (pagerAdapter.getEndOfDayFragment() != null) {
				pagerAdapter.getEndOfDayFragment().finalizeTender(tender);
			}
			else {
				PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationSuccess : Uh Oh End Of Day Fragment is Null");
			}
		}
		else if (pagerAdapter.getCurrentFragment() instanceof AdjustTipsFragment) {
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				pagerAdapter.getAdjustTipsFragment().processTender(tender);
			}
			else {
				PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationSuccess : Uh Oh Adjust Tips Fragment is Null");
			}
		}
		else {
			PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationSuccess : Uh Oh Current Fragment is Neither Adjust Tips or End Of Day");
		}
	}

	@Override
	protected void onTenderAction(TxDbTender tender, TenderAction action) {
		PosLogger.logInvokedWith(Level.WARNING, TAG, action);
		DialogHelper.dismissProgress2(this);
		SessionIdHolder.resetSessionId();
		DialogHelper.showCommunicationErrorDefault(this);
		if (pagerAdapter.getCurrentFragment() instanceof EndOfDayFragment) {
			if (pagerAdapter.getEndOfDayFragment() != null) {
				pagerAdapter.getEndOfDayFragment().releaseCursorAfterCancel();
			}
			else {
				PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationConnectionError : Uh Oh End Of Day Fragment is Null");
			}
		}
		else if (pagerAdapter.getCurrentFragment() instanceof AdjustTipsFragment) {
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				pagerAdapter.getAdjustTipsFragment().onTenderDialogCancelled();
			}
			else {
				PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationConnectionError : Uh Oh Adjust Tips Fragment is Null");
			}
		}
		else {
			PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationConnectionError : Uh Oh Current Fragment is Neither Adjust Tips or End Of Day");
		}
	}

	@Override
	protected void onTenderResponse(TxDbTender tender, TenderAction action, Response<GatewayDto> response) {
		PosLogger.logInvokedWith(Level.WARNING, TAG, action);
		DialogHelper.dismissProgress2(this);
		// A gateway response that reaches here always offers a retry dialog. Its choice comes back
		// through onRetryRequested for try again or onErrorMessage for dismiss.
		SessionIdHolder.resetSessionId();
		showErrorDialog(getString(R.string.serverbusy_message));
	}

	@Override
	protected void onTenderFailure(TxDbTender tender, TenderAction action, Response<GatewayDto> response, String message, String errorCode, boolean fromTerminal) {
		PosLogger.logInvokedWith(Level.WARNING, TAG, action);
		if (pagerAdapter.getCurrentFragment() instanceof EndOfDayFragment) {
			if (pagerAdapter.getEndOfDayFragment() != null) {
				pagerAdapter.getEndOfDayFragment().onTenderOperationFailed(tender);
			}
			else {
				PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationFailed : Uh Oh End Of Day Fragment is Null");
			}
		}
		else if (pagerAdapter.getCurrentFragment() instanceof AdjustTipsFragment) {
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				// The response message takes precedence over the terminal message.
				String alertMessage;
				if (response != null && response.getMessage() != null) {
					alertMessage = response.getMessage();
				}
				else if (fromTerminal) {
					// For example, with a null response, fromTerminal true and an empty message,
					// the alert reads "Unexpected Terminal Error"; with fromTerminal false it
					// reads "Unexpected Gateway Error".
					alertMessage = TextUtils.isEmpty(message) ? "Unexpected Terminal Error" : message;
				}
				else {
					alertMessage = "Unexpected Gateway Error";
				}
				pagerAdapter.getAdjustTipsFragment().handleTenderOperationFailed2(tender, alertMessage);
			}
			else {
				PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationFailed : Uh Oh Adjust Tips Fragment is Null");
			}
		}
		else {
			PosLogger.logConfigWithTag(TAG, "onAuthorizedTenderOperationFailed : Uh Oh Current Fragment is Neither Adjust Tips or End Of Day");
		}
	}

	@Override
	protected void onCancelRequested() {}

	@Override
	protected void onRetryRequested() {
		if (pagerAdapter.getCurrentFragment() instanceof EndOfDayFragment) {
			if (pagerAdapter.getEndOfDayFragment() != null) {
				pagerAdapter.getEndOfDayFragment().processPendingTender();
			}
			else {
				PosLogger.logConfigWithTag(TAG, "OnTryAgainPositive : Uh Oh End Of Day Fragment is Null");
			}
		}
		else if (pagerAdapter.getCurrentFragment() instanceof AdjustTipsFragment) {
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				pagerAdapter.getAdjustTipsFragment().finalizeTender((TxDbTender) null);
			}
			else {
				PosLogger.logConfigWithTag(TAG, "OnTryAgainPositive : Uh Oh Adjust Tips Fragment is Null");
			}
		}
		else {
			PosLogger.logConfigWithTag(TAG, "OnTryAgainPositive : Uh Oh Current Fragment is Neither Adjust Tips or End Of Day");
		}
	}

	@Override
	protected void onErrorMessage(String message) {
		if (pagerAdapter.getCurrentFragment() instanceof EndOfDayFragment) {
			if (pagerAdapter.getEndOfDayFragment() != null) {
				pagerAdapter.getEndOfDayFragment().releaseCursor();
			}
			else {
				PosLogger.logConfigWithTag(TAG, "OnTryAgainNegative : Uh Oh End Of Day Fragment is Null");
			}
		}
		else if (pagerAdapter.getCurrentFragment() instanceof AdjustTipsFragment) {
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				pagerAdapter.getAdjustTipsFragment().onTenderDialogDismissed();
			}
			else {
				PosLogger.logConfigWithTag(TAG, "OnTryAgainNegative : Uh Oh Adjust Tips Fragment is Null");
			}
		}
		else {
			PosLogger.logConfigWithTag(TAG, "OnTryAgainNegative : Uh Oh Current Fragment is Neither Adjust Tips or End Of Day");
		}
	}

	@Override
	protected void onCashRefundRequested(TxDbTender orignalTender) {}

	@Override
	protected void onTransactionDbUpdated() {
		if (pagerAdapter.getCurrentFragment() instanceof AdjustTipsFragment) {
			PosLogger.logConfigWithTag(TAG, "onTransactionDbUpdated : Current Fragment is AdjustTipsFragment - handling DB Update");
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				pagerAdapter.getAdjustTipsFragment().onDatabaseUpdated();
			}
		}
		else {
			PosLogger.logConfigWithTag(TAG, "onTransactionDbUpdated : Current Fragment is NOT AdjustTipsFragment - setting restart batch loader on loadContent to TRUE");
			if (pagerAdapter.getAdjustTipsFragment() != null) {
				pagerAdapter.getAdjustTipsFragment().setRestartBatchLoader(true);
			}
		}
	}

	public void captureOnTerminal(TxDbTender updatedTender) {
		if (pagerAdapter.getAdjustTipsFragment() != null) {
			pagerAdapter.getAdjustTipsFragment().onTenderFinished();
		}
	}

	/**
	 * The amount is in cents and is passed to the fragment unchanged.
	 */
	public void applyTipAdjustment(long updatedAmountInCents) {
		if (pagerAdapter.getAdjustTipsFragment() != null) {
			pagerAdapter.getAdjustTipsFragment().completeTenderAdd(updatedAmountInCents);
		}
	}

	/**
	 * The amount is in cents; finalizeTender tells the fragment whether to finalize the tender or
	 * skip it.
	 */
	public void applyTipAdjustmentWithCapture(long updatedAmountInCents, boolean finalizeTender) {
		if (pagerAdapter.getAdjustTipsFragment() != null) {
			pagerAdapter.getAdjustTipsFragment().finalizeOrSkipTender(updatedAmountInCents, finalizeTender);
		}
	}

	/**
	 * Changing the page also triggers the page change listener, which refreshes the Adjust Tips
	 * data.
	 */
	public void showAdjustTipsPage() {
		if (viewPager != null && pagerAdapter != null) {
			viewPager.setCurrentItem(pagerAdapter.getAdjustTipsPageIndex());
		}
	}

	public void showGiftCardDialog(TxDbTender giftCardTender, BigDecimal partialAmount) {
		// Dismisses any progress first so it does not stay over the dialog. The card number is
		// read from the tender's additional info, so that info must be present.
		DialogHelper.dismissProgress2(this);
		GiftCardDialog fragment = GiftCardDialog.newInstance();
		fragment.setCardNumber(giftCardTender.getAdditionalInfo().getGiftCardNumber());
		fragment.setAmount(partialAmount);
		fragment.setTender(giftCardTender);
		fragment.show(getSupportFragmentManager(), GiftCardDialog.TAG);
	}

	@Override
	public void onSufficientTender(BigDecimal enteredAmount, BigDecimal currentBalance, final TxDbTender tender) {
		if (tender != null) {
			new AdjustTipsTask(this, tender.getTransactionNumber(), tender.getTenderNumber(), enteredAmount) {
				@Override
				protected void onPostExecute(Long recordId) {
					if (pagerAdapter.getAdjustTipsFragment() != null) {
						pagerAdapter.getAdjustTipsFragment().finalizeOrSkipTender(recordId, tender.isTerminalCapture());
					}
					else {
						PosLogger.logConfigWithTag(TAG, "(ManagementMainActivity) onSufficientBalance - Adjust Tips Fragment is NULL.  Hurry, run to mommy and let her know.");
					}
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else {
			throw new IllegalStateException("(ManagementMainActivity) AdjustTipsFragment : onSufficientBalance : Tender reference can't be Null");
		}
	}

	@Override
	public void onZeroBalanceAcknowledged() {
		// Ends the tender flow in Adjust Tips when a zero balance is acknowledged; nothing is
		// written.
		if (pagerAdapter.getAdjustTipsFragment() != null) {
			pagerAdapter.getAdjustTipsFragment().onTenderFinished();
		}
	}

	@Override
	public void onPartialTender(BigDecimal modifiedAmount, final TxDbTender tender) {
		if (tender != null) {
			new AdjustTipsTask(this, tender.getTransactionNumber(), tender.getTenderNumber(), modifiedAmount) {
				@Override
				protected void onPostExecute(Long recordId) {
					if (pagerAdapter.getAdjustTipsFragment() != null) {
						pagerAdapter.getAdjustTipsFragment().finalizeOrSkipTender(recordId, tender.isTerminalCapture());
					}
					else {
						PosLogger.logConfigWithTag(TAG, "(ManagementMainActivity) onInsufficientBalanceYesClicked - Adjust Tips Fragment is NULL.  Hurry, run to mommy and let her know.");
					}
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else {
			throw new IllegalStateException("(ManagementMainActivity) AdjustTipsFragment : onInsufficientBalanceYesClicked : Tender reference can't be Null");
		}
	}

	@Override
	public void onInsufficientDeclined() {
	}

}
