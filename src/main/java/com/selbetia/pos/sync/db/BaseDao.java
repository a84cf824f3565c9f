/*
 * Base for the sync DAOs, sharing one DbHelper-backed SQLite handle between them. Each operation
 * calls openDatabase first to refresh the database field. Writes hold the static LOCK, and
 * afterwards subclasses call onWriteComplete and, if asked, logSync.
 */
package com.selbetia.pos.sync.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selbetia.pos.library.utils.FileHelper;

import java.util.Date;

public class BaseDao {

    /**
     * Static, so one monitor serializes writes from every DAO instance; DbHelper.resetDb takes the
     * same lock before dropping the table.
     */
    protected static final Object LOCK = new Object();
    protected SQLiteDatabase database;
    private final Context context;
    private DbHelper dbHelper;

    public BaseDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(this.context.getApplicationContext());
    }

    protected void openDatabase() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    protected void onWriteComplete() {
        // no-op hook for subclasses
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        openDatabase();
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    protected void logSync() {
        FileHelper.logDatabaseLocation("sync.db");
    }

    /**
     * Turns stored epoch milliseconds back into a Date: null, 0 and negatives give null, while
     * 1500 gives a Date 1.5 seconds after the epoch.
     */
    protected Date toDate(Long previousValue) {
        if (previousValue == null || previousValue <= 0) return null;
        return new Date(previousValue);
    }
}
