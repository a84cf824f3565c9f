package com.norvivan.payments.host.propay.database;

import android.content.Context;
import net.sqlcipher.database.SQLiteException;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Loads the most recent transaction events from the local database.
 */
public class LoadTransactionHistoryTask extends DatabaseAsyncTask<Long, List<ProPayTransactionEvent>> {
	private static final String TAG = LoadTransactionHistoryTask.class.getCanonicalName();

	private ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> mListener;

	/**
	 * Creates the task that loads the transaction history.
	 * @param context The context of the app.
	 * @param listener A listener called from onCancelled and onPostExecute, so as to trigger a UI update.
	 */
	public LoadTransactionHistoryTask(Context context, ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> listener) {
		super(context);
		mListener = listener;
	}

	/**
	 * Loads the newest transactions into a list.
	 * @param params The maximum number of transactions to load.
	 * @return Returns the list of loaded transactions.
	 */
	@Override
	protected List<ProPayTransactionEvent> doInBackground(Long... params) {
		// Create list of transaction event history to return as either null or empty.
		List<ProPayTransactionEvent> transactionEventHistory = null;
		try {
			// params[0] must be present and non-null. A missing or null value throws before the
			// query runs, and that exception is not caught here.
			setupDatabaseConnection();

			// Maximum number of transactions to load
			long mask = params[0];

			// Query the most recent transactions
			Cursor creditCardCursor = mDb.query(
					"TransactionEvents",
					SQLiteHelper.TRANSACTION_NON_SENSITIVE_DATA_SPAN, null, null, null,
					null, "TransactionTime DESC", String.valueOf(mask));

			// Created only after the query succeeds, so a database error leaves the result null
			// and onPostExecute reports nothing.
			transactionEventHistory = new ArrayList<ProPayTransactionEvent>();
			// A fresh cursor sits before the first row, so the first moveToNext lands on row one.
			// With no rows, the loop adds nothing.
			while (creditCardCursor.moveToNext()) {
				ProPayTransactionEvent transactionEvent = ProPayTransactionEvent.createTransactionEventFromCursor(creditCardCursor);
				transactionEventHistory.add(transactionEvent);
			}
	
			// Close the cursor
			creditCardCursor.close();
		} catch (SQLiteException e) {
			ErrorLogger.logError(e);
			// Cancelling replaces onPostExecute with onCancelled, so the listener receives
			// onError.
			cancel(true);
		} finally {
			tearDownDatabaseConnection();
		}
		return transactionEventHistory;
	}

	/**
	 * Called when the task was cancelled after a database error.
	 */
	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onError();
		}
	}

	/**
	 * Called on the UI thread after the task ran successfully.
	 * @param param The list of loaded transactions.
	 */
	@Override
	protected void onPostExecute(List<ProPayTransactionEvent> param) {
		if (mListener != null && param != null) {
			mListener.onResults(param);
		}
	}
}
