package com.selbetia.toolkit.network;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.selbetia.http.b.a.a_2;
import com.selbetia.http.b.c.k;
import com.selbetia.http.b.i;
import com.selbetia.http.conn.b.c;
import com.selbetia.http.conn.h;
import com.selbetia.http.g.d;
import com.selbetia.http.h.b.e;
import com.selbetia.http.h.b.j;
import com.selbetia.http.h.c.p;
import com.selbetia.http.h.c_2;
import com.selbetia.http.h.g_2;
import com.selbetia.http.k_2;
import com.selbetia.http.n.g;
import com.selbetia.http.s;
import com.selbetia.toolkit.ToolkitInfo;
import com.selbetia.toolkit.network.iM3HttpResponse.ConnectionError;
import com.selbetia.toolkit.utils.iM3NetHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * HttpAdapter that executes requests with a pool of HttpComponents HttpClient objects.
 */
public class iM3HttpComponentsClientAdapter implements iM3HttpAdapter {
    private static final Logger LOGGER                           = Logger.getLogger(iM3HttpComponentsClientAdapter.class.getName());
    private static final String VERSION                          = ToolkitInfo.getVersion() + ":" + d.a();

    /**
     * Timeout of 5 minutes for Pooled HttpComponents HttpClient objects
     */
    private static final long    POOLED_CLIENT_OBJECT_TIMEOUT    = 5 * 60 * 1000;
    private p    mHttpClientConnectionManager;

    private iM3HttpComponentsClientConfig                   mHttpComponentsClientConfig = null;

    private AtomicInteger                                   mHttpClientPoolId           = new AtomicInteger(0);
    private SparseArray<iM3HttpAdapterPoolMetaData> mHttpAdapters               = new SparseArray<iM3HttpAdapterPoolMetaData>();
    private a_2 mRequestConfig;

    /**
     * Create an HttpAdapter for HttpComponents clients
     */
    public iM3HttpComponentsClientAdapter() {
        this(new iM3HttpComponentsClientConfig());
    }

    /**
     * Create an Adapter for HttpComponents HttpClient's with a configuration
     * 
     * @param iM3HttpComponentsClientConfig config to pass into HttpComponents to build an
     *                                      HttpClient
     */
    public iM3HttpComponentsClientAdapter(iM3HttpComponentsClientConfig iM3HttpComponentsClientConfig) {
        LOGGER.info("iM3HttpComponentsClientAdapter constructed. " + VERSION);

        if (iM3HttpComponentsClientConfig == null) {
            LOGGER.warning("iM3HttpComponentsClientAdapter constructor param iM3HttpComponentsClientConfig is " + "null. The default configuration will be "
                    + "used.");
            mHttpComponentsClientConfig = new iM3HttpComponentsClientConfig();
        } else {
            mHttpComponentsClientConfig = iM3HttpComponentsClientConfig;
        }

        mRequestConfig = createRequestConfig();
    }

    /**
     * Util method for splitting things like https.protocols and https.cipherSuites
     * 
     * @param s String to split
     * @return A String array of the split param string. or null
     */
    private static String[] split(final String s) {
        return s == null || s.length() == 0 ? null : s.split(" *, *");
    }

