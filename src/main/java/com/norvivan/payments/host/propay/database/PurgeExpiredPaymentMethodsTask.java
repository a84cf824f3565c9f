/*
 * Deletes saved cards from the CrediCard table whose CaptureTime is older than a fixed cutoff,
 * using a connection opened and closed inside doInBackground. It tells the optional listener
 * onComplete, or onError after a SQLite error cancels the task.
 */
package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;

import net.sqlcipher.database.SQLiteException;

/**
 * Allows us to remove any saved payment methods which have been stored for two weeks.
 */
public class PurgeExpiredPaymentMethodsTask extends DatabaseAsyncTask<Void, Void> {
    private static final String TAG = PurgeExpiredPaymentMethodsTask.class.getCanonicalName();
    
    private ProPayDatabaseManager.DatabaseOperationListener mListener;
    
    public PurgeExpiredPaymentMethodsTask(Context context, ProPayDatabaseManager.DatabaseOperationListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            setupDatabaseConnection();

            // Remove payment methods captured more than two weeks (in milliseconds) before the current time.
            long twoWeeks = System.currentTimeMillis() - 1209600000L;
            // The cutoff is 14 × 86,400,000 ms before now; with a current time of 2,000,000,000 it
            // becomes 790,400,000, and only rows with CaptureTime strictly below it are removed,
            // so a row at exactly the cutoff stays.
            mDb.delete("CrediCard", "CaptureTime<?", new String[] { String.valueOf(twoWeeks) });
        } catch (SQLiteException e) {
            ErrorLogger.logError(e);
            cancel(true);
        } finally {
            tearDownDatabaseConnection();
        }

        return null;
    }
    
    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onComplete();
        }
    }
}
