/*
 * Base data-access class for the transactions database. The constructor takes the shared helper
 * singleton, and `query` opens a writable database before each call. Protected helpers turn stored
 * values back into Java types: text columns into `BigDecimal`, millisecond integers into `Date`,
 * 0/1 into booleans and nullable integer columns into `Integer`. `dbLock` is the same object that
 * `TransactionsDbHelper.resetDb` holds while it rebuilds the tables.
 */
package com.selbetia.pos.library.data.transactions2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbetia.pos.library.utils.FileHelper;

import java.math.BigDecimal;
import java.util.Date;

public class TransactionsDao
{
    protected final static Object dbLock = new Object();
    private TransactionsDbHelper dbHelper;
    protected SQLiteDatabase database;
    private final Context context;

    public TransactionsDao(Context context) {
        this.context = context;
        this.dbHelper = TransactionsDbHelper.getInstance(context.getApplicationContext());
    }

    protected void openDatabase() throws SQLException {
        this.database = dbHelper.getWritableDatabase();
    }

    protected void onReset() {
    }

    /**
     * Numbers of zero or below share `dbLock`. A positive number builds an interned string, so
     * every caller asking for the same number gets the same object, e.g. 7 gives
     * "TransactionsDao_NAMED_LOCK_7".
     */
    protected Object getNamedLock(long lockNumber) {
        Object lock = null;
        if (lockNumber <= 0) {
            lock = dbLock;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("TransactionsDao_NAMED_LOCK_").append(lockNumber);
            lock = builder.toString().intern();
        }
        return lock;
    }

    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        openDatabase();
        return database.query(
                table, columns, selection, selectionArgs, groupBy, having, orderBy, limit );
    }

    protected void reportDbError() {
        FileHelper.logDatabaseLocation("transaction.db");
    }

    protected boolean isFlagSet(int flag) {
        return flag == 1;
    }

    protected String formatDecimal(BigDecimal decimal) {
        return (decimal == null) ? null : decimal.toString();
    }

    protected BigDecimal parseDecimal(String value) {
        return TextUtils.isEmpty(value) ? null : new BigDecimal(value);
    }

    /**
     * A stored value of 0 or below is read as no date, so the result is null.
     */
    protected Date toDate(long millis) {
        return (millis <= 0) ? null : new Date(millis);
    }

    protected Integer getNullableInt(Cursor c, String key) {
        return c.isNull(c.getColumnIndex(key)) ? null : c.getInt(c.getColumnIndex(key));
    }
}