    /**
     * Gets the next available iM3HttpAdapterPoolMetaData that is not in use.
     * 
     * @return iM3HttpAdapterPoolMetaData that is available
     */
    private synchronized iM3HttpAdapterPoolMetaData getHttpAdapterPoolMetaData() {
        LOGGER.info("HttpAdapter pool size = " + mHttpAdapters.size());
        logConnectionPoolStats();

        // Clean up connections when usage exceeds three quarters of the pool limit
        if (mHttpClientConnectionManager != null && mHttpClientConnectionManager.c() != null
                && mHttpClientConnectionManager.c().a() > (mHttpClientConnectionManager.c().c() - (mHttpClientConnectionManager.c().c() / 4))) {

            // close expired and idle connections
            mHttpClientConnectionManager.a();
            mHttpClientConnectionManager.a(30, TimeUnit.SECONDS);
        }

        if (mHttpComponentsClientConfig.getMaxConnections() < mHttpAdapters.size()) {
            long start = System.currentTimeMillis();

            // Remove any HttpClient that haven't been used for POOLED_CLIENT_OBJECT_TIMEOUT
            for (int i = 0; i < mHttpAdapters.size(); i++) {
                iM3HttpAdapterPoolMetaData adapter = mHttpAdapters.valueAt(i);

                if (!adapter.isInUse() && (start - POOLED_CLIENT_OBJECT_TIMEOUT) > adapter.getLastUsedTime()) {
                    new HttpClientPoolCloseTask(adapter.getHttpClient()).execute();
                    mHttpAdapters.remove(adapter.getId());
                    i--;

                    LOGGER.info("Removing Http Client with Id = " + adapter.getId());
                }
            }

            LOGGER.config("HttpAdapter pool reduction took " + (System.currentTimeMillis() - start) + "ms");
        }

        iM3HttpAdapterPoolMetaData httpAdapterPoolMetaData = getNextAvailableAdapter();

        // If there are none available then add one
        if (httpAdapterPoolMetaData == null) {
            int adapterId = mHttpClientPoolId.incrementAndGet();
            httpAdapterPoolMetaData = new iM3HttpAdapterPoolMetaData();
            httpAdapterPoolMetaData.setHttpClient((e) buildClient());
            httpAdapterPoolMetaData.setId(adapterId);

            LOGGER.info("Adding Http Client with Id = " + adapterId);
            mHttpAdapters.append(httpAdapterPoolMetaData.getId(), httpAdapterPoolMetaData);
        }

        // Mark the iM3HttpAdapterPoolMetaData in use
        httpAdapterPoolMetaData.setInUse(true);
        httpAdapterPoolMetaData.setLastUsedTime(System.currentTimeMillis());

        return httpAdapterPoolMetaData;
    }

    /**
     * Gets the next available iM3HttpAdapterPoolMetaData that is not in use.
     * 
     * @return iM3HttpAdapterPoolMetaData that is available.
     */
    private iM3HttpAdapterPoolMetaData getNextAvailableAdapter() {
        iM3HttpAdapterPoolMetaData poolAdapter = null;

        for (int i = 0; i < mHttpAdapters.size(); i++) {
            poolAdapter = mHttpAdapters.valueAt(i);

            if (!poolAdapter.isInUse()) {
                break;
            } else {
                poolAdapter = null;
            }
        }

        return poolAdapter;
    }

    /**
     * Release the iM3HttpAdapterPoolMetaData for re-use.
     * 
     * @param httpAdapter iM3HttpAdapterPoolMetaData to release
     */
    private void releaseHttpAdapterPoolMetaData(final iM3HttpAdapterPoolMetaData httpAdapter) {
        httpAdapter.setInUse(false);
    }

    /**
     * Build the CloseableHttpClient
     * 
     * @return CloseableHttpClient
     */
    private i buildClient() {
        LOGGER.fine("buildClient() -> Creating iM3HttpComponents HttpClient.");

        final j httpClientBuilder = j.a();

        setHttpClientBuilderWithConfigValues(httpClientBuilder);

        httpClientBuilder.a(createSSLSocketFactory());
        httpClientBuilder.a(createHttpClientConnectionManager());
        httpClientBuilder.a(createConnectionReuseStrategy());
        httpClientBuilder.a(createHttpClientKeepAliveStrategy());
        httpClientBuilder.a(a_2.a(mRequestConfig).a());

        return httpClientBuilder.d();
    }

