/*
 * Runs the card side of a sale for a point-of-sale screen: authorize or sale, capture, void and
 * refund of a TxDbTender, sent either to a payment terminal or to the gateway on a background
 * TenderActionTask. Before each gateway call the shared SessionIdHolder process id is stamped onto
 * the tender. The task's result comes back to processGatewayResponse, which finalizes the tender
 * on success or passes it to handleGatewayFailure to retry, force a logout or report. Terminal
 * results are instead copied field by field into the tender's additional info. Outcomes reach the
 * subclass only through the abstract hooks, and the class also offers shared error, retry, cash
 * tender and refund failure dialogs plus void receipt printing.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.web.TenderActionTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TenderAuth;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.SessionIdHolder;
import com.selbetia.pos.receipt.TenderUtils;
import com.selbetia.pos.receipt.TxRequestHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.ui.dialog.CheckoutCashTenderDialogFragment;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.logging.Level;

/**
 * Subclasses supply the hooks declared below, and this class calls each of them at fixed points in
 * its flows; logTag, used for every log line here, is inherited from the base session activity.
 */
public abstract class TenderActivity extends BaseSessionActivity {

	//*********************************************************************************************
	// Members
	//*********************************************************************************************
	protected TenderStage tenderStage;

	/**
	 * Called just before every gateway request, whether authorize, sale, capture, void or refund,
	 * with the attempt's retry count: 0 for the first call and 1 to 3 for retries. That is the
	 * same range that showRetryAttemptDialog counts against.
	 */
	protected abstract void beginGatewayCall(TenderAction action, int gatewayRetryCount);

	/**
	 * Receives a retryable gateway failure once the retry count has reached 3, after the first
	 * call and all three retries have failed. This class does not clear the tender's process id or
	 * change its record status on this path.
	 */
	protected abstract void onTenderResponse(TxDbTender tender, TenderAction action, Response<GatewayDto> response);

	/**
	 * Called when a gateway response carries no DTO at all. This check comes before any retry or
	 * logout handling, so such responses are never retried here.
	 */
	protected abstract void onTenderAction(TxDbTender tender,TenderAction action);

	/**
	 * Success hook for every path: finalized gateway results, accepted terminal capture, void and
	 * refund responses, and wallet tenders flagged ActionRequired. fee is whatever the caller
	 * passed for authorize, void or refund; it is null for any capture and for wallet tenders.
	 */
	protected abstract void onTenderActionWithFee(TxDbTender tender, TenderAction action, CartFee fee);

	/**
	 * Failure hook. isTerminalDialog is true from the terminal paths, where response is null and
	 * title and message may be null, a decline text with details, an error code with its message,
	 * or cancel details. It is false only for a non-retryable gateway error that is neither an
	 * auth token nor a register problem, and then response carries the error.
	 */
	protected abstract void onTenderFailure(TxDbTender tender, TenderAction action, Response<GatewayDto> response, String failureMessageTitle, String failureMessage, boolean isTerminalDialog);

	/**
	 * Triggered by the cash refund button of the refund failure dialog, with the tender that
	 * dialog describes.
	 */
	protected abstract void onCashRefundRequested(TxDbTender tender);

	/**
	 * Receives the error text when the user closes showResponseError's alert, presses cancel in
	 * the three-button refund failure dialog, or cancels showErrorDialog.
	 */
	protected abstract void onErrorMessage(String message);

	/**
	 * Called only from showErrorDialog's cancel button, after the session id has been reset and
	 * onErrorMessage has run.
	 */
	protected abstract void onCancelRequested();

	/**
	 * Called by the retry buttons of the server busy, refund failure and error dialogs; the retry
	 * itself is left to the subclass.
	 */
	protected abstract void onRetryRequested();

	//*********************************************************************************************
	// AUTHORIZE TENDER
	//*********************************************************************************************
	protected void authorizeOrSale(final TxDbTender tender, final TenderAuth auth, CartFee fee) {
		// Starts at retry count 0 with no delay. This path hands its result to
		// processGatewayResponse with auth, while capture, void and refund pass null auth; auth is
		// needed again only when an Auth or Sale request is retried.
		executeTenderAction(tender, auth, 0, 0l, fee);
	}

	private void executeTenderAction(final TxDbTender tender, final TenderAuth auth, final int gatewayRetryCount, final long delay, final CartFee fee) {

		// Pre-authorization is considered only for the Restaurant and Retail tip methods; any
		// other tip method always gives a Sale.
		boolean allowAuth = (AppSettings.getTipMethod() == TipMethod.Restaurant || AppSettings.getTipMethod() == TipMethod.Retail);
		// Final so the anonymous task below can capture it.
		final TenderAction action;
		switch (tender.getPaymentType()) {
			// Gift cards need allowAuth plus the gift card preauth-capture setting in AppSettings;
			// isForceAuth is not consulted for them.
			case GiftCard:
				if (allowAuth && AppSettings.supportsGiftCardPreauthCapture()) {
					action = TenderAction.Auth;
				} else {
					action = TenderAction.Sale;

				}
				break;
			case CreditCard:
			case DebitCard:
			// Every other payment type gets Auth when allowAuth holds and the tender is not
			// force-auth. For example, tip method Restaurant with a credit card gives Auth, the
			// same card with isForceAuth true gives Sale, and any other tip method gives Sale.
			default:
				if (allowAuth && !tender.isForceAuth()) {
					action = TenderAction.Auth;
				} else {
					action = TenderAction.Sale;
				}
				break;
		}
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway " + (action == TenderAction.Auth ? "AUTH: " : "SALE: ")
				+ tender.getPaymentType());

