package com.selbetia.pos.ui.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetia.pos.async.web.LoyaltyChangeTask;
import com.selbetia.pos.async.web.LoyaltyUpdateTask;
import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyMetaDataDto;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 *
 * Base Activity for Loyalty Flows.
 * This base class contain Loyalty methods for Checkout operations.
 *
 */
public abstract class LoyaltyFlowActivity extends GiftCardFlowActivity {
    /**
     * Cart whose loyalty request is in flight; the response handlers and recordLoyaltyFailure read
     * it, so it must be set before either task starts.
     */
    private Cart pendingCheckoutCart;
    /**
     * Action to resume after a return flow; applyLoyalty clears it, so a failure during apply
     * passes null to nothing because it continues with continueFlow instead.
     */
    private LoyaltyAction pendingLoyaltyAction;
    /**
     * Cached per activity instance; once set, later carts with a different provider still get this
     * first value.
     */
    private LoyaltyProviderType loyaltyProviderType;

    /* =====================================================================================
	 * Private - Helpers
	 * ===================================================================================== */

    /**
     * Gets the provider type associated with this transaction, and caches that association.
     * The first lookup is kept for the rest of the activity.
     */
    private LoyaltyProviderType getProviderType(Cart cart) {
        // The first non-null lookup wins; a null result is looked up again on the next call.
        if (loyaltyProviderType == null) {
            loyaltyProviderType = LoyaltyHelper.getProviderType(cart);
        }
        return loyaltyProviderType;
    }


    /* =====================================================================================
     * Private - Apply Loyalty Operations
     * ===================================================================================== */

    /*
     * Applies loyalty for a logged in Loyalty or LoyaltySwitch customer, otherwise continues the flow.
     */
    protected void applyLoyalty(Cart cart) {
        // Both conditions use the cached provider type, so a customer logged in under another
        // provider type does not start the update.
        if (cart.hasLoyaltyCustomerLoggedIn(getProviderType(cart)) && (getProviderType(cart) == LoyaltyProviderType.Loyalty || getProviderType(cart) == LoyaltyProviderType.LoyaltySwitch)) {
            // for Loyalty, or Pass Thru, ONLY if a Loyalty Customer is logged in
            pendingCheckoutCart = cart;
            // Clears any action left from an earlier return so it cannot be replayed by this apply
            // flow.
            pendingLoyaltyAction = null;
            // The flow continues from handleApplyResponse once the provider answers, not from
            // here.
            sendLoyaltyUpdate();
        } else {
            // we're good to go.
            DialogHelper.dismissProgress2(this);
            // With no loyalty customer or an unsupported provider the flow continues at once, with
            // no request sent.
            continueFlow();
		}
	}

