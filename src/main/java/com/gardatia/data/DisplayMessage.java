package com.gardatia.data;

/**
 * The Enum DisplayMessage.
 */
public enum DisplayMessage {

    /** Application Selection Completed * */
    ApplicationSelectionCompleted,

    /** Application Selection Started * */
    ApplicationSelectionStarted,

    /** Card Holder Pressed Cancel Key * */
    CardHolderPressedCancelKey,

    /** Card Inserted * */
    CardInserted,

    /** Contactless Transaction Reverted to Contact * */
    ContactlessTransactionRevertedToContact,

    /** Command Sent to the Reader * */
    CommandSent,

    /** Device Busy * */
    DeviceBusy,

    /** Decoding Started * */
    DecodingStarted,

    /** First PIN Entry Prompt * */
    FirstPinEntryPrompt,

    /** Error Reading Contactless Card * */
    ErrorReadingContactlessCard,

    /** ICC Error Swipe Card * */
    ICCErrorSwipeCard,

    /** Last PIN Entry Prompt * */
    LasttPinEntryPrompt,

    /** Multiple Contactless Cards Detected * */
    MultipleContactlessCardsDetected,

    /** PIN Entry Failed * */
    PinEntryFailed,

    /** PIN Entry In Progress * */
    PinEntryInProgress,

    /** PIN Entry Successful * */
    PinEntrySuccessful,

    /** Please Insert Card * */
    PleaseInsertCard,

    /** Please Remove Card * */
    PleaseRemoveCard,

    /** Retry PIN Entry Prompt * */
    RetrytPinEntryPrompt,

    /** Swipe Detected * */
    SwipeDetected,

    /** Swipe Error Re-Swipe Magstripe * */
    SwipeErrorReswipeMagStripe,

    /** Tap Detected * */
    TapDetected,

    /** Waiting For Card Swipe * */
    WaitingforCardSwipe,

    /** Waiting For Device * */
    WaitingforDevice,

    /** Updating Firmware * */
    UpdatingFirmware,

    /** Contactless Card Still In Field * */
    ContactlessCardStillInField,

    /** Please See Phone * */
    PleaseSeePhone,

    /** PIN Change: First Enter New PIN prompt * */
    FirstEnterNewPINPrompt,

    /** PIN Change: Validate New PIN prompt * */
    ValidateNewPINPrompt,

    /** PIN Change: Retry Enter New PIN prompt * */
    RetryEnterNewPINPrompt,

    /** PIN Change: PIN Change Failed * */
    PINChangeFailed,

    /** PIN Change: PIN Change Ended * */
    PINChangeEnded,

    /** Present Card Again * */
    PresentCardAgain,

    /** Card Removed * */
    CardRemoved,

    /** Contactless Interface Failed - Try Contact * */
    ContactlessInterfaceFailedTryContact,

    /** Card Blocked * */
    CardBlocked,

    /** Not Authorized * */
    NotAuthorized,

    /** Complete Card Remove * */
    CompleteCardRemove,

    /** Remove Card * */
    RemoveCard,

    /** Insert Or Swipe Card * */
    InsertOrSwipeCard,

    /** Transaction Void * */
    TransactionVoid,

    /** Card Read Ok - Remove Card * */
    CardReadOkRemoveCard,

    /** Processing Transaction * */
    ProcessingTransaction,

    /** Card Holder Bypassed PIN * */
    CardHolderBypassedPIN,

    /** NOT ACCEPTED. */
    NotAccepted,
    
    /** Processing - Do Not Remove Card. */
    ProcessingDoNotRemoveCard,
    
    /** Authorizing. */
    Authorizing,
    
    /** NOT ACCEPTED - Remove Card. */
    NotAcceptedRemoveCard,
    
    /** CARD ERROR. */
    CardError,
    
    /** CARD ERROR - Remove Card. */
    CardErrorRemoveCard,
    
    /** Cancelled. */
    Cancelled,
    
    /** Cancelled - Remove Card. */
    CancelledRemoveCard,
    
    /** Transaction Void - Remove Card. */
    TransactionVoidRemoveCard,
    
    /** Unknown AID. */
    UnknownAID,
    
    /** Unknown message. */
    Unknown,
    /**
     * This semicolon ends the constant list. The enum declares no fields, so each constant carries
     * only its name and ordinal. New constants must go above this line, and inserting one shifts
     * the ordinals of every constant after it.
     */
    ;

}
