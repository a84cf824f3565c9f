/*
 * Owns the single SQLite open helper for the time-clock database of shifts and their breaks. A
 * fresh install runs onCreate, which builds the current SHIFTS and SHIFTBREAKS tables. An install
 * at version 1 or 2 runs onUpgrade, which builds the version 2 tables where needed and then adds
 * the two server-sync columns. Each writable open turns on foreign keys, so deleting a shift
 * cascades to its breaks. resetDb drops and recreates both tables while holding the lock shared
 * with TimeClockDao.
 */
package com.selbetia.pos.timeclock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.timeclock.constants.TimeClockConstants;

public class TimeClockDbHelper extends SQLiteOpenHelper {

    private static final String TAG = TimeClockDbHelper.class.getName();
    private static TimeClockDbHelper instance;

    /**
     * Synchronized so that two threads calling this on first use cannot each build a helper. Once
     * the instance exists, later calls ignore the context they pass in.
     */
    public static synchronized TimeClockDbHelper getInstance(Context context) {
        // Use the Application context, passed in just to make sure we're not leaking an activity
        if (instance == null)
            instance = new TimeClockDbHelper(context.getApplicationContext());
        return instance;
    }

    private TimeClockDbHelper(Context context) {
        // Schema version 3. Android calls onCreate when no database file exists and onUpgrade when
        // the stored version is lower.
        super(context, TimeClockConstants.databaseName, null, 3);
    }

    public void resetDb() {
        if (instance != null) {
            // Holding dbLock stops any code that also synchronizes on it from running while the
            // tables are dropped and not yet recreated.
            synchronized (TimeClockDao.dbLock) {
                SQLiteDatabase db = instance.getWritableDatabase();
                // delete child tables first for foreign key reference
                db.execSQL("DROP TABLE IF EXISTS SHIFTBREAKS");
                db.execSQL("DROP TABLE IF EXISTS SHIFTS");
                // Recreates the current layout, so after a reset the tables match a fresh install
                // and are empty.
                onCreate(db);
            }

        } else {
            PosLogger.logConfigWithTag(TAG, "resetDb not available until DbHelper initialized");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Builds version 3 directly, with the two server-sync flags placed right after RECORDSTATUSID.
     * Money and hour values are text columns and dates are integer columns, which matches the
     * decimal-text and epoch-millis converters in TimeClockDao.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create the SHIFTS entity
        db.execSQL("create table SHIFTS(" +
                "SHIFTNUMBER integer primary key, " +
                "RECORDSTATUSID integer not null, " +
                "ISSHIFTONSERVER boolean not null, " +
                "ISSERVERUPDATENEEDED boolean not null, " +
                "CREATIONDATETIME integer not null, " +
                "REVISIONDATETIME integer not null, " +
                "REGISTERID integer not null, " +
                "STATUSTYPEID integer not null, " +
                "USERID integer not null, " +
                "USERNAME text not null, " +
                "ROLEID integer not null, " +
                "ROLENAME text not null, " +
                "CLOCKINDATETIME integer not null, " +
                "CLOCKOUTDATETIME integer, " +
                "PAYRATE text, " +
                "CASHTIPS text, " +
                "PAIDREGULARHOURS text, " +
                "PAIDDAILYOVERTIMEHOURS text, " +
                "TOTALHOURS text, " +
                "TOTALBREAKHOURS text, " +
                "TOTALPAIDHOURS text, " +
                "TOTALUNPAIDHOURS text );");

        // Create the SHIFTBREAKS entity
        db.execSQL("create table SHIFTBREAKS(" +
                "SHIFTBREAKNUMBER integer primary key, " +
                "SHIFTNUMBER integer not null, " +
                "ONBREAKDATETIME integer not null, " +
                "OFFBREAKDATETIME integer, " +
                "FOREIGN KEY (SHIFTNUMBER) REFERENCES SHIFTS (SHIFTNUMBER) ON DELETE CASCADE );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        PosLogger.logConfigWithTag(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Handle version migrations; each case falls through to the next one
        switch (oldVersion) {
            // Example: upgrading from 1 to 3 runs both cases, while upgrading from 2 to 3 runs
            // only case 2.
            case 1:
                // Create the shift tables in their version 2 layout
                createLegacyShiftsTable(db);
                createLegacyShiftBreaksTable(db);

                // Drop the obsolete tables
                db.execSQL("DROP TABLE IF EXISTS SHIFTIDASSNS");
                db.execSQL("DROP TABLE IF EXISTS SHIFTEVENTS");
                db.execSQL("DROP TABLE IF EXISTS SHIFTSTATUS");
            // SQLite rejects adding a NOT NULL column unless it has a non-null default. ALTER
            // TABLE also appends new columns at the end, so an upgraded SHIFTS table orders its
            // columns differently from onCreate; read columns by name, not by index.
            case 2:
                // Add updates needed column and set default value to 0
                db.execSQL("ALTER TABLE SHIFTS " +
                        "ADD COLUMN ISSERVERUPDATENEEDED boolean not null DEFAULT 0;");
                // Add shift is on server column and set default value to 1
                db.execSQL("ALTER TABLE SHIFTS " +
                        "ADD COLUMN ISSHIFTONSERVER boolean not null DEFAULT 1;");
                break;
            // Any other stored version gets no schema changes.
            default:
                break;
        }

    }

    /**
     * Version 2 SHIFTS layout: the version 3 columns without the two server-sync flags, which case
     * 2 adds.
     */
    private void createLegacyShiftsTable(SQLiteDatabase db) {
        db.execSQL("create table SHIFTS (" +
                "SHIFTNUMBER integer primary key, " +
                "RECORDSTATUSID integer not null, " +
                "CREATIONDATETIME integer not null, " +
                "REVISIONDATETIME integer not null, " +
                "REGISTERID integer not null, " +
                "STATUSTYPEID integer not null, " +
                "USERID integer not null, " +
                "USERNAME text not null, " +
                "ROLEID integer not null, " +
                "ROLENAME text not null, " +
                "CLOCKINDATETIME integer not null, " +
                "CLOCKOUTDATETIME integer, " +
                "PAYRATE text, " +
                "CASHTIPS text, " +
                "PAIDREGULARHOURS text, " +
                "PAIDDAILYOVERTIMEHOURS text, " +
                "TOTALHOURS text, " +
                "TOTALBREAKHOURS text, " +
                "TOTALPAIDHOURS text, " +
                "TOTALUNPAIDHOURS text );");
    }

    /**
     * Same definition as SHIFTBREAKS in onCreate, so upgraded and fresh break tables match.
     */
    private void createLegacyShiftBreaksTable(SQLiteDatabase db) {
        db.execSQL("create table SHIFTBREAKS (" +
                "SHIFTBREAKNUMBER integer primary key, " +
                "SHIFTNUMBER integer not null, " +
                "ONBREAKDATETIME integer not null, " +
                "OFFBREAKDATETIME integer, " +
                "FOREIGN KEY (SHIFTNUMBER) REFERENCES SHIFTS (SHIFTNUMBER) ON DELETE CASCADE );");
    }

}
