/*
 * Runs two main-thread timers for the receipt screen. Each fires by setting a fresh stub on its
 * LiveData, and the screen observes those to act. The receipt timer can be started, restarted on
 * activity and cancelled, with a flag recording whether it is pending. The loyalty-result timer
 * can only be started, and is removed only when the view model is cleared.
 */
package com.selbetia.pos.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Looper;

/**
 * Times the receipt screen: the receipt timeout finishes an idle screen through
 * getTransactionsRequested, and the SpotOn timeout ends the wait for the loyalty result through
 * getStatusChanged. Both run on the main thread and stop when the view model is cleared.
 */
public class CheckoutReceiptViewModel extends ViewModel {

    /**
     * 60000 ms is one minute of inactivity before the receipt screen is finished; the
     * loyalty-result wait is 10 seconds.
     */
    static final long RECEIPT_TIMEOUT_MS = 60000;
    static final long SPOT_ON_TIMEOUT_MS = 10000;

    /**
     * A main-looper Handler makes both runnables run on the main thread, where setValue is
     * allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<ViewModelStub> transactionsRequested = new MutableLiveData<>();
    private final MutableLiveData<ViewModelStub> statusChanged = new MutableLiveData<>();

    /**
     * True only between startReceiptTimeout and either the timeout firing or cancelReceiptTimeout;
     * resetReceiptTimeout reads it to decide whether to restart.
     */
    private boolean receiptTimeoutRunning;

    private final Runnable receiptTimeout = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before observers are notified, so an observer that calls
            // resetReceiptTimeout does not start a new minute.
            receiptTimeoutRunning = false;
            transactionsRequested.setValue(new ViewModelStub());
        }
    };

    private final Runnable spotOnTimeout = new Runnable() {
        @Override
        public void run() {
            statusChanged.setValue(new ViewModelStub());
        }
    };

    public LiveData<ViewModelStub> getTransactionsRequested() {
        return transactionsRequested;
    }

    public LiveData<ViewModelStub> getStatusChanged() {
        return statusChanged;
    }

    /**
     * Starts the receipt timeout over; a timeout already running is replaced.
     */
    public void startReceiptTimeout() {
        // Removing the pending callback first keeps at most one receipt timeout queued; without
        // it, two calls would fire the event twice.
        handler.removeCallbacks(receiptTimeout);
        handler.postDelayed(receiptTimeout, RECEIPT_TIMEOUT_MS);
        receiptTimeoutRunning = true;
    }

    /**
     * Restarts the receipt timeout only while one is running, so a touch after a cancel does not
     * start it again.
     */
    public void resetReceiptTimeout() {
        if (receiptTimeoutRunning) {
            startReceiptTimeout();
        }
    }

    public void cancelReceiptTimeout() {
        handler.removeCallbacks(receiptTimeout);
        receiptTimeoutRunning = false;
    }

    public void startSpotOnTimeout() {
        // Same replace-then-post pattern, so repeated starts push the deadline back ten seconds
        // rather than stacking events.
        handler.removeCallbacks(spotOnTimeout);
        handler.postDelayed(spotOnTimeout, SPOT_ON_TIMEOUT_MS);
    }

    @Override
    protected void onCleared() {
        // Pending runnables would otherwise fire after the screen is gone and set values on
        // LiveData nobody observes.
        handler.removeCallbacks(receiptTimeout);
        handler.removeCallbacks(spotOnTimeout);
    }
}
