package com.norvivan.payments.sdk;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.library.enums.TransactionStatus;
import com.norvivan.payments.library.domain.CardholderInteractionRequest;
import com.norvivan.payments.library.domain.TransactionResponse;
import com.norvivan.payments.library.error.ErrorDetails;
import com.norvivan.payments.library.transaction.TransactionListener;

import java.util.concurrent.Executor;

/**
 * Helper class used to dispatch callbacks on specific threads.
 */
class TransactionCallbackDispatcher {

    ///String used for logging
    private static final String TAG = TransactionCallbackDispatcher.class.getName();
    ///Can be used to execute asynchronous operations (used to notify clients of results
    /// from async operations)
    private Executor executor;
    /// object to be notified as progress is made and to receive errors and the transaction
    ///response.
    private TransactionListener listener;

    /**
     * Creates a dispatcher for the listener to be notified as result of an execute.
     * @param executor Async executor
     * @param listener notified of progress and errors during the operation
     */
    TransactionCallbackDispatcher(TransactionListener listener, Executor executor ) {
        // The listener is read when each runnable runs, not when it is queued. A listener swapped
        // in later still receives tasks that were already queued.
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Replaces the listener to be notified.
     */
    void setListener(TransactionListener listener) {
        // This also restores delivery after an error or response has cleared the listener.
        this.listener = listener;
    }

    /**
     * Reports an error to the listener.
     * @param error provides details regarding the error
     */
    void dispatchError( final ErrorDetails error )
    {
        ErrorLogger.error("callbackOnError() called with: error=[%s]", error);

        if( executor != null )
        {
            executor.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    if( listener != null )
                    {
                        listener.onError( error );
                        // An error is final. Status updates and interactions queued after it find
                        // no listener and are dropped.
                        listener = null;
                    }
                }
            } );
        }
    }

    /**
     * Reports a status update to the listener.
     * @param status update to communicate
     */
    void dispatchStatusUpdate( final TransactionStatus status )
    {
        ErrorLogger.debug("callbackOnStatusUpdate() called with: status=[%s]", status);

        if( executor != null )
        {
            executor.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    if( listener != null )
                    {
                        // Status updates leave the listener in place, because more callbacks are
                        // expected for the same transaction.
                        listener.onStatusUpdate( status );
                    }
                }
            } );
        }
    }

    /**
     * Interaction requests are not logged, and like status updates they keep the listener.
     */
    void dispatchCardholderInteraction( final CardholderInteractionRequest request )
    {
        if( executor != null )
        {
            executor.execute( new Runnable()
            {
                @Override
                public void run() {
                    if( listener != null )
                    {
                        listener.onCardholderInteraction( request );
                    }
                }
            } );
        }
    }

    /**
     * Delivers the transaction response to the listener.
     * @param response containing information about the completed transaction.
     */
    void dispatchTransactionResponse(final TransactionResponse response)
    {
        ErrorLogger.debug("callbackOnTransactionResponse() called with: response=[%s]", response);

        if( executor != null )
        {
            executor.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    if( listener != null )
                    {
                        listener.onTransactionResponse(response);
                        // The response ends the transaction. Only the first of a response or an
                        // error reaches the listener.
                        listener = null;
                    }
                }
            } );
        }
    }
}
