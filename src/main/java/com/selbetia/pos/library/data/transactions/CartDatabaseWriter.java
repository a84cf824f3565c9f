package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.constants.enums.CvmResult;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionSortType;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartDiscountAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartItemMetaData;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartMetaData;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.CartValues;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TenderMetaData;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.enums.TransferType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The database handle, dbLock, getNamedLock, openDatabase, onReset, reportDbError, query and the
 * parseDecimal, formatDecimal, isFlagSet, toDate and getNullableInt helpers all come from
 * TransactionsDao or its supertypes. This class keeps no instance state of its own, so every
 * operation works on the state those members hold.
 */
public class CartDatabaseWriter extends TransactionsDao {
    /**
     * Log tag handed to PosLogger.logThrowableWithTag wherever a cursor walk or a database step
     * catches an exception. It is the fully qualified class name, so log lines point back to this
     * writer.
     */
    private static final String TAG = CartDatabaseWriter.class.getName();

    /**
     * Only forwards the context to TransactionsDao. No database work happens until a method calls
     * openDatabase.
     */
    public CartDatabaseWriter(Context context) {
        super(context);
    }

    // region: Database Objects

    //   region: TxDbBatch

    public String[] getBatchProjection() {
        // Columns read for a BATCHES row. "ROWID AS _id" exposes SQLite's built-in rowid under the
        // name _id, which Android cursor adapters look for. The other names must match the keys
        // that batchToContentValues writes and cursorToBatch reads. A column added in one of the
        // three places and not the others is silently left unwritten or unread.
        return new String[] {
                "ROWID AS _id",
                "BATCHNUMBER", "CREATIONDATETIME", "CREATIONUSERID", "REVISIONDATETIME",
                "REVISIONUSERID", "PROCESSID", "LOCALBATCHNUMBER", "STARTINGCASH",
                "OPENDATETIME", "OPENUSERID", "CLOSEDATETIME", "CLOSEUSERID",
                "NOTIFICATIONTYPEID", "METADATA", "ERRORMESSAGE"
        };
    }

