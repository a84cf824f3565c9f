package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Writes and reads transaction tax, note, tender and fee rows in the local database.
public class CartDatabaseWriter extends TransactionsDao {
    private static final String TAG = CartDatabaseWriter.class.getName();

    /**
     * Loads and returns a List of CartTax associated with the given transaction number.
     */
    private List<CartTax> loadTaxes(long transactionNumber) {
        List<CartTax> taxes;
        String[] projection = modifierProjection();
        String[] selectionArgs = {String.valueOf(transactionNumber)};

        Cursor cursor = database.query("TAXES",
                projection,
                "TRANSACTIONNUMBER = ?", selectionArgs, null, null, null);

        taxes = new ArrayList<CartTax>();
        // A row that fails to convert is logged and ends the loop; taxes read before it are still
        // returned. Each tax's associations are loaded while this cursor is still open.
        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CartTax t = cursorToTax(cursor);
                        loadTaxAssociations(t);
                        taxes.add(t);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
        cursor.close();
        return taxes;
    }

    /**
     * Saves the given List of CartTax.
     */
    private void saveTaxes(long transactionNumber, List<CartTax> taxes) throws SQLException {
        // Every stored tax row for this transaction is deleted before the list is re-inserted, so
        // this is a full replace, not a merge. An empty list therefore clears all taxes.
        // Association rows in TAXITEMASSNS are not deleted here.
        if (transactionNumber <= 0)
            throw new IllegalArgumentException("Invalid transactionNumber");
        String[] selectionArgs = {String.valueOf(transactionNumber)};
        database.delete("TAXES", "TRANSACTIONNUMBER = ?", selectionArgs);

        for (CartTax t : taxes) {
            ContentValues taxValues = toTaxValues(transactionNumber, t);
            database.insertOrThrow("TAXES", null, taxValues);

            // insert the tax's item associations
            insertTaxAssociations(t.getTaxNumber(), t.getParentItemTaxNumbers(), t.getAssociatedItemTaxNumbers(),
                    t.getAssociatedItemNumbers(), t.getAssociatedItemTaxAmounts());
        }
    }

