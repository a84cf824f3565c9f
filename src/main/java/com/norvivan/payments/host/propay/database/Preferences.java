package com.norvivan.payments.host.propay.database;

/**
 * 	Constants used by the DB package to hold database management preference data.
 *
 */
public final class Preferences {
	
    /***
     * Name of the Database Management Preferences.
     */	
    public static final String DATABASE_MANAGEMENT_PREFERENCES = "DatabaseManagementPreferences";
    
    /**
     * Flag indicating if we have migrated credit card and/or transaction data stored in the non-encrypted database or not.
     */
    public static final String SQL_CIPHER_DATABASE_MIGRATED_KEY = "sql_cipher_database_migrated";
    
}
