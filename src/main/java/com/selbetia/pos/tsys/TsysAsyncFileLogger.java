/*
 * Timber tree that appends each message to the daily LogFile on a background thread, using the tag
 * "TsysController" when Timber supplies none; priority and throwable are not written.
 */
package com.selbetia.pos.tsys;

import android.os.AsyncTask;

import timber.log.Timber;

class TsysAsyncFileLogger extends Timber.Tree
{
    static final TsysAsyncFileLogger INSTANCE = new TsysAsyncFileLogger();

    @Override
    protected void log(int priority, String tag, String message, Throwable t)
    {
        // If tag not available
        if (tag == null)
        {
            // Use Default Tag
            tag = "TsysController";
        }

        final String logTag = tag;
        // AsyncTask.execute queues the write on AsyncTask's serial executor, keeping file I/O off
        // the caller's thread.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                LogFile.appendLog(logTag, message);
            }
        });
    }
}
