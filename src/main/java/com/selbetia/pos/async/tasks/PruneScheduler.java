/*
 * Deletes old local data in the background: transactions and batches when the flavor allows it,
 * and shifts on devices with the time clock enabled. requestPrune is the entry point. It refuses
 * while ResetAppTask reports running, and otherwise uses the pruneRunning flag so that at most one
 * prune is in flight. The flag is set in requestPrune and cleared in the task's onPostExecute.
 * ResetAppTask polls isRunning to wait for an active prune to end.
 */
package com.selbetia.pos.async.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.timeclock.shift.ShiftDao;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class PruneScheduler extends BaseWebServiceTask
{
    // Logging
    private static final String logTag = PruneScheduler.class.getName();

    // Tasks
    private static final AtomicBoolean pruneRunning = new AtomicBoolean(false);
    /**
     * Created on first use by getExecutor and reused for every later prune, so prunes share one
     * executor.
     */
    private static Executor executor;

    /**
     * A request that arrives while a prune is still in flight is dropped rather than queued,
     * because compareAndSet fails while the flag is true.
     */
    public static synchronized void requestPrune()
    {
        // Don't allow prune task to start if app reset is running
        if (ResetAppTask.isRunning())
        {
            log("App reset in progress, ignoring request");
        }
        else if (pruneRunning.compareAndSet(false, true))
        {
            executePrune();
        }
    }

    /**
     * ResetAppTask waits on this. It takes the class lock, so a prune that has passed the reset
     * check in requestPrune is already counted as running.
     */
    public static synchronized boolean isRunning()
    {
        return pruneRunning.get();
    }

    @SuppressLint("StaticFieldLeak")
    private static void executePrune()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                log("BEGIN TASK");
            }

            @Override
            protected Void doInBackground(Void... voids)
            {
                // Two cutoffs are taken from the current time: records before 30 days ago are
                // deleted, and 24 hours ago is passed as the exception-marking cutoff. For
                // example, a run at noon on day 31 gives noon on day 1 and noon on day 30.
                if (FlavorUtils.shouldPruneTransactions())
                {
                    org.joda.time.DateTime deleteBefore = new org.joda.time.DateTime()
                            .minusDays(30);

                    org.joda.time.DateTime markExceptionBefore = new org.joda.time.DateTime()
                            .minusHours(24);

                    log("30 days ago: " + deleteBefore.toString());
                    log("24 hours ago: " + markExceptionBefore.toString());

                    CartDatabaseWriter hdw = new CartDatabaseWriter(app);
                    // The returned count is the number of transactions deleted and is used only
                    // for the log line below.
                    int transactionsDeleted = hdw.deleteHistorical(deleteBefore.toDate(),
                                                                   markExceptionBefore.toDate(),
                                                                   PrimaryCartManager.getPrimaryTransactionNumberAllowingDemo(false));
                    // Deletes every stored batch except the one whose number is current right now.
                    int batchesDeleted = hdw.deleteBatchesExcept(BatchManager.getCurrentBatchNumber());
                    log("Pruned " + transactionsDeleted + " transactions and " + batchesDeleted + " batches from local DB");
                }
                
                // Checked on its own, separate from the transaction prune, so a flavor that skips
                // transaction pruning can still prune shifts.
                if (AppSettings.isTimeClockEnabled())
                {
                    // Purge locally persisted shift data (time clock enabled devices only)
                    org.joda.time.DateTime deleteBefore = new org.joda.time.DateTime().minusDays(200);
                    log("200 days ago: " + deleteBefore.toString());

                    ShiftDao tshpsdw = new ShiftDao(app);
                    // Only shifts clocked out before the 200-day cutoff are removed; for a run on
                    // day 201 that is any clock-out before day 1.
                    int shiftsDeleted = tshpsdw.deleteShiftsClockedOutBefore(deleteBefore.toDate());
                    log("Pruned " + shiftsDeleted + " shifts from local DB");
                }

                return null;
            }

            protected void onPostExecute(Void aVoid)
            {
                // Runs on the main thread after doInBackground returns. This is the only place the
                // flag is cleared, which lets the next requestPrune start a new run.
                pruneRunning.set(false);

                log("END TASK");
            }
        }.executeOnExecutor(getExecutor());
    }

    // Logging is currently disabled
    private static void log(String message)
    {
    }

    /**
     * Lazy creation of the shared executor, named with this class's log tag.
     */
    private static Executor getExecutor()
    {
        if (executor == null)
        {
            executor = ExecutorFactory.createExecutor(logTag);
        }

        return executor;
    }
}