    /**
     * This method sets up the HTTP Client with the configuration params set within the class.
     */
    private void setHttpClientBuilderWithConfigValues(final j httpClientBuilder) {

        if (mHttpComponentsClientConfig.getUseSystemProperties()) {
            httpClientBuilder.c();

            if (mHttpComponentsClientConfig.getUserAgent() == null) {
                mHttpComponentsClientConfig.setUserAgent(System.getProperty("http.agent"));
            }
        }

        if (mHttpComponentsClientConfig.getDisableAutomaticRetries()) {
            httpClientBuilder.b();
        }

        if (mHttpComponentsClientConfig.getUserAgent() == null) {
            mHttpComponentsClientConfig.setUserAgent(d.a());
        }

        httpClientBuilder.a(mHttpComponentsClientConfig.getUserAgent());
        httpClientBuilder.a(mHttpComponentsClientConfig.getTimeToLive(), TimeUnit.MILLISECONDS);

        httpClientBuilder.b(mHttpComponentsClientConfig.getMaxConnectionsPerRoute());
        httpClientBuilder.a(mHttpComponentsClientConfig.getMaxConnections());

        httpClientBuilder.a(mHttpComponentsClientConfig.getSSLContext());
        httpClientBuilder.a(mHttpComponentsClientConfig.getSSLSocketFactory());
    }

    /**
     * Create the HttpClientKeepAliveStrategy based on the iM3HttpComponentsClientConfig
     * 
     * @return HttpClientKeepAliveStrategy for HttpComponents
     */
    private com.selbetia.http.conn.b_2 createHttpClientKeepAliveStrategy() {
        com.selbetia.http.conn.b_2 retStrategy = null;

        if ((mHttpComponentsClientConfig.getUseSystemProperties() && getSystemPropertyKeepAlive()) || mHttpComponentsClientConfig.getKeepAlive()) {
            retStrategy = new com.selbetia.http.conn.b_2() {

                @Override
                public long getKeepAliveDuration(final s response, final com.selbetia.http.m.d context) {
                    if (mHttpComponentsClientConfig.getKeepAliveDuration() < 1) {
                        mHttpComponentsClientConfig.setKeepAliveDuration((int) POOLED_CLIENT_OBJECT_TIMEOUT);
                    }

                    return mHttpComponentsClientConfig.getKeepAliveDuration();
                }
            };
        }

        return retStrategy;
    }

    private a_2 createRequestConfig() {
        return a_2.r()
                .c(mHttpComponentsClientConfig.getConnectionTimeout())
                .b(mHttpComponentsClientConfig.getConnectionRequestTimeout())
                .d(mHttpComponentsClientConfig.getSoReadTimeout()).a();
    }
    /**
     * Create the ConnectionReuseStrategy based on the iM3HttpComponentsClientConfig
     * 
     * @return ConnectionReuseStrategy for HttpComponents
     */
    private com.selbetia.http.b_2 createConnectionReuseStrategy() {
        return (mHttpComponentsClientConfig.getUseSystemProperties() && getSystemPropertyKeepAlive())
                || mHttpComponentsClientConfig.getKeepAlive() ? c_2.a : g_2.a;
    }

    /**
     * Attempt to get status and log it.
     */
    private void logConnectionPoolStats() {
        if (mHttpClientConnectionManager == null) {
            LOGGER.finest("The connection pool is not created.");
        } else {
            if (mHttpClientConnectionManager.c() != null) {
                LOGGER.info("Http Connection Pool Stats: " + mHttpClientConnectionManager.c());
            }
        }
    }

