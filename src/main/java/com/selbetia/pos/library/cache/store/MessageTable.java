/*
 * Stores MessageDto objects in the MESSAGES table and reads them back. toContentValues flattens a
 * message into column values, and fromCursor rebuilds one from a cursor row. replaceAll uses
 * toContentValues to swap out the whole table contents, and getById uses fromCursor to look up one
 * message by its ID. Both database methods hold the inherited dbLock while they open, use and
 * close the database.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.MessageType;
import com.selbetia.pos.library.webservices.enums.ValidationType;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;

import java.util.Date;
import java.util.List;

/**
 * Data access class for the Messages db table
 */
public class MessageTable extends BaseDao {
    private static final String TAG = MessageTable.class.getSimpleName();

    public MessageTable(final Context context) {
        super(context);
    }

    /**
     * Get all columns in this table.
     * ROWID is needed by CursorAdapter
     * @return All columns for this table
     */
    public String[] getColumns() {
        // ROWID is aliased to _id. fromCursor skips _id because it only matches the named data
        // columns.
        return new String[] { "ROWID AS _id", "ID", "REVISIONDATETIME", "TYPEID",
                "TEXT", "INPUTREQUIRED", "VALIDATIONTYPEID", "VALIDATIONVALUE", "ENABLEONRECEIPT", "RECEIPTALERTTEXT", "INPUTVALUE"};
    }

    public ContentValues toContentValues(final MessageDto model) {
        final int id = model.getId();
        // Revision date and message type must be non-null. Either one null throws
        // NullPointerException here, which replaceAll catches, logs and turns into a false result.
        final long revisionDateTime = model.getRevisionDateTime().getTime();
        final int typeId = model.getMessageType().key;
        final String text = model.getText();
        final boolean inputRequired = model.isInputRequired();
        // A missing validation type is written as -1, and fromCursor later hands that -1 unchanged
        // to ValidationType.fromKey.
        final int validationTypeId = model.getValidationType() != null ? model.getValidationType().key : -1;
        final String validationValue = model.getValidationValue();
        final boolean enableOnReceipt = model.isEnableOnReceipt();
        final String receiptAlertText = model.getReceiptAlertText();
        final String inputValue = model.getInputValue();

        final ContentValues initialValues = new ContentValues();
        initialValues.put("ID", Integer.valueOf(id));
        initialValues.put("REVISIONDATETIME", Long.valueOf(revisionDateTime));
        initialValues.put("TYPEID", Integer.valueOf(typeId));
        initialValues.put("TEXT", text);
        // Android's SQLite binding stores a Boolean as 1 or 0, which is why fromCursor reads these
        // columns with getInt and intToBoolean.
        initialValues.put("INPUTREQUIRED", Boolean.valueOf(inputRequired));
        initialValues.put("VALIDATIONTYPEID", Integer.valueOf(validationTypeId));
        initialValues.put("VALIDATIONVALUE", validationValue);
        initialValues.put("ENABLEONRECEIPT", Boolean.valueOf(enableOnReceipt));
        initialValues.put("RECEIPTALERTTEXT", receiptAlertText);
        initialValues.put("INPUTVALUE", inputValue);
        return initialValues;
    }

    public MessageDto fromCursor(final Cursor cursor) {
        final MessageDto model = new MessageDto();

        // Loops over the cursor's own column names, so a projection holding only some columns
        // fills only those fields and leaves the rest at their defaults.
        for(final String columnName : cursor.getColumnNames()) {
            if (columnName.equals("ID")) {
                model.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            }
            else if (columnName.equals("REVISIONDATETIME")) {
                // REVISIONDATETIME holds the epoch milliseconds written from Date.getTime in
                // toContentValues.
                model.setRevisionDateTime(new Date(cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"))));
            }
            else if (columnName.equals("TYPEID")) {
                model.setMessageType(MessageType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));
            }
            else if (columnName.equals("TEXT")) {
                model.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
            }
            else if (columnName.equals("INPUTREQUIRED")) {
                model.setInputRequired(intToBoolean(cursor.getInt(cursor.getColumnIndex("INPUTREQUIRED"))));
            }
            else if (columnName.equals("VALIDATIONTYPEID")) {
                model.setValidationType(ValidationType.fromKey(cursor.getInt(cursor.getColumnIndex("VALIDATIONTYPEID"))));
            }
            else if (columnName.equals("VALIDATIONVALUE")) {
                model.setValidationValue(cursor.getString(cursor.getColumnIndex("VALIDATIONVALUE")));
            }
            else if (columnName.equals("ENABLEONRECEIPT")) {
                model.setEnableOnReceipt(intToBoolean(cursor.getInt(cursor.getColumnIndex("ENABLEONRECEIPT"))));
            }
            else if(columnName.equals("RECEIPTALERTTEXT")) {
                model.setReceiptAlertText(cursor.getString(cursor.getColumnIndex("RECEIPTALERTTEXT")));
            }
            else if(columnName.equals("INPUTVALUE")) {
                model.setInputValue(cursor.getString(cursor.getColumnIndex("INPUTVALUE")));
            }
        }

        return model;
    }

    /**
     * Replaces all records in the table data set with the provided records
     * @param models MessageDtos to insert in the table.
     * @return True if all records were successfully inserted, false otherwise.
     */
    public boolean replaceAll(List<MessageDto> models) {
        boolean success = false;

        synchronized (dbLock) {
            // The null check comes before openDatabase, so a null list throws without touching the
            // table.
            if(models == null) {
                throw new IllegalArgumentException("List<MessageResponseDto> can't be null");
            }

            //delete records
            openDatabase();
            // Rows are removed even when models is empty; in that case the table ends up empty and
            // the method returns true.
            this.database.delete("MESSAGES", null, null);

            try {
                this.database.beginTransaction();

                //insert all records
                for(MessageDto model : models) {
                    ContentValues initialValues = toContentValues(model);
                    // insertOrThrow sends a failed row to the catch. That skips
                    // setTransactionSuccessful, so endTransaction rolls back the inserts and
                    // success stays false.
                    this.database.insertOrThrow("MESSAGES", null, initialValues);
                }

                this.database.setTransactionSuccessful();
                success = true;
            }
            catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            finally {
                this.database.endTransaction();
            }

            // onClose runs only after endTransaction, so the transaction is finished before the
            // database is released.
            onClose();
        }

        return success;
    }

    /**
     * Returns a specific message.
     * @param messageId Message identifier.
     * @return null If no message exists with the specified message identifier, else returns the found message
     */
    public MessageDto getById(int messageId) {
        MessageDto message = null;

        synchronized (dbLock) {

            //get the message
            openDatabase();
            // The ID is passed as a bound argument to the single ? in the selection.
            Cursor cursor = query("MESSAGES", getColumns(), "ID = ?", new String[] { String.valueOf(messageId) }, null, null, null, null);

            try {
                // Only the first matching row is mapped. With no match, message stays null.
                if (cursor.moveToFirst()) {
                    message = fromCursor(cursor);
                }
            }
            catch (Exception e) {
                // If fromCursor throws, the assignment never happens, so the caller gets null
                // rather than a partly built message.
                PosLogger.logThrowableWithTag(TAG, e);
            }

            //cleanup
            cursor.close();

            onClose();
        }

        return message;
    }
}
