/*
 * Builds the transaction database path through FileHelper.getDbPath once, at class load.
 */
package com.selbetia.pos.library.constants;

import com.selbetia.pos.library.utils.FileHelper;

public class TransactionDatabaseFile {

    public static final String TransactionDbName = FileHelper.getDbPath("transaction.db");

}
