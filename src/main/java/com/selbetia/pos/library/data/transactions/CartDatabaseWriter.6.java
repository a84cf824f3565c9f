package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionSortType;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartValues;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Data-access layer for the TRANSACTIONS table and its child rows. Work on a single transaction is
 * serialised on getNamedLock(transactionNumber), while queries that span many rows use the shared
 * dbLock. Each locked block pairs openDatabase() with onReset().
 */
public class CartDatabaseWriter extends TransactionsDao {

    private static final String TAG = CartDatabaseWriter.class.getName();

    /**
     * Overwrites every total and both status columns of one transaction row. It returns false when
     * no row has that number, so a caller can tell a missing transaction from a successful write.
     */
    public boolean updateTotals(long transactionNumber,
                                BigDecimal totalPaid,
                                BigDecimal totalTips,
                                BigDecimal totalChange,
                                BigDecimal grandTotal,
                                BigDecimal totalDue,
                                TransactionStatusType transactionStatusType,
                                TransactionRecordStatus transactionRecordStatus,
                                BigDecimal totalFees,
                                Date revisionDateTime,
                                int revisionUserId) {
        // Numbers and user ids must be positive, and the listed amounts, date and status type must
        // be non-null. Anything else fails here, before the database is touched.
        if (transactionNumber <= 0 ||
                totalPaid == null ||
                totalTips == null ||
                totalChange == null ||
                grandTotal == null ||
                totalDue == null ||
                revisionDateTime == null ||
                revisionUserId <= 0 || transactionStatusType == null) {
            throw new IllegalArgumentException("Invalid transactionNumber/totalPaid/totalTips/totalChange/grandTotal/totalDue/revisionDateTime/revisionUserId/transactionStatusType");
        }
        // Takes the per-transaction lock, so writes to different transactions do not block each
        // other.
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            String where = "TRANSACTIONNUMBER = ?";
            String[] whereArgs = new String[]{String.valueOf(transactionNumber)};
            ContentValues values = new ContentValues();
            values.put("TOTALPAID", CurrencyFormatter.toDbValue(totalPaid));
            values.put("TOTALTIPS", CurrencyFormatter.toDbValue(totalTips));
            values.put("TOTALCHANGE", CurrencyFormatter.toDbValue(totalChange));
            values.put("GRANDTOTAL", CurrencyFormatter.toDbValue(grandTotal));
            values.put("TOTALDUE", CurrencyFormatter.toDbValue(totalDue));
            values.put("TRANSACTIONSTATUSTYPEID", transactionStatusType.key);
            values.put("RECORDSTATUSID", transactionRecordStatus.key);
            values.put("TOTALFEES", CurrencyFormatter.toDbValue(totalFees));
            // Dates are stored as epoch milliseconds. The date range filters in queryWithFilter
            // compare against this same unit.
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);
            final int updated = database.update(
                    "TRANSACTIONS", values, where, whereArgs);
            // onReset() is reached whatever the update count, so the session opened above is
            // always closed again.
            onReset();
            reportDbError();
            return updated > 0;
        }
    }

    /**
     * A narrower form of updateTotals that leaves TOTALDUE, TOTALFEES and both status columns
     * untouched. Use it when only payment amounts change.
     */
    public boolean updatePaymentTotals(long transactionNumber,
                                       BigDecimal totalPaid,
                                       BigDecimal totalTips,
                                       BigDecimal totalChange,
                                       BigDecimal grandTotal,
                                       Date revisionDateTime,
                                       int revisionUserId) {
        if (transactionNumber <= 0 ||
                totalPaid == null ||
                totalTips == null ||
                totalChange == null ||
                grandTotal == null ||
                revisionDateTime == null ||
                revisionUserId <= 0) {
            throw new IllegalArgumentException("Invalid transactionNumbertotalPaidtotalTipstotalChange/grandTotal/revisionDateTime/revisionUserId");
        }
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            String where = "TRANSACTIONNUMBER = ?";
            String[] whereArgs = new String[]{String.valueOf(transactionNumber)};
            ContentValues values = new ContentValues();
            values.put("TOTALPAID", CurrencyFormatter.toDbValue(totalPaid));
            values.put("TOTALTIPS", CurrencyFormatter.toDbValue(totalTips));
            values.put("TOTALCHANGE", CurrencyFormatter.toDbValue(totalChange));
            values.put("GRANDTOTAL", CurrencyFormatter.toDbValue(grandTotal));
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);
            final int updated = database.update(
                    "TRANSACTIONS", values, where, whereArgs);
            onReset();
            reportDbError();
            return updated > 0;
        }
    }

    /**
     * Holds the transaction's lock and lets deleteTransaction open and close the session itself.
     */
    public boolean removeTransaction(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            return deleteTransaction(transactionNumber, true);
        }
    }

    /**
     * Purges rows marked Historical whose transaction and record creation times are both older
     * than the thresholds. excludedNumber is never deleted, even when it matches the rest of the
     * filter.
     */
    public int deleteHistorical(Date transactionAgeThreshold, Date recordAgeThreshold, long excludedNumber) {
        if (transactionAgeThreshold == null || recordAgeThreshold == null) {
            throw new IllegalArgumentException("transactionAgeThreshold/recordAgeThreshold cannot be null");
        }
        // This touches many transactions, so it uses the shared dbLock rather than a named lock.
        synchronized (dbLock) {
            openDatabase();
            // The time comparisons are strict, so a row created exactly at a threshold survives.
            String where = "RECORDSTATUSID = ? AND CREATIONDATETIME < ? AND RECORDCREATIONDATETIME < ? AND TRANSACTIONNUMBER != ?";
            String[] whereArgs = new String[]{
                    String.valueOf(TransactionRecordStatus.Historical.key),
                    String.valueOf(transactionAgeThreshold.getTime()),
                    String.valueOf(recordAgeThreshold.getTime()),
                    String.valueOf(excludedNumber)
            };
            final int deleted = database.delete(
                    "TRANSACTIONS",
                    where,
                    whereArgs);
            onReset();
            // reportDbError() is only called when something was actually removed.
            if (deleted > 0) {
                reportDbError();
            }
            return deleted;
        }
    }

    /**
     * Returns -1 for a null cursor. The cursor must already be positioned on a row.
     */
    public long getTransactionNumber(Cursor cursor) {
        if (cursor == null)
            return -1;
        return cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
    }

    /**
     * True when another in-progress transaction exists besides the active one. Open refunds and
     * pending transactions do not count.
     */
    public boolean hasOtherTransactions(long activeTransactionNumber) {
        synchronized(dbLock) {
            openDatabase();
            Cursor cursor = query(
                    "TRANSACTIONS",
                    new String[]{"TRANSACTIONNUMBER"},
                    "TRANSACTIONNUMBER != ? AND RECORDSTATUSID = ? AND TRANSACTIONTYPEID != ? AND TRANSACTIONSTATUSTYPEID != ?",
                    new String[] {String.valueOf(activeTransactionNumber), String.valueOf(TransactionRecordStatus.InProgress.key), String.valueOf(TransactionType.OpenRefund.key), String.valueOf(TransactionStatusType.Pending.key)},
                    null,
                    null,
                    null,
                    null);
            int count = cursor.getCount();
            cursor.close();
            onReset();
            return count > 0;
        }
    }

    /**
     * Reports whether the given batch has work to upload. Passing -1 checks every batch.
     */
    public boolean hasTransactionsToUpload(long batchNumber) {
        synchronized (dbLock) {
            openDatabase();
            Cursor cursor = queryToUpload(batchNumber);
            int count = cursor.getCount();
            cursor.close();
            onReset();
            return count > 0;
        }
    }

    public Cursor queryAllToUpload() {
        return queryToUpload(-1);
    }

    /**
     * -1 is a sentinel that drops the batch filter entirely. A row qualifies when it is
     * ReadyToUpload or flagged for a server update. In the batched form the OR is parenthesised,
     * so the batch filter applies to both conditions.
     */
    public Cursor queryToUpload(long batchNumber) {
        String[] projection = new String[]{"TRANSACTIONNUMBER"};
        String selection;
        String[] selectionArgs;
        if (batchNumber != -1) {
            selection = "BATCHNUMBER = ? AND (RECORDSTATUSID = ? OR ISSERVERUPDATENEEDED = ?)";
            selectionArgs = new String[]{String.valueOf(batchNumber), String.valueOf(TransactionRecordStatus.ReadyToUpload.key), "1"};
        }
        else {
            selection = "RECORDSTATUSID = ? OR ISSERVERUPDATENEEDED = ?";
            selectionArgs = new String[]{String.valueOf(TransactionRecordStatus.ReadyToUpload.key), "1"};
        }
        // Takes no lock and does not open or close the database. The caller owns the returned
        // cursor and must close it.
        return query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null, null);
    }

    public Cursor queryByBatch(long batchNumber) {
        return query("TRANSACTIONS", getTransactionProjection(), "BATCHNUMBER = ?", new String[]{String.valueOf(batchNumber)}, null, null, null, null);
    }

    /**
     * Builds an AND-joined selection from every filter set on the query. Values are appended to
     * selectionArgs in exactly the order their "?" placeholders are written, so reordering one
     * block without its args would shift every later binding. Filters that are null, empty, zero
     * or negative are ignored. The caller must close the returned cursor.
     */
    public Cursor queryWithFilter(TransactionQuery transactionQuery, long activeTransactionNumber) {

        String[] projection = getTransactionProjection();

        String selection = "";
        List<String> selectionArgs = new ArrayList<>();

        if (transactionQuery.getRecordStatuses() != null && transactionQuery.getRecordStatuses().size() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // One placeholder is emitted per list entry. For example, three record statuses
            // produce "RECORDSTATUSID IN (?,?,?)".
            selection += "RECORDSTATUSID IN (" + TextUtils.join(",", Collections.nCopies(transactionQuery.getRecordStatuses().size(), "?")) + ")";
            for (TransactionRecordStatus transactionRecordStatus : transactionQuery.getRecordStatuses()) {
                selectionArgs.add(String.valueOf(transactionRecordStatus.key));
            }
        }

        if (transactionQuery.getTransactionStatusTypes() != null && transactionQuery.getTransactionStatusTypes().size() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "TRANSACTIONSTATUSTYPEID IN (" + TextUtils.join(",", Collections.nCopies(transactionQuery.getTransactionStatusTypes().size(), "?")) + ")";
            for (TransactionStatusType transactionStatusType : transactionQuery.getTransactionStatusTypes()) {
                selectionArgs.add(String.valueOf(transactionStatusType.key));
            }
        }

        if (transactionQuery.getTransactionTypes() != null && transactionQuery.getTransactionTypes().size() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "TRANSACTIONTYPEID IN (" + TextUtils.join(",", Collections.nCopies(transactionQuery.getTransactionTypes().size(), "?")) + ")";
            for (TransactionType transactionType : transactionQuery.getTransactionTypes()) {
                selectionArgs.add(String.valueOf(transactionType.key));
            }
        }

        // Start and end are both inclusive and compare epoch milliseconds. Setting both gives a
        // closed range on completion time.
        if (transactionQuery.getStartDateTime() != null) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "COMPLETIONDATETIME >= ?";
            selectionArgs.add(String.valueOf(transactionQuery.getStartDateTime().getTime()));
        }

        if (transactionQuery.getEndDateTime() != null) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "COMPLETIONDATETIME <= ?";
            selectionArgs.add(String.valueOf(transactionQuery.getEndDateTime().getTime()));
        }

        if (transactionQuery.getTransactionBatchNumber() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "BATCHNUMBER = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getTransactionBatchNumber()));
        }

        if (transactionQuery.getBatchOrderNumber() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "BATCHORDERNUMBER = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getBatchOrderNumber()));
        }

        // The active transaction is always excluded from the results
        if (transactionQuery.getTransactionNumber() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // This is a substring match. For example, 12 matches transaction numbers 12, 112 and
            // 1203.
            selection += "TRANSACTIONNUMBER LIKE ?";
            selectionArgs.add("%" + String.valueOf(transactionQuery.getTransactionNumber()) + "%");

            // The LIKE clause was just appended, so the selection is never empty here and the
            // joining AND is added unconditionally.
            selection += " AND ";

            selection += "TRANSACTIONNUMBER != ?";
            selectionArgs.add(String.valueOf(activeTransactionNumber));
        } else {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "TRANSACTIONNUMBER != ?";
            selectionArgs.add(String.valueOf(activeTransactionNumber));
        }

        if (transactionQuery.getTransactionId() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "SERVERTRANSACTIONID = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getTransactionId()));
        }

        if (transactionQuery.getRegisterId() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "REGISTERID = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getRegisterId()));
        }

        if (transactionQuery.getUserId() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "USERID = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getUserId()));
        }

        if (transactionQuery.isUnprintedItemsFlag()) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // Selects rows whose ITEMSNOTPRINTED value is anything other than 0.
            selection += "ITEMSNOTPRINTED != ?";
            selectionArgs.add(String.valueOf(0));
        }

        if (transactionQuery.isOrderAheadFlag()) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "ISORDERAHEAD = ?";
            // This block only runs when the flag is true, so the bound value is always 1. A false
            // flag means no filtering on order-ahead, not a match on 0.
            selectionArgs.add(String.valueOf(transactionQuery.isOrderAheadFlag() ? 1 : 0));
        }

        // A scanned code can match the receipt identifier or the offline order number. The whole
        // group is wrapped in parentheses so its ORs do not escape the surrounding ANDs.
        if (!TextUtils.isEmpty(transactionQuery.getScannedSearchQuery())) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "(";
            selection += "RECEIPTIDENTIFIER = ?";
            selectionArgs.add(transactionQuery.getScannedSearchQuery());

            // The batch order number is only compared when the text is all digits. For example,
            // "0042" is bound as 42.
            if (transactionQuery.getScannedSearchQuery().matches("\\d+")) {
                long batchOrderNumber = Long.parseLong(transactionQuery.getScannedSearchQuery());
                selection += " OR ";
                selection += "BATCHORDERNUMBER = ?";
                selectionArgs.add(String.valueOf(batchOrderNumber));
            }

            selection += " OR ";
            selection += "OFFLINEORDERNUMBER = ?";
            selectionArgs.add(transactionQuery.getScannedSearchQuery());
            selection += ")";
        }

        // A manual number matches either the transaction number or the batch order number, exactly
        // rather than as a substring.
        if (transactionQuery.getManualSearchQuery() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "(";
            selection += "TRANSACTIONNUMBER = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getManualSearchQuery()));
            selection += " OR ";
            selection += "BATCHORDERNUMBER = ?";
            selectionArgs.add(String.valueOf(transactionQuery.getManualSearchQuery()));
            selection += ")";
        }

        // Any sort type not listed here, including null, falls back to newest completion first.
        String sortOrder = transactionQuery.getSortType() == TransactionSortType.CreationAsc ? "CREATIONDATETIME ASC" :
                transactionQuery.getSortType() == TransactionSortType.CreationDesc ? "CREATIONDATETIME DESC" :
                        transactionQuery.getSortType() == TransactionSortType.RevisionAsc ? "REVISIONDATETIME ASC" :
                                transactionQuery.getSortType() == TransactionSortType.RevisionDesc ? "REVISIONDATETIME DESC" :
                                        transactionQuery.getSortType() == TransactionSortType.CompletionAsc ? "COMPLETIONDATETIME ASC" :
                                                transactionQuery.getSortType() == TransactionSortType.CompletionDesc ? "COMPLETIONDATETIME DESC" :
                                                        transactionQuery.getSortType() == TransactionSortType.BatchOrderNumberAsc ? "BATCHORDERNUMBER ASC" :
                                                                transactionQuery.getSortType() == TransactionSortType.BatchOrderNumberDesc ? "BATCHORDERNUMBER DESC" :
                                                                        "COMPLETIONDATETIME DESC";

        Cursor cursor = query("TRANSACTIONS", projection, selection, selectionArgs.toArray(new String[selectionArgs.size()]),
                null, null, sortOrder, null);
        return cursor;
    }

    public boolean exists(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            String[] projection = new String[]{"TRANSACTIONNUMBER"};
            String selection = "TRANSACTIONNUMBER = ?";
            String[] selectionArgs = new String[]{String.valueOf(transactionNumber)};
            Cursor cursor = database.query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            onReset();
            return count > 0;
        }
    }

    /**
     * Returns null when the row is missing or the read fails. Read errors are logged, not thrown.
     */
    public Date getRevisionDateTime(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            String[] projection = new String[]{"REVISIONDATETIME"};
            String selection = "TRANSACTIONNUMBER = ?";
            String[] selectionArgs = new String[]{String.valueOf(transactionNumber)};
            Cursor cursor = database.query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
                return null;
            }
            // A read failure is logged and the method still returns null, so callers see the same
            // result as a missing row.
            Date receiptDate = null;
            try {
                if (cursor.moveToFirst()) {
                    receiptDate = toDate(cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME")));
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            cursor.close();
            onReset();
            return receiptDate;
        }
    }

    /**
     * Same contract as getRevisionDateTime, applied to the claim time.
     */
    public Date getClaimDateTime(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            String[] projection = new String[]{"CLAIMDATETIME"};
            String selection = "TRANSACTIONNUMBER = ?";
            String[] selectionArgs = new String[]{String.valueOf(transactionNumber)};
            Cursor cursor = database.query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
                return null;
            }
            Date receiptDate = null;
            try {
                if (cursor.moveToFirst()) {
                    receiptDate = toDate(cursor.getLong(cursor.getColumnIndex("CLAIMDATETIME")));
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            cursor.close();
            onReset();
            return receiptDate;
        }
    }

    /**
     * Assembles the whole cart under one lock so its pieces are read consistently. Items are
     * placed before discounts in the cart-object list. Returns null when the transaction does not
     * exist.
     */
    public CartValues loadCartValues(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            CartValues cartValues = null;
            TxDbTransaction transaction = loadTransaction(transactionNumber, null);
            if (transaction != null) {
                cartValues = new CartValues();
                cartValues.setTransaction(transaction);
                cartValues.setTenders(loadTenders(transactionNumber));
                List<CartObject> cartObjects = new ArrayList<CartObject>();
                cartObjects.addAll(loadItems(transactionNumber));
                cartObjects.addAll(loadDiscounts(transactionNumber));
                cartValues.setCartObjects(cartObjects);
                cartValues.setCartTaxes(loadTaxes(transactionNumber));
                cartValues.setCartFees(loadFees(transactionNumber));
            }
            onReset();
            return cartValues;
        }
    }

    public TxDbTransaction getTransaction(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            TxDbTransaction transaction = loadTransaction(transactionNumber, null);
            onReset();
            return transaction;
        }
    }

    /**
     * Returns -1 when no row has that receipt identifier. When several rows match, the first one
     * returned is used.
     */
    public long getNumberByReceiptIdentifier(String receiptIdentifier) {
        synchronized (dbLock) {
            openDatabase();
            String[] projection = new String[]{"TRANSACTIONNUMBER"};
            String selection = "RECEIPTIDENTIFIER = ?";
            String[] selectionArgs = new String[]{receiptIdentifier};
            Cursor cursor = database.query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
                return -1;
            }
            long transactionNumber = -1;
            try {
                if (cursor.moveToFirst()) {
                    transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            cursor.close();
            onReset();
            return transactionNumber;
        }
    }

    /**
     * -1 means any batch. The caller must already hold the lock and have the database open.
     */
    private boolean hasTransactionsInBatch(long batchNumber) {
        String[] projection = new String[]{"TRANSACTIONNUMBER"};
        String selection = null;
        String[] selectionArgs = null;
        if (batchNumber != -1) {
            selection = "BATCHNUMBER = ?";
            selectionArgs = new String[]{String.valueOf(batchNumber)};
        }
        Cursor cursor = query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * A non-empty receiptIdentifier takes precedence over transactionNumber. The notes, however,
     * are always looked up by transactionNumber. The caller must hold the lock and have the
     * database open.
     */
    private TxDbTransaction loadTransaction(long transactionNumber, String receiptIdentifier) {
        String[] projection = getTransactionProjection();
        String selection;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(receiptIdentifier)) {
            selection = "RECEIPTIDENTIFIER = ?";
            selectionArgs = new String[]{receiptIdentifier};
        }
        else {
            selection = "TRANSACTIONNUMBER = ?";
            selectionArgs = new String[]{String.valueOf(transactionNumber)};
        }
        Cursor cursor = database.query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        TxDbTransaction transaction = null;
        try {
            if (cursor.moveToFirst()) {
                transaction = readTransaction(cursor);
                transaction.setNotes(queryNotes(transactionNumber, false));
            }
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }
        cursor.close();
        return transaction;
    }

    // When createTransaction is set, the database session is opened and closed here
    private boolean deleteTransaction(long transactionNumber, boolean createTransaction) {
        if (createTransaction) {
            openDatabase();
        }
        String where = "TRANSACTIONNUMBER = ?";
        String[] whereArgs = new String[]{String.valueOf(transactionNumber)};
        final int result = database.delete("TRANSACTIONS", where, whereArgs);
        if (createTransaction) {
            onReset();
            reportDbError();
        }
        // Returns true only when a row was actually deleted.
        return result > 0 ? true : false;
    }

    /**
     * The row is stamped with the current time and user before it is converted. The ITEMS row is
     * written before its MODIFIERS rows, which are keyed by the item's number. Any failed insert
     * throws SQLException.
     */
    private void insertItem(long transactionNumber, CartObject cartItem, int userId) throws SQLException {
        if (transactionNumber <= 0 || cartItem == null || !cartItem.isItem()) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or CartItem can't be null or isn't Item");
        }

        // Creation and revision times come from two separate Date calls, so they can differ by a
        // millisecond.
        cartItem.setCreationDateTime(new Date().getTime());
        cartItem.setCreationUserId(userId);
        cartItem.setRevisionDateTime(new Date().getTime());
        cartItem.setRevisionUserId(userId);

        ContentValues values = toItemValues(transactionNumber, cartItem);
        database.insertOrThrow("ITEMS", null, values);

        CartItem item = cartItem.getCartItem();
        long itemNumber = item.getItemNumber();
        if (item.getModifiers() != null && item.getModifiers().size() > 0) {
            for (CartItemModifier modifier : item.getModifiers()) {
                values = toModifierValues(itemNumber, modifier);
                database.insertOrThrow("MODIFIERS", null, values);
            }
        }
    }

    /**
     * Public entry point for rewriting tender associations under the transaction's lock. Existing
     * rows for replacedDiscountNumber are deleted first.
     */
    public void saveTenderAssociations(long number, long replacedDiscountNumber, List<Long> parentDiscountNumbers, List<Long> discountNumbers, List<Long> tenderNumbers, List<BigDecimal> appliedAmounts) {
        synchronized (getNamedLock(number)) {
            openDatabase();
            replaceTenderAssociations(replacedDiscountNumber, parentDiscountNumbers, discountNumbers, tenderNumbers, appliedAmounts);
            onReset();
        }
    }

    /**
     * All four null checks guard fields that the conversion and association steps below
     * dereference.
     */
    private void insertDiscount(long transactionNumber, CartObject cartObject, int userId) throws SQLException {
        if (transactionNumber <= 0 || cartObject == null || cartObject.getCartDiscount() == null || cartObject.getCartDiscount().getType() == null || cartObject.getCartDiscount().getLevelType() == null) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or CartItem/CartDiscount/Type/LevelType can't be null");
        }

        cartObject.setCreationDateTime(new Date().getTime());
        cartObject.setCreationUserId(userId);
        cartObject.setRevisionDateTime(new Date().getTime());
        cartObject.setRevisionUserId(userId);

        ContentValues values = toDiscountValues(transactionNumber, cartObject);
        database.insertOrThrow("DISCOUNTS", null, values);
        final long discountNumber = cartObject.getCartDiscount().getDiscountNumber();
        // The discount row is inserted first, and then its item and tender links are replaced.
        // This keeps the association tables in step with the discount's current lists.
        replaceItemAssociations(
                discountNumber,
                cartObject.getCartDiscount().getParentItemDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedItemDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedItemNumbers(),
                cartObject.getCartDiscount().getAssociatedItemDiscountAmounts());

        replaceTenderAssociations(
                discountNumber,
                cartObject.getCartDiscount().getParentTenderDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedTenderDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedTenderNumbers(),
                cartObject.getCartDiscount().getAssociatedTenderDiscountAmounts());

    }

    /**
     * Delete-then-insert: every existing row for this discount is removed before the new set is
     * written. With null number lists the discount ends up with no associations.
     */
    private void replaceItemAssociations(long discountNumber, List<Long> parentDiscountNumbers, List<Long> discountNumbers, List<Long> itemNumbers, List<BigDecimal> appliedAmounts) {
        if (discountNumber <= 0) {
            throw new IllegalArgumentException("Invalid discountNumber");
        }
        String where = "DISCOUNTNUMBER = ?";
        String[] whereArgs = new String[]{String.valueOf(discountNumber)};
        database.delete("DISCOUNTITEMASSNS", where, whereArgs);
        ContentValues values = null;
        if (discountNumbers != null && itemNumbers != null) {
            // The lists are parallel and indexed by position. Entry i of discountNumbers,
            // itemNumbers and appliedAmounts describes one row.
            for (int i = 0; i < discountNumbers.size(); i++) {
                values = new ContentValues();
                values.put("ITEMDISCOUNTNUMBER", discountNumbers.get(i));
                // Parent numbers are written only when their list has the same length as
                // discountNumbers. Otherwise that column is left out.
                if (parentDiscountNumbers != null && parentDiscountNumbers.size() == discountNumbers.size()) {
                    values.put("PARENTITEMDISCOUNTNUMBER", parentDiscountNumbers.get(i));
                }
                values.put("DISCOUNTNUMBER", discountNumber);
                values.put("ITEMNUMBER", itemNumbers.get(i));
                if (appliedAmounts != null) {
                    values.put("AMOUNT", formatDecimal(appliedAmounts.get(i)));
                }
                else {
                    // A null amount list stores an explicit NULL for every row, not zero.
                    values.putNull("AMOUNT");
                }
                database.insertOrThrow("DISCOUNTITEMASSNS", null, values);
            }
        }
    }

    /**
     * Mirrors replaceItemAssociations for tender links: existing rows are deleted, then one row is
     * inserted per position across the parallel lists.
     */
    private void replaceTenderAssociations(long discountNumber, List<Long> parentDiscountNumbers, List<Long> discountNumbers, List<Long> tenderNumbers, List<BigDecimal> appliedAmounts) {
        if (discountNumber <= 0) {
            throw new IllegalArgumentException("Invalid discountNumber");
        }
        String where = "DISCOUNTNUMBER = ?";
        String[] whereArgs = new String[]{String.valueOf(discountNumber)};
        database.delete("DISCOUNTTENDERASSNS", where, whereArgs);
        ContentValues values = null;
        if (discountNumbers != null && tenderNumbers != null) {
            for (int i = 0; i < discountNumbers.size(); i++) {
                values = new ContentValues();
                values.put("TENDERDISCOUNTNUMBER", discountNumbers.get(i));
                if (parentDiscountNumbers != null && parentDiscountNumbers.size() == discountNumbers.size()) {
                    values.put("PARENTTENDERDISCOUNTNUMBER", parentDiscountNumbers.get(i));
                }
                values.put("DISCOUNTNUMBER", discountNumber);
                values.put("TENDERNUMBER", tenderNumbers.get(i));
                if (appliedAmounts != null) {
                    values.put("AMOUNT", formatDecimal(appliedAmounts.get(i)));
                }
                else {
                    values.putNull("AMOUNT");
                }
                database.insertOrThrow("DISCOUNTTENDERASSNS", null, values);
            }
        }
    }
}
