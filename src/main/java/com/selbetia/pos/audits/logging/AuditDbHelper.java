/*
 * One process-wide helper over a single AUDITS table. AuditLogger inserts a JSON body with its
 * creation time, nextBatch reads the oldest rows with their ids, and delete removes given ids.
 * Records added after a batch was read have higher ids and survive that batch's delete. Every
 * method locks the instance, so calls from different threads run one at a time.
 */
package com.selbetia.pos.audits.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetia.pos.audits.constants.AuditConstants;
import com.selbetia.pos.audits.domainobjects.AuditBatch;

import java.util.List;

/**
 * The audit database (audit.db): one row per audit record, kept until the server took it.
 */
class AuditDbHelper extends SQLiteOpenHelper {

    private static AuditDbHelper instance;

    static synchronized AuditDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no shorter-lived context.
            instance = new AuditDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AuditDbHelper(Context context) {
        super(context, AuditConstants.AUDIT_DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AUDITS (_id INTEGER PRIMARY KEY AUTOINCREMENT, CREATED INTEGER NOT NULL, CONTENT TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and every unsent record with it.
        db.execSQL("DROP TABLE IF EXISTS AUDITS");
        onCreate(db);
    }

    synchronized long insert(long created, String content) {
        ContentValues values = new ContentValues();
        values.put("CREATED", created);
        values.put("CONTENT", content);
        // Android returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("AUDITS", null, values);
    }

    synchronized long count() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "AUDITS");
    }

    /**
     * The oldest records first, at most limit of them.
     */
    synchronized AuditBatch nextBatch(int limit) {
        AuditBatch batch = new AuditBatch();
        // Ordering by _id gives insertion order, since AUTOINCREMENT never reuses ids. The limit
        // is passed as text, and SQLite treats a negative limit as no limit.
        Cursor cursor = getReadableDatabase().query("AUDITS", new String[]{"_id", "CONTENT"}, null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                batch.addId(cursor.getLong(0));
                batch.addContentBody(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return batch;
    }

    synchronized void delete(List<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes commit together. If one throws, endTransaction runs without success and none
        // take effect. An id that is not found deletes nothing.
        db.beginTransaction();
        try {
            for (Long id : ids) {
                db.delete("AUDITS", "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