		// Runs once per attempt, retries included, before the DTO is built and the task started.
		beginGatewayCall(action, gatewayRetryCount);
		// The auth builder takes the TenderAuth together with the action chosen above.
		GatewayDto dto = TxRequestHelper.buildAuthGatewayDto(tender, auth, action);
		// Records the process id this attempt is sent with. On success processGatewayResponse
		// clears it and resets the session; a retry stamps it again, after a session reset only
		// when the response asks for one.
		tender.setProcessId(SessionIdHolder.getProcessId());
		// The delay is 0 for a first attempt and 3000 ms for a retry. The result is cast back to
		// TenderActivity through getActivity() and handed to processGatewayResponse with auth. The
		// thread pool executor lets the task run alongside other AsyncTasks instead of queueing on
		// the serial executor.
		new TenderActionTask(this, SessionIdHolder.getProcessId(), action, dto, delay) {
			@Override
			protected void onPostExecute(Response<GatewayDto> response) {
				((TenderActivity)getActivity()).processGatewayResponse(tender, auth, action, response, gatewayRetryCount, fee);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//*********************************************************************************************
	// CAPTURE / COMPLETE TENDER
	//*********************************************************************************************
	protected void captureTender3(final TxDbTender tender, final boolean useTerminalForTip) {

		// Terminal-captured tenders are captured on the terminal. When useTerminalForTip is set
		// this happens directly, with only a progress message; otherwise it goes through a
		// TerminalDialogFragment. Every other tender is captured by the gateway.
		if (tender.isTerminalCapture()) {
			if (useTerminalForTip) {
				// call terminal capture, then upon capturing, complete the tender
				this.captureOnTerminal(tender);
			} else {
				// show dialog fragment for terminal capture, then complete the tender
				this.showTerminalCaptureDialog(tender);
			}
		} else {
			this.captureViaGateway(tender);
		}
	}

	private void captureOnTerminal(final TxDbTender tender) {
		// The progress message is skipped if one is already showing, so it is not stacked. The
		// count of 2 selects the plural form of the finalizing text.
		if (tender.isTerminalCapture() && !DialogHelper.isProgressDialogShowing(this)) {
			final String message = this.getResources().getQuantityString(R.plurals.progress_dialog_finalizing_tenders, 2);
			DialogHelper.showProgressMessage((FragmentActivity) this, message);
		}
		// A missing tip is sent as zero here; the dialog path instead leaves the tip unset.
		BigDecimal tipAmount = tender.getTipAmount();
		PaymentTerminalHelper.captureTender(this, (tipAmount == null ? BigDecimal.ZERO : tipAmount), tender, new EmptyPaymentTerminalListener() {
			@Override
			public void onResponse(PaymentTerminalResponse response) {
				// Unsolicited terminal actions are ignored. A solicited response must be a
				// Capture, and any other action throws IllegalStateException.
				if (PaymentTerminalAction.isUnsolicitedAction(response.getAction()) == false) {
					if (response.getAction() == PaymentTerminalAction.Capture) {
						// A decline is reported with the capture-declined text as title and the
						// terminal's response message as details; an accepted capture goes on to
						// applyCaptureResponse.
						if (response.isTenderDeclined()) {
							final String message = TenderActivity.this.getString(R.string.tip_adjust_tender_capture_declined_status_message);
							final String details = PaymentTerminalHelper.getResponseMessage(response);
							TenderActivity.this.onTenderFailure(tender, TenderAction.Capture, null, message, details, true);
						} else {
							TenderActivity.this.applyCaptureResponse(tender, response);
						}
					} else {
						throw new IllegalStateException("PaymentTerminalAction must be Capture");
					}
				}
			}

			@Override
			public void onAction(PaymentTerminalAction action) {
				// Any action callback from the terminal ends the capture as a failure with no
				// title or message.
				TenderActivity.this.onTenderFailure(tender, TenderAction.Capture, null, null, null, true);
			}

			@Override
			public void onMessage(final String errorCode, final String message) {
				// The terminal's error code is passed in the failure title slot and its message as
				// the details.
				PosLogger.logConfigWithTag(TenderActivity.this.logTag, "terminalCaptureNonDialog()->iM3TerminalOnError() Invoked");
				TenderActivity.this.onTenderFailure(tender, TenderAction.Capture, null, errorCode, message, true);
			}
		});
	}

	/**
	 * Copies terminal identifiers and gateway data onto the tender, but only fields the response
	 * actually carries, so empty strings and nulls keep the value stored earlier. It then reports
	 * Capture success with no fee. Unlike the gateway path, it sets no status types, process id or
	 * record status.
	 */
	private void applyCaptureResponse(TxDbTender tender, PaymentTerminalResponse response) {

		PosLogger.logConfigWithTag(logTag, "onTerminalCaptureComplete() Invoked");

		if (!TextUtils.isEmpty(response.getTerminalBatchId()))
			tender.getAdditionalInfo().setTerminalBatchId(response.getTerminalBatchId());
		if (!TextUtils.isEmpty(response.getTerminalTenderId()))
			tender.getAdditionalInfo().setTerminalTenderId(response.getTerminalTenderId());
		if (!TextUtils.isEmpty(response.getTerminalTenderSafId()))
			tender.getAdditionalInfo().setTerminalTenderSafId(response.getTerminalTenderSafId());
		if (!TextUtils.isEmpty(response.getGatewayIdentifier()))
			tender.getAdditionalInfo().setGatewayIdentifier(response.getGatewayIdentifier());
		if (!TextUtils.isEmpty(response.getGatewayGroupIdentifier()))
			tender.getAdditionalInfo().setGatewayGroupIdentifier(response.getGatewayGroupIdentifier());
		if (response.getGatewayAuthDateTime() != null)
			tender.getAdditionalInfo().setGatewayAuthDateTime(response.getGatewayAuthDateTime());
		if (!TextUtils.isEmpty(response.getGatewayAuthResponse()))
			tender.getAdditionalInfo().setGatewayAuthResponse(response.getGatewayAuthResponse());
		if (response.getSwiperType() != null)
			tender.getAdditionalInfo().setSwiperType(response.getSwiperType());
		if (!TextUtils.isEmpty(response.getTerminalTenderData()))
			tender.getAdditionalInfo().setTerminalTenderData(response.getTerminalTenderData());
		if (!TextUtils.isEmpty(response.getGatewayAuthCode()))
			tender.setAuthCode(response.getGatewayAuthCode());

		this.onTenderActionWithFee(tender, TenderAction.Capture, null);
	}

	private void showTerminalCaptureDialog(final TxDbTender tender) {
		// Builds a Capture request from the tender's stored terminal and gateway identifiers. The
		// amount is the received amount as plain toString text, whereas void and refund format
		// theirs through CurrencyFormatter.toTerminalAmount. The tip is sent only when present,
		// and the auth code goes out both as the gateway auth code and as the force-auth code.
		final TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
		dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Capture)
						.setRegisterId(AppSettings.getRegisterId())
						.setAuthToken(AuthSettings.getAuthToken())
						.setCustomData(FlavorUtils.getFlavorList())
						.setPaymentType(tender.getPaymentType())
						.setTenderMethod(tender.getTenderMethod())
						.setTerminalTenderId(tender.getAdditionalInfo().getTerminalTenderId())
						.setTerminalTenderSafId(tender.getAdditionalInfo().getTerminalTenderSafId())
						.setTipAmount(tender.getTipAmount() == null ? null : tender.getTipAmount().toString())
						.setAmount(tender.getAmountReceived().toString())
						.setGatewayIdentifier(tender.getAdditionalInfo().getGatewayIdentifier())
						.setGatewayGroupIdentifier(tender.getAdditionalInfo().getGatewayGroupIdentifier())
						.setGatewayAuthCode(tender.getAuthCode())
						.setGatewayAuthResponse(tender.getAdditionalInfo().getGatewayAuthResponse())
						.setTenderAdditionalInfo(tender.getAdditionalInfo())
						.setForceAuthGatewayCode(tender.getAuthCode()),
				new TerminalDialogFragment.TerminalDialogCallbacks() {
					@Override
					public void onResponse(final PaymentTerminalResponse response) {
						PosLogger.logConfigWithTag(TenderActivity.this.logTag, "terminalCapture()->onTerminalDialogResponse() Invoked");
						if (response.isTenderDeclined()) {
							// On a decline the dialog is kept open so the failure can be shown
							// over it: TerminalDialogFragment stays up after a decline until OK.
							final String message = TenderActivity.this.getString(R.string.tip_adjust_tender_capture_declined_status_message);
							final String details = PaymentTerminalHelper.getResponseMessage(response);
							TenderActivity.this.onTenderFailure(tender, TenderAction.Capture, null, message, details, true);
						} else {
							TenderActivity.this.applyCaptureResponse(tender, response);
						}
					}

					@Override
					public void onTerminalCancelled(PaymentTerminalAction action, final String details) {
						PosLogger.logConfigWithTag(TenderActivity.this.logTag, "terminalCapture()->onTerminalDialogCancel() Invoked");
						TenderActivity.this.onTenderFailure(tender, TenderAction.Capture, null, null, details, true);
					}
				});
		dialog.show(this.getSupportFragmentManager(), TerminalDialogFragment.TAG);
	}

