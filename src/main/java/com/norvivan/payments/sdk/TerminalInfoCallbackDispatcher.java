package com.norvivan.payments.sdk;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.error.ErrorDetails;
import com.norvivan.payments.library.terminal.TerminalInfoListener;

import java.util.concurrent.Executor;

/**
 * Helper class used to dispatch callbacks on specific threads.
 */
class TerminalInfoCallbackDispatcher {

    ///String used for logging
    private static final String TAG = TerminalInfoCallbackDispatcher.class.getName();
    ///Can be used to execute asynchronous operations (used to notify clients of results
    /// from async operations)
    private Executor executor;
    /// object to receive errors and the terminal info.
    private TerminalInfoListener listener;

    /**
     * Creates a dispatcher for the listener to be notified of the terminal info.
     * @param executor Async executor
     * @param listener notified of errors and of the terminal info
     */
    TerminalInfoCallbackDispatcher(TerminalInfoListener listener, Executor executor )
    {
        // Both arguments are kept as given. A null executor silences all callbacks, and a null
        // listener makes each runnable a no-op.
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Reports an error to the listener.
     * @param error provides details regarding the error
     */
    void dispatchError( final ErrorDetails error ) {

        ErrorLogger.error("callbackOnError() called with: error=[%s]", error);

        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    if (listener != null)
                    {
                        listener.onError(error);
                        // After one error or terminal info has been delivered, this dispatcher
                        // delivers nothing more.
                        listener = null;
                    }
                }
            });
        }
    }

    void dispatchTerminalInfo( final TerminalInfo terminalInfo )
    {
        ErrorLogger.debug("callbackOnTerminalInfo() called with: terminalInfo=[%s]", terminalInfo);

        if( executor != null )
        {
            executor.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    if( listener != null )
                    {
                        listener.setTerminalInfo( terminalInfo );
                        // Only one final result is delivered. Order is decided when runnables run
                        // on the executor, not when the dispatch methods are called.
                        listener = null;
                    }
                }
            } );
        }
    }
}
