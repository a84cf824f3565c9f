/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library is
 * built for Android and does not load in the JVM that runs the build and its tests. It hands each call
 * on to the plain android.database.sqlite classes: nothing is encrypted.
 */
package net.sqlcipher;

import android.database.CursorWrapper;

/** A query's rows; every call goes to the android.database.Cursor it wraps. */
public class Cursor extends CursorWrapper {
    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
