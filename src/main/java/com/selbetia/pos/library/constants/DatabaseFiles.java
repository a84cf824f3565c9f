/*
 * Builds two configuration database paths through FileHelper.getDbPath once, when the class first
 * loads.
 */
package com.selbetia.pos.library.constants;

import com.selbetia.pos.library.utils.FileHelper;

public class DatabaseFiles {

    public static final String primaryDbName = FileHelper.getDbPath("config1.db");
    public static final String secondaryDbName = FileHelper.getDbPath("config2.db");

}
