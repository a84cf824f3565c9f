/*
 * The callbacks an implementation receives while a transaction runs: progress as
 * TransactionStatus, prompts for the cardholder, the final response, or an error.
 * TransactionCallback adds nothing to it.
 */
package com.norvivan.payments.library.transaction;

import com.norvivan.payments.library.domain.CardholderInteractionRequest;
import com.norvivan.payments.library.domain.TransactionResponse;
import com.norvivan.payments.library.enums.TransactionStatus;
import com.norvivan.payments.library.error.ErrorDetails;

/**
 * Receives what happens during a transaction: status updates, requests for cardholder input, the
 * final response, or an error.
 */
public interface TransactionListener {
    void onStatusUpdate(TransactionStatus status);

    void onCardholderInteraction(CardholderInteractionRequest request);

    void onTransactionResponse(TransactionResponse response);

    void onError(ErrorDetails errorDetails);
}
