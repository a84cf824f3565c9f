/*
 * Forwards java.util.logging records to Android logcat and maps each record's level to a logcat
 * priority. publish drops null records and null or empty messages, then checks the handler's level
 * and filter through isLoggable. Only then does publishToAndroidLog write the message, tagged with
 * the logger name and source method name.
 */
package com.selbetia.toolkit.utils.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class iM3LogcatHandler extends Handler
{
	@Override
	public void close()
	{
	}
	
	@Override
	public void flush()
	{
	}
	
	@Override
	public void publish(LogRecord record)
	{
		// A blank message never reaches logcat, so an empty entry is never written.
		if (record != null && record.getMessage() != null && record.getMessage().length() != 0)
		{
            if (isLoggable(record))
			{
                publishToAndroidLog(record);
			}
		}
	}

    private void publishToAndroidLog(LogRecord record)
    {
        int levelValue = record.getLevel().intValue();
        // Thresholds are checked from highest down, so a level between two of them takes the lower
        // branch: 900 (WARNING) gives Log.w, 853 gives Log.i, and 500 (FINE) falls below CONFIG's
        // 700 to Log.v.
        if(levelValue >= Level.SEVERE.intValue())
        {
            // A null logger or method name shows in the tag as "null" through string
            // concatenation.
            Log.e(record.getLoggerName() + "/" + record.getSourceMethodName(), record.getMessage());
        }
        else if(levelValue >= Level.WARNING.intValue())
        {
            Log.w(record.getLoggerName() + "/" + record.getSourceMethodName(), record.getMessage());
        }
        else if(levelValue >= Level.INFO.intValue())
        {
            Log.i(record.getLoggerName() + "/" + record.getSourceMethodName(), record.getMessage());
        }
        else if(levelValue >= Level.CONFIG.intValue())
        {
            Log.d(record.getLoggerName() + "/" + record.getSourceMethodName(), record.getMessage());
        }
        else
        {
            Log.v(record.getLoggerName() + "/" + record.getSourceMethodName(), record.getMessage());
        }
    }
}
