package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.TransferType;
import java.util.Date;

/**
 * Maps batch, note and transfer records between domain objects and the ContentValues and Cursor
 * forms used by the transactions tables, and lists the columns read for transactions.
 */
public class CartDatabaseWriter extends TransactionsDao {
    private static final String TAG = CartDatabaseWriter.class.getName();

    public CartDatabaseWriter(Context context) {
        super(context);
    }

    // region: Database Objects

    //   region: TxDbBatch

    public String[] getBatchProjection() {
        // "ROWID AS _id" exposes SQLite's row id under the name Android cursor adapters expect.
        // The other names must match the column names that cursorToBatch checks for.
        return new String[] {
                "ROWID AS _id",
                "BATCHNUMBER", "CREATIONDATETIME", "CREATIONUSERID", "REVISIONDATETIME",
                "REVISIONUSERID", "PROCESSID", "LOCALBATCHNUMBER", "STARTINGCASH",
                "OPENDATETIME", "OPENUSERID", "CLOSEDATETIME", "CLOSEUSERID",
                "NOTIFICATIONTYPEID", "METADATA", "ERRORMESSAGE"
        };
    }

    public ContentValues batchToContentValues(TxDbBatch batch) {
        // Initialize values
        long batchNumber = batch.getBatchNumber();
        // Dates are stored as epoch milliseconds, e.g. 1970-01-01T00:00:01Z becomes 1000. The
        // creation, revision and open dates must be non-null here, unlike the close date.
        long creationDateTime = batch.getCreationDateTime().getTime();
        int creationUserId = batch.getCreationUserId();
        long revisionDateTime = batch.getRevisionDateTime().getTime();
        int revisionUserId = batch.getRevisionUserId();
        String processId = batch.getProcessId();
        int localBatchNumber = batch.getLocalBatchNumber();
        // Money is stored as formatted decimal text rather than a number; cursorToBatch turns it
        // back with parseDecimal, so both sides have to agree on the text format.
        String startingCash = CurrencyFormatter.formatDecimal(batch.getStartingCash());
        long openDateTime = batch.getOpenDateTime().getTime();
        int openUserId = batch.getOpenUserId();
        Date closeDateTime = batch.getCloseDateTime();
        int closeUserId = batch.getCloseUserId();
        // The enum is stored by its numeric key, and cursorToBatch maps it back with
        // NotificationType.fromKey, so keys must stay stable once rows exist.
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
        // A batch with no close time leaves CLOSEDATETIME out of the values entirely, so an insert
        // falls back to the column default and an update keeps whatever close time the row already
        // holds; it never clears a stored close time.
        if (closeDateTime != null) {
            values.put("CLOSEDATETIME", closeDateTime.getTime());
        }
        values.put("CLOSEUSERID", closeUserId);
        values.put("NOTIFICATIONTYPEID", notificationType);
        values.put("METADATA", metaData);
        values.put("ERRORMESSAGE", errorMessage);

        return values;
    }

    /**
     * Stamps the revision time and user onto values that were already built, overwriting any
     * REVISIONDATETIME and REVISIONUSERID already present, so the row records who last changed it
     * and when.
     */
    public void updateRevision(ContentValues values, Date revisionDateTime, int revisionUserId) {
        values.put("REVISIONDATETIME", revisionDateTime.getTime());
        values.put("REVISIONUSERID", revisionUserId);
    }

