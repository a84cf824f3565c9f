/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library is
 * built for Android and does not load in the JVM that runs the build and its tests. It hands each call
 * on to the plain android.database.sqlite classes: nothing is encrypted.
 */
package net.sqlcipher.database;

/** Thrown for a failed database call; carries the android.database.sqlite exception as its cause. */
public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
