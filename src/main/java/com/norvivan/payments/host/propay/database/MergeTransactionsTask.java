package com.norvivan.payments.host.propay.database;

import android.content.Context;
import android.text.TextUtils;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.TransactionData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

/**
 * The purpose of this task is to insert a transaction list into the SQLite database, replacing any rows sharing
 * a transaction ID.
 *
 * Columns that are not mutable keep the values already stored for the same transaction ID.
 */
public class MergeTransactionsTask extends DatabaseAsyncTask<TransactionData[], Void> {
	private static final String TAG = MergeTransactionsTask.class.getCanonicalName();

    /**
     * The number of insertion arguments after which a bulk insert query is executed.
     */
    private static final int TRANSACTION_QUERY_ARGS_LIMIT = 400;

    private ProPayDatabaseManager.DatabaseOperationListener mListener;

    public MergeTransactionsTask(Context context, ProPayDatabaseManager.DatabaseOperationListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     *  This method should be in a thread other than the UI thread.
     *  @param params The collection of transactions needed to be referenced in this function.
     *  @return Always null.
     */
    @Override
    protected Void doInBackground(TransactionData[]... params) {

        // Guard clause
        if (params == null || params.length == 0) {
            // Nothing is written and onComplete still fires, since the task is not cancelled.
            return null;
        }
        try {
            setupDatabaseConnection();
            // A null element in params[0] would throw while iterating, outside the caught
            // exception type.
            TransactionData[] transactions = params[0];

            // Create a list of insertion arguments and the table builder
            List<Object> insertionArgs = new ArrayList<Object>(TRANSACTION_QUERY_ARGS_LIMIT);
            // Rows are batched into one REPLACE INTO ... SELECT ... UNION ALL SELECT ... statement
            // per batch. Each SELECT supplies one row.
            StringBuilder queryBuilder = createInsertBuilder();

            // For each transaction event that we must add to the DB
            for (TransactionData transactionEventData : transactions) {
                // Create transaction event based on external data
                ProPayTransactionEvent transactionEvent = ProPayTransactionEvent.createTransactionEventFromExternalTransactionData(transactionEventData);

                // Add transaction event to query separating statement by union if necessary.
                if (insertionArgs.size() > 0) {
                    // UNION ALL keeps every row, including two rows with the same values, so each
                    // one is replaced.
                    queryBuilder.append(" UNION ALL SELECT ");
                } else {
                    queryBuilder.append(" SELECT ");
                }

                // Add columns to statement builder based on the status; for status 1 the
                // transaction type is selected from the stored row
                if (transactionEvent.getStatus() == 1) {
                    // For status 1 there is one placeholder fewer here, because
                    // populateInsertionArgs appends a sub-select for TransactionType in place of
                    // the 14th value.
                    queryBuilder.append(" ?,?,?,?,?,?,?,?,?,?,?,?,?");
                } else {
                    queryBuilder.append(" ?,?,?,?,?,?,?,?,?,?,?,?,?,?");
                }
                // Add the transaction event to the list and modify query if necessary
                populateInsertionArgs(transactionEvent, insertionArgs, queryBuilder);

                // If we have reached the threshold of arguments to bulk insert in a single query, trigger the insert and re-populate
                if (insertionArgs.size() >= TRANSACTION_QUERY_ARGS_LIMIT) {
                    ErrorLogger.logError("Query: " + queryBuilder.toString());
                    // Execute DB transaction
                    mDb.execSQL(queryBuilder.toString(), insertionArgs.toArray());

                    // Clear query parameters & rebuild the insert builder
                    insertionArgs.clear();
                    // A new builder starts the next batch, so the next row begins with " SELECT "
                    // again.
                    queryBuilder = createInsertBuilder();
                }
            }

            // Execute insert on any remaining arguments
            if (insertionArgs.size() > 0) {
            	// Execute DB transaction
                mDb.execSQL(queryBuilder.toString(), insertionArgs.toArray());
            }
        } catch (SQLiteException e) {
            ErrorLogger.logError(e);
            cancel(true);
        } finally {
            tearDownDatabaseConnection();
        }
        return null;
    }

    /**
     * Populates the array of statements to insert/update transaction events
     * @param transactionEvent The transaction event whose values are added.
     * @param insertionArgs List of the arguments that the transaction event has
     * @param queryBuilder The query to which sub-selects are appended.
     */
    private void populateInsertionArgs(ProPayTransactionEvent transactionEvent, List<Object> insertionArgs, StringBuilder queryBuilder) {

        // Append required statement & arguments for local SQLiteDatabase
        insertionArgs.add(transactionEvent.getAmount());
        // Arguments must follow the column order in createInsertBuilder: the 13 fixed columns,
        // then TransactionType, then CardHolderEmail, then the non-mutable columns.
        insertionArgs.add(transactionEvent.getCardNumber());
        insertionArgs.add(transactionEvent.getTip());
        insertionArgs.add(transactionEvent.getInvoice());
        insertionArgs.add(transactionEvent.getTransactionTime());
        insertionArgs.add(transactionEvent.getStatus());
        insertionArgs.add(transactionEvent.getProPayStatus().value);
        insertionArgs.add(transactionEvent.getTransactionId());
        insertionArgs.add(transactionEvent.getAuthCode());
        insertionArgs.add(transactionEvent.getAVSCode());
        insertionArgs.add(transactionEvent.getSalesTax());
        // Collapse repeated spaces in the card holder name
        insertionArgs.add(TextUtils.isEmpty(transactionEvent.getName()) ? "" : transactionEvent.getName().replaceAll(" +", " "));
        insertionArgs.add(transactionEvent.getFee());

        // For status 1 the transaction type is taken from the stored row.
        if (transactionEvent.getStatus() == 1) {
            // The sub-select is evaluated before REPLACE deletes the old row, so the stored type
            // carries over. For a transaction id not yet stored it yields NULL.
            queryBuilder.append(",(SELECT ");
            queryBuilder.append("TransactionType");
            queryBuilder.append(" FROM ");
            queryBuilder.append("TransactionEvents");
            queryBuilder.append(" WHERE ");
            queryBuilder.append("TransactionID");
            queryBuilder.append("=?)");

            // This binds the WHERE placeholder of the sub-select in place of a type value.
            insertionArgs.add(transactionEvent.getTransactionId());
        } 
        else {
            insertionArgs.add(transactionEvent.getTransactionType());
        }
        // if we didn't set an email then we can use the incoming value
        if (!TextUtils.isEmpty(transactionEvent.getEmail())) {
        	queryBuilder.append(",?");
        	insertionArgs.add(transactionEvent.getEmail());
        } else {
        	// Otherwise we should use a statement
    		queryBuilder.append(",(SELECT ");
    		queryBuilder.append("CardHolderEmail");
    		queryBuilder.append(" FROM ");
    		queryBuilder.append("TransactionEvents");
    		queryBuilder.append(" WHERE ");
    		queryBuilder.append("TransactionID");
    		queryBuilder.append("=?)");

    		// With no incoming email, the stored CardHolderEmail is kept, or NULL for a new
    		// transaction id.
    		insertionArgs.add(transactionEvent.getTransactionId());
        }

        // Keep the stored values of all columns that are not mutable
        for (String transactionColumn : SQLiteHelper.TRANSACTION_NON_SENSITIVE_DATA_SPAN) {
            // Only columns outside the explicit list are appended here, in the same span order
            // used by createInsertBuilder, so columns and values line up.
            if (!isColumnMutable(transactionColumn)) {
                queryBuilder.append(",(SELECT ");
                queryBuilder.append(transactionColumn);
                queryBuilder.append(" FROM ");
                queryBuilder.append("TransactionEvents");
                queryBuilder.append(" WHERE ");
                queryBuilder.append("TransactionID");
                queryBuilder.append("=?)");

                // Append the transaction id as WHERE parameter
                insertionArgs.add(transactionEvent.getTransactionId());
            }
       }
    }

    /**
     * This method checks the name of the column against the mutable column names.
     * @param name the column name.
     * @return <code>true</code> if the column is mutable, <code>false</code> otherwise
     */
    private boolean isColumnMutable(String name) {
        // These names are exactly the columns written explicitly in createInsertBuilder. Adding a
        // name here without writing it there drops that column from the statement.
        return name.equals("Amount") ||
                name.equals("CardNumber") ||
                name.equals("Tip") ||
                name.equals("InvoiceNumber") ||
                name.equals("CardHolderEmail") ||
                name.equals("TransactionTime") ||
                name.equals("Status") ||
                name.equals("ProPayStatus") ||
                name.equals("TransactionID") ||
                name.equals("AuthCode") ||
                name.equals("AVSCode") ||
                name.equals("SalesTax") ||
                name.equals("CardHolderName") ||
                name.equals("Fee") ||
                name.equals("TransactionType");
    }


    /**
     * Creates & applies the initial 'REPLACE INTO' values to a {@link StringBuilder}.
     */
    private StringBuilder createInsertBuilder() {
        // 551 is only the starting capacity; the builder grows as columns and rows are appended.
        StringBuilder stringBuilder = new StringBuilder(551);
        stringBuilder.append("REPLACE INTO TransactionEvents (");
        stringBuilder.append("Amount");
        stringBuilder.append(',');
        stringBuilder.append("CardNumber");
        stringBuilder.append(',');
        stringBuilder.append("Tip");
        stringBuilder.append(',');
        stringBuilder.append("InvoiceNumber");
        stringBuilder.append(',');
        stringBuilder.append("TransactionTime");
        stringBuilder.append(',');
        stringBuilder.append("Status");
        stringBuilder.append(',');
        stringBuilder.append("ProPayStatus");
        stringBuilder.append(',');
        stringBuilder.append("TransactionID");
        stringBuilder.append(',');
        stringBuilder.append("AuthCode");
        stringBuilder.append(',');
        stringBuilder.append("AVSCode");
        stringBuilder.append(',');
        stringBuilder.append("SalesTax");
        stringBuilder.append(',');
        stringBuilder.append("CardHolderName");
        stringBuilder.append(',');
        stringBuilder.append("Fee");
        stringBuilder.append(',');
        stringBuilder.append("TransactionType");
        stringBuilder.append(',');
        stringBuilder.append("CardHolderEmail");
        // This loop must iterate the same span, with the same filter, as populateInsertionArgs, or
        // the value count will not match the column count.
        for (String transactionColumn : SQLiteHelper.TRANSACTION_NON_SENSITIVE_DATA_SPAN) {
            if (!isColumnMutable(transactionColumn)) {
                stringBuilder.append(',');
                stringBuilder.append(transactionColumn);
            }
        }
        return stringBuilder.append(")");
    }

    /**
     * Notifies the listener that the merge failed.
     */
    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    /**
     * Notifies the listener that the merge completed.
     * @param param not needed, but a void is needed as the return.
     */
    @Override
    protected void onPostExecute(Void param) {
        if (mListener != null) {
            mListener.onComplete();
        }
    }
}