    /**
     * Sends the loyalty update for the pending cart to the Loyalty Provider.
     */
    private void sendLoyaltyUpdate() {
        // The DTO is built from the pending cart, so pendingCheckoutCart must already be assigned;
        // it is also passed so the task works on the same cart.
        new LoyaltyUpdateTask(this, LoyaltyHelper.createLoyaltyDto(pendingCheckoutCart.getTransactionCustomerLoyaltyId(), pendingCheckoutCart), pendingCheckoutCart) {
            @Override
            protected void onPostExecute(Response<LoyaltyDto> response) {
                // The base handling runs first, then the result is handed to this activity, which
                // must be a LoyaltyFlowActivity.
                super.onPostExecute(response);
                ((LoyaltyFlowActivity)getActivity()).handleApplyResponse(response);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles the result of the loyalty update, updates the cart's loyalty metadata and continues the flow.
     *
     * @param response
     */
    private void handleApplyResponse(Response<LoyaltyDto> response) {
        // Inspect, make assessment, continue
        if (response.isSuccessful()) {

            // A successful call can still carry no success payload; that case is recorded as an
            // API error, not a communication error.
            if (response.getDto().getSuccess() != null) {

                LoyaltyDto loyaltyResult = response.getDto().getSuccess();
                // This switch looks the provider up again rather than using the cached value, so
                // both can differ if the cart changed.
                switch (LoyaltyHelper.getProviderType(pendingCheckoutCart)) {

                    // Assumes the cart already has loyalty metadata and the result has parseable
                    // metadata; either being null throws here.
                    case Loyalty :
                        /**
                         * Continue Payment Flow
                         */
                        // pull out affected data elements, to update the local Submission DTO
                        LoyaltyMetaDataDto metaData = GsonHelper.createGson().fromJson(loyaltyResult.getMetaData(), LoyaltyMetaDataDto.class);

                        // update the Loyalty MetaData
                        LoyaltyMetaDataDto checkoutMetaData = pendingCheckoutCart.getTransactionMetaData().getLoyaltyMetaData();
                        // Balances are copied from the provider's answer so the receipt shows
                        // provider figures, e.g. opening 100, earned 10, redeemed 0, closing 110.
                        checkoutMetaData.setOpeningBalance(metaData.getOpeningBalance());
                        checkoutMetaData.setEarned(metaData.getEarned());
                        checkoutMetaData.setRedeemed(metaData.getRedeemed());
                        checkoutMetaData.setClosingBalance(metaData.getClosingBalance());
                        // Point value comes from the cart, not the provider response.
                        checkoutMetaData.setPointValue(LoyaltyHelper.getPointValue(pendingCheckoutCart));

                        // update the local MetaData to our transaction object
                        pendingCheckoutCart.getTransactionMetaData().setLoyaltyMetaData(checkoutMetaData);
                        // Re-setting the same object so the cart sees the metadata as changed.
                        pendingCheckoutCart.setTransactionMetaData(pendingCheckoutCart.getTransactionMetaData());
                        continueFlow();
                        break;

                    // Pass-thru keeps any existing metadata and only changes the promo message,
                    // plus the raw metadata string.
                    case LoyaltySwitch :
                        /**
                         * Save MetaDto, AND Promo Messaging, then Continue Payment Flow
                         */
                        // pull out affected data elements, to update the local Submission DTO
                        LoyaltyMetaDataDto passThruMetatData = GsonHelper.createGson().fromJson(loyaltyResult.getMetaData(), LoyaltyMetaDataDto.class);
                        // Gson returns null for empty or null JSON, so a missing payload skips the
                        // merge.
                        if (passThruMetatData != null) {
                            LoyaltyMetaDataDto checkoutPassThruMetaData;

                            // the cart may not have loyalty metadata yet
                            if (pendingCheckoutCart.getTransactionMetaData().getLoyaltyMetaData() == null) {
                                checkoutPassThruMetaData = new LoyaltyMetaDataDto();
                            } else {
                                checkoutPassThruMetaData = pendingCheckoutCart.getTransactionMetaData().getLoyaltyMetaData();
                            }

                            // update Promo Message
                            if (!TextUtils.isEmpty(passThruMetatData.getPromoMessage())) {
                                // An empty promo message leaves any earlier one in place.
                                checkoutPassThruMetaData.setPromoMessage(passThruMetatData.getPromoMessage());
                            }
                            // update the local MetaData to our transaction object
                            pendingCheckoutCart.getTransactionMetaData().setLoyaltyMetaData(checkoutPassThruMetaData);
                        }

                        // Regardless, we'll still keep the raw pass-thru metadata of the Loyalty Result
                        if (!TextUtils.isEmpty(loyaltyResult.getMetaData())) {
                            // The raw JSON is kept as given for the pass-thru provider.
                            pendingCheckoutCart.getTransactionMetaData().setPassThruLoyaltyMetaData(loyaltyResult.getMetaData());
                        }

                        pendingCheckoutCart.setTransactionMetaData(pendingCheckoutCart.getTransactionMetaData());
                        continueFlow();
                        break;

                    default :
                        // Unknown providers neither continue the flow nor record a failure, so the
                        // checkout stops here.
                        PosLogger.logConfigWithTag(logTag, "handleLoyaltyApplyResponse - Uh oh, unhandled Loyalty Provider type.  This should never happen. Like, ever.");
                        break;
                }

                // audit the loyalty result
                LoyaltyHelper.auditCreditedLoyalty(this, pendingCheckoutCart);
                // Audits run after continueFlow has already been called, for every provider type
                // including the unknown one.
                LoyaltyHelper.auditDebitedLoyalty(this, pendingCheckoutCart);

            } else {
                // There was some kind of error in Response
                recordLoyaltyFailure(response, false);
            }
        } else {
            // Loyalty Provider did not respond to the transaction.
            recordLoyaltyFailure(response, true);
        }
    }


    /* =====================================================================================
     * Private - Return Loyalty Operations
     * ===================================================================================== */

    /**
     * Loyalty Return Transaction handling
     *
     * @param cart
     * @param action
     */
    protected void handleLoyaltyReturn(Cart cart, LoyaltyAction action) {

		// continue with the action or refund item
		pendingLoyaltyAction = action;

        // With no logged-in loyalty customer the action proceeds without a provider call.
        if (cart.hasLoyaltyCustomerLoggedIn(getProviderType(cart))) {
			pendingCheckoutCart = cart;
			// A null action throws here because switching on a null enum fails.
			switch (pendingLoyaltyAction) {
				// Unwinding a checkout sends a change only for LoyaltySwitch; plain Loyalty just
				// proceeds.
				case CheckoutFlowUnwind:
                    // only Loyalty Pass Thru providers return loyalty when unwinding the checkout flow
                    if (getProviderType(cart) == LoyaltyProviderType.LoyaltySwitch) {
                        sendLoyaltyChange();
                    } else {
                        DialogHelper.dismissProgress2(this);
                        proceedWithAction(pendingLoyaltyAction);
                    }
					break;
				// Refunds are the reverse: only the Loyalty provider gets a change request.
				case Refund:
                    // Refund flow only returns loyalty for the Loyalty provider, not Loyalty Pass Thru
                    if (getProviderType(cart) == LoyaltyProviderType.Loyalty) {
                        sendLoyaltyChange();
                    } else {
                        // Unlike the other branches this one does not dismiss the progress dialog.
                        proceedWithAction(pendingLoyaltyAction);
                    }
                    break;
				default:
					// Unknown actions still proceed so the register flow is not blocked.
					PosLogger.logConfigWithTag(logTag, "handleLoyaltyReturnCheck - Uh oh, unhandled Loyalty Action supplied.  Continuing the flow as if nothing is wrong..but here's a reminder");
                    DialogHelper.dismissProgress2(this);
                    proceedWithAction(pendingLoyaltyAction);
					break;
			}
		} else {
			// Do nothing & continue the action
			proceedWithAction(pendingLoyaltyAction);
		}
	}

    /**
     * Sends the loyalty change for the pending cart to the Loyalty Provider.
     */
    private void sendLoyaltyChange() {
        // Same DTO construction as the apply path; the result goes to handleReturnResponse.
        new LoyaltyChangeTask(this, LoyaltyHelper.createLoyaltyDto(pendingCheckoutCart.getTransactionCustomerLoyaltyId(), pendingCheckoutCart), pendingCheckoutCart) {
            @Override
            protected void onPostExecute(Response<LoyaltyDto> response) {
                super.onPostExecute(response);
                ((LoyaltyFlowActivity)getActivity()).handleReturnResponse(response);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles the results for the RETURN Loyalty Transactions (Loyalty, and Loyalty Pass Thru).
     * Both providers share this flow, with slightly different business logic.
     *
     * @param response
     */
    private void handleReturnResponse(Response<LoyaltyDto> response) {
        // Inspect, make assessment, continue
        if (response.isSuccessful()) {

            if (response.getDto().getSuccess() != null) {

                LoyaltyDto loyaltyResult = response.getDto().getSuccess();
                // Value taken before the switch so the deduction audit has a point value for every
                // provider.
                BigDecimal submittedPointValue = LoyaltyHelper.getPointValue(pendingCheckoutCart);// hoisted value for proper Loyalty Return Analytics

                switch (getProviderType(pendingCheckoutCart)) {

                    case Loyalty :
                        /**
                         * Here, we deduct previously Redeemed Loyalty Value, only for Normal Loyalty
                         */
                        submittedPointValue = pendingCheckoutCart.getTransactionMetaData().getLoyaltyMetaData().getPointValue();
                        // pull out affected data elements, to update the local Submission DTO
                        LoyaltyMetaDataDto metaData = GsonHelper.createGson().fromJson(loyaltyResult.getMetaData(), LoyaltyMetaDataDto.class);
                        // update the Loyalty MetaData with a new DTO
                        LoyaltyMetaDataDto deductionMetaData = new LoyaltyMetaDataDto();
                        // A new DTO replaces the old one, so only VIP carries over; earned,
                        // redeemed, point value and promo message are dropped.
                        deductionMetaData.setVip(pendingCheckoutCart.getTransactionMetaData().getLoyaltyMetaData().isVip());
                        deductionMetaData.setOpeningBalance(metaData.getOpeningBalance());
                        deductionMetaData.setAdded(metaData.getAdded());
                        deductionMetaData.setDeducted(metaData.getDeducted());
                        deductionMetaData.setClosingBalance(metaData.getClosingBalance());
                        // update the local MetaData object to our cart transaction
                        pendingCheckoutCart.getTransactionMetaData().setLoyaltyMetaData(deductionMetaData);
                        pendingCheckoutCart.setTransactionMetaData(pendingCheckoutCart.getTransactionMetaData());
                        // The action proceeds before the audits below run.
                        proceedWithAction(pendingLoyaltyAction);
                        break;

                    default :
                        PosLogger.logConfigWithTag(logTag, "handleLoyaltyReturnResponse : No further actions needed based on the Provider Type.  Exiting cleanly, boys.");
                        proceedWithAction(pendingLoyaltyAction);
                        break;
                }
                // Auditing
                LoyaltyHelper.auditDeductedLoyalty(this, pendingCheckoutCart, submittedPointValue);
                LoyaltyHelper.auditAddedLoyalty(this, pendingCheckoutCart);
            } else {
                // There was some kind of error in the Webservice Response
                recordLoyaltyFailure(response, false);
            }
        } else {
            // Loyalty Provider did not respond to the transaction.
            recordLoyaltyFailure(response, true);
        }
    }


	/* =====================================================================================
	 * Private - Responses
	 * ===================================================================================== */

	/**
     * Records a Loyalty Failure note on the cart, audits it and continues the flow.
     */
    private void recordLoyaltyFailure(Response<LoyaltyDto> response, boolean serviceCommunicationError) {

        // Record Checkout scoped failure
        TxDbNote note = new TxDbNote();
        // Refund carts get a return failure note; all other carts get an apply failure note.
        if (pendingCheckoutCart.isRefundTransaction()) {
            note.setNoteType(NoteType.LoyaltyReturnFailure);
        } else {
            note.setNoteType(NoteType.LoyaltyApplyFailure);
        }

        // Deal with communication response
        if (serviceCommunicationError) {
            // hard-coded communication error message
            note.setNote(getResources().getString(R.string.communicationerror_message));
        } else {
            // API response error message
            note.setNote(DialogHelper.getResponseMessage(this, response));
            // Only the API error path stores the response body; a communication error may have no
            // DTO.
            note.setMetaData(response.getDto().toJson());
        }

        // Finalize, Update & Audit
        pendingCheckoutCart.addNote(note);
        // The note is added before auditing so the audit sees it.
        LoyaltyHelper.auditLoyaltyFailure(this, pendingCheckoutCart);

        // A loyalty failure never stops the transaction: return flows resume the action and checkouts
        // continue.
        if (pendingCheckoutCart.isRefundTransaction() || pendingLoyaltyAction != null) {
            proceedWithAction(pendingLoyaltyAction);
        } else {
            continueFlow();
        }
    }

    /* =====================================================================================
     * Protected
     * ===================================================================================== */

    protected abstract void proceedWithAction(LoyaltyAction action);
    /**
     * Called when apply finishes or fails, or is skipped; subclasses resume checkout here.
     */
    protected abstract void continueFlow();
}
