package com.selbetia.toolkit.network;

import java.util.Map;

/**
 * This interface defines the outer shell that any specific adapter (implementation) must adhere
 * to in order to operate with the
 * {@link com.selbetia.toolkit.network.iM3HttpClient iM3HttpClient}.
 * We have implemented several versions of this interface known of: {@link com.selbetia.toolkit.network.iM3HttpComponentsClientAdapter iM3HttpComponentsClientAdapter},
 * {@link com.selbetia.toolkit.network.iM3ApacheHttpAdapter iM3ApacheHttpAdapter} and
 * {@link com.selbetia.toolkit.network.iM3HttpUrlConnectionAdapter iM3HttpUrlConnectionAdapter}.
 */
public interface iM3HttpAdapter {

    /**
     * All adapters log under this tag. It is the simple name of iM3HttpClient, not the name of the
     * adapter, so every adapter's log lines appear under "iM3HttpClient". In the overloads that
     * take a stream flag, true leaves the response body unread for the caller. HEAD responses
     * carry no body under HTTP, so the flag changes little there.
     */
    public final static String TAG = iM3HttpClient.class.getSimpleName();

    /*
     * CONFIG
     */

    /**
     * Returns the connection user agent.
     *
     * @return the user agent as a String.
     */
    String getUserAgent();

    /**
     * Sets the user agent for the connection.
     *
     * @param pUserAgent the user agent as a String.
     */
    void setUserAgent(String pUserAgent);

    /**
     * Returns the connection time out in milliseconds.
     *
     * @return the connection time out in milliseconds.
     */
    int getConnectionTimeout();

    /**
     * Sets the connection time out in milliseconds.
     *
     * @param pTimeout the connection time out in milliseconds.
     */
    void setConnectionTimeout(int pTimeout);

    /**
     * Returns the connection read time out in milliseconds.
     *
     * @return the connection read time out in milliseconds.
     */
    int getReadTimeout();

    /**
     * Sets the connection read time out in milliseconds.
     *
     * @param pTimeout the connection read time out in milliseconds.
     */
    void setReadTimeout(int pTimeout);

    /*
     * HEAD
     */

    /**
     * Performs an HTTP HEAD request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse head(String pUrl);

    /**
     * Performs an HTTP HEAD request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse head(String pUrl, Map<String, String> pRequestProperties);

    /**
     * Performs an HTTP HEAD request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     * <p>
     * This method has the ability to only return the requestBody of the response as InputStream.
     * </p>
     * <p>
     * I.e. If this method is called like this:
     * <pre>
     * <code>
     * adapter.head("https://someUrlThatHasAnAwesomeImageResponseBody", null, true);
     * </code>
     * </pre>
     * Your only concern will be getting the InputStream from iM3HttpResponse#getInputStream().
     * </p>
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse head(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream);

    /*
     * GET
     */

    /**
     * Performs an HTTP GET request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse get(String pUrl);

    /**
     * Performs an HTTP GET request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse get(String pUrl, Map<String, String> pRequestProperties);

    /**
     * Performs an HTTP GET request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     * <p>
     * This method has the ability to only return the requestBody of the response as InputStream.
     * </p>
     * <p>
     * I.e. If this method is called like this:
     * <pre>
     * <code>
     * adapter.get("https://someUrlThatHasAnAwesomeImageResponseBody", null, true);
     * </code>
     * </pre>
     * Your only concern will be getting the InputStream from iM3HttpResponse#getInputStream().
     * </p>
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse get(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream);

    /*
     * POST
     */

    /**
     * Performs an HTTP POST request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse post(String pUrl, String pBody);

    /**
     * Performs an HTTP POST request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse post(String pUrl, String pBody, Map<String, String> pRequestProperties);

    /**
     * Performs an HTTP POST request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     * <p>
     * This method has the ability to only return the requestBody of the response as InputStream.
     * </p>
     * <p>
     * I.e. If this method is called like this:
     * <pre>
     * <code>
     * adapter.post("https://someUrlThatHasAnAwesomeImageResponseBody", body, null, true);
     * </code>
     * </pre>
     * Your only concern will be getting the InputStream from iM3HttpResponse#getInputStream().
     * </p>
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse post(String pUrl, String pBody, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream);

    /*
     * PUT
     */

    /**
     * Performs an HTTP PUT request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse put(String pUrl, String pBody);

    /**
     * Performs an HTTP PUT request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse put(String pUrl, String pBody, Map<String, String> pRequestProperties);

    /**
     * Performs an HTTP PUT request to the specified {@code url} using the given {@code content}.
     * Additional HTTP headers can be set with the {@code requestProperties} parameter.
     * <p>
     * This method has the ability to only return the requestBody of the response as InputStream.
     * </p>
     * <p>
     * I.e. If this method is called like this:
     * <pre>
     * <code>
     * adapter.put("https://someUrlThatHasAnAwesomeImageResponseBody", body, null, true);
     * </code>
     * </pre>
     * Your only concern will be getting the InputStream from iM3HttpResponse#getInputStream().
     * </p>
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse put(String pUrl, String pBody, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream);

    /*
     * DELETE
     */

    /**
     * Performs an HTTP DELETE request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse delete(String pUrl);

    /**
     * Performs an HTTP DELETE request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse delete(String pUrl, Map<String, String> pRequestProperties);

    /**
     * Performs an HTTP DELETE request to the specified {@code url}. Additional HTTP headers can be
     * set with the {@code requestProperties} parameter.
     * <p>
     * This method has the ability to only return the requestBody of the response as InputStream.
     * </p>
     * <p>
     * I.e. If this method is called like this:
     * <pre>
     * <code>
     * adapter.delete("https://someUrlThatHasAnAwesomeImageResponseBody", null, true);
     * </code>
     * </pre>
     * Your only concern will be getting the InputStream from iM3HttpResponse#getInputStream().
     * </p>
     *
     * @return an instance of {@link com.selbetia.toolkit.network.iM3HttpResponse iM3HttpResponse}.
     */
    iM3HttpResponse delete(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream);

    /*
     * DESTROY
     */

    /**
     * Perform any memory cleaning.
     */
    void destroy();

}
