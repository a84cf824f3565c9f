package com.selbetia.pos.tsys;

import android.util.Log;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

import b.a.a_2;

/**
 * Log sink that maps Android log priorities to java.util.logging levels for PosLogger.
 */
class TsysLevelLogger extends a_2.a_3
{
    static final TsysLevelLogger INSTANCE = new TsysLevelLogger();

    private TsysLevelLogger()
    {
    }

    @Override
    protected void a(int priority, String tag, String message, Throwable t)
    {
        // If tag not available
        if (tag == null)
        {
            // Use Default Tag
            tag = "TsysController";
        }

        switch (priority)
        {
            // DEBUG maps to CONFIG and VERBOSE to FINE, keeping VERBOSE below DEBUG as Android
            // orders them.
            case Log.DEBUG:
                PosLogger.logRecord(Level.CONFIG, tag, message);
                break;
            case Log.ERROR:
                PosLogger.logRecord(Level.SEVERE, tag, message);
                break;
            case Log.INFO:
                PosLogger.logRecord(Level.INFO, tag, message);
                break;
            case Log.WARN:
                PosLogger.logRecord(Level.WARNING, tag, message);
                break;
            case Log.ASSERT:
                PosLogger.logRecord(Level.SEVERE, tag, message);
                break;
            case Log.VERBOSE:
                PosLogger.logRecord(Level.FINE, tag, message);
                break;
            // Unknown priorities log no message, but a throwable below is still logged.
            default:
                break;
        }

        // If exception available
        if (t != null)
        {
            // Log Exception
            PosLogger.logThrowable(t);
        }
    }
}
