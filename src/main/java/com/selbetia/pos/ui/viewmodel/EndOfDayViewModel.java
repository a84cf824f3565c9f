/*
 * Keeps the end-of-day screen's figures and flags as public fields that the screen reads and
 * writes directly. It also starts two background jobs, the transaction upload and the terminal
 * batch close. Each job's callbacks are mapped to a named event object and posted through a
 * main-thread Handler onto that job's LiveData. When the view model is cleared, queued posts are
 * dropped, both jobs' listeners are detached and the pending-tender cursor is closed, which makes
 * the cursor owned by this object.
 */
package com.selbetia.pos.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.selbetia.pos.async.tasks.TerminalBatchCloser;
import com.selbetia.pos.async.tasks.TransactionUploader;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.ui.misc.CashQuantities;
import com.selbetia.pos.ui.misc.ValueListHolder;

import java.math.BigDecimal;

/**
 * State of the end-of-day screen that must outlive a rotation: the drawer figures, the tender
 * types found in the batch, the counted deposits, and the tenders still waiting for the terminal.
 * It also runs the two background steps of closing the register and reports their progress as
 * events: the upload of the batch's transactions (getUploadStatus) and the terminal's batch
 * settlement (getTerminalCloseStatus).
 */
public class EndOfDayViewModel extends ViewModel {

    /**
     * These drawer figures stay null until the screen fills them, so readers must handle null
     * before doing arithmetic with them.
     */
    public BigDecimal startingCash;
    public BigDecimal cashIn;
    public BigDecimal cashOut;
    public BigDecimal safeDrop;
    public BigDecimal paidTips;
    public BigDecimal expectedRegisterTotal;
    public BigDecimal cashOrderAmount;

    /**
     * The counted totals start at zero, so they can be added to or shown before any count is
     * entered.
     */
    public BigDecimal countedCash = BigDecimal.ZERO;
    public BigDecimal countedCheck = BigDecimal.ZERO;
    public BigDecimal countedGiftCertificate = BigDecimal.ZERO;
    /**
     * Stays null until the cash counter hands back its counts.
     */
    public CashQuantities cashCounterQuantities;
    public ValueListHolder customTenderWrapper = new ValueListHolder();

    /**
     * All tender flags default to false until the screen sets them from the batch's tenders.
     */
    public boolean hasCash;
    public boolean hasCheck;
    public boolean hasCreditCard;
    public boolean hasDebitCard;
    public boolean hasEbt;
    public boolean hasGiftCard;
    public boolean hasGiftCertificate;
    public boolean hasCustomTender;
    public boolean hasDeposits;

    public boolean zReportCompleted;

    /**
     * Owned by this view model: onCleared closes it, so a screen that replaces it should close the
     * old cursor first.
     */
    public Cursor pendingTenderCursor;

    /**
     * Upload and close callbacks may arrive on worker threads; posting through this handler moves
     * each setValue to the main thread and keeps events in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<DisplayOptionsBuilder> uploadStatus = new MutableLiveData<>();
    private final MutableLiveData<ViewBuilder> terminalCloseStatus = new MutableLiveData<>();

    public LiveData<DisplayOptionsBuilder> getUploadStatus() {
        return uploadStatus;
    }

    public LiveData<ViewBuilder> getTerminalCloseStatus() {
        return terminalCloseStatus;
    }

    /**
     * Uploads the batch's transactions. Progress comes as "InProgress" and "InProgressRetry", the
     * end as "OnComplete", "OnNoActionableTransactions", "OnConnectionError", "OnError" or, when an
     * upload is already running, "OnBusy". retry is passed back on the final events.
     */
    public void requestBatchClose(final boolean retry) {
        // retry is captured by the listener so the final events echo back whether this run was a
        // retry.
        new TransactionUploader(new TransactionUploader.UploadListener() {
            @Override
            public void onUploadFailed() {
                postUpload(new DisplayOptionsBuilder("OnError").setRetry(retry));
            }

            @Override
            public void onUploadStarted(int uploadedCount, int transactionCount) {
                // Progress events carry counts, e.g. 3 uploaded of 10, and do not carry the retry
                // flag.
                postUpload(new DisplayOptionsBuilder("InProgress").setUploadedCount(uploadedCount).setTotalCount(transactionCount));
            }

            @Override
            public void onUploadRetry(int uploadedCount, int transactionCount, int retryCount) {
                postUpload(new DisplayOptionsBuilder("InProgressRetry").setUploadedCount(uploadedCount)
                        .setTotalCount(transactionCount).setRetryCount(retryCount));
            }

            @Override
            public void onAlreadyRunning() {
                // "OnBusy" means another upload already holds the uploader; no new upload is
                // started for this request.
                postUpload(new DisplayOptionsBuilder("OnBusy").setRetry(retry));
            }

            @Override
            public void onUploadProgress(int uploadedCount, int transactionCount) {
                // The uploader's last event of a pass: the batch's transactions are up.
                postUpload(new DisplayOptionsBuilder("OnComplete").setRetry(retry));
            }

            @Override
            public void onBatchClosed() {
                // The uploader found no open batch.
                postUpload(new DisplayOptionsBuilder("OnBatchNotOpen").setRetry(retry));
            }

            @Override
            public void onNoTransactions() {
                postUpload(new DisplayOptionsBuilder("OnNoActionableTransactions").setRetry(retry));
            }

            @Override
            public void onOffline() {
                postUpload(new DisplayOptionsBuilder("OnConnectionError").setRetry(retry));
            }

            @Override
            public void onAuthRequired() {
                // A required sign-in is reported with the same "OnError" event as a failed upload,
                // so observers cannot tell the two apart.
                postUpload(new DisplayOptionsBuilder("OnError").setRetry(retry));
            }
        });
    }

