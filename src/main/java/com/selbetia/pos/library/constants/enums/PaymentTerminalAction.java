/*
 * Enumerates the requests that can be sent to or arrive from a payment terminal, and tags each
 * constant with one integer category from the nested ActionKey values. The constructor stores the
 * category. Each static is*Action predicate compares a constant's category against one ActionKey
 * value, so callers can route an action by group without switching over every constant. Each
 * constant carries exactly one category and the eight keys are distinct, so exactly one predicate
 * is true for any constant.
 */
package com.selbetia.pos.library.constants.enums;

public enum PaymentTerminalAction
{
    // -- Terminal Info Requests --
    GetLogFile(ActionKey.DEVICE),
    GetSerial(ActionKey.DEVICE),
    GetInfo(ActionKey.DEVICE),
    GetBatteryLevel(ActionKey.DEVICE),

    // -- Terminal Controls --
    Setup(ActionKey.DEVICE),
    Test(ActionKey.DEVICE),
    ForceDisconnect(ActionKey.DEVICE),

    // -- State Flow Controls --
    AppLaunch(ActionKey.STATE_FLOW),
    BeginSession(ActionKey.STATE_FLOW),
    EndSession(ActionKey.STATE_FLOW),

    // -- Display Controls --
    AddItem(ActionKey.DISPLAY),
    UpdateItem(ActionKey.DISPLAY),
    RemoveItem(ActionKey.DISPLAY),
    SetItems(ActionKey.DISPLAY),
    PromptLoyalty(ActionKey.DISPLAY),
    CancelPromptLoyalty(ActionKey.DISPLAY),
    PromptTip(ActionKey.DISPLAY),
    CancelPromptTip(ActionKey.DISPLAY),
    PromptSignature(ActionKey.DISPLAY),
    CancelPromptSignature(ActionKey.DISPLAY),
    PromptEmail(ActionKey.DISPLAY),
    CancelPromptEmail(ActionKey.DISPLAY),

    // -- Printer Controls --
    OpenCashDrawer(ActionKey.PRINTER),
    PrintLastReceipt(ActionKey.PRINTER),

    // -- Batch Controls --
    CloseBatch(ActionKey.BATCH),
    ClearBatch(ActionKey.BATCH),

    // -- Tender Requests --
    ForceAuth(ActionKey.TENDER),
    Auth(ActionKey.TENDER),
    Capture(ActionKey.TENDER),
    Sale(ActionKey.TENDER),
    /**
     * Sale, Auth, Capture, Void and Refund share names with TenderAction constants but belong to a
     * different enum, so the two types are not interchangeable.
     */
    Void(ActionKey.TENDER),
    Refund(ActionKey.TENDER),
    GetLastResult(ActionKey.TENDER),
    AcceptLastResult(ActionKey.TENDER),
    CancelRequest(ActionKey.TENDER),
    UploadSafTenders(ActionKey.TENDER),
    RemoveSafTender(ActionKey.TENDER),
    GetSafTender(ActionKey.TENDER),
    EditSafTender(ActionKey.TENDER),

    // -- Gift Card Requests --
    CheckBalance(ActionKey.GIFT),
    /**
     * These share names with GiftCardItemAction constants but are a separate type, so no
     * conversion between them happens automatically.
     */
    Deactivate(ActionKey.GIFT),
    Replace(ActionKey.GIFT),
    Activate(ActionKey.GIFT),
    Reload(ActionKey.GIFT),
    Unload(ActionKey.GIFT),

    // -- Unsolicited Requests --
    SendMessage(ActionKey.UNSOLICITED),
    RejectCancelRequest(ActionKey.UNSOLICITED);

    /**
     * Holds one ActionKey value from 0 to 7; it is set once in the constructor and read only by
     * the predicates below.
     */
    private int mActionType;

    /**
     * Takes a plain int, so any int compiles here, but only the ActionKey values make a predicate
     * return true.
     */
    PaymentTerminalAction(int actionTypeKey)
    {
        this.mActionType = actionTypeKey;
    }

    /**
     * Each predicate dereferences its argument, so passing null throws NullPointerException
     * instead of returning false.
     */
    public static boolean isDeviceAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.DEVICE; }
    public static boolean isStateFlowAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.STATE_FLOW; }
    public static boolean isDisplayAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.DISPLAY; }
    public static boolean isPrinterAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.PRINTER; }
    public static boolean isBatchAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.BATCH; }
    public static boolean isTenderAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.TENDER; }
    public static boolean isGiftAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.GIFT; }
    public static boolean isUnsolicitedAction(PaymentTerminalAction paymentTerminalAction){ return paymentTerminalAction.mActionType == ActionKey.UNSOLICITED; }

    /**
     * Serves only as a holder for the category numbers; being private and nested, these values are
     * visible only inside this enum.
     */
    private final class ActionKey
    {
        /**
         * Values must stay distinct, or two predicates would both report true for the same action.
         */
        private static final int DEVICE          = 0;
        private static final int STATE_FLOW      = 1;
        private static final int DISPLAY         = 2;
        private static final int PRINTER         = 3;
        private static final int BATCH           = 4;
        private static final int TENDER          = 5;
        private static final int GIFT            = 6;
        private static final int UNSOLICITED     = 7;
    }
}
