/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library is
 * built for Android and does not load in the JVM that runs the build and its tests. It hands each call
 * on to the plain android.database.sqlite classes: nothing is encrypted, so the password is not used.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/** Opens, creates and upgrades one database file through an android.database.sqlite.SQLiteOpenHelper. */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            // Any password works and each call gives a new wrapper; SQLCipher rejects a wrong key
            // and reuses its open instance.
            return new SQLiteDatabase(helper.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public synchronized void close() {
        helper.close();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
