/*
 * Base class for time-clock data access. It gets the shared SQLite helper, opens its writable
 * database when needed, and converts between SQLite column values (0/1 integers, decimal text,
 * epoch milliseconds) and Java types.
 */
package com.selbetia.pos.timeclock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbetia.pos.library.utils.FileHelper;

import java.math.BigDecimal;
import java.util.Date;

public class TimeClockDao {
    /**
     * Static, so one lock object is shared by every DAO instance and by TimeClockDbHelper.resetDb.
     */
    protected static final Object dbLock = new Object();

    private final Context context;
    private TimeClockDbHelper dbHelper;
    protected SQLiteDatabase database;


    public TimeClockDao(Context context) {
        this.context = context;
        // The helper is a process-wide singleton, so every DAO instance works on the same
        // underlying database.
        dbHelper = TimeClockDbHelper.getInstance(context.getApplicationContext());
    }

    protected void openDatabase() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    protected void setup(){
        //Setup Dao if needed
    }

    /**
     * Opens or reuses the writable database before each query. The caller owns the returned cursor
     * and must close it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit){
        openDatabase();
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }


    protected void logDatabase() {
        FileHelper.logDatabaseLocation("timeclock.db");
    }

    /**
     * Only 1 maps to true, so 0, 2 or -1 all give false.
     */
    protected boolean intToBoolean(int value) {
        return value == 1;
    }

    protected String decimalToString(BigDecimal value) {
        return value == null ? null : value.toString();
    }

    /**
     * Null or empty text gives null. Non-numeric text throws NumberFormatException.
     */
    protected BigDecimal stringToDecimal(String value) {
        return TextUtils.isEmpty(value) ? null : new BigDecimal(value);
    }

    /**
     * Null, zero and negative values all mean "no date", so 0 gives null instead of the 1970
     * epoch.
     */
    protected Date longToDate(Long value) {
        return value == null || value <= 0 ? null : new Date(value);
    }

}