    public TxDbBatch cursorToBatch(Cursor cursor) {
        TxDbBatch batch = new TxDbBatch();
        // Only columns present in the cursor are copied, so a query with a narrower projection
        // yields a batch whose other fields keep their constructor defaults. Unknown columns such
        // as "_id" are ignored.
        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("BATCHNUMBER")) {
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
                // STARTINGCASH holds text written by CurrencyFormatter.formatDecimal, so it is
                // read as a string and parsed rather than read as a number.
                batch.setStartingCash(parseDecimal(cursor.getString(cursor.getColumnIndex("STARTINGCASH"))));
            } else if (columnName.equals("OPENDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("OPENDATETIME"));
                batch.setOpenDateTime(new Date(dateTime));
            } else if (columnName.equals("OPENUSERID")) {
                batch.setOpenUserId(cursor.getInt(cursor.getColumnIndex("OPENUSERID")));
            } else if (columnName.equals("CLOSEDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("CLOSEDATETIME"));
                // Zero or negative is read as "not closed", so a row whose CLOSEDATETIME is null
                // or 0 leaves the batch's close time untouched. This matches the write side, which
                // only stores the column when a close time exists.
                if (dateTime > 0) {
                    batch.setCloseDateTime(new Date(dateTime));
                }
            } else if (columnName.equals("CLOSEUSERID")) {
                batch.setCloseUserId(cursor.getInt(cursor.getColumnIndex("CLOSEUSERID")));
            } else if (columnName.equals("NOTIFICATIONTYPEID")) {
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
        // "_id" aliases the SQLite row id. The remaining names must match those handled in
        // cursorToNote.
        return new String[] {
                "ROWID AS _id",
                "NOTENUMBER", "BATCHNUMBER", "CREATIONDATETIME", "CREATIONUSERID",
                "REVISIONDATETIME", "REVISIONUSERID", "NOTE", "TYPEID", "METADATA"
        };
    }

    /**
     * Every field is written, including the note number; the note type's key is stored and read
     * back through NoteType.fromKey. The creation date, revision date and note type must be
     * non-null.
     */
    public ContentValues noteToContentValues(TxDbNote note) {
        // Initialize values
        long noteNumber = note.getNoteNumber();
        long batchNumber = note.getBatchNumber();
        long creationDateTime = note.getCreationDateTime().getTime();
        int creationUserId = note.getCreationUserId();
        long revisionDateTime = note.getRevisionDateTime().getTime();
        int revisionUserId = note.getRevisionUserId();
        String noteValue = note.getNote();
        // The type is stored as its numeric key and restored with NoteType.fromKey when the row is
        // read back.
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

    public TxDbNote cursorToNote(Cursor cursor) {
        TxDbNote note = new TxDbNote();
        // Copies only the columns the cursor actually returns, so missing columns leave the note's
        // defaults in place.
        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("NOTENUMBER")) {
                note.setNoteNumber(cursor.getLong(cursor.getColumnIndex("NOTENUMBER")));
            } else if (columnName.equals("BATCHNUMBER")) {
                note.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));
            } else if (columnName.equals("CREATIONDATETIME")) {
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
        // "_id" aliases the SQLite row id. The remaining names must match those handled in
        // cursorToTransfer.
        return new String[] {
                "ROWID AS _id",
                "TRANSFERNUMBER", "BATCHNUMBER", "TRANSFERTYPEID", "CREATIONDATETIME",
                "CREATIONUSERID", "REVISIONDATETIME", "REVISIONUSERID", "AMOUNT",
                "COMMENT", "PAIDUSERID"
        };
    }

    public ContentValues transferToContentValues(TxDbBatchTransfer transfer) {
        // Initialize values
        long transferNumber = transfer.getTransferNumber();
        long batchNumber = transfer.getBatchNumber();
        // The transfer type is stored as its numeric key and restored through TransferType.fromKey
        // when the row is read back.
        int transferTypeId = transfer.getTransferTypeId().key;
        long creationDateTime = transfer.getCreationDateTime().getTime();
        int creationUserId = transfer.getCreationUserId();
        long revisionDateTime = transfer.getRevisionDateTime().getTime();
        int revisionUserId = transfer.getRevisionUserId();
        // Stored as formatted decimal text to match how cursorToTransfer reads it back with
        // parseDecimal.
        String amount = CurrencyFormatter.formatDecimal(transfer.getAmount());
        String comment = transfer.getComment();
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

    public TxDbBatchTransfer cursorToTransfer(Cursor cursor) {
        TxDbBatchTransfer transfer = new TxDbBatchTransfer();
        // Only columns present in the cursor are applied, so a narrower projection yields
        // partially filled transfers.
        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("TRANSFERNUMBER")) {
                transfer.setTransferNumber(cursor.getLong(cursor.getColumnIndex("TRANSFERNUMBER")));
            }
            else if (columnName.equals("BATCHNUMBER")) {
                transfer.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));
            }
            else if (columnName.equals("TRANSFERTYPEID")) {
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
                // AMOUNT holds formatted decimal text, so it is read as a string and parsed.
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
        // Lists the columns read for transactions. "_id" aliases the SQLite row id for cursor
        // adapters, and every other name has to exist in the transactions table or the query will
        // fail.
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
}
