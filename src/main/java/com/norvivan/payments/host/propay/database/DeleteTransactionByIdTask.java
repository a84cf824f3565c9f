/*
 * Deletes one TransactionEvents row by its rowid on a background thread and reports to the
 * optional listener: onComplete after a normal run, onError when a SQLite failure cancels the
 * task.
 */
package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;

import net.sqlcipher.database.SQLiteException;

public class DeleteTransactionByIdTask extends DatabaseAsyncTask<Integer, Void> {
	
	private static final String TAG = DeleteTransactionByIdTask.class
			.getCanonicalName();
    
    private ProPayDatabaseManager.DatabaseOperationListener mListener;
    
    public DeleteTransactionByIdTask(Context context, ProPayDatabaseManager.DatabaseOperationListener listener) {
        super(context);
        mListener = listener;
    }

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			setupDatabaseConnection();
			// Only the first id is used; a rowid that matches no row deletes nothing and still
			// ends in onComplete.
			mDb.delete("TransactionEvents", "rowid=?", new String[] { "" + params[0] });
		} catch (SQLiteException e) {
			ErrorLogger.logError(e);
			cancel(true);
		} finally{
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
