/*
 * Deletes transaction rows and signature image files older than a fixed 45-day window, then
 * reports the outcome to an optional listener. doInBackground computes one cutoff in epoch
 * milliseconds and uses it for both the database delete and the file sweep, so both kinds of data
 * expire at the same age. Its Boolean result goes to onPostExecute, which runs on the UI thread
 * and calls either onComplete or onError.
 */
package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.utils.ProPayMiscUtils;

import java.io.File;
import java.util.Date;

import net.sqlcipher.database.SQLiteException;

public class PurgeExpiredTransactionsTask extends DatabaseAsyncTask<Void, Boolean> {
    private static final String TAG = PurgeExpiredTransactionsTask.class.getCanonicalName();
    private static final int TRANSACTION_RECORD_EXPIRATION_IN_DAYS = 45;
    private ProPayDatabaseManager.DatabaseOperationListener mListener;

    public PurgeExpiredTransactionsTask(Context applicationContext, ProPayDatabaseManager.DatabaseOperationListener listener) {
        super(applicationContext);
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        try {
            setupDatabaseConnection();
            // The L suffixes keep the product in long arithmetic. 45 × 86,400,000 = 3,888,000,000
            // ms, which is larger than the int maximum of 2,147,483,647.
            long thresholdTimeInMilliSeconds = (new Date().getTime() - (TRANSACTION_RECORD_EXPIRATION_IN_DAYS * 24L * 60L * 60L * 1000L));
            String whereClause = SQLiteHelper.COL_TRANSACTION_TIME + "<?";
            String[] whereArgs = new String[]{"" + thresholdTimeInMilliSeconds};
            // Rows are matched by comparing TransactionTime with the bound cutoff, so only rows
            // whose time is stored in the same epoch-millisecond scale expire correctly.
            mDb.delete(SQLiteHelper.TABLE_TRANSACTIONS, whereClause, whereArgs);
            // Images are swept only after the row delete returns without error. A SQLiteException
            // skips the sweep and makes the result false.
            deleteExpiredSignatureImages(thresholdTimeInMilliSeconds);
        } catch (SQLiteException e) {
            ErrorLogger.logException(e);
            result = false;
        } finally {
            tearDownDatabaseConnection();
        }
        return result;
    }

        private void deleteExpiredSignatureImages(long thresholdTimeInMilliSeconds) {
            String signatureImageDir = ProPayMiscUtils.getSignaturesFolderLocation(mContext);
            File signaturesDir = new File(signatureImageDir);
            // listFiles returns null when the folder is missing or unreadable, and the check turns
            // that case into a no-op. Each entry is judged only by its last-modified time, and a
            // failed delete is ignored.
            File[] allImageFiles = signaturesDir.listFiles();
            if (allImageFiles != null) {
                for (File currentImageFile : allImageFiles) {
                    if (currentImageFile.lastModified() < thresholdTimeInMilliSeconds) {
                        currentImageFile.delete();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (mListener != null) {
                if (isSuccess) {
                    mListener.onComplete();
                } else {
                    mListener.onError();
                }
            }
        }
    }
