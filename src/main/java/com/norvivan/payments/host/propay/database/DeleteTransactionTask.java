/*
 * Removes a stored transaction event from the TransactionEvents table, matching on the row id the
 * event object carries rather than on a raw id. The delete runs in doInBackground with its own
 * encrypted connection, opened by setupDatabaseConnection and closed in finally. The listener,
 * which may be null, learns the outcome on the UI thread through onComplete or onError.
 */
package com.norvivan.payments.host.propay.database;

import android.content.Context;
import net.sqlcipher.database.SQLiteException;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;

/**
 * Handler for removing transactions from the local DB.
 */
public class DeleteTransactionTask extends DatabaseAsyncTask<ProPayTransactionEvent, Void> {
    public static final String TAG = DeleteTransactionTask.class.getCanonicalName();
    
    private ProPayDatabaseManager.DatabaseOperationListener mListener;
    
    public DeleteTransactionTask(Context context, ProPayDatabaseManager.DatabaseOperationListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected Void doInBackground(ProPayTransactionEvent... params) {
       try {
           setupDatabaseConnection();
           
           // Receive the given ProPayTransactionEvent & delete from DB.
           ProPayTransactionEvent transaction = params[0];
           // Only params[0] is read, and its getRowId value becomes the bound string; a delete
           // that matches no row is not treated as a failure.
           mDb.delete("TransactionEvents", "rowid=?", new String[] { String.valueOf(transaction.getRowId()) });
       } catch (SQLiteException e) {
           ErrorLogger.logError(e);
           // Cancelling sends the listener to onError instead of onComplete; finally still closes
           // the connection.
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
    protected void onPostExecute(Void param) {
        if (mListener != null) {
            mListener.onComplete();
        }
    }
}
