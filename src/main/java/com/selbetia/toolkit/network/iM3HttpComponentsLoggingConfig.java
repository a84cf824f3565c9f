/*
 * Routes java.util.logging output from four named loggers into one shared iM3LogcatHandler. Each
 * setLevelFor method fetches its logger, attaches the shared handler if that instance is not
 * already there, stops records from also reaching parent handlers, and sets the logger's level.
 * Each enable method is the same call made with Level.ALL.
 */
package com.selbetia.toolkit.network;

import android.util.Log;

import com.selbetia.toolkit.utils.logging.iM3LogcatHandler;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class iM3HttpComponentsLoggingConfig
{
    /**
     * One handler instance is shared by every logger this object configures, and that sharing is
     * what lets addHandler's identity check spot repeats.
     */
    private iM3LogcatHandler mLogcatHandler = null;
    
    public iM3HttpComponentsLoggingConfig()
    {
        mLogcatHandler = new iM3LogcatHandler();
        // With the handler at Level.ALL, only each logger's own level decides which records are
        // passed on.
        mLogcatHandler.setLevel(Level.ALL);
    }
    
    public void enableLogcatForHttpComponentsClientAdapter()
    {
        setLevelForLogcatForHttpComponentsClientAdapter(Level.ALL);
    }
    
    /**
     * The handler is attached unless this very instance is already present. The test uses ==, so a
     * different iM3LogcatHandler instance, for example one from a second
     * iM3HttpComponentsLoggingConfig, is added alongside it.
     */
    private void addHandler(Logger logger, Handler handler)
    {
        if (logger != null && handler != null)
        {
            try
            {
                Handler[] handlers = logger.getHandlers();
                
                if (handlers == null)
                {
                    logger.addHandler(handler);
                }
                else if (handlers.length == 0)
                {
                    logger.addHandler(handler);
                }
                else
                {
                    boolean found = false;
                    
                    for (int i = 0; i < handlers.length; i++)
                    {
                        if (handlers[i] == handler)
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    if (found == false)
                        logger.addHandler(handler);
                }
            }
            catch (SecurityException e)
            {
                // A SecurityException from getHandlers or addHandler is written to Logcat under
                // this class's simple name and then swallowed, so the caller carries on.
                Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
            }
        }
    }
    
    public void setLevelForLogcatForHttpComponentsClientAdapter(Level level)
    {
        Logger logger = getLoggerForHttpComponentsClientAdapter();
        addHandler(logger, mLogcatHandler);
        // Loggers named com.selbetia.http.headers and com.selbetia.http.wire are children of
        // com.selbetia.http in the dotted-name hierarchy. If that parent also holds the shared
        // handler, a record would print once per logger without this call.
        logger.setUseParentHandlers(false);
        logger.setLevel(level);
    }
    
    public Logger getLoggerForHttpComponentsClientAdapter()
    {
        // The logger is keyed by the adapter's fully qualified class name, so it matches what code
        // asking Logger.getLogger for that class name receives.
        return Logger.getLogger(iM3HttpComponentsClientAdapter.class.getName());
    }
    
    public void enableLogcatForHttpComponentsRoot()
    {
        setLevelForLogcatForHttpComponentsRoot(Level.ALL);
    }
    
    public void setLevelForLogcatForHttpComponentsRoot(Level level)
    {
        Logger logger = getLoggerForHttpComponentsRoot();
        addHandler(logger, mLogcatHandler);
        logger.setUseParentHandlers(false);
        logger.setLevel(level);
    }
    
    public Logger getLoggerForHttpComponentsRoot()
    {
        return Logger.getLogger("com.selbetia.http");
    }
    
    public void enableLogcatForHttpHeaders()
    {
        setLevelForLogcatForHttpHeaders(Level.ALL);
    }
    
    public void setLevelForLogcatForHttpHeaders(Level level)
    {
        Logger logger = getLoggerForHttpHeaders();
        addHandler(logger, mLogcatHandler);
        logger.setUseParentHandlers(false);
        logger.setLevel(level);
    }
    
    public Logger getLoggerForHttpHeaders()
    {
        return Logger.getLogger("com.selbetia.http.headers");
    }
    
    public void enableLogcatForHttpWire()
    {
        setLevelForLogcatForHttpWire(Level.ALL);
    }
    
    public void setLevelForLogcatForHttpWire(Level level)
    {
        Logger logger = getLoggerForHttpWire();
        addHandler(logger, mLogcatHandler);
        logger.setUseParentHandlers(false);
        logger.setLevel(level);
    }
    
    public Logger getLoggerForHttpWire()
    {
        return Logger.getLogger("com.selbetia.http.wire");
    }
}
