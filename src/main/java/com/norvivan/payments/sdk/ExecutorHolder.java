package com.norvivan.payments.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds executors for the main thread and for a background thread.
 *
 */
class ExecutorHolder {

    /// Single instance of this class. Singleton pattern.
    private static ExecutorHolder INSTANCE = new ExecutorHolder();
    /// An executor that will execute Runnable objects on a background thread.
    private final Executor backgroundExecutor;
    /// An executor that will execute Runnable objects on the main thread.
    private final Executor mainThreadExecutor;

    /**
     * Accessor method for the singleton instance of this class.
     * @return the instance of this class.
     */
    public static ExecutorHolder getInstance()
    {
        // The instance is created eagerly when the class loads, so both executors exist before the
        // first call.
        return INSTANCE;
    }

    /**
     * Adds a call to the main thread using post method of the handler instance. Internal class
     * required for main thread notification
     */
    private static class MainThreadExecutor implements Executor
    {
        ///Holds instance for main declared thread handler
        private final Handler handler = new Handler( Looper.getMainLooper() );

        /**
         * Executes callback through the main thread method.
         * @param command Instance of the runnable type being executed
         */
        @Override
        public void execute(Runnable command) {
            // The command is queued on the main looper and runs later, never inline on the calling
            // thread.
            handler.post( command );
        }

    }

    /**
     * Private constructor must be used to instantiate this class as it is a singleton.
     */
    private ExecutorHolder()
    {
        // A single thread runs background tasks one at a time, in submission order.
        backgroundExecutor = Executors.newSingleThreadExecutor();
        // The main looper is bound when this executor is built, so it is valid from any calling
        // thread.
        mainThreadExecutor = new MainThreadExecutor();
    }

    /**
     * Holds the instance of the main thread executor
     * @return The instance of the main thread executor.
     */
    Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * Used to pass execution of async processes to the background thread.
     * @return The background execution service implementation
     */
    Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