    /**
     * Loads and associates the given CartTax from the join table found in Sqlite.
     */
    private void loadTaxAssociations(CartTax tax) {
        String[] projection = {"ITEMTAXNUMBER", "PARENTITEMTAXNUMBER", "ITEMNUMBER", "AMOUNT"};
        String[] selectionArgs = {String.valueOf(tax.getTaxNumber())};

        Cursor cursor = database.query("TAXITEMASSNS", projection,
                "TAXNUMBER = ?", selectionArgs, null, null, null);

        // The cursor must be closed on this early exit too; a tax with no join rows keeps its
        // association lists unchanged.
        if(cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        // A failure on any row is logged and the rest are skipped, so the tax may end up with only
        // some of its associations rather than none.
        try {
            if (cursor.moveToFirst()) {
                do {
                    long itemTaxNumber = cursor.getLong(cursor.getColumnIndex("ITEMTAXNUMBER"));
                    long itemNbr = cursor.getLong(cursor.getColumnIndex("ITEMNUMBER"));
                    String amountStr = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                    tax.addAssociatedItemTaxNumber(itemTaxNumber);
                    tax.addAssociatedItemNumber(itemNbr);
                    tax.addAssociatedItemTaxAmount(parseDecimal(amountStr));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }
        cursor.close();
    }

    /**
     * Inserts the item associations of the given tax number.
     */
    private void insertTaxAssociations(long taxNumber,
                                       List<Long> parentItemTaxNumbers,
                                       List<Long> itemTaxNumbers,
                                       List<Long> itemNumbers,
                                       List<BigDecimal> amounts) throws SQLException {
        // If either the item tax number list or the item number list is null, no associations are
        // written at all.
        if(itemTaxNumbers == null  || itemNumbers == null)
            return;

        // The item tax number list sets the row count. The item number list and a non-null amount
        // list are indexed in step with it, so each must be at least as long or get() throws
        // partway through and leaves earlier rows inserted.
        for(int i = 0; i < itemTaxNumbers.size(); ++i) {
            ContentValues values = new ContentValues();
            values.put("ITEMTAXNUMBER", itemTaxNumbers.get(i));
            // The parent number is written only when its list is exactly as long as the item tax
            // number list. Otherwise the column is left unset for every row rather than risk
            // pairing the wrong entries by index.
            if(parentItemTaxNumbers != null && parentItemTaxNumbers.size() == itemTaxNumbers.size())
                values.put("PARENTITEMTAXNUMBER", parentItemTaxNumbers.get(i));
            values.put("TAXNUMBER", taxNumber);
            values.put("ITEMNUMBER", itemNumbers.get(i));
            // A null amount list stores SQL NULL in AMOUNT for every association. A non-null list
            // is formatted entry by entry.
            if(amounts != null)
                values.put("AMOUNT", formatDecimal(amounts.get(i)));
            else
                values.putNull("AMOUNT");

            database.insertOrThrow("TAXITEMASSNS", null, values);
        }
    }

    /**
     * Updates the TRANSACTIONNOTES table.
     */
    public void saveNotes(long transactionNumber, List<TxDbNote> notes) throws SQLException {
        // The per-transaction lock keeps the delete and re-insert from interleaving with other
        // reads or writes on the same transaction.
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();
            try {
                // The delete and all inserts run in one database transaction. If any insert
                // throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
                // the old notes stay intact.
                this.database.beginTransaction();
                insertNotes(transactionNumber, notes);
                this.database.setTransactionSuccessful();
            } catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
                // The exception is rethrown after logging; the finally block still ends the
                // transaction and resets the database first.
                throw ex;
            } finally {
                this.database.endTransaction();
                this.onReset();
            }
            // This runs only when no exception escaped.
            reportDbError();
        }
    }

    /**
     * Returns a list of notes associated with the transaction number.
     */
    public List<TxDbNote> getNotes(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            return queryNotes(transactionNumber, true);
        }
    }

