/*
 * Shared base for background tasks. It holds one application instance in a static field and offers
 * null-safe checks that classify a BaseDto response by its HTTP status, its exception code, or
 * both. It also has a sleep that logs and swallows interruption. Subclasses call these checks
 * after a web call to decide what to do next.
 */
package com.selbetia.pos.async.tasks;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class BaseWebServiceTask
{
    /**
     * Set once in the static initializer when the class first loads, so every subclass shares this
     * one instance.
     */
    protected static final MainApplication app;
    
    static
    {
        app = MainApplication.getInstance();
    }
    
    protected boolean isOk(BaseDto response)
    {
        // A null response counts as not OK rather than throwing, and the same holds for every
        // check below.
        return response != null && response.getHttpStatusCode() == HttpStatusCode.OK;
    }

    protected boolean isAccepted(BaseDto response)
    {
        return response != null && response.getHttpStatusCode() == HttpStatusCode.Accepted;
    }

    /**
     * True only for a Conflict status that also carries TransactionLocked; a Conflict with any
     * other exception code returns false.
     */
    protected boolean isTransactionLocked(BaseDto response)
    {
        return response != null &&
               response.getHttpStatusCode() == HttpStatusCode.Conflict &&
               response.getExceptionCode() != null &&
               response.getExceptionCode() == ExceptionCode.TransactionLocked;
    }

    /**
     * Unlike isTransactionLocked, this checks only the exception code, so a ProviderTimeout code
     * matches under any HTTP status.
     */
    protected boolean isProviderTimeout(BaseDto response)
    {
        return response != null &&
               response.getExceptionCode() != null &&
               response.getExceptionCode() == ExceptionCode.ProviderTimeout;
    }

    protected boolean isTooManyRequests(BaseDto response)
    {
        return response != null && response.getHttpStatusCode() == HttpStatusCode.TooManyRequests;
    }

    protected boolean isAlreadyExists(BaseDto response)
    {
        return response != null &&
               response.getExceptionCode() != null &&
               response.getExceptionCode() == ExceptionCode.AlreadyExists;
    }

    /**
     * An interruption is logged and the method returns early without rethrowing, so callers cannot
     * tell a full sleep from a shortened one.
     */
    protected void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            PosLogger.logException(e);
        }
    }
}
