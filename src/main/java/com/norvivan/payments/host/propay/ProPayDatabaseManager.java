/*
 * A process-wide holder that prepares the SQLCipher-backed store and then starts one AsyncTask per
 * database request, passing the caller's listener on to that task. init builds a fresh instance,
 * keeps the application context and user id, and enables saving if a Configuration allows it. It
 * then loads the SQLCipher native libraries and, on the first run, records the migration in
 * obscured preferences and removes the old database file. Each task is built with the stored
 * context, so init has to run before getInstance is used for database work. Callers receive
 * outcomes through the listener interfaces declared at the end of the class.
 */
package com.norvivan.payments.host.propay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.database.DeleteTransactionByIdTask;
import com.norvivan.payments.host.propay.database.DeleteTransactionTask;
import com.norvivan.payments.host.propay.database.LoadOfflineCardsTask;
import com.norvivan.payments.host.propay.database.LoadOfflineTransactionsTask;
import com.norvivan.payments.host.propay.database.LoadSalesRepCardsTask;
import com.norvivan.payments.host.propay.database.LoadTransactionHistoryTask;
import com.norvivan.payments.host.propay.database.LoadTransactionTask;
import com.norvivan.payments.host.propay.database.MergeTransactionsTask;
import com.norvivan.payments.host.propay.database.PurgeExpiredPaymentMethodsTask;
import com.norvivan.payments.host.propay.database.PurgeExpiredTransactionsTask;
import com.norvivan.payments.host.propay.database.SQLiteHelper;
import com.norvivan.payments.host.propay.database.SavePaymentMethodTask;
import com.norvivan.payments.host.propay.database.SaveTransactionTask;
import com.norvivan.payments.host.propay.domain.ProPayCreditCard;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.BaseCreditCard;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.TransactionData;
import com.norvivan.payments.host.propay.utils.ProPayObscuredSharedPreferences;