    /**
     * Settles the open batch on the terminal. Events: "OnInProgress", "OnSafUploadInProgress",
     * "OnSafUploadComplete", "OnComplete", "OnCancelled", "OnBusy", "OnError", and
     * "OnTerminalConfigurationError" (with the message as subtitle) when no usable terminal is set
     * up.
     */
    public void startTerminalClose(Context context) {
        // A missing batch and a batch number of zero or less are both treated as having nothing to
        // settle; "OnError" is posted and the closer is never created.
        TxDbBatch batch = BatchManager.getOpenBatch();
        if (batch == null || batch.getBatchNumber() <= 0) {
            postTerminal(new ViewBuilder("OnError"));
            return;
        }
        new TerminalBatchCloser(context, batch, new TerminalBatchCloser.BatchCloseCallback() {
            @Override
            public void onSafPhaseStarted() {
                postTerminal(new ViewBuilder("OnSafUploadInProgress"));
            }

            @Override
            public void onTenderProgress(int successCount, int tenderCount) {
                // Tender progress counts are dropped; every step of this phase reports the same
                // "OnSafUploadInProgress" event.
                postTerminal(new ViewBuilder("OnSafUploadInProgress"));
            }

            @Override
            public void onError(String message) {
                // The closer's message is passed through as the subtitle so the screen can show
                // why the terminal setup is unusable.
                postTerminal(new ViewBuilder("OnTerminalConfigurationError").setSubtitle(message));
            }

            @Override
            public void onBatchCloseStarted() {
                postTerminal(new ViewBuilder("OnInProgress"));
            }

            @Override
            public void onTenderProcessed(int successCount, int tenderCount) {
                postTerminal(new ViewBuilder("OnSafUploadComplete"));
            }

            @Override
            public void onBatchClosed() {
                postTerminal(new ViewBuilder("OnComplete"));
            }

            @Override
            public void onCancelled() {
                postTerminal(new ViewBuilder("OnCancelled"));
            }

            @Override
            public void onAlreadyRunning() {
                postTerminal(new ViewBuilder("OnBusy"));
            }

            @Override
            public void onFailed() {
                postTerminal(new ViewBuilder("OnError"));
            }
        });
    }

    /**
     * A new Runnable is posted per event, so every event reaches the LiveData, though an observer
     * that is not active may see only the latest.
     */
    private void postUpload(final DisplayOptionsBuilder event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadStatus.setValue(event);
            }
        });
    }

    private void postTerminal(final ViewBuilder event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                terminalCloseStatus.setValue(event);
            }
        });
    }

    @Override
    protected void onCleared() {
        // Passing null removes every queued post on this handler, so no status arrives after the
        // view model is gone.
        mainHandler.removeCallbacksAndMessages(null);
        // The upload and settlement keep running; they only stop reporting here.
        TransactionUploader.setListener(null);
        TerminalBatchCloser.setCallback(null);
        if (pendingTenderCursor != null) {
            // The cursor is nulled after closing so a second onCleared or a later read cannot use
            // a closed cursor.
            pendingTenderCursor.close();
            pendingTenderCursor = null;
        }
    }
}
