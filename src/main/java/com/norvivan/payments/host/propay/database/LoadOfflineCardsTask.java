package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayCreditCard;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.BaseCreditCard;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Task that loads an offline stored credit card from the database.
 * 
 * It queries either for the oldest credit card captured offline or for a specific record using the given rowId
 * parameter.
 * 
 */
public class LoadOfflineCardsTask extends DatabaseAsyncTask<Long, List<BaseCreditCard>> {
    private static final String TAG = LoadOfflineCardsTask.class.getCanonicalName();
    
    private ProPayDatabaseManager.DatabaseResultsListener<BaseCreditCard> mListener;
    
    public LoadOfflineCardsTask(Context context, ProPayDatabaseManager.DatabaseResultsListener<BaseCreditCard> listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected List<BaseCreditCard> doInBackground(Long... params) {
        // Create list of cards to return as either null or empty.
        List<BaseCreditCard> storedCreditCardProfiles = null;
        
        // Reject this recent query if no parameters were given.
        if (params == null || params.length == 0) {
            // A null result makes onPostExecute skip the listener, so with no parameters the
            // caller gets neither onResults nor onError.
            return storedCreditCardProfiles;
        }
        
        Cursor storedCreditCardProfilesCursor = null;
        try {
            setupDatabaseConnection();
            
            // Build the cursor to query the local database for stored
            // credit card profiles
            storedCreditCardProfilesCursor = buildOfflineCreditCardsCursor(params[0], mDb);
           
            // Parse through result rows by moving the cursor
            storedCreditCardProfilesCursor.moveToFirst();
            // The query's limit of "1" means the count is zero or one, so the list is at most one
            // element long.
            storedCreditCardProfiles = new ArrayList<BaseCreditCard>(storedCreditCardProfilesCursor.getCount());
            // The loop is bounded by getCount, so an empty cursor adds nothing even though
            // moveToFirst found no row.
            for (int currentStoredCreditCardProfileIndex = 0; currentStoredCreditCardProfileIndex < storedCreditCardProfilesCursor.getCount(); currentStoredCreditCardProfileIndex++) {
                // Create the BaseCreditCard object that represents the stored credit card profile history item.
                BaseCreditCard creditCard = ProPayCreditCard.createCreditCardFromCursor(storedCreditCardProfilesCursor);
                
                // Add this item to our array.
                storedCreditCardProfiles.add(creditCard);
                
                // Progress through the results returned by the cursor.
                storedCreditCardProfilesCursor.moveToNext();
            }
            
            // Close the result cursor.
            storedCreditCardProfilesCursor.close();

            // Hand the loaded cards on to the listener.
            return storedCreditCardProfiles;
        } catch (SQLiteException e) {
            ErrorLogger.logError(e);
            // On a database error the task is cancelled, so onPostExecute never runs and only
            // onError reaches the listener.
            cancel(true);
        } finally {
            tearDownDatabaseConnection();
        }
        
        return storedCreditCardProfiles;
    }

    private Cursor buildOfflineCreditCardsCursor(long rowId, SQLiteDatabase db) {
        String selection = null;
        String[] selectionArgs = null;
        
        /* A row id of -1 queries for the oldest credit card captured offline. Any other id selects that specific
         * credit card, provided its CaptureOffline value is not zero. */
        if (rowId == -1L) {
            // Matches only cards whose CaptureOffline equals the OFFLINE value. Ordering by
            // CaptureTime ASC with limit 1 picks the oldest of them.
            selection = "CaptureOffline == ?";
            selectionArgs = new String[] { String.valueOf(ProPayCreditCard.CaptureOfflineStatus.OFFLINE.getIntValue()) };
        } else {
            // Any non-zero CaptureOffline qualifies here, not just the OFFLINE value used for the
            // -1 case.
            selection = "rowid = ? AND CaptureOffline != ? ";
            selectionArgs = new String[] { String.valueOf(rowId), "0" };
        }
        
        // Limit "1" returns at most one row. The table name must be spelled exactly as it is
        // stored.
        return db.query("CrediCard", SQLiteHelper.CREDIT_CARDS_TABLE_COLUMN_NAMES, selection, selectionArgs, null, null, "CaptureTime ASC", "1");
    }

    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    protected void onPostExecute(List<BaseCreditCard> result) {
        // A null result, as when parameters are missing, reports nothing to the listener.
        if (mListener != null && result != null) {
            mListener.onResults(result);
        }
    }
}