import java.io.File;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class ProPayDatabaseManager
{
    private static final String TAG = ProPayDatabaseManager.class.getCanonicalName();
    public static final String QUERY_SELECT = "SELECT";
    public static final String QUERY_FROM = "FROM";
    public static final String QUERY_WHERE = "WHERE";
    public static final String QUERY_OR = "OR";
    public static final String QUERY_ORDER_BY = "ORDER BY";
    public static final int STORED_PAYMENT_METHODS_EXPIRATION_IN_DAYS = 14;
    public static final int NO_ROW = -1;
    /**
     * Replaced on every init call, so a later init discards the previous instance along with its
     * context, user id and save setting.
     */
    private static ProPayDatabaseManager sInstance;
    /**
     * Defaults to false and is set only in setup from a Configuration, so saving stays off unless
     * init is given a configuration that allows it.
     */
    private boolean mSaveEnabled;
    private String mUserId;
    private Context mContext;

    private ProPayDatabaseManager()
    {
    }

    /**
     * Leaves saving disabled, because setup receives no configuration here.
     */
    public static void init(Context context, String userId)
    {
        sInstance = new ProPayDatabaseManager();
        sInstance.setup(context, userId, null);
    }

    public static void init(Context context, String userId, Configuration configuration)
    {
        sInstance = new ProPayDatabaseManager();
        sInstance.setup(context, userId, configuration);
    }

    public static ProPayDatabaseManager getInstance()
    {
        // If init has not run, this creates a bare instance whose context and user id are null and
        // whose save flag is false; a later init replaces it.
        if (sInstance == null)
        {
            synchronized (ProPayDatabaseManager.class)
            {
                sInstance = new ProPayDatabaseManager();
            }
        }
        return sInstance;
    }

    /**
     * Runs on the object that init has just stored in sInstance and reads the context back through
     * sInstance, so it must only be called after that assignment.
     */
    private void setup(Context context, String userId, Configuration configuration)
    {
        // Stores the application context rather than the one passed in, so the singleton does not
        // keep a shorter-lived context reachable.
        setContext(context.getApplicationContext());
        setUserId(userId);

        if (configuration != null)
        {
            setSaveEnabled(configuration.isSaveAllowed());
        }

        /*
         * Initializes the SQLCipher library. Must be called before any other call to
         * the SQLCipher API.
         */
        SQLiteDatabase.loadLibs(sInstance.getContext());

        /*
         * If not yet done, record the migration to SQLCipher and delete the old database file.
         */
        boolean sqlCipherDatabaseMigrated = sInstance.getDatabasePreferences(context)
                                                     .getBoolean(
                                                             "sql_cipher_database_migrated",
                                                             false);

        // The flag is written before the old file is removed, so this branch runs once for a given
        // preferences file even if the deletion fails. If no file exists at the database path,
        // mkdirs creates it as a directory along with its parents and delete then removes that
        // empty directory, leaving the parents in place. If a file does exist, mkdirs does nothing
        // and delete removes the file.
        if (!sqlCipherDatabaseMigrated)
        {
            // The cast holds because getDatabasePreferences always returns a
            // ProPayObscuredSharedPreferences wrapper, and it is needed to reach that class's own
            // Editor type.
            ProPayObscuredSharedPreferences.Editor editor = ((ProPayObscuredSharedPreferences)
                    sInstance.getDatabasePreferences(context)).edit();
            editor.putBoolean("sql_cipher_database_migrated",
                              true);
            editor.apply();

            /*
             * Delete the old database file.
             */
            File databaseFile = context.getApplicationContext()
                                       .getDatabasePath(SQLiteHelper.getDbName());

            //noinspection ResultOfMethodCallIgnored
            databaseFile.mkdirs();
            //noinspection ResultOfMethodCallIgnored
            databaseFile.delete();
        }
    }

    Context getContext()
    {
        return mContext;
    }

    void setContext(Context context)
    {
        mContext = context;
    }

    public String getUserId()
    {
        return mUserId;
    }

    private void setUserId(String userId)
    {
        mUserId = userId;
    }

    // region Database Preferences methods
    private SharedPreferences getDatabasePreferences(Context context)
    {
        // Builds a new obscuring wrapper on each call around the same private
        // DatabaseManagementPreferences file, so every call sees the same stored values.
        return new ProPayObscuredSharedPreferences(
                context, context.getApplicationContext()
                                .getSharedPreferences("DatabaseManagementPreferences",
                                                      Context.MODE_PRIVATE));
    }

    // endregion

    // region Database actions

    void savePaymentMethod(ProPayCreditCard paymentMethod, DatabaseOperationListener listener)
    {
        ErrorLogger.debug("savePaymentMethod()");
        // When saving is disabled the request is dropped and the listener is never called, so a
        // caller waiting on it gets no callback.
        if (mSaveEnabled)
        {
            // AsyncTask.execute queues the task on the shared serial executor, so it waits behind
            // tasks started earlier with execute.
            new SavePaymentMethodTask(mContext, listener).execute(paymentMethod);
        }
    }

    public void saveTransaction(ProPayTransactionEvent event, DatabaseOperationListener listener)
    {
        // Same rule as savePaymentMethod: with saving off, no task runs and the listener is not
        // notified.
        if (mSaveEnabled)
        {
            new SaveTransactionTask(mContext, listener).execute(event);
        }
    }

    public void loadTransactionHistoryFromCache(long limit, DatabaseResultsListener<ProPayTransactionEvent> listener)
    {
        ErrorLogger.debug("loadTransactionHistoryFromCache() :: limit->" + limit);
        new LoadTransactionHistoryTask(mContext, listener).execute(limit);
    }

    public void purgeExpiredTransactions(DatabaseOperationListener listener)
    {
        // Checks for the database file first. If the file is missing, onError runs at once on the
        // calling thread and no task starts, and a null listener is simply skipped.
        File databaseFile = mContext.getDatabasePath(SQLiteHelper.getDbName());
        if (!databaseFile.exists())
        {
            if (listener != null)
            {
                listener.onError();
            }
        }
        else
        {
            new PurgeExpiredTransactionsTask(mContext, listener).execute();
        }
    }

    public void purgeExpiredStoredPaymentMethods(DatabaseOperationListener listener)
    {
        ErrorLogger.debug("purgeExpiredStoredPaymentMethods()");
        // Same existence check as purgeExpiredTransactions, with onError reported synchronously
        // when the file is absent.
        File databaseFile = mContext.getDatabasePath(SQLiteHelper.getDbName());
        if (!databaseFile.exists())
        {
            if (listener != null)
            {
                listener.onError();
            }
        }
        else
        {
            new PurgeExpiredPaymentMethodsTask(mContext, listener).execute();
        }
    }

    public void loadSalesRepCards(DatabaseResultsListener<BaseCreditCard> listener)
    {
        new LoadSalesRepCardsTask(mContext, listener).execute();
    }

    void loadOfflineCreditCards(long userId, DatabaseResultsListener<BaseCreditCard> listener)
    {
        ErrorLogger.debug("loadOfflineCreditCards()");
        new LoadOfflineCardsTask(mContext, listener).execute(userId);
    }

    public void loadTransaction(long id, DatabaseResultsListener<ProPayTransactionEvent> listener)
    {
        ErrorLogger.debug("loadTransaction() :: rowId->" + id);
        // Runs on the thread-pool executor instead of the serial one, so this single-row load is
        // not queued behind the other tasks started here and may run alongside them.
        new LoadTransactionTask(mContext, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public void deleteTransaction(ProPayTransactionEvent transaction, DatabaseOperationListener listener)
    {
        ErrorLogger.debug("deleteTransaction()");
        // Deletes by transaction object; the overload further down deletes by local integer row id
        // through a separate task.
        new DeleteTransactionTask(mContext, listener).execute(transaction);
    }

    void loadOfflineTransactions(long salesRepID, DatabaseResultsListener<ProPayTransactionEvent>
            listener)
    {
        ErrorLogger.debug("loadOfflineTransactions() :: rowId->" + salesRepID);
        new LoadOfflineTransactionsTask(mContext, listener).execute(salesRepID);
    }

    void deleteTransaction(int localTransactionId, DatabaseOperationListener listener)
    {
        ErrorLogger.debug("deleteTransaction() :: rowId->" + localTransactionId);
        new DeleteTransactionByIdTask(mContext, listener).execute(localTransactionId);
    }

    // endregion

    // region Sync actions

    public void mergeRemoteTransactionsIntoLocal(TransactionData[] transactions,
                                                 DatabaseOperationListener listener)
    {
        ErrorLogger.debug("mergeRemoteTransactionsIntoLocal()");
        // The whole array goes to one task as its varargs parameters, so the merge runs as a
        // single background operation.
        new MergeTransactionsTask(mContext, listener).execute(transactions);
    }

    // endregion

    public boolean isSaveEnabled() {
        return mSaveEnabled;
    }

    private void setSaveEnabled(boolean saveEnabled) {
        mSaveEnabled = saveEnabled;
    }

    // region Configuration

    /**
     * This class contains configuration values for the SQLite database.
     */
    public static class Configuration
    {
        /**
         * False until setSaveAllowed(true) is called, so a new Configuration keeps saving off.
         */
        private boolean mSaveAllowed;

        boolean isSaveAllowed()
        {
            return mSaveAllowed;
        }

        public void setSaveAllowed(boolean saveAllowed)
        {
            mSaveAllowed = saveAllowed;
        }
    }

    // endregion

    // region Callback interfaces

    public interface DatabaseOperationListener
    {
        void onComplete();

        void onError();
    }

    public interface DatabaseUpdateListener
    {
        void onComplete(int rowsAffected);

        void onError();
    }

    /**
     * onResult and onResults let a task report either a single item or a list through the same
     * listener.
     */
    public interface DatabaseResultsListener<T>
    {
        void onResult(T result);

        void onResults(List<T> results);

        void onError();
    }

    // endregion
}
