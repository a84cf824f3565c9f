/*
 * Runs audit uploads one pass at a time on a single background thread. uploadPending claims the
 * shared running flag and queues a pass. The pass calls uploadAll, which posts batches through
 * AuditServerClient.postBatch and deletes each accepted batch from AuditDbHelper before fetching
 * the next. The flag is cleared when the pass ends, so a later call can start a new one.
 */
package com.selbetia.pos.audits.logging;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.domainobjects.AuditBatch;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AuthSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the records queued in the audit database in batches, oldest first, one pass at a time.
 */
public class AuditUploader {

    private static final String TAG = AuditUploader.class.getName();
    /**
     * Without force, 49 queued records end the pass with 0 uploaded, while 50 start posting.
     */
    static final int BATCH_SIZE = 50;

    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Starts a pass in the background unless one is running. Without force a pass waits until a
     * full batch is queued. Nothing is sent without a session token or a network.
     */
    public static void uploadPending(final MainApplication app, final boolean force) {
        // A call made while a pass is queued or running is dropped, not held for later.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadAll(app, force);
                } catch (Exception e) {
                    PosLogger.logThrowableWithTag(TAG, e);
                } finally {
                    // In finally so that an exception from uploadAll cannot leave the flag set and
                    // block every later pass.
                    running.set(false);
                }
            }
        });
    }

    /**
     * Returns the number of records the server took.
     */
    static int uploadAll(MainApplication app, boolean force) {
        String authToken = AuthSettings.getAuthToken();
        if (authToken == null || !HttpClientUtils.isNetworkAvailable(app, false)) {
            return 0;
        }

        AuditDbHelper db = AuditDbHelper.getInstance(app);
        if (!force && db.count() < BATCH_SIZE) {
            return 0;
        }

        int uploaded = 0;
        AuditBatch batch = db.nextBatch(BATCH_SIZE);
        while (batch.getCount() > 0) {
            if (!AuditServerClient.postBatch(authToken, batch.getBatchMessage())) {
                PosLogger.logConfigWithTag(TAG, "audit upload failed, " + batch.getCount() + " records kept for the next pass");
                // Stops at the first failure without trying later batches; the pass still returns
                // the count already accepted.
                break;
            }
            // Deleted only after the server accepted them and before the next fetch, so the next
            // batch is read without these records.
            db.delete(batch.getIds());
            uploaded += batch.getCount();
            batch = db.nextBatch(BATCH_SIZE);
        }
        return uploaded;
    }
}
