/*
 * Sends HEAD, GET, POST, PUT and DELETE requests through a lazily built Apache-style HttpClient
 * and wraps each outcome in an iM3HttpResponse. The user agent and timeouts live in one shared
 * HttpParams object that is attached to every request. The retry flag only matters until the first
 * request builds the client. Each full verb method logs the request, builds the request object and
 * hands it to httpRequest, which adds headers, executes the request and either exposes the body
 * stream or reads it fully. Call destroy once no more requests are needed to close the client.
 */
package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3NetHelper;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * This class is an adapter for interacting with the Apache HttpClient.
 */
public class iM3ApacheHttpAdapter implements iM3HttpAdapter {

    /**
     * Attached to each request in httpRequest, so a setter call affects requests sent afterwards
     * but not ones already completed.
     */
    private final HttpParams mHttpParams = new BasicHttpParams();
    /**
     * Stays null until the first request calls getHttpClient.
     */
    private CloseableHttpClient mHttpClient = null;
    private boolean mDisableAutomaticRetries;

    /*
     * CONFIG
     */

    @Override
    public String getUserAgent() {
        return HttpProtocolParams.getUserAgent(this.mHttpParams);
    }

    @Override
    public void setUserAgent(String pUserAgent) {
        HttpProtocolParams.setUserAgent(this.mHttpParams, pUserAgent);
    }

    @Override
    public int getConnectionTimeout() {
        return HttpConnectionParams.getConnectionTimeout(this.mHttpParams);
    }

    @Override
    public void setConnectionTimeout(int pTimeout) {
        HttpConnectionParams.setConnectionTimeout(this.mHttpParams, pTimeout);
    }

    @Override
    public int getReadTimeout() {
        return HttpConnectionParams.getSoTimeout(this.mHttpParams);
    }

    @Override
    public void setReadTimeout(int pTimeout) {
        HttpConnectionParams.setSoTimeout(this.mHttpParams, pTimeout);
    }

    public boolean getDisableAutomaticRetries() { return this.mDisableAutomaticRetries; }

    /**
     * Takes effect only if called before the first request, because getHttpClient reads this flag
     * only when it first creates the client.
     */
    public void setDisableAutomaticRetries(boolean pDitch) { this.mDisableAutomaticRetries = pDitch; }

    /**
     * Builds the client once and reuses it for every later request. With retries disabled it uses
     * a builder that turns off automatic retry of failed requests; otherwise it takes the
     * library's default client.
     */
    private HttpClient getHttpClient() {
        if (mHttpClient == null) {
            if (!getDisableAutomaticRetries()) {
                mHttpClient = HttpClients.createDefault();
            } else {
                mHttpClient = HttpClientBuilder.create().disableAutomaticRetries().build();
            }
        }
        return mHttpClient;
    }

    /**
     * Performs an HTTP HEAD request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link iM3HttpResponse iM3HttpResponse}.
     */
    @Override
    public iM3HttpResponse head(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream) {
        iM3HttpLogger.logRequestUrl(getClass(), "HEAD", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "HEAD", pRequestProperties);

        HttpHead request = new HttpHead(pUrl);
        return this.httpRequest(request, pRequestProperties, pRequestBodyAsStream);
    }

    /**
     * Performs an HTTP GET request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link iM3HttpResponse iM3HttpResponse}.
     */
    @Override
    public iM3HttpResponse get(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream) {
        iM3HttpLogger.logRequestUrl(getClass(), "GET", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "GET", pRequestProperties);

        HttpGet request = new HttpGet(pUrl);
        return this.httpRequest(request, pRequestProperties, pRequestBodyAsStream);
    }

