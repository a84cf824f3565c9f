/*
 * Stands in for a real HTTP adapter when there is no network. Every request method logs its URL
 * and headers through iM3HttpLogger, and POST and PUT also log the body. It then returns a new
 * response marked with the NO_NETWORK connection error, and nothing is sent. The shorter overloads
 * pass null headers and a false SSL flag to the full form, which ignores that flag. The user agent
 * and timeouts are only stored so their getters return what was set, since no request reads them.
 */
package com.selbetia.toolkit.network;

import java.util.Map;

/**
 * This class is a {@link iM3HttpAdapter} implementation that can be used to handle the case when there is no network connection present.
 */
public class iM3NoConnectionHttpAdapter implements iM3HttpAdapter {

    /**
     * Null until setUserAgent is called; it is only read back by getUserAgent.
     */
    private String mUserAgent;
    /**
     * Zero by default; kept only for getConnectionTimeout and never applied to any request.
     */
    private int mConnectionTimeout;
    /**
     * Zero by default; like the connection timeout, only stored and returned.
     */
    private int mReadTimeout;

    public iM3NoConnectionHttpAdapter() {}

    //  INTERFACE METHODS   /////////////////////////////////////////////////////////////////////////////

    //  iM3HttpAdapter : Methods (GENERAL METHODS)  /////////////////////////////////////////////////////////////////

    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public void setUserAgent(String pUserAgent) {
        mUserAgent = pUserAgent;
    }

    @Override
    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    @Override
    public void setConnectionTimeout(int pTimeoutMillis) {
        mConnectionTimeout = pTimeoutMillis;
    }

    @Override
    public int getReadTimeout() {
        return mReadTimeout;
    }

    @Override
    public void setReadTimeout(int pTimeoutMillis) {
        mReadTimeout = pTimeoutMillis;
    }

    //  iM3HttpAdapter : Methods (HTTP)  ///////////////////////////////////////////////////////////////

    @Override
    public iM3HttpResponse head(String pUrl) {
        // A null header map reaches the logger as is, so logRequestHeaders must accept null.
        return head(pUrl, null, false);
    }

    @Override
    public iM3HttpResponse head(String pUrl, Map<String, String> pRequestHeaders) {
        return head(pUrl, pRequestHeaders, false);
    }

    @Override
    public iM3HttpResponse head(String pUrl, Map<String, String> pRequestHeaders, boolean pIsSSL){
        // The request is logged first so that offline calls still appear in the request log.
        iM3HttpLogger.logRequestUrl(getClass(), "HEAD", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "HEAD", pRequestHeaders);

        // A new response is built on each call, so no state is shared between calls, and the
        // chained setter's result is returned.
        return new iM3HttpResponse().setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
    }

    @Override
    public iM3HttpResponse get(String pUrl) {
        return get(pUrl, null, false);
    }

    @Override
    public iM3HttpResponse get(String pUrl, Map<String, String> pRequestHeaders) {
        return get(pUrl, pRequestHeaders, false);
    }

    @Override
    public iM3HttpResponse get(String pUrl, Map<String, String> pRequestHeaders,boolean pIsSSL) {
        iM3HttpLogger.logRequestUrl(getClass(), "GET", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "GET", pRequestHeaders);

        // Same outcome as HEAD: nothing is fetched, and the caller must check the connection error
        // instead of a body or status.
        return new iM3HttpResponse().setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
    }

    @Override
    public iM3HttpResponse post(String pUrl, String pRequestBody) {
        return post(pUrl, pRequestBody, null, false);
    }

    @Override
    public iM3HttpResponse post(String pUrl, String pRequestBody, Map<String, String> pRequestHeaders) {
        return post(pUrl, pRequestBody, pRequestHeaders, false);
    }

    @Override
    public iM3HttpResponse post(String pUrl, String pRequestBody, Map<String, String> pRequestHeaders, boolean pIsSSL) {
        iM3HttpLogger.logRequestUrl(getClass(), "POST", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "POST", pRequestHeaders);
        // Only POST and PUT log a body, because HEAD, GET and DELETE take none.
        iM3HttpLogger.logRequestBody(getClass(), "POST", pRequestBody);

        return new iM3HttpResponse().setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
    }

    @Override
    public iM3HttpResponse put(String pUrl, String pRequestBody) {
        return put(pUrl, pRequestBody, null, false);
    }

    @Override
    public iM3HttpResponse put(String pUrl, String pRequestBody, Map<String, String> pRequestHeaders) {
        return put(pUrl, pRequestBody, pRequestHeaders, false);
    }

    @Override
    public iM3HttpResponse put(String pUrl, String pRequestBody, Map<String, String> pRequestHeaders, boolean pIsSSL) {
        iM3HttpLogger.logRequestUrl(getClass(), "PUT", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "PUT", pRequestHeaders);
        iM3HttpLogger.logRequestBody(getClass(), "PUT", pRequestBody);

        // Returns the same NO_NETWORK response as POST, whatever the body or headers.
        return new iM3HttpResponse().setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
    }

    @Override
    public iM3HttpResponse delete(String pUrl) {
        return delete(pUrl, null, false);
    }

    @Override
    public iM3HttpResponse delete(String pUrl, Map<String, String> pRequestHeaders) {
        return delete(pUrl, pRequestHeaders, false);
    }

    @Override
    public iM3HttpResponse delete(String pUrl, Map<String, String> pRequestHeaders, boolean pIsSSL) {
        iM3HttpLogger.logRequestUrl(getClass(), "DELETE", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "DELETE", pRequestHeaders);

        // The pIsSSL flag is ignored here, as in every method, since no connection is opened.
        return new iM3HttpResponse().setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
    }

    /**
     * No connection or other resource is held, so there is nothing to release and repeated calls
     * are harmless.
     */
    @Override
    public void destroy() {
        // Do nothing
    }
}