    private List<TxDbNote> queryNotes(long transactionNumber, boolean reset) {
        // When reset is false the caller has already opened the database and is responsible for
        // resetting it afterwards.
        if(reset)
            this.openDatabase();
        String[] projection = noteProjection();
        String[] selectionArgs = {String.valueOf(transactionNumber)};

        Cursor cursor = database.query("TRANSACTIONNOTES",
                projection,
                "TRANSACTIONNUMBER = ?", selectionArgs, null, null, null);
        List<TxDbNote> notes = new ArrayList<TxDbNote>();
        if(cursor.getCount() > 0) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        notes.add(cursorToNote2(cursor));
                    } while(cursor.moveToNext());
                }
            } catch(Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
            }
        }
        cursor.close();
        if(reset)
            this.onReset();
        return notes;
    }

    private void insertNotes(long transactionNumber, List<TxDbNote> notes) throws SQLException {
        // A null list is rejected rather than treated as empty. An empty list is allowed and
        // deletes every note for the transaction.
        if (transactionNumber <= 0 || notes == null)
            throw new IllegalArgumentException("invalid transactionNumber or transactionNotes can't be null");

        // Notes are replaced wholesale: existing rows go first, then each note is inserted.
        deleteNotes(transactionNumber);

        for(TxDbNote n : notes) {
            ContentValues values = noteToValues(transactionNumber, n);
            database.insertOrThrow("TRANSACTIONNOTES", null, values);
        }
    }

    private void deleteNotes(long transactionNumber) {
        String[] selectionArgs = {String.valueOf(transactionNumber)};
        database.delete("TRANSACTIONNOTES", "TRANSACTIONNUMBER = ?", selectionArgs);
    }

    /**
     * Updates (actually inserts) the TENDERS table.
     *
     * @param tender [required]
     */
    public void saveTender(TxDbTender tender) throws SQLException {
        // tender must be non-null here; getTransactionNumber() is called before insertTender's
        // null check can run.
        synchronized (getNamedLock(tender.getTransactionNumber())) {
            insertTender(tender, true);
        }
    }

    /**
     * Updates the records status, custom tender fields, queued action and completion date/time by tenderNumber.
     * @param tenderNumber [required] (>0)
     * @param customFields [optional] (if null cleared)
     * @param recordStatus [required]
     * @param queuedAction [optional] (if null cleared)
     * @param revisionDateTime [required]
     * @param revisionUserId [required] (>0)
     * @return true if a row was updated otherwise false
     */
    public boolean updateTenderRecord(long transactionNumber, long tenderNumber,
                                      CustomTenderFieldsDto customFields, TenderRecordStatus recordStatus,
                                      TenderAction queuedAction, Date revisionDateTime, int revisionUserId) {
        // Clearing is intentional: a null customFields or queuedAction writes SQL NULL and erases
        // any stored value.
        if(tenderNumber <= 0 || recordStatus == null || revisionDateTime == null || revisionUserId <= 0)
            throw new IllegalArgumentException("Invalid tenderNumber/tenderRecordStatus/revisionDateTime/revisionUserId");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};

            ContentValues values = new ContentValues();
            if (customFields == null)
                values.putNull("CUSTOMTENDERFIELDS");
            else
                values.put("CUSTOMTENDERFIELDS", customFields.toJson());

            values.put("RECORDSTATUS", recordStatus.key);
            if (queuedAction != null)
                values.put("QUEUEDACTIONID", queuedAction.key);
            else
                values.putNull("QUEUEDACTIONID");

            long revTime = revisionDateTime.getTime();
            values.put("REVISIONDATETIME", revTime);
            values.put("REVISIONUSERID", revisionUserId);
            // The completion time is set to the revision time, so both columns hold the same
            // instant. For example, a revision at 1,700,000,000,000 ms writes 1,700,000,000,000 to
            // both.
            values.put("COMPLETIONDATETIME", revTime);

            // The match is on TENDERNUMBER only; transactionNumber selects the lock and is not
            // part of the WHERE clause.
            int result = this.database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();
            return result > 0;
        }
    }

    /**
     * Updates the revision, completion, credit status, tip amount and record status of a tender, and sets
     * the auth code and additional info if provided.
     * @param tenderNumber [required] (>0)
     * @param revisionDateTime [required]
     * @param revisionUserId [required] (>0)
     * @param completedDateTime [required] Completed paid date and time
     * @param recordStatus [required] TenderRecordStatus
     * @param tenderCreditStatusType [required] TenderCreditStatusType auth status
     * @param authCode [optional] (if null ignored)
     * @param additionalInfo [optional] Optional properties for an individual payment method
     * @return true if updated otherwise false
     */
    public boolean updateTenderCompletion(long transactionNumber, long tenderNumber,
                                          Date revisionDateTime, int revisionUserId, Date completedDateTime,
                                          TenderRecordStatus recordStatus, TenderCreditStatusType tenderCreditStatusType,
                                          String authCode, TenderAdditionalInfo additionalInfo, BigDecimal confirmedTipAmount) {
        // Only tenderNumber and revisionUserId are checked. revisionDateTime, completedDateTime,
        // recordStatus and tenderCreditStatusType are dereferenced below and throw
        // NullPointerException if null.
        if (tenderNumber <= 0 || revisionUserId <= 0)
            throw new IllegalArgumentException("Invalid tenderNumber and/or revisionUserId");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};

            ContentValues values = new ContentValues();
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);
            values.put("COMPLETIONDATETIME", completedDateTime.getTime());
            values.put("TENDERCREDITSTATUSTYPE", tenderCreditStatusType.key);
            values.put("TIPAMOUNT", formatDecimal(confirmedTipAmount));
            // Unlike updateTenderAmounts, a null additionalInfo or authCode leaves the stored
            // value untouched.
            if(additionalInfo != null)
                values.put("ADDITIONALINFO", additionalInfo.toJson());

            if(authCode != null)
                values.put("AUTHCODE", authCode);

            values.put("RECORDSTATUS", recordStatus.key);

            int result = this.database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();

            return result > 0;
        }
    }

    /**
     * Updates the tender status, leaves the record status unchanged.
     *
     * @param tenderNumber [required]
     * @param tenderStatusType [required]
     * @param revisionDateTime [required]
     * @param revisionUserId [required]
     * @return true if updated otherwise false
     */
    public boolean updateTenderStatus(long transactionNumber, long tenderNumber, TenderStatusType tenderStatusType,
                                            Date revisionDateTime, int revisionUserId) {
        if(tenderNumber <= 0 || tenderStatusType == null)
            throw new IllegalArgumentException("Invalid tenderNumber or tenderStatusType cannot be null");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();

            // items that changed
            values.put("TENDERSTATUSTYPE", tenderStatusType.key);
            // The completion time is overwritten with the revision time on every status change.
            long revTime = revisionDateTime.getTime();
            values.put("REVISIONDATETIME", revTime);
            values.put("REVISIONUSERID", revisionUserId);
            values.put("COMPLETIONDATETIME", revTime);

            int result = database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();

            return result > 0;
        }
    }

    /**
     * Updates the tender status to refund.
     *
     * @param tenderNumber [required]
     * @param tenderStatusType [required]
     * @param refundedAmount [required]
     * @param isTipAmountRefunded [required]
     * @param revisionDateTime [required]
     * @param revisionUserId [required]
     * @return true if updated otherwise false
     */
    public boolean updateTenderRefund(long transactionNumber, long tenderNumber, TenderStatusType tenderStatusType,
                                      BigDecimal refundedAmount, boolean isTipAmountRefunded,
                                      Date revisionDateTime, int revisionUserId) {
        if(tenderNumber <= 0 || tenderStatusType == null || refundedAmount == null)
            throw new IllegalArgumentException("Invalid tenderNumber or tenderStatusType/refundedAmount cannot be null");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();

            // items that changed
            values.put("TENDERSTATUSTYPE", tenderStatusType.key);
            values.put("REFUNDEDAMOUNT", formatDecimal(refundedAmount));
            values.put("ISTIPREFUNDED", isTipAmountRefunded);
            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);

            int result = database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();

            return result > 0;
        }
    }

    /**
     * @param tenderRecordStatus [required]
     * @param tenderCreditStatusType [required]
     * @param authCode [optional]
     * @param additionalInfoAs [optional]
     * @param completionDateTime [required]
     * @return true if updated otherwise false
     */
    public boolean updateTenderCredit(long transactionNumber, long tenderNumber, TenderRecordStatus tenderRecordStatus, TenderCreditStatusType tenderCreditStatusType,
                                      String authCode, TenderAdditionalInfo additionalInfoAs, Date completionDateTime) {
        if(tenderNumber <= 0 || tenderCreditStatusType == null || completionDateTime == null)
            throw new IllegalArgumentException("Invalid tenderNumber/tenderCreditStatusType/completionDateTime");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();
            values.put("TENDERCREDITSTATUSTYPE", tenderCreditStatusType.key);
            if (authCode != null)
                values.put("AUTHCODE", authCode);
            if (additionalInfoAs != null)
                values.put("ADDITIONALINFO", additionalInfoAs.toJson());
            // completionDateTime fills both the revision and completion times. The revision user
            // is not updated here, and the store-and-forward flag is always cleared.
            values.put("REVISIONDATETIME", completionDateTime.getTime());
            values.put("COMPLETIONDATETIME", completionDateTime.getTime());
            values.put("ISSTOREANDFORWARD", false);
            // tenderRecordStatus is not checked above, so a null value throws NullPointerException
            // here.
            values.put("RECORDSTATUS", tenderRecordStatus.key);

            int result = database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();

            return result > 0;
        }
    }

    /**
     * Only updates tender amounts, signature method and additional info.
     */
    public boolean updateTenderAmounts(long transactionNumber,
                                       long tenderNumber,
                                       BigDecimal orderAmount,
                                       BigDecimal changeAmount,
                                       BigDecimal tipAmount,
                                       BigDecimal totalAmount,
                                       BigDecimal amountReceived,
                                       SignatureMethod signatureMethod,
                                       TenderAdditionalInfo additionalInfo,
                                       Date revisionDateTime,
                                       int revisionUserId) {
        // Despite the parameter names, the revision date and user are validated but never written.
        if(tenderNumber <= 0 || orderAmount == null || changeAmount == null || tipAmount == null ||
                totalAmount == null || amountReceived == null || signatureMethod == null || revisionDateTime == null || revisionUserId <= 0)
            throw new IllegalArgumentException("Invalid tenderNumber/orderAmount/changeAmount/tipAmount/totalAmount/" +
                    "amountReceived/signatureMethod/revisionDateTime/revisionUserId");
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();
            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();
            // Amounts are stored through CurrencyFormatter, whereas the tip in
            // updateTenderCompletion uses formatDecimal, so the two paths may store different text
            // formats.
            values.put("ORDERAMOUNT", CurrencyFormatter.format(orderAmount));
            values.put("CHANGEAMOUNT", CurrencyFormatter.format(changeAmount));
            values.put("TIPAMOUNT", CurrencyFormatter.format(tipAmount));
            values.put("TOTALAMOUNT", CurrencyFormatter.format(totalAmount));
            values.put("AMOUNTRECEIVED", CurrencyFormatter.format(amountReceived));
            values.put("SIGNATUREMETHOD", signatureMethod.key);
            // A null additionalInfo clears the stored value here, unlike the completion and credit
            // updates, which skip it.
            if(additionalInfo != null)
                values.put("ADDITIONALINFO", additionalInfo.toJson());
            else
                values.putNull("ADDITIONALINFO");

            int result = database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();

            return result > 0;
        }
    }

    /**
     * Only updates tender additional info
     * @param tenderNumber [required]
     * @param revisionDateTime [required]
     * @param revisionUserId [required]
     * @param additionalInfo [required]
     */
    public boolean updateTenderInfo(long transactionNumber, long tenderNumber, Date revisionDateTime, int revisionUserId, TenderAdditionalInfo additionalInfo) {
        if(tenderNumber <= 0 || revisionDateTime == null || revisionUserId <= 0 || additionalInfo == null)
            throw new IllegalArgumentException("Invalid tenderNumber or revisionDateTime/revisionUserId/additionalInfo cannot be null");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();
            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();

            values.put("REVISIONDATETIME", revisionDateTime.getTime());
            values.put("REVISIONUSERID", revisionUserId);
            values.put("ADDITIONALINFO", additionalInfo.toJson());

            int result = database.update("TENDERS", values, "TENDERNUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();

            return result > 0;
        }
    }

    /**
     * Fetches a tender by transaction ID and its generated ID.
     *
     * @param tenderNumber [required]
     * @return TxDbTender or null
     */
    public TxDbTender getTender(long transactionNumber, long tenderNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            final String[] PROJECTION = getTenderColumnNames();
            String selection = "TENDERNUMBER = ?";
            String[] selectionArgs = {String.valueOf(tenderNumber)};

            Cursor cursor = database.query("TENDERS", PROJECTION,
                    selection, selectionArgs, null, null, null);

            TxDbTender tender = null;
            // An empty result returns before onReset runs, so the database is left open in that
            // case.
            if(cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                try {
                    if (cursor.moveToFirst()) {
                        tender = cursorToTender(cursor);
                    }
                } catch (Exception e) {
                    PosLogger.logThrowableWithTag(TAG, e);
                }
                cursor.close();
            }

            this.onReset();
            return tender;
        }
    }

    /**
     * Loads the tenders found in the database for the transaction by id and returns a list of
     * class TxDbTender, or null if there are none.
     *
     * @return List<TxDbTender>
     */
    public List<TxDbTender> getTenders(long transactionNumber) {
        // This returns null, not an empty list, when the transaction has no tenders.
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();
            List<TxDbTender> tenders = loadTenders(transactionNumber);
            this.onReset();
            return tenders;
        }
    }

    /**
     * Gets the tenders that require action selecting the TRANSACTIONNUMBER and TENDERNUMBER.
     *
     * @return Cursor
     */
    public Cursor queryActionRequiredTenders() {
        // -1 is the sentinel for no batch filter.
        return queryActionRequiredTendersByBatch(-1);
    }

    /**
     * Gets the tenders that require action selecting the TRANSACTIONNUMBER and TENDERNUMBER.
     *
     * @param batchNumber [optional] (-1 for all batches)
     * @return Cursor
     */
    public Cursor queryActionRequiredTendersByBatch(long batchNumber) {
        String[] PROJECTION = {"TRANSACTIONNUMBER", "TENDERNUMBER"};
        String selection;
        String[] selectionArgs;
        // Only exactly -1 drops the batch filter; 0 or any other negative number is matched
        // literally against BATCHNUMBER.
        if(batchNumber != -1) {
            selection = "BATCHNUMBER = ? AND RECORDSTATUS = ?";
            selectionArgs = new String[] {String.valueOf(batchNumber), String.valueOf(TenderRecordStatus.ActionRequired.key)};
        } else {
            selection = "RECORDSTATUS = ?";
            selectionArgs = new String[] {String.valueOf(TenderRecordStatus.ActionRequired.key)};
        }

        // The caller owns the returned cursor and must close it. No named lock is taken here.
        return query("TENDERS", PROJECTION,
                selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns true if no tender meets the open tender criteria for the given batch and users.
     */
    public boolean hasNoOpenTenders(long batchNumber, int currentUserId, int excludedUserId) {
        // With excludedUserId of -1 no user is excluded. A currentUserId of 0 or less means
        // tenders from any creator are counted.
        Cursor cursor = queryOpenTendersFiltered(batchNumber, currentUserId, excludedUserId);
        int eod = cursor.getCount();
        cursor.close();
        return eod == 0;
    }

    /**
     * Returns a Cursor for authorized card tenders of the given batch (or not terminal captured) and creator,
     * newest first.
     *
     * @return Cursor
     */
    public Cursor queryOpenTenders(long batchNumber, int currentUserId) {
        return queryOpenTendersFiltered(batchNumber, currentUserId, -1);
    }

    /**
     * Open tenders are Normal or Split tenders that are Completed or PartiallyRefunded, paid by
     * credit or gift card, and still Authorized. The argument order must match the placeholder
     * order in the selection string built below.
     */
    private Cursor queryOpenTendersFiltered(long batchNumber, int currentUserId, int excludedUserId) {
        String[] PROJECTION = getTenderColumnNames();
        String selection;
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(TenderType.Normal.key));
        selectionArgs.add(String.valueOf(TenderType.Split.key));
        selectionArgs.add(String.valueOf(TenderStatusType.Completed.key));
        selectionArgs.add(String.valueOf(TenderStatusType.PartiallyRefunded.key));
        selectionArgs.add(String.valueOf(PaymentType.CreditCard.key));
        selectionArgs.add(String.valueOf(PaymentType.GiftCard.key));
        selectionArgs.add(String.valueOf(TenderCreditStatusType.Authorized.key));

        // A batch number above zero filters by batch. Otherwise only tenders with
        // ISTERMINALCAPTURE equal to 0 are included, whatever their batch.
        if(batchNumber > 0) {
            selection = "( TENDERTYPE = ? OR TENDERTYPE = ? ) AND ( TENDERSTATUSTYPE = ? OR TENDERSTATUSTYPE = ? )"
                    + " AND ( PAYMENTTYPE = ? OR PAYMENTTYPE = ? ) AND TENDERCREDITSTATUSTYPE = ?";
            selection += " AND BATCHNUMBER = ?";
            selectionArgs.add(String.valueOf(batchNumber));
        } else {
            selection = "( TENDERTYPE = ? OR TENDERTYPE = ? ) AND ( TENDERSTATUSTYPE = ? OR TENDERSTATUSTYPE = ? )"
                    + " AND ( PAYMENTTYPE = ? OR PAYMENTTYPE = ? ) AND TENDERCREDITSTATUSTYPE = ?";
            selection += " AND ISTERMINALCAPTURE = ?";
            selectionArgs.add(String.valueOf(0));
        }

        if(currentUserId > 0) {
            selection += " AND CREATIONUSERID = ?";
            selectionArgs.add(String.valueOf(currentUserId));
        }

        // -1 means no exclusion; any other value, including 0, adds the != filter.
        if(excludedUserId != -1) {
            selection += " AND CREATIONUSERID != ?";
            selectionArgs.add(String.valueOf(excludedUserId));
        }

        String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);

        return query("TENDERS", PROJECTION,
                selection, selectionArgsArray, null, null, "CREATIONDATETIME DESC", null);
    }

    /**
     * Gets all of the creator user ids for tenders that meet the open tender criteria.
     */
    public List<Integer> getTenderCreatorIds(long batchNumber) {
        // This uses the shared dbLock rather than a per-transaction lock because it spans all
        // transactions.
        synchronized (dbLock) {
            List<Integer> userIds = new ArrayList<>();
            String[] projection = {"CREATIONUSERID"};
            String selection;
            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(TenderType.Normal.key));
            selectionArgs.add(String.valueOf(TenderType.Split.key));
            selectionArgs.add(String.valueOf(TenderStatusType.Completed.key));
            selectionArgs.add(String.valueOf(TenderStatusType.PartiallyRefunded.key));
            selectionArgs.add(String.valueOf(PaymentType.CreditCard.key));
            selectionArgs.add(String.valueOf(PaymentType.GiftCard.key));
            selectionArgs.add(String.valueOf(TenderCreditStatusType.Authorized.key));

            // These criteria match queryOpenTendersFiltered, so the two must be changed together.
            if(batchNumber > 0) {
                selection = "( TENDERTYPE = ? OR TENDERTYPE = ? ) AND ( TENDERSTATUSTYPE = ? OR TENDERSTATUSTYPE = ? )"
                        + " AND ( PAYMENTTYPE = ? OR PAYMENTTYPE = ? ) AND TENDERCREDITSTATUSTYPE = ?";
                selection += " AND BATCHNUMBER = ?";
                selectionArgs.add(String.valueOf(batchNumber));
            } else {
                selection = "( TENDERTYPE = ? OR TENDERTYPE = ? ) AND ( TENDERSTATUSTYPE = ? OR TENDERSTATUSTYPE = ? )"
                        + " AND ( PAYMENTTYPE = ? OR PAYMENTTYPE = ? ) AND TENDERCREDITSTATUSTYPE = ?";
                selection += " AND ISTERMINALCAPTURE = ?";
                selectionArgs.add(String.valueOf(0));
            }

            String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);

            Cursor cursor = query("TENDERS", projection,
                    selection, selectionArgsArray, null, null, "CREATIONDATETIME", null);
            if (cursor.getCount() > 0) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            int userId = cursor.getInt(cursor.getColumnIndex("CREATIONUSERID"));
                            // Ids of 0 or less are dropped. Duplicates are skipped, and the list
                            // keeps first-seen order by creation time, oldest first.
                            if (userId > 0 && !userIds.contains(userId))
                                userIds.add(userId);

                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    PosLogger.logThrowableWithTag(TAG, e);
                }
            }
            cursor.close();
            return userIds;
        }
    }

    /**
     * Returns a Cursor for tenders set for store and forward.
     *
     * @param batchNumber [optional]
     * @return Cursor
     */
    public Cursor queryStoreAndForwardTenders(long batchNumber) {
        String[] PROJECTION = getTenderColumnNames();
        String selection;
        String[] selectionArgs;
        // A batch number of 0 or less returns store-and-forward tenders from every batch.
        if(batchNumber > 0) {
            selection = "BATCHNUMBER = ? AND ISSTOREANDFORWARD = ?";
            selectionArgs = new String[] {String.valueOf(batchNumber), String.valueOf(1)};
        } else {
            selection = "ISSTOREANDFORWARD = ?";
            selectionArgs = new String[] {String.valueOf(1)};
        }

        return query("TENDERS", PROJECTION, selection, selectionArgs, null, null, "CREATIONDATETIME", null);
    }

    private List<TxDbTender> loadTenders(long transactionNumber) {
        List<TxDbTender> tenders = null;
        final String[] PROJECTION = getTenderColumnNames();
        String selection = "TRANSACTIONNUMBER = ?";
        String[] selectionArgs = {String.valueOf(transactionNumber)};

        Cursor cursor = database.query("TENDERS", PROJECTION,
                selection, selectionArgs, null, null, "CREATIONDATETIME");

        // The database is reset here on an empty result and the method returns null. getTenders
        // then calls onReset a second time.
        if(cursor.getCount() == 0) {
            cursor.close();
            this.onReset();
        } else {
            tenders = new ArrayList<TxDbTender>();
            try {
                if(cursor.moveToFirst())
                    do {
                        TxDbTender t = cursorToTender(cursor);
                        // Discounts and fees are attached to each tender before it is added. A
                        // failure ends the loop and keeps the tenders already built.
                        loadTenderDiscounts(t);
                        loadTenderFees(t);
                        tenders.add(t);
                    } while(cursor.moveToNext());
            } catch(Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            cursor.close();
        }
        return tenders;
    }

    private void insertTender(TxDbTender tender, boolean reset) throws SQLException {
        if (tender == null)
            throw new IllegalArgumentException("TxDbTender can't be null");

        // When reset is false the caller manages the database open and reset and reports errors
        // itself.
        if(reset)
            this.openDatabase();
        ContentValues itemValues = tenderToValues(tender);
        // insertOrThrow raises SQLException on failure. onReset is then skipped, because there is
        // no finally block here.
        database.insertOrThrow("TENDERS", null, itemValues);
        if(reset) {
            this.onReset();
            reportDbError();
        }
    }

    /**
     * Saves the CartFee associated with a transaction.
     *
     * @param transactionNumber [required]
     */
    public void saveFees(long transactionNumber, CartFee fee) throws SQLException {
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            try {
                // One fee is saved inside a database transaction, so a failure rolls back any
                // partial write.
                this.database.beginTransaction();
                saveFee(transactionNumber, fee);
                this.database.setTransactionSuccessful();
            } catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
                throw ex;
            } finally {
                this.database.endTransaction();
                this.onReset();
            }
            reportDbError();
        }
    }

    /**
     * feeStatusType is not checked; a null value throws NullPointerException when its key is read.
     */
    public boolean updateFeeStatus(long transactionNumber, long fee_number, FeeStatusType feeStatusType) {
        if(fee_number <= 0) {
            throw new IllegalArgumentException("Invalid feeNumber");
        }

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = {String.valueOf(fee_number)};
            ContentValues values = new ContentValues();
            values.put("FEESTATUS", feeStatusType.key);
            int result = database.update("FEES", values, "FEENUMBER = ?", selectionArgs);

            this.onReset();
            reportDbError();
            return result > 0;
        }
    }
}