	private void captureViaGateway(final TxDbTender tender) {
		// Gateway capture starts at retry 0 with no delay and no fee.
		sendCaptureRequest(tender, 0, 0l, null);
	}

	/**
	 * Shared by the first capture and its retries. Unlike authorize, the DTO comes from
	 * buildGatewayDto with no TenderAuth, and the result goes through handleGatewayResult with the
	 * fee passed in.
	 */
	private void sendCaptureRequest(final TxDbTender tender, final int retryCount, final long delay, final CartFee fee) {
		final TenderAction action = TenderAction.Capture;
		this.beginGatewayCall(action, retryCount);
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway CAPTURE: " + tender.getPaymentType());

		GatewayDto dto = TxRequestHelper.buildGatewayDto(tender, action);
		tender.setProcessId(SessionIdHolder.getProcessId());

		new TenderActionTask(this, SessionIdHolder.getProcessId(), action, dto, delay) {
			@Override
			protected void onPostExecute(Response<GatewayDto> response) {
				((TenderActivity)getActivity()).handleGatewayResult(tender, action, response, retryCount, fee);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//*********************************************************************************************
	// VOID TENDER
	//*********************************************************************************************
	protected void voidTender(final TxDbTender tender) {
		// Voids with no fee.
		this.voidTenderWithFee(tender, null);
	}

	protected void voidTenderWithFee(final TxDbTender tender, final CartFee fee) {
		// Terminal-captured tenders are voided on the terminal. Wallet tenders, as
		// TenderUtils.isWalletTender reports them, are sent nowhere and are flagged ActionRequired
		// instead. All others go to the gateway. The terminal check comes first, so a
		// terminal-captured wallet tender still goes to the terminal.
		if (tender.isTerminalCapture()) {
			voidOnTerminal(tender, fee);
		} else if (TenderUtils.isWalletTender(tender)) {
			this.markActionRequired(tender, TenderAction.Void);
		} else {
			voidViaGateway(tender, fee);
		}
	}

	private void voidOnTerminal(final TxDbTender tender, final CartFee fee) {
		final TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
		// The void asks for the tender's full total amount, formatted for the terminal. No fee is
		// deducted and no tip is sent, unlike the terminal refund, which takes off non-refundable
		// fees.
		dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Void)
						.setRegisterId(AppSettings.getRegisterId())
						.setAuthToken(AuthSettings.getAuthToken())
						.setCustomData(FlavorUtils.getFlavorList())
						.setTerminalTenderId(tender.getAdditionalInfo().getTerminalTenderId())
						.setTerminalTenderSafId(tender.getAdditionalInfo().getTerminalTenderSafId())
						.setPaymentType(tender.getPaymentType())
						.setTenderMethod(tender.getTenderMethod())
						.setAmount(CurrencyFormatter.toTerminalAmount(tender.getTotalAmount()))
						.setGatewayIdentifier(tender.getAdditionalInfo().getGatewayIdentifier())
						.setGatewayGroupIdentifier(tender.getAdditionalInfo().getGatewayGroupIdentifier())
						.setGatewayAuthCode(tender.getAuthCode())
						.setGatewayAuthResponse(tender.getAdditionalInfo().getGatewayAuthResponse())
						.setTenderAdditionalInfo(tender.getAdditionalInfo())
						.setForceAuthGatewayCode(tender.getAuthCode()),
				new TerminalDialogFragment.TerminalDialogCallbacks() {
					@Override
					public void onResponse(final PaymentTerminalResponse response) {
						// Any decline reports a Void failure with no title or message.
						if (response.isTenderDeclined()) {
							TenderActivity.this.onTenderFailure(tender, TenderAction.Void, null, null, null, true);
						} else {
							TenderActivity.this.applyVoidResponse(tender, response, fee);
						}
					}

					@Override
					public void onTerminalCancelled(PaymentTerminalAction action, String details) {
						TenderActivity.this.onTenderFailure(tender, TenderAction.Void, null, null, details, true);
					}
				});
		dialog.show(this.getSupportFragmentManager(), TerminalDialogFragment.TAG);
	}

	/**
	 * Copies only non-empty response fields, as applyCaptureResponse does, then prints the void
	 * receipts before reporting success with the caller's fee. Unlike the gateway void, it does
	 * not set the Refunded and Voided statuses itself.
	 */
	private void applyVoidResponse(final TxDbTender tender, final PaymentTerminalResponse response, final CartFee fee) {

		if (!TextUtils.isEmpty(response.getTerminalBatchId()))
			tender.getAdditionalInfo().setTerminalBatchId(response.getTerminalBatchId());
		if (!TextUtils.isEmpty(response.getTerminalTenderId()))
			tender.getAdditionalInfo().setTerminalTenderId(response.getTerminalTenderId());
		if (!TextUtils.isEmpty(response.getTerminalTenderSafId()))
			tender.getAdditionalInfo().setTerminalTenderSafId(response.getTerminalTenderSafId());
		if (!TextUtils.isEmpty(response.getGatewayIdentifier()))
			tender.getAdditionalInfo().setGatewayIdentifier(response.getGatewayIdentifier());
		if (!TextUtils.isEmpty(response.getGatewayGroupIdentifier()))
			tender.getAdditionalInfo().setGatewayGroupIdentifier(response.getGatewayGroupIdentifier());
		if (response.getGatewayAuthDateTime() != null)
			tender.getAdditionalInfo().setGatewayAuthDateTime(response.getGatewayAuthDateTime());
		if (!TextUtils.isEmpty(response.getGatewayAuthResponse()))
			tender.getAdditionalInfo().setGatewayAuthResponse(response.getGatewayAuthResponse());
		if (response.getSwiperType() != null)
			tender.getAdditionalInfo().setSwiperType(response.getSwiperType());
		if (!TextUtils.isEmpty(response.getTerminalTenderData()))
			tender.getAdditionalInfo().setTerminalTenderData(response.getTerminalTenderData());
		if (!TextUtils.isEmpty(response.getGatewayAuthCode()))
			tender.setAuthCode(response.getGatewayAuthCode());

		// Each printer applies its own filter: printVoidReceipt prints only for EMV American
		// Express tenders or unset values, and printGiftCardVoidReceipt prints only for gift
		// cards.
		this.printVoidReceipt(tender);
		this.printGiftCardVoidReceipt(tender);
		this.onTenderActionWithFee(tender, TenderAction.Void, fee);
	}

	private void voidViaGateway(final TxDbTender tender, final CartFee fee) {
		// Gateway void starts at retry 0 with no delay, keeping the fee for the success hook.
		this.sendVoidRequest(tender, 0, 0l, fee);
	}

	private void sendVoidRequest(final TxDbTender tender, final int retryCount, final long delay, final CartFee fee) {
		final TenderAction action = TenderAction.Void;
		// Runs for the first void and for each retry, refreshing the hook, the audit log line and
		// the stamped process id.
		this.beginGatewayCall(action, retryCount);
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway VOID: " + tender.getPaymentType());

		GatewayDto dto = TxRequestHelper.buildGatewayDto(tender, action);
		tender.setProcessId(SessionIdHolder.getProcessId());

		new TenderActionTask(this, SessionIdHolder.getProcessId(), action, dto, delay) {
			@Override
			protected void onPostExecute(Response<GatewayDto> response) {
				((TenderActivity) getActivity()).handleGatewayResult(tender, action, response, retryCount, fee);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Handles wallet tenders, which are neither voided nor refunded here. The tender is marked
	 * Refunded and ActionRequired, its process id is cleared and the session id is reset; its
	 * credit status is left as it was. Success is reported with a null fee even when the caller
	 * passed one.
	 */
	private void markActionRequired(TxDbTender tender, TenderAction action) {
		tender.setTenderStatusType(TenderStatusType.Refunded);
		tender.setProcessId(null);
		tender.setTenderRecordStatus(TenderRecordStatus.ActionRequired);

		SessionIdHolder.resetSessionId();
		this.onTenderActionWithFee(tender, action, null);
	}

	//*********************************************************************************************
	// REFUND TENDER
	//*********************************************************************************************
	protected void refundTender(final TxDbTender tender) {
		// Refunds with no fee.
		this.refundTenderWithFee(tender, null);
	}

	protected void refundTenderWithFee(final TxDbTender tender, final CartFee fee) {
		// Same routing as voidTenderWithFee: terminal first, then wallet tenders flagged
		// ActionRequired, then the gateway.
		if (tender.isTerminalCapture()) {
			refundOnTerminal(tender, fee);
		} else if (TenderUtils.isWalletTender(tender)) {
			this.markActionRequired(tender, TenderAction.Refund);
		} else {
			this.refundViaGateway(tender, fee);
		}
	}

	private void refundOnTerminal(final TxDbTender tender, final CartFee fee) {
		// A non-refundable fee is taken off the total before it goes to the terminal. A total of
		// 50.00 with a non-refundable fee of 2.50 sends 47.50; a refundable fee, or no fee, sends
		// the full 50.00.
		BigDecimal refundAmount = tender.getTotalAmount();
		if (fee != null && !fee.isRefundable()) {
			refundAmount = refundAmount.subtract(fee.getAmount());
		}
		final TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
		dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Refund)
						.setRegisterId(AppSettings.getRegisterId())
						.setAuthToken(AuthSettings.getAuthToken())
						.setCustomData(FlavorUtils.getFlavorList())
						.setTerminalTenderId(tender.getAdditionalInfo().getTerminalTenderId())
						.setTerminalTenderSafId(tender.getAdditionalInfo().getTerminalTenderSafId())
						.setPaymentType(tender.getPaymentType())
						.setTenderMethod(tender.getTenderMethod())
						.setAmount(CurrencyFormatter.toTerminalAmount(refundAmount))
						.setGatewayIdentifier(tender.getAdditionalInfo().getGatewayIdentifier())
						.setGatewayGroupIdentifier(tender.getAdditionalInfo().getGatewayGroupIdentifier())
						.setGatewayAuthCode(tender.getAuthCode())
						.setGatewayAuthResponse(tender.getAdditionalInfo().getGatewayAuthResponse())
						.setTenderAdditionalInfo(tender.getAdditionalInfo())
						.setForceAuthGatewayCode(tender.getAuthCode()),
				new TerminalDialogFragment.TerminalDialogCallbacks() {
					@Override
					public void onResponse(final PaymentTerminalResponse response) {
						// Any decline reports a Refund failure with no title or message.
						if (response.isTenderDeclined()) {
							TenderActivity.this.onTenderFailure(tender, TenderAction.Refund, null, null, null, true);
						} else {
							TenderActivity.this.applyRefundResponse(tender, response, fee);
						}
					}

					@Override
					public void onTerminalCancelled(PaymentTerminalAction action, String details) {
						TenderActivity.this.onTenderFailure(tender, TenderAction.Refund, null, null, details, true);
					}
				});
		dialog.show(this.getSupportFragmentManager(), TerminalDialogFragment.TAG);
	}

	/**
	 * Unlike capture and void, every field is overwritten with whatever the response returns, so a
	 * value the response lacks replaces the stored one. The method also takes the payment type,
	 * card type, tender method, card token, expiry month and year, redacted info and receipt
	 * metadata from the response.
	 */
	private void applyRefundResponse(final TxDbTender tender, final PaymentTerminalResponse response, final CartFee fee) {
		tender.getAdditionalInfo().setTerminalBatchId(response.getTerminalBatchId());
		tender.getAdditionalInfo().setTerminalTenderId(response.getTerminalTenderId());
		tender.getAdditionalInfo().setTerminalTenderSafId(response.getTerminalTenderSafId());
		tender.getAdditionalInfo().setGatewayIdentifier(response.getGatewayIdentifier());
		tender.getAdditionalInfo().setGatewayGroupIdentifier(response.getGatewayGroupIdentifier());
		tender.getAdditionalInfo().setGatewayAuthDateTime(response.getGatewayAuthDateTime());
		tender.getAdditionalInfo().setGatewayAuthResponse(response.getGatewayAuthResponse());
		tender.getAdditionalInfo().setGatewayCardToken(response.getGatewayCardToken());
		tender.getAdditionalInfo().setSwiperType(response.getSwiperType());
		tender.getAdditionalInfo().setTerminalTenderData(response.getTerminalTenderData());
		tender.getAdditionalInfo().setCardExpMonth(response.getCardExpMonth());
		tender.getAdditionalInfo().setCardExpYear(response.getCardExpYear());
		tender.setAuthCode(response.getGatewayAuthCode());
		tender.setTenderMethod(response.getTenderMethod());
		tender.setPaymentType(response.getPaymentType());
		tender.setPaymentCardType(response.getPaymentCardType());
		tender.setRedactedInfo(response.getRedactedInfo());
		tender.setReceiptMetaData(response.getReceiptMetaData());
		this.onTenderActionWithFee(tender, TenderAction.Refund, fee);
	}

	private void refundViaGateway(final TxDbTender tender, final CartFee fee) {
		// Gateway refund starts at retry 0 with no delay, keeping the fee for the amount deduction
		// and the success hook.
		sendRefundRequest(tender, 0, 0l, fee);
	}

	private void sendRefundRequest(final TxDbTender tender, final int retryCount, final long delay, final CartFee fee) {
		final TenderAction action = TenderAction.Refund;
		this.beginGatewayCall(action, retryCount);
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway REFUND: " + tender.getPaymentType());

		GatewayDto dto = TxRequestHelper.buildGatewayDto(tender, action);

		// Applies the same fee rule as the terminal refund to both the order and total amounts of
		// the DTO. With order 40.00, total 50.00 and a non-refundable fee of 2.50, the DTO carries
		// 37.50 and 47.50. Each retry rebuilds the DTO from the tender, so the deduction never
		// stacks.
		if (fee != null && fee.isRefundable() == false) {
			dto.setOrderAmount(dto.getOrderAmount().subtract(fee.getAmount()));
			dto.setTotalAmount(dto.getTotalAmount().subtract(fee.getAmount()));
		}
		tender.setProcessId(SessionIdHolder.getProcessId());

		new TenderActionTask(this, SessionIdHolder.getProcessId(), action, dto, delay) {
			@Override
			protected void onPostExecute(Response<GatewayDto> response) {
				((TenderActivity)getActivity()).handleGatewayResult(tender, action, response, retryCount, fee);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//*********************************************************************************************
	// GATEWAY RESPONSE HANDLING
	//*********************************************************************************************
	private void handleGatewayResult(final TxDbTender tender, final TenderAction action, final Response<GatewayDto> response,
			final int retryCount, final CartFee fee) {
		// Capture, void and refund results come here with null auth, because only an Auth or Sale
		// retry rebuilds its request from a TenderAuth.
		this.processGatewayResponse(tender, null, action, response, retryCount, fee);
	}

	private void processGatewayResponse(final TxDbTender tender, final TenderAuth auth,
			final TenderAction action, final Response<GatewayDto> response,
			final int retryCount, final CartFee fee) {

		// Success needs a successful response and a non-null success value in its DTO; anything
		// else goes to handleGatewayFailure.
		if (response.isSuccessful() && response.getDto().getSuccess() != null) {
			// Manage success based on tender action.
			switch (action) {
				// Void and refund both end Refunded with credit status Voided, but only a gateway
				// void prints receipts.
				case Void: {
					tender.updateWithGatewayValues(response.getDto(), TenderAction.Void);
					tender.setTenderStatusType(TenderStatusType.Refunded);
					tender.setTenderCreditStatusType(TenderCreditStatusType.Voided);
					printVoidReceipt(tender);
					printGiftCardVoidReceipt(tender);
					break;
				}
				// Sale and Capture end Completed on both statuses. Auth ends Completed with credit
				// status Authorized, which a later capture moves to Completed.
				case Sale: {
					tender.updateWithGatewayValues(response.getDto(), action);
					tender.setTenderStatusType(TenderStatusType.Completed);
					tender.setTenderCreditStatusType(TenderCreditStatusType.Completed);
					break;
				}
				case Auth: {
					tender.updateWithGatewayValues(response.getDto(), action);
					tender.setTenderStatusType(TenderStatusType.Completed);
					tender.setTenderCreditStatusType(TenderCreditStatusType.Authorized);
					break;
				}
				case Capture: {
					tender.updateWithGatewayValues(response.getDto(), TenderAction.Capture);
					tender.setTenderStatusType(TenderStatusType.Completed);
					tender.setTenderCreditStatusType(TenderCreditStatusType.Completed);
					break;
				}
				case Refund: {
					tender.updateWithGatewayValues(response.getDto(), TenderAction.Refund);
					tender.setTenderStatusType(TenderStatusType.Refunded);
					tender.setTenderCreditStatusType(TenderCreditStatusType.Voided);
					break;
				}
				default:
					throw new IllegalStateException("Unsupported gateway action: " + action);
			}

			// For every action, the process id is cleared, the record is marked Finalized and the
			// session id is reset before the success hook runs.
			tender.setProcessId(null);
			tender.setTenderRecordStatus(TenderRecordStatus.Finalized);
			SessionIdHolder.resetSessionId();

			this.onTenderActionWithFee(tender, action, fee);
		} else {
			// Failure: retry, force logout or report it depending on the response.
			this.handleGatewayFailure(tender, auth, action, response, retryCount, fee);
		}
	}

	private void handleGatewayFailure(final TxDbTender tender, final TenderAuth auth, final TenderAction action,
									  final Response<GatewayDto> response, final int retryCount, final CartFee fee) {

		// A response with no DTO skips retry and logout handling entirely.
		if (response.isDtoNull()) {
			this.onTenderAction(tender, action);
			return;
		}

		// When the response asks for it, the session id is reset before the retry is sent.
		if (response.isRetryable()) {
			// Check if the gateway responded with an error that is safe to retry
			if (response.shouldResetProcessId()) {
				SessionIdHolder.resetSessionId();
			}

			// Counts 0, 1 and 2 retry after 3000 ms with the count plus one; at count 3 the
			// response goes to onTenderResponse. So the first call plus three retries, four
			// gateway calls in all, can fail before the flow gives up.
			if (retryCount >= 3) {
				this.onTenderResponse(tender, action, response);
			} else {
				// Each action re-enters its own sender, so the hook, the audit line and the
				// stamped process id are redone for the retry. Auth and Sale both re-enter
				// executeTenderAction, which picks the action again from the current settings.
				switch (action) {
					case Auth:
					case Sale: {
						this.executeTenderAction(tender, auth, retryCount + 1, 3000, fee);
						break;
					}
					case Capture: {
						this.sendCaptureRequest(tender, retryCount + 1, 3000, fee);
						break;
					}
					case Void: {
						this.sendVoidRequest(tender, retryCount + 1, 3000, fee);
						break;
					}
					case Refund: {
						this.sendRefundRequest(tender, retryCount + 1, 3000, fee);
						break;
					}
					default:
						throw new IllegalStateException("Unsupported gateway action: " + action);
				}
			}
		} else {
			// Every non-retryable error resets the session id. An expired auth token also clears
			// the stored token and broadcasts a logout with the session expired text. A missing or
			// unassigned register requests a logout with the gateway's title and message. Only
			// other errors reach onTenderFailure.
			if (response.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed) {
				AuditLogger.logDebug(logTag, AuditEvent.Generic, "ExceptionCode " + response.getExceptionCode()
						+ " received, forcing logout");
				SessionIdHolder.resetSessionId();

				// Expire user's token
				AuthSettings.clearAuthToken();

				final String message = getString(R.string.dialog_sessionexpired_message);
				AppEventBroadcasts.logoutWithMessage(message);
			} else if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned
					|| response.getExceptionCode() == ExceptionCode.RegisterNotFound) {
				SessionIdHolder.resetSessionId();
				AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
			} else {
				SessionIdHolder.resetSessionId();
				this.onTenderFailure(tender, action, response, null, null, false);
			}
		}
	}

	//*********************************************************************************************
	// DIALOGS
	//*********************************************************************************************
	protected void showCashTenderDialog(BigDecimal amount, BigDecimal cashTendered, int requestCode, CheckoutCashTenderDialogFragment.CashTenderNeutralListener neutralButtonLisener) {
		// setCancelable(false) keeps back presses and outside touches from dismissing the dialog.
		// It is shown under the tag cash_tender, and its neutral button behaviour comes from the
		// caller's listener.
		final CheckoutCashTenderDialogFragment cashTenderDialog = CheckoutCashTenderDialogFragment.newInstance();
		cashTenderDialog.setAmount(amount);
		cashTenderDialog.setCashTendered(cashTendered);
		cashTenderDialog.setNeutralListener(neutralButtonLisener);
		cashTenderDialog.setCancelable(false);
		cashTenderDialog.show(getSupportFragmentManager(), "cash_tender");
	}



	protected void showRetryAttemptDialog(int attempts) {
		// Attempts 1 to 3 show a retry progress dialog against a maximum of 3, the same limit
		// handleGatewayFailure uses; for the second retry it passes 2 and 3. Zero or any value
		// outside that range shows the plain progress dialog.
		if (attempts > 0 && attempts <= 3) {
			DialogHelper.showRetryProgressDialog(this, attempts, 3);
		} else {
			DialogHelper.showProgress(this);
		}
	}

	protected void showServerBusyDialog() {
		// The alert's only button retries through onRetryRequested.
		DialogHelper.showTitledAlertWithButton(this,
				getString(R.string.alert),
				getString(R.string.serverbusy_message),
				getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRetryRequested();
					}
				});
	}

	protected void showResponseError(Response response) {
		// DialogHelper derives both the title and the text from the response, and the OK button
		// hands that same text to onErrorMessage.
		final String errorTitle = DialogHelper.getErrorTitle(this, response);
		final String errorMessage = DialogHelper.getResponseMessage(this, response);
		DialogHelper.showTitledAlertWithButton(this, errorTitle, errorMessage, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onErrorMessage(errorMessage);
			}
		});
	}

