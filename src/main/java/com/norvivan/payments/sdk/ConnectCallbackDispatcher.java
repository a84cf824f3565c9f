package com.norvivan.payments.sdk;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.library.callback.TerminalCallback;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.error.ErrorDetails;

import java.util.concurrent.Executor;

/**
 * Helper class used to dispatch connect callbacks on specific threads.
 */
class ConnectCallbackDispatcher {

    ///String used for logging
    private static final String TAG = ConnectCallbackDispatcher.class.getName();
    ///Can be used to execute asynchronous operations (used to notify clients of results
    /// from async operations)
    private Executor executor;
    /// object to receive errors and the terminal info.
    private TerminalCallback listener;

    /**
     * Creates a dispatcher for the listener to be notified as result of a connect.
     * @param executor Async executor
     * @param listener notified of errors and of the connection
     */
    ConnectCallbackDispatcher( TerminalCallback listener, Executor executor )
    {
        // Callbacks go only through this executor. When it is null, every dispatch below is
        // dropped without notice.
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Reports an error to the listener.
     * @param error provides details regarding the error
     */
    void dispatchError( final ErrorDetails error )
    {
        ErrorLogger.error("callbackOnError() called with: error=[%s]", error);

        // The error is logged even when no executor exists to deliver it.
        if( executor != null )
        {
            executor.execute( new Runnable() {
                @Override
                public void run() {
                    if( listener != null )
                    {
                        listener.onError( error );
                        // Clearing the listener makes the first result delivered the only one. A
                        // later error or connect reaches no one.
                        listener = null;
                    }
                }
            } );
        }
    }

    /**
     * Reports a successful connection to the listener.
     * @param info information about the connected terminal.
     */
    void dispatchConnected( final TerminalInfo info )
    {
        ErrorLogger.debug("callbackOnConnected() called.");

        if( executor != null )
        {
            executor.execute( new Runnable() {
                @Override
                public void run() {
                    if( listener != null )
                    {
                        listener.setTerminalInfo(info);
                        // Like an error, a connection ends delivery. Whichever runnable runs first
                        // on the executor wins.
                        listener = null;
                    }
                }
            } );
        }
    }
}
