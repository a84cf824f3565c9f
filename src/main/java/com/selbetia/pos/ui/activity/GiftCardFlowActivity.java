/*
 * Drives a cart's gift card items one at a time through activation or reload, and unloads them
 * again when the run is cancelled or fails, or when a subclass asks to unload the whole cart.
 * Items move from pendingObjects to completedObjects as each succeeds; on a cancel or error the
 * completed items are unloaded head first until that list is empty. Each step goes either to the
 * payment terminal through a TerminalDialogFragment or to the gateway through GiftCardActionTask,
 * chosen by AppSettings.isTerminalGiftCardProcessing(). Every step is driven by callbacks and
 * dialog clicks, so the next item starts only after the previous result is handled, and normal
 * completion is reported through the abstract hooks.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selbetia.pos.async.web.GiftCardActionTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.constants.enums.GiftCardItemAction;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItemAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartItemMetaData;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.SessionIdHolder;
import com.selbetia.pos.receipt.TxRequestHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GiftCardFlowActivity extends ProgressActivity {

    /**
     * Items still to activate or reload; index 0 is the one in progress and stays at the head
     * until its success is confirmed.
     */
    protected List<CartObject> pendingObjects;
    /**
     * Items already activated or reloaded in this run, or every gift card item in an unload run;
     * reversals work on index 0 and remove it when done.
     */
    protected List<CartObject> completedObjects;
    /**
     * Cart whose item metadata is updated with approval codes, gateway request ids and card
     * numbers as results arrive.
     */
    private Cart giftCardCart;
    /**
     * True for startUnloadFlow; makes a finished reversal run end in onNoGiftCards and makes a
     * final gateway error skip straight to the next unload instead of showing a dialog.
     */
    private boolean unloadFlow;

    /**
     * Only a cart reporting gift card objects starts the run; otherwise the progress dialog is
     * dismissed and onActivationsComplete runs at once, since there is nothing to activate.
     */
    protected void startActivationFlow(final Cart cart) {
        if (cart.hasGiftCardCartObjects()) {
            this.giftCardCart = cart;
            this.unloadFlow = false;

            if (pendingObjects == null) {
                pendingObjects = new ArrayList<>();
            } else {
                pendingObjects.clear();
            }

            if (completedObjects == null) {
                completedObjects = new ArrayList<>();
            } else {
                completedObjects.clear();
            }

            // The cart's list replaces whatever pendingObjects held; its head is the first item
            // processed and later remove(0) calls act on this list.
            pendingObjects = giftCardCart.getGiftCardCartObjects();
            processNextGiftCard();
        } else {
            DialogHelper.dismissProgress2(this);
            onActivationsComplete();
        }
    }

    /**
     * Treats every gift card item in the cart as already completed and unloads them head first;
     * with unloadFlow set the run ends in onNoGiftCards, which is also called directly when the
     * cart has none.
     */
    protected void startUnloadFlow(final Cart cart) {
        if (cart.hasGiftCardCartObjects()) {
            this.giftCardCart = cart;
            this.unloadFlow = true;

            if (completedObjects == null) {
                completedObjects = new ArrayList<>();
            } else {
                completedObjects.clear();
            }

            // The unload run never reads pendingObjects, so only completedObjects is set up here.
            completedObjects = giftCardCart.getGiftCardCartObjects();
            reverseGiftCardAction();
        } else {
            onNoGiftCards();
        }
    }

    /**
     * Called when an activation run stops before every item succeeded, after any items completed
     * earlier in the run have been reversed.
     */
    protected abstract void onReversalsComplete();

    /**
     * Called once every pending item has succeeded, or immediately when the cart has no gift card
     * items.
     */
    protected abstract void onActivationsComplete();

    /**
     * Called when an unload run finishes or finds no gift card items.
     */
    protected abstract void onNoGiftCards();

    /**
     * Reads the head of pendingObjects, so the list must not be empty. Items whose metadata type
     * is Activate are activated and any other type is reloaded; in terminal mode the progress
     * dialog is dismissed before the terminal dialog is shown, while the gateway path shows its
     * own progress.
     */
    private void processNextGiftCard() {
        final CartObject cartObject = pendingObjects.get(0);
        if (cartObject.getCartItem().getMetaData().getGiftCardMetaDataType() == GiftCardMetaDataType.Activate) {
            if (AppSettings.isTerminalGiftCardProcessing()) {
                DialogHelper.dismissProgress2(this);
                startActivateTerminal(cartObject);
            } else {
                performGiftCardAction(cartObject, GiftCardItemAction.Activate);
            }
        } else if (AppSettings.isTerminalGiftCardProcessing()) {
            DialogHelper.dismissProgress2(this);
            startReloadTerminal(cartObject);
        } else {
            performGiftCardAction(cartObject, GiftCardItemAction.Reload);
        }
    }

    // region Activation Flow

    private void advanceAfterSuccess() {
        // Moves the confirmed head to completedObjects so it can be reversed if a later item is
        // cancelled. Example with items A, B, C: after A succeeds pending is [B, C] and completed
        // [A]; after C succeeds pending is empty, both lists become null and onActivationsComplete
        // runs.
        completedObjects.add(pendingObjects.get(0));
        pendingObjects.remove(0);
        if (pendingObjects.size() > 0) {
            processNextGiftCard();
        } else {
            pendingObjects = null;
            completedObjects = null;
            onActivationsComplete();
        }
    }

    /**
     * Ends the activation run after a cancel or error: items that already succeeded are unloaded
     * oldest first. Example: completed [A, B] and C fails, so A is unloaded, then B, then
     * advanceAfterReversal calls onReversalsComplete. The failed item stays in pendingObjects and
     * is not reversed.
     */
    private void advanceAfterCancel() {
        if (completedObjects != null && completedObjects.size() > 0) {
            reverseGiftCardAction();
        } else {
            pendingObjects = null;
            completedObjects = null;
            onReversalsComplete();
        }
    }
    // endregion

    // region Reversal Flow

    private void reverseGiftCardAction() {
        // Unloads the head of completedObjects through the terminal or the gateway, matching the
        // processing mode; once an unload is handled, advanceAfterReversal removes that head and
        // continues.
        final CartObject cartObject = completedObjects.get(0);
        if (AppSettings.isTerminalGiftCardProcessing()) {
            if (PaymentTerminalHelper.isGiftCardUnloadSupported()) {
                startUnloadTerminal(cartObject, false);
            } else {
                PosLogger.logConfigWithTag(logTag,
                        "reverseGiftCardAction - Expected Action: Unload - Actual Action: None, no Terminal Capability for Unload. This should NEVER happen");
            }
        } else {
            if (AppSettings.hasGiftCardCapability(GatewayGiftCardCapabilities.Unload)) {
                performGiftCardAction(cartObject, GiftCardItemAction.Unload);
            } else {
                PosLogger.logConfigWithTag(logTag,
                        "reverseGiftCardAction - Expected Action: Unload - Actual Action: None, no Gateway Capability for Unload. This should NEVER happen");
            }
        }
    }

    /**
     * Drops the reversed or skipped head and continues with the next one; when the list empties
     * both lists are cleared and the hook depends on the run: onNoGiftCards for an unload run,
     * onReversalsComplete after a cancelled activation run.
     */
    private void advanceAfterReversal() {
        completedObjects.remove(0);
        if (completedObjects.size() > 0) {
            reverseGiftCardAction();
        } else {
            pendingObjects = null;
            completedObjects = null;
            if (unloadFlow) {
                onNoGiftCards();
            } else {
                onReversalsComplete();
            }
        }
    }
    // endregion

    // region Gateway Flow

    private void performGiftCardAction(final CartObject cartObject, final GiftCardItemAction action) {
        // A fresh request starts at attempt 0 with no delay; the retry and server-busy dialogs
        // come back through here, so a user retry restarts the automatic retry count.
        sendGiftCardRequest(cartObject, action, 0, 0);
    }

    /**
     * Logs the action, shows retry-attempt and progress UI, builds the gateway DTO from the cart
     * item and runs GiftCardActionTask on the thread pool executor.
     */
    private void sendGiftCardRequest(final CartObject cartObject, final GiftCardItemAction action, final int attempt, final long delay) {
        switch (action) {
            case Activate:
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway Gift Card Activate");
                break;
            case Reload:
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway Gift Card Reload");
                break;
            case Deactivate:
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway Gift Card Deactivate");
                break;
            case Unload:
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Calling gateway Gift Card Unload");
                break;
        }

        showRetryAttemptDialog(attempt);
        showProgress(null, true, 0);

        final GatewayDto giftCardGatewayDto = TxRequestHelper.buildGiftCardGatewayDto(cartObject);

        new GiftCardActionTask(this, SessionIdHolder.getProcessId(), action, giftCardGatewayDto, delay) {
            @Override
            protected void onPostExecute(final Response<GatewayDto> response) {
                // Routes the result to handleGiftCardResponse on the activity returned by
                // getActivity(), carrying the original item, action and attempt number so retries
                // keep their count.
                final GiftCardFlowActivity activity = (GiftCardFlowActivity) getActivity();
                activity.handleGiftCardResponse(cartObject, action, response, attempt);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A response counts as success only if it is successful and carries a success payload; either
     * one missing goes to handleGiftCardError. On success the session id is reset and the approval
     * code and gateway request id are written into the item's metadata through the cart before the
     * next step.
     */
    private void handleGiftCardResponse(final CartObject cartObject, final GiftCardItemAction action, final Response<GatewayDto> response, final int attempt) {
        if (response.isSuccessful()) {
            if (response.getDto().getSuccess() != null) {
                SessionIdHolder.resetSessionId();

                final CartItemMetaData metaData = cartObject.getCartItem().getMetaData();
                metaData.setGiftCardApprovalCode(response.getDto().getSuccess().getApprovalCode());
                metaData.setGiftCardGatewayRequestId(response.getDto().getSuccess().getGiftCardGatewayRequestId());
                giftCardCart.setItemMetaData(cartObject, metaData);

                // Activations and reloads wait for the user to acknowledge the success dialog
                // before advancing; deactivations and unloads advance at once with no dialog.
                switch (action) {
                    case Activate:
                    case Reload:
                        DialogHelper.dismissProgress2(this);
                        showGiftCardSuccess(action, response);
                        break;
                    case Deactivate:
                    case Unload:
                        advanceAfterReversal();
                        break;
                    default:
                        break;
                }
            } else {
                handleGiftCardError(cartObject, action, response, attempt);
            }
        } else {
            handleGiftCardError(cartObject, action, response, attempt);
        }
    }

    /**
     * Only reached for Activate and Reload, so any non-Activate action is worded as Reloaded. The
     * message shows the remaining balance formatted as currency and the card number formatted with
     * a space separator; dismissing it advances to the next pending item.
     */
    private void showGiftCardSuccess(final GiftCardItemAction action, final Response<GatewayDto> response) {
        final String statusWord = (action == GiftCardItemAction.Activate) ? "Activated" : "Reloaded";
        DialogHelper.showTitledAlertWithListener(this, getString(R.string.register_gift_card_action_success_title),
                String.format(getString(R.string.register_gift_card_action_success_messages), statusWord,
                CurrencyFormatter.format(true, response.getDto().getSuccess().getGiftCardRemainingBalance()),
                CardUtils.formatCardNumber(response.getDto().getSuccess().getCardNumber(), ' ')), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                advanceAfterSuccess();
            }
        });
    }

    /**
     * Checks the outcomes in order: no DTO gives a manual retry or cancel dialog; a retryable
     * error is retried automatically; an auth token failure logs out; an unassigned or missing
     * register requests logout; anything else is a final error.
     */
    private void handleGiftCardError(final CartObject cartObject, final GiftCardItemAction action, final Response<GatewayDto> response, final int attempt) {
        if (response.isDtoNull()) {
            DialogHelper.dismissProgress2(this);
            cancelProgress();
            showRetryDialog(cartObject, action);
        } else if (response.isRetryable()) {
            if (response.shouldResetProcessId()) {
                SessionIdHolder.resetSessionId();
            }

            // The first request is attempt 0 and automatic retries are attempts 1 to 3, so a
            // retryable failure on attempt 3 (the fourth request) stops and shows the server-busy
            // dialog.
            if (attempt >= 3) {
                DialogHelper.dismissProgress2(this);
                cancelProgress();
                showServerBusyDialog(cartObject, action);
            } else {
                // Retries with the next attempt number and a delay of 3000 passed to the task; the
                // progress dialog is not dismissed between attempts.
                sendGiftCardRequest(cartObject, action, attempt + 1, 3000);
            }
        } else if (response.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed) {
            //Invalid auth token, the app logs out.
            AuditLogger.logDebug(logTag, AuditEvent.Generic, "ExceptionCode " + response.getExceptionCode() + " received, forcing logout");
            DialogHelper.dismissProgress2(this);
            cancelProgress();
            AuthSettings.clearAuthToken();
            AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
        } else if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned || response.getExceptionCode() == ExceptionCode.RegisterNotFound) {
            //Handle device removed situation
            DialogHelper.dismissProgress2(this);
            cancelProgress();
            AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
        } else {
            // Final non-retryable error: the session id is reset; an unload run skips this card
            // and moves on, while other runs show the error dialog, whose OK button decides the
            // next step.
            SessionIdHolder.resetSessionId();

            if (unloadFlow) {
                advanceAfterReversal();
            } else {
                DialogHelper.dismissProgress2(this);
                cancelProgress();
                showErrorDialog(response, action);
            }
        }
    }

    /**
     * Shown when no DTO came back. Retry sends the same request again from attempt 0; Cancel
     * reverses the already completed items for an activation or reload, or skips to the next
     * reversal for a deactivation or unload.
     */
    private void showRetryDialog(final CartObject cartObject, final GiftCardItemAction action) {
        DialogHelper.showTwoButtonAlert(this, getString(R.string.error), getString(R.string.communicationerror_message),
                getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        performGiftCardAction(cartObject, action);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Resets the session id if the cancel process is initiated.
                SessionIdHolder.resetSessionId();

                switch (action) {
                    case Activate:
                    case Reload:
                        advanceAfterCancel();
                        break;
                    case Deactivate:
                    case Unload:
                        advanceAfterReversal();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shown after automatic retries run out; its only button retries from attempt 0, so the run
     * stays on this item until a request gets a different outcome.
     */
    private void showServerBusyDialog(final CartObject cartObject, final GiftCardItemAction action) {
        DialogHelper.showTitledAlertWithButton(this, getString(R.string.alert), getString(R.string.serverbusy_message),
                getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        performGiftCardAction(cartObject, action);
                    }
                });
    }

    /**
     * OK routes the same way as Cancel in the retry dialog: activation or reload failures reverse
     * the completed items, deactivation or unload failures move to the next reversal.
     */
    private void showErrorDialog(final Response response, final GiftCardItemAction action) {
        DialogHelper.showTitledAlertWithButton(this, DialogHelper.getErrorTitle(this, response), DialogHelper.getResponseMessage(this, response),
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (action) {
                            case Activate:
                            case Reload:
                                advanceAfterCancel();
                                break;
                            case Deactivate:
                            case Unload:
                                advanceAfterReversal();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    // endregion

    // region Terminal Flow

    private void startActivateTerminal(final CartObject cartObject) {
        // Sends an Activate request for the item's unit price converted with
        // CurrencyFormatter.toTerminalAmount, with the flavor list as custom data. A response
        // leads to the success dialog and then applyTerminalCard; a cancel ends the run through
        // advanceAfterCancel, reversing earlier items.
        TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
        dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Activate)
                        .setCustomData(FlavorUtils.getFlavorList())
                        .setAmount(CurrencyFormatter.toTerminalAmount(cartObject.getCartItem().getUnitPrice())),
                new TerminalDialogFragment.TerminalDialogCallbacks() {
                    @Override
                    public void onResponse(PaymentTerminalResponse response) {
                        showTerminalSuccess(response);
                    }

                    @Override
                    public void onTerminalCancelled(PaymentTerminalAction paymentTerminalAction, String errorCode) {
                        advanceAfterCancel();
                    }
                });
        dialog.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
    }

    private void startReloadTerminal(final CartObject cartObject) {
        // Same request as activation except for the Reload action; the callbacks route the same
        // way.
        TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
        dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Reload)
                        .setCustomData(FlavorUtils.getFlavorList())
                        .setAmount(CurrencyFormatter.toTerminalAmount(cartObject.getCartItem().getUnitPrice())),
                new TerminalDialogFragment.TerminalDialogCallbacks() {
                    @Override
                    public void onResponse(PaymentTerminalResponse response) {
                        showTerminalSuccess(response);
                    }

                    @Override
                    public void onTerminalCancelled(PaymentTerminalAction paymentTerminalAction, String errorCode) {
                        advanceAfterCancel();
                    }
                });
        dialog.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
    }

    /**
     * Unloads the item's unit price, or sends no amount when edit is true. Both a response and a
     * cancel clear the card number and advance, so a cancelled terminal unload still moves on to
     * the next item; only a response shows the unloaded toast.
     */
    private void startUnloadTerminal(final CartObject cartObject, final boolean edit) {
        TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
        dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Unload)
                        .setCustomData(FlavorUtils.getFlavorList())
                        .setAmount(edit ? null : CurrencyFormatter.toTerminalAmount(cartObject.getCartItem().getUnitPrice())),
                new TerminalDialogFragment.TerminalDialogCallbacks() {
                    @Override
                    public void onResponse(PaymentTerminalResponse response) {
                        DeviceHelper.showToast(getString(R.string.payment_method_dialog_terminal_gift_card_unloaded), Toast.LENGTH_SHORT);
                        clearUnloadedCardNumber();
                    }

                    @Override
                    public void onTerminalCancelled(PaymentTerminalAction paymentTerminalAction, String errorCode) {
                        clearUnloadedCardNumber();
                    }
                });
        dialog.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
    }

    private void clearUnloadedCardNumber() {
        // Looks up the cart's own item by the head's object number, clears its stored card number
        // and last four digits, then advances the reversal.
        final CartObject cartObject = giftCardCart.getItemByCartObjectNumber(completedObjects.get(0).getObjectNumber());

        CartItemMetaData metaData = cartObject.getCartItem().getMetaData();
        metaData.setGiftCardNumber(null);
        giftCardCart.setItemMetaData(cartObject, metaData);

        cartObject.getCartItem().getAdditionalInfo().setLast4Digits(null);

        advanceAfterReversal();
    }

    private void showTerminalSuccess(final PaymentTerminalResponse response) {
        // Status text, available amount and card number come from the terminal response; the card
        // is written to the cart only after the user dismisses this dialog.
        DialogHelper.showTitledAlertWithListener(this, getString(R.string.register_gift_card_action_success_title),
                String.format(getString(R.string.register_gift_card_action_success_messages), response.getGiftCardStatus(),
                CurrencyFormatter.format(true, response.getGiftCardAvailableAmount()),
                response.getGiftCardPan()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                applyTerminalCard(response);
            }
        });
    }

    private void applyTerminalCard(final PaymentTerminalResponse response) {
        // The head of pendingObjects is still the item being processed, because
        // advanceAfterSuccess removes it only afterwards. The full card number goes into the
        // metadata and its last four digits into the additional info, both written back through
        // the cart.
        final CartObject cartObject = giftCardCart.getItemByCartObjectNumber(pendingObjects.get(0).getObjectNumber());
        CartItemMetaData metaData = cartObject.getCartItem().getMetaData();
        metaData.setGiftCardNumber(response.getGiftCardPan());
        giftCardCart.setItemMetaData(cartObject, metaData);

        CartItemAdditionalInfo additionalInfo = cartObject.getCartItem().getAdditionalInfo();
        additionalInfo.setLast4Digits(CardUtils.getLastFour(response.getGiftCardPan()));
        giftCardCart.setItemAdditionalInfo(cartObject, additionalInfo);

        advanceAfterSuccess();
    }
    // endregion
}