    private com.selbetia.http.conn.b.b_2 createSSLSocketFactory() {
        if (mHttpComponentsClientConfig.getSSLSocketFactory() == null) {
            try {
                if (mHttpComponentsClientConfig.getSSLContext() == null) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                    mHttpComponentsClientConfig.setSSLContext(sslContext);
                }

                String[] supportedProtocols = mHttpComponentsClientConfig.getUseSystemProperties() ? split(System.getProperty("https.protocols")) : null;
                String[] supportedCipherSuites = mHttpComponentsClientConfig.getUseSystemProperties() ? split(System
                        .getProperty("https.cipherSuites")) : null;

                if (supportedProtocols == null) {
                    supportedProtocols = new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" };
                }

                mHttpComponentsClientConfig.setSSLSocketFactory(new com.selbetia.http.conn.ssl.d(mHttpComponentsClientConfig.getSSLContext(), supportedProtocols,
                        supportedCipherSuites, com.selbetia.http.conn.ssl.d.a()));
            } catch (KeyManagementException e) {
                LOGGER.severe(e.toString() + " when creating an SSLContext: " + e.getMessage());
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                LOGGER.severe(e.toString() + " when creating an SSLContext: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return mHttpComponentsClientConfig.getSSLSocketFactory();
    }

    /**
     * Create the HttpClientConnectionManager based on the iM3HttpComponentsClientConfig parameters or
     * SystemProperties if set.
     *
     * @return HttpClientConnectionManager to be used by an HttpClient.
     */
    private h createHttpClientConnectionManager() {
        createSSLSocketFactory();

        if (mHttpClientConnectionManager == null) {
            mHttpClientConnectionManager = new p(
                    com.selbetia.http.d.e.a().a("http", c.a())
                            .a("https", mHttpComponentsClientConfig.getSSLSocketFactory())
                            .b(), null, null, null, mHttpComponentsClientConfig.getTimeToLive(), TimeUnit.MILLISECONDS);

            // Read systemProperties for defaults if they are set. Then override with mHttpComponentsClientConfig.
            if (getSystemPropertyKeepAlive()) {
                String sysMaxConnections = System.getProperty("http.maxConnections", "5");
                int httpMaxConnections = 5; // Fallback when the property is not a number.
                try {
                    httpMaxConnections = Integer.parseInt(sysMaxConnections);
                } catch (NumberFormatException ex) {
                    // Keep the default value.
                }

                mHttpClientConnectionManager.b(httpMaxConnections);
                if (mHttpComponentsClientConfig.getMaxConnections() > httpMaxConnections) {
                    mHttpClientConnectionManager.a(mHttpComponentsClientConfig.getMaxConnections());
                } else {
                    mHttpClientConnectionManager.a(httpMaxConnections * 2);
                }
            }

            if (mHttpComponentsClientConfig.getMaxConnectionsPerRoute() > 0) {
                mHttpClientConnectionManager.b(mHttpComponentsClientConfig.getMaxConnectionsPerRoute());
            }
            
            if (mHttpComponentsClientConfig.getMaxConnections() > 0) {
                mHttpClientConnectionManager.a(mHttpComponentsClientConfig.getMaxConnections());
            }
        }

        return mHttpClientConnectionManager;
    }

    /**
     * Grab the system property for http keepAlive
     *
     * @return boolean for the systemProperty {@code http.keepAlive}
     */
    private boolean getSystemPropertyKeepAlive() {
        return "true".equalsIgnoreCase(System.getProperty("http.keepAlive", "true"));
    }

    /**
     * Calls an HTTP Method.
     *
     * @param httpRequest request to execute
     * @return iM3HttpResponse from the HTTP Call
     */
    private iM3HttpResponse httpRequest(final k httpRequest, final Map<String, String> headers,
            final boolean streamResponse) {

        LOGGER.entering(this.getClass().getSimpleName(), "httpRequest");

        LOGGER.config("Headers = " + headers);

        // set headers if passed in.
        if (headers != null) {
            for (String key : headers.keySet()) {
                httpRequest.b(key, headers.get(key));
            }
        }

        iM3HttpAdapterPoolMetaData poolMetaData = null;
        iM3HttpResponse iM3HttpResponse = new iM3HttpResponse();
        k_2 entity = null;

        try {
            httpRequest.a(a_2.a(mRequestConfig).a());

            LOGGER.config("httpRequest.getConfig = " + httpRequest.g_() + ", httpRequest = " + httpRequest.toString());

            poolMetaData = getHttpAdapterPoolMetaData();

            final s httpClientResponse = poolMetaData.getHttpClient().a(httpRequest);
            releaseHttpAdapterPoolMetaData(poolMetaData);
            // Already released; nothing left for the finally block to release
            poolMetaData = null;

            entity = httpClientResponse.b();
            InputStream inputStream = entity.f();

            iM3HttpResponse.setStatusCode(httpClientResponse.a().b());
            LOGGER.config("httpResponse status code = " + iM3HttpResponse.getStatusCode());

            iM3HttpResponse.setHeaderFields(httpClientResponse.d());
            LOGGER.config("httpResponse headers = " + iM3HttpResponse.getHeaderFields());

            if (streamResponse) {
                iM3HttpResponse.setInputStream(inputStream);
            } else {
                iM3HttpResponse.setRawBody(iM3NetHelper.convertInStreamToBytes(inputStream));
                LOGGER.config("httpResponse body = " + iM3HttpResponse.getBody());
            }
        } catch (Exception e) {
            LOGGER.severe(e.getLocalizedMessage());
            LOGGER.severe(e.toString());
            e.printStackTrace();

            iM3HttpResponse.setConnectionError(ConnectionError.UNKNOWN);
            iM3HttpResponse.setConnectionErrorMessage(e.getLocalizedMessage());
        } finally {
            try {
                if (!streamResponse && entity != null) {
                    g.a(entity);
                }
            } catch (IOException ex) {
                LOGGER.warning(ex.getLocalizedMessage());
            }

            if (poolMetaData != null) {
                releaseHttpAdapterPoolMetaData(poolMetaData);
            }
        }

        LOGGER.exiting(this.getClass().getSimpleName(), "httpRequest");

        return iM3HttpResponse;
    }

    /**
     * HttpClientPoolCloseTask
     */
    private class HttpClientPoolCloseTask extends AsyncTask<Void, Void, Void> {
        private e mCloseableHttpClient;

        public HttpClientPoolCloseTask() {}

        public HttpClientPoolCloseTask(final e closeableHttpClient) {
            mCloseableHttpClient = closeableHttpClient;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            if (mCloseableHttpClient != null) {
                closeHttpClient(mCloseableHttpClient);
            } else {
                while (mHttpAdapters.size() > 0) {
                    iM3HttpAdapterPoolMetaData adapter = mHttpAdapters.valueAt(0);
                    closeHttpClient(adapter.getHttpClient());
                    mHttpAdapters.remove(adapter.getId());
                }
            }

            return null;
        }

        private void closeHttpClient(final e closeableHttpClient) {
            if (closeableHttpClient != null) {
                try {
                    LOGGER.config("Closing CloseableHttpClient");
                    closeableHttpClient.close();
                } catch (IOException e) {
                    LOGGER.warning(e.getLocalizedMessage());
                }
            } else {
                LOGGER.warning("Http Client is null");
            }
        }
    }

    /**
     * iM3HttpAdapterPoolMetaData Class
     */
    private class iM3HttpAdapterPoolMetaData {
        private int                     mId;
        private e mHttpClient = null;
        private long                    mLastUsedTime;
        private boolean                 mInUse;

        public e getHttpClient() {
            return mHttpClient;
        }

        public void setHttpClient(final e closeableHttpClient) {
            mHttpClient = closeableHttpClient;
        }

        public long getLastUsedTime() {
            return mLastUsedTime;
        }

        public void setLastUsedTime(final long lastUsedTime) {
            mLastUsedTime = lastUsedTime;
        }

        public boolean isInUse() {
            return mInUse;
        }

        public void setInUse(final boolean inUse) {
            mInUse = inUse;
        }

        public int getId() {
            return mId;
        }

        public void setId(final int id) {
            mId = id;
        }
    }

    @Override
    public String getUserAgent() {
        return mHttpComponentsClientConfig.getUserAgent();
    }

    @Override
    public void setUserAgent(final String userAgent) {
        if (mHttpAdapters.size() == 0) {
            mHttpComponentsClientConfig.setUserAgent(userAgent);
        }
    }

    @Override
    public int getConnectionTimeout() {
        return mHttpComponentsClientConfig.getConnectionTimeout();
    }

    @Override
    public void setConnectionTimeout(final int millisecondsTimeout) {
        if (mHttpAdapters.size() == 0) {
            mHttpComponentsClientConfig.setConnectionTimeout(millisecondsTimeout);
        }
    }

    @Override
    public int getReadTimeout() {
        return mHttpComponentsClientConfig.getSoReadTimeout();
    }

    @Override
    public void setReadTimeout(final int millisecondsTimeout) {
        if (mHttpAdapters.size() == 0) {
            mHttpComponentsClientConfig.setSoReadTimeout(millisecondsTimeout);
        }
    }

    @Override
    public iM3HttpResponse head(final String urlString, final Map<String, String> headers,
            final boolean streamResponse) {
        final com.selbetia.http.b.c.h httpHead = new com.selbetia.http.b.c.h(urlString);
        return httpRequest(httpHead, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse get(final String urlString, final Map<String, String> headers, final boolean streamResponse) {
        final com.selbetia.http.b.c.g httpGet = new com.selbetia.http.b.c.g(urlString);
        return httpRequest(httpGet, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse post(final String urlString, final String body, final Map<String, String> headers,
            final boolean streamResponse) {
        com.selbetia.http.b.c.i httpPost = new com.selbetia.http.b.c.i(urlString);

        if (body != null) {
            try {
                httpPost.a(new com.selbetia.http.f.g(body));
            } catch (UnsupportedEncodingException e) {
                LOGGER.severe(e.getLocalizedMessage());
            }
        }

        return httpRequest(httpPost, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse put(final String urlString, final String body, final Map<String, String> headers,
            final boolean streamResponse) {
        com.selbetia.http.b.c.j httpPut = new com.selbetia.http.b.c.j(urlString);

        if (body != null) {
            try {
                httpPut.a(new com.selbetia.http.f.g(body));
            } catch (UnsupportedEncodingException e) {
                LOGGER.severe(e.getLocalizedMessage());
            }
        }

        return httpRequest(httpPut, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse delete(final String urlString, final Map<String, String> headers,
            final boolean streamResponse) {
        final com.selbetia.http.b.c.d httpDelete = new com.selbetia.http.b.c.d(urlString);
        return httpRequest(httpDelete, headers, streamResponse);
    }

    @Override
    public void destroy() {
        new HttpClientPoolCloseTask().execute();
    }

    @Override
    public iM3HttpResponse head(final String urlString) {
        return head(urlString, null, false);
    }

    @Override
    public iM3HttpResponse head(final String urlString, final Map<String, String> headers) {
        return head(urlString, headers, false);
    }

    @Override
    public iM3HttpResponse get(final String urlString) {
        return get(urlString, null, false);
    }

    @Override
    public iM3HttpResponse get(final String urlString, final Map<String, String> headers) {
        return get(urlString, headers, false);
    }

    @Override
    public iM3HttpResponse post(final String urlString, final String body) {
        return post(urlString, body, null, false);
    }

    @Override
    public iM3HttpResponse post(final String urlString, final String body, final Map<String, String> headers) {
        return post(urlString, body, headers, false);
    }

    @Override
    public iM3HttpResponse put(final String urlString, final String body) {
        return put(urlString, body, null, false);
    }

    @Override
    public iM3HttpResponse put(final String urlString, final String body, final Map<String, String> headers) {
        return put(urlString, body, headers, false);
    }

    @Override
    public iM3HttpResponse delete(final String urlString) {
        return delete(urlString, null, false);
    }

    @Override
    public iM3HttpResponse delete(final String urlString, final Map<String, String> headers) {
        return delete(urlString, headers, false);
    }
}
