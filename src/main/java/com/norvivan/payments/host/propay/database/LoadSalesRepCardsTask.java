package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayCreditCard;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.BaseCreditCard;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteException;

/**
 * 
 * This task is only used to query for all stored credit card profiles
 * stored on the local SQLCipher database.
 *
 */
public class LoadSalesRepCardsTask extends DatabaseAsyncTask<Void, List<BaseCreditCard>> {
    private static final String TAG = LoadSalesRepCardsTask.class.getCanonicalName();
   
    private ProPayDatabaseManager.DatabaseResultsListener<BaseCreditCard> mListener;
    
    public LoadSalesRepCardsTask(Context context, ProPayDatabaseManager.DatabaseResultsListener<BaseCreditCard> listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected List<BaseCreditCard> doInBackground(Void... params) {
        // Create cursor object to be referenced by the query below.
        Cursor storedCreditCardProfilesCursor = null;
        
        // Create list of cards to return as either null or empty.
        List<BaseCreditCard> storedCreditCardProfiles = null;
        try {
            setupDatabaseConnection();
            
            // Create the list of customer card profiles that will be populated and returned with this query.
            storedCreditCardProfiles = new ArrayList<BaseCreditCard>();
            
            // Query local SQL Cipher DB for stored card profiles
                storedCreditCardProfilesCursor = mDb.rawQuery("SELECT * FROM CrediCard ORDER BY CaptureTime DESC", null);
            
            // Parse through result rows by moving the cursor.
            if (storedCreditCardProfilesCursor != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the
                // while loop never runs.
                storedCreditCardProfilesCursor.moveToFirst();
                while (!storedCreditCardProfilesCursor.isAfterLast()) {
                    // Create the CreditCard object that represents the stored card profile history item.
                    BaseCreditCard creditCard = ProPayCreditCard.createCreditCardFromCursor(storedCreditCardProfilesCursor);
                    
                    // Add this item to our array.
                    storedCreditCardProfiles.add(creditCard);
                    
                    // Progress through the results returned by the cursor.
                    storedCreditCardProfilesCursor.moveToNext();
                }
            }

            // Close the card profile cursor.
            if (storedCreditCardProfilesCursor != null) {
                storedCreditCardProfilesCursor.close();
            }
        } catch (SQLiteException e) {
            ErrorLogger.logError(e);
            // Cancelling routes the listener to onError; the list built so far is not delivered.
            cancel(true);
        } finally {
            tearDownDatabaseConnection();
        }
        return storedCreditCardProfiles;
    }
    
    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    protected void onPostExecute(List<BaseCreditCard> result) {
        if (mListener != null && result != null) {
            mListener.onResults(result);
        }
    }
}
