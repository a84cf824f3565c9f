/*
 * Persists sync payloads in the PAYLOADS table and reads them back. Writes go through
 * toContentValues, which flattens a SyncPayloadDto plus a delivery mode into column values. Reads
 * return a cursor over getColumns that toSyncPayload turns into a SyncPayload one row at a time.
 * Deletion takes two steps: markDeleted sets the TODELETE flag, both queries skip flagged rows,
 * and deleteMarked later removes them all at once. Each write holds the shared LOCK, reopens the
 * database, then calls onWriteComplete and optionally logSync.
 */
package com.selbetia.pos.sync.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.selbetia.pos.sync.types.SyncDeliveryMode;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;
import com.selbetia.pos.sync.db.BaseDao;
import com.selbetia.pos.sync.model.SyncPayload;
import com.selbetia.pos.sync.model.SyncPayloadDto;

import java.util.Date;

public class PayloadDao extends BaseDao {
    private static final String TAG = PayloadDao.class.getName();

    public PayloadDao(Context context) {
        super(context);
    }

    /**
     * ROWID is aliased to _id, the column Android's CursorAdapter requires; because ID is an
     * integer primary key, SQLite makes it the same value as ID.
     */
    public String[] getColumns() {
        return new String[] {
                "ROWID AS _id", "ID", "RECORDTYPEID",
                "AUTHTOKEN", "ACCOUNTLOCATIONID", "REGISTERID",
                "QUEUEDATETIME", "PROCESSDATETIME",
                "ACTIONTYPEID", "OBJECTTYPEID", "PRIORITYTYPEID",
                "GUID", "DATA", "TODELETE"
        };
    }

    /**
     * Builds the row values for an insert. Dates are stored as epoch milliseconds and enums as
     * their numeric codes. ID is never put, so SQLite assigns it.
     */
    public ContentValues toContentValues(SyncPayloadDto payload, SyncDeliveryMode payloadRecordType, boolean markedForDelete) {
        String authTokenId = payload.getAuthToken();
        int accountLocationId = payload.getAccountLocationId();
        int registerId = payload.getRegisterId();
        Date queueDateTime = payload.getQueueDateTime();
        Date processDateTime = payload.getProcessedDateTime();
        int actionTypeId = payload.getActionType().code;
        int objectTypeId = payload.getObjectType().code;
        int priorityTypeId = payload.getPriorityType().priority;
        String guid = payload.getGuid();
        String data = payload.getData();

        ContentValues values = new ContentValues();
        values.put("RECORDTYPEID", payloadRecordType.mode);
        values.put("AUTHTOKEN", authTokenId);

        // Optional columns are only put when set, so on insert they stay NULL; for example, a
        // registerId of 0 leaves REGISTERID out, and so do a null date, guid or data.
        if (accountLocationId > 0) {
            values.put("ACCOUNTLOCATIONID", accountLocationId);
        }

        if (registerId > 0) {
            values.put("REGISTERID", registerId);
        }

        if (queueDateTime != null) {
            values.put("QUEUEDATETIME", queueDateTime.getTime());
        }

        if (processDateTime != null) {
            values.put("PROCESSDATETIME", processDateTime.getTime());
        }

        values.put("ACTIONTYPEID", actionTypeId);
        values.put("OBJECTTYPEID", objectTypeId);
        values.put("PRIORITYTYPEID", priorityTypeId);

        if (guid != null) {
            values.put("GUID", guid);
        }

        if (data != null) {
            values.put("DATA", data);
        }

        // insert always passes false here; only markDeleted sets the flag to true later.
        values.put("TODELETE", markedForDelete);

        return values;
    }

