/*
 * Defines and maintains the schema of the transactions database at version 62, through one lazily
 * created shared helper. `onCreate` builds every table, parents before children, linked by foreign
 * keys that mostly cascade deletes. `onOpen` switches foreign keys on for writable connections so
 * those cascades take effect. `onUpgrade` rebuilds databases older than version 54 and migrates
 * newer ones step by step. `resetDb` drops the tables under the DAO's shared lock and calls
 * `onCreate` again. Money amounts are stored as text, and dates as integer milliseconds.
 */
package com.selbetia.pos.library.data.transactions2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetia.pos.library.constants.TransactionDatabaseFile;
import com.selbetia.pos.library.utils.PosLogger;

public class TransactionsDbHelper extends SQLiteOpenHelper
{
    private static final String logTag = TransactionsDbHelper.class.getName();

    /**
     * The one shared helper; it is created by `getInstance` and read by `resetDb`.
     */
    private static TransactionsDbHelper instance;

    /**
     * Synchronized so that two threads calling this at the same time cannot each build a helper.
     * The helper is built from the application context, not from the context the caller passes in.
     */
    public static synchronized TransactionsDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private TransactionsDbHelper(Context context) {
        // 62 is the schema version. When a device holds a lower version, `SQLiteOpenHelper` calls
        // `onUpgrade` with that number as oldVersion. The switch there ends at case 61, so the
        // step for any new version belongs after it.
        super(context, TransactionDatabaseFile.TransactionDbName, null, 62);
    }

