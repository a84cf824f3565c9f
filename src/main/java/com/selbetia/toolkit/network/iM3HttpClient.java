package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * iM3HttpClient is a convenient way to easily send network requests and get their response.
 * All the methods are static so everything maintains the same state with the
 * {@link iM3HttpAdapter iM3HttpAdapter} specified in the init method.
 * Any implementation of {@link iM3HttpAdapter iM3HttpAdapter} can be plugged in
 * with {@link #init(iM3HttpAdapter) init}.
 */
public final class iM3HttpClient {

    /**
     * Built-in adapter choices for init(Adapter). Any other adapter can be supplied through
     * init(iM3HttpAdapter).
     */
    public enum Adapter {
        IM3_HTTP_COMPONENTS,
        APACHE,
        HTTPS_TLS,
        HTTP_URL_CONNECTION,
        NO_CONNECTION
    }

    /**
     * Only read when init(Adapter) creates the IM3_HTTP_COMPONENTS adapter.
     */
    private static iM3HttpComponentsClientConfig sHttpComponentsClientConfig;
    /**
     * The single adapter every static method uses. It is null before init and after destroy.
     */
    private static iM3HttpAdapter sAdapter;

    /**
     * Must be set before init(IM3_HTTP_COMPONENTS) to have any effect. Setting it later does not
     * change an adapter that already exists.
     */
    public static void setHttpComponentsClientConfig(iM3HttpComponentsClientConfig config) {
        sHttpComponentsClientConfig = config;
    }

    /**
     * This is the setup for init so you can easily use HttpClients.
     * You should call this in your Application class, so it lives
     * as a resource for the lifetime of the application.
     *
     * Try and use {@link #init(iM3HttpAdapter) init} so individuals who use
     * other HttpClients can easily manipulate them to work with
     * this library.
     *
     * @param pAdapter The type of adapter to be used.
     */
    public static void init(Adapter pAdapter) {
        // Only logs a warning; any earlier adapter is still replaced here without destroy being
        // called on it.
        checkWasDestroyCalled();

        // A null pAdapter throws NullPointerException when the switch runs.
        switch (pAdapter) {
            case HTTP_URL_CONNECTION:
                sAdapter = new iM3HttpUrlConnectionAdapter();
                break;
            case HTTPS_TLS:
                sAdapter = new iM3HttpsTlsConnectionAdapter();
                break;
            case IM3_HTTP_COMPONENTS:
                // Without a config set beforehand, a default config is used.
                if (sHttpComponentsClientConfig == null) {
                    sAdapter = new iM3HttpComponentsClientAdapter(new iM3HttpComponentsClientConfig());
                } else {
                    sAdapter = new iM3HttpComponentsClientAdapter(sHttpComponentsClientConfig);
                }
                break;
            case APACHE:
                sAdapter = new iM3ApacheHttpAdapter();
                break;
            case NO_CONNECTION:
                sAdapter = new iM3NoConnectionHttpAdapter();
                break;
        }
    }

    /**
     * Call this so you can init any implementation of the
     * {@link iM3HttpAdapter iM3HttpAdapter}. This is very handy
     * so other individuals or 3rd party libraries can easily
     * use other HTTP implementations by extending this abstraction.
     *
     * @param pAdapter The HttpAdapter to be used.
     */
    public static void init(iM3HttpAdapter pAdapter) {
        checkWasDestroyCalled();
        // Null is accepted here. Any later call then throws IllegalStateException.
        sAdapter = pAdapter;
    }

    /**
     * Logs an error if the previous adapter was not destroyed before init is called again.
     */
    private static void checkWasDestroyCalled() {
        // A warning only, not an exception, so calling init twice still works.
        if (sAdapter != null) {
            iM3Logger.e(iM3HttpAdapter.TAG, "Previous HttpAdapter has not been destroyed.");
        }
    }

    /**
     * Every public method except init and destroy calls this check first.
     */
    private static void checkWasInitCalled() {
        if (sAdapter == null) {
            throw new IllegalStateException("init(iM3HttpAdapter) must be called before any other iM3HttpClient methods.");
        }
    }

    /**
     * Call this method when you no longer need iM3HttpClient the implementations
     * of the iM3HttpAdapter depend on this. Example: {@link iM3HttpComponentsClientAdapter#destroy() iM3HttpComponentsClientAdapter.destroy}.
     */
    public static void destroy() {
        // Safe to call more than once; once the adapter is cleared, later calls do nothing.
        if (sAdapter != null) {
            sAdapter.destroy();
            sAdapter = null;
        }
    }

    /*
     * ADAPTER
     */

    public static String getUserAgent() {
        checkWasInitCalled();
        return sAdapter.getUserAgent();
    }

    public static void setUserAgent(String pUserAgent) {
        checkWasInitCalled();
        sAdapter.setUserAgent(pUserAgent);
    }

    public static int getConnectionTimeout() {
        checkWasInitCalled();
        return sAdapter.getConnectionTimeout();
    }

    public static void setConnectionTimeout(int pTimeout) {
        checkWasInitCalled();
        sAdapter.setConnectionTimeout(pTimeout);
    }

    public static int getReadTimeout() {
        checkWasInitCalled();
        return sAdapter.getReadTimeout();
    }

    public static void setReadTimeout(int pTimeout) {
        checkWasInitCalled();
        sAdapter.setReadTimeout(pTimeout);
    }

    /*
     * HEAD
     */

    public static iM3HttpResponse head(String pUrl) {
        checkWasInitCalled();
        return sAdapter.head(pUrl, null, false);
    }

    public static iM3HttpResponse head(String pUrl, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.head(pUrl, pRequestProperties, false);
    }

    /*
     * GET
     */

    public static iM3HttpResponse get(String pUrl) {
        checkWasInitCalled();
        return sAdapter.get(pUrl, null, false);
    }

    /**
     * The ContentType overloads set both Accept and Content-Type to the same value, even for verbs
     * that send no body.
     */
    public static iM3HttpResponse get(String pUrl, ContentType pContentType) {
        checkWasInitCalled();
        return sAdapter.get(pUrl, addContentTypeHeaders(null, pContentType), false);
    }

    public static iM3HttpResponse get(String pUrl, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.get(pUrl, pRequestProperties, false);
    }

    public static iM3HttpResponse get(String pUrl, ContentType pContentType, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.get(pUrl, addContentTypeHeaders(pRequestProperties, pContentType), false);
    }

    public static iM3HttpResponse get(String pUrl, Map<String, String> pRequestProperties, boolean pRequestBodyAsStream) {
        checkWasInitCalled();
        return sAdapter.get(pUrl, pRequestProperties, pRequestBodyAsStream);
    }

    /*
     * POST
     */

    public static iM3HttpResponse post(String pUrl, String pBody) {
        checkWasInitCalled();
        return sAdapter.post(pUrl, pBody, null, false);
    }

    public static iM3HttpResponse post(String pUrl, String pBody, ContentType pContentType) {
        checkWasInitCalled();
        return sAdapter.post(pUrl, pBody, addContentTypeHeaders(null, pContentType), false);
    }

    public static iM3HttpResponse post(String pUrl, String pBody, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.post(pUrl, pBody, pRequestProperties, false);
    }

    public static iM3HttpResponse post(String pUrl, String pBody, ContentType pContentType, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.post(pUrl, pBody, addContentTypeHeaders(pRequestProperties, pContentType), false);
    }

    /*
     * PUT
     */

    public static iM3HttpResponse put(String pUrl, String pBody) {
        checkWasInitCalled();
        return sAdapter.put(pUrl, pBody, null, false);
    }

    public static iM3HttpResponse put(String pUrl, String pBody, ContentType pContentType) {
        checkWasInitCalled();
        return sAdapter.put(pUrl, pBody, addContentTypeHeaders(null, pContentType), false);
    }

    public static iM3HttpResponse put(String pUrl, String pBody, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.put(pUrl, pBody, pRequestProperties, false);
    }

    public static iM3HttpResponse put(String pUrl, String pBody, ContentType pContentType, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.put(pUrl, pBody, addContentTypeHeaders(pRequestProperties, pContentType), false);
    }

    /*
     * DELETE
     */

    public static iM3HttpResponse delete(String pUrl) {
        checkWasInitCalled();
        return sAdapter.delete(pUrl, null, false);
    }

    public static iM3HttpResponse delete(String pUrl, ContentType pContentType) {
        checkWasInitCalled();
        return sAdapter.delete(pUrl, addContentTypeHeaders(null, pContentType), false);
    }

    public static iM3HttpResponse delete(String pUrl, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.delete(pUrl, pRequestProperties, false);
    }

    public static iM3HttpResponse delete(String pUrl, ContentType pContentType, Map<String, String> pRequestProperties) {
        checkWasInitCalled();
        return sAdapter.delete(pUrl, addContentTypeHeaders(pRequestProperties, pContentType), false);
    }

    /*
     * UTILITY
     */

    private static Map<String, String> addContentTypeHeaders(Map<String, String> pRequestProperties, ContentType pContentType) {
        // The caller's map is changed in place. Any existing Accept or Content-Type entry is
        // overwritten. A null pContentType throws NullPointerException.
        if (pRequestProperties == null) pRequestProperties = new HashMap<>();

        pRequestProperties.put("Accept", pContentType.getValue());
        pRequestProperties.put("Content-Type", pContentType.getValue());

        return pRequestProperties;
    }

}
