/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library is
 * built for Android and does not load in the JVM that runs the build and its tests. It hands each call
 * on to the plain android.database.sqlite classes: nothing is encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

/** An open database; each call goes to the android.database.sqlite.SQLiteDatabase it wraps. */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; the plain SQLite this stands on needs no loading. */
    public static synchronized void loadLibs(Context context) {
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // Throws SQLiteException on a failed insert, unlike SQLCipher's insert, which logs the
            // failure and returns -1.
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new Cursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return new Cursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void close() {
        db.close();
    }
}
