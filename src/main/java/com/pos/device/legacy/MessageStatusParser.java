/*
 * Maps the reader's four-character status strings to DisplayMessage values for subclasses to show
 * while a card is handled. The match ignores case and logs each lookup with its result.
 */
package com.pos.device.legacy;

import com.gardatia.data.DisplayMessage;
import com.zalratec.core.util.Logger2;

abstract class MessageStatusParser {

	/**
	 * Converts a status code string to its display message enum
	 * 
	 */
	protected DisplayMessage parseStatus(String value) {
		// Any string with no branch, including an empty one, yields Unknown. A null value throws
		// NullPointerException at the first comparison.
		DisplayMessage result = DisplayMessage.Unknown;
		// The branches are tested in order and the first match wins; because case is ignored,
		// "C00A" and "c00a" both give ICCErrorSwipeCard.
		if (value.equalsIgnoreCase("c000")) {
			result = DisplayMessage.CardInserted;
		} else if (value.equalsIgnoreCase("c001")) {
			result = DisplayMessage.ApplicationSelectionStarted;
		} else if (value.equalsIgnoreCase("c002")) {
			result = DisplayMessage.ApplicationSelectionCompleted;
		} else if (value.equalsIgnoreCase("c003")) {
			result = DisplayMessage.FirstPinEntryPrompt;
		} else if (value.equalsIgnoreCase("c004")) {
			result = DisplayMessage.RetrytPinEntryPrompt;
		} else if (value.equalsIgnoreCase("c005")) {
			result = DisplayMessage.LasttPinEntryPrompt;
		} else if (value.equalsIgnoreCase("c006")) {
			result = DisplayMessage.PinEntryInProgress;
		} else if (value.equalsIgnoreCase("c007")) {
			result = DisplayMessage.PinEntrySuccessful;
		} else if (value.equalsIgnoreCase("c008")) {
			result = DisplayMessage.PinEntryFailed;
		} else if (value.equalsIgnoreCase("c009")) {
			// PleaseRemoveCard is also returned for c0ff below, so a message cannot be mapped back
			// to a single code.
			result = DisplayMessage.PleaseRemoveCard;
		} else if (value.equalsIgnoreCase("c00a")) {
			result = DisplayMessage.ICCErrorSwipeCard;
		} else if (value.equalsIgnoreCase("c00b")) {
			result = DisplayMessage.SwipeErrorReswipeMagStripe;
		} else if (value.equalsIgnoreCase("c00c")) {
			result = DisplayMessage.PleaseInsertCard;
		} else if (value.equalsIgnoreCase("c00d")) {
			result = DisplayMessage.ContactlessTransactionRevertedToContact;
		} else if (value.equalsIgnoreCase("c00e")) {
			result = DisplayMessage.MultipleContactlessCardsDetected;
		} else if (value.equalsIgnoreCase("c00f")) {
			result = DisplayMessage.CardHolderPressedCancelKey;
		} else if (value.equalsIgnoreCase("c010")) {
			result = DisplayMessage.ErrorReadingContactlessCard;
		} else if (value.equalsIgnoreCase("c011")) {
			result = DisplayMessage.ContactlessCardStillInField;
		} else if (value.equalsIgnoreCase("c012")) {
			result = DisplayMessage.FirstEnterNewPINPrompt;
		} else if (value.equalsIgnoreCase("c013")) {
			result = DisplayMessage.ValidateNewPINPrompt;
		} else if (value.equalsIgnoreCase("c014")) {
			result = DisplayMessage.RetryEnterNewPINPrompt;
		} else if (value.equalsIgnoreCase("c015")) {
			result = DisplayMessage.PINChangeFailed;
		} else if (value.equalsIgnoreCase("c016")) {
			result = DisplayMessage.PINChangeEnded;
		} else if (value.equalsIgnoreCase("c017")) {
			// c018 is matched further down together with c0fb, and c019 has no branch, so it
			// yields Unknown.
			result = DisplayMessage.ContactlessInterfaceFailedTryContact;
		} else if (value.equalsIgnoreCase("c01a")) {
			result = DisplayMessage.PleaseSeePhone;
		} else if (value.equalsIgnoreCase("c01b")) {
			result = DisplayMessage.PresentCardAgain;
		} else if (value.equalsIgnoreCase("c018") || value.equalsIgnoreCase("c0fb")) {
			result = DisplayMessage.CardRemoved;
		} else if (value.equalsIgnoreCase("c0fc")) {
			result = DisplayMessage.CardBlocked;
		} else if (value.equalsIgnoreCase("c0fd")) {
			result = DisplayMessage.NotAuthorized;
		} else if (value.equalsIgnoreCase("c0fe")) {
			result = DisplayMessage.CompleteCardRemove;
		} else if (value.equalsIgnoreCase("c0ff")) {
			result = DisplayMessage.PleaseRemoveCard;
		} else if (value.equalsIgnoreCase("c0fa")) {
			result = DisplayMessage.InsertOrSwipeCard;
		} else if (value.equalsIgnoreCase("c0e0")) {
			// TransactionVoid is matched again for c0ed, while c0ee gives the separate
			// TransactionVoidRemoveCard.
			result = DisplayMessage.TransactionVoid;
		} else if (value.equalsIgnoreCase("c0e1")) {
			result = DisplayMessage.CardReadOkRemoveCard;
		} else if (value.equalsIgnoreCase("c0f8")) {
			result = DisplayMessage.ProcessingTransaction;
		} else if (value.equalsIgnoreCase("c0e2")) {
			result = DisplayMessage.CardHolderBypassedPIN;
		} else if (value.equalsIgnoreCase("c0e3") || value.equalsIgnoreCase("c0e6")) {
			result = DisplayMessage.NotAccepted;
		} else if (value.equalsIgnoreCase("c0e4")) {
			result = DisplayMessage.ProcessingDoNotRemoveCard;
		} else if (value.equalsIgnoreCase("c0e5")) {
			result = DisplayMessage.Authorizing;
		} else if (value.equalsIgnoreCase("c0e7") || value.equalsIgnoreCase("c0ea")) {
			result = DisplayMessage.NotAcceptedRemoveCard;
		} else if (value.equalsIgnoreCase("c0e8")) {
			result = DisplayMessage.CardError;
		} else if (value.equalsIgnoreCase("c0e9")) {
			result = DisplayMessage.CardErrorRemoveCard;
		} else if (value.equalsIgnoreCase("c0eb")) {
			result = DisplayMessage.Cancelled;
		} else if (value.equalsIgnoreCase("c0ec")) {
			result = DisplayMessage.CancelledRemoveCard;
		} else if (value.equalsIgnoreCase("c0ed")) {
			result = DisplayMessage.TransactionVoid;
		} else if (value.equalsIgnoreCase("c0ee")) {
			result = DisplayMessage.TransactionVoidRemoveCard;
		} else if (value.equalsIgnoreCase("c0ef")) {
			result = DisplayMessage.UnknownAID;
		}

		// Every call is logged, including unmatched ones, with both the input string and the
		// chosen message.
		Logger2.log("getEnum", "getEnum::message::" + value + "::returnMessage::" + result.toString());
		return result;
	}
}
