/*
 * Resets the app to a fresh state on a background thread. It first stops sync, then waits until
 * the listed sync, upload, download and prune tasks all report stopped. It then clears the cart,
 * four databases, preferences and three cached image files. The static running flag keeps a second
 * execution from overlapping, and PruneScheduler reads it to refuse new prunes during a reset.
 * Each database reset is wrapped on its own, so a failure is logged and the later steps still run.
 * waitForInit is called before the flag is released.
 */
package com.selbetia.pos.async.tasks;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.constants.enums.AppDesignation;
import com.selbetia.pos.library.database.DbHelper;
import com.selbetia.pos.library.data.transactions2.TransactionsDbHelper;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SyncServiceClient;
import com.selbetia.pos.timeclock.db.TimeClockDbHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class ResetAppTask extends PosAsyncTask<Void, Void, Void>
{
    // Logging
    private static final String logTag = ResetAppTask.class.getName();

    // Tasks
    private static final AtomicBoolean running = new AtomicBoolean(false);

    // Info
    private boolean resetServices      = true;
    /**
     * Every step flag starts true and this class never changes them, so each run performs all the
     * steps below.
     */
    private boolean clearCart          = true;
    private boolean clearTransactionDb = true;
    private boolean clearConfigDb      = true;
    private boolean clearTimeclockDb   = true;
    private boolean clearSyncDb        = true;
    private boolean clearPrefs         = true;
    private boolean clearImageCache    = true;

    public ResetAppTask(android.support.v4.app.FragmentActivity activity)
    {
        super(activity);
    }

    /**
     * Read by PruneScheduler.requestPrune under its own lock to block new prunes while a reset
     * holds the flag.
     */
    public static boolean isRunning()
    {
        return running.get();
    }
    
    @Override
    protected Void doInBackground(Void... voids)
    {
        // A second execution that arrives while the flag is held only logs "Already running" and
        // skips every step, but still logs END TASK.
        if (running.compareAndSet(false, true))
        {
            PosLogger.logConfigWithTag(logTag, "BEGIN TASK");

            if (resetServices)
            {
                // Sync is shut down before the wait loop. The loop below only sends stop requests
                // to the six listed tasks; a running prune is only waited for.
                SyncServiceClient.shutdownSync(true);
            }

            // Wait for any currently running async tasks to complete
            while (SyncQueueHelper.isRunning() ||
                   TenderQueueHelper.isRunning() ||
                   TransactionUploader.isRunning() ||
                   TransactionSyncTask.isRunning() ||
                   ShiftUploader.isRunning() ||
                   ShiftDownloader.isRunning() ||
                   PruneScheduler.isRunning())
            {
                // Request cancellation from current async tasks
                SyncQueueHelper.requestStop();
                TenderQueueHelper.requestStop();
                TransactionUploader.requestStop();
                TransactionSyncTask.requestStop();
                ShiftUploader.requestStop();
                ShiftDownloader.requestStop();

                // Each pass re-sends the stop requests, sleeps one second and re-checks all seven
                // flags. The loop has no time limit, so the reset stays here until every listed
                // task reports it is not running.
                PosLogger.logConfigWithTag(logTag, "Waiting for task cancellation to take effect...");
                try
                {
                    // Allow some time for the tasks to stop executing gracefully
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // An interruption is printed and the loop simply polls again.
                    e.printStackTrace();
                }
            }

            // Close cart
            if (clearCart)
            {
                PosLogger.logConfigWithTag(logTag, "Clearing cart reference...");
                // The cart reference is cleared only after every listed task has stopped.
                PrimaryCartManager.clearPrimaryCart();
            }

            // Clear transaction database
            if (clearTransactionDb)
            {
                try
                {
                    PosLogger.logConfigWithTag(logTag, "Clearing transaction DB...");
                    // getInstance receives the application from the inherited static field, not
                    // the activity passed to the constructor.
                    TransactionsDbHelper.getInstance(app).resetDb();
                }
                catch (Exception e)
                {
                    PosLogger.logThrowableWithTag(logTag, e);
                }
            }

            // Clear config database
            if (clearConfigDb)
            {
                try
                {
                    PosLogger.logConfigWithTag(logTag, "Clearing config DB...");
                    DbHelper.getInstance(app).resetDb();
                }
                catch (Exception e)
                {
                    PosLogger.logThrowableWithTag(logTag, e);
                }
            }

            // Clear timeclock database
            if (clearTimeclockDb)
            {
                try
                {
                    PosLogger.logConfigWithTag(logTag, "Clearing timeclock DB...");
                    TimeClockDbHelper.getInstance(app).resetDb();
                }
                catch (Exception e)
                {
                    PosLogger.logThrowableWithTag(logTag, e);
                }
            }

            // Clear sync database
            if (clearSyncDb)
            {
                try
                {
                    PosLogger.logConfigWithTag(logTag, "Clearing sync DB...");
                    // This is the sync package's own DbHelper, separate from the config DbHelper
                    // reset above.
                    com.selbetia.pos.sync.db.DbHelper.getInstance(app).resetDb();
                }
                catch (Exception e)
                {
                    PosLogger.logThrowableWithTag(logTag, e);
                }
            }

            // Clear settings
            if (clearPrefs)
            {
                PosLogger.logConfigWithTag(logTag, "Clearing prefs...");
                PrefHelper.clear();
                // After every preference is cleared, app_designation is written back as Register,
                // so the reset app starts with that designation instead of none.
                PrefHelper.setString("app_designation", AppDesignation.Register.name());
            }

            // Delete receipt, splash and ad images
            if (clearImageCache)
            {
                PosLogger.logConfigWithTag(logTag, "Clearing image cache...");
                
                // The file name is appended straight to getFilesDirPath with no separator added
                // here.
                String receiptImagePath = FileHelper.getFilesDirPath(app) + "image_receipt";
                // Each image is deleted only if it exists, so a missing image is skipped without
                // error.
                if (FileHelper.fileExists(receiptImagePath))
                {
                    FileHelper.deleteFile(receiptImagePath);
                }
                
                String splashImagePath = FileHelper.getFilesDirPath(app) + "image_splash";
                if (FileHelper.fileExists(splashImagePath))
                {
                    FileHelper.deleteFile(splashImagePath);
                }

                String adImagePath = FileHelper.getFilesDirPath(app) + "image_ad";
                if (FileHelper.fileExists(adImagePath))
                {
                    FileHelper.deleteFile(adImagePath);
                }
            }

            // Called while the flag is still held, so isRunning stays true and prunes stay blocked
            // until this returns.
            waitForInit();

            // Only the run that acquired the flag releases it
            running.set(false);
        }
        else
        {
            PosLogger.logConfigWithTag(logTag, "Already running");
        }

        PosLogger.logConfigWithTag(logTag, "END TASK");

        return null;
    }
}
