package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CartDatabaseWriter extends TransactionsDao {

    private static final String TAG = CartDatabaseWriter.class.getName();

    /**
     * ROWID is aliased as _id alongside the named fee columns. The column list must stay in step
     * with feeToValues and cursorToFee.
     */
    public String[] getFeeColumns() {
        return new String[]{"ROWID AS _id", "FEENUMBER", "PARENTFEENUMBER", "TRANSACTIONNUMBER", "AMOUNT",
            "REFUNDEDAMOUNT", "NAME", "TYPE", "VALUETYPE", "SETAMOUNT", "SETPERCENTAGE", "FEESTATUS",
            "ISREFUNDABLE"};
    }

    /**
     * Decimal amounts are stored as text through formatDecimal, and enums are stored by their key.
     * cursorToFee reverses both with parseDecimal and fromKey. getType, getValueType and
     * getFeeStatus are dereferenced for their key, so they must be set before this is called.
     */
    public ContentValues feeToValues(final long transactionNumber, final CartFee fee) {
        final long feeNumber = fee.getFeeNumber();
        final long parentFeeNumber = fee.getParentFeeNumber();
        final String amount = formatDecimal(fee.getAmount());
        final String refundedAmount = formatDecimal(fee.getRefundedAmount());
        final String name = fee.getName();
        final int tenderProgramTypeKey = fee.getType().key;
        final int valueTypeKey = fee.getValueType().key;
        final String setAmount = formatDecimal(fee.getSetAmount());
        final String setPercentage = formatDecimal(fee.getSetPercentage());
        final int status = fee.getFeeStatus().key;
        final boolean isRefundable = fee.isRefundable();

        final ContentValues values = new ContentValues();
        values.put("FEENUMBER", feeNumber);
        values.put("PARENTFEENUMBER", parentFeeNumber);
        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("AMOUNT", amount);
        values.put("REFUNDEDAMOUNT", refundedAmount);
        values.put("NAME", name);
        values.put("TYPE", tenderProgramTypeKey);
        values.put("VALUETYPE", valueTypeKey);
        values.put("SETAMOUNT", setAmount);
        values.put("SETPERCENTAGE", setPercentage);
        values.put("FEESTATUS", status);
        // Stored as a boolean value. On reading, the int column is turned back into a flag through
        // isFlagSet.
        values.put("ISREFUNDABLE", isRefundable);
        return values;
    }

    /**
     * Sets only the fields whose columns are present in the cursor, so any subset of getFeeColumns
     * can be read. Fields whose column is absent keep CartFee's defaults.
     */
    public CartFee cursorToFee(final Cursor cursor) {
        final CartFee fee = new CartFee();
        final String[] columns = cursor.getColumnNames();
        // Each column is matched by exact, case-sensitive name. An alias such as "_id" matches
        // none of the branches and is ignored.
        for (String column : columns) {
            if (column.equals("FEENUMBER")) {
                fee.setFeeNumber(cursor.getLong(cursor.getColumnIndex("FEENUMBER")));
            }
            else if (column.equals("PARENTFEENUMBER")) {
                fee.setParentFeeNumber(cursor.getLong(cursor.getColumnIndex("PARENTFEENUMBER")));
            }
            else if (column.equals("TRANSACTIONNUMBER")) {
                fee.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));
            }
            else if (column.equals("AMOUNT")) {
                fee.setAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("AMOUNT"))));
            }
            else if (column.equals("REFUNDEDAMOUNT")) {
                fee.setRefundedAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("REFUNDEDAMOUNT"))));
            }
            else if (column.equals("NAME")) {
                fee.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            }
            else if (column.equals("TYPE")) {
                fee.setType(TenderProgramType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPE"))));
            }
            else if (column.equals("VALUETYPE")) {
                fee.setValueType(TenderProgramValueType.fromKey(cursor.getInt(cursor.getColumnIndex("VALUETYPE"))));
            }
            else if (column.equals("SETAMOUNT")) {
                fee.setSetAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("SETAMOUNT"))));
            }
            else if (column.equals("SETPERCENTAGE")) {
                fee.setSetPercentage(parseDecimal(cursor.getString(cursor.getColumnIndex("SETPERCENTAGE"))));
            }
            else if (column.equals("FEESTATUS")) {
                fee.setFeeStatus(FeeStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("FEESTATUS"))));
            }
            else if (column.equals("ISREFUNDABLE")) {
                fee.setRefundable(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISREFUNDABLE"))));
            }
        }
        return fee;
    }

    public void insertBatch(final TxDbBatch batch) {
        if (batch == null) {
            throw new IllegalArgumentException("TxDbBatch can't be null");
        }

        synchronized (dbLock) {
            openDatabase();
            // Runs under dbLock. insertOrThrow raises an exception on a constraint failure instead
            // of returning -1. In that case onReset and reportDbError below are not reached.
            final ContentValues values = batchToContentValues(batch);

            database.insertOrThrow("BATCHES", null, values);
            onReset();
            reportDbError();
        }
    }

    /**
     * Returns true only when a batch row with this number existed and was updated. The revision
     * time is set to now, under the given user.
     */
    public boolean updateBatchNotificationType(final long batchNumber, final NotificationType notificationType, final int userId) {
        if (batchNumber <= 0 || notificationType == null || userId <= 0) {
            throw new IllegalArgumentException("invalid batchNumber/notificationType/userId");
        }

        synchronized (dbLock) {
            openDatabase();
            final String[] batchFilter = {String.valueOf(batchNumber)};
            final ContentValues values = new ContentValues();
            values.put("NOTIFICATIONTYPEID", notificationType.key);
            final Date dateTime = new Date();
            updateRevision(values, dateTime, userId);
            final int i = database.update("BATCHES", values, "BATCHNUMBER = ?", batchFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * The close time doubles as the revision time. After this the batch no longer counts as open
     * in getOpenBatch.
     */
    public boolean closeBatch(final long batchNumber, final Date closeDateTime, final int closeUserId) {
        if (batchNumber <= 0 || closeDateTime == null || closeUserId <= 0) {
            throw new IllegalArgumentException("invalid batchNumber/closeDateTime/userId: " + batchNumber + "/" + closeDateTime + "/" + closeUserId);
        }

        synchronized (dbLock) {
            openDatabase();
            final String[] batchFilter = {String.valueOf(batchNumber)};
            final ContentValues values = new ContentValues();
            values.put("CLOSEDATETIME", closeDateTime.getTime());
            values.put("CLOSEUSERID", closeUserId);
            updateRevision(values, closeDateTime, closeUserId);
            final int i = database.update("BATCHES", values, "BATCHNUMBER = ?", batchFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * Deletes every batch except the given one, skipping any batch that still holds transactions.
     * It returns how many rows were deleted, 0 when no other batch exists.
     */
    public int deleteBatchesExcept(final long excludeBatchNumber) {
        int totalDeleted = 0;
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = new String[]{"BATCHNUMBER"};
            final String[] filter = new String[]{String.valueOf(excludeBatchNumber)};
            final Cursor cursor = database.query("BATCHES", projection, "BATCHNUMBER != ?", filter, null, null, null);

            // An empty result returns 0 without touching BATCHES.
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
            }
            else {
                // Batch numbers are collected and the cursor is closed before any delete, so
                // deletes never run while this cursor is open on BATCHES.
                List<Long> batchNumbers = new ArrayList<Long>();
                if (cursor.getCount() > 0) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                batchNumbers.add(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));
                            } while (cursor.moveToNext());
                        }
                    }
                    catch (Exception ex) {
                        PosLogger.logThrowableWithTag(TAG, ex);
                    }
                }
                cursor.close();

                int deleted = 0;
                // batches that still hold transactions are kept
                for (Long otherBatchNumber : batchNumbers) {
                    if (!hasTransactionsInBatch(otherBatchNumber)) {
                        final String[] batchFilter = {String.valueOf(otherBatchNumber)};
                        deleted += database.delete("BATCHES", "BATCHNUMBER = ?", batchFilter);
                    }
                }

                onReset();

                // Errors are reported only when something was deleted.
                if (deleted > 0) {
                    reportDbError();
                }
                totalDeleted = deleted;
            }
        }

        return totalDeleted;
    }

    public TxDbBatch getOpenBatch() {
        TxDbBatch batch = null;
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = getBatchProjection();

            // An open batch is one with no CLOSEDATETIME. If several match, only the first row the
            // query returns is used.
            final Cursor cursor = database.query("BATCHES", projection, "CLOSEDATETIME IS NULL", null, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
            }
            else {
                try {
                    if (cursor.moveToFirst()) {
                        batch = cursorToBatch(cursor);
                        try {
                            // getBatchNotes takes dbLock again. Java monitors are reentrant, so
                            // this thread does not block on the lock it already holds. A failure
                            // while loading notes is only logged, and the batch is still returned
                            // without notes.
                            batch.setBatchNotes(getBatchNotes(batch.getBatchNumber()));
                        }
                        catch (Exception ex) {
                            PosLogger.logThrowableWithTag(TAG, ex);
                        }
                    }
                }
                catch (Exception ex) {
                    PosLogger.logThrowableWithTag(TAG, ex);
                }
                cursor.close();
                onReset();
            }
        }

        return batch;
    }

    public TxDbBatch getBatchByNumber(long batchNumber) {
        TxDbBatch batch = null;
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = getBatchProjection();
            final String[] batchFilter = {String.valueOf(batchNumber)};

            final Cursor cursor = database.query("BATCHES", projection, "BATCHNUMBER = ?", batchFilter, null, null, null);
            // Returns null when no batch has this number, or when reading the row fails.
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
            }
            else {
                try {
                    if (cursor.moveToFirst()) {
                        batch = cursorToBatch(cursor);

                        try {
                            // Passes false because the database was opened above and is reset
                            // after the batch cursor is closed.
                            batch.setBatchNotes(queryBatchNotes(batch.getBatchNumber(), false));
                        }
                        catch (Exception ex) {
                            PosLogger.logThrowableWithTag(TAG, ex);
                        }
                    }
                }
                catch (Exception ex) {
                    PosLogger.logThrowableWithTag(TAG, ex);
                }
                cursor.close();
                onReset();
            }
        }

        return batch;
    }

    public long getLastBatchNumber() {
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = new String[]{"BATCHNUMBER"};

            final Cursor cursor = database.query("BATCHES", projection, null, null, null, null, "BATCHNUMBER DESC");
            // Stays -1 when BATCHES is empty or the read fails. The cursor is sorted by
            // BATCHNUMBER descending, so the first row holds the highest number.
            long lastBatchNumber = -1;
            try {
                if (cursor.moveToFirst()) {
                    lastBatchNumber = cursorToBatch(cursor).getBatchNumber();
                }
            }
            catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
            }
            cursor.close();
            onReset();
            return lastBatchNumber;
        }
    }

    public void replaceBatchNotes(final long batchNumber, final List<TxDbNote> notes, final int userId) throws SQLException {
        if (batchNumber <= 0 || notes == null || userId <= 0) {
            throw new IllegalArgumentException("invalid batchNumber or List<TxDbBatchNote> can't be null or invalid userId");
        }

        // Runs under dbLock. The note delete, the inserts and the batch revision touch commit or
        // roll back together.
        synchronized (dbLock) {
            openDatabase();
            //begin db transaction
            try {
                database.beginTransaction();
                // The false flag means removeBatchNotes neither opens nor resets the database nor
                // reports, so the open transaction stays in control. It also touches the batch,
                // and touchBatch runs again below.
                removeBatchNotes(batchNumber, userId, false);
                for (TxDbNote note : notes) {
                    final ContentValues values = noteToContentValues(note);
                    database.insertOrThrow("BATCHNOTES", null, values);
                }
                touchBatch(batchNumber, userId);
                database.setTransactionSuccessful();
            }
            catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
                // Rethrown after logging, so the caller learns the notes were not replaced. The
                // finally block still ends the transaction and resets.
                throw ex;
            }
            finally {
                database.endTransaction();
                onReset();
                //end db transaction
            }

            reportDbError();
        }
    }

    /**
     * The delete, the batch touch and the error report happen under dbLock. removeBatchNotes opens
     * and resets the database itself because isDelete is true.
     */
    public void deleteBatchNotes(final long batchNumber, final int userId) {
        synchronized (dbLock) {
            removeBatchNotes(batchNumber, userId, true);
        }
    }

    public List<TxDbNote> getBatchNotes(long batchNumber) {
        synchronized (dbLock) {
            return queryBatchNotes(batchNumber, true);
        }
    }

    /**
     * manageDatabase false is for callers that have already opened the database and will reset it
     * themselves, as getBatchByNumber does while its batch cursor is still open.
     */
    private List<TxDbNote> queryBatchNotes(long batchNumber, boolean manageDatabase) {
        if (manageDatabase) {
            openDatabase();
        }
        final String[] projection = getNoteProjection();
        final String[] batchFilter = {String.valueOf(batchNumber)};
        final Cursor cursor =
            database.query("BATCHNOTES", projection, "BATCHNUMBER = ?", batchFilter, null, null, null);

        // Always returns a list, possibly empty or partial after a logged read error.
        List<TxDbNote> notes = new ArrayList<TxDbNote>();
        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        notes.add(cursorToNote(cursor));
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
            }
        }
        cursor.close();

        if (manageDatabase) {
            onReset();
        }

        return notes;
    }

    /**
     * isDelete true means a standalone call that opens, resets and reports by itself. False means
     * the caller already holds the open database, usually inside a transaction.
     */
    private void removeBatchNotes(long batchNumber, final int userId, boolean isDelete) {
        // Checked here because both the public delete and replaceBatchNotes pass through this
        // method.
        if (batchNumber <= 0) {
            throw new IllegalArgumentException("invalid batchNumber");
        }
        if (isDelete) {
            openDatabase();
        }

        final String[] batchFilter = {String.valueOf(batchNumber)};
        database.delete("BATCHNOTES", "BATCHNUMBER = ?", batchFilter);
        touchBatch(batchNumber, userId);

        if (isDelete) {
            onReset();
            reportDbError();
        }
    }

    /**
     * Sets only the revision time (now) and user on the batch row. It takes no lock and never
     * opens the database, so callers must already hold dbLock with the database open. It returns
     * false when no batch row matched.
     */
    private boolean touchBatch(final long batchNumber, final int userId) {
        if (batchNumber <= 0 || userId <= 0) {
            throw new IllegalArgumentException("invalid batchNumber/userId");
        }
        final String[] batchFilter = {String.valueOf(batchNumber)};
        final ContentValues values = new ContentValues();
        values.put("REVISIONDATETIME", new Date().getTime());
        values.put("REVISIONUSERID", userId);
        final int i = database.update("BATCHES", values, "BATCHNUMBER = ?", batchFilter);
        reportDbError();
        return i > 0;
    }

    /**
     * Runs under dbLock. insertOrThrow throws on a constraint failure, so a duplicate transfer
     * surfaces as an exception.
     */
    public void insertBatchTransfer(final TxDbBatchTransfer transfer) {
        if (transfer == null) {
            throw new IllegalArgumentException("TxDbBatchTransfer can't be null");
        }
        synchronized (dbLock) {
            openDatabase();
            final ContentValues values = transferToContentValues(transfer);

            database.insertOrThrow("BATCHTRANSFERS", null, values);
            onReset();
            reportDbError();
        }
    }

    /**
     * Returns an empty list, never null, when the batch has no transfers or reading fails partway
     * through. In that case only the transfers read so far are kept.
     */
    public List<TxDbBatchTransfer> getBatchTransfers(final long batchNumber) {
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = getTransferProjection();
            final String[] batchFilter = {String.valueOf(batchNumber)};

            final Cursor cursor =
                database.query("BATCHTRANSFERS", projection, "BATCHNUMBER = ?", batchFilter, null, null, null);
            List<TxDbBatchTransfer> transfers = new ArrayList<TxDbBatchTransfer>();
            if (cursor.getCount() > 0) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            transfers.add(cursorToTransfer(cursor));
                        } while (cursor.moveToNext());
                    }
                }
                catch (Exception ex) {
                    PosLogger.logThrowableWithTag(TAG, ex);
                }
            }
            cursor.close();
            onReset();

            return transfers;
        }
    }

    public void saveTransaction(final TxDbTransaction transaction, final List<CartObject> items, final List<CartTax> taxes,
        final List<TxDbTender> tenders, final List<CartFee> fees) throws SQLException {
        if (transaction == null) {
            throw new IllegalArgumentException("TxDbTransaction can't be null");
        }
        // Locks on the per-transaction named lock, not dbLock, so saves of different transactions
        // do not wait on each other or on batch work.
        synchronized (getNamedLock(transaction.getTransactionNumber())) {
            openDatabase();
            // The whole save is one database transaction. If any step throws,
            // setTransactionSuccessful is never reached and endTransaction in the finally block
            // rolls everything back, including the delete of the old rows.
            try {
                database.beginTransaction();
                // The stored copy is first removed and then written again in full, so a save
                // replaces the transaction rather than merging with it. The false flag keeps
                // deleteTransaction from opening or resetting the database inside this
                // transaction.
                deleteTransaction(transaction.getTransactionNumber(), false);
                final ContentValues values = toContentValues(transaction);
                database.insertOrThrow("TRANSACTIONS", null, values);
                if (transaction.getNotes() != null) {
                    insertNotes(transaction.getTransactionNumber(), transaction.getNotes());
                }

                if (tenders != null) {
                    for (final TxDbTender tender : tenders) {
                        insertTender(tender, false);
                    }
                }

                // Two passes over the same list: every item row is written before any discount
                // row, whatever order the cart holds them in. Objects that are neither item nor
                // discount are skipped.
                if (items != null) {
                    for (final CartObject objItem : items) {
                        if (objItem.isItem()) {
                            insertItem(transaction.getTransactionNumber(), objItem, transaction.getUserId());
                        }
                    }
                    for (final CartObject objItem : items) {
                        if (objItem.isDiscount()) {
                            insertDiscount(transaction.getTransactionNumber(), objItem, transaction.getUserId());
                        }
                    }
                }

                if (taxes != null) {
                    saveTaxes(transaction.getTransactionNumber(), taxes);
                }

                if (fees != null) {
                    for (final CartFee fee : fees) {
                        saveFee(transaction.getTransactionNumber(), fee);
                    }
                }

                // This runs before setTransactionSuccessful, so any error it raises still leads to
                // a rollback.
                reportDbError();
                database.setTransactionSuccessful();

            }
            catch (Exception exception) {
                PosLogger.logThrowableWithTag(TAG, exception);
                // The exception is logged and then rethrown, so callers still see the failure
                // after the rollback.
                throw exception;
            }
            finally {
                database.endTransaction();
                onReset();
            }
        }
    }

    public boolean updateTransactionServerFlags(final long transactionNumber, final boolean isTransactionOnServer, final long serverTransactionId,
        final boolean isSendReceiptEmail, final boolean isServerUpdateNeeded) {
        if (transactionNumber <= 0) {
            throw new IllegalArgumentException("Invalid transactionNumber");
        }
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();

            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.put("ISTRANSACTIONONSERVER", isTransactionOnServer);
            // A zero or negative id leaves the stored SERVERTRANSACTIONID unchanged instead of
            // overwriting it. The three flags are always written.
            if (serverTransactionId > 0) {
                values.put("SERVERTRANSACTIONID", serverTransactionId);
            }
            values.put("ISSENDRECEIPTEMAIL", isSendReceiptEmail);
            values.put("ISSERVERUPDATENEEDED", isServerUpdateNeeded);

            final int affectedRows =
                database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);

            onReset();
            reportDbError();
            return affectedRows > 0;
        }
    }

    public boolean updateTransactionError(final long transactionNumber, final String errorMessage,
        final TransactionRecordStatus recordStatus, final boolean isServerUpdateNeeded) {
        if (transactionNumber <= 0 || recordStatus == null) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or recordStatus");
        }
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();

            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            // A null or empty message clears the column to NULL, so a cleared error and a missing
            // one look the same.
            if (!TextUtils.isEmpty(errorMessage)) {
                values.put("ERRORMESSAGE", errorMessage);
            }
            else {
                values.putNull("ERRORMESSAGE");
            }
            values.put("RECORDSTATUSID", recordStatus.key);
            values.put("ISSERVERUPDATENEEDED", isServerUpdateNeeded);

            final int affectedRows =
                database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            onReset();
            reportDbError();
            return affectedRows > 0;
        }
    }

    /**
     * Unlike most updates here, this one and updateTransactionRevisionStatus neither open nor
     * reset the database. They run under the named lock only.
     */
    public boolean updateTransactionRevision(final long transactionNumber, final Date revisionDateTime, final int revisionUserId) {
        if (transactionNumber <= 0 || revisionDateTime == null || revisionUserId <= 0) {
            throw new IllegalArgumentException("invalid transactionNumber/revisionDateTime/revisionUserId");
        }

        synchronized (getNamedLock(transactionNumber)) {
            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);
            final int i = database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            reportDbError();
            return i > 0;
        }
    }

    public boolean updateTransactionRevisionStatus(final long transactionNumber, final Date revisionDateTime, final int revisionUserId,
        final TransactionRecordStatus recordStatus) {
        if (transactionNumber <= 0 || revisionDateTime == null || revisionUserId <= 0 || recordStatus == null) {
            throw new IllegalArgumentException("invalid transactionNumber/revisionDateTime/revisionUserId/recordStatus");
        }

        synchronized (getNamedLock(transactionNumber)) {
            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);
            values.put("RECORDSTATUSID", recordStatus.key);

            final int i = database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            reportDbError();
            return i > 0;
        }
    }

    /**
     * Changes only the record status. The revision fields are left untouched.
     */
    public boolean updateTransactionRecordStatus(final long transactionNumber, final TransactionRecordStatus recordStatus) {
        if (transactionNumber <= 0 || recordStatus == null) {
            throw new IllegalArgumentException("Invalid transactionNumber/recordStatus");
        }

        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.put("RECORDSTATUSID", recordStatus.key);

            final int i = database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * The three filter values must stay in the same order as the placeholders: record status,
     * status type, then the excluded number. The stored error message is cleared on every row that
     * matches.
     */
    public boolean markTransactionsReadyToUpload(long excludedTransactionNumber) {
        // marks in-progress transactions whose status type is not Pending, except the given one, as ready to upload
        synchronized (dbLock) {
            openDatabase();
            // The key of TransactionStatusType.Pending is compared with TRANSACTIONSTATUSTYPEID,
            // while the record status key is compared with RECORDSTATUSID.
            final String[] filter = {String.valueOf(TransactionRecordStatus.InProgress.key), String.valueOf(TransactionStatusType.Pending.key),
                String.valueOf(excludedTransactionNumber)};
            final ContentValues values = new ContentValues();
            values.putNull("ERRORMESSAGE");
            values.put("RECORDSTATUSID", TransactionRecordStatus.ReadyToUpload.key);
            final int i = database.update("TRANSACTIONS", values,
                "RECORDSTATUSID = ? AND TRANSACTIONSTATUSTYPEID != ? AND TRANSACTIONNUMBER != ?", filter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * There is no check on transactionNumber here. A number with no row simply updates nothing and
     * returns false.
     */
    public boolean markTransactionReadyToUpload(final long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.putNull("ERRORMESSAGE");
            values.put("RECORDSTATUSID", TransactionRecordStatus.ReadyToUpload.key);

            final int i = database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * Only transactionNumber and transactionStatusType are checked. revisionDateTime is
     * dereferenced without a check, so a null one throws NullPointerException.
     */
    public boolean updateTransactionStatusType(final long transactionNumber, final TransactionStatusType transactionStatusType,
        final Date revisionDateTime, final int revisionUserId) {
        if (transactionNumber <= 0 || transactionStatusType == null) {
            throw new IllegalArgumentException("Invalid transactionNumber/transactionStatusType");
        }

        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.put("TRANSACTIONSTATUSTYPEID", transactionStatusType.key);
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);

            final int i = database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * As above, revisionDateTime is dereferenced here, and so is recordStatus through its key.
     * Both must be non-null.
     */
    public boolean updateTransactionStatusAndRecord(final long transactionNumber, final TransactionStatusType transactionStatusType,
        final TransactionRecordStatus recordStatus, final Date revisionDateTime, final int revisionUserId) {
        if (transactionNumber <= 0 || transactionStatusType == null) {
            throw new IllegalArgumentException("Invalid transactionNumber/transactionStatusType");
        }
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            values.put("TRANSACTIONSTATUSTYPEID", transactionStatusType.key);
            values.put("RECORDSTATUSID", recordStatus.key);
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);

            final int i = database.update("TRANSACTIONS", values, "TRANSACTIONNUMBER = ?", transactionFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }
}
