/*
 * Defines the schema of a per-user SQLCipher database that holds transaction events and stored
 * cards. It also holds the column-name constants and projection arrays that the tasks in this
 * package use to read and write it. The constructor fixes the database file name from the current
 * user id. onCreate builds both tables for a new file, and onUpgrade adds the card table to files
 * made before it existed. DatabaseConnection bundles a helper with a database opened from it so
 * the two travel together.
 */
package com.norvivan.payments.host.propay.database;

import android.content.Context;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the library call onUpgrade on existing files with the stored and
     * new versions. A schema change therefore has to be added there for old files as well as to
     * onCreate for new ones.
     */
    private static final int DATABASE_VERSION = 29;
    private static final String DATABASE_NAME = "TransactionHistory";
    public static final String TABLE_TRANSACTIONS = "TransactionEvents";
    /**
     * Where the two tables use the same column name, they share one constant; CardNumber, Track1
     * and KSN, for example, appear in both. Renaming such a constant changes both tables.
     */
    public static final String TABLE_CREDIT_CARDS = "CrediCard";
    public static final String COL_TRANSACTION_TIME = "TransactionTime";
    public static final String COL_CARD_NUMBER = "CardNumber";
    public static final String COL_EXPIRATION_DATE = "ExpirationDate";
    public static final String COL_TIP = "Tip";
    public static final String COL_SALES_TAX = "SalesTax";
    public static final String COL_AMOUNT = "Amount";
    public static final String COL_CARD_HOLDER_NAME = "CardHolderName";
    public static final String COL_CARD_HOLDER_EMAIL = "CardHolderEmail";
    public static final String COL_INVOICE_NUMBER = "InvoiceNumber";
    public static final String COL_CARD_TYPE = "CardType";
    public static final String COL_STATUS = "Status";
    public static final String COL_STATUS_MESSAGE = "StatusMessage";
    public static final String COL_PROPAY_STATUS = "ProPayStatus";
    public static final String COL_TRANSACTION_TYPE = "TransactionType";
    public static final String COL_ZIP_CODE = "Zip";
    /**
     * rowid is SQLite's implicit row key and is not declared in either CREATE statement. The save
     * tasks use it to address existing rows, and a row id of 0 on a domain object means it has not
     * been stored yet.
     */
    public static final String COL_ROW_ID = "rowid";
    public static final String COL_TRACK1 = "Track1";
    public static final String COL_TRACK2 = "Track2";
    public static final String COL_TRACK3 = "Track3";
    public static final String COL_TRANSACTION_ID = "TransactionID";
    public static final String COL_AVSCODE = "AVSCode";
    public static final String COL_AUTHCODE = "AuthCode";
    public static final String COL_SIGNATURE_LOC = "Signature";
    public static final String COL_CVV_CODE = "CVVCode";
    public static final String COL_TRANSACTION_STATE = "TransactionState";
    public static final String COL_KSN = "KSN";
    public static final String COL_TENDERED = "TenderedCash";
    public static final String COL_RUN_OFFLINE = "RunOffline";
    public static final String COL_WAS_VIEWED = "WasViewed";
    public static final String COL_RETURNED_AMOUNT = "ReturnedAmount";
    public static final String COL_ENCRYPTION_TYPE = "EncryptionType";
    public static final String COL_RESPONSE_CODE = "ResponseCode";
    public static final String COL_RESPONSE_MESSAGE = "ResponseMessage";
    public static final String COL_EMULATED_TRACK = "EmulatedTrack";
    public static final String COL_PROPAY_READER_TYPE = "PropayReaderType";
    public static final String COL_STORE_CARD = "ShouldStoreCard";
    public static final String COL_FEE = "Fee";
    public static final String COL_PAYMENT_METHOD_ID = "PaymentMethodId";
    public static final String COL_PAYER_ID = "PayerId";
    /**
     * Projection over every transaction column plus rowid. Any code that reads a cursor by
     * position depends on this order, so inserting or moving an entry shifts the index of every
     * later column.
     */
    public static final String[] TRANSACTION_EVENTS_TABLE_COLUMN_NAMES = new String[]{COL_TRANSACTION_TIME,
            COL_CARD_NUMBER,COL_EXPIRATION_DATE,COL_TIP,COL_SALES_TAX,COL_AMOUNT,COL_CARD_HOLDER_EMAIL,COL_CARD_HOLDER_NAME,COL_INVOICE_NUMBER,
            COL_AVSCODE,COL_AUTHCODE, COL_CARD_TYPE, COL_STATUS, COL_PROPAY_STATUS, COL_TRANSACTION_TYPE, COL_CVV_CODE, COL_ZIP_CODE, COL_ROW_ID,
            COL_TRACK1, COL_TRACK2, COL_TRACK3, COL_TRANSACTION_ID, COL_SIGNATURE_LOC, COL_TRANSACTION_STATE, COL_TENDERED,COL_RUN_OFFLINE, COL_WAS_VIEWED,
            COL_RETURNED_AMOUNT, COL_ENCRYPTION_TYPE, COL_RESPONSE_CODE, COL_RESPONSE_MESSAGE, COL_STATUS_MESSAGE, COL_EMULATED_TRACK, COL_PROPAY_READER_TYPE,
            COL_STORE_CARD,COL_KSN,COL_FEE, COL_PAYMENT_METHOD_ID,COL_PAYER_ID
    };


    /**
     * Same kind of projection, but without CVVCode, Track3 and EmulatedTrack and in a different
     * order from the full list. Column indexes from one array therefore don't carry over to the
     * other.
     */
    public static final String TRANSACTION_NON_SENSITIVE_DATA_SPAN[] = new String[]{ COL_TRANSACTION_TIME,
            COL_CARD_NUMBER,COL_EXPIRATION_DATE,COL_TIP,COL_SALES_TAX,COL_AMOUNT,COL_CARD_HOLDER_EMAIL,COL_CARD_HOLDER_NAME,COL_INVOICE_NUMBER,
            COL_AVSCODE,COL_AUTHCODE, COL_CARD_TYPE, COL_STATUS, COL_PROPAY_STATUS, COL_TRANSACTION_TYPE, COL_ZIP_CODE, COL_ROW_ID,
            COL_TRANSACTION_ID, COL_SIGNATURE_LOC, COL_TRANSACTION_STATE, COL_TENDERED,COL_RUN_OFFLINE, COL_WAS_VIEWED, COL_RETURNED_AMOUNT,
            COL_ENCRYPTION_TYPE, COL_RESPONSE_CODE, COL_RESPONSE_MESSAGE, COL_STATUS_MESSAGE, COL_PROPAY_READER_TYPE, COL_STORE_CARD,
            COL_FEE, COL_PAYER_ID, COL_PAYMENT_METHOD_ID, COL_TRACK1, COL_TRACK2, COL_KSN
    };

    public static final String COL_CAPTURE_TIME = "CaptureTime";
    public static final String COL_CREDIT_CARD_TAG = "CrediCardTag";
    public static final String COL_CAPTURE_OFFLINE = "CaptureOffline";

    /**
     * Card projection with rowid first. The card table declares no primary key, so rowid is the
     * only handle the save task uses to update a stored card.
     */
    public static final String[] CREDIT_CARDS_TABLE_COLUMN_NAMES = new String[]{ COL_ROW_ID,COL_CAPTURE_TIME, COL_CARD_HOLDER_NAME,
        COL_CARD_NUMBER, COL_CARD_TYPE, COL_ZIP_CODE,COL_EXPIRATION_DATE, COL_TRACK1, COL_TRACK2, COL_TRACK3, COL_EMULATED_TRACK, COL_KSN, COL_ENCRYPTION_TYPE,
        COL_PROPAY_READER_TYPE, COL_CREDIT_CARD_TAG, COL_CAPTURE_OFFLINE,COL_PAYER_ID,COL_PAYMENT_METHOD_ID
    };

    /**
     * TransactionID is the primary key, so a second row with the same id is rejected.
     * SaveTransactionTask relies on this when it looks up an id and expects at most one match.
     */
    private static final String CREATE_TRANSACTIONS_TABLE = "CREATE TABLE " + TABLE_TRANSACTIONS + " (" +
            COL_TRANSACTION_TIME + " timestamp, " +
            COL_CARD_NUMBER + " text ," +
            COL_EXPIRATION_DATE + " text, " +
            COL_TIP + " int, " +
            COL_SALES_TAX +" int, "+
            COL_AMOUNT + " int," +
            COL_CARD_HOLDER_NAME + " text," +
            COL_CARD_HOLDER_EMAIL + " text," +
            COL_INVOICE_NUMBER + " text, " +
            COL_AVSCODE + " text, " +
            COL_AUTHCODE + " text, " +
            COL_CARD_TYPE + " int, " +
            COL_STATUS + " int, " +
            COL_PROPAY_STATUS + " int, " +
            COL_TRANSACTION_TYPE + " int, "+
            COL_CVV_CODE + " text, " +
            COL_ZIP_CODE + " text, " +
            COL_TRACK1 + " text, " +
            COL_TRACK2 + " text, " +
            COL_TRACK3 + " text, " +
            COL_TRANSACTION_ID + " text, " +
            COL_SIGNATURE_LOC + " text, " +
            COL_TRANSACTION_STATE + " int, " +
            COL_KSN + " text, " +
            COL_TENDERED + " int, " +
            COL_RUN_OFFLINE + " int, " +
            COL_WAS_VIEWED + " int, " +
            COL_RETURNED_AMOUNT + ", int, " +
            COL_ENCRYPTION_TYPE + " text, " +
            COL_RESPONSE_CODE + " text, " +
            COL_RESPONSE_MESSAGE + " text, " +
            COL_STATUS_MESSAGE + " text, " +
            COL_EMULATED_TRACK + " text, " +
            COL_PROPAY_READER_TYPE + " int, " +
            COL_STORE_CARD + " int, " +
            COL_FEE + " int, " +
            COL_PAYER_ID + " int, " +
            COL_PAYMENT_METHOD_ID + " text, " +
            "PRIMARY KEY (" + COL_TRANSACTION_ID + ")" +
            ")";


    /**
     * This statement runs from both onCreate and onUpgrade. A column added here therefore reaches
     * older files only through a new upgrade step.
     */
    private static final String CREATE_CREDIT_CARDS_TABLE = "CREATE TABLE " + TABLE_CREDIT_CARDS + " (" +
            COL_CAPTURE_TIME + " timestamp, " +
            COL_CARD_HOLDER_NAME + " text," +
            COL_CARD_NUMBER + " text ," +
            COL_CARD_TYPE + " int, " +
            COL_EXPIRATION_DATE + " text, " +
            COL_ZIP_CODE + " text, " +
            COL_TRACK1 + " text, " +
            COL_TRACK2 + " text, " +
            COL_TRACK3 + " text, " +
            COL_EMULATED_TRACK + " text, " +
            COL_KSN + " text, " +
            COL_ENCRYPTION_TYPE + " text, " +
            COL_PROPAY_READER_TYPE + " int, " +
            COL_CREDIT_CARD_TAG + " text, " +
            COL_CAPTURE_OFFLINE + " int, " +
            COL_PAYER_ID + " int, " +
            COL_PAYMENT_METHOD_ID + " text" +
            ")";


    public SQLiteHelper(Context context) {
        // The file name is computed once, here, so a helper stays bound to the user id current at
        // construction. Reaching a different user's file needs a new helper.
        super(context, getDbName(), null, DATABASE_VERSION);
    }

    public static String getDbName() {
        // Example: a user id of 42 gives "TransactionHistory42.db", so each user id maps to its
        // own file.
        return DATABASE_NAME + ProPayDatabaseManager.getInstance().getUserId() + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only for a file that does not exist yet and creates both tables at the current
        // schema.
        sqLiteDatabase.execSQL(CREATE_TRANSACTIONS_TABLE);
        sqLiteDatabase.execSQL(CREATE_CREDIT_CARDS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // the credit card table was introduced after version 27
        if (oldVersion <= 27 && newVersion > 27){
            // Example: an upgrade from 27 to 29 creates the card table, while 28 to 29 does
            // nothing because that file already has it. No other version step changes the schema.
            sqLiteDatabase.execSQL(CREATE_CREDIT_CARDS_TABLE);
        }
    }


    public String getEncryptionKey (){ return ""; }

    public static class DatabaseConnection {
        private final SQLiteHelper mSQLiteHelper;
        private final SQLiteDatabase mDatabase;

        /**
         * Both references are final and set once, so a connection object always pairs the same
         * helper and database.
         */
        public DatabaseConnection(SQLiteHelper sqLiteHelper, SQLiteDatabase sqLiteDatabase) {
            mSQLiteHelper = sqLiteHelper;
            mDatabase = sqLiteDatabase;
        }

        public SQLiteDatabase getDatabase() {
            return mDatabase;
        }

        public SQLiteHelper getSQLiteHelper() {
            return mSQLiteHelper;
        }
    }
}
