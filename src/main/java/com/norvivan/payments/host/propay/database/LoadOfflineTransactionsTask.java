package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Task that loads an offline stored transaction from the database.
 * 
 * It queries either for the oldest pending offline transaction or for a specific record using the given rowId
 * parameter.
 * 
 */
public class LoadOfflineTransactionsTask extends DatabaseAsyncTask<Long, List<ProPayTransactionEvent>> {
    private static final String TAG = LoadOfflineTransactionsTask.class.getCanonicalName();
    
    private ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> mListener;
    
    public LoadOfflineTransactionsTask(Context context, ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected List<ProPayTransactionEvent> doInBackground(Long... params) {
        // Create list of transaction events to return as either null or empty.
        List<ProPayTransactionEvent> storedTransactions = null;
        
        Cursor storedTransactionsCursor = null;
        try {
            // There is no guard on params, so an empty array throws an exception the catch does
            // not handle; finally still tears down.
            setupDatabaseConnection();
            
            // Build the cursor to query the local database for stored transactions.
            storedTransactionsCursor = buildOfflineTransactionsCursor(params[0], mDb);
           
            // Parse through result rows by moving the cursor.
            storedTransactionsCursor.moveToFirst();
            // The query's limit of "1" keeps this list at zero or one element.
            storedTransactions = new ArrayList<ProPayTransactionEvent>(storedTransactionsCursor.getCount());
            for (int currentStoredTransactionIndex = 0; currentStoredTransactionIndex < storedTransactionsCursor.getCount(); currentStoredTransactionIndex++) {
                // Create the ProPayTransactionEvent object that represents the stored transaction history item.
                ProPayTransactionEvent transaction = ProPayTransactionEvent.createTransactionEventFromCursor(storedTransactionsCursor);
                
                // Add this item to our array.
                storedTransactions.add(transaction);
                
                // Progress through the results returned by the cursor.
                storedTransactionsCursor.moveToNext();
            }
            
            // Close the result cursor.
            storedTransactionsCursor.close();
        } catch (SQLiteException e) {
            ErrorLogger.logError(e);
            // Cancelling routes the listener to onError. A partially built list is never delivered
            // because onPostExecute does not run.
            cancel(true);
        } finally {
            tearDownDatabaseConnection();
        }
        
        return storedTransactions;
    }

    /**
     * Creates a cursor that populates a query for the oldest pending offline transaction or a specific
     * transaction by Id.
     * @param rowId 0/-1 signals to return the oldest pending offline transaction, anything else will
     * create a cursor for the specific transaction by Id.
     * @param db the database to read from.
     * @return cursor with populated query results.
     */
    private Cursor buildOfflineTransactionsCursor(long rowId, SQLiteDatabase db) {
    	
        // Populate following DB search parameter values
        String selection = null;
        String[] selectionArgs = null;
        
        /* A row id of 0 or -1 signals to return the oldest pending offline transaction, anything else will create a
         * cursor for the specific transaction by Id.
         */
        if (rowId == 0L || rowId == -1L) {
            // Both 0 and -1 select rows with Status 2 whose RunOffline is not zero. With the
            // ascending order and limit 1, that is the oldest such row.
            selection = "Status = ? AND RunOffline != ?";
            selectionArgs = new String[] { "2", "0" };
        } else {
            // Excludes a row whose Status is 3 unless its TransactionState is 5. The argument
            // order must follow the three placeholders: rowid, 3, then 5.
            selection = "rowid = ? AND (Status != ?  OR TransactionState = ?)";
            
            selectionArgs = new String[] { String.valueOf(rowId), "3", "5" };
        }
        
        // Ordering by TransactionTime ASC with limit "1" yields the earliest matching transaction
        // only.
        return db.query("TransactionEvents", SQLiteHelper.TRANSACTION_EVENTS_TABLE_COLUMN_NAMES, selection, selectionArgs, null, null, "TransactionTime ASC", "1");
    }
    
    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    protected void onPostExecute(List<ProPayTransactionEvent> result) {
        if (mListener != null && result != null) {
            mListener.onResults(result);
        }
    }
}
