package com.selbetia.pos.sync.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.sync.SyncConstants;

/**
 * Process-wide holder for the PAYLOADS database at schema version 6; foreign keys are switched on
 * for every writable connection.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper instance;
    private static final String TAG = DbHelper.class.getName();

    /**
     * Keeps the application context, so an Activity passed here is never retained by the
     * singleton.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, SyncConstants.SYNC_DB_NAME, null, 6);
    }

    /**
     * Drops and rebuilds PAYLOADS, discarding every queued payload, under BaseDao.LOCK so no DAO
     * write runs halfway through a reset.
     */
    public void resetDb() {
        if (instance != null) {
            synchronized (BaseDao.LOCK) {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS PAYLOADS");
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
     * Fresh installs get every column directly; onUpgrade is not run for them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Full current schema, including the columns that onUpgrade adds to older versions
        String payloadTable = "create table PAYLOADS("
                + "ID integer primary key, "
                + "RECORDTYPEID integer not null, "
                + "AUTHTOKEN text, "
                + "ACCOUNTLOCATIONID integer, "
                + "REGISTERID integer, "
                + "QUEUEDATETIME integer, "
                + "PROCESSDATETIME integer, "
                + "ACTIONTYPEID integer not null, "
                + "OBJECTTYPEID integer not null, "
                + "PRIORITYTYPEID integer not null, "
                + "GUID text, "
                + "DATA text, "
                + "TODELETE boolean not null "
                + ");";

        db.execSQL(payloadTable);
    }

    /**
     * Each ALTER adds one column; a database at version 1 runs all five, one at version 5 runs
     * only the last.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        PosLogger.logConfigWithTag(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Cases fall through so every later migration is applied as well
        switch (oldVersion) {
            // NOT NULL columns added by ALTER TABLE need a DEFAULT, otherwise existing rows would
            // break the constraint.
            case 1:
                // Version 1 did not have toDelete column, add it
                db.execSQL("ALTER TABLE PAYLOADS ADD COLUMN TODELETE boolean not null DEFAULT 0;");
            case 2:
                // Version 2 did not have a record type column, add it
                db.execSQL("ALTER TABLE PAYLOADS ADD COLUMN RECORDTYPEID integer not null DEFAULT 1;");
            case 3:
                // Version 3 did not have a priority type column, add it
                db.execSQL("ALTER TABLE PAYLOADS ADD COLUMN PRIORITYTYPEID integer not null DEFAULT 4;");
            case 4:
                // Version 4 did not have an auth token column, add it
                db.execSQL("ALTER TABLE PAYLOADS ADD COLUMN AUTHTOKEN text;");
            case 5:
                // Version 5 did not have an account location column, add it
                db.execSQL("ALTER TABLE PAYLOADS ADD COLUMN ACCOUNTLOCATIONID integer;");
            default:
                break;
        }

    }
}
