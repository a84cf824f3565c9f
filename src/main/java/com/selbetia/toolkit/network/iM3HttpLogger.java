/*
 * Static helpers that write HTTP request and response details as verbose lines through
 * iM3Logger.v. Each kind of detail comes as a pair of overloads. The one without an Object
 * argument passes iM3HttpLogger.class as the source, and the other does the formatting.
 * Single-value lines and the title line of a header block start with logCommand, while each header
 * line after a title carries only a name and a value. The private constructor keeps the class from
 * being instantiated.
 */
package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

final class iM3HttpLogger
{
    private iM3HttpLogger() { }
    
    protected static void logRequestUrl(String logCommand, String url)
    {
        logRequestUrl(iM3HttpLogger.class, logCommand, url);
    }
    
    protected static void logRequestUrl(Object object, String logCommand, String url)
    {
        // With logCommand "GET" and url "/items" the line reads "GET request url: /items". A null
        // url prints as the text null through string concatenation.
        iM3Logger.v(object, (logCommand + " request url: " + url));
    }
    
    protected static void logResponseStatus(String logCommand, int status)
    {
        logResponseStatus(iM3HttpLogger.class, logCommand, status);
    }
    
    protected static void logResponseStatus(Object object, String logCommand, int status)
    {
        // The int status becomes its decimal text, so 404 becomes "404", and the String overload
        // then writes the line.
        logResponseStatus(object, logCommand, Integer.toString(status));
    }
    
    protected static void logResponseStatus(String logCommand, String status)
    {
        logResponseStatus(iM3HttpLogger.class, logCommand, status);
    }
    
    protected static void logResponseStatus(Object object, String logCommand, String status)
    {
        iM3Logger.v(object, (logCommand + " response status: " + status));
    }
    
    protected static void logRequestBody(String logCommand, String body)
    {
        logRequestBody(iM3HttpLogger.class, logCommand, body);
    }
    
    protected static void logRequestBody(Object object, String logCommand, String body)
    {
        iM3Logger.v(object, (logCommand + " request body: " + body));
    }
    
    protected static void logResponseBody(String logCommand, String body)
    {
        logResponseBody(iM3HttpLogger.class, logCommand, body);
    }
    
    protected static void logResponseBody(Object object, String logCommand, String body)
    {
        iM3Logger.v(object, (logCommand + " response body: " + body));
    }
    
    protected static void logRequestHeaders(String logCommand, Map<String, String> headers)
    {
        logRequestHeaders(iM3HttpLogger.class, logCommand, headers);
    }
    
    protected static void logRequestHeaders(Object object, String logCommand, Map<String, String> headers)
    {
        // A null or empty map logs nothing, not even the title line. Otherwise the title comes
        // first and each entry follows as "key: value" in the map's own iteration order.
        if (headers != null)
        {
            if (headers.entrySet() != null)
            {
                if (!headers.entrySet().isEmpty())
                {
                    iM3Logger.v(object, (logCommand + " request headers:"));
                    
                    for (Map.Entry<String, String> header : headers.entrySet())
                    {
                        iM3Logger.v(object, (header.getKey() + ": " + header.getValue()));
                    }
                }
            }
        }
    }
    
    public static void logResponseHeaders(String logCommand, Map<String, List<String>> headers)
    {
        logResponseHeaders(iM3HttpLogger.class, logCommand, headers);
    }
    
    public static void logResponseHeaders(Object object, String logCommand, Map<String, List<String>> headers)
    {
        if (headers != null)
        {
            if (headers.entrySet() != null)
            {
                if (!headers.entrySet().isEmpty())
                {
                    iM3Logger.v(object, (logCommand + " response headers:"));
                    
                    for (Map.Entry<String, List<String>> header : headers.entrySet())
                    {
                        // Each value in a header's list gets its own line, so a key with two
                        // values prints twice. Entries with a null key are skipped, although the
                        // title line has already been written by then.
                        for (int i = 0; i < header.getValue().size(); i++)
                        {
                            if (header.getKey() != null)
                            {
                                iM3Logger.v(object, (header.getKey() + ": " + header.getValue().get(i)));
                            }
                        }
                    }
                }
            }
        }
    }
    
    public static void logResponseHeaders(String logCommand, Header[] headers)
    {
        logResponseHeaders(iM3HttpLogger.class, logCommand, headers);
    }
    
    public static void logResponseHeaders(Object object, String logCommand, Header[] headers)
    {
        if (headers != null)
        {
            // An empty array logs nothing. A non-empty array prints the title even if none of its
            // headers yields an element.
            if (headers.length > 0)
            {
                iM3Logger.v(object, (logCommand + " response headers:"));
                
                for (Header header : headers)
                {
                    // Each header contributes one line per element of getElements(), printed
                    // beside getName(); when there are no elements that header prints nothing.
                    for (int i = 0; i < header.getElements().length; i++)
                    {
                        // Only each element's name is printed. A Cache-Control header with value
                        // "max-age=0, no-cache" therefore gives the lines "Cache-Control: max-age"
                        // and "Cache-Control: no-cache", and the "=0" part is dropped.
                        iM3Logger.v(object, (header.getName() + ": " + header.getElements()[i].getName()));
                    }
                }
            }
        }
    }
}
