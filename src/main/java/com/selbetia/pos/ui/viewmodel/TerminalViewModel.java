/*
 * Keeps the state of a payment-terminal flow behind a dialog: the request, the dialog callbacks,
 * whether get-last is permitted or was called, whether an action is in progress, whether a decline
 * arrived, and the last terminal error. apply merges new values without clearing old ones and logs
 * the full state before and after, so each change can be traced in the log. cancelTransaction
 * sends a cancel request through the terminal from getTerminal() when one is present and clears
 * the in-progress flag either way.
 */
package com.selbetia.pos.ui.viewmodel;

import android.app.Application;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalError;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;

import java.util.logging.Level;

public class TerminalViewModel extends HardwareViewModel {
    
    private PaymentTerminalRequest request;
    private TerminalDialogFragment.TerminalDialogCallbacks dialogCallbacks;
    /**
     * Set only through apply and read through isPaymentAction.
     */
    private boolean isGetLastPermitted;
    private boolean isActionInProgress;
    private boolean isGetLastCalled;
    private boolean receivedDecline;
    private PaymentTerminalError terminalError;


    
    public TerminalViewModel(Application application) {
        super(application);
    }

    /**
     * Applies the given values to the view model state; null arguments leave the current value unchanged.
     */
    public void apply(PaymentTerminalRequest aPaymentTerminalRequest, TerminalDialogFragment.TerminalDialogCallbacks aDialogCallbacks, Boolean aIsTerminalGetLastEnabled){
        logState("BeforeApply", this);

        if(aPaymentTerminalRequest != null){
            request = aPaymentTerminalRequest;
        }

        if(aDialogCallbacks != null){
            dialogCallbacks = aDialogCallbacks;
        }

        // Boxed Boolean, so null can mean "keep the current value"; it is unboxed only after the
        // null check.
        if(aIsTerminalGetLastEnabled != null){
            isGetLastPermitted = aIsTerminalGetLastEnabled;
        }

        logState("AfterApply", this);
    }

    /**
     * Fields are read from vm rather than this, so any instance can be logged. The header comes
     * from getStateDescription, and the dump is written at FINE level.
     */
    public void logState(String aTag, TerminalViewModel vm) {
        PosLogger.log(Level.FINE, "TerminalViewModel", getStateDescription(aTag, vm) +
                "\nmPaymentTerminalRequest: " + vm.request +
                "\nmDialogCallbacks: " + vm.dialogCallbacks +
                "\nmIsGetLastPermitted: " + vm.isGetLastPermitted +
                "\nmIsActionInProgress: " + vm.isActionInProgress +
                "\nmIsGetLastCalled: " + vm.isGetLastCalled +
                "\nmReceivedDecline: " + vm.receivedDecline +
                "\nmTerminalError: " + vm.terminalError);
    }

    public PaymentTerminalRequest getRequest(){
        return request;
    }

    public TerminalDialogFragment.TerminalDialogCallbacks getCallbacks(){
        return dialogCallbacks;
    }

    /**
     * Returns the get-last permission flag that apply stores; no other state feeds this result.
     */
    public boolean isPaymentAction(){
        return isGetLastPermitted;
    }

    public boolean isFlowInProgress() {
        return isActionInProgress;
    }

    public void setFlowInProgress(boolean actionInProgress) {
        isActionInProgress = actionInProgress;
    }

    public boolean isLastResultRequested() {
        return isGetLastCalled;
    }

    /**
     * This flag is separate from isPaymentAction: one records that get-last was used, the other
     * that it is allowed.
     */
    public void setLastResultRequested(boolean aIsGetLastCalled) {
        isGetLastCalled = aIsGetLastCalled;
    }

    public boolean isDeclineReceived() {
        return receivedDecline;
    }

    public void setDeclineReceived(boolean receivedDecline) {
        this.receivedDecline = receivedDecline;
    }

    public PaymentTerminalError getLastError() {
        return terminalError;
    }

    public void setLastError(PaymentTerminalError terminalError) {
        this.terminalError = terminalError;
    }

    /**
     * Asks the terminal to cancel the request in progress and stops the flow.
     */
    public void cancelTransaction() {
        if (getTerminal() != null) {
            // A new request carrying only CancelRequest is sent; the stored request field is left
            // as it was.
            getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelRequest));
        }
        // Cleared even when there is no terminal, so the flow counts as stopped whether or not a
        // cancel was sent.
        isActionInProgress = false;
    }
}