	protected void showRefundFailure(Response response, BigDecimal refundedAmount, TxDbTender tender, boolean refundFailedDueToBatchSettlement) {
		// Logs the tender and refunded amount at warning level, then derives the dialog's title
		// and message from the response.
		PosLogger.logNested(Level.WARNING, logTag, "Tender = " + tender + "; RefundedAmount = " + refundedAmount);

		String errorTitle = DialogHelper.getErrorTitle(this, response);
		String errorMessage = DialogHelper.getResponseMessage(this, response);

		showRefundFailureDialog(errorTitle, errorMessage, refundedAmount, tender, refundFailedDueToBatchSettlement);
	}

	protected void showRefundFailureDialog(String errorTitle, String errorMessage, BigDecimal refundedAmount, TxDbTender tender, boolean refundFailedDueToBatchSettlement) {
		// Retry is always the positive button and cash refund the neutral one. A cancel button,
		// which hands the message to onErrorMessage, is added only when the refund failed because
		// of batch settlement; otherwise the alert has just the two buttons.
		final String retryLabel = getString(R.string.try_again);
		final String cashRefundLabel = getString(R.string.cash_refund);
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onRetryRequested();
			}
		};
		DialogInterface.OnClickListener onNeutralClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onCashRefundRequested(tender);
			}
		};
		final String finalErrorMessage = errorMessage;

		// Inflated without a parent because the alert, not an existing view group, hosts it.
		View refundFailureView = LayoutInflater.from(this).inflate(R.layout.tender_refund_failure_layout, null);
		TextView tenderDetailsTextView = (TextView) refundFailureView.findViewById(R.id.tender_refund_failure_tender_details);
		TextView errorMessageTextView = (TextView) refundFailureView.findViewById(R.id.tender_refund_failure_error_message);
		TextView amountTextView = (TextView) refundFailureView.findViewById(R.id.tender_refund_failure_amount);

		// Credit and debit cards show their card type's display name when one is set, gift cards
		// show the enum name, and any other payment type, or a card with no card type, shows the
		// not available text.
		String paymentType = getString(R.string.not_available);
		switch (tender.getPaymentType()) {
			case CreditCard:
			case DebitCard:
				if (tender.getPaymentCardType() != null) {
					paymentType = tender.getPaymentCardType().displayName;
				}
				break;
			case GiftCard:
				paymentType = PaymentType.GiftCard.toString();
				break;
		}

		// The tender is identified by the last four digits taken from its redacted info, along
		// with its tender number.
		String cardNumber = CardUtils.getLastFour(tender.getRedactedInfo());
		String tenderDetails = getString(R.string.refund_failure_tender_details, paymentType, cardNumber, tender.getTenderNumber());

		tenderDetailsTextView.setText(tenderDetails);
		errorMessageTextView.setText(errorMessage);

		String amount = CurrencyFormatter.format(true, refundedAmount);
		String amountText = getString(R.string.refund_failure_amount, amount);

		amountTextView.setText(amountText);

		if (refundFailedDueToBatchSettlement) {
			DialogHelper.showViewThreeButtonAlert(this, errorTitle, refundFailureView, retryLabel, onPositiveClickListener, cashRefundLabel,
					onNeutralClickListener, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onErrorMessage(finalErrorMessage);
						}
					});
		} else {
			DialogHelper.showViewTwoButtonAlert(this, errorTitle, refundFailureView, retryLabel, onPositiveClickListener, cashRefundLabel,
					onNeutralClickListener);
		}
	}

	protected void showErrorDialog(final String message) {

		// Retry only calls onRetryRequested. Cancel resets the session id first, then reports the
		// message and finally calls onCancelRequested, so the subclass sees both hooks in that
		// order.
		DialogHelper.showTwoButtonAlert(this, getString(R.string.error), message, getString(R.string.retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onRetryRequested();
			}
		}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SessionIdHolder.resetSessionId();
				onErrorMessage(message);
				onCancelRequested();
			}
		});

	}

	//*********************************************************************************************
	// RECEIPTS
	//*********************************************************************************************
	protected void printVoidReceipt(TxDbTender tempTender) {
		final TxDbTender finalTempTender = tempTender;
		TenderMethod tenderMethod = tempTender.getTenderMethod();
		// Prints only when the tender method is EMV or unset and the card type is American Express
		// or unset. An EMV American Express tender prints, while an EMV tender of another card
		// type, or any non-EMV tender, is skipped with a log line.
		if (tenderMethod != null && tenderMethod.equals(TenderMethod.EMV) == false) {
			PosLogger.logConfigWithTag(logTag, "buildAndPrintEmvVoidReceipt : Skipping receipt based on TenderMethod: " + tenderMethod);
			return;
		}

		PaymentCardType paymentCardType = tempTender.getPaymentCardType();
		if (paymentCardType != null && paymentCardType.equals(PaymentCardType.AmericanExpress) == false) {
			PosLogger.logConfigWithTag(logTag, "buildAndPrintEmvVoidReceipt : Skipping receipt based on PaymentCardType: " + paymentCardType);
			return;
		}

		// Without a register printer only a long setup toast appears and nothing prints. Otherwise
		// a short printing toast appears and a single section, cut after printing, holds the
		// voided tender receipt with the user's display name, the primary cart's transaction
		// number and the current local batch number.
		final ReceiptPrinter registerPrinter = PrinterManager.getRegisterPrinter(this, new RegisterPrinterCallback());
		if (registerPrinter == null) {
			DeviceHelper.showToast(getString(R.string.register_printer_setup_required), Toast.LENGTH_LONG);
		} else {
			DeviceHelper.showToast(getString(R.string.printer_printing_receipt), Toast.LENGTH_SHORT);
			final ReceiptBuilder receiptBuilder = new ReceiptBuilder(this, AppSettings.getAccountType(), AppSettings.getTimeZone())
					.setStoreAddress(AppSettings.getReceiptHeader()).setStoreEmail(AppSettings.getReceiptFooter());
			ReceiptSection receiptSection = new ReceiptSection().setCutAfter(true);
			receiptSection.setItems(receiptBuilder.buildVoidedTenderReceipt(finalTempTender, UserHelper.getUserDisplayName(UserHelper.getUserId(), true),
					PrimaryCartManager.getPrimaryCart().getTransactionNumber(), BatchManager.getCurrentLocalBatchNumber()));
			registerPrinter.printSections(receiptSection);
		}
	}

	protected void printGiftCardVoidReceipt (TxDbTender tempTender) {
		final TxDbTender finalTempTender = tempTender;
		PaymentType paymentType = tempTender.getPaymentType();

		// Gift card tenders get the same voided tender receipt whatever their tender method or
		// card type; every other payment type is logged and skipped.
		if (paymentType.equals(PaymentType.GiftCard)) {

			final ReceiptPrinter registerPrinter = PrinterManager.getRegisterPrinter(this, new RegisterPrinterCallback());
			if (registerPrinter == null) {
				DeviceHelper.showToast(getString(R.string.register_printer_setup_required), Toast.LENGTH_LONG);
			} else {
				DeviceHelper.showToast(getString(R.string.printer_printing_receipt), Toast.LENGTH_SHORT);
				final ReceiptBuilder receiptBuilder = new ReceiptBuilder(this, AppSettings.getAccountType(), AppSettings.getTimeZone())
						.setStoreAddress(AppSettings.getReceiptHeader()).setStoreEmail(AppSettings.getReceiptFooter());
				ReceiptSection receiptSection = new ReceiptSection().setCutAfter(true);
				receiptSection.setItems(receiptBuilder.buildVoidedTenderReceipt(finalTempTender, UserHelper.getUserDisplayName(UserHelper.getUserId(), true),
						PrimaryCartManager.getPrimaryCart().getTransactionNumber(), BatchManager.getCurrentLocalBatchNumber()));
				registerPrinter.printSections(receiptSection);
			}
		} else {
			PosLogger.logConfigWithTag(logTag, "buildAndPrintGiftCardVoidReceipt : Skipping receipt based on PaymentType: " + paymentType);
			return;
		}
	}

	/**
	 * Shared by both void receipts. onStart2 logs the job as complete and shows the success toast,
	 * onStatus logs its message as a print failure, and onFinish does nothing.
	 */
	protected class RegisterPrinterCallback implements ReceiptCallback {
		@Override
		public void onStart2() {
			PosLogger.logConfigWithTag(logTag, "Register Printer job complete");

			DeviceHelper.showToast(getString(R.string.printing_success), Toast.LENGTH_SHORT);
		}

		@Override
		public void onStatus(String message) {
			// Prefixes the printer's message so the log line reads as a print failure.
			message = "Unable to print to Register Printer: " + message;

			PosLogger.logConfigWithTag(logTag, message);
		}

		@Override
		public void onFinish() {
			// do nothing
		}
	}

	/**
	 * The values tenderStage can hold: creating or capturing a tender, unwinding one tender, or
	 * unwinding all of them.
	 */
	protected enum TenderStage {
		CreatingTender, CapturingTender, UnwindingTender, UnwindingAllTenders
	}
}
