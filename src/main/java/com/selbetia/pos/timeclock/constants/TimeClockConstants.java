/*
 * Resolves the time-clock database path once, when the class loads.
 */
package com.selbetia.pos.timeclock.constants;

import com.selbetia.pos.library.utils.FileHelper;

public class TimeClockConstants
{

    public static final String databaseName = FileHelper.getDbPath("timeclock.db");

}