    /**
     * Copies only the columns the cursor actually has, so a projection narrower than getColumns
     * still works, and each value is looked up again by its name. _id and TODELETE are not copied.
     * Timestamps pass through toDate and numeric codes through each enum's fromCode.
     */
    public SyncPayload toSyncPayload(Cursor cursor) {
        SyncPayload payload = new SyncPayload();

        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("ID")) {
                payload.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            }
            else if (columnName.equals("RECORDTYPEID")) {
                payload.setRecordType(SyncDeliveryMode.fromCode(cursor.getInt(cursor.getColumnIndex("RECORDTYPEID"))));
            }
            else if (columnName.equals("AUTHTOKEN")) {
                payload.setAuthToken(cursor.getString(cursor.getColumnIndex("AUTHTOKEN")));
            }
            else if (columnName.equals("ACCOUNTLOCATIONID")) {
                payload.setAccountLocationId(cursor.getInt(cursor.getColumnIndex("ACCOUNTLOCATIONID")));
            }
            else if (columnName.equals("REGISTERID")) {
                payload.setRegisterId(cursor.getInt(cursor.getColumnIndex("REGISTERID")));
            }
            else if (columnName.equals("QUEUEDATETIME")) {
                payload.setQueueDateTime(toDate(cursor.getLong(cursor.getColumnIndex("QUEUEDATETIME"))));
            }
            else if (columnName.equals("PROCESSDATETIME")) {
                payload.setProcessDateTime(toDate(cursor.getLong(cursor.getColumnIndex("PROCESSDATETIME"))));
            }
            else if (columnName.equals("ACTIONTYPEID")) {
                payload.setActionType(SyncOperation.fromCode(cursor.getInt(cursor.getColumnIndex("ACTIONTYPEID"))));
            }
            else if (columnName.equals("OBJECTTYPEID")) {
                payload.setObjectType(SyncEntityType.fromCode(cursor.getInt(cursor.getColumnIndex("OBJECTTYPEID"))));
            }
            else if (columnName.equals("PRIORITYTYPEID")) {
                payload.setPriorityType(SyncPriority.fromCode(cursor.getInt(cursor.getColumnIndex("PRIORITYTYPEID"))));
            }
            else if (columnName.equals("GUID")) {
                payload.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));
            }
            else if (columnName.equals("DATA")) {
                payload.setData(cursor.getString(cursor.getColumnIndex("DATA")));
            }
        }

        return payload;
    }

    /**
     * Checks its arguments before touching the database, so a null payload or mode throws
     * IllegalArgumentException and nothing is written; insertOrThrow raises SQL failures, such as
     * a constraint violation, as SQLException.
     */
    public void insert(SyncPayloadDto payload, SyncDeliveryMode payloadRecordType, boolean logMessage) throws SQLException {
        synchronized (LOCK) {
            if (payload == null || payloadRecordType == null) {
                throw new IllegalArgumentException("SyncPayloadDto/payloadRecordType cannot be null");
            }

            openDatabase();

            ContentValues values = toContentValues(payload, payloadRecordType, false);
            database.insertOrThrow("PAYLOADS", null, values);
            onWriteComplete();
            if (logMessage) {
                logSync();
            }
        }
    }

    /**
     * Soft delete that only sets TODELETE on the row with this ID. Returns true only if a row
     * matched, so an unknown id gives false and changes nothing.
     */
    public boolean markDeleted(long id, boolean logMessage) {
        synchronized (LOCK) {
            openDatabase();

            String[] whereArgs = new String[] {String.valueOf(id)};
            ContentValues values = new ContentValues();
            values.put("TODELETE", true);
            int count = database.update("PAYLOADS", values, "ID = ?", whereArgs);
            onWriteComplete();
            if (logMessage) {
                logSync();
            }
            return count > 0;
        }
    }

    /**
     * Removes every row flagged by markDeleted in one statement and returns how many were removed;
     * it logs only when at least one row went.
     */
    public int deleteMarked(boolean logMessage) {
        synchronized (LOCK) {
            openDatabase();

            // A true flag is stored as 1, so matching 1 picks flagged rows, while both queries
            // match 0 for live rows.
            String[] whereArgs = new String[] {String.valueOf(1)};
            int count = database.delete("PAYLOADS", "TODELETE = ?", whereArgs);
            onWriteComplete();
            if (logMessage && count > 0) {
                logSync();
            }
            return count;
        }
    }

    /**
     * Returns rows of either publish mode at the given priority that are not marked for deletion,
     * oldest queue time first; SQLite sorts NULL times ahead of all others. The caller owns the
     * cursor and must close it.
     */
    public Cursor queryPublished(SyncPriority priorityType) {
        String selection = "( RECORDTYPEID = ? OR RECORDTYPEID = ? ) AND PRIORITYTYPEID = ? AND TODELETE = ?";
        String[] selectionAargs = new String[] {
                String.valueOf(SyncDeliveryMode.PublishToLocation.mode),
                String.valueOf(SyncDeliveryMode.PublishToAccount.mode),
                String.valueOf(priorityType.priority),
                String.valueOf(0)
        };

        return query("PAYLOADS", getColumns(), selection, selectionAargs, null, null, "QUEUEDATETIME", null);
    }

    /**
     * Uses the same deletion filter and queue-time ordering as queryPublished, but limited to
     * Consume rows of the given priority.
     */
    public Cursor queryConsume(SyncPriority priorityType) {
        String selection = "RECORDTYPEID = ? AND PRIORITYTYPEID = ? AND TODELETE = ?";
        String[] selectionAargs = new String[] {String.valueOf(SyncDeliveryMode.Consume.mode), String.valueOf(priorityType.priority), String.valueOf(0)};
        return query("PAYLOADS", getColumns(), selection, selectionAargs, null, null, "QUEUEDATETIME", null);
    }
}
