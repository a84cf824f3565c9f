/*
 * Holds the sync database path, resolved by FileHelper when the class is first initialized.
 */
package com.selbetia.pos.sync;

import com.selbetia.pos.library.utils.FileHelper;

public class SyncConstants {

    public static final String SYNC_DB_NAME = FileHelper.getDbPath("sync.db");
}