    /**
     * Holds `TransactionsDao.dbLock`, which callers also get from `getNamedLock` with 0 or below,
     * so work synchronized on that lock cannot run in the middle of the rebuild. Tables are
     * dropped children first, the reverse of the order in `onCreate`, so no table is dropped while
     * a table still standing references it.
     */
    public void resetDb()
    {
        if (instance != null) {
            synchronized(TransactionsDao.dbLock) {
                SQLiteDatabase db = instance.getWritableDatabase();

                db.execSQL("DROP TABLE IF EXISTS DISCOUNTTENDERASSNS");
                db.execSQL("DROP TABLE IF EXISTS FEETENDERASSNS");
                db.execSQL("DROP TABLE IF EXISTS FEES");
                db.execSQL("DROP TABLE IF EXISTS TENDERS");
                db.execSQL("DROP TABLE IF EXISTS TRANSACTIONNOTES");
                db.execSQL("DROP TABLE IF EXISTS DISCOUNTITEMASSNS");
                db.execSQL("DROP TABLE IF EXISTS DISCOUNTS");
                db.execSQL("DROP TABLE IF EXISTS TAXITEMASSNS");
                db.execSQL("DROP TABLE IF EXISTS TAXES");
                db.execSQL("DROP TABLE IF EXISTS MODIFIERS");
                db.execSQL("DROP TABLE IF EXISTS ITEMS");
                db.execSQL("DROP TABLE IF EXISTS TRANSACTIONS");
                db.execSQL("DROP TABLE IF EXISTS BATCHTRANSFERS");
                db.execSQL("DROP TABLE IF EXISTS BATCHNOTES");
                db.execSQL("DROP TABLE IF EXISTS BATCHES");

                // Rebuilds the empty schema on the same connection; the stored version number is
                // left as it is.
                onCreate(db);
            }
        } else {
            PosLogger.logConfigWithTag(logTag, "resetDb not available until TxDbHelper initialized");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Top of the hierarchy. BATCHNUMBER is unique so that BATCHNOTES and BATCHTRANSFERS can
        // reference it and be deleted with their batch.
        db.execSQL("create table BATCHES("
                + "BATCHNUMBER integer unique not null, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "PROCESSID text, "
                + "LOCALBATCHNUMBER integer not null, "
                + "STARTINGCASH text not null, "
                + "OPENDATETIME integer not null, "
                + "OPENUSERID integer not null, "
                + "CLOSEDATETIME integer, "
                + "CLOSEUSERID integer, "
                + "NOTIFICATIONTYPEID integer not null, "
                + "METADATA text, "
                + "ERRORMESSAGE text "
                + ");");

        db.execSQL("create table BATCHNOTES("
                + "NOTENUMBER integer unique not null, "
                + "BATCHNUMBER integer not null, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "NOTE text not null, "
                + "TYPEID integer not null, "
                + "METADATA text, "
                + "FOREIGN KEY (BATCHNUMBER) "
                + "REFERENCES BATCHES (BATCHNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        db.execSQL("create table BATCHTRANSFERS("
                + "TRANSFERNUMBER integer unique not null, "
                + "BATCHNUMBER integer not null, "
                + "TRANSFERTYPEID integer not null, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "AMOUNT text not null, "
                + "COMMENT text, "
                + "PAIDUSERID integer, "
                + "FOREIGN KEY (BATCHNUMBER) "
                + "REFERENCES BATCHES (BATCHNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // Amount columns are text, which `TransactionsDao.parseDecimal` reads back as
        // `BigDecimal`. Boolean columns hold 0/1, read by `isFlagSet`. BATCHNUMBER is text here
        // and has no foreign key, so deleting a batch does not remove its transactions.
        db.execSQL("create table TRANSACTIONS("
                + "TRANSACTIONNUMBER integer unique not null, "
                + "PARENTTRANSACTIONNUMBER integer, "
                + "BATCHNUMBER text not null, "
                + "BATCHORDERNUMBER integer not null, "
                + "OFFLINEORDERNUMBER text, "
                + "CARTMETADATA text, "
                + "RECORDSTATUSID integer not null, "
                + "RECORDCREATIONDATETIME integer not null, "
                + "PROCESSID text, "
                + "REGISTERID integer not null, "
                + "REGISTERNAME text not null, "
                + "ISTRANSACTIONONSERVER boolean not null, "
                + "SERVERTRANSACTIONID integer, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "COMPLETIONDATETIME integer, "
                + "CLAIMDATETIME integer, "
                + "ACKNOWLEDGEMENTDATETIME integer, "
                + "READYDATETIME integer, "
                + "PICKUPDATETIME integer, "
                + "TRANSACTIONTYPEID integer not null, "
                + "TRANSACTIONSTATUSTYPEID integer not null, "
                + "TRANSACTIONSOURCETYPEID integer not null, "
                + "ORDERTYPE text, "
                + "ORDERNAME text, "
                + "IDENTIFIERNAME text, "
                + "ISORDERAHEAD boolean not null, "
                + "ISPREPAID boolean not null, "
                + "ITEMSNOTPRINTED integer, "
                + "ISSERVERUPDATENEEDED boolean not null, "
                + "USERID int not null, "
                + "USERNAME text not null, "
                + "CUSTOMERLOYALTYID text, "
                + "CUSTOMERID text, "
                + "TAXEXEMPTNUMBER text, "
                + "DISCOUNTAMOUNT text not null, "
                + "DISCOUNTABLESUBTOTAL text not null, "
                + "SUBTOTAL text not null, "
                + "TOTALTAX text not null, "
                + "TOTALDUE text not null, "
                + "TOTALPAID text not null, "
                + "TOTALTIPS text not null, "
                + "TOTALFEES text not null, "
                + "TOTALCHANGE text not null, "
                + "GRANDTOTAL text not null, "
                + "RECEIPTIDENTIFIER text not null, "
                + "RECEIPTEMAIL text, "
                + "ISSENDRECEIPTEMAIL boolean not null, "
                + "RECEIPTEMAILSENTDATETIME integer, "
                + "COMMENTS text, "
                + "NOTIFICATIONTYPEID integer not null, "
                + "METADATA text, "
                + "ERRORMESSAGE text, "
                + "CUSTOMFIELDS text "
                + ");");

        // Each item is deleted with its transaction, and its modifiers and tax and discount links
        // are then deleted in turn. CATEGORYID has no default here; the upgrade from version 60
        // adds it with DEFAULT 0 and fills it from ADDITIONALINFO.
        db.execSQL("create table ITEMS("
                + "ITEMNUMBER integer unique not null, "
                + "PARENTITEMNUMBER integer, "
                + "TRANSACTIONNUMBER integer not null, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "QUANTITY text not null, "
                + "ISALLOWPARTIAL boolean not null, "
                + "REFUNDEDQUANTITY text, "
                + "INVENTORYID integer, "
                + "CATEGORYID integer not null, "
                + "PRODUCTCODE text, "
                + "PARTNUMBER text, "
                + "TITLE text not null, "
                + "UNITPRICE text not null, "
                + "ISDISCOUNTABLE boolean not null, "
                + "ISGIFTCARD boolean not null, "
                + "ADDITIONALINFO text, "
                + "PRINTSTATIONID integer, "
                + "PRINTDATETIME integer, "
                + "COMMENTS text, "
                + "METADATA text, "
                + "COST text, "
                + "ISTRACKABLE boolean not null, "
                + "FOREIGN KEY (TRANSACTIONNUMBER) "
                + "REFERENCES TRANSACTIONS (TRANSACTIONNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // Child of ITEMS, so deleting a transaction removes its items and then those items'
        // modifiers.
        db.execSQL("create table MODIFIERS("
                + "MODIFIERNUMBER integer unique not null, "
                + "PARENTMODIFIERNUMBER integer, "
                + "ITEMNUMBER integer not null, "
                + "INVENTORYID integer not null, "
                + "ISPRODUCT boolean not null, "
                + "TITLE text not null, "
                + "UNITPRICE text not null, "
                + "ISDEFAULT boolean not null, "
                + "PRINTTYPE integer not null, "
                + "FOREIGN KEY (ITEMNUMBER) "
                + "REFERENCES ITEMS (ITEMNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        db.execSQL("create table TAXES("
                + "TAXNUMBER integer unique not null, "
                + "PARENTTAXNUMBER integer, "
                + "TRANSACTIONNUMBER integer not null, "
                + "INVENTORYID integer not null, "
                + "NAME text not null, "
                + "RATE text not null, "
                + "AMOUNT text, "
                + "FOREIGN KEY (TRANSACTIONNUMBER) "
                + "REFERENCES TRANSACTIONS (TRANSACTIONNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // Link table between taxes and items; a row is deleted when either the tax or the item it
        // points to is deleted.
        db.execSQL("create table TAXITEMASSNS("
                + "ITEMTAXNUMBER integer unique not null, "
                + "PARENTITEMTAXNUMBER integer, "
                + "TAXNUMBER integer not null, "
                + "ITEMNUMBER integer not null, "
                + "AMOUNT text, "
                + "FOREIGN KEY (TAXNUMBER) "
                + "REFERENCES TAXES (TAXNUMBER) "
                + "ON DELETE CASCADE "
                + "FOREIGN KEY (ITEMNUMBER) "
                + "REFERENCES ITEMS (ITEMNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // Discounts belong to a transaction. Their links to items (DISCOUNTITEMASSNS) and to
        // tenders (DISCOUNTTENDERASSNS) are deleted with them.
        db.execSQL("create table DISCOUNTS("
                + "DISCOUNTNUMBER integer unique not null, "
                + "PARENTDISCOUNTNUMBER integer, "
                + "TRANSACTIONNUMBER integer not null, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "INVENTORYID integer, "
                + "NAME text, "
                + "CODE text, "
                + "DESCRIPTION text, "
                + "SKU text, "
                + "TYPEID integer not null, "
                + "LEVELTYPEID integer not null, "
                + "METHODTYPEID integer not null, "
                + "MODEID integer not null, "
                + "MINITEMS integer, "
                + "MAXITEMS integer, "
                + "AMOUNT text, "
                + "SETAMOUNT text, "
                + "SETPERCENTAGE text, "
                + "ISLOYALTYREWARD boolean not null, "
                + "ADDITIONALINFO text, "
                + "FOREIGN KEY (TRANSACTIONNUMBER) "
                + "REFERENCES TRANSACTIONS (TRANSACTIONNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        db.execSQL("create table DISCOUNTITEMASSNS("
                + "ITEMDISCOUNTNUMBER integer unique not null, "
                + "PARENTITEMDISCOUNTNUMBER integer, "
                + "DISCOUNTNUMBER integer not null, "
                + "ITEMNUMBER integer not null, "
                + "AMOUNT text, "
                + "FOREIGN KEY (DISCOUNTNUMBER) "
                + "REFERENCES DISCOUNTS (DISCOUNTNUMBER) "
                + "ON DELETE CASCADE "
                + "FOREIGN KEY (ITEMNUMBER) "
                + "REFERENCES ITEMS (ITEMNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        db.execSQL("create table TRANSACTIONNOTES("
                + "NOTENUMBER integer unique not null, "
                + "PARENTNOTENUMBER integer, "
                + "TRANSACTIONNUMBER integer not null, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "NOTE text not null, "
                + "TYPEID integer not null, "
                + "METADATA text, "
                + "FOREIGN KEY (TRANSACTIONNUMBER) "
                + "REFERENCES TRANSACTIONS (TRANSACTIONNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // The only table that also has ON UPDATE CASCADE, so changing a transaction's
        // TRANSACTIONNUMBER is carried into its tenders. BATCHNUMBER has no foreign key.
        db.execSQL("create table TENDERS("
                + "TENDERNUMBER integer unique not null, "
                + "PARENTTENDERNUMBER integer, "
                + "TRANSACTIONNUMBER integer not null, "
                + "BATCHNUMBER integer not null, "
                + "RECORDSTATUS integer not null, "
                + "QUEUEDACTIONID integer, "
                + "CREATIONDATETIME integer not null, "
                + "CREATIONUSERID integer not null, "
                + "REVISIONDATETIME integer not null, "
                + "REVISIONUSERID integer not null, "
                + "COMPLETIONDATETIME integer, "
                + "PROCESSID text, "
                + "CARTMETADATA text, "
                + "PAYMENTTYPE integer not null, "
                + "PAYMENTCARDTYPE integer, "
                + "TENDERTYPE integer not null, "
                + "TENDERSTATUSTYPE integer not null, "
                + "TENDERCREDITSTATUSTYPE integer, "
                + "TENDERMETHOD integer not null, "
                + "TENDERNAME text, "
                + "ISCREATEDOFFLINE boolean not null, "
                + "ISCARDNOTPRESENT boolean, "
                + "ISFORCEAUTH boolean, "
                + "ISTERMINALCAPTURE boolean, "
                + "ISFULLYINTEGRATED boolean, "
                + "ISSIGNATUREREQUIRED boolean not null, "
                + "ISSTOREANDFORWARD boolean not null, "
                + "TIPMETHOD integer not null, "
                + "SIGNATUREMETHOD integer not null, "
                + "ORDERAMOUNT text not null, "
                + "CHANGEAMOUNT text, "
                + "TIPAMOUNT text, "
                + "TOTALAMOUNT text not null, "
                + "TOTALFEES text not null, "
                + "AMOUNTRECEIVED text not null, "
                + "REFUNDEDAMOUNT text, "
                + "ISREFUNDFROMFAILURE boolean, "
                + "ISTIPREFUNDED boolean, "
                + "DESCRIPTION text, "
                + "GROUPID integer, "
                + "REDACTEDINFO text, "
                + "AUTHCODE text, "
                + "SIGNATURE text, "
                + "ADDITIONALINFO text, "
                + "RECEIPTMETADATA text, "
                + "CUSTOMTENDERFIELDS text, "
                + "CVMRESULT text, "
                + "FOREIGN KEY (TRANSACTIONNUMBER) "
                + "REFERENCES TRANSACTIONS (TRANSACTIONNUMBER) "
                + "ON UPDATE CASCADE "
                + "ON DELETE CASCADE "
                + ");");

        // Same columns as `createFeesTable` plus REFUNDEDAMOUNT, which the upgrade from version 61
        // adds. A fresh install and an upgraded database therefore end with the same FEES columns.
        db.execSQL("create table FEES("
                + "FEENUMBER integer unique not null, "
                + "PARENTFEENUMBER integer, "
                + "TRANSACTIONNUMBER integer not null, "
                + "AMOUNT text, "
                + "REFUNDEDAMOUNT text, "
                + "NAME text not null, "
                + "TYPE integer not null, "
                + "VALUETYPE integer not null, "
                + "SETAMOUNT text, "
                + "SETPERCENTAGE text, "
                + "FEESTATUS integer not null, "
                + "ISREFUNDABLE boolean not null, "
                + "FOREIGN KEY (TRANSACTIONNUMBER) "
                + "REFERENCES TRANSACTIONS (TRANSACTIONNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // FEENUMBER is unique, so a fee links to at most one tender. Only the tender side has a
        // foreign key, so the link row is deleted with its tender but not with its fee.
        db.execSQL("create table FEETENDERASSNS("
                + "FEENUMBER integer unique not null, "
                + "TENDERNUMBER integer not null, "
                + "FOREIGN KEY (TENDERNUMBER) "
                + "REFERENCES TENDERS (TENDERNUMBER) "
                + "ON DELETE CASCADE "
                + ");");

        // Link table between discounts and tenders; a row is deleted when either the discount or
        // the tender is deleted.
        db.execSQL("create table DISCOUNTTENDERASSNS("
                + "TENDERDISCOUNTNUMBER integer unique not null, "
                + "PARENTTENDERDISCOUNTNUMBER integer, "
                + "DISCOUNTNUMBER integer not null, "
                + "TENDERNUMBER integer not null, "
                + "AMOUNT text, "
                + "FOREIGN KEY (DISCOUNTNUMBER) "
                + "REFERENCES DISCOUNTS (DISCOUNTNUMBER) "
                + "ON DELETE CASCADE "
                + "FOREIGN KEY (TENDERNUMBER) "
                + "REFERENCES TENDERS (TENDERNUMBER) "
                + "ON DELETE CASCADE "
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged before any change, so the starting and target versions appear even if a step
        // below fails.
        PosLogger.logConfigWithTag(logTag, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Versions older than 54 are dropped and rebuilt; newer ones are migrated step by step
        if (oldVersion < 54) {
            // The tables dropped here include names that `onCreate` no longer creates. Any rows in
            // TENDERS and TRANSACTIONS are lost rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS " + "STATIONITEMS");
            db.execSQL("DROP TABLE IF EXISTS " + "STATIONTRANSACTIONS");
            db.execSQL("DROP TABLE IF EXISTS " + "TENDERS");
            db.execSQL("DROP TABLE IF EXISTS " + "TRANSACTIONS");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTMESSAGES");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTDISCOUNTPRODUCTASSNS");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTDISCOUNTS");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTPRODUCTTAXES");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTPRODUCTMODIFIERS");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTPRODUCTS");
            db.execSQL("DROP TABLE IF EXISTS " + "CARTLIST");
            onCreate(db);
        } else {
            // The cases have no breaks. Execution starts at the case matching oldVersion and falls
            // through every later one, so the steps must stay in version order. For example,
            // oldVersion 58 runs the discount-tender table, CUSTOMFIELDS, the CATEGORYID step and
            // REFUNDEDAMOUNT, ending at the version 62 schema. An oldVersion with no matching case
            // runs nothing.
            switch (oldVersion) {
                case 54:
                    db.execSQL("ALTER TABLE TENDERS ADD COLUMN QUEUEDACTIONID integer;");

                case 55:
                    db.execSQL("ALTER TABLE TRANSACTIONS ADD COLUMN CUSTOMERLOYALTYID text;");
                    // The old CUSTOMERID values are copied into the new column before the next
                    // statement clears them; in the other order the values would be lost.
                    db.execSQL("UPDATE TRANSACTIONS SET CUSTOMERLOYALTYID = CUSTOMERID;");
                    db.execSQL("UPDATE TRANSACTIONS SET CUSTOMERID = NULL;");

                case 56:
                    db.execSQL("ALTER TABLE TENDERS ADD COLUMN TENDERNAME text;");
                    // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is
                    // given; existing tenders get 0.
                    db.execSQL("ALTER TABLE TENDERS ADD COLUMN ISCREATEDOFFLINE boolean not null DEFAULT 0;");
                    db.execSQL("ALTER TABLE TENDERS ADD COLUMN ISREFUNDFROMFAILURE boolean;");

                case 57:
                    // NOT NULL again needs a default, so existing rows read as a zero amount,
                    // '0.00'.
                    db.execSQL("ALTER TABLE TRANSACTIONS ADD COLUMN TOTALFEES text not null DEFAULT '0.00';");
                    db.execSQL("ALTER TABLE TENDERS ADD COLUMN TOTALFEES text not null DEFAULT '0.00';");

                    // Create fee models
                    createFeesTable(db);
                    createFeeTenderAssnsTable(db);

                case 58:
                    // Create DiscountTender models
                    createDiscountTenderAssnsTable(db);

                case 59:
                    // Add custom fields column for transactions
                    db.execSQL("ALTER TABLE TRANSACTIONS ADD COLUMN CUSTOMFIELDS text;");

                case 60:
                    // Add item categoryIds
                    db.execSQL("ALTER TABLE ITEMS ADD COLUMN CATEGORYID integer not null DEFAULT 0;");
                    updateItemCategoryIds(db);

                case 61:
                    db.execSQL("ALTER TABLE FEES ADD COLUMN REFUNDEDAMOUNT text;");
            }
        }
    }

    /**
     * Must keep the pre-61 column set. If REFUNDEDAMOUNT were added here, the ALTER in case 61,
     * reached by fall-through, would fail on a duplicate column.
     */
    private void createFeesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE FEES (FEENUMBER " +
                "integer unique not null, PARENTFEENUMBER integer, " +
                "TRANSACTIONNUMBER integer not null, AMOUNT text, " +
                "NAME text not null, TYPE integer not null, " +
                "VALUETYPE integer not null, SETAMOUNT text, " +
                "SETPERCENTAGE text, FEESTATUS integer not null, " +
                "ISREFUNDABLE boolean not null, " + "FOREIGN KEY (" +
                "TRANSACTIONNUMBER) " + "REFERENCES TRANSACTIONS (" +
                "TRANSACTIONNUMBER) " + "ON DELETE CASCADE" + ");");
    }

    private void createFeeTenderAssnsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE FEETENDERASSNS (FEENUMBER" +
                " integer unique not null, TENDERNUMBER integer not null, " +
                "FOREIGN KEY (TENDERNUMBER) " + "REFERENCES " +
                "TENDERS (TENDERNUMBER) " + "ON DELETE CASCADE" + ");");
    }

    /**
     * Matches the DISCOUNTTENDERASSNS definition in `onCreate`.
     */
    private void createDiscountTenderAssnsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DISCOUNTTENDERASSNS (" +
                "TENDERDISCOUNTNUMBER integer unique not null, " +
                "PARENTTENDERDISCOUNTNUMBER integer, " +
                "DISCOUNTNUMBER integer not null, " +
                "TENDERNUMBER integer not null, " +
                "AMOUNT text, " +

                "FOREIGN KEY (DISCOUNTNUMBER) " + "REFERENCES " +
                "DISCOUNTS (DISCOUNTNUMBER) " + "ON DELETE CASCADE, " +
                "FOREIGN KEY (TENDERNUMBER) " + "REFERENCES " +
                "TENDERS (TENDERNUMBER) " + "ON DELETE CASCADE" + ");");
    }

    /**
     * Fills CATEGORYID from the JSON-like text in ADDITIONALINFO by text surgery rather than
     * parsing. For '{"CategoryId":1234,"Import":true}', REPLACE leaves '1234,"Import":true}'. The
     * first comma is at position 5, so SUBSTR takes 4 characters, '1234', which the integer column
     * stores as 1234. Rows with null ADDITIONALINFO or no "CategoryId": key get '0'.
     */
    private void updateItemCategoryIds(SQLiteDatabase database) {

        // The searched literals contain no spaces, so collapsing runs of spaces only removes the
        // layout padding and leaves the matched text intact.
        String updateItemsSql = ("" 
                + "UPDATE ITEMS SET CATEGORYID = (" // Set the value of "Items.CategoryId" to the value returned from the subquery.
                + "     SELECT ("       // Start subquery that will return the currently stored Categories CategoryId
                + "         CASE WHEN I.ADDITIONALINFO IS NOT NULL " // Check if the "Items.AdditionalInfo" is NOT NULL
                + "             AND INSTR(I.ADDITIONALINFO, '\"CategoryId\":') != 0" // and check if the "Items.AdditionalInfo" contains the string "\"CategoryId\":"
                + "         THEN SUBSTR(" // If so - strip out everything but the CategoryId from the "Item.AdditionalInfo" column
                + "             REPLACE(I.ADDITIONALINFO, '{\"CategoryId\":', ''),"
                + "             1,"
                + "             INSTR(REPLACE(I.ADDITIONALINFO, '{\"CategoryId\":', ''), ',') - 1)" + "" // Find the index of the comma in the string " {"CategoryId":1234,"Import":true...} "
                + "         ELSE '0'" // else return default categoryId
                + "         END" // End case statement
                + "     )" // End subquery that is retrieving CategoryId from the Items table alias I
                + "     FROM ITEMS AS I" // Set alias for the Items table to I
                + "     WHERE ITEMS.ITEMNUMBER = I.ITEMNUMBER" // Where ID's of rows in TableItems alias I is the same as the ID of the Item in TableItems that is being updated
                + ");") // Insert all successful results into the CategoryIds column for each item
                .trim().replaceAll(" +", " "); // Collapse runs of spaces

        // The error is logged and not rethrown. The upgrade therefore goes on to case 61, and if
        // this fails every item keeps CATEGORYID 0.
        try {
            database.execSQL(updateItemsSql);
        } catch (SQLException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }
}