    /**
     * Performs an HTTP POST request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link iM3HttpResponse iM3HttpResponse}.
     */
    @Override
    public iM3HttpResponse post(String pUrl, String pBody, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream) {
        iM3HttpLogger.logRequestUrl(getClass(), "POST", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "POST", pRequestProperties);
        iM3HttpLogger.logRequestBody(getClass(), "POST", pBody);

        cz.msebera.android.httpclient.client.methods.HttpPost request = new cz.msebera.android.httpclient.client.methods.HttpPost(pUrl);
        // A null body sends the POST with no entity at all.
        if (pBody != null) {
            try {
                // The body is sent as text/plain in UTF-8. If the encoding fails, the error is
                // only logged and the request still goes out without a body.
                request.setEntity(new cz.msebera.android.httpclient.entity.StringEntity(pBody, "text/plain", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                iM3Logger.e(this.getClass(), e);
            }
        }

        return this.httpRequest(request, pRequestProperties, pRequestBodyAsStream);
    }

    /**
     * Performs an HTTP PUT request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link iM3HttpResponse iM3HttpResponse}.
     */
    @Override
    public iM3HttpResponse put(String pUrl, String pBody, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream) {
        iM3HttpLogger.logRequestUrl(getClass(), "PUT", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "PUT", pRequestProperties);
        iM3HttpLogger.logRequestBody(getClass(), "PUT", pBody);

        cz.msebera.android.httpclient.client.methods.HttpPut request = new cz.msebera.android.httpclient.client.methods.HttpPut(pUrl);
        // Same as POST: a null body or an encoding failure leaves the PUT without an entity.
        if (pBody != null) {
            try {
                request.setEntity(new cz.msebera.android.httpclient.entity.StringEntity(pBody, "text/plain", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                iM3Logger.e(this.getClass(), e);
            }
        }

        return this.httpRequest(request, pRequestProperties, pRequestBodyAsStream);
    }

    /**
     * Performs an HTTP DELETE request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link iM3HttpResponse iM3HttpResponse}.
     */
    @Override
    public iM3HttpResponse delete(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream) {
        iM3HttpLogger.logRequestUrl(getClass(), "DELETE", pUrl);
        iM3HttpLogger.logRequestHeaders(getClass(), "DELETE", pRequestProperties);

        cz.msebera.android.httpclient.client.methods.HttpDelete request = new cz.msebera.android.httpclient.client.methods.HttpDelete(pUrl);
        return this.httpRequest(request, pRequestProperties, pRequestBodyAsStream);
    }

    /*
     * PRIVATE METHOD
     */

    private iM3HttpResponse httpRequest(cz.msebera.android.httpclient.client.methods.HttpRequestBase pRequest, Map<String, String> pRequestProperties, boolean pSetResponseInputStream) {
        // Set request properties.
        if (pRequestProperties != null) {
            // addHeader appends rather than replaces, so each map entry becomes one more header on
            // the request.
            for (String key : pRequestProperties.keySet()) {
                pRequest.addHeader(key, pRequestProperties.get(key));
            }
        }

        // Created before the try block so that a failure still returns an object, marked with
        // ConnectionError.UNKNOWN instead of being null.
        iM3HttpResponse response = new iM3HttpResponse();

        try {
            // Attaches the shared params so the current user agent and timeouts apply to this
            // request.
            pRequest.setParams(this.mHttpParams);
            HttpResponse httpResponseObject = this.getHttpClient().execute(pRequest);
            // A response without an entity gets an empty stream. Both branches below can then read
            // or hand it on without a null check.
            InputStream responseInputStream = httpResponseObject.getEntity() != null ? httpResponseObject.getEntity().getContent() : new java.io.ByteArrayInputStream(new byte[0]);
            response.setStatusCode(httpResponseObject.getStatusLine().getStatusCode());
            response.setHeaderFields(httpResponseObject.getAllHeaders());

            // Log Response.
            iM3HttpLogger.logResponseStatus(getClass(), pRequest.getMethod(), httpResponseObject.getStatusLine().toString());
            iM3HttpLogger.logResponseHeaders(getClass(), pRequest.getMethod(), httpResponseObject.getAllHeaders());

            // In streaming mode the caller gets the stream unread, and the body is neither
            // buffered nor logged here.
            if (pSetResponseInputStream) {
                response.setInputStream(responseInputStream);
            } else {
                // Reads the whole body into memory before logging it, so large responses are held
                // fully as bytes.
                response.setRawBody(iM3NetHelper.convertInStreamToBytes(responseInputStream));
                iM3HttpLogger.logResponseBody(getClass(), pRequest.getMethod(), response.getBody());
            }
        } catch (Exception e) {
            iM3Logger.w(this.getClass(), e);
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
        }

        return response;
    }

    /*
     * DESTROY
     */

    @Override
    public void destroy() {
        // Does nothing if no request was ever made, because the client is built lazily. A close
        // failure is logged as a warning, not thrown.
        if (this.mHttpClient != null) {
            try {
                this.mHttpClient.close();
            } catch (IOException e) {
                iM3Logger.w(this.getClass(), e);
            }
        }
    }

    /*
     * DEFAULTS
     */

    @Override
    public iM3HttpResponse head(String pUrl) {
        // These shorter overloads forward null headers and false, so their responses always hold a
        // fully read body rather than a stream.
        return this.head(pUrl, null, false);
    }

    @Override
    public iM3HttpResponse head(String pUrl, Map<String, String> pRequestProperties) {
        return this.head(pUrl, pRequestProperties, false);
    }

    @Override
    public iM3HttpResponse get(String pUrl) {
        return this.get(pUrl, null, false);
    }

    @Override
    public iM3HttpResponse get(String pUrl, Map<String, String> pRequestProperties) {
        return this.get(pUrl, pRequestProperties, false);
    }

    @Override
    public iM3HttpResponse post(String pUrl, String pBody) {
        return this.post(pUrl, pBody, null, false);
    }

    @Override
    public iM3HttpResponse post(String pUrl, String pBody, Map<String, String> pRequestProperties) {
        return this.post(pUrl, pBody, pRequestProperties, false);
    }

    @Override
    public iM3HttpResponse put(String pUrl, String pBody) {
        return this.put(pUrl, pBody, null, false);
    }

    @Override
    public iM3HttpResponse put(String pUrl, String pBody, Map<String, String> pRequestProperties) {
        return this.put(pUrl, pBody, pRequestProperties, false);
    }

    @Override
    public iM3HttpResponse delete(String pUrl) {
        return this.delete(pUrl, null, false);
    }

    @Override
    public iM3HttpResponse delete(String pUrl, Map<String, String> pRequestProperties) {
        return this.delete(pUrl, pRequestProperties, false);
    }

}
