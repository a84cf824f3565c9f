/*
 * Base for data-access classes: each query call first fetches the shared DbHelper for the database
 * file currently selected, opens a writable connection with write-ahead logging on, and hands the
 * cursor straight back to the caller. Subclasses also get conversions between stored values and
 * Java types, and string builders for qualified columns, aliases and joins.
 */
package com.selbetia.pos.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.math.BigDecimal;

public class BaseDao {

    /**
     * Static lock shared across all DAOs; DbHelper.resetDb holds it while dropping and recreating
     * every table.
     */
    protected static final Object dbLock = new Object();

    private DbHelper dbHelper;
    private final Context appContext;
    protected SQLiteDatabase database;

    public BaseDao(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = DbHelper.getInstance(appContext);
    }

    protected void openDatabase() throws SQLException {
        // Fetched again on each open so that a change of the selected database file takes effect;
        // getInstance builds a new helper when the name differs.
        dbHelper = DbHelper.getInstance(appContext);
        database = dbHelper.getWritableDatabase();
        if (!database.isWriteAheadLoggingEnabled()) {
            database.enableWriteAheadLogging();
        }
    }

    protected void onClose() {
        // Do nothing in base, override to implement functionality
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        openDatabase();
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] args) {
        openDatabase();
        return database.rawQuery(sql, args);
    }

    /**
     * Only exactly 1 gives true; 0, 2 or -1 all give false.
     */
    protected boolean intToBoolean(int value) {
        return value == 1 ? true : false;
    }

    protected String decimalToString(BigDecimal value) {
        return value == null ? null : value.toString();
    }

    protected BigDecimal stringToDecimal(String value) {
        // Null or "" gives null; other non-numeric text makes BigDecimal throw
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? null : new BigDecimal(value);
    }

    // Helpers for building qualified column names, column aliases and joins
    protected String qualifyColumn(String table, String column) {
        return table+"."+column;
    }

    protected String aliasColumn(String table, String column, String newColumnAlias) {
        return table+"."+column+" AS "+ newColumnAlias;
    }

    protected String buildJoin(String table1, String column1, String table2, String column2) {
        return table1+" JOIN "+table2+" ON "+qualifyColumn(table1, column1)+"="+qualifyColumn(table2, column2);
    }

    protected String buildJoinCondition(String alias, String alias_Id, String product_Id) {
        return " JOIN "+alias+" ON "+alias_Id+" = "+product_Id;
    }
}
