/*
 * Looks up a single transaction event by rowid on a background thread and hands it to the
 * listener's onResult. Only the non-sensitive column span is read, so the returned event is built
 * from those columns alone. Each run opens and closes its own database connection, and a SQLite
 * failure cancels the task so the listener gets onError instead.
 */
package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteException;

/**
 * Database query task used to load a transaction based on the given unique
 * identifier.
 */
public class LoadTransactionTask extends DatabaseAsyncTask<Long, ProPayTransactionEvent> {

	public static final String TAG = LoadTransactionTask.class.getCanonicalName();
	
    private ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> mListener;
    
    public LoadTransactionTask(Context context, ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected ProPayTransactionEvent doInBackground(Long... params) {
    	ProPayTransactionEvent transactionEvent = null;
    	try {
    		setupDatabaseConnection();
    		
    		// Build & execute query that will return the transaction
    		// referenced by the provided rowId.
    		long rowId = params[0];
    		Cursor transactionCursor = mDb.query("TransactionEvents", SQLiteHelper.TRANSACTION_NON_SENSITIVE_DATA_SPAN, 
    				"rowid = ? ", new String[] {String.valueOf(rowId)}, null, null, null);
    		
    		// moveToFirst is false when no row has this rowid, which leaves the result null; for
    		// example, asking for rowid 42 after that row was deleted yields null.
    		transactionEvent = transactionCursor.moveToFirst() ? ProPayTransactionEvent.createTransactionEventFromCursor(transactionCursor) : null;
    		
    		// Close the transaction cursor
    		transactionCursor.close();
    	} catch (SQLiteException e) {
    		ErrorLogger.logError(e);
            cancel(true);
        } finally {
        	tearDownDatabaseConnection();
        }
        return transactionEvent;
    }
    
    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    protected void onPostExecute(ProPayTransactionEvent result) {
        // A null result is dropped here, so a missing row reaches neither onResult nor onError.
        if (mListener != null && result != null) {
            mListener.onResult(result);
        }
    }
}
