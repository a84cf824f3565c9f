package com.norvivan.payments.host.propay.database;

import android.content.Context;
import android.os.AsyncTask;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Abstract class for database interactions so that each thread
 * is responsible for its own database connection exposed by this SQLiteHelper
 */
abstract class DatabaseAsyncTask<I, R> extends AsyncTask<I, Void, R> {
    /**
     * Set by setupDatabaseConnection and released by tearDownDatabaseConnection; both stay null
     * until setup runs.
     */
    protected SQLiteHelper mDbHelper;
    protected SQLiteDatabase mDb;

    /**
     * Every implementing subclass requires this same Context field.
     */
    protected Context mContext;

    /**
     * Allows the subclass to pass this Context by reference
     * 
     * @param context
     *            the {@link Context} needed to access the DB.
     */
    protected DatabaseAsyncTask(Context context) {
        this.mContext = context;
    }

    /**
     * Initializes this task instance's DB helper and read/write
     * {@link SQLiteDatabase}.
     * <p>
     * The SQLiteDatabase field is opened for both reading and writing.
     * </p>
     */
    protected void setupDatabaseConnection() {
        // Each task builds its own helper, so every background thread works on its own connection.
        // The database is opened with the key the helper supplies.
        mDbHelper = new SQLiteHelper(mContext);
        mDb = mDbHelper.getWritableDatabase(mDbHelper.getEncryptionKey());
    }

    /**
     * Tears down any open database connections opened by this task instance.
     * <br/>
     * Shuts down the {@link SQLiteHelper} and {@link SQLiteDatabase}.
     */
    protected void tearDownDatabaseConnection() {
        // Both null checks let this run from a finally block even when setup threw before the
        // database or the helper existed.
        if (mDb != null) {
            mDb.close();
        }

        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
}
