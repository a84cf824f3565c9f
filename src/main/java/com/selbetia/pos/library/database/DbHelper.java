/*
 * Owns the SQLite schema and picks which of two database files the app uses, driven by a boolean
 * in the default shared preferences. getInstance reads that flag through getDbName on every call
 * and replaces the single cached helper whenever the selected name changes, so DAOs calling it
 * always reach the current file. onCreate builds 26 tables and recreateTables drops them in
 * reverse order and rebuilds them. That rebuild runs on any version change and also on demand
 * through resetDb, under the lock shared with BaseDao. Every open writable connection gets
 * foreign-key enforcement switched on.
 */
package com.selbetia.pos.library.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.selbetia.pos.library.constants.DatabaseFiles;
import com.selbetia.pos.library.utils.PosLogger;

public class DbHelper extends SQLiteOpenHelper {

    private static final String logTag = DbHelper.class.getName();

    /**
     * Static and shared by all callers: the cached helper, the file name it was built for, and the
     * cached preferences object.
     */
    private static DbHelper instance;
    private static String currentDbName;
    private static SharedPreferences prefs;

    public static synchronized DbHelper getInstance(Context context) {
        // In case app was killed and then restarted with different active db name,
        // make sure new context and db name are set
        String dbName = getDbName(context);
        // Rebuilds when nothing is cached or the flag now selects a different file. Example: the
        // flag is unset, so the secondary name is cached; after setPrimaryDb(context, true) the
        // next call sees the primary name, builds a new helper and records that name.
        if (instance == null || currentDbName == null || !currentDbName.equals(dbName)) {
            // Passing the application context keeps the helper from holding on to a shorter-lived
            // caller context.
            instance = new DbHelper(context.getApplicationContext(), dbName);
            currentDbName = dbName;
        }
        return instance;
    }

    public static boolean isPrimaryDb(Context context) {
        // Defaults to false when the key was never written, so a fresh install uses the secondary
        // database and config2.db.
        return getPrefs(context).getBoolean("is_db_primary", false);
    }