    /**
     * Builds the full column set for a BATCHES insert from a TxDbBatch. Dates become epoch
     * milliseconds, the starting cash becomes the string CurrencyFormatter.formatDecimal returns,
     * and the notification type becomes its integer key. cursorToBatch reverses each of these
     * conversions.
     */
    public ContentValues batchToContentValues(TxDbBatch batch) {
        // Initialize values
        long batchNumber = batch.getBatchNumber();
        // The creation, revision and open dates, and the notification type, are dereferenced
        // without checks. A batch with any of them null throws NullPointerException here, before
        // any ContentValues exist.
        long creationDateTime = batch.getCreationDateTime().getTime();
        int creationUserId = batch.getCreationUserId();
        long revisionDateTime = batch.getRevisionDateTime().getTime();
        int revisionUserId = batch.getRevisionUserId();
        String processId = batch.getProcessId();
        int localBatchNumber = batch.getLocalBatchNumber();
        // Money is stored as text rather than as a floating number, so cursorToBatch can rebuild
        // an exact BigDecimal with parseDecimal.
        String startingCash = CurrencyFormatter.formatDecimal(batch.getStartingCash());
        long openDateTime = batch.getOpenDateTime().getTime();
        int openUserId = batch.getOpenUserId();
        Date closeDateTime = batch.getCloseDateTime();
        int closeUserId = batch.getCloseUserId();
        int notificationType = batch.getNotificationType().key;
        String metaData = batch.getMetaData();
        String errorMessage = batch.getErrorMessage();

        // Store values
        ContentValues values = new ContentValues();
        values.put("BATCHNUMBER", batchNumber);
        values.put("CREATIONDATETIME", creationDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("PROCESSID", processId);
        values.put("LOCALBATCHNUMBER", localBatchNumber);
        values.put("STARTINGCASH", startingCash);
        values.put("OPENDATETIME", openDateTime);
        values.put("OPENUSERID", openUserId);
        // A batch that is still open has no close date, so the column is left out of the insert.
        // getOpenBatch finds open batches with the CLOSEDATETIME IS NULL filter.
        if (closeDateTime != null) {
            values.put("CLOSEDATETIME", closeDateTime.getTime());
        }
        // The close user id is written even while the batch is open, holding whatever int the
        // batch carries at that point.
        values.put("CLOSEUSERID", closeUserId);
        values.put("NOTIFICATIONTYPEID", notificationType);
        values.put("METADATA", metaData);
        values.put("ERRORMESSAGE", errorMessage);

        return values;
    }

    /**
     * Adds the revision stamp to a ContentValues the caller is already building, as epoch
     * milliseconds plus the user id. updateBatchNotificationType passes the current time.
     * closeBatch passes the close time, so a closed batch's revision matches its close moment.
     */
    public void updateRevision(ContentValues values, Date revisionDateTime, int revisionUserId) {
        values.put("REVISIONDATETIME", revisionDateTime.getTime());
        values.put("REVISIONUSERID", revisionUserId);
    }

    /**
     * Fills a TxDbBatch from the current cursor row, visiting only the columns the cursor actually
     * has. A narrow projection therefore works. getLastBatchNumber queries only BATCHNUMBER, and
     * every other field of the returned batch stays at its default. The cursor must already sit on
     * a row.
     */
    public TxDbBatch cursorToBatch(Cursor cursor) {
        TxDbBatch batch = new TxDbBatch();
        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("BATCHNUMBER")) {
                // getColumnIndex is looked up again for each matched name. Index order in the
                // projection does not matter, only the exact column names.
                batch.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));
            } else if (columnName.equals("CREATIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                batch.setCreationDateTime(new Date(dateTime));
            } else if (columnName.equals("CREATIONUSERID")) {
                batch.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));
            } else if (columnName.equals("REVISIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                batch.setRevisionDateTime(new Date(dateTime));
            } else if (columnName.equals("REVISIONUSERID")) {
                batch.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));
            } else if (columnName.equals("PROCESSID")) {
                batch.setProcessId(cursor.getString(cursor.getColumnIndex("PROCESSID")));
            } else if (columnName.equals("LOCALBATCHNUMBER")) {
                batch.setLocalBatchNumber(cursor.getInt(cursor.getColumnIndex("LOCALBATCHNUMBER")));
            } else if (columnName.equals("STARTINGCASH")) {
                // STARTINGCASH was written as a formatted string, so parseDecimal turns it back
                // into a BigDecimal.
                batch.setStartingCash(parseDecimal(cursor.getString(cursor.getColumnIndex("STARTINGCASH"))));
            } else if (columnName.equals("OPENDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("OPENDATETIME"));
                batch.setOpenDateTime(new Date(dateTime));
            } else if (columnName.equals("OPENUSERID")) {
                batch.setOpenUserId(cursor.getInt(cursor.getColumnIndex("OPENUSERID")));
            } else if (columnName.equals("CLOSEDATETIME")) {
                // SQLite hands back 0 from getLong for a NULL column. Reading an open batch
                // therefore yields 0 here.
                long dateTime = cursor.getLong(cursor.getColumnIndex("CLOSEDATETIME"));
                // The greater-than-zero test keeps a 0 read for an open batch from becoming a 1970
                // date, so the close date stays null and callers can tell the batch is open.
                if (dateTime > 0) {
                    batch.setCloseDateTime(new Date(dateTime));
                }
            } else if (columnName.equals("CLOSEUSERID")) {
                batch.setCloseUserId(cursor.getInt(cursor.getColumnIndex("CLOSEUSERID")));
            } else if (columnName.equals("NOTIFICATIONTYPEID")) {
                // The stored integer is mapped back to the enum through NotificationType.fromKey,
                // the inverse of the .key written by batchToContentValues.
                batch.setNotificationType(
                        NotificationType.fromKey(cursor.getInt(cursor.getColumnIndex("NOTIFICATIONTYPEID"))));
            } else if (columnName.equals("METADATA")) {
                batch.setMetaData(cursor.getString(cursor.getColumnIndex("METADATA")));
            } else if (columnName.equals("ERRORMESSAGE")) {
                batch.setErrorMessage(cursor.getString(cursor.getColumnIndex("ERRORMESSAGE")));
            }
        }
        return batch;
    }

    //   endregion

    //   region: TxDbNote

    public String[] getNoteProjection() {
        // Columns of a BATCHNOTES row. These notes hang off a batch by BATCHNUMBER, unlike
        // transaction notes, which noteProjection lists with TRANSACTIONNUMBER and
        // PARENTNOTENUMBER. queryBatchNotes uses this list.
        return new String[] {
                "ROWID AS _id",
                "NOTENUMBER", "BATCHNUMBER", "CREATIONDATETIME", "CREATIONUSERID",
                "REVISIONDATETIME", "REVISIONUSERID", "NOTE", "TYPEID", "METADATA"
        };
    }

    /**
     * Builds a BATCHNOTES row from a TxDbNote. The batch number comes from the note itself. No
     * parent note number is written, unlike noteToValues for transaction notes.
     */
    public ContentValues noteToContentValues(TxDbNote note) {
        // Initialize values
        long noteNumber = note.getNoteNumber();
        long batchNumber = note.getBatchNumber();
        // The creation and revision dates and the note type must be non-null, because they are
        // dereferenced directly.
        long creationDateTime = note.getCreationDateTime().getTime();
        int creationUserId = note.getCreationUserId();
        long revisionDateTime = note.getRevisionDateTime().getTime();
        int revisionUserId = note.getRevisionUserId();
        String noteValue = note.getNote();
        // The note type is stored as its integer key, and cursorToNote maps it back with
        // NoteType.fromKey.
        int noteType = note.getNoteType().key;
        String metaData = note.getMetaData();

        // Store values
        ContentValues values = new ContentValues();
        values.put("NOTENUMBER", noteNumber);
        values.put("BATCHNUMBER", batchNumber);
        values.put("CREATIONDATETIME", creationDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("NOTE", noteValue);
        values.put("TYPEID", noteType);
        values.put("METADATA", metaData);

        return values;
    }

    /**
     * Reads a batch note from the current row, setting only fields whose columns are present.
     * PARENTNOTENUMBER and TRANSACTIONNUMBER are not handled here, because batch notes do not
     * carry them. cursorToNote2 covers transaction notes.
     */
    public TxDbNote cursorToNote(Cursor cursor) {
        TxDbNote note = new TxDbNote();
        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("NOTENUMBER")) {
                note.setNoteNumber(cursor.getLong(cursor.getColumnIndex("NOTENUMBER")));
            } else if (columnName.equals("BATCHNUMBER")) {
                note.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));
            } else if (columnName.equals("CREATIONDATETIME")) {
                // Both date columns are read as epoch milliseconds and wrapped in Date without a
                // zero check. A NULL column would come back as the epoch itself.
                long dateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                note.setCreationDateTime(new Date(dateTime));
            } else if (columnName.equals("CREATIONUSERID")) {
                note.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));
            } else if (columnName.equals("REVISIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                note.setRevisionDateTime(new Date(dateTime));
            } else if (columnName.equals("REVISIONUSERID")) {
                note.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));
            } else if (columnName.equals("NOTE")) {
                note.setNote(cursor.getString(cursor.getColumnIndex("NOTE")));
            } else if (columnName.equals("TYPEID")) {
                note.setNoteType(NoteType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));
            } else if (columnName.equals("METADATA")) {
                note.setMetaData(cursor.getString(cursor.getColumnIndex("METADATA")));
            }
        }
        return note;
    }

    //   endregion

    //   region: TxDbBatchTransfer

    public String[] getTransferProjection() {
        // Columns of a BATCHTRANSFERS row, used by getBatchTransfers. The names must stay in step
        // with transferToContentValues and cursorToTransfer.
        return new String[] {
                "ROWID AS _id",
                "TRANSFERNUMBER", "BATCHNUMBER", "TRANSFERTYPEID", "CREATIONDATETIME",
                "CREATIONUSERID", "REVISIONDATETIME", "REVISIONUSERID", "AMOUNT",
                "COMMENT", "PAIDUSERID"
        };
    }

    /**
     * Builds a BATCHTRANSFERS row for insertBatchTransfer. The transfer type is stored as its key
     * and the amount as formatted text.
     */
    public ContentValues transferToContentValues(TxDbBatchTransfer transfer) {
        // Initialize values
        long transferNumber = transfer.getTransferNumber();
        long batchNumber = transfer.getBatchNumber();
        // getTransferTypeId returns the TransferType enum, not a number. Its .key is what goes
        // into TRANSFERTYPEID, and a null type throws here.
        int transferTypeId = transfer.getTransferTypeId().key;
        long creationDateTime = transfer.getCreationDateTime().getTime();
        int creationUserId = transfer.getCreationUserId();
        long revisionDateTime = transfer.getRevisionDateTime().getTime();
        int revisionUserId = transfer.getRevisionUserId();
        // The amount is written as the CurrencyFormatter string, and cursorToTransfer parses it
        // back with parseDecimal.
        String amount = CurrencyFormatter.formatDecimal(transfer.getAmount());
        String comment = transfer.getComment();
        // The paid user id is stored as given. Nothing here checks that it is positive.
        int paidUserId = transfer.getPaidUserId();

        // Store values
        ContentValues values = new ContentValues();
        values.put("TRANSFERNUMBER", transferNumber);
        values.put("BATCHNUMBER", batchNumber);
        values.put("TRANSFERTYPEID", transferTypeId);
        values.put("CREATIONDATETIME", creationDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("AMOUNT", amount);
        values.put("COMMENT", comment);
        values.put("PAIDUSERID", paidUserId);

        return values;
    }

    /**
     * Rebuilds a TxDbBatchTransfer from the current row, column by column, using only the columns
     * present in the cursor.
     */
    public TxDbBatchTransfer cursorToTransfer(Cursor cursor) {
        TxDbBatchTransfer transfer = new TxDbBatchTransfer();
        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("TRANSFERNUMBER")) {
                transfer.setTransferNumber(cursor.getLong(cursor.getColumnIndex("TRANSFERNUMBER")));
            }
            else if (columnName.equals("BATCHNUMBER")) {
                transfer.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));
            }
            else if (columnName.equals("TRANSFERTYPEID")) {
                // TransferType.fromKey turns the stored int back into the enum that
                // transferToContentValues took the key from.
                transfer.setTransferTypeId(
                        TransferType.fromKey(cursor.getInt(cursor.getColumnIndex("TRANSFERTYPEID"))));
            }
            else if (columnName.equals("CREATIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                transfer.setCreationDateTime(new Date(dateTime));
            }
            else if (columnName.equals("CREATIONUSERID")) {
                transfer.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));
            }
            else if (columnName.equals("REVISIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                transfer.setRevisionDateTime(new Date(dateTime));
            }
            else if (columnName.equals("REVISIONUSERID")) {
                transfer.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));
            }
            else if (columnName.equals("AMOUNT")) {
                // AMOUNT is text, so parseDecimal restores the BigDecimal.
                transfer.setAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("AMOUNT"))));
            }
            else if (columnName.equals("COMMENT")) {
                transfer.setComment(cursor.getString(cursor.getColumnIndex("COMMENT")));
            }
            else if (columnName.equals("PAIDUSERID")) {
                transfer.setPaidUserId(cursor.getInt(cursor.getColumnIndex("PAIDUSERID")));
            }
        }
        return transfer;
    }

    //   endregion

    //   region: TxDbTransaction

    public String[] getTransactionProjection() {
        // Full TRANSACTIONS column list, used by queryByBatch, queryWithFilter and
        // loadTransaction. Each name except RECORDSTATUSID, RECORDCREATIONDATETIME and the leading
        // ones also exists as a constant below. readTransaction relies on these exact spellings.
        return new String[] {
                "ROWID AS _id",
                "TRANSACTIONNUMBER", "PARENTTRANSACTIONNUMBER", "BATCHNUMBER",
                "BATCHORDERNUMBER", "OFFLINEORDERNUMBER", "CARTMETADATA",
                "RECORDSTATUSID", "RECORDCREATIONDATETIME", "PROCESSID", "REGISTERID",
                "REGISTERNAME", "ISTRANSACTIONONSERVER", "SERVERTRANSACTIONID",
                "CREATIONDATETIME", "CREATIONUSERID", "REVISIONDATETIME", "REVISIONUSERID",
                "COMPLETIONDATETIME",
                "CLAIMDATETIME",
                "ACKNOWLEDGEMENTDATETIME",
                "READYDATETIME",
                "PICKUPDATETIME",
                "TRANSACTIONTYPEID", "TRANSACTIONSTATUSTYPEID",
                "TRANSACTIONSOURCETYPEID", "ORDERTYPE", "ORDERNAME", "IDENTIFIERNAME",
                "ISORDERAHEAD", "ISPREPAID", "ITEMSNOTPRINTED",
                "ISSERVERUPDATENEEDED",
                "USERID", "USERNAME", "CUSTOMERLOYALTYID", "CUSTOMERID", "TAXEXEMPTNUMBER",
                "DISCOUNTAMOUNT", "DISCOUNTABLESUBTOTAL", "SUBTOTAL", "TOTALTAX",
                "TOTALDUE", "TOTALPAID", "TOTALTIPS", "TOTALFEES", "TOTALCHANGE",
                "GRANDTOTAL", "RECEIPTIDENTIFIER", "RECEIPTEMAIL",
                "ISSENDRECEIPTEMAIL", "RECEIPTEMAILSENTDATETIME",
                "COMMENTS",
                "NOTIFICATIONTYPEID", "METADATA", "ERRORMESSAGE", "CUSTOMFIELDS"
        };
    }

    //   endregion

    // endregion

    // region: from piece 2
    // Turns a transaction into database values, reads a transaction back from a cursor,
    // and supplies the item column projection.
    public static final String PROCESS_ID = "PROCESSID";
    /**
     * These column-name constants are shared by toContentValues, readTransaction and
     * getProjection, so writing and reading a transaction name the same columns. A rename here
     * changes all three places at once. The literal strings in the projections above and in the
     * update methods do not follow such a rename.
     */
    public static final String REGISTER_ID = "REGISTERID";
    public static final String REGISTER_NAME = "REGISTERNAME";

    public static final String IS_TRANSACTION_ON_SERVER = "ISTRANSACTIONONSERVER";
    public static final String SERVER_TRANSACTION_ID = "SERVERTRANSACTIONID";

    /**
     * CREATION_DATE_TIME and the three other audit names are reused by getProjection for the ITEMS
     * table, so they name columns in more than one table.
     */
    public static final String CREATION_DATE_TIME = "CREATIONDATETIME";
    public static final String CREATION_USER_ID = "CREATIONUSERID";

    public static final String REVISION_DATE_TIME = "REVISIONDATETIME";
    public static final String REVISION_USER_ID = "REVISIONUSERID";

    /**
     * The completion time is what queryWithFilter's start and end dates compare against, and its
     * default sort order.
     */
    public static final String COMPLETION_DATE_TIME = "COMPLETIONDATETIME";

    public static final String CLAIM_DATE_TIME = "CLAIMDATETIME";
    public static final String ACKNOWLEDGEMENT_DATE_TIME = "ACKNOWLEDGEMENTDATETIME";
    public static final String READY_DATE_TIME = "READYDATETIME";
    public static final String PICKUP_DATE_TIME = "PICKUPDATETIME";

    public static final String TRANSACTION_TYPE_ID = "TRANSACTIONTYPEID";
    public static final String TRANSACTION_STATUS_TYPE_ID = "TRANSACTIONSTATUSTYPEID";
    public static final String TRANSACTION_SOURCE_TYPE_ID = "TRANSACTIONSOURCETYPEID";
    public static final String ORDER_TYPE = "ORDERTYPE";
    public static final String ORDER_NAME = "ORDERNAME";
    public static final String IDENTIFIER_NAME = "IDENTIFIERNAME";
    public static final String IS_ORDER_AHEAD = "ISORDERAHEAD";

    public static final String IS_PRE_PAID = "ISPREPAID";
    public static final String ITEMS_NOT_PRINTED = "ITEMSNOTPRINTED";
    /**
     * queryToUpload selects rows where this flag is 1, as well as rows whose record status is
     * ReadyToUpload.
     */
    public static final String IS_SERVER_UPDATE_NEEDED = "ISSERVERUPDATENEEDED";
    public static final String USER_ID = "USERID";
    public static final String USERNAME = "USERNAME";
    public static final String CUSTOMER_LOYALTY_ID = "CUSTOMERLOYALTYID";
    public static final String CUSTOMER_ID = "CUSTOMERID";
    public static final String TAX_EXEMPT_NUMBER = "TAXEXEMPTNUMBER";
    public static final String DISCOUNT_AMOUNT = "DISCOUNTAMOUNT";
    public static final String DISCOUNTABLE_SUBTOTAL = "DISCOUNTABLESUBTOTAL";
    public static final String SUBTOTAL = "SUBTOTAL";
    public static final String TOTAL_TAX = "TOTALTAX";
    public static final String TOTAL_DUE = "TOTALDUE";
    public static final String TOTAL_PAID = "TOTALPAID";
    public static final String TOTAL_TIPS = "TOTALTIPS";
    public static final String TOTAL_FEES = "TOTALFEES";
    public static final String TOTAL_CHANGE = "TOTALCHANGE";
    public static final String GRAND_TOTAL = "GRANDTOTAL";
    public static final String RECEIPT_IDENTIFIER = "RECEIPTIDENTIFIER";
    public static final String RECEIPT_EMAIL = "RECEIPTEMAIL";

    public static final String IS_SEND_RECEIPT_EMAIL = "ISSENDRECEIPTEMAIL";
    public static final String RECEIPT_EMAIL_SENT_DATE_TIME = "RECEIPTEMAILSENTDATETIME";

    /**
     * COMMENTS and METADATA are also reused as item column names in getProjection.
     */
    public static final String COMMENTS = "COMMENTS";
    public static final String NOTIFICATION_TYPE_ID = "NOTIFICATIONTYPEID";
    public static final String METADATA = "METADATA";
    public static final String ERROR_MESSAGE = "ERRORMESSAGE";
    /**
     * Holds a JSON array of TransactionCustomFieldDto. readTransaction rebuilds the list through a
     * TypeToken.
     */
    public static final String CUSTOM_FIELDS = "CUSTOMFIELDS";

    /**
     * Flattens a TxDbTransaction into a TRANSACTIONS row for saveTransaction's insert. Nullable
     * dates, enum types and JSON blobs are left out when null. Booleans are stored as 1 or 0 and
     * money as formatted strings. readTransaction reverses every mapping.
     */
    public ContentValues toContentValues(TxDbTransaction txDbTransaction) {

        long transactionNumber = txDbTransaction.getTransactionNumber();
        long parentTransactionNumber = txDbTransaction.getParentTransactionNumber();
        long batchNumber = txDbTransaction.getBatchNumber();
        int batchOrderNumber = txDbTransaction.getBatchOrderNumber();
        String offlineOrderNumber = txDbTransaction.getOfflineOrderNumber();
        // The cart metadata object is kept as is here and serialized with its own toJson further
        // down, only when present.
        CartMetaData cartMetaData = txDbTransaction.getCartMetaData();

        // The record status is required: a null status throws NullPointerException on .key.
        int recordStatusId = txDbTransaction.getRecordStatus().key;
        // RECORDCREATIONDATETIME is taken from the clock at the time of the call, not from the
        // object. saveTransaction deletes and reinserts the row, so every save restamps it.
        // deleteHistorical compares this stamp against its record-age threshold.
        long recordCreationDateTime = new Date().getTime();

        String processId = txDbTransaction.getProcessId();
        int registerId = txDbTransaction.getRegisterId();
        String registerName = txDbTransaction.getRegisterName();
        boolean isTransactionOnServer = txDbTransaction.isTransactionOnServer();
        long serverTransactionId = txDbTransaction.getServerTransactionId();
        // The creation and revision dates are dereferenced here and must be set. The completion,
        // claim and other lifecycle dates below may be null.
        long creationDateTime = txDbTransaction.getCreationDateTime().getTime();
        int creationUserId = txDbTransaction.getCreationUserId();
        long revisionDateTime = txDbTransaction.getRevisionDateTime().getTime();
        int revisionUserId = txDbTransaction.getRevisionUserId();

        Date completionDateTime = txDbTransaction.getCompletionDateTime();
        Date claimDateTime = txDbTransaction.getClaimDateTime();
        Date acknowledgementDateTime = txDbTransaction.getAcknowledgmentDateTime();
        Date readyDateTime = txDbTransaction.getReadyDateTime();
        Date pickupDateTime = txDbTransaction.getPickupDateTime();
        TransactionType transactionType = txDbTransaction.getTransactionType();
        TransactionStatusType transactionStatusType = txDbTransaction.getTransactionStatusType();
        TransactionSourceType transactionSourceType = txDbTransaction.getTransactionSourceType();
        String orderType = txDbTransaction.getOrderType();
        String orderName = txDbTransaction.getOrderName();
        String identifierName = txDbTransaction.getIdentifierName();
        boolean isOrderAhead = txDbTransaction.isOrderAhead();
        boolean isPrePaid = txDbTransaction.isPrePaid();
        int itemsNotPrinted = txDbTransaction.getItemsNotPrinted();
        boolean isServerUpdateNeeded = txDbTransaction.isServerUpdateNeeded();
        int userId = txDbTransaction.getUserId();
        String username = txDbTransaction.getUsername();
        String customerLoyaltyId = txDbTransaction.getCustomerLoyaltyId();
        String customerId = txDbTransaction.getCustomerId();
        String taxExemptNumber = txDbTransaction.getTaxExemptNumber();
        // Each money value goes through CurrencyFormatter.formatDecimal so it is stored as text.
        // readTransaction brings it back with parseDecimal.
        String discountAmount = CurrencyFormatter.formatDecimal(txDbTransaction.getDiscountAmount());
        String discountableSubtotal = CurrencyFormatter.formatDecimal(txDbTransaction.getDiscountableSubtotal());
        String subtotal = CurrencyFormatter.formatDecimal(txDbTransaction.getSubtotal());
        String totalTax = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalTax());
        String totalDue = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalDue());
        String totalPaid = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalPaid());
        String totalTips = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalTips());
        String totalFees = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalFees());
        String totalChange = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalChange());
        String grandTotal = CurrencyFormatter.formatDecimal(txDbTransaction.getGrandTotal());
        String receiptIdentifier = txDbTransaction.getReceiptIdentifier();
        String receiptEmail = txDbTransaction.getReceiptEmail();
        boolean isSendReceiptEmail = txDbTransaction.isSendReceiptEmail();
        Date receiptEmailSentDateTime = txDbTransaction.getReceiptEmailSentDateTime();
        String comments = txDbTransaction.getComments();
        // The notification type is also required here, because its key is read without a null
        // check.
        int notificationTypeId = txDbTransaction.getNotificationType().key;
        TransactionMetaDataDto metaData = txDbTransaction.getMetaData();
        String errorMessage = txDbTransaction.getErrorMessage();
        List<TransactionCustomFieldDto> transactionCustomFields = txDbTransaction.getTransactionCustomFields();

        ContentValues values = new ContentValues();

        // When the cart metadata is null the column is simply not written. readTransaction's
        // empty-string check then leaves the field null on load.
        if (cartMetaData != null) {
            values.put("CARTMETADATA", cartMetaData.toJson());
        }

        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("PARENTTRANSACTIONNUMBER", parentTransactionNumber);
        values.put("BATCHNUMBER", batchNumber);
        values.put("BATCHORDERNUMBER", batchOrderNumber);
        values.put("OFFLINEORDERNUMBER", offlineOrderNumber);

        values.put("RECORDSTATUSID", recordStatusId);
        values.put("RECORDCREATIONDATETIME", recordCreationDateTime);

        values.put(PROCESS_ID, processId);
        values.put(REGISTER_ID, registerId);
        values.put(REGISTER_NAME, registerName);

        // Android stores a Boolean value as the integer 1 or 0. readTransaction turns it back with
        // isFlagSet, and queryToUpload matches the update-needed flag against the string "1".
        values.put(IS_TRANSACTION_ON_SERVER, isTransactionOnServer);
        values.put(SERVER_TRANSACTION_ID, serverTransactionId);
        values.put(CREATION_DATE_TIME, creationDateTime);
        values.put(CREATION_USER_ID, creationUserId);
        values.put(REVISION_DATE_TIME, revisionDateTime);
        values.put(REVISION_USER_ID, revisionUserId);

        // Each lifecycle time is written only once it exists. An unfinished transaction leaves the
        // column empty, so queryWithFilter's COMPLETIONDATETIME range does not match it.
        if (completionDateTime != null) {
            values.put(COMPLETION_DATE_TIME, completionDateTime.getTime());
        }
        if (claimDateTime != null) {
            values.put(CLAIM_DATE_TIME, claimDateTime.getTime());
        }
        if (acknowledgementDateTime != null) {
            values.put(ACKNOWLEDGEMENT_DATE_TIME, acknowledgementDateTime.getTime());
        }
        if (readyDateTime != null) {
            values.put(READY_DATE_TIME, readyDateTime.getTime());
        }
        if (pickupDateTime != null) {
            values.put(PICKUP_DATE_TIME, pickupDateTime.getTime());
        }

        // Type, status and source are written as enum keys only when set.
        // markTransactionsReadyToUpload and hasOtherTransactions later filter on these key
        // columns.
        if (transactionType != null) {
            values.put(TRANSACTION_TYPE_ID, transactionType.key);
        }

        if (transactionStatusType != null) {
            values.put(TRANSACTION_STATUS_TYPE_ID, transactionStatusType.key);
        }

        if (transactionSourceType != null) {
            values.put(TRANSACTION_SOURCE_TYPE_ID, transactionSourceType.key);
        }

        values.put(ORDER_TYPE, orderType);
        values.put(ORDER_NAME, orderName);
        values.put(IDENTIFIER_NAME, identifierName);
        values.put(IS_ORDER_AHEAD, isOrderAhead);

        values.put(IS_PRE_PAID, isPrePaid);
        values.put(ITEMS_NOT_PRINTED, itemsNotPrinted);
        values.put(IS_SERVER_UPDATE_NEEDED, isServerUpdateNeeded);
        values.put(USER_ID, userId);
        values.put(USERNAME, username);
        values.put(CUSTOMER_LOYALTY_ID, customerLoyaltyId);
        values.put(CUSTOMER_ID, customerId);
        values.put(TAX_EXEMPT_NUMBER, taxExemptNumber);
        values.put(DISCOUNT_AMOUNT, discountAmount);
        values.put(DISCOUNTABLE_SUBTOTAL, discountableSubtotal);
        values.put(SUBTOTAL, subtotal);
        values.put(TOTAL_TAX, totalTax);
        values.put(TOTAL_DUE, totalDue);
        values.put(TOTAL_PAID, totalPaid);
        values.put(TOTAL_TIPS, totalTips);
        values.put(TOTAL_FEES, totalFees);
        values.put(TOTAL_CHANGE, totalChange);
        values.put(GRAND_TOTAL, grandTotal);
        values.put(RECEIPT_IDENTIFIER, receiptIdentifier);
        values.put(RECEIPT_EMAIL, receiptEmail);
        values.put(IS_SEND_RECEIPT_EMAIL, isSendReceiptEmail);

        if (receiptEmailSentDateTime != null) {
            values.put(RECEIPT_EMAIL_SENT_DATE_TIME, receiptEmailSentDateTime.getTime());
        }

        values.put(COMMENTS, comments);
        values.put(NOTIFICATION_TYPE_ID, notificationTypeId);

        // The transaction metadata DTO serializes itself through toJson, and readTransaction
        // parses it with GsonHelper.createGson into TransactionMetaDataDto.
        if (metaData != null) {
            values.put(METADATA, metaData.toJson());
        }

        values.put(ERROR_MESSAGE, errorMessage);
        if (transactionCustomFields != null) {
            // Custom fields are serialized with GsonHelper.createGsonWithExclusion(false) and read
            // back with GsonHelper.createGson in readTransaction.
            values.put(CUSTOM_FIELDS, GsonHelper.createGsonWithExclusion(false).toJson(transactionCustomFields));
        }

        return values;
    }

    /**
     * Builds a TxDbTransaction from the current row, matching each present column name to a
     * setter. A cursor from a narrow projection fills only those fields. The cursor must already
     * be positioned on a row; loadTransaction calls moveToFirst first.
     */
    public TxDbTransaction readTransaction(Cursor cursor) {

        TxDbTransaction txDbTransaction = new TxDbTransaction();

        for (String fieldName : cursor.getColumnNames()) {
            if (fieldName.equals("TRANSACTIONNUMBER")) {
                txDbTransaction.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));

            } else if (fieldName.equals("PARENTTRANSACTIONNUMBER")) {
                txDbTransaction.setParentTransactionNumber(cursor.getLong(cursor.getColumnIndex("PARENTTRANSACTIONNUMBER")));

            } else if (fieldName.equals("BATCHNUMBER")) {
                txDbTransaction.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));

            } else if (fieldName.equals("BATCHORDERNUMBER")) {
                txDbTransaction.setBatchOrderNumber(cursor.getInt(cursor.getColumnIndex("BATCHORDERNUMBER")));

            } else if (fieldName.equals("OFFLINEORDERNUMBER")) {
                txDbTransaction.setOfflineOrderNumber(cursor.getString(cursor.getColumnIndex("OFFLINEORDERNUMBER")));

            } else if (fieldName.equals("CARTMETADATA")) {
                // A NULL or empty CARTMETADATA column is skipped by TextUtils.isEmpty, so the cart
                // metadata stays null rather than being parsed from nothing.
                String cartMetaDataAsJson = cursor.getString(cursor.getColumnIndex("CARTMETADATA"));
                if (!TextUtils.isEmpty(cartMetaDataAsJson)) {
                    txDbTransaction.setCartMetaData(GsonHelper.createGson().fromJson(cartMetaDataAsJson,
                            CartMetaData.class));
                }

            } else if (fieldName.equals("RECORDSTATUSID")) {
                // The stored key goes back through TransactionRecordStatus.fromKey, the inverse of
                // the .key written by toContentValues.
                txDbTransaction.setRecordStatus(TransactionRecordStatus.fromKey(cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"))));

            } else if (fieldName.equals("RECORDCREATIONDATETIME")) {
                // This is the write-time stamp from toContentValues, not the business creation
                // time. deleteHistorical ages records on it.
                long recordCreationDateTimeInMillis = cursor.getLong(cursor.getColumnIndex("RECORDCREATIONDATETIME"));
                txDbTransaction.setRecordCreationDateTime(new Date(recordCreationDateTimeInMillis));

            } else if (fieldName.equals(PROCESS_ID)) {
                txDbTransaction.setProcessId(cursor.getString(cursor.getColumnIndex(PROCESS_ID)));

            } else if (fieldName.equals(REGISTER_ID)) {
                txDbTransaction.setRegisterId(cursor.getInt(cursor.getColumnIndex(REGISTER_ID)));

            } else if (fieldName.equals(REGISTER_NAME)) {
                txDbTransaction.setRegisterName(cursor.getString(cursor.getColumnIndex(REGISTER_NAME)));

            } else if (fieldName.equals(IS_TRANSACTION_ON_SERVER)) {
                // Booleans were stored as 1 or 0, and isFlagSet turns the int back into a flag.
                txDbTransaction.setTransactionOnServer(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_TRANSACTION_ON_SERVER))));

            } else if (fieldName.equals(SERVER_TRANSACTION_ID)) {
                txDbTransaction.setServerTransactionId(cursor.getLong(cursor.getColumnIndex(SERVER_TRANSACTION_ID)));

            } else if (fieldName.equals(CREATION_DATE_TIME)) {
                // The epoch milliseconds are passed through toDate rather than new Date, unlike
                // the batch and note readers above.
                txDbTransaction.setCreationDateTime(toDate(cursor.getLong(cursor.getColumnIndex(CREATION_DATE_TIME))));

            } else if (fieldName.equals(CREATION_USER_ID)) {
                txDbTransaction.setCreationUserId(cursor.getInt(cursor.getColumnIndex(CREATION_USER_ID)));

            } else if (fieldName.equals(REVISION_DATE_TIME)) {
                txDbTransaction.setRevisionDateTime(toDate(cursor.getLong(cursor.getColumnIndex(REVISION_DATE_TIME))));

            } else if (fieldName.equals(REVISION_USER_ID)) {
                txDbTransaction.setRevisionUserId(cursor.getInt(cursor.getColumnIndex(REVISION_USER_ID)));

            } else if (fieldName.equals(COMPLETION_DATE_TIME)) {
                txDbTransaction.setCompletionDateTime(toDate(cursor.getLong(cursor.getColumnIndex(COMPLETION_DATE_TIME))));

            } else if (fieldName.equals(CLAIM_DATE_TIME)) {
                txDbTransaction.setClaimDateTime(toDate(cursor.getLong(cursor.getColumnIndex(CLAIM_DATE_TIME))));

            } else if (fieldName.equals(ACKNOWLEDGEMENT_DATE_TIME)) {
                txDbTransaction.setAcknowledgmentDateTime(toDate(cursor.getLong(cursor.getColumnIndex(ACKNOWLEDGEMENT_DATE_TIME))));

            } else if (fieldName.equals(READY_DATE_TIME)) {
                txDbTransaction.setReadyDateTime(toDate(cursor.getLong(cursor.getColumnIndex(READY_DATE_TIME))));

            } else if (fieldName.equals(PICKUP_DATE_TIME)) {
                txDbTransaction.setPickupDateTime(toDate(cursor.getLong(cursor.getColumnIndex(PICKUP_DATE_TIME))));

            } else if (fieldName.equals(TRANSACTION_TYPE_ID)) {
                // The three enum columns may have been left unwritten when their value was null.
                // The value handed to fromKey is then whatever getInt returns for the empty
                // column.
                txDbTransaction.setTransactionType(TransactionType.fromKey(cursor.getInt(cursor.getColumnIndex(TRANSACTION_TYPE_ID))));

            } else if (fieldName.equals(TRANSACTION_STATUS_TYPE_ID)) {
                txDbTransaction.setTransactionStatusType(TransactionStatusType.fromKey(cursor.getInt(cursor.getColumnIndex(TRANSACTION_STATUS_TYPE_ID))));

            } else if (fieldName.equals(TRANSACTION_SOURCE_TYPE_ID)) {
                txDbTransaction.setTransactionSourceType(TransactionSourceType.fromKey(cursor.getInt(cursor.getColumnIndex(TRANSACTION_SOURCE_TYPE_ID))));

            } else if (fieldName.equals(ORDER_TYPE)) {
                txDbTransaction.setOrderType(cursor.getString(cursor.getColumnIndex(ORDER_TYPE)));

            } else if (fieldName.equals(ORDER_NAME)) {
                txDbTransaction.setOrderName(cursor.getString(cursor.getColumnIndex(ORDER_NAME)));

            } else if (fieldName.equals(IDENTIFIER_NAME)) {
                txDbTransaction.setIdentifierName(cursor.getString(cursor.getColumnIndex(IDENTIFIER_NAME)));

            } else if (fieldName.equals(IS_ORDER_AHEAD)) {
                txDbTransaction.setOrderAhead(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_ORDER_AHEAD))));

            } else if (fieldName.equals(IS_PRE_PAID)) {
                txDbTransaction.setPrePaid(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_PRE_PAID))));

            } else if (fieldName.equals(ITEMS_NOT_PRINTED)) {
                txDbTransaction.setItemsNotPrinted(cursor.getInt(cursor.getColumnIndex(ITEMS_NOT_PRINTED)));

            } else if (fieldName.equals(IS_SERVER_UPDATE_NEEDED)) {
                txDbTransaction.setServerUpdateNeeded(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_SERVER_UPDATE_NEEDED))));

            } else if (fieldName.equals(USER_ID)) {
                txDbTransaction.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));

            } else if (fieldName.equals(USERNAME)) {
                txDbTransaction.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));

            } else if (fieldName.equals(CUSTOMER_LOYALTY_ID)) {
                txDbTransaction.setCustomerLoyaltyId(cursor.getString(cursor.getColumnIndex(CUSTOMER_LOYALTY_ID)));

            } else if (fieldName.equals(CUSTOMER_ID)) {
                txDbTransaction.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMER_ID)));

            } else if (fieldName.equals(TAX_EXEMPT_NUMBER)) {
                txDbTransaction.setTaxExemptNumber(cursor.getString(cursor.getColumnIndex(TAX_EXEMPT_NUMBER)));

            } else if (fieldName.equals(DISCOUNT_AMOUNT)) {
                // Each money column holds the formatted string from toContentValues, and
                // parseDecimal rebuilds the BigDecimal.
                txDbTransaction.setDiscountAmount(parseDecimal(cursor.getString(cursor.getColumnIndex(DISCOUNT_AMOUNT))));

            } else if (fieldName.equals(DISCOUNTABLE_SUBTOTAL)) {
                txDbTransaction.setDiscountableSubtotal(parseDecimal(cursor.getString(cursor.getColumnIndex(DISCOUNTABLE_SUBTOTAL))));

            } else if (fieldName.equals(SUBTOTAL)) {
                txDbTransaction.setSubtotal(parseDecimal(cursor.getString(cursor.getColumnIndex(SUBTOTAL))));

            } else if (fieldName.equals(TOTAL_TAX)) {
                txDbTransaction.setTotalTax(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_TAX))));

            } else if (fieldName.equals(TOTAL_DUE)) {
                txDbTransaction.setTotalDue(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_DUE))));

            } else if (fieldName.equals(TOTAL_PAID)) {
                txDbTransaction.setTotalPaid(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_PAID))));

            } else if (fieldName.equals(TOTAL_TIPS)) {
                txDbTransaction.setTotalTips(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_TIPS))));

            } else if (fieldName.equals(TOTAL_FEES)) {
                txDbTransaction.setTotalFees(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_FEES))));

            } else if (fieldName.equals(TOTAL_CHANGE)) {
                txDbTransaction.setTotalChange(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_CHANGE))));

            } else if (fieldName.equals(GRAND_TOTAL)) {
                txDbTransaction.setGrandTotal(parseDecimal(cursor.getString(cursor.getColumnIndex(GRAND_TOTAL))));

            } else if (fieldName.equals(RECEIPT_IDENTIFIER)) {
                txDbTransaction.setReceiptIdentifier(cursor.getString(cursor.getColumnIndex(RECEIPT_IDENTIFIER)));

            } else if (fieldName.equals(RECEIPT_EMAIL)) {
                txDbTransaction.setReceiptEmail(cursor.getString(cursor.getColumnIndex(RECEIPT_EMAIL)));

            } else if (fieldName.equals(IS_SEND_RECEIPT_EMAIL)) {
                // The send-receipt flag goes through isFlagSet like the other boolean columns.
                txDbTransaction.setSendReceiptEmail(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_SEND_RECEIPT_EMAIL))));

            } else if (fieldName.equals(RECEIPT_EMAIL_SENT_DATE_TIME)) {
                txDbTransaction.setReceiptEmailSentDateTime(toDate(cursor.getLong(cursor.getColumnIndex(RECEIPT_EMAIL_SENT_DATE_TIME))));

            } else if (fieldName.equals(COMMENTS)) {
                txDbTransaction.setComments(cursor.getString(cursor.getColumnIndex(COMMENTS)));

            } else if (fieldName.equals(NOTIFICATION_TYPE_ID)) {
                txDbTransaction.setNotificationType(NotificationType.fromKey(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_TYPE_ID))));

            } else if (fieldName.equals(METADATA)) {
                // TextUtils.isEmpty covers both NULL and empty text, so only a non-empty string
                // reaches Gson.
                String metaDataAsJson = cursor.getString(cursor.getColumnIndex(METADATA));
                if (!TextUtils.isEmpty(metaDataAsJson)) {
                    txDbTransaction.setMetaData(GsonHelper.createGson().fromJson(metaDataAsJson,
                            TransactionMetaDataDto.class));
                }

            } else if (fieldName.equals(ERROR_MESSAGE)) {
                txDbTransaction.setErrorMessage(cursor.getString(cursor.getColumnIndex(ERROR_MESSAGE)));
            } else if (fieldName.equals(CUSTOM_FIELDS)) {
                String customFieldsJson = cursor.getString(cursor.getColumnIndex(CUSTOM_FIELDS));
                if (!TextUtils.isEmpty(customFieldsJson)) {
                    // Gson needs the full generic type to build a List of
                    // TransactionCustomFieldDto rather than a list of raw maps. The anonymous
                    // TypeToken subclass captures that type, which a plain class literal cannot
                    // express after erasure.
                    Type listType = new TypeToken<List<TransactionCustomFieldDto>>() {
                    }.getType();
                    txDbTransaction.setTransactionCustomFields(GsonHelper.createGson().fromJson(customFieldsJson, listType));
                }
            }
        }

        return txDbTransaction;
    }

    /**
     * Column list for ITEMS rows, used by loadItems and read back by cursorToCartItem. It mixes
     * literal names with the shared constants, so the constants above must keep their current
     * spellings for item queries to work.
     */
    public String[] getProjection() {
        return new String[]
                {
                        "ROWID AS _id",
                        "ITEMNUMBER",
                        "PARENTITEMNUMBER",
                        "TRANSACTIONNUMBER",
                        CREATION_DATE_TIME,
                        CREATION_USER_ID,
                        REVISION_DATE_TIME,
                        REVISION_USER_ID,
                        "QUANTITY",
                        "ISALLOWPARTIAL",
                        "REFUNDEDQUANTITY",
                        "INVENTORYID",
                        "CATEGORYID",
                        "PRODUCTCODE",
                        "PARTNUMBER",
                        "TITLE",
                        "UNITPRICE",
                        "ISDISCOUNTABLE",
                        "ISGIFTCARD",
                        "ADDITIONALINFO",
                        "PRINTSTATIONID",
                        "PRINTDATETIME",
                        COMMENTS,
                        METADATA,
                        "COST",
                        "ISTRACKABLE"
                };
    }
    // endregion

    // region: from piece 3
    // Converts transaction records such as cart items, item modifiers, taxes and discounts to and
    // from database rows: the column projections, the value builders for writing, and the cursor
    // readers for loading.
	public ContentValues toItemValues(long transactionNumber, CartObject obj) {
		// Cart object
		final long creationDateTime = obj.getCreationDateTime();
		// Builds an ITEMS row for insertItem. The audit columns come from the wrapping CartObject
		// and the product columns from its CartItem. The transaction number is passed in rather
		// than read from the object, so the caller decides which transaction the row belongs to.
		final int creationUserId = obj.getCreationUserId();
		final long revisionDateTime = obj.getRevisionDateTime();
		final int revisionUserId = obj.getRevisionUserId();

		// Cart item
		final CartItem cartItem = obj.getCartItem();
		// The CartObject must wrap an item. insertItem checks isItem before calling, so
		// getCartItem is expected to be non-null here.
		final long itemNumber = cartItem.getItemNumber();
		final long parentItemNumber = cartItem.getParentItemNumber();
		// Quantities, price and cost are turned into text by formatDecimal, so partial quantities
		// such as 1.5 survive as exact decimals.
		final String quantity = formatDecimal(cartItem.getQuantity());
		final boolean isAllowPartial = cartItem.isAllowPartial();
		final String refundedQuantity = formatDecimal(cartItem.getRefundedQuantity());
		final long inventoryId = cartItem.getInventoryId();
		final int categoryId = cartItem.getCategoryId();
		final String productCode = cartItem.getProductCode();
		final String partNumber = cartItem.getPartNumber();
		final String title = cartItem.getTitle();
		final String unitPrice = formatDecimal(cartItem.getUnitPrice());
		final boolean isDiscountable = cartItem.isDiscountable();
		final boolean isGiftCard = cartItem.isGiftCard();
		// Additional info and metadata are serialized unconditionally, so both must be non-null on
		// the item. cursorToCartItem parses them back only when the stored text is non-empty.
		final String additionalInfoJson = cartItem.getAdditionalInfo().toJson();
		final int printStationId = cartItem.getPrintStationId();
		final Date printDateTime = cartItem.getPrintDateTime();
		final String comments = cartItem.getComments();
		final String metaDataJson = cartItem.getMetaData().toJson();
		final String cost = formatDecimal(cartItem.getCost());
		final boolean isTrackable = cartItem.isTrackable();

		final ContentValues values = new ContentValues();
		values.put("ITEMNUMBER", itemNumber);
		values.put("PARENTITEMNUMBER", parentItemNumber);
		// The TRANSACTIONNUMBER column ties this item row to its transaction. loadItems selects
		// items by this column.
		values.put("TRANSACTIONNUMBER", transactionNumber);
		values.put("CREATIONDATETIME", creationDateTime);
		values.put("CREATIONUSERID", creationUserId);
		values.put("REVISIONDATETIME", revisionDateTime);
		values.put("REVISIONUSERID", revisionUserId);
		values.put("QUANTITY", quantity);
		// The allow-partial, discountable, gift-card and trackable flags are stored as 1 or 0 and
		// read back with isFlagSet.
		values.put("ISALLOWPARTIAL", isAllowPartial);
		values.put("REFUNDEDQUANTITY", refundedQuantity);
		values.put("INVENTORYID", inventoryId);
		values.put("CATEGORYID", categoryId);
		values.put("PRODUCTCODE", productCode);
		values.put("PARTNUMBER", partNumber);
		values.put("TITLE", title);
		values.put("UNITPRICE", unitPrice);
		values.put("ISDISCOUNTABLE", isDiscountable);
		values.put("ISGIFTCARD", isGiftCard);
		values.put("ADDITIONALINFO", additionalInfoJson);
		values.put("PRINTSTATIONID", printStationId);
		// An unprinted item leaves PRINTDATETIME out. cursorToCartItem treats the 0 read from the
		// empty column as not printed.
		if (printDateTime != null) {
			values.put("PRINTDATETIME", printDateTime.getTime());
		}
		values.put("COMMENTS", comments);
		values.put("METADATA", metaDataJson);
		values.put("COST", cost);
		values.put("ISTRACKABLE", isTrackable);
		return values;
	}

	/**
	 * Rebuilds a CartObject wrapping a CartItem from the current ITEMS row. The transaction number
	 * and audit fields live on CartObject rather than CartItem, so they are collected in locals
	 * during the loop and applied once the wrapper exists. Absent columns leave those locals at 0.
	 */
	public CartObject cursorToCartItem(final Cursor cursor) {
		long transactionNumber = 0;
		long creationDateTime = 0;
		int creationUserId = 0;
		long revisionDateTime = 0;
		int revisionUserId = 0;

		final CartItem item = new CartItem();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("ITEMNUMBER")) {
				item.setItemNumber(cursor.getLong(cursor.getColumnIndex("ITEMNUMBER")));
			} else if (name.equals("PARENTITEMNUMBER")) {
				item.setParentItemNumber(cursor.getLong(cursor.getColumnIndex("PARENTITEMNUMBER")));
			} else if (name.equals("TRANSACTIONNUMBER")) {
				// The transaction number is held in a local until the CartObject is built, because
				// the CartItem has no field for it.
				transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
			} else if (name.equals("CREATIONDATETIME")) {
				creationDateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
			} else if (name.equals("CREATIONUSERID")) {
				creationUserId = cursor.getInt(cursor.getColumnIndex("CREATIONUSERID"));
			} else if (name.equals("REVISIONDATETIME")) {
				revisionDateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
			} else if (name.equals("REVISIONUSERID")) {
				revisionUserId = cursor.getInt(cursor.getColumnIndex("REVISIONUSERID"));
			} else if (name.equals("QUANTITY")) {
				// QUANTITY and REFUNDEDQUANTITY are formatted text, so parseDecimal restores the
				// BigDecimals.
				item.setQuantity(parseDecimal(cursor.getString(cursor.getColumnIndex("QUANTITY"))));
			} else if (name.equals("ISALLOWPARTIAL")) {
				item.setAllowPartial(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISALLOWPARTIAL"))));
			} else if (name.equals("REFUNDEDQUANTITY")) {
				item.setRefundedQuantity(parseDecimal(cursor.getString(cursor.getColumnIndex("REFUNDEDQUANTITY"))));
			} else if (name.equals("INVENTORYID")) {
				item.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("CATEGORYID")) {
				item.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORYID")));
			} else if (name.equals("PRODUCTCODE")) {
				item.setProductCode(cursor.getString(cursor.getColumnIndex("PRODUCTCODE")));
			} else if (name.equals("PARTNUMBER")) {
				item.setPartNumber(cursor.getString(cursor.getColumnIndex("PARTNUMBER")));
			} else if (name.equals("TITLE")) {
				item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			} else if (name.equals("UNITPRICE")) {
				item.setUnitPrice(parseDecimal(cursor.getString(cursor.getColumnIndex("UNITPRICE"))));
			} else if (name.equals("ISDISCOUNTABLE")) {
				item.setDiscountable(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISDISCOUNTABLE"))));
			} else if (name.equals("ISGIFTCARD")) {
				item.setGiftCard(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISGIFTCARD"))));
			} else if (name.equals("ADDITIONALINFO")) {
				final String json = cursor.getString(cursor.getColumnIndex("ADDITIONALINFO"));
				// An empty or NULL ADDITIONALINFO leaves whatever additional info the new CartItem
				// starts with, instead of parsing nothing.
				if (!TextUtils.isEmpty(json)) {
					item.setAdditionalInfo((CartItemAdditionalInfo) new CartItemAdditionalInfo().fromJson(json));
				}
			} else if (name.equals("PRINTSTATIONID")) {
				item.setPrintStationId(cursor.getInt(cursor.getColumnIndex("PRINTSTATIONID")));
			} else if (name.equals("PRINTDATETIME")) {
				final long printDateTimeLong = cursor.getLong(cursor.getColumnIndex("PRINTDATETIME"));
				// A NULL print time reads as 0, and the greater-than-zero test keeps the item's
				// print date null, which marks it as not printed.
				if (printDateTimeLong > 0) {
					item.setPrintDateTime(new Date(printDateTimeLong));
				}
			} else if (name.equals("COMMENTS")) {
				item.setComments(cursor.getString(cursor.getColumnIndex("COMMENTS")));
			} else if (name.equals("METADATA")) {
				final String json = cursor.getString(cursor.getColumnIndex("METADATA"));
				if (!TextUtils.isEmpty(json)) {
					item.setMetaData((CartItemMetaData) new CartItemMetaData().fromJson(json));
				}
			} else if (name.equals("COST")) {
				final String costStr = cursor.getString(cursor.getColumnIndex("COST"));
				// Cost is optional: a NULL column leaves cost null instead of handing null to
				// parseDecimal.
				BigDecimal cost = null;
				if (costStr != null) {
					cost = parseDecimal(costStr);
				}
				item.setCost(cost);
			} else if (name.equals("ISTRACKABLE")) {
				item.setTrackable(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISTRACKABLE"))));
			}
		}

		// The CartObject is built only after every column has been visited, then gets the
		// transaction number and the creation and revision stamps collected above.
		final CartObject obj = new CartObject(item);
		obj.setTransactionNumber(transactionNumber);
		obj.setCreationDateTime(creationDateTime);
		obj.setCreationUserId(creationUserId);
		obj.setRevisionDateTime(revisionDateTime);
		obj.setRevisionUserId(revisionUserId);

		return obj;
	}

	/**
	 * Columns of a MODIFIERS row, used by loadItemModifiers. The owning item is found through
	 * ITEMNUMBER in the query, so cursorToModifier does not read it back.
	 */
	public String[] modifierProjection() {
		return new String[] {"ROWID AS _id", "MODIFIERNUMBER", "PARENTMODIFIERNUMBER", "ITEMNUMBER",
				"INVENTORYID", "ISPRODUCT", "TITLE", "UNITPRICE",
				"ISDEFAULT", "PRINTTYPE"};
	}
	/**
	 * Builds a MODIFIERS row. The item number comes from the caller, so insertItem can attach
	 * every modifier to the item it has just inserted.
	 */
	public ContentValues toModifierValues(long itemNumber, CartItemModifier obj) {
		final long modifierNumber = obj.getModifierNumber();
		final long parentModifierNumber = obj.getParentModifierNumber();
		final long inventoryId = obj.getInventoryId();
		final boolean isProduct = obj.isProduct();
		final String title = obj.getTitle();
		final String unitPrice = formatDecimal(obj.getUnitPrice());
		final boolean isDefault = obj.isDefault();
		// The print type is written as its key, so getModifierPrintType must not be null.
		final int printType = obj.getModifierPrintType().key;

		final ContentValues values = new ContentValues();
		values.put("MODIFIERNUMBER", modifierNumber);
		// A top-level modifier has parent number 0 and leaves PARENTMODIFIERNUMBER out of the row.
		// Only nested modifiers store a parent.
		if (parentModifierNumber > 0) {
			values.put("PARENTMODIFIERNUMBER", parentModifierNumber);
		}
		values.put("ITEMNUMBER", itemNumber);
		values.put("INVENTORYID", inventoryId);
		values.put("ISPRODUCT", isProduct);
		values.put("TITLE", title);
		values.put("UNITPRICE", unitPrice);
		values.put("ISDEFAULT", isDefault);
		values.put("PRINTTYPE", printType);
		return values;
	}

	/**
	 * Reads one modifier from the current MODIFIERS row, handling only the columns present.
	 * ITEMNUMBER is ignored because loadItemModifiers adds the result straight to its item.
	 */
	public CartItemModifier cursorToModifier(final Cursor cursor) {
		final CartItemModifier modifier = new CartItemModifier();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("MODIFIERNUMBER")) {
				modifier.setModifierNumber(cursor.getLong(cursor.getColumnIndex("MODIFIERNUMBER")));
			} else if (name.equals("PARENTMODIFIERNUMBER")) {
				modifier.setParentModifierNumber(cursor.getLong(cursor.getColumnIndex("PARENTMODIFIERNUMBER")));
			} else if (name.equals("INVENTORYID")) {
				modifier.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("ISPRODUCT")) {
				modifier.setProduct(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISPRODUCT"))));
			} else if (name.equals("TITLE")) {
				modifier.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			} else if (name.equals("UNITPRICE")) {
				modifier.setUnitPrice(parseDecimal(cursor.getString(cursor.getColumnIndex("UNITPRICE"))));
			} else if (name.equals("ISDEFAULT")) {
				modifier.setDefault(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISDEFAULT"))));
			} else if (name.equals("PRINTTYPE")) {
				// ModifierPrintType.fromKey restores the enum from the key that toModifierValues
				// stored.
				modifier.setModifierPrintType(ModifierPrintType.fromKey(cursor.getInt(cursor.getColumnIndex("PRINTTYPE"))));
			}
		}

		return modifier;
	}

	/**
	 * Columns of a TAXES row, used by loadTaxes. Item links live in TAXITEMASSNS and are loaded
	 * separately by loadTaxAssociations.
	 */
	public String[] taxProjection() {
		return new String[] {"ROWID AS _id", "TAXNUMBER", "PARENTTAXNUMBER",
				"TRANSACTIONNUMBER", "INVENTORYID", "NAME",
				"RATE", "AMOUNT"};
	}
	/**
	 * Builds a TAXES row tied to the passed transaction number. Rate and amount are stored as
	 * formatted text.
	 */
	public ContentValues toTaxValues(long transactionNumber, CartTax obj) {
		final long taxNumber = obj.getTaxNumber();
		final long parentTaxNumber = obj.getParentTaxNumber();
		final int inventoryId = obj.getInventoryId();
		final String name = obj.getName();
		// The rate goes through the same formatDecimal as money values, so a rate such as 0.0825
		// is kept as exact text.
		final String rate = formatDecimal(obj.getRate());
		final String amount = formatDecimal(obj.getAmount());

		final ContentValues values = new ContentValues();
		values.put("TAXNUMBER", taxNumber);
		values.put("PARENTTAXNUMBER", parentTaxNumber);
		values.put("TRANSACTIONNUMBER", transactionNumber);
		values.put("INVENTORYID", inventoryId);
		values.put("NAME", name);
		values.put("RATE", rate);
		values.put("AMOUNT", amount);
		return values;
	}

	/**
	 * Reads one tax from the current TAXES row. TRANSACTIONNUMBER is not mapped, because CartTax
	 * is loaded for a known transaction by loadTaxes.
	 */
	public CartTax cursorToTax(final Cursor cursor) {
		final CartTax tax = new CartTax();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("TAXNUMBER")) {
				tax.setTaxNumber(cursor.getLong(cursor.getColumnIndex("TAXNUMBER")));
			} else if (name.equals("PARENTTAXNUMBER")) {
				tax.setParentTaxNumber(cursor.getLong(cursor.getColumnIndex("PARENTTAXNUMBER")));
			} else if (name.equals("INVENTORYID")) {
				tax.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("NAME")) {
				tax.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			} else if (name.equals("RATE")) {
				tax.setRate(parseDecimal(cursor.getString(cursor.getColumnIndex("RATE"))));
			} else if (name.equals("AMOUNT")) {
				tax.setAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("AMOUNT"))));
			}
		}

		return tax;
	}

	/**
	 * Columns of a DISCOUNTS row, used by loadDiscounts. Item and tender links are kept in
	 * DISCOUNTITEMASSNS and DISCOUNTTENDERASSNS and loaded separately.
	 */
	public String[] discountProjection() {
		return new String[] {"ROWID AS _id", "DISCOUNTNUMBER", "PARENTDISCOUNTNUMBER",
				"TRANSACTIONNUMBER", "CREATIONDATETIME", "CREATIONUSERID",
				"REVISIONDATETIME", "REVISIONUSERID", "INVENTORYID", "NAME",
				"CODE", "DESCRIPTION", "SKU", "TYPEID",
				"LEVELTYPEID", "METHODTYPEID", "MODEID", "MINITEMS",
				"MAXITEMS", "AMOUNT", "SETAMOUNT", "SETPERCENTAGE",
				"ISLOYALTYREWARD", "ADDITIONALINFO"};
	}
	/**
	 * Builds a DISCOUNTS row. The audit stamps come from the CartObject and the discount fields
	 * from its CartDiscount. insertDiscount restamps those audit fields just before calling.
	 */
	public ContentValues toDiscountValues(long transactionNumber, CartObject obj) {
		// Cart object
		final long creationDateTime = obj.getCreationDateTime();
		final int creationUserId = obj.getCreationUserId();
		final long revisionDateTime = obj.getRevisionDateTime();
		final int revisionUserId = obj.getRevisionUserId();

		// Cart discount
		final CartDiscount cartDiscount = obj.getCartDiscount();
		final long discountNumber = cartDiscount.getDiscountNumber();
		final long parentDiscountNumber = cartDiscount.getParentDiscountNumber();
		final long inventoryId = cartDiscount.getInventoryId();
		final String name = cartDiscount.getName();
		final String code = cartDiscount.getCode();
		final String description = cartDiscount.getDescription();
		final String sku = cartDiscount.getSku();
		// The type, level, method and mode enums are all stored by key. insertDiscount checks only
		// type and level for null, so method and mode must also be set by the caller.
		final int typeId = cartDiscount.getType().key;
		final int levelTypeId = cartDiscount.getLevelType().key;
		final int methodTypeId = cartDiscount.getMethodType().key;
		final int modeId = cartDiscount.getMode().key;
		// Minimum and maximum item counts are boxed Integers that may be null. ContentValues
		// stores a null Integer as SQL NULL, and cursorToDiscount reads them back with
		// getNullableInt.
		final Integer minItems = cartDiscount.getMinItems();
		final Integer maxItems = cartDiscount.getMaxItems();
		final String amount = formatDecimal(cartDiscount.getAmount());
		final String setAmount = formatDecimal(cartDiscount.getSetAmount());
		final String setPercentage = formatDecimal(cartDiscount.getSetPercentage());
		final boolean isLoyaltyReward = cartDiscount.isLoyaltyReward();
		// Additional info is serialized unconditionally, so the discount must carry one.
		// cursorToDiscount parses it back only when the text is non-empty.
		final String additionalInfoJson = cartDiscount.getAdditionalInfo().toJson();

		final ContentValues values = new ContentValues();
		values.put("PARENTDISCOUNTNUMBER", parentDiscountNumber);
		values.put("DISCOUNTNUMBER", discountNumber);
		values.put("TRANSACTIONNUMBER", transactionNumber);
		values.put("CREATIONDATETIME", creationDateTime);
		values.put("CREATIONUSERID", creationUserId);
		values.put("REVISIONDATETIME", revisionDateTime);
		values.put("REVISIONUSERID", revisionUserId);
		values.put("INVENTORYID", inventoryId);
		values.put("NAME", name);
		values.put("CODE", code);
		values.put("DESCRIPTION", description);
		values.put("SKU", sku);
		values.put("TYPEID", typeId);
		values.put("LEVELTYPEID", levelTypeId);
		values.put("METHODTYPEID", methodTypeId);
		values.put("MODEID", modeId);
		values.put("MINITEMS", minItems);
		values.put("MAXITEMS", maxItems);
		values.put("AMOUNT", amount);
		values.put("SETAMOUNT", setAmount);
		values.put("SETPERCENTAGE", setPercentage);
		values.put("ISLOYALTYREWARD", isLoyaltyReward);
		values.put("ADDITIONALINFO", additionalInfoJson);
		return values;
	}

	/**
	 * Rebuilds a CartObject wrapping a CartDiscount from the current DISCOUNTS row. Like
	 * cursorToCartItem, it holds transaction and audit values in locals until the wrapper exists.
	 */
	public CartObject cursorToDiscount(final Cursor cursor) {
		long transactionNumber = 0;
		long creationDateTime = 0;
		int creationUserId = 0;
		long revisionDateTime = 0;
		int revisionUserId = 0;

		final CartDiscount discount = new CartDiscount();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("DISCOUNTNUMBER")) {
				discount.setDiscountNumber(cursor.getLong(cursor.getColumnIndex("DISCOUNTNUMBER")));
			} else if (name.equals("PARENTDISCOUNTNUMBER")) {
				discount.setParentDiscountNumber(cursor.getLong(cursor.getColumnIndex("PARENTDISCOUNTNUMBER")));
			} else if (name.equals("TRANSACTIONNUMBER")) {
				transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
			} else if (name.equals("CREATIONDATETIME")) {
				creationDateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
			} else if (name.equals("CREATIONUSERID")) {
				creationUserId = cursor.getInt(cursor.getColumnIndex("CREATIONUSERID"));
			} else if (name.equals("REVISIONDATETIME")) {
				revisionDateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
			} else if (name.equals("REVISIONUSERID")) {
				revisionUserId = cursor.getInt(cursor.getColumnIndex("REVISIONUSERID"));
			} else if (name.equals("INVENTORYID")) {
				discount.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("NAME")) {
				discount.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			} else if (name.equals("CODE")) {
				discount.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
			} else if (name.equals("DESCRIPTION")) {
				discount.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
			} else if (name.equals("SKU")) {
				discount.setSku(cursor.getString(cursor.getColumnIndex("SKU")));
			} else if (name.equals("TYPEID")) {
				discount.setType(DiscountType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));
			} else if (name.equals("LEVELTYPEID")) {
				discount.setLevelType(DiscountLevelType.fromKey(cursor.getInt(cursor.getColumnIndex("LEVELTYPEID"))));
			} else if (name.equals("METHODTYPEID")) {
				discount.setMethodType(DiscountMethodType.fromKey(cursor.getInt(cursor.getColumnIndex("METHODTYPEID"))));
			} else if (name.equals("MODEID")) {
				discount.setMode(DiscountMode.fromKey(cursor.getInt(cursor.getColumnIndex("MODEID"))));
			} else if (name.equals("MINITEMS")) {
				// getNullableInt keeps NULL as null, so a discount with no minimum is not read
				// back as a minimum of 0.
				discount.setMinItems(getNullableInt(cursor, "MINITEMS"));
			} else if (name.equals("MAXITEMS")) {
				discount.setMaxItems(getNullableInt(cursor, "MAXITEMS"));
			} else if (name.equals("AMOUNT")) {
				discount.setAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("AMOUNT"))));
			} else if (name.equals("SETAMOUNT")) {
				discount.setSetAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("SETAMOUNT"))));
			} else if (name.equals("SETPERCENTAGE")) {
				discount.setSetPercentage(parseDecimal(cursor.getString(cursor.getColumnIndex("SETPERCENTAGE"))));
			} else if (name.equals("ISLOYALTYREWARD")) {
				discount.setLoyaltyReward(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISLOYALTYREWARD"))));
			} else if (name.equals("ADDITIONALINFO")) {
				final String json = cursor.getString(cursor.getColumnIndex("ADDITIONALINFO"));
				if (!TextUtils.isEmpty(json)) {
					discount.setAdditionalInfo((CartDiscountAdditionalInfo) new CartDiscountAdditionalInfo().fromJson(json));
				}
			}
		}

		// Audit fields and transaction number are set on the wrapper only after the loop, because
		// CartDiscount itself does not hold them.
		final CartObject obj = new CartObject(discount);
		obj.setTransactionNumber(transactionNumber);
		obj.setCreationDateTime(creationDateTime);
		obj.setCreationUserId(creationUserId);
		obj.setRevisionDateTime(revisionDateTime);
		obj.setRevisionUserId(revisionUserId);

		return obj;
	}

	/**
	 * Columns of a TRANSACTIONNOTES row, read by queryNotes through cursorToNote2. Unlike
	 * getNoteProjection, it carries PARENTNOTENUMBER and TRANSACTIONNUMBER instead of BATCHNUMBER.
	 */
	public String[] noteProjection() {
		return new String[] {"ROWID AS _id", "NOTENUMBER", "PARENTNOTENUMBER",
				"TRANSACTIONNUMBER", "CREATIONDATETIME", "CREATIONUSERID",
				"REVISIONDATETIME", "REVISIONUSERID", "NOTE", "TYPEID",
				"METADATA"};
	}
    // endregion

    // region: from piece 4
    public ContentValues noteToValues(long transactionNumber, final TxDbNote note) {
        // Builds a TRANSACTIONNOTES row from a TxDbNote, used by insertNotes. It differs from
        // noteToContentValues by writing the parent note number and the passed transaction number,
        // and by leaving out BATCHNUMBER.
        final long noteNumber = note.getNoteNumber();
        final long parentNoteNumber = note.getParentNoteNumber();
        // The local is called txDateTime but holds the note's creation time, which goes into
        // CREATIONDATETIME. That date, the revision date and the note type must all be non-null.
        final long txDateTime = note.getCreationDateTime().getTime();
        final int creationUserId = note.getCreationUserId();
        final long revisionDateTime = note.getRevisionDateTime().getTime();
        final int revisionUserId = note.getRevisionUserId();
        final String text = note.getNote();
        final int typeId = note.getNoteType().key;
        final String metaData = note.getMetaData();

        final ContentValues values = new ContentValues();
        values.put("NOTENUMBER", noteNumber);
        values.put("PARENTNOTENUMBER", parentNoteNumber);
        // The transaction number comes from the argument rather than the note, so insertNotes can
        // attach every note in a list to one transaction.
        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("CREATIONDATETIME", txDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("NOTE", text);
        values.put("TYPEID", typeId);
        values.put("METADATA", metaData);

        return values;
    }


    /**
     * Reads a transaction note from the current TRANSACTIONNOTES row, including its parent and
     * transaction numbers, which cursorToNote for batch notes does not handle.
     */
    public TxDbNote cursorToNote2(final Cursor cursor) {
        final TxDbNote note = new TxDbNote();

        String[] columnNames = cursor.getColumnNames();
        for(String columnName : columnNames) {
            if(columnName.equals("NOTENUMBER")) {
                note.setNoteNumber(cursor.getLong(cursor.getColumnIndex("NOTENUMBER")));

            } else if(columnName.equals("PARENTNOTENUMBER")) {
                note.setParentNoteNumber(cursor.getLong(cursor.getColumnIndex("PARENTNOTENUMBER")));

            } else if(columnName.equals("TRANSACTIONNUMBER")) {
                note.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));

            } else if(columnName.equals("CREATIONDATETIME")) {
                long ms = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                note.setCreationDateTime(new Date(ms));

            } else if(columnName.equals("CREATIONUSERID")) {
                note.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));

            } else if(columnName.equals("REVISIONDATETIME")) {
                long ms = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                note.setRevisionDateTime(new Date(ms));

            } else if(columnName.equals("REVISIONUSERID")) {
                note.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));

            } else if(columnName.equals("NOTE")) {
                note.setNote(cursor.getString(cursor.getColumnIndex("NOTE")));

            } else if(columnName.equals("TYPEID")) {
                note.setNoteType(NoteType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));

            } else if(columnName.equals("METADATA")) {
                note.setMetaData(cursor.getString(cursor.getColumnIndex("METADATA")));
            }
        }

        return note;
    }

    // Projection for tender queries; the row id is exposed as _id.
    public String[] getTenderColumnNames() {
        // Used by getTender, loadTenders, queryOpenTendersFiltered and
        // queryStoreAndForwardTenders. Every name must match a key written by tenderToValues and a
        // branch in cursorToTender.
        return new String[]{
                "ROWID AS _id",
                "TENDERNUMBER",
                "PARENTTENDERNUMBER",
                "TRANSACTIONNUMBER",
                "BATCHNUMBER",
                "RECORDSTATUS",
                "QUEUEDACTIONID",
                "CREATIONDATETIME",
                "CREATIONUSERID",
                "REVISIONDATETIME",
                "REVISIONUSERID",
                "COMPLETIONDATETIME",
                "CARTMETADATA",
                "PAYMENTTYPE",
                "PAYMENTCARDTYPE",
                "TENDERTYPE",
                "TENDERSTATUSTYPE",
                "TENDERCREDITSTATUSTYPE",
                "TENDERMETHOD",
                "TENDERNAME",
                "ISCREATEDOFFLINE",
                "ISCARDNOTPRESENT",
                "ISFORCEAUTH",
                "ISTERMINALCAPTURE",
                "ISFULLYINTEGRATED",
                "ISSIGNATUREREQUIRED",
                "ISSTOREANDFORWARD",
                "TIPMETHOD",
                "SIGNATUREMETHOD",
                "ORDERAMOUNT",
                "CHANGEAMOUNT",
                "TIPAMOUNT",
                "TOTALFEES",
                "TOTALAMOUNT",
                "AMOUNTRECEIVED",
                "REFUNDEDAMOUNT",
                "ISREFUNDFROMFAILURE",
                "ISTIPREFUNDED",
                "DESCRIPTION",
                "GROUPID",
                "REDACTEDINFO",
                "AUTHCODE",
                "SIGNATURE",
                "ADDITIONALINFO",
                "RECEIPTMETADATA",
                "CUSTOMTENDERFIELDS",
                "CVMRESULT"};
    }

    /**
     * Builds a TENDERS row for insertTender. Required fields are always written, and optional
     * values are left out when null so their columns stay empty. Enums are stored by key, except
     * CvmResult, which is stored by constant name. Money is formatted text and nested objects are
     * JSON.
     */
    public ContentValues tenderToValues(final TxDbTender tender) {
        final long tenderNumber = tender.getTenderNumber();
        final long parentTenderNumber = tender.getParentTenderNumber();
        final long transactionNumber = tender.getTransactionNumber();
        final long batchNumber = tender.getBatchNumber();
        // The tender record status is stored in the RECORDSTATUS column.
        // queryActionRequiredTendersByBatch filters that column for ActionRequired.
        final int tenderRecordStatusId = tender.getTenderRecordStatus().key;

        // The queued action is optional. Null leaves QUEUEDACTIONID unwritten on insert, and
        // updateTenderRecord writes NULL explicitly to clear it later.
        final TenderAction queuedAction = tender.getQueuedTenderAction();

        final long creationDateTime = tender.getCreationDateTime().getTime();
        final int creationUserId = tender.getCreationUserId();
        final long revisionDateTime = tender.getRevisionDateTime().getTime();
        final int revisionUserId = tender.getRevisionUserId();
        // Unlike the transaction's completion time, a tender's completion time is required here
        // and is dereferenced without a check.
        final long completionDateTime = tender.getCompletionDateTime().getTime();

        // TenderMetaData goes to the CARTMETADATA column, the same column name the transaction row
        // uses for its own CartMetaData.
        final TenderMetaData cartMetaData = tender.getCartMetaData();

        final int paymentType = tender.getPaymentType().key;
        // The card type is optional, so cash tenders can leave PAYMENTCARDTYPE empty. The credit
        // status just below is optional in the same way.
        final PaymentCardType paymentCardType = tender.getPaymentCardType();

        final int tenderType = tender.getTenderType().key;
        final int tenderStatusType = tender.getTenderStatusType().key;
        final TenderCreditStatusType tenderCreditStatusType = tender.getTenderCreditStatusType();
        final int tenderMethod = tender.getTenderMethod().key;
        final String tenderName = tender.getTenderName();

        final boolean isCreateOffline = tender.isCreatedOffline();
        final boolean isCardNotPresent = tender.isCardNotPresent();
        final boolean isForceAuth = tender.isForceAuth();
        final boolean isTerminalCapture = tender.isTerminalCapture();
        final boolean isFullyIntegrated = tender.isFullyIntegrated();
        final boolean isSignatureRequired = tender.isSignatureRequired();
        final boolean isStoreAndForward = tender.isStoreAndForward();
        final int tipMethod = tender.getTipMethod().key;
        final int signatureMethod = tender.getSignatureMethod().key;

        // Order, total and received amounts are always formatted and written. Change, tip, fees
        // and refunded amount are written only when non-null, so a missing value stays an empty
        // column that cursorToTender skips.
        final BigDecimal orderAmount = tender.getOrderAmount();
        final BigDecimal changeAmount = tender.getChangeAmount();
        final BigDecimal tipAmount = tender.getTipAmount();
        final BigDecimal totalFees = tender.getTotalFees();
        final BigDecimal totalAmount = tender.getTotalAmount();
        final BigDecimal amountReceived = tender.getAmountReceived();
        final BigDecimal totalRefundedAmount = tender.getRefundedAmount();
        final boolean isRefundedFromFailure = tender.isRefundFromFailure();
        final boolean isTipRefunded = tender.isTipRefunded();

        final String description = tender.getDescription();
        final int groupId = tender.getGroupId();
        final String redactedInfo = tender.getRedactedInfo();
        final String authCode = tender.getAuthCode();
        final String signature = tender.getSignature();
        final TenderAdditionalInfo additionalInfo = tender.getAdditionalInfo();
        final ReceiptMetaDataDto receiptMetaData = tender.getReceiptMetaData();
        final CustomTenderFieldsDto customTenderFields = tender.getCustomFields();
        final CvmResult cvmResult = tender.getCvmResult();

        final ContentValues values = new ContentValues();
        values.put("TENDERNUMBER", tenderNumber);
        values.put("PARENTTENDERNUMBER", parentTenderNumber);
        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("BATCHNUMBER", batchNumber);
        values.put("RECORDSTATUS", tenderRecordStatusId);
        // Optional enum columns are guarded here and left out of the insert when null.
        if(queuedAction != null) {
            values.put("QUEUEDACTIONID", queuedAction.key);
        }
        values.put("CREATIONDATETIME", creationDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("COMPLETIONDATETIME", completionDateTime);
        if(cartMetaData != null) {
            values.put("CARTMETADATA", cartMetaData.toJson());
        }
        values.put("PAYMENTTYPE", paymentType);
        if(paymentCardType != null) {
            values.put("PAYMENTCARDTYPE", paymentCardType.key);
        }
        values.put("TENDERTYPE", tenderType);
        values.put("TENDERSTATUSTYPE", tenderStatusType);
        if(tenderCreditStatusType != null) {
            values.put("TENDERCREDITSTATUSTYPE", tenderCreditStatusType.key);
        }
        values.put("TENDERMETHOD", tenderMethod);
        values.put("TENDERNAME", tenderName);
        // The seven capability flags are stored as 1 or 0. queryOpenTendersFiltered compares
        // ISTERMINALCAPTURE with 0, and queryStoreAndForwardTenders compares ISSTOREANDFORWARD
        // with 1.
        values.put("ISCREATEDOFFLINE", isCreateOffline);
        values.put("ISCARDNOTPRESENT", isCardNotPresent);
        values.put("ISFORCEAUTH", isForceAuth);
        values.put("ISTERMINALCAPTURE", isTerminalCapture);
        values.put("ISFULLYINTEGRATED", isFullyIntegrated);
        values.put("ISSIGNATUREREQUIRED", isSignatureRequired);
        values.put("ISSTOREANDFORWARD", isStoreAndForward);
        values.put("TIPMETHOD", tipMethod);
        values.put("SIGNATUREMETHOD", signatureMethod);
        // CurrencyFormatter.formatDecimal produces the text that cursorToTender later passes to
        // new BigDecimal, so its output must be a plain decimal string.
        values.put("ORDERAMOUNT", CurrencyFormatter.formatDecimal(orderAmount));
        if(changeAmount != null) {
            values.put("CHANGEAMOUNT", CurrencyFormatter.formatDecimal(changeAmount));
        }
        if(tipAmount != null) {
            values.put("TIPAMOUNT", CurrencyFormatter.formatDecimal(tipAmount));
        }
        if(totalFees != null) {
            values.put("TOTALFEES", CurrencyFormatter.formatDecimal(totalFees));
        }
        values.put("TOTALAMOUNT", CurrencyFormatter.formatDecimal(totalAmount));
        values.put("AMOUNTRECEIVED", CurrencyFormatter.formatDecimal(amountReceived));
        if (totalRefundedAmount != null) {
            values.put("REFUNDEDAMOUNT", CurrencyFormatter.formatDecimal(totalRefundedAmount));
        }
        values.put("ISREFUNDFROMFAILURE", isRefundedFromFailure);
        values.put("ISTIPREFUNDED", isTipRefunded);
        values.put("DESCRIPTION", description);
        values.put("GROUPID", groupId);
        // Redacted info, auth code and signature are written only when present, so an insert
        // without them leaves the columns empty rather than writing a placeholder.
        if (redactedInfo != null) {
            values.put("REDACTEDINFO", redactedInfo);
        }
        if (authCode != null) {
            values.put("AUTHCODE", authCode);
        }
        if (signature != null) {
            values.put("SIGNATURE", signature);
        }
        // Each nested object serializes itself with toJson, and cursorToTender parses it with
        // GsonHelper.createGson into the same class.
        if (additionalInfo != null) {
            values.put("ADDITIONALINFO", additionalInfo.toJson());
        }
        if (receiptMetaData != null) {
            values.put("RECEIPTMETADATA", receiptMetaData.toJson());
        }
        if (customTenderFields != null) {
            values.put("CUSTOMTENDERFIELDS", customTenderFields.toJson());
        }
        // The CVM result is stored by enum constant name rather than by key, so renaming a
        // CvmResult constant breaks reading rows saved under the old name.
        if (cvmResult != null) {
            values.put("CVMRESULT", cvmResult.name());
        }

        return values;
    }

    /**
     * Rebuilds a TxDbTender from the current TENDERS row for every column present. Optional text
     * and JSON columns are parsed only when not NULL, so an empty column leaves the field at the
     * TxDbTender default.
     */
    public TxDbTender cursorToTender(final Cursor cursor) {
        final TxDbTender tender = new TxDbTender();

        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            if (columnName.equals("TENDERNUMBER")) {
                tender.setTenderNumber(cursor.getLong(cursor.getColumnIndex("TENDERNUMBER")));

            } else if (columnName.equals("PARENTTENDERNUMBER")) {
                tender.setParentTenderNumber(cursor.getLong(cursor.getColumnIndex("PARENTTENDERNUMBER")));

            } else if (columnName.equals("TRANSACTIONNUMBER")) {
                tender.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));

            } else if (columnName.equals("BATCHNUMBER")) {
                tender.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));

            } else if (columnName.equals("RECORDSTATUS")) {
                tender.setTenderRecordStatus(TenderRecordStatus.fromKey(cursor.getInt(cursor.getColumnIndex("RECORDSTATUS"))));

            } else if (columnName.equals("QUEUEDACTIONID")) {
                // QUEUEDACTIONID may have been left unwritten on insert or set to NULL by
                // updateTenderRecord. Whatever getInt returns for that case is passed to
                // TenderAction.fromKey.
                tender.setQueuedTenderAction(TenderAction.fromKey(cursor.getInt(cursor.getColumnIndex("QUEUEDACTIONID"))));

            } else if (columnName.equals("CREATIONDATETIME")) {
                final long ms = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                tender.setCreationDateTime(new Date(ms));

            } else if (columnName.equals("CREATIONUSERID")) {
                tender.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));

            } else if (columnName.equals("REVISIONDATETIME")) {
                final long ms = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                tender.setRevisionDateTime(new Date(ms));

            } else if (columnName.equals("REVISIONUSERID")) {
                tender.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));

            } else if (columnName.equals("COMPLETIONDATETIME")) {
                final long ms = cursor.getLong(cursor.getColumnIndex("COMPLETIONDATETIME"));
                // The completion time is wrapped as is. tenderToValues always writes one, so a
                // zero value here would mean the row came from elsewhere.
                tender.setCompletionDateTime(new Date(ms));

            } else if (columnName.equals("CARTMETADATA")) {
                final String metaDataJson = cursor.getString(cursor.getColumnIndex("CARTMETADATA"));
                // Only a NULL check guards the Gson parse, unlike the transaction reader's
                // TextUtils.isEmpty checks.
                if (metaDataJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final TenderMetaData metaData = gson.fromJson(metaDataJson, TenderMetaData.class);
                    tender.setCartMetaData(metaData);
                }

            } else if (columnName.equals("PAYMENTTYPE")) {
                tender.setPaymentType(PaymentType.fromKey(cursor.getInt(cursor.getColumnIndex("PAYMENTTYPE"))));

            } else if (columnName.equals("PAYMENTCARDTYPE")) {
                tender.setPaymentCardType(PaymentCardType.fromKey(cursor.getInt(cursor.getColumnIndex("PAYMENTCARDTYPE"))));

            } else if (columnName.equals("TENDERTYPE")) {
                tender.setTenderType(TenderType.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERTYPE"))));

            } else if (columnName.equals("TENDERSTATUSTYPE")) {
                tender.setTenderStatusType(TenderStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERSTATUSTYPE"))));

            } else if (columnName.equals("TENDERCREDITSTATUSTYPE")) {
                tender.setTenderCreditStatusType(TenderCreditStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERCREDITSTATUSTYPE"))));

            } else if (columnName.equals("TENDERMETHOD")) {
                tender.setTenderMethod(TenderMethod.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERMETHOD"))));

            } else if (columnName.equals("TENDERNAME")) {
                tender.setTenderName(cursor.getString(cursor.getColumnIndex("TENDERNAME")));

            } else if (columnName.equals("ISCREATEDOFFLINE")) {
                tender.setCreatedOffline(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISCREATEDOFFLINE"))));

            } else if (columnName.equals("ISCARDNOTPRESENT")) {
                tender.setCardNotPresent(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISCARDNOTPRESENT"))));

            } else if (columnName.equals("ISFORCEAUTH")) {
                tender.setForceAuth(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISFORCEAUTH"))));

            } else if (columnName.equals("ISTERMINALCAPTURE")) {
                tender.setTerminalCapture(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISTERMINALCAPTURE"))));

            } else if (columnName.equals("ISFULLYINTEGRATED")) {
                tender.setFullyIntegrated(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISFULLYINTEGRATED"))));

            } else if (columnName.equals("ISSIGNATUREREQUIRED")) {
                tender.setSignatureRequired(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISSIGNATUREREQUIRED"))));

            } else if (columnName.equals("ISSTOREANDFORWARD")) {
                tender.setStoreAndForward(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISSTOREANDFORWARD"))));

            } else if (columnName.equals("TIPMETHOD")) {
                tender.setTipMethod(TipMethod.fromKey(cursor.getInt(cursor.getColumnIndex("TIPMETHOD"))));

            } else if (columnName.equals("SIGNATUREMETHOD")) {
                tender.setSignatureMethod(SignatureMethod.fromKey(cursor.getInt(cursor.getColumnIndex("SIGNATUREMETHOD"))));

            } else if (columnName.equals("ORDERAMOUNT")) {
                final String orderAmount = cursor.getString(cursor.getColumnIndex("ORDERAMOUNT"));
                if (orderAmount != null) {
                    // Amounts are rebuilt with new BigDecimal from the stored text, which keeps
                    // the exact scale that formatDecimal wrote, for example "12.50" stays 12.50.
                    tender.setOrderAmount(new BigDecimal(orderAmount));
                }

            } else if (columnName.equals("CHANGEAMOUNT")) {
                final String changeAmount = cursor.getString(cursor.getColumnIndex("CHANGEAMOUNT"));
                if (changeAmount != null) {
                    tender.setChangeAmount(new BigDecimal(changeAmount));
                }

            } else if (columnName.equals("TIPAMOUNT")) {
                final String tipAmount = cursor.getString(cursor.getColumnIndex("TIPAMOUNT"));
                if (tipAmount != null) {
                    tender.setTipAmount(new BigDecimal(tipAmount));
                }

            } else if (columnName.equals("TOTALFEES")) {
                final String totalFees = cursor.getString(cursor.getColumnIndex("TOTALFEES"));
                if (totalFees != null) {
                    tender.setTotalFees(new BigDecimal(totalFees));
                }
            } else if (columnName.equals("TOTALAMOUNT")) {
                final String totalAmount = cursor.getString(cursor.getColumnIndex("TOTALAMOUNT"));
                if (totalAmount != null) {
                    tender.setTotalAmount(new BigDecimal(totalAmount));
                }

            } else if (columnName.equals("AMOUNTRECEIVED")) {
                final String amountReceived = cursor.getString(cursor.getColumnIndex("AMOUNTRECEIVED"));
                if (amountReceived != null) {
                    tender.setAmountReceived(new BigDecimal(amountReceived));
                }

            } else if (columnName.equals("REFUNDEDAMOUNT")) {
                final String amount = cursor.getString(cursor.getColumnIndex("REFUNDEDAMOUNT"));
                if (amount != null) {
                    tender.setRefundedAmount(new BigDecimal(amount));
                }

            } else if (columnName.equals("ISREFUNDFROMFAILURE")) {
                tender.setRefundFromFailure(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISREFUNDFROMFAILURE"))));
            } else if (columnName.equals("ISTIPREFUNDED")) {
                tender.setTipRefunded(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISTIPREFUNDED"))));

            } else if (columnName.equals("DESCRIPTION")) {
                tender.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));

            } else if (columnName.equals("GROUPID")) {
                tender.setGroupId(cursor.getInt(cursor.getColumnIndex("GROUPID")));

            } else if (columnName.equals("REDACTEDINFO")) {
                tender.setRedactedInfo(cursor.getString(cursor.getColumnIndex("REDACTEDINFO")));

            } else if (columnName.equals("AUTHCODE")) {
                tender.setAuthCode(cursor.getString(cursor.getColumnIndex("AUTHCODE")));

            } else if (columnName.equals("SIGNATURE")) {
                tender.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));

            } else if (columnName.equals("ADDITIONALINFO")) {
                final String additionalInfoJson = cursor.getString(cursor.getColumnIndex("ADDITIONALINFO"));
                if (additionalInfoJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final TenderAdditionalInfo addiotinalInfo = gson.fromJson(additionalInfoJson, TenderAdditionalInfo.class);
                    tender.setAdditionalInfo(addiotinalInfo);
                }

            } else if (columnName.equals("RECEIPTMETADATA")) {
                final String receiptInfoJson = cursor.getString(cursor.getColumnIndex("RECEIPTMETADATA"));
                if (receiptInfoJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final ReceiptMetaDataDto receiptMetaData = gson.fromJson(receiptInfoJson, ReceiptMetaDataDto.class);
                    tender.setReceiptMetaData(receiptMetaData);
                }
            } else if (columnName.equals("CUSTOMTENDERFIELDS")) {
                final String customTenderFieldsJson = cursor.getString(cursor.getColumnIndex("CUSTOMTENDERFIELDS"));
                if (customTenderFieldsJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final CustomTenderFieldsDto customTenderFields = gson.fromJson(customTenderFieldsJson, CustomTenderFieldsDto.class);
                    tender.setCustomFields(customTenderFields);
                }
            } else if (columnName.equals("CVMRESULT")) {
                final String cvmResultName = cursor.getString(cursor.getColumnIndex("CVMRESULT"));
                if (cvmResultName != null) {
                    // valueOf needs the exact constant name that tenderToValues stored with
                    // name(). Any other text throws IllegalArgumentException, which the caller's
                    // try block logs.
                    final CvmResult cvmResult = CvmResult.valueOf(cvmResultName);
                    tender.setCvmResult(cvmResult);
                }
            }
        }

        return tender;
    }
    // endregion

    // region: from piece 5
    public String[] getFeeColumns() {
        // Columns of a FEES row, used by loadFees and read by cursorToFee. Links to tenders live
        // in FEETENDERASSNS.
        return new String[]{"ROWID AS _id", "FEENUMBER", "PARENTFEENUMBER", "TRANSACTIONNUMBER", "AMOUNT",
            "REFUNDEDAMOUNT", "NAME", "TYPE", "VALUETYPE", "SETAMOUNT", "SETPERCENTAGE", "FEESTATUS",
            "ISREFUNDABLE"};
    }

    /**
     * Builds a FEES row tied to the passed transaction number. Amounts and rates are formatted
     * text and enums are stored by key.
     */
    public ContentValues feeToValues(final long transactionNumber, final CartFee fee) {
        final long feeNumber = fee.getFeeNumber();
        final long parentFeeNumber = fee.getParentFeeNumber();
        final String amount = formatDecimal(fee.getAmount());
        final String refundedAmount = formatDecimal(fee.getRefundedAmount());
        final String name = fee.getName();
        // The TYPE column holds a TenderProgramType key and VALUETYPE a TenderProgramValueType
        // key. cursorToFee maps both back, and neither may be null here.
        final int tenderProgramTypeKey = fee.getType().key;
        final int valueTypeKey = fee.getValueType().key;
        final String setAmount = formatDecimal(fee.getSetAmount());
        final String setPercentage = formatDecimal(fee.getSetPercentage());
        // The fee status key is written here and can later be changed on its own through
        // updateFeeStatus.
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
        values.put("ISREFUNDABLE", isRefundable);
        return values;
    }

    /**
     * Reads a fee from the current FEES row, only for the columns present. Associated tender
     * numbers are added afterwards by loadFeeTenders.
     */
    public CartFee cursorToFee(final Cursor cursor) {
        final CartFee fee = new CartFee();
        final String[] columns = cursor.getColumnNames();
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

    /**
     * Inserts one new batch row under dbLock. A null batch is rejected before the database is
     * touched.
     */
    public void insertBatch(final TxDbBatch batch) {
        if (batch == null) {
            throw new IllegalArgumentException("TxDbBatch can't be null");
        }

        synchronized (dbLock) {
            openDatabase();
            final ContentValues values = batchToContentValues(batch);

            // insertOrThrow raises android.database.SQLException instead of returning -1 when
            // SQLite rejects the row.
            database.insertOrThrow("BATCHES", null, values);
            onReset();
            reportDbError();
        }
    }

    /**
     * Changes only the notification type of one batch and stamps its revision with the current
     * time and the given user. It returns true when a row with that batch number existed.
     */
    public boolean updateBatchNotificationType(final long batchNumber, final NotificationType notificationType, final int userId) {
        // The batch number and user id must be positive and the type non-null. All three are
        // checked before any database work.
        if (batchNumber <= 0 || notificationType == null || userId <= 0) {
            throw new IllegalArgumentException("invalid batchNumber/notificationType/userId");
        }

        synchronized (dbLock) {
            openDatabase();
            final String[] batchFilter = {String.valueOf(batchNumber)};
            final ContentValues values = new ContentValues();
            values.put("NOTIFICATIONTYPEID", notificationType.key);
            final Date dateTime = new Date();
            // updateRevision adds REVISIONDATETIME and REVISIONUSERID to the same ContentValues,
            // so the type change and the revision stamp go out in one UPDATE.
            updateRevision(values, dateTime, userId);
            final int i = database.update("BATCHES", values, "BATCHNUMBER = ?", batchFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * Marks a batch closed by setting its close date and user. Once CLOSEDATETIME is no longer
     * NULL, getOpenBatch stops returning it.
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
            // The revision is stamped with the close time and user rather than the current clock,
            // so a closed batch's revision and close times are equal.
            updateRevision(values, closeDateTime, closeUserId);
            final int i = database.update("BATCHES", values, "BATCHNUMBER = ?", batchFilter);
            onReset();
            reportDbError();
            return i > 0;
        }
    }

    /**
     * Deletes every batch other than the one given that has no TRANSACTIONS rows left, and returns
     * how many rows were removed. A batch that still has transactions is kept.
     */
    public int deleteBatchesExcept(final long excludeBatchNumber) {
        int totalDeleted = 0;
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = new String[]{"BATCHNUMBER"};
            final String[] filter = new String[]{String.valueOf(excludeBatchNumber)};
            // The batch numbers are collected first and the cursor closed before any delete runs,
            // so no row is deleted while the cursor over BATCHES is still being read.
            final Cursor cursor = database.query("BATCHES", projection, "BATCHNUMBER != ?", filter, null, null, null);

            // With no other batches there is nothing to delete, and the method returns 0 after
            // closing the cursor.
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
            }
            else {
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
                    // hasTransactionsInBatch runs a query on the session opened above. For
                    // example, batches 3, 4 and 5 with transactions only in 4 lead to deletes of 3
                    // and 5, returning 2.
                    if (!hasTransactionsInBatch(otherBatchNumber)) {
                        final String[] batchFilter = {String.valueOf(otherBatchNumber)};
                        deleted += database.delete("BATCHES", "BATCHNUMBER = ?", batchFilter);
                    }
                }

                onReset();

                // reportDbError is called only when something was deleted.
                if (deleted > 0) {
                    reportDbError();
                }
                totalDeleted = deleted;
            }
        }

        return totalDeleted;
    }

    /**
     * Returns the batch whose close date is unset, together with its notes, or null when no batch
     * is open.
     */
    public TxDbBatch getOpenBatch() {
        TxDbBatch batch = null;
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = getBatchProjection();

            // An open batch is identified only by a NULL close date, which batchToContentValues
            // produces by leaving the column out.
            final Cursor cursor = database.query("BATCHES", projection, "CLOSEDATETIME IS NULL", null, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
            }
            else {
                try {
                    // Only the first matching row is used. If several batches have no close date,
                    // the one SQLite returns first wins, since no order is given.
                    if (cursor.moveToFirst()) {
                        batch = cursorToBatch(cursor);
                        // A failure while loading notes is logged on its own, so the batch is
                        // still returned, only without notes.
                        try {
                            // getBatchNotes synchronizes on dbLock again. Java monitors are
                            // reentrant, so this thread already holds the lock and does not block.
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

    /**
     * Looks up one batch by number, with its notes, or returns null when the number is unknown.
     */
    public TxDbBatch getBatchByNumber(long batchNumber) {
        TxDbBatch batch = null;
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = getBatchProjection();
            final String[] batchFilter = {String.valueOf(batchNumber)};

            final Cursor cursor = database.query("BATCHES", projection, "BATCHNUMBER = ?", batchFilter, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                onReset();
            }
            else {
                try {
                    if (cursor.moveToFirst()) {
                        batch = cursorToBatch(cursor);

                        try {
                            // queryBatchNotes with false reuses the session opened above instead
                            // of calling openDatabase and onReset a second time as getBatchNotes
                            // would.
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

    /**
     * Returns the highest batch number stored, or -1 when the BATCHES table is empty.
     */
    public long getLastBatchNumber() {
        synchronized (dbLock) {
            openDatabase();
            final String[] projection = new String[]{"BATCHNUMBER"};

            // Ordering by BATCHNUMBER descending puts the largest number first, so only the first
            // row is read.
            final Cursor cursor = database.query("BATCHES", projection, null, null, null, null, "BATCHNUMBER DESC");
            long lastBatchNumber = -1;
            try {
                if (cursor.moveToFirst()) {
                    // cursorToBatch is fed a one-column cursor. It sets just the batch number,
                    // which is all this method needs.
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

    /**
     * Replaces all notes of a batch inside one SQLite transaction: the old notes are deleted, the
     * given list is inserted, and the batch revision is stamped. A failure rolls all of it back
     * and rethrows.
     */
    public void replaceBatchNotes(final long batchNumber, final List<TxDbNote> notes, final int userId) throws SQLException {
        // The batch number and user id must be positive and the list non-null. An empty list is
        // allowed and simply clears the batch's notes.
        if (batchNumber <= 0 || notes == null || userId <= 0) {
            throw new IllegalArgumentException("invalid batchNumber or List<TxDbBatchNote> can't be null or invalid userId");
        }

        synchronized (dbLock) {
            openDatabase();
            //begin db transaction
            try {
                // Everything from here to setTransactionSuccessful commits together or not at all.
                database.beginTransaction();
                // The false flag makes removeBatchNotes skip its own openDatabase, onReset and
                // reportDbError, so the delete stays inside this transaction.
                removeBatchNotes(batchNumber, userId, false);
                for (TxDbNote note : notes) {
                    final ContentValues values = noteToContentValues(note);
                    // insertOrThrow makes any rejected note throw. The catch below rethrows, and
                    // the whole replacement is rolled back.
                    database.insertOrThrow("BATCHNOTES", null, values);
                }
                // The batch row is stamped with the current time and user as part of the same
                // transaction.
                touchBatch(batchNumber, userId);
                // Without this call, endTransaction in the finally block would roll the
                // transaction back.
                database.setTransactionSuccessful();
            }
            catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
                // The exception is logged and rethrown, so callers see the failure, and
                // endTransaction still runs in the finally block.
                throw ex;
            }
            finally {
                // endTransaction commits only if setTransactionSuccessful was reached, and
                // otherwise undoes the deletes and inserts. onReset then runs on both paths.
                database.endTransaction();
                onReset();
                //end db transaction
            }

            reportDbError();
        }
    }

    /**
     * Deletes every note of a batch and stamps the batch revision as a standalone operation. The
     * true flag makes removeBatchNotes open and reset the database itself.
     */
    public void deleteBatchNotes(final long batchNumber, final int userId) {
        synchronized (dbLock) {
            removeBatchNotes(batchNumber, userId, true);
        }
    }

    /**
     * Public entry to read a batch's notes under dbLock. The true flag makes queryBatchNotes open
     * and reset the database around the read.
     */
    public List<TxDbNote> getBatchNotes(long batchNumber) {
        synchronized (dbLock) {
            return queryBatchNotes(batchNumber, true);
        }
    }

    /**
     * Reads all BATCHNOTES rows for a batch into a list, empty when there are none. When
     * manageDatabase is false, the caller must already have the database open and is responsible
     * for onReset.
     */
    private List<TxDbNote> queryBatchNotes(long batchNumber, boolean manageDatabase) {
        if (manageDatabase) {
            openDatabase();
        }
        final String[] projection = getNoteProjection();
        final String[] batchFilter = {String.valueOf(batchNumber)};
        final Cursor cursor =
            database.query("BATCHNOTES", projection, "BATCHNUMBER = ?", batchFilter, null, null, null);

        List<TxDbNote> notes = new ArrayList<TxDbNote>();
        // A read failure partway through is logged, and the notes read before it are still
        // returned.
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
     * Deletes a batch's notes and stamps the batch revision. isDelete is true for a standalone
     * call, which opens and resets the database and reports errors. It is false inside
     * replaceBatchNotes, which handles those steps itself.
     */
    private void removeBatchNotes(long batchNumber, final int userId, boolean isDelete) {
        if (batchNumber <= 0) {
            throw new IllegalArgumentException("invalid batchNumber");
        }
        if (isDelete) {
            openDatabase();
        }

        final String[] batchFilter = {String.valueOf(batchNumber)};
        database.delete("BATCHNOTES", "BATCHNUMBER = ?", batchFilter);
        // touchBatch throws when userId is not positive. By then the notes are already deleted,
        // and only a surrounding transaction such as replaceBatchNotes's undoes that.
        touchBatch(batchNumber, userId);

        if (isDelete) {
            onReset();
            reportDbError();
        }
    }

    /**
     * Stamps a batch's revision with the current time and the given user. It expects the database
     * to be open already, because it calls neither openDatabase nor onReset.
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
        // Returns true only when the batch row existed and was updated.
        return i > 0;
    }

    /**
     * Inserts one cash transfer row under dbLock. A null transfer is rejected before any database
     * work.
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
     * Returns every transfer recorded for a batch, as an empty list when there are none, never
     * null.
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

    /**
     * Writes a whole cart in one SQLite transaction under the transaction's own lock. It deletes
     * the existing TRANSACTIONS row and inserts the new one, replaces the notes when present,
     * inserts tenders, then items, then discounts, replaces the taxes and inserts the fees. Any
     * failure rolls everything back and is rethrown.
     */
    public void saveTransaction(final TxDbTransaction transaction, final List<CartObject> items, final List<CartTax> taxes,
        final List<TxDbTender> tenders, final List<CartFee> fees) throws SQLException {
        if (transaction == null) {
            throw new IllegalArgumentException("TxDbTransaction can't be null");
        }
        // The lock comes from getNamedLock for this transaction number, so saves and updates of
        // the same transaction wait for each other while other transactions are not held up by
        // this lock.
        synchronized (getNamedLock(transaction.getTransactionNumber())) {
            openDatabase();
            try {
                database.beginTransaction();
                // The old row is removed with createTransaction set to false, so the delete runs
                // inside the open SQLite transaction instead of opening and resetting its own
                // session.
                deleteTransaction(transaction.getTransactionNumber(), false);
                final ContentValues values = toContentValues(transaction);
                // toContentValues restamps RECORDCREATIONDATETIME with the current time, so each
                // save refreshes the age that deleteHistorical checks.
                database.insertOrThrow("TRANSACTIONS", null, values);
                // Notes are replaced only when the transaction carries a list. A null list leaves
                // the existing TRANSACTIONNOTES rows untouched.
                if (transaction.getNotes() != null) {
                    insertNotes(transaction.getTransactionNumber(), transaction.getNotes());
                }

                if (tenders != null) {
                    for (final TxDbTender tender : tenders) {
                        // insertTender with false inserts without touching the session. Existing
                        // tender rows are not deleted first here.
                        insertTender(tender, false);
                    }
                }

                if (items != null) {
                    // Every item is inserted in a first pass, before any discount, so the item
                    // rows exist by the time insertDiscount writes DISCOUNTITEMASSNS rows naming
                    // them.
                    for (final CartObject objItem : items) {
                        if (objItem.isItem()) {
                            // insertItem overwrites each item's creation and revision stamps with
                            // the current time and the transaction's user before inserting.
                            insertItem(transaction.getTransactionNumber(), objItem, transaction.getUserId());
                        }
                    }
                    for (final CartObject objItem : items) {
                        // The second pass writes only discounts. The same list may mix both kinds,
                        // and isItem and isDiscount pick each kind in its own pass.
                        if (objItem.isDiscount()) {
                            insertDiscount(transaction.getTransactionNumber(), objItem, transaction.getUserId());
                        }
                    }
                }

                if (taxes != null) {
                    // saveTaxes deletes the transaction's TAXES rows first, so the given list
                    // fully replaces them.
                    saveTaxes(transaction.getTransactionNumber(), taxes);
                }

                if (fees != null) {
                    for (final CartFee fee : fees) {
                        // Each fee is inserted and its tender links are replaced through saveFee.
                        saveFee(transaction.getTransactionNumber(), fee);
                    }
                }

                // reportDbError runs before the commit, so whatever it does happens while the
                // SQLite transaction is still open.
                reportDbError();
                database.setTransactionSuccessful();

            }
            catch (Exception exception) {
                PosLogger.logThrowableWithTag(TAG, exception);
                // Rethrowing after logging means saveTransaction fails visibly, and the finally
                // block rolls back every write above.
                throw exception;
            }
            finally {
                // endTransaction commits only when setTransactionSuccessful was reached and
                // otherwise rolls back. onReset then closes out the session in both cases.
                database.endTransaction();
                onReset();
            }
        }
    }

    /**
     * Updates the server-sync columns of one transaction: the on-server flag, the send-receipt
     * flag, the update-needed flag and, when positive, the server id. It returns true when the row
     * existed.
     */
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
            // A server id of 0 or less leaves SERVERTRANSACTIONID untouched, so a caller can
            // change the flags without erasing an id already stored.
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

    /**
     * Records an upload outcome: the error message, the new record status and the update-needed
     * flag. It returns true when the row existed.
     */
    public boolean updateTransactionError(final long transactionNumber, final String errorMessage,
        final TransactionRecordStatus recordStatus, final boolean isServerUpdateNeeded) {
        if (transactionNumber <= 0 || recordStatus == null) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or recordStatus");
        }
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();

            final String[] transactionFilter = {String.valueOf(transactionNumber)};
            final ContentValues values = new ContentValues();
            // A null or empty message writes SQL NULL, so a successful retry clears the error left
            // by an earlier failure.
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
     * Stamps only the revision time and user on a transaction row. It calls neither openDatabase
     * nor onReset, so the caller must run it while the database is already open.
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

    /**
     * Stamps the revision and sets the record status in one UPDATE. Like
     * updateTransactionRevision, it relies on the caller having the database open.
     */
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
     * Sets only RECORDSTATUSID on one transaction, under that transaction's lock and its own open
     * and reset.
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

    public boolean markTransactionsReadyToUpload(long excludedTransactionNumber) {
        // marks in-progress transactions whose status type is not Pending, except the given one, as ready to upload
        synchronized (dbLock) {
            openDatabase();
            // Three placeholder values in the order the WHERE clause uses them: the InProgress
            // key, the Pending key, and the transaction number to skip.
            final String[] filter = {String.valueOf(TransactionRecordStatus.InProgress.key), String.valueOf(TransactionStatusType.Pending.key),
                String.valueOf(excludedTransactionNumber)};
            final ContentValues values = new ContentValues();
            // Promoted rows also get their error message cleared to NULL, so a stale failure text
            // does not stay on a transaction about to be uploaded.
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
     * Moves a single transaction to ReadyToUpload and clears its error message. Unlike the other
     * updates, it does not validate the transaction number.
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
     * Sets the transaction status type and stamps the revision. Only the number and the status are
     * validated, so revisionDateTime must also be non-null because it is dereferenced directly.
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
     * Sets status type, record status and revision in one UPDATE. recordStatus and
     * revisionDateTime are dereferenced directly, so both must be non-null even though only the
     * number and status type are checked.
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
    // endregion

    // region: from piece 6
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
        // Writes the recalculated payment totals, both status columns, the fee total and the
        // revision stamp of one transaction in a single UPDATE, and returns true when the row
        // existed. The record status and totalFees are not among the checked arguments, but both
        // are dereferenced or formatted below.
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
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            String where = "TRANSACTIONNUMBER = ?";
            String[] whereArgs = new String[]{String.valueOf(transactionNumber)};
            ContentValues values = new ContentValues();
            // Every total is formatted the same way toContentValues formats it, so readTransaction
            // parses these updated values like freshly saved ones.
            values.put("TOTALPAID", CurrencyFormatter.formatDecimal(totalPaid));
            values.put("TOTALTIPS", CurrencyFormatter.formatDecimal(totalTips));
            values.put("TOTALCHANGE", CurrencyFormatter.formatDecimal(totalChange));
            values.put("GRANDTOTAL", CurrencyFormatter.formatDecimal(grandTotal));
            values.put("TOTALDUE", CurrencyFormatter.formatDecimal(totalDue));
            values.put("TRANSACTIONSTATUSTYPEID", transactionStatusType.key);
            values.put("RECORDSTATUSID", transactionRecordStatus.key);
            values.put("TOTALFEES", CurrencyFormatter.formatDecimal(totalFees));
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
     * Writes paid, tips, change and grand total plus the revision stamp. Unlike updateTotals, it
     * leaves total due, fees and both statuses untouched.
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
            values.put("TOTALPAID", CurrencyFormatter.formatDecimal(totalPaid));
            values.put("TOTALTIPS", CurrencyFormatter.formatDecimal(totalTips));
            values.put("TOTALCHANGE", CurrencyFormatter.formatDecimal(totalChange));
            values.put("GRANDTOTAL", CurrencyFormatter.formatDecimal(grandTotal));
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
     * Deletes the TRANSACTIONS row under the transaction's lock. The true flag makes
     * deleteTransaction open and reset the database and report errors itself.
     */
    public boolean removeTransaction(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            return deleteTransaction(transactionNumber, true);
        }
    }

    /**
     * Deletes old Historical transaction rows except one, and returns the count. A row is deleted
     * only if its record status is Historical, its business creation time is before the first
     * threshold, its write stamp is before the second, and it is not the excluded number.
     */
    public int deleteHistorical(Date transactionAgeThreshold, Date recordAgeThreshold, long excludedNumber) {
        if (transactionAgeThreshold == null || recordAgeThreshold == null) {
            throw new IllegalArgumentException("transactionAgeThreshold/recordAgeThreshold cannot be null");
        }
        synchronized (dbLock) {
            openDatabase();
            // CREATIONDATETIME is the transaction's own creation time, while
            // RECORDCREATIONDATETIME is the time of its last save. A row saved recently survives
            // even if the sale itself is old.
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
            if (deleted > 0) {
                reportDbError();
            }
            return deleted;
        }
    }

    /**
     * Reads TRANSACTIONNUMBER from whatever row the given cursor sits on, for example a row from
     * queryToUpload. It returns -1 for a null cursor, and the cursor must include that column.
     */
    public long getTransactionNumber(Cursor cursor) {
        if (cursor == null)
            return -1;
        return cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
    }

    /**
     * Returns true when any other transaction is still in progress, leaving out open refunds and
     * Pending transactions. It is used to see whether work besides the active transaction remains.
     */
    public boolean hasOtherTransactions(long activeTransactionNumber) {
        synchronized(dbLock) {
            openDatabase();
            // The inherited eight-argument query is used here rather than database.query, with all
            // four placeholder values given in the order of the WHERE clause.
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
     * Counts the upload-ready rows of one batch through queryToUpload, and closes the cursor
     * before returning the answer.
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

    /**
     * Passing -1 drops the batch filter in queryToUpload, so all batches are searched.
     */
    public Cursor queryAllToUpload() {
        return queryToUpload(-1);
    }

    /**
     * Returns a cursor of transaction numbers that are ReadyToUpload or have the update-needed
     * flag set. The caller must close it. -1 means every batch.
     */
    public Cursor queryToUpload(long batchNumber) {
        String[] projection = new String[]{"TRANSACTIONNUMBER"};
        String selection;
        String[] selectionArgs;
        if (batchNumber != -1) {
            // The parentheses keep the batch filter applied to both cases. Without them, SQL's AND
            // binding tighter than OR would let update-needed rows from other batches through.
            selection = "BATCHNUMBER = ? AND (RECORDSTATUSID = ? OR ISSERVERUPDATENEEDED = ?)";
            selectionArgs = new String[]{String.valueOf(batchNumber), String.valueOf(TransactionRecordStatus.ReadyToUpload.key), "1"};
        }
        else {
            // "1" matches the flag because Android stored the boolean as the integer 1.
            selection = "RECORDSTATUSID = ? OR ISSERVERUPDATENEEDED = ?";
            selectionArgs = new String[]{String.valueOf(TransactionRecordStatus.ReadyToUpload.key), "1"};
        }
        return query("TRANSACTIONS", projection, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns an open cursor over all transactions of a batch with the full projection. The caller
     * closes it.
     */
    public Cursor queryByBatch(long batchNumber) {
        return query("TRANSACTIONS", getTransactionProjection(), "BATCHNUMBER = ?", new String[]{String.valueOf(batchNumber)}, null, null, null, null);
    }

    /**
     * Builds a WHERE clause from whichever TransactionQuery filters are set, joining them with
     * AND. Values always go through ? placeholders in the same order they are appended. The active
     * transaction is left out of the results, and the cursor is sorted by the requested sort type.
     */
    public Cursor queryWithFilter(TransactionQuery transactionQuery, long activeTransactionNumber) {

        String[] projection = getTransactionProjection();

        String selection = "";
        List<String> selectionArgs = new ArrayList<>();

        // Each filter first adds " AND " only if something is already in the selection, so the
        // clause never starts with a dangling AND.
        if (transactionQuery.getRecordStatuses() != null && transactionQuery.getRecordStatuses().size() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // nCopies builds one ? per value. For example, three statuses yield "RECORDSTATUSID IN
            // (?,?,?)" and add three keys to the argument list.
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

        // Start and end are inclusive bounds on COMPLETIONDATETIME in epoch milliseconds. A
        // transaction never completed has no completion time and falls outside any range.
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

        // A batch number or batch order number of 0 means no filter, since only positive values
        // are added.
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
            // LIKE with % on both sides matches any transaction number containing the digits. A
            // query for 123 finds 4123 and 12399 as well as 123.
            selection += "TRANSACTIONNUMBER LIKE ?";
            selectionArgs.add("%" + String.valueOf(transactionQuery.getTransactionNumber()) + "%");

            // The LIKE part was just added, so a separator is always needed here and no length
            // check is made.
            selection += " AND ";

            selection += "TRANSACTIONNUMBER != ?";
            selectionArgs.add(String.valueOf(activeTransactionNumber));
        } else {
            // Without a number search, the active transaction is still excluded, so it never shows
            // up in these listings.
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

        // Matches transactions whose count of unprinted items is anything but 0.
        if (transactionQuery.isUnprintedItemsFlag()) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "ITEMSNOTPRINTED != ?";
            selectionArgs.add(String.valueOf(0));
        }

        // This filter is added only when the flag is true, so the conditional below always
        // produces "1", selecting order-ahead transactions only.
        if (transactionQuery.isOrderAheadFlag()) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "ISORDERAHEAD = ?";
            selectionArgs.add(String.valueOf(transactionQuery.isOrderAheadFlag() ? 1 : 0));
        }

        // A scanned code may be a receipt identifier, a batch order number or an offline order
        // number. The three alternatives are wrapped in parentheses so the OR stays inside this
        // one filter.
        if (!TextUtils.isEmpty(transactionQuery.getScannedSearchQuery())) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "(";
            selection += "RECEIPTIDENTIFIER = ?";
            selectionArgs.add(transactionQuery.getScannedSearchQuery());

            // Only an all-digit scan can be a batch order number. "0042" becomes 42 through
            // parseLong, so the order number comparison does not depend on leading zeros.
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

        // A typed number is matched against both the transaction number and the batch order
        // number, grouped in parentheses.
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

        // Each known sort type maps to a column and direction. Any other value, including null,
        // falls back to the newest completion first.
        String sortOrder = transactionQuery.getSortType() == TransactionSortType.CreationAsc ? "CREATIONDATETIME ASC" :
                transactionQuery.getSortType() == TransactionSortType.CreationDesc ? "CREATIONDATETIME DESC" :
                        transactionQuery.getSortType() == TransactionSortType.RevisionAsc ? "REVISIONDATETIME ASC" :
                                transactionQuery.getSortType() == TransactionSortType.RevisionDesc ? "REVISIONDATETIME DESC" :
                                        transactionQuery.getSortType() == TransactionSortType.CompletionAsc ? "COMPLETIONDATETIME ASC" :
                                                transactionQuery.getSortType() == TransactionSortType.CompletionDesc ? "COMPLETIONDATETIME DESC" :
                                                        transactionQuery.getSortType() == TransactionSortType.BatchOrderNumberAsc ? "BATCHORDERNUMBER ASC" :
                                                                transactionQuery.getSortType() == TransactionSortType.BatchOrderNumberDesc ? "BATCHORDERNUMBER DESC" :
                                                                        "COMPLETIONDATETIME DESC";

        // The cursor is returned open, and the caller must close it. No lock is taken here.
        Cursor cursor = query("TRANSACTIONS", projection, selection, selectionArgs.toArray(new String[selectionArgs.size()]),
                null, null, sortOrder, null);
        return cursor;
    }

    /**
     * Reports whether a TRANSACTIONS row with this number exists, counting matching rows and
     * closing the cursor before returning.
     */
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
     * Returns the stored revision time of a transaction, or null when the number is unknown. A
     * read failure is logged, and null is returned in that case too.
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
     * Returns the claim time of a transaction, or null when the transaction is missing. The value
     * is converted by toDate like the other time columns.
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
     * Assembles everything saved for one transaction into a CartValues: the transaction with its
     * notes, its tenders, its items followed by its discounts, its taxes and its fees. It returns
     * null when the transaction row does not exist.
     */
    public CartValues loadCartValues(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            CartValues cartValues = null;
            // A null receipt identifier makes loadTransaction look the row up by transaction
            // number.
            TxDbTransaction transaction = loadTransaction(transactionNumber, null);
            if (transaction != null) {
                cartValues = new CartValues();
                cartValues.setTransaction(transaction);
                // loadTenders returns null, not an empty list, when the transaction has no
                // tenders, and that null is stored as is.
                cartValues.setTenders(loadTenders(transactionNumber));
                List<CartObject> cartObjects = new ArrayList<CartObject>();
                // Items come first in the combined list and discounts after them, each group in
                // creation-time order from its own query.
                cartObjects.addAll(loadItems(transactionNumber));
                cartObjects.addAll(loadDiscounts(transactionNumber));
                cartValues.setCartObjects(cartObjects);
                cartValues.setCartTaxes(loadTaxes(transactionNumber));
                // Like tenders, fees come back as null rather than an empty list when none exist.
                cartValues.setCartFees(loadFees(transactionNumber));
            }
            onReset();
            return cartValues;
        }
    }

    /**
     * Loads one transaction row with its notes, without items, tenders, taxes or fees, and returns
     * null when it is missing.
     */
    public TxDbTransaction getTransaction(long transactionNumber) {
        synchronized (getNamedLock(transactionNumber)) {
            openDatabase();
            TxDbTransaction transaction = loadTransaction(transactionNumber, null);
            onReset();
            return transaction;
        }
    }

    /**
     * Finds the transaction number stored for a receipt identifier, or -1 when none matches. If
     * several rows share the identifier, the first row SQLite returns is used.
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
     * Reports whether any TRANSACTIONS row names this batch. -1 drops the filter, making the
     * question whether any transaction exists at all. It expects the database to be open already.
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
     * Reads one TRANSACTIONS row into a TxDbTransaction with its notes, selecting by receipt
     * identifier when one is given and otherwise by transaction number. It expects an open
     * database and leaves onReset to its caller. It returns null when nothing matches.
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
                // Notes are loaded with queryNotes and false, keeping them in the caller's
                // session, and are fetched by the transactionNumber argument.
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
        // Only the TRANSACTIONS row is deleted here. Item, tender, tax, fee and note rows are not
        // removed by this call.
        final int result = database.delete("TRANSACTIONS", where, whereArgs);
        if (createTransaction) {
            onReset();
            reportDbError();
        }
        // Reports whether a row with that number existed and was deleted.
        return result > 0 ? true : false;
    }

    /**
     * Inserts an item row and then one MODIFIERS row per modifier, inside the caller's open
     * session. The transaction number must be positive, and the CartObject must be a non-null
     * item.
     */
    private void insertItem(long transactionNumber, CartObject cartItem, int userId) throws SQLException {
        if (transactionNumber <= 0 || cartItem == null || !cartItem.isItem()) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or CartItem can't be null or isn't Item");
        }

        // Both creation and revision stamps are reset to the current time and the saving user, so
        // an item re-saved by saveTransaction loses its earlier creation time.
        cartItem.setCreationDateTime(new Date().getTime());
        cartItem.setCreationUserId(userId);
        cartItem.setRevisionDateTime(new Date().getTime());
        cartItem.setRevisionUserId(userId);

        ContentValues values = toItemValues(transactionNumber, cartItem);
        database.insertOrThrow("ITEMS", null, values);

        CartItem item = cartItem.getCartItem();
        long itemNumber = item.getItemNumber();
        // Modifiers are keyed to the item's own item number, which loadItemModifiers later uses to
        // find them.
        if (item.getModifiers() != null && item.getModifiers().size() > 0) {
            for (CartItemModifier modifier : item.getModifiers()) {
                values = toModifierValues(itemNumber, modifier);
                database.insertOrThrow("MODIFIERS", null, values);
            }
        }
    }

    /**
     * Replaces the tender associations of one discount under the lock for the given transaction
     * number, outside any SQLite transaction.
     */
    public void saveTenderAssociations(long number, long replacedDiscountNumber, List<Long> parentDiscountNumbers, List<Long> discountNumbers, List<Long> tenderNumbers, List<BigDecimal> appliedAmounts) {
        synchronized (getNamedLock(number)) {
            openDatabase();
            replaceTenderAssociations(replacedDiscountNumber, parentDiscountNumbers, discountNumbers, tenderNumbers, appliedAmounts);
            onReset();
        }
    }

    /**
     * Inserts a discount row, then replaces its item and tender association rows, all inside the
     * caller's session. The discount, its type and its level type must be present.
     */
    private void insertDiscount(long transactionNumber, CartObject cartObject, int userId) throws SQLException {
        if (transactionNumber <= 0 || cartObject == null || cartObject.getCartDiscount() == null || cartObject.getCartDiscount().getType() == null || cartObject.getCartDiscount().getLevelType() == null) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or CartItem/CartDiscount/Type/LevelType can't be null");
        }

        // The audit stamps are reset to the current time and the saving user before the row is
        // built, just as insertItem does for items.
        cartObject.setCreationDateTime(new Date().getTime());
        cartObject.setCreationUserId(userId);
        cartObject.setRevisionDateTime(new Date().getTime());
        cartObject.setRevisionUserId(userId);

        ContentValues values = toDiscountValues(transactionNumber, cartObject);
        database.insertOrThrow("DISCOUNTS", null, values);
        final long discountNumber = cartObject.getCartDiscount().getDiscountNumber();
        // The discount's item links are written as parallel lists: parent numbers, per-item
        // discount numbers, item numbers and amounts, where index i of each list describes one
        // link.
        replaceItemAssociations(
                discountNumber,
                cartObject.getCartDiscount().getParentItemDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedItemDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedItemNumbers(),
                cartObject.getCartDiscount().getAssociatedItemDiscountAmounts());

        // Tender links are rewritten for every discount, including those whose mode loadDiscounts
        // would not read tender links for.
        replaceTenderAssociations(
                discountNumber,
                cartObject.getCartDiscount().getParentTenderDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedTenderDiscountNumbers(),
                cartObject.getCartDiscount().getAssociatedTenderNumbers(),
                cartObject.getCartDiscount().getAssociatedTenderDiscountAmounts());

    }

    /**
     * Replaces all DISCOUNTITEMASSNS rows of one discount with one row per index of the parallel
     * lists. itemNumbers, and appliedAmounts when given, must be at least as long as
     * discountNumbers, since each is read at the same index.
     */
    private void replaceItemAssociations(long discountNumber, List<Long> parentDiscountNumbers, List<Long> discountNumbers, List<Long> itemNumbers, List<BigDecimal> appliedAmounts) {
        if (discountNumber <= 0) {
            throw new IllegalArgumentException("Invalid discountNumber");
        }
        String where = "DISCOUNTNUMBER = ?";
        String[] whereArgs = new String[]{String.valueOf(discountNumber)};
        // Existing links are deleted first, so repeated saves do not pile up duplicate association
        // rows.
        database.delete("DISCOUNTITEMASSNS", where, whereArgs);
        ContentValues values = null;
        if (discountNumbers != null && itemNumbers != null) {
            for (int i = 0; i < discountNumbers.size(); i++) {
                values = new ContentValues();
                values.put("ITEMDISCOUNTNUMBER", discountNumbers.get(i));
                // Parents are written only when the parent list has exactly as many entries as
                // discountNumbers. Otherwise PARENTITEMDISCOUNTNUMBER is left out of every row.
                if (parentDiscountNumbers != null && parentDiscountNumbers.size() == discountNumbers.size()) {
                    values.put("PARENTITEMDISCOUNTNUMBER", parentDiscountNumbers.get(i));
                }
                values.put("DISCOUNTNUMBER", discountNumber);
                values.put("ITEMNUMBER", itemNumbers.get(i));
                // Without an amounts list, each row gets an explicit NULL amount.
                if (appliedAmounts != null) {
                    values.put("AMOUNT", formatDecimal(appliedAmounts.get(i)));
                }
                else {
                    values.putNull("AMOUNT");
                }
                database.insertOrThrow("DISCOUNTITEMASSNS", null, values);
            }
        }
    }

    /**
     * Replaces all DISCOUNTTENDERASSNS rows of one discount, with the same parallel-list rules as
     * replaceItemAssociations: one row per discount number, parents only when the lengths match,
     * and NULL amounts when no amount list is given.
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
    // endregion

    // region: from piece 7
    // Writes and reads transaction tax, note, tender and fee rows in the local database.
    /**
     * Loads and returns a List of CartTax associated with the given transaction number.
     */
    private List<CartTax> loadTaxes(long transactionNumber) {
        // Returns an empty list, not null, when the transaction has no taxes. It expects an open
        // database.
        List<CartTax> taxes;
        String[] projection = taxProjection();
        String[] selectionArgs = {String.valueOf(transactionNumber)};

        Cursor cursor = database.query("TAXES",
                projection,
                "TRANSACTIONNUMBER = ?", selectionArgs, null, null, null);

        taxes = new ArrayList<CartTax>();
        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CartTax t = cursorToTax(cursor);
                        // Each tax gets its item links from TAXITEMASSNS before it is added, so
                        // the returned taxes carry their associations.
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
        // Replaces a transaction's TAXES rows: all existing rows for the number are deleted, then
        // each tax is inserted with its item links. It runs inside the caller's session.
        if (transactionNumber <= 0)
            throw new IllegalArgumentException("Invalid transactionNumber");
        String[] selectionArgs = {String.valueOf(transactionNumber)};
        // The old TAXITEMASSNS rows are not deleted here. insertTaxAssociations only inserts.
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
        // Fills one tax's parallel association lists from TAXITEMASSNS, one entry per row, in the
        // order SQLite returns them.
        String[] projection = {"ITEMTAXNUMBER", "PARENTITEMTAXNUMBER", "ITEMNUMBER", "AMOUNT"};
        String[] selectionArgs = {String.valueOf(tax.getTaxNumber())};

        Cursor cursor = database.query("TAXITEMASSNS", projection,
                "TAXNUMBER = ?", selectionArgs, null, null, null);

        // With no association rows, the tax is left as cursorToTax built it.
        if(cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    long itemTaxNumber = cursor.getLong(cursor.getColumnIndex("ITEMTAXNUMBER"));
                    long parentItemTaxNumber = cursor.getLong(cursor.getColumnIndex("PARENTITEMTAXNUMBER"));
                    long itemNbr = cursor.getLong(cursor.getColumnIndex("ITEMNUMBER"));
                    String amountStr = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                    tax.addAssociatedItemTaxNumber(itemTaxNumber);
                    // A NULL parent is left out, so a tax saved without parents is saved again
                    // without them rather than with 0.
                    if (!cursor.isNull(cursor.getColumnIndex("PARENTITEMTAXNUMBER")))
                        tax.addParentItemTaxNumber(parentItemTaxNumber);
                    tax.addAssociatedItemNumber(itemNbr);
                    // The amount is parsed per row, so a NULL amount written by
                    // insertTaxAssociations reaches parseDecimal as null.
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
        // Inserts one TAXITEMASSNS row per index of the parallel lists. It does nothing when
        // either the item tax numbers or the item numbers are null, and each other list is read at
        // the same index.
        if(itemTaxNumbers == null  || itemNumbers == null)
            return;

        for(int i = 0; i < itemTaxNumbers.size(); ++i) {
            ContentValues values = new ContentValues();
            values.put("ITEMTAXNUMBER", itemTaxNumbers.get(i));
            // Like the discount associations, parents are written only when the list length
            // matches. Otherwise no row gets a parent.
            if(parentItemTaxNumbers != null && parentItemTaxNumbers.size() == itemTaxNumbers.size())
                values.put("PARENTITEMTAXNUMBER", parentItemTaxNumbers.get(i));
            values.put("TAXNUMBER", taxNumber);
            values.put("ITEMNUMBER", itemNumbers.get(i));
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
        // Replaces a transaction's notes inside its own SQLite transaction under the transaction's
        // lock, rolling back and rethrowing on failure.
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();
            try {
                this.database.beginTransaction();
                insertNotes(transactionNumber, notes);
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
     * Returns a list of notes associated with the transaction number.
     */
    public List<TxDbNote> getNotes(long transactionNumber) {
        // Reads a transaction's notes under its lock. The true flag makes queryNotes open and
        // reset the database around the read.
        synchronized (getNamedLock(transactionNumber)) {
            return queryNotes(transactionNumber, true);
        }
    }

    /**
     * Reads TRANSACTIONNOTES rows for a transaction into a list, empty when there are none. reset
     * chooses whether this call opens and resets the database or relies on the caller's session.
     */
    private List<TxDbNote> queryNotes(long transactionNumber, boolean reset) {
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
                        // cursorToNote2 is the transaction-note reader. cursorToNote would skip
                        // the parent and transaction numbers.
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

    /**
     * Replaces the notes of a transaction: all existing rows are deleted, then each given note is
     * inserted under the passed number. The list must be non-null, and an empty list leaves the
     * transaction with no notes.
     */
    private void insertNotes(long transactionNumber, List<TxDbNote> notes) throws SQLException {
        if (transactionNumber <= 0 || notes == null)
            throw new IllegalArgumentException("invalid transactionNumber or transactionNotes can't be null");

        // Deleting first makes the given list the complete set, so a note removed from the list
        // disappears from the table.
        deleteNotes(transactionNumber);

        for(TxDbNote n : notes) {
            ContentValues values = noteToValues(transactionNumber, n);
            database.insertOrThrow("TRANSACTIONNOTES", null, values);
        }
    }

    /**
     * Deletes without checks, inside whatever session the caller has open.
     */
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
        // The tender must be non-null because its transaction number picks the lock before
        // insertTender checks for null. The true flag makes insertTender open, reset and report
        // errors itself.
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
        if(tenderNumber <= 0 || recordStatus == null || revisionDateTime == null || revisionUserId <= 0)
            throw new IllegalArgumentException("Invalid tenderNumber/tenderRecordStatus/revisionDateTime/revisionUserId");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            // The row is matched on TENDERNUMBER alone. transactionNumber only picks the lock, so
            // a mismatched pair still updates the tender named by number.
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

            // The same time is used for the revision and the completion, so this update also
            // counts as the tender's completion moment.
            long revTime = revisionDateTime.getTime();
            values.put("REVISIONDATETIME", revTime);
            values.put("REVISIONUSERID", revisionUserId);
            values.put("COMPLETIONDATETIME", revTime);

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
        // Only tenderNumber and revisionUserId are checked. The two dates, the record status and
        // the credit status are dereferenced directly and must be non-null.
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
            // TIPAMOUNT is always overwritten with the confirmed tip, while the auth code and
            // additional info are changed only when supplied.
            values.put("TIPAMOUNT", formatDecimal(confirmedTipAmount));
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
        // Changes only the tender status and the revision stamp. The completion time is also moved
        // to the revision time, and the record status is left untouched.
        if(tenderNumber <= 0 || tenderStatusType == null)
            throw new IllegalArgumentException("Invalid tenderNumber or tenderStatusType cannot be null");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();

            // items that changed
            values.put("TENDERSTATUSTYPE", tenderStatusType.key);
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
        // Records a refund: the new status, the cumulative refunded amount and whether the tip was
        // refunded. The completion time is not changed.
        if(tenderNumber <= 0 || tenderStatusType == null || refundedAmount == null)
            throw new IllegalArgumentException("Invalid tenderNumber or tenderStatusType/refundedAmount cannot be null");

        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();

            // items that changed
            values.put("TENDERSTATUSTYPE", tenderStatusType.key);
            // The given amount replaces the stored refunded amount, rather than being added to it.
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
        // Records a credit result. tenderRecordStatus is dereferenced directly and must be
        // non-null, even though it is not among the checked arguments.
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
            // The completion time doubles as the revision time, and REVISIONUSERID is not changed
            // here.
            values.put("REVISIONDATETIME", completionDateTime.getTime());
            values.put("COMPLETIONDATETIME", completionDateTime.getTime());
            // Writing false takes the tender out of queryStoreAndForwardTenders results once its
            // credit result is recorded.
            values.put("ISSTOREANDFORWARD", false);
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
        // All amounts, the signature method, the revision time and a positive revision user are
        // required. Note that the revision time and user are validated but never written.
        if(tenderNumber <= 0 || orderAmount == null || changeAmount == null || tipAmount == null ||
                totalAmount == null || amountReceived == null || signatureMethod == null || revisionDateTime == null || revisionUserId <= 0)
            throw new IllegalArgumentException("Invalid tenderNumber/orderAmount/changeAmount/tipAmount/totalAmount/" +
                    "amountReceived/signatureMethod/revisionDateTime/revisionUserId");
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();
            String[] selectionArgs = new String[]{String.valueOf(tenderNumber)};
            ContentValues values = new ContentValues();
            values.put("ORDERAMOUNT", CurrencyFormatter.formatDecimal(orderAmount));
            values.put("CHANGEAMOUNT", CurrencyFormatter.formatDecimal(changeAmount));
            values.put("TIPAMOUNT", CurrencyFormatter.formatDecimal(tipAmount));
            values.put("TOTALAMOUNT", CurrencyFormatter.formatDecimal(totalAmount));
            values.put("AMOUNTRECEIVED", CurrencyFormatter.formatDecimal(amountReceived));
            values.put("SIGNATUREMETHOD", signatureMethod.key);
            // A null additionalInfo clears the column here, whereas updateTenderCompletion and
            // updateTenderCredit keep the stored value when it is null.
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
        // Replaces the tender's additional info JSON and stamps the revision. All arguments are
        // validated because none of them is optional here.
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
        // Reads one tender by number with the full tender projection, without its discount and fee
        // links, which only loadTenders adds. It returns null when no such tender exists.
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            final String[] PROJECTION = getTenderColumnNames();
            String selection = "TENDERNUMBER = ?";
            String[] selectionArgs = {String.valueOf(tenderNumber)};

            Cursor cursor = database.query("TENDERS", PROJECTION,
                    selection, selectionArgs, null, null, null);

            TxDbTender tender = null;
            // On no match, the cursor is closed and null returned at once, before the onReset
            // further down.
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
        // Loads a transaction's tenders under its lock, in creation order and with their discount
        // and fee links. The result is null when there are none.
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
        // Passes -1 so queryActionRequiredTendersByBatch searches every batch.
        return queryActionRequiredTendersByBatch(-1);
    }

    /**
     * Gets the tenders that require action selecting the TRANSACTIONNUMBER and TENDERNUMBER.
     *
     * @param batchNumber [optional] (-1 for all batches)
     * @return Cursor
     */
    public Cursor queryActionRequiredTendersByBatch(long batchNumber) {
        // Only the transaction and tender numbers are selected, enough for a caller to reload each
        // tender with getTender. The caller closes the cursor.
        String[] PROJECTION = {"TRANSACTIONNUMBER", "TENDERNUMBER"};
        String selection;
        String[] selectionArgs;
        if(batchNumber != -1) {
            selection = "BATCHNUMBER = ? AND RECORDSTATUS = ?";
            selectionArgs = new String[] {String.valueOf(batchNumber), String.valueOf(TenderRecordStatus.ActionRequired.key)};
        } else {
            selection = "RECORDSTATUS = ?";
            selectionArgs = new String[] {String.valueOf(TenderRecordStatus.ActionRequired.key)};
        }

        return query("TENDERS", PROJECTION,
                selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns true if no tender meets the open tender criteria for the given batch and users.
     */
    public boolean hasNoOpenTenders(long batchNumber, int currentUserId, int excludedUserId) {
        // True when queryOpenTendersFiltered finds no tender for the batch and user filters, which
        // callers can use as an end-of-day check. The cursor is closed before returning, and no
        // lock is taken.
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
        // -1 as the excluded user drops the CREATIONUSERID != filter.
        return queryOpenTendersFiltered(batchNumber, currentUserId, -1);
    }

    /**
     * Selects authorized credit or gift card tenders of normal or split type that are completed or
     * partially refunded. With a positive batch number it narrows to that batch, and otherwise to
     * tenders not captured on the terminal. Optional user filters follow, and results are sorted
     * newest first.
     */
    private Cursor queryOpenTendersFiltered(long batchNumber, int currentUserId, int excludedUserId) {
        String[] PROJECTION = getTenderColumnNames();
        String selection;
        List<String> selectionArgs = new ArrayList<>();
        // The first seven values line up with the seven placeholders of the base clause: two
        // tender types, two statuses, two payment types and the credit status.
        selectionArgs.add(String.valueOf(TenderType.Normal.key));
        selectionArgs.add(String.valueOf(TenderType.Split.key));
        selectionArgs.add(String.valueOf(TenderStatusType.Completed.key));
        selectionArgs.add(String.valueOf(TenderStatusType.PartiallyRefunded.key));
        selectionArgs.add(String.valueOf(PaymentType.CreditCard.key));
        selectionArgs.add(String.valueOf(PaymentType.GiftCard.key));
        selectionArgs.add(String.valueOf(TenderCreditStatusType.Authorized.key));

        // For example, batch 12 with user 5 and no excluded user yields nine values: the seven
        // base values, then "12", then "5".
        if(batchNumber > 0) {
            selection = "( TENDERTYPE = ? OR TENDERTYPE = ? ) AND ( TENDERSTATUSTYPE = ? OR TENDERSTATUSTYPE = ? )"
                    + " AND ( PAYMENTTYPE = ? OR PAYMENTTYPE = ? ) AND TENDERCREDITSTATUSTYPE = ?";
            selection += " AND BATCHNUMBER = ?";
            selectionArgs.add(String.valueOf(batchNumber));
        } else {
            selection = "( TENDERTYPE = ? OR TENDERTYPE = ? ) AND ( TENDERSTATUSTYPE = ? OR TENDERSTATUSTYPE = ? )"
                    + " AND ( PAYMENTTYPE = ? OR PAYMENTTYPE = ? ) AND TENDERCREDITSTATUSTYPE = ?";
            // Without a batch, the eighth value is "0", matching tenders whose terminal-capture
            // flag was stored as false.
            selection += " AND ISTERMINALCAPTURE = ?";
            selectionArgs.add(String.valueOf(0));
        }

        // A current user id of 0 or less means no creator filter.
        if(currentUserId > 0) {
            selection += " AND CREATIONUSERID = ?";
            selectionArgs.add(String.valueOf(currentUserId));
        }

        // Only -1 means no exclusion, so an excluded id of 0 still adds a filter.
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
        // Collects the distinct positive creator ids of tenders matching the same open-tender
        // criteria, without user filters, in order of first appearance by ascending creation time.
        // It queries through query without calling openDatabase or onReset.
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
                            // contains keeps each id once. Zero or negative ids are skipped, so
                            // anonymous or unset creators are not reported.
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
        // Returns tenders whose store-and-forward flag is 1, oldest first, within one batch when
        // the number is positive. The caller closes the cursor.
        String[] PROJECTION = getTenderColumnNames();
        String selection;
        String[] selectionArgs;
        if(batchNumber > 0) {
            selection = "BATCHNUMBER = ? AND ISSTOREANDFORWARD = ?";
            selectionArgs = new String[] {String.valueOf(batchNumber), String.valueOf(1)};
        } else {
            selection = "ISSTOREANDFORWARD = ?";
            selectionArgs = new String[] {String.valueOf(1)};
        }

        return query("TENDERS", PROJECTION, selection, selectionArgs, null, null, "CREATIONDATETIME", null);
    }

    /**
     * Reads a transaction's tenders in creation order and attaches each one's discount and fee
     * associations. It expects the database open and returns null rather than an empty list when
     * nothing matches.
     */
    private List<TxDbTender> loadTenders(long transactionNumber) {
        List<TxDbTender> tenders = null;
        final String[] PROJECTION = getTenderColumnNames();
        String selection = "TRANSACTIONNUMBER = ?";
        String[] selectionArgs = {String.valueOf(transactionNumber)};

        Cursor cursor = database.query("TENDERS", PROJECTION,
                selection, selectionArgs, null, null, "CREATIONDATETIME");

        // An empty result returns null; the caller resets the database.
        if(cursor.getCount() == 0) {
            cursor.close();
        } else {
            tenders = new ArrayList<TxDbTender>();
            try {
                if(cursor.moveToFirst())
                    do {
                        TxDbTender t = cursorToTender(cursor);
                        // Each tender's links are loaded before it is added, so every returned
                        // tender carries its discount numbers, amounts and fee numbers.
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

    /**
     * Inserts a TENDERS row. With reset true, it opens the database and afterwards resets and
     * reports errors itself. With false, it runs inside the caller's session, as saveTransaction
     * needs.
     */
    private void insertTender(TxDbTender tender, boolean reset) throws SQLException {
        if (tender == null)
            throw new IllegalArgumentException("TxDbTender can't be null");

        if(reset)
            this.openDatabase();
        ContentValues itemValues = tenderToValues(tender);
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
        // Saves a single fee and its tender links in one SQLite transaction under the
        // transaction's lock. The fee row is inserted without deleting an earlier row with the
        // same number.
        synchronized (getNamedLock(transactionNumber)) {
            this.openDatabase();

            try {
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
     * Changes only the fee's status column, matched by fee number. feeStatusType is dereferenced
     * directly and must be non-null.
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
    // endregion

    // region: from piece 8
    /**
     * Save the given fee to the database
     *
     * @param trNum the transaction number to which the fee applies
     * @param fee   the fee to be saved
     * @throws SQLException if the operation fails
     */
    private void saveFee(long trNum, CartFee fee) throws SQLException {
        // Requires a positive transaction number and a fee. It inserts the FEES row and then
        // rewrites the fee's tender links, all inside the caller's session.
        if (trNum <= 0 || fee == null) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or CartFee can't be null");
        }

        ContentValues values = feeToValues(trNum, fee);
        database.insertOrThrow("FEES", null, values);
        // The fee's own number keys its association rows, which loadFeeTenders and loadTenderFees
        // read back from either side.
        saveFeeTenderAssociations(fee.getFeeNumber(), fee.getAssociatedTenderNumbers());
    }

    /**
     * Save fee tender associations to the database
     *
     * @param feeNum        the fee number that is associated with the tenders
     * @param tenderNumbers the list of tender numbers that are associated with the fee
     * @throws SQLException if the operation fails
     */
    private void saveFeeTenderAssociations(long feeNum, List<Long> tenderNumbers) throws SQLException {
        // Replaces a fee's FEETENDERASSNS rows with one row per tender number. A null list just
        // clears the old links.
        if (feeNum <= 0) {
            throw new IllegalArgumentException("Invalid feeNumber");
        }

        // need to make sure we wipe out the old ones
        String where = "FEENUMBER = ?";
        String[] args = {String.valueOf(feeNum)};
        // The delete comes first, so saving a fee twice leaves a single set of links instead of
        // duplicates.
        database.delete("FEETENDERASSNS", where, args);

        if (tenderNumbers != null) {
            for (Long tn : tenderNumbers) {
                ContentValues values = new ContentValues();
                values.put("FEENUMBER", feeNum);
                values.put("TENDERNUMBER", tn);
                database.insertOrThrow("FEETENDERASSNS", null, values);
            }
        }
    }

    /**
     * Load all of the fees associated with a specific transaction
     *
     * @param trNum the transaction number to load fees for
     * @return the list of CartFee objects associated with the transaction, or null if there are none
     */
    private List<CartFee> loadFees(long trNum) {
        // Reads a transaction's fees with their tender links. It returns null when there are none,
        // matching loadTenders rather than the empty lists of loadItems and loadDiscounts.
        List<CartFee> list = null;
        String[] columns = getFeeColumns();
        String where = "TRANSACTIONNUMBER = ?";
        String[] args = {String.valueOf(trNum)};
        Cursor cursor = database.query("FEES", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            onReset();
        } else {
            list = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CartFee fee = cursorToFee(cursor);
                        loadFeeTenders(fee);
                        list.add(fee);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Load all of the items associated with a specific transaction, and reconstruct the CartObjects
     * that wrap them.
     *
     * @param trNum the transaction number to load items for
     * @return the list of CartObject representing the items, modifiers, discounts, and taxes
     */
    private List<CartObject> loadItems(long trNum) {
        // Also need to load the modifiers and the discount and tax associations for the item
        String[] columns = getProjection();
        // Reads a transaction's items in creation order and fills each one's modifiers, discount
        // links and tax links before adding it. It returns an empty list when there are none and
        // expects an open database.
        String where = "TRANSACTIONNUMBER = ?";
        String[] args = {String.valueOf(trNum)};
        Cursor cursor = database.query("ITEMS", columns, where, args, null, null,
                "CREATIONDATETIME");
        List<CartObject> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // cursorToCartItem supplies the CartObject wrapper with audit stamps. The
                        // three loaders after it add the item's child rows onto the CartItem
                        // inside it.
                        CartObject obj = cursorToCartItem(cursor);
                        loadItemModifiers(obj.getCartItem());
                        loadItemDiscounts(obj.getCartItem());
                        loadItemTaxes(obj.getCartItem());
                        list.add(obj);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Load the modifiers for the given cart item
     *
     * @param item the CartItem getting the modifiers
     */
    private void loadItemModifiers(CartItem item) {
        // Adds every MODIFIERS row of the item in the order SQLite returns them. An item without
        // modifiers is left unchanged.
        String[] columns = modifierProjection();
        String where = "ITEMNUMBER = ?";
        String[] args = {String.valueOf(item.getItemNumber())};
        Cursor cursor = database.query("MODIFIERS", columns, where, args,
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    item.addModifier(cursorToModifier(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(TAG, ex);
        }

        cursor.close();

    }

    /**
     * Load the discounts for the given item.
     *
     * @param item the CartItem getting the discounts and amounts
     */
    private void loadItemDiscounts(CartItem item) {
        // Load the discounts associated with the item
        String[] columns = new String[]{
                "DISCOUNTNUMBER",
                "AMOUNT"
        };
        // Gives the item the number and amount of every discount linked to it in
        // DISCOUNTITEMASSNS, as two parallel lists.
        String where = "ITEMNUMBER = ?";
        String[] args = {String.valueOf(item.getItemNumber())};
        Cursor cursor = database.query("DISCOUNTITEMASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long discNum = cursor.getLong(cursor.getColumnIndex("DISCOUNTNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        // Number and amount are appended together for each row, so index i of both
                        // lists describes the same discount.
                        item.addAssociatedDiscountNumber(discNum);
                        item.addAssociatedDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * load the taxes for the given item.
     *
     * @param item the CartItem getting the taxes and amounts
     */
    private void loadItemTaxes(CartItem item) {
        // Gives the item its per-item tax numbers, parents and amounts from TAXITEMASSNS.
        String[] columns = new String[]{
                "ITEMTAXNUMBER",
                "PARENTITEMTAXNUMBER",
                "AMOUNT"
        };
        String where = "ITEMNUMBER = ?";
        String[] args = {String.valueOf(item.getItemNumber())};
        Cursor cursor = database.query("TAXITEMASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long itemTaxNum = cursor.getLong(cursor.getColumnIndex("ITEMTAXNUMBER"));
                        long parentTaxNum = cursor.getLong(cursor.getColumnIndex("PARENTITEMTAXNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        item.addAssociatedItemTaxNumber(itemTaxNum);
                        // A parent of 0, which is also how a NULL parent reads, is skipped. The
                        // parent list can then come back shorter than the tax number and amount
                        // lists.
                        if (parentTaxNum > 0) {
                            item.addParentItemTaxNumber(parentTaxNum);
                        }
                        item.addAssociatedItemTaxAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load all of the discounts associated with the transaction
     *
     * @param trNum the transaction number to load discounts for
     * @return the list of CartObjects representing the discounts
     */
    private List<CartObject> loadDiscounts(long trNum) {
        // Reads a transaction's discounts in creation order with their item links, and with their
        // tender links when the mode is PaymentTypeDiscount. It returns an empty list when there
        // are none.
        String[] columns = discountProjection();
        String where = "TRANSACTIONNUMBER = ?";
        String[] args = {String.valueOf(trNum)};
        Cursor cursor = database.query("DISCOUNTS", columns, where, args, null, null,
                "CREATIONDATETIME");
        List<CartObject> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CartObject obj = cursorToDiscount(cursor);
                        loadDiscountItems(obj.getCartDiscount());
                        // Tender links are read only for payment-type discounts, so other
                        // discounts come back with empty tender lists.
                        if (obj.getCartDiscount().getMode() == DiscountMode.PaymentTypeDiscount) {
                            loadDiscountTenders(obj.getCartDiscount());
                        }
                        list.add(obj);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Load the item discount associations for a given discount
     *
     * @param discount the CartDiscount for which to load discount item associations
     */
    private void loadDiscountItems(CartDiscount discount) {
        // Fills the discount's parallel item-link lists from DISCOUNTITEMASSNS, one entry per row.
        String[] columns = new String[]{
                "ITEMDISCOUNTNUMBER",
                "PARENTITEMDISCOUNTNUMBER",
                "ITEMNUMBER",
                "AMOUNT"
        };
        String where = "DISCOUNTNUMBER = ?";
        String[] args = {String.valueOf(discount.getDiscountNumber())};
        Cursor cursor = database.query("DISCOUNTITEMASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long itemDiscNum = cursor.getLong(cursor.getColumnIndex("ITEMDISCOUNTNUMBER"));
                        long parentItemDiscNum = cursor.getLong(cursor.getColumnIndex("PARENTITEMDISCOUNTNUMBER"));
                        long itemNum = cursor.getLong(cursor.getColumnIndex("ITEMNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        discount.addAssociatedItemDiscountNumber(itemDiscNum);
                        // A zero or NULL parent is skipped, so the parent list can be shorter than
                        // the others. replaceItemAssociations then writes no parents on the next
                        // save, since it requires equal lengths.
                        if (parentItemDiscNum > 0) {
                            discount.addParentItemDiscountNumber(parentItemDiscNum);
                        }
                        discount.addAssociatedItemNumber(itemNum);
                        discount.addAssociatedItemDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the tender discount associations for a given discount
     *
     * @param discount the CartDiscount for which to load discount tender associations
     */
    private void loadDiscountTenders(CartDiscount discount) {
        // Fills the discount's parallel tender-link lists from DISCOUNTTENDERASSNS, with the same
        // rule of skipping zero parents.
        String[] columns = new String[]{
                "TENDERDISCOUNTNUMBER",
                "PARENTTENDERDISCOUNTNUMBER",
                "TENDERNUMBER",
                "AMOUNT"
        };
        String where = "DISCOUNTNUMBER = ?";
        String[] args = {String.valueOf(discount.getDiscountNumber())};
        Cursor cursor = database.query("DISCOUNTTENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long tenderDiscNum = cursor.getLong(cursor.getColumnIndex("TENDERDISCOUNTNUMBER"));
                        long parentTenderDiscNum = cursor.getLong(cursor.getColumnIndex("PARENTTENDERDISCOUNTNUMBER"));
                        long tenderNum = cursor.getLong(cursor.getColumnIndex("TENDERNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        discount.addAssociatedTenderDiscountNumber(tenderDiscNum);
                        if (parentTenderDiscNum > 0) {
                            discount.addParentTenderDiscountNumber(parentTenderDiscNum);
                        }
                        discount.addAssociatedTenderNumbers(tenderNum);
                        discount.addAssociatedTenderDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the discounts associated with the given tender
     *
     * @param tender the TxDbTender for which to cache the discount numbers.
     */
    private void loadTenderDiscounts(TxDbTender tender) {
        // Reads the discounts applied to a tender from the other side of DISCOUNTTENDERASSNS,
        // matched by tender number, with each one's amount.
        String[] columns = new String[]{
                "DISCOUNTNUMBER",
                "AMOUNT"
        };
        String where = "TENDERNUMBER = ?";
        String[] args = {String.valueOf(tender.getTenderNumber())};
        Cursor cursor = database.query("DISCOUNTTENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long discNum = cursor.getLong(cursor.getColumnIndex("DISCOUNTNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        tender.addAssociatedDiscountNumber(discNum);
                        tender.addAssociatedDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the fee tender associations for a given fee
     *
     * @param fee the CartFee for which to load fee tender associations
     */
    private void loadFeeTenders(CartFee fee) {
        // Adds every tender number linked to the fee. The FEENUMBER column is selected but only
        // TENDERNUMBER is used.
        String[] columns = new String[]{
                "FEENUMBER",
                "TENDERNUMBER"
        };
        String where = "FEENUMBER = ?";
        String[] args = {String.valueOf(fee.getFeeNumber())};
        Cursor cursor = database.query("FEETENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long tenderNumber = cursor.getLong(cursor.getColumnIndex("TENDERNUMBER"));
                        fee.addAssociatedTenderNumber(tenderNumber);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the fees associated with the given tender
     *
     * @param tender the TxDbTender for which to cache the fee numbers.
     */
    private void loadTenderFees(TxDbTender tender) {
        // Adds the number of every fee linked to the tender, reading FEETENDERASSNS from the
        // tender side.
        String[] columns = new String[]{
                "FEENUMBER",
                "TENDERNUMBER"
        };
        String where = "TENDERNUMBER = ?";
        String[] args = {String.valueOf(tender.getTenderNumber())};
        Cursor cursor = database.query("FEETENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long feeNum = cursor.getLong(cursor.getColumnIndex("FEENUMBER"));
                        tender.addAssociatedFeeNumber(feeNum);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }
    // endregion
}
