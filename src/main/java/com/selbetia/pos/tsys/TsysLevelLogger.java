/*
 * Timber tree that forwards messages to PosLogger, mapping Android log priorities to
 * java.util.logging levels and logging any throwable separately. A null tag becomes
 * "TsysController". The private constructor leaves INSTANCE as the only instance.
 */
package com.selbetia.pos.tsys;

import android.util.Log;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

import timber.log.Timber;

class TsysLevelLogger extends Timber.Tree
{
    static final TsysLevelLogger INSTANCE = new TsysLevelLogger();

    private TsysLevelLogger()
    {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t)
    {
        // If tag not available
        if (tag == null)
        {
            // Use Default Tag
            tag = "TsysController";
        }

        // DEBUG maps to CONFIG and VERBOSE to FINE, while ERROR and ASSERT both map to SEVERE. Any
        // other priority logs no message, but a throwable is still logged below.
        switch (priority)
        {
            case Log.DEBUG:
                PosLogger.log(Level.CONFIG, tag, message);
                break;
            case Log.ERROR:
                PosLogger.log(Level.SEVERE, tag, message);
                break;
            case Log.INFO:
                PosLogger.log(Level.INFO, tag, message);
                break;
            case Log.WARN:
                PosLogger.log(Level.WARNING, tag, message);
                break;
            case Log.ASSERT:
                PosLogger.log(Level.SEVERE, tag, message);
                break;
            case Log.VERBOSE:
                PosLogger.log(Level.FINE, tag, message);
                break;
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