    public static void setPrimaryDb(Context context, boolean isPrimaryDb) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("is_db_primary", isPrimaryDb);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following getInstance in the same process already sees the new file.
        editor.apply();
    }

    public static String getConfigFileName(Context context) {
        // Follows the same flag as getDbName: true gives config1.db, false gives config2.db.
        return isPrimaryDb(context) ? "config1.db" : "config2.db";
    }

    public static String getDbName(Context context) {
        return isPrimaryDb(context) ? DatabaseFiles.primaryDbName : DatabaseFiles.secondaryDbName;
    }

    /**
     * Private constructor
     */
    private DbHelper(Context context, String newDbFileName) {
        // Schema version 19: opening a file stamped with a lower version runs onUpgrade; opening
        // one with a higher version hits SQLiteOpenHelper's default onDowngrade, which throws.
        super(context, newDbFileName, null, 19);
    }

    public void resetDb() {
        // Works on the static instance, meaning the currently selected file, rather than on this
        // object; before any getInstance call it only logs and changes nothing.
        if (instance != null) {
            // Holding the DAO lock keeps code that synchronizes on it from running while the
            // tables are dropped and recreated.
            synchronized (BaseDao.dbLock) {
                recreateTables(instance.getWritableDatabase());
            }
        } else {
            PosLogger.logConfigWithTag(logTag, "resetDb not available until DbHelper initialized");
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        // Caches the first preferences object obtained; later calls ignore the context they pass.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if(!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates each table in a fixed order; none uses IF NOT EXISTS, so this must only run on
        // an empty database or after recreateTables has dropped everything. Here ID has no key or
        // unique constraint, so duplicate IDs are accepted; PARENTID is the only nullable column.
        db.execSQL("create table CATEGORIES(ID integer not null, REVISIONDATETIME integer not null, TYPEID " +
                "integer not null" +
                ", NAME text not null" +
                ", ISACTIVE boolean not null" +
                ", COLOR integer not null" +
                ", GLYPH text not null" +
                ", GLYPHTYPEID integer not null" +
                ", PARENTID integer " +
                ");");
        // ID integer primary key aliases the rowid, so duplicate IDs are rejected and inserting a
        // null ID assigns one. Prices, costs, tare and quantities are text columns, read and
        // written through BaseDao's BigDecimal string helpers so no floating-point rounding creeps
        // in.
        db.execSQL("create table PRODUCTS(ID integer primary key" +
                ", REVISIONDATETIME integer not null" +
                ", NAME text not null" +
                ", UNITPRICE text not null" +
                ", ISTAXINHERITED boolean not null" +
                ", PRODUCTCODE text " +
                ",MANUFACTURER text " +
                ",MODEL text " +
                ",PARTNUMBER text " +
                ",DESCRIPTION text" +
                ", ISDISCOUNTABLE boolean not null" +
                ", ISGIFTCARD boolean not null" +
                ", ISACTIVE boolean not null" +
                ", ISALLOWPARTIAL boolean not null" +
                ", UNITOFMEASUREMENTTYPEID integer not null" +
                ", TARE text" +
                ", STATIONID integer" +
                ", MASTERPRICE text " +
                ", OVERRIDEPRICE text " +
                ", ISAVAILABLE boolean not null" +
                ", COST text " +
                ", OVERRIDECOST text " +
                ", ISTRACKABLE boolean not null" +
                ", QUANTITYONHAND text" +
                ", CANORDERAHEAD boolean not null" +
                ", CATEGORYID integer" +
                ", MESSAGEID integer" +
                ", ENABLEAMOUNTTIMEOFUSE boolean not null" +
                ", CACHE_CATEGORYCOLOR integer" +
                ", CACHE_CATEGORYNAME text" +
                ", CACHE_UNION_ISPRODUCT boolean not null" +
                ", CACHE_SEARCHCONTENT text" +
                " );");
        // TAGS and the tables below that declare ID integer not null, rather than a primary key,
        // accept repeated ID values.
        db.execSQL("create table TAGS(ID integer not null, REVISIONDATETIME integer not null, NAME text not " +
                "null, ORDINAL integer not null, COLOR integer, STARTTIME text, ENDTIME text" +
                ", GLYPH text not null" +
                ", GLYPHTYPEID integer not null" +
                ", PRICE text " +
                ");");
        db.execSQL("create table TAGPRODUCTASSNS(ID integer not null, TAGID integer not null, PRODUCTID " +
                "integer not null, ORDINAL integer not null, PRICE text" +
                ", CACHE_TAGSTARTTIME text" +
                ", CACHE_TAGENDTIME text" +
                ", CACHE_TAGPRICE text " +
                ");");
        db.execSQL("create table MODIFIERS(ID integer not null, REVISIONDATETIME integer not null, NAME text" +
                " not null" +
                ", UNITPRICE text" +
                ", ENABLEAMOUNTTIMEOFUSE boolean not null" +
                ", CACHE_UNION_ISPRODUCT boolean not null" +
                " );");
        db.execSQL("create table MODIFIERSETS(ID integer not null, REVISIONDATETIME integer not null, NAME " +
                "text not null, COLOR integer, GLYPH text not null, GLYPHTYPEID integer not null, ISREQUIRED " +
                "boolean not null, ISSINGLESELECT boolean not null, UNITPRICE text" +
                ", PRINTTYPEID integer not null" +
                " );");
        db.execSQL("create table MODIFIERSETMODIFIERASSNS(MODIFIERID integer not null, MODIFIERSETID integer" +
                " not null, ORDINAL integer not null, UNITPRICE text" +
                ", ISDEFAULT boolean not null" +
                " );");
        db.execSQL("create table MODIFIERSETPRODUCTASSNS(PRODUCTID integer not null, MODIFIERSETID integer" +
                " not null, ORDINAL integer not null, UNITPRICE text" +
                ", ISDEFAULT boolean not null" +
                " );");
        db.execSQL("create table PRODUCTMODIFIERSETASSNS(ID integer not null, PRODUCTID integer not null, " +
                "MODIFIERSETID integer not null, ORDINAL integer not null, UNITPRICE text" +
                " );");
        // Tax name and rate are stored per product row, so one tax linked to several products
        // appears once per product.
        db.execSQL("create table PRODUCTTAXES(TAXID integer not null, PRODUCTID integer not null, NAME " +
                "text not null, RATE text not null" +
                " );");
        // DISCOUNTS, DISCOUNTPRODUCTASSNS, PROMOTIONS, PROMOTIONPRODUCTASSNS, SALESEVENTS and
        // SALESEVENTPROMOTIONASSNS use integer primary keys like PRODUCTS.
        db.execSQL("create table DISCOUNTS(ID integer primary key" +
                ", REVISIONDATETIME integer not null" +
                ", NAME text" +
                ", CODE text" +
                ", DESCRIPTION text" +
                ", SKU text" +
                ", TYPEID integer not null" +
                ", LEVELTYPEID integer not null" +
                ", MINITEMS integer" +
                ", MAXITEMS integer" +
                ", SETAMOUNT text" +
                ", SETPERCENTAGE text" +
                ", ISENABLEAMOUNTTIMEOFUSE boolean" +
                " );");
        db.execSQL("create table DISCOUNTPRODUCTASSNS(ID integer primary key" +
                ", DISCOUNTID integer not null" +
                ", PRODUCTID integer not null" +
                " );");
        db.execSQL("create table PROMOTIONS(ID integer primary key" +
                ", REVISIONDATETIME integer not null" +
                ", NAME text" +
                ", CODE text" +
                ", DESCRIPTION text" +
                ", ISACTIVE boolean" +
                ", SKU text" +
                ", TYPEID integer" +
                ", LEVELTYPEID integer" +
                ", METHODTYPEID integer" +
                ", MINITEMS integer" +
                ", MAXITEMS integer" +
                ", SETAMOUNT text" +
                ", SETPERCENTAGE text" +
                ", CANBECOMBINED boolean" +
                ", MAXOFFERSPERORDER integer" +
                ", REQUIREMINIMUMPURCHASE boolean" +
                ", MINIMUMORDERAMOUN text" +
                ", VARYINGADDITIONALORDERAMOUNT text" +
                ", DISCOUNTSETID integer" +
                " );");
        db.execSQL("create table PROMOTIONPRODUCTASSNS(ID integer primary key" +
                ", PROMOTIONID integer not null" +
                ", PRODUCTID integer not null" +
                " );");
        // Days of the week are separate boolean columns, one per day, alongside the date, time and
        // interval fields.
        db.execSQL("create table SALESEVENTS(ID integer primary key" +
                ", REVISIONDATETIME integer not null" +
                ", NAME text" +
                ", STARTDATE text" +
                ", ENDDATE text" +
                ", STARTTIME text" +
                ", ENDTIME text" +
                ", CAMPAIGNSENDMINUTES integer" +
                ", SCHEDULETYPEID integer" +
                ", FREQUENCYINTERVAL integer" +
                ", SUNDAY boolean" +
                ", MONDAY boolean" +
                ", TUESDAY boolean" +
                ", WEDNESDAY boolean" +
                ", THURSDAY boolean" +
                ", FRIDAY boolean" +
                ", SATURDAY boolean" +
                ", MONTHLYINTERVALTYPEID integer" +
                ", MONTHLYSTARTDAY integer" +
                ", MONTHLYENDDAY integer" +
                " );");
        db.execSQL("create table SALESEVENTPROMOTIONASSNS(ID integer primary key" +
                ", SALESEVENTID integer not null" +
                ", PROMOTIONID integer not null" +
                " );");
        db.execSQL("create table MESSAGES(ID integer not null" +
                ", REVISIONDATETIME integer not null" +
                ", TYPEID integer not null" +
                ", TEXT text not null" +
                ", INPUTREQUIRED boolean not null" +
                ", VALIDATIONTYPEID integer" +
                ", VALIDATIONVALUE text" +
                ", ENABLEONRECEIPT boolean" +
                ", RECEIPTALERTTEXT text" +
                ", INPUTVALUE text" +
                " );");
        db.execSQL("create table IDENTIFIERS(ID integer not null, NAME text not null" +
                " );");
        db.execSQL("create table STATIONS(ID integer not null, NAME text not null, ISEXPEDITOR boolean not " +
                "null );");
        db.execSQL("create table DISCOUNTUSERASSNS(DISCOUNTID integer not null, USERID integer not null" +
                " );");
        // USERS, like the other user and role tables, has no primary key on ID.
        db.execSQL("create table USERS(ID integer not null, USERNAME text not null, FIRSTNAME text, LASTNAME" +
                " text, PASSWORD text not null, PASSWORDFORMAT integer not null, EMAIL text, PIN text, ISAPPROVED boolean not null, ACCEPTED_TOS_VERSION integer" +
                " );");
        db.execSQL("create table USERPERMISSIONS(USERID integer not null, PERMISSION integer not null" +
                " );");
        db.execSQL("create table ROLES(ID integer not null" +
                ", REVISIONDATETIME integer not null" +
                ", NAME text not null" +
                ", ISACTIVE boolean not null" +
                ", ACCEPTSTIPS boolean not null" +
                ", ISHOURLY boolean not null" +
                " );");
        db.execSQL("create table USERROLEASSNS(USERID integer not null, ROLEID integer not null, PAYRATE " +
                "text not null );");

        db.execSQL("create table CUSTOMTENDERS(ID integer not null, NAME text not null, REVISIONDATETIME " +
                "integer not null, ISACTIVE boolean not null, ISOPENCASHDRAWER boolean not null, ISALLOWCASHBACK " +
                "boolean, ISLIMITCASHBACK boolean, MAXCASHBACKAMOUNT text, ISVIRTUALTERMINAL boolean, ISWALLET " +
                "boolean, DETAILS text not null);");
        // Card ranges are stored as text start and end values with no ID column apart from the
        // nullable PREPAIDCARDRANGEID.
        db.execSQL("create table PREPAIDCARDRANGES(STARTBIN text not null, ENDBIN " +
                "text not null, ISSUERNAME " +
                "text, PAYMENTCARDTYPE integer," +
                " PREPAIDCARDRANGEID integer );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the two versions, then discards all data whatever the old version was; tables come
        // back empty and must be filled again.
        PosLogger.logConfigWithTag(logTag, "Upgrading database from version "+oldVersion+" to "+newVersion);
        recreateTables(db);
    }

    /**
     * Drops all 26 tables in the exact reverse of the creation order in onCreate. IF EXISTS lets
     * this run when some tables are absent. A table added to onCreate must also be dropped here,
     * or the next rebuild fails because that table already exists.
     */
    private void recreateTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS PREPAIDCARDRANGES");
        db.execSQL("DROP TABLE IF EXISTS CUSTOMTENDERS");

        db.execSQL("DROP TABLE IF EXISTS USERROLEASSNS");
        db.execSQL("DROP TABLE IF EXISTS ROLES");
        db.execSQL("DROP TABLE IF EXISTS USERPERMISSIONS");
        db.execSQL("DROP TABLE IF EXISTS USERS");
        db.execSQL("DROP TABLE IF EXISTS DISCOUNTUSERASSNS");
        db.execSQL("DROP TABLE IF EXISTS STATIONS");
        db.execSQL("DROP TABLE IF EXISTS IDENTIFIERS");
        db.execSQL("DROP TABLE IF EXISTS MESSAGES");
        db.execSQL("DROP TABLE IF EXISTS SALESEVENTPROMOTIONASSNS");
        db.execSQL("DROP TABLE IF EXISTS SALESEVENTS");
        db.execSQL("DROP TABLE IF EXISTS PROMOTIONPRODUCTASSNS");
        db.execSQL("DROP TABLE IF EXISTS PROMOTIONS");
        db.execSQL("DROP TABLE IF EXISTS DISCOUNTPRODUCTASSNS");
        db.execSQL("DROP TABLE IF EXISTS DISCOUNTS");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTTAXES");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTMODIFIERSETASSNS");
        db.execSQL("DROP TABLE IF EXISTS MODIFIERSETPRODUCTASSNS");
        db.execSQL("DROP TABLE IF EXISTS MODIFIERSETMODIFIERASSNS");
        db.execSQL("DROP TABLE IF EXISTS MODIFIERSETS");
        db.execSQL("DROP TABLE IF EXISTS MODIFIERS");
        db.execSQL("DROP TABLE IF EXISTS TAGPRODUCTASSNS");
        db.execSQL("DROP TABLE IF EXISTS TAGS");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTS");
        db.execSQL("DROP TABLE IF EXISTS CATEGORIES");
        // When reached from onUpgrade this runs inside the transaction SQLiteOpenHelper opens for
        // upgrades, so a failure rolls the whole rebuild back.
        onCreate(db);
    }
}
