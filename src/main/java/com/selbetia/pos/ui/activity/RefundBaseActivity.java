/*
 * Drives a refund of an earlier order: it loads the parent cart, fills a header with server,
 * register, order number and total paid, and refunds the tenders listed in tenderStates.
 * proceedToRefund walks tenderStates and starts one gateway-authorized tender at a time as a void,
 * a refund or a cash refund; a gateway success (onTenderActionWithFee) or the cash path calls
 * continueRefund, which walks again. When the walk finds no gateway tender to start,
 * refundNonGatewayTenders writes the other tenders on a background thread and then starts the
 * loyalty return. Gateway failures copy amounts back from the snapshot in originalTender.
 * continueWithRefund writes the refunded items and audit logs, then returns RESULT_OK with cash
 * totals.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.async.cart.CartLoader;
import com.selbetia.pos.async.tasks.TenderQueueHelper;
import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.RefundProcessor;
import com.selbetia.pos.receipt.TenderUtils;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.misc.TenderState;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public abstract class RefundBaseActivity extends LoyaltyFlowActivity {
	protected ListView itemsList;
	protected TextView serverLabel;
	protected TextView serverName;
	protected TextView registerName;
	protected TextView orderNumber;
	protected TextView amountLabel;
	protected TextView amountValue;
	protected TextView emptyItemsLabel;

	/**
	 * Order being refunded, read from the intent extra in onCreate; -1 when the extra is absent.
	 */
	protected long parentTransactionNumber;
	/**
	 * Refund transaction that tenders and items are written to; it is returned in the result
	 * intent on both cancel and success, and is -1 when the extra is absent.
	 */
	protected long refundTransactionNumber;

	/**
	 * Cart of the parent order; updateTotalPaid and the tender fee lookup read it, so it must be
	 * set before showHeader or proceedToRefund run.
	 */
	protected Cart cart2;
	/**
	 * Passed on to onRefundTendersProcessed and to the loyalty return; this class never assigns
	 * it.
	 */
	protected Cart refundCart;

	/**
	 * Copy of the tender most recently visited by proceedToRefund, taken before its amounts are
	 * overwritten; the failure handlers copy amounts back from it.
	 */
	private TxDbTender originalTender;
	/**
	 * Status and cumulative refunded amount for the gateway tender in progress, kept in fields
	 * because they are used later by onTenderActionWithFee or voidViaGateway.
	 */
	private TenderStatusType refundStatus;
	private BigDecimal refundAmount;
	/**
	 * Tip-refunded flag of the current gateway tender; the success and cash paths only ever raise
	 * it to true.
	 */
	private boolean tipRefunded;

	protected List<TenderState> tenderStates;

	/**
	 * Null until the first cash refund; finishWithRefundTotals adds the cash extras only when it
	 * is non-null.
	 */
	private BigDecimal cashTotalAmount;
	private int cashTenderCount;

	/**
	 * Passed to the failure dialogs and cleared after each gateway success.
	 */
	protected boolean errorShown;
	/**
	 * Cleared by onErrorMessage and after continueWithRefund; this class never sets it to true.
	 */
	protected boolean processing;

	private boolean destroyed;
	private Handler mainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parentTransactionNumber = getIntent().getLongExtra("parent_transaction_number", -1L);
		refundTransactionNumber = getIntent().getLongExtra("refund_transaction_number", -1L);
		mainHandler = new Handler(app.getMainLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	protected void onRetryRequested() {
		// do nothing
	}

	protected void setupNavigation() {
		mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
		mainNavigation.showBackButton();
		mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The pager toggle applies only when hardware setup is required and the screen is
				// RefundItemsTenderActivity; every other case cancels the refund.
				if(AppSettings.isHardwareSetupRequired()) {
					if(RefundBaseActivity.this instanceof RefundItemsTenderActivity) {
						View tenderContent = findViewById(R.id.tender_pager_content);
						// While the tender pager is showing, back returns to the item view by
						// restoring its sections and hiding the batch and pager views, instead of
						// leaving.
						if (tenderContent.getVisibility() == View.VISIBLE) {
							mainNavigation.showDefaultState();
							findViewById(R.id.message).setVisibility(View.VISIBLE);
							findViewById(R.id.content).setVisibility(View.VISIBLE);
							findViewById(R.id.btn_refund).setVisibility(View.VISIBLE);
							findViewById(R.id.transaction_info_container).setVisibility(View.VISIBLE);
							findViewById(R.id.batch_container).setVisibility(View.GONE);
							findViewById(R.id.tender_pager_content).setVisibility(View.INVISIBLE);
						} else {
							cancelAndFinish();
						}
					} else {
						cancelAndFinish();
					}
				}
				else {
					cancelAndFinish();
				}

			}
		});
	}

	/**
	 * Runs the subclass hook first, then returns RESULT_CANCELED carrying the refund transaction
	 * number.
	 */
	private void cancelAndFinish() {
		onBeforeFinish();

		Intent data = new Intent();
		data.putExtra("refund_transaction_number", refundTransactionNumber);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	protected abstract void setupItemsList();

	protected void setupViews() {
		serverLabel = (TextView) findViewById(R.id.server_label);
		serverName = (TextView) findViewById(R.id.server_name);
		registerName = (TextView) findViewById(R.id.register_name);
		amountLabel = (TextView) findViewById(R.id.amount_label);
		orderNumber = (TextView) findViewById(R.id.order_number);
		amountValue = (TextView) findViewById(R.id.amount_value);
		itemsList = (ListView) findViewById(R.id.items_list);
		emptyItemsLabel = (TextView) findViewById(R.id.empty_items_label);

		// Only RefundItemsMainActivity gets the no-items text; every other subclass gets the
		// no-tenders text.
		if(this instanceof RefundItemsMainActivity) {
			emptyItemsLabel.setText(getString(R.string.refund_items_no_items_to_refund));
		} else
		{
			emptyItemsLabel.setText(getString(R.string.refund_items_no_tenders_to_refund));
		}
	}

	/**
	 * Fills the header and then builds the list, so setupViews must already have run and cart2
	 * must be loaded.
	 */
	protected void showHeader(String serverNameValue, String registerNameValue) {
		serverLabel.setText(AppSettings.getServerTypeName());
		serverName.setText(serverNameValue);
		registerName.setText(registerNameValue);

		orderNumber.setText(String.format(getString(R.string.refund_items_order_number), parentTransactionNumber));

		updateTotalPaid();
		setupItemsList();
	}

	/**
	 * Fills the amount line of the header with what the order paid.
	 */
	protected void updateTotalPaid() {
		amountLabel.setText(getString(R.string.refund_items_total_paid));
		amountValue.setText(CurrencyFormatter.format(true, cart2.getGrandTotal()));
	}

	/**
	 * Hides the section and its scrim and turns the arrow back to 0 degrees, undoing
	 * expandSection.
	 */
	private void collapseSection(final ImageView arrow, int expandable, int scrim) {
		View expandableView = findViewById(expandable);
		View scrimView = findViewById(scrim);

		expandableView.setVisibility(View.GONE);
		scrimView.setVisibility(View.GONE);

		arrow.setRotation(0F);
	}

	private void expandSection(final ImageView arrow, final int expandable, final int scrim) {
		View expandableView = findViewById(expandable);
		View scrimView = findViewById(scrim);
		// Tapping the scrim collapses the section, so a tap outside the expanded area closes it.
		scrimView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				collapseSection(arrow, expandable, scrim);
			}
		});

		expandableView.setVisibility(View.VISIBLE);
		scrimView.setVisibility(View.VISIBLE);
		// The scrim is shown at 40% opacity and the arrow is turned 180 degrees.
		scrimView.setAlpha(0.4f);

		arrow.setRotation(180F);
	}

	/**
	 * Chooses by the expandable view's visibility: VISIBLE collapses, while GONE or INVISIBLE
	 * expands.
	 */
	protected void toggleSection(ImageView arrow, int expandable, int scrim) {
		View expandableView = findViewById(expandable);

		if(expandableView.getVisibility() == View.VISIBLE) {
			collapseSection(arrow, expandable, scrim);
		} else {
			expandSection(arrow, expandable, scrim);
		}
	}

	protected void loadCart(long referenceNumber) {
		LoaderManager manager = getSupportLoaderManager();
		// Loader id 104 is tied to this screen's cart. Progress is shown here only when the loader
		// reports the state checked by isStarted().
		manager.restartLoader(104, null, new CartLoaderCallbacks(referenceNumber));

		if(manager.getLoader(104).isStarted()) {
			showProgress();
		}
	}

	protected abstract void showProgress();

	private class CartLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cart> {
		private long referenceNumber;

		CartLoaderCallbacks(long referenceNumber) {
			this.referenceNumber = referenceNumber;
		}

		@Override
		public Loader<Cart> onCreateLoader(int id, Bundle args) {
			// A newly created loader shows progress here, covering the case where loadCart's
			// isStarted check does not.
			showProgress();
			return new CartLoader(RefundBaseActivity.this, referenceNumber);
		}

		@Override
		public void onLoadFinished(final Loader<Cart> loader, final Cart cart) {
			if(!destroyed) {
				// The loader is destroyed before the cart is posted to onCartPrinted, so a later
				// loadCart builds a new CartLoader.
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onCartPrinted(cart);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<Cart> loader) {
			if(!destroyed) {
				showProgress();
			}
		}
	}

	protected abstract void onCartPrinted(final Cart cart);

	/**
	 * Re-entry point after each tender step; proceedToRefund rescans tenderStates from the start.
	 */
	protected void continueRefund() {
		proceedToRefund();
	}

	protected void proceedToRefund() {
		// With no tender states nothing goes to a gateway, and refundNonGatewayTenders goes
		// straight to onRefundTendersProcessed.
		if(tenderStates == null) {
			refundNonGatewayTenders();
			return;
		}

		for(TenderState tenderState : tenderStates) {
			final TxDbTender tender = tenderState.getTender();
			// The snapshot is taken for every tender visited, before the skip test, so
			// originalTender holds the last tender looked at.
			originalTender = new TxDbTender(tender);

			// Skip tenders that are not gateway tenders, are themselves refunds, are already fully
			// refunded, or are partially refunded with the requested amount equal to the tender
			// total. Non-gateway tenders are handled later in refundNonGatewayTenders.
			if (!TenderUtils.isAuthorized2(tender) || tender.getTenderType() == TenderType.Refund || tender.getTenderStatusType() == TenderStatusType.Refunded || (tender.getTenderStatusType() == TenderStatusType.PartiallyRefunded && tenderState.getRefundAmount().compareTo(tender.getTotalAmount()) == 0))
				continue;

			BigDecimal orderAmount = tender.getTotalAmount();
			// Status and cumulative refunded amount are computed before the tender's own amounts
			// are overwritten below.
			refundStatus = RefundProcessor.getRefundStatus(tenderState.getRefundAmount(), tender);
			refundAmount = RefundProcessor.addRefundedAmount(tenderState.getRefundAmount(), tender);
			tipRefunded = tender.isTipRefunded();

			// A ready state splits out the tip. Example: a refund of 25.00 with a 5.00 tip gives
			// an order amount of 20.00, tip 5.00, tip marked refunded. Otherwise the whole 25.00
			// is the order amount and there is no tip.
			if (tenderState.isReady()) {
				tender.setOrderAmount(tenderState.getRefundAmount().subtract(tender.getTipAmount()));
				tender.setTipAmount(tender.getTipAmount());
				tender.setTipRefunded(true);
			} else {
				tender.setOrderAmount(tenderState.getRefundAmount());
				tender.setTipAmount(null);
				tender.setTipRefunded(false);
			}

			// The tender is rewritten to describe the refund: no change, and total and amount
			// received both equal the requested refund.
			tender.setChangeAmount(null);
			tender.setTotalAmount(tenderState.getRefundAmount());
			tender.setAmountReceived(tenderState.getRefundAmount());

			if (tender.isTerminalCapture())
				DialogHelper.dismissProgress2(this);

			// A fee tied to this tender is added to the refund amount and to all three tender
			// amounts. Example: a 20.00 refund with a 1.00 fee gives total, received and order
			// amounts of 21.00.
			final CartFee tenderFee = cart2.getTenderFee(tender);
			if (tenderFee != null) {
				refundAmount = refundAmount.add(tenderFee.getAmount());
				tender.setAmountReceived(tender.getAmountReceived().add(tenderFee.getAmount()));
				tender.setTotalAmount(tender.getTotalAmount().add(tenderFee.getAmount()));
				tender.setOrderAmount(tender.getOrderAmount().add(tenderFee.getAmount()));
			}

			if(tenderState.isRefundAsCash()) {
				voidViaGateway(tender, tenderFee);
			} else {
				// The full amount in the current batch is voided, anything else is refunded
				boolean voidTender = orderAmount.compareTo(tenderState.getRefundAmount()) == 0;
				if(voidTender && tender.getBatchNumber() == BatchManager.getCurrentBatchNumber()) { // void tender
					voidTenderWithFee(tender, tenderFee);
				} else // Converted to Refund
				{
					refundTenderWithFee(tender, tenderFee);
				}
			}

			// Only one gateway tender is started per call; the rest are reached when its result
			// path calls continueRefund.
			return;
		}
		refundNonGatewayTenders();
	}

	protected void refundNonGatewayTenders() {
		// The progress message is shown in both branches; finishWithRefundTotals dismisses it
		// later.
		DialogHelper.showProgressMessage(this, getString(R.string.refund_items_processing_refund));

		if(tenderStates != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the main thread and handles only non-gateway tenders that are
					// Completed or PartiallyRefunded. Gateway tenders were already handled one at
					// a time in continueRefund.
					for(TenderState tenderState : tenderStates) {
						final TxDbTender tender = tenderState.getTender();
						if(TenderUtils.isAuthorized2(tender)) {
							continue;
						}

						if(tender.getTenderStatusType() != TenderStatusType.Completed && tender.getTenderStatusType() != TenderStatusType.PartiallyRefunded) {
							continue;
						}

						// These locals shadow the fields, so this loop leaves the gateway tender's
						// status and amount fields untouched.
						TenderStatusType refundStatus = RefundProcessor.getRefundStatus(tenderState.getRefundAmount(), tender);
						BigDecimal refundAmount = RefundProcessor.addRefundedAmount(tenderState.getRefundAmount(), tender);

						tender.setOrderAmount(tenderState.getRefundAmount());
						tender.setTipAmount(null);
						tender.setTipRefunded(false);
						tender.setChangeAmount(null);
						tender.setTotalAmount(tenderState.getRefundAmount());
						tender.setAmountReceived(tenderState.getRefundAmount());

						// A cash refund goes through voidViaGateway with no fee, which also adds
						// to the cash total and count.
						if(tenderState.isRefundAsCash()) {
							voidViaGateway(tender, null);
						} else {
							RefundProcessor.createRefundNonAuthTender(refundTransactionNumber, tender, refundStatus, refundAmount, new Date(), UserHelper.getUserId());
						}

						// Wallet tenders also construct a TenderQueueHelper with false.
						if(TenderUtils.isWalletTender(tender)) {
							new TenderQueueHelper(false);
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// Runs on the main thread once every tender state has been processed.
					onRefundTendersProcessed(refundCart);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			onRefundTendersProcessed(refundCart);
		}
	}

	/**
	 * Restores the amounts that continueRefund overwrote, matching on tender number. It
	 * assumes originalTender was set, which means at least one tender passed the snapshot step.
	 */
	protected void restoreTenderSnapshot() {
		for(TenderState tenderState : tenderStates) {
			// Matching is by tender number, and only the first match is restored.
			if(tenderState.getTender().getTenderNumber() == originalTender.getTenderNumber()) {
				TxDbTender tender = tenderState.getTender();
				tender.setOrderAmount(originalTender.getOrderAmount());
				tender.setTipAmount(originalTender.getTipAmount());
				tender.setTipRefunded(originalTender.isTipRefunded());
				tender.setChangeAmount(originalTender.getChangeAmount());
				tender.setTotalAmount(originalTender.getTotalAmount());
				tender.setAmountReceived(originalTender.getAmountReceived());
				break;
			}
		}
	}

	@Override
	protected void proceedWithAction(LoyaltyAction action) {
	}

	@Override
	protected void beginGatewayCall(TenderAction tenderAction, int messageId) {
		// A gateway call in progress shows the retry-attempt dialog with the given message id.
		showRetryAttemptDialog(messageId);
	}

	@Override
	protected void onTenderAction(TxDbTender tender, TenderAction tenderAction) {
		PosLogger.logNested(Level.WARNING, logTag, "Tender = " + tender + "; Action = " + tenderAction);

		AuditMessages.logTenderFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, "Connection Error");

		// The total is read before the restore, so the failure dialog gets the refund amount
		// written by proceedToRefund, not the original total.
		BigDecimal orderAmount = tender.getTotalAmount();

		restoreTenderSnapshot();

		DialogHelper.dismissProgress2(this);

		showRefundFailureDialog(getString(R.string.error), getString(R.string.communicationerror_message), orderAmount, tender, errorShown);
	}

	@Override
	protected void onTenderResponse(TxDbTender tender, TenderAction tenderAction, Response<GatewayDto> response) {
		// An accepted response is logged as server busy and a rejected one as transaction locked;
		// both end in the same server-busy dialog.
		String message = response.isAccepted() ? "Server Busy" : "Transaction Locked";
		AuditMessages.logTenderFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, message);

		restoreTenderSnapshot();

		DialogHelper.dismissProgress2(this);

		showServerBusyDialog();
	}

	@Override
	protected void onTenderFailure(TxDbTender tender, TenderAction tenderAction, Response<GatewayDto> response, String errorTitle, String errorMessage, boolean waitingForCard) {
		DialogHelper.dismissProgress2(this);

		// As in onTenderAction, the amount is captured before the snapshot is copied back.
		BigDecimal tenderAmount = tender.getTotalAmount();

		restoreTenderSnapshot();

		// No failure audit is logged while the terminal is still waiting for a card.
		if(!waitingForCard) {
			AuditMessages.logTenderFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, DialogHelper.getResponseMessage(this, response));
		}

		showRefundFailure(response, tenderAmount, tender, errorShown);
	}

	@Override
	protected void onErrorMessage(String message) {
		processing = false;
	}

	@Override
	protected void onCashRefundRequested(TxDbTender tender) {
		// Marks the state holding this exact tender object as a cash refund, flags the tender, and
		// walks again; with no states nothing happens.
		if(tenderStates != null) {
			for(TenderState tenderState : tenderStates) {
				if(tenderState.getTender() == tender) {
					tenderState.setRefundAsCash(true);
					tender.setRefundFromFailure(true);
					break;
				}
			}
			continueRefund();
		}
	}

	/**
	 * Hook for subclasses that also void a fee on the terminal; called only when a fee is present.
	 */
	protected void voidOnTerminal(final TxDbTender tender, final CartFee fee) {
		// Do nothing in base class
	}

	private void voidViaGateway(TxDbTender tender, CartFee tenderFee) {
		// Starts the cash totals on first use so finishWithRefundTotals can tell whether any cash
		// refund happened.
		if(cashTotalAmount == null) {
			cashTotalAmount = BigDecimal.ZERO;
			cashTenderCount = 0;
		}

		boolean isSameInProgressBatch = tender.getBatchNumber() == BatchManager.getCurrentBatchNumber();

		BigDecimal amountReceived = tender.getTotalAmount();
		// A non-refundable fee on a tender from an earlier batch is kept. Example: 21.00 with a
		// 1.00 fee counts 20.00 cash; in the current batch, or with a refundable fee, all 21.00 is
		// counted.
		if(tenderFee != null && !isSameInProgressBatch && !tenderFee.isRefundable()) {
			amountReceived = amountReceived.subtract(tenderFee.getAmount());
			refundAmount = refundAmount.subtract(tenderFee.getAmount());
		}

		// Each cash refund adds one to the count and its amount to the running total.
		cashTenderCount++;
		cashTotalAmount = cashTotalAmount.add(amountReceived);
		if(TenderUtils.isAuthorized2(tender)) {
			if(tender.isTipRefunded() && !tipRefunded) {
				tipRefunded = true;
			}

			// Gateway-authorized tenders are written as a cash refund tender with the status,
			// amount and tip flag computed in proceedToRefund.
			RefundProcessor.createRefundCashTender(refundTransactionNumber, tender, refundStatus, refundAmount, tipRefunded, new Date(), UserHelper.getUserId(), tenderFee, isSameInProgressBatch);

			if(tenderFee != null) {
				voidOnTerminal(tender, tenderFee);
			}

			// Moves on to the next gateway tender. The non-gateway branch does not recurse because
			// it is already running inside the refundNonGatewayTenders loop.
			continueRefund();
		} else {
			RefundProcessor.refundNonAuthTenderWithFee(refundTransactionNumber, tender, new Date(), UserHelper.getUserId(), tenderFee, isSameInProgressBatch);
		}
	}

	@Override
	protected void onActivationsComplete() {
		// do nothing
	}

	@Override
	protected void onReversalsComplete() {
		// do nothing
	}

	@Override
	protected void onTenderActionWithFee(final TxDbTender tender, final TenderAction tenderAction, final CartFee fee) {
		if(tender.isTipRefunded() && !tipRefunded) {
			tipRefunded = true;
		}

		// The last argument records whether the gateway action was a void rather than a refund.
		RefundProcessor.createRefundAuthorizedTender(refundTransactionNumber, tender, null, refundStatus, refundAmount, tipRefunded, new Date(), UserHelper.getUserId(), fee, tenderAction == TenderAction.Void);

		errorShown = false;

		// The terminal fee hook runs only when a fee exists and the tender is partially refunded
		// after the write.
		if(fee != null && tender.getTenderStatusType() == TenderStatusType.PartiallyRefunded) {
			voidOnTerminal(tender, fee);
		}

		// Moves on to the next gateway tender; when the walk finds none, it reaches
		// refundNonGatewayTenders.
		continueRefund();
	}

	/**
	 * Returns RESULT_OK with the refund transaction number, plus the cash total and count only if
	 * a cash refund occurred.
	 */
	private void finishWithRefundTotals() {
		DialogHelper.dismissProgress2(this);

		Intent data = new Intent();
		data.putExtra("refund_transaction_number", refundTransactionNumber);
		if(cashTotalAmount != null) {
			data.putExtra("refund_cash_total_amount", cashTotalAmount);
			data.putExtra("refund_cash_tender_count", cashTenderCount);
		}

		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Every refund tender is written: the loyalty taken on the order is returned next.
	 */
	protected void onRefundTendersProcessed(Cart refundCart) {
		startLoyaltyRefund();
	}

	protected void startLoyaltyRefund() {
		// Uses the refundCart field, not the parameter passed to onRefundTendersProcessed.
		handleLoyaltyReturn(refundCart, LoyaltyAction.Refund);
	}

	protected void onBeforeFinish() {
		// Nothing to do here
	}

	@Override
	protected void continueFlow() {
		// do nothing
	}

	@Override
	protected void onNoGiftCards() {
		// do nothing
	}

	@Override
	protected void onCancelRequested() {
		// do nothing
	}

	/**
	 * Writes the refunded items and audit logs off the main thread, then finishes from
	 * onPostExecute on the main thread.
	 */
	protected void continueWithRefund() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Date refundDate = new Date();
				RefundProcessor.refundCartItems(refundTransactionNumber, parentTransactionNumber, refundDate, UserHelper.getUserId());

				Cart refundCart = PrimaryCartManager.loadCart(refundTransactionNumber);
				// The parent cart is reloaded after the item refund to choose the audit entry:
				// Refunded status logs a full refund, any other status a partial one.
				if (PrimaryCartManager.loadCart(parentTransactionNumber).getTransactionStatusType() == TransactionStatusType.Refunded) {
					AuditMessages.logFullRefund(logTag, cart2, refundCart);
				} else {
					AuditMessages.logPartialRefund(logTag, cart2, refundCart);
				}
				AuditMessages.logReceiptAudit(logTag, refundCart);
				// The uploader is poked only when the tender queue is not already running.
				if(!TenderQueueHelper.isRunning()) {
					pokeUploaderWithoutCart();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Cleared before finishing, so the flag is false when the result is returned.
				processing = false;

				finishWithRefundTotals();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
