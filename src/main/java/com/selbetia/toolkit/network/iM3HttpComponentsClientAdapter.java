/*
 * Runs HTTP requests through a pool of HttpComponents clients that all share one lazily created
 * pooling connection manager, so clients are cheap handles and the sockets live in a single pool.
 * Each public verb method builds a request and passes it to httpRequest, which takes an idle pool
 * entry (or builds a new client), executes, releases the entry, and copies status, headers and
 * body or stream into an iM3HttpResponse. Client settings come from one
 * iM3HttpComponentsClientConfig; the first build fills in its user agent, SSL context and socket
 * factory, and later builds reuse them. The connection manager, pool map and id counter are shared
 * by every client. destroy closes all clients and shuts the manager down on a background task.
 */
package com.selbetia.toolkit.network;

import android.os.AsyncTask;
import android.util.SparseArray;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.conn.HttpClientConnectionManager;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.DefaultConnectionReuseStrategy;
import cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.util.EntityUtils;
import cz.msebera.android.httpclient.util.VersionInfo;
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
    /**
     * Toolkit version joined to the library's user agent by a colon; it appears only in the
     * construction log line.
     */
    private static final String VERSION                          = ToolkitInfo.getVersion() + ":" + getDefaultUserAgent();

    /**
     * Timeout of 5 minutes for Pooled HttpComponents HttpClient objects
     */
    private static final long    POOLED_CLIENT_OBJECT_TIMEOUT    = 5 * 60 * 1000;
    /**
     * Created once by createHttpClientConnectionManager and handed to every client built
     * afterwards; stays null until the first client is built, which the null checks in the pool
     * and logging code rely on.
     */
    private PoolingHttpClientConnectionManager    mHttpClientConnectionManager;

    private iM3HttpComponentsClientConfig                   mHttpComponentsClientConfig = null;

    /**
     * Ids come from incrementAndGet, so the first client gets 1 and ids only grow; this lets each
     * new entry be appended at the end of the key-ordered array.
     */
    private AtomicInteger                                   mHttpClientPoolId           = new AtomicInteger(0);
    /**
     * Pool entries keyed by their id; entries are added and removed only inside the synchronized
     * getHttpAdapterPoolMetaData and by the close task.
     */
    private SparseArray<iM3HttpAdapterPoolMetaData> mHttpAdapters               = new SparseArray<iM3HttpAdapterPoolMetaData>();
    /**
     * Built once, in the constructor, from the timeouts in the config at that moment; each client
     * and each request gets a copy of it.
     */
    private RequestConfig mRequestConfig;

    /**
     * Create an HttpAdapter for HttpComponents clients
     */
    public iM3HttpComponentsClientAdapter() {
        // Delegates with a new default config, so both constructors end with a non-null config and
        // a built request config.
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

        // A null config is replaced with a default one, so the rest of the class never has to
        // check mHttpComponentsClientConfig for null.
        if (iM3HttpComponentsClientConfig == null) {
            LOGGER.warning("iM3HttpComponentsClientAdapter constructor param iM3HttpComponentsClientConfig is " + "null. The default configuration will be "
                    + "used.");
            mHttpComponentsClientConfig = new iM3HttpComponentsClientConfig();
        } else {
            mHttpComponentsClientConfig = iM3HttpComponentsClientConfig;
        }

        // Must run after the config is set, because the timeouts are read from it.
        mRequestConfig = createRequestConfig();
    }

    /**
     * Util method for splitting things like https.protocols and https.cipherSuites
     * 
     * @param s String to split
     * @return A String array of the split param string. or null
     */
    private static String[] split(final String s) {
        // Splits on commas and swallows spaces around them, so "TLSv1.2 , TLSv1.1" gives
        // {"TLSv1.2", "TLSv1.1"}. Null or empty input gives null, which callers treat as "property
        // not set" and fall back to their own default.
        return s == null || s.length() == 0 ? null : s.split(" *, *");
    }

    /**
     * The user agent HttpClient gives itself, e.g. "Apache-HttpClient/4.5.8 (Java/17)".
     */
    private static String getDefaultUserAgent() {
        return VersionInfo.getUserAgent("Apache-HttpClient", "cz.msebera.android.httpclient.client", HttpClientBuilder.class);
    }

    /**
     * Gets the next available iM3HttpAdapterPoolMetaData that is not in use.
     * 
     * @return iM3HttpAdapterPoolMetaData that is available
     */
    private synchronized iM3HttpAdapterPoolMetaData getHttpAdapterPoolMetaData() {
        // Synchronized so two callers cannot take the same idle entry or both grow the pool at
        // once. It first trims the connection pool, then the client pool, then returns an entry
        // already marked in use. The caller must hand it back through
        // releaseHttpAdapterPoolMetaData, or it stays busy and is never reused or removed.
        LOGGER.info("HttpAdapter pool size = " + mHttpAdapters.size());
        logConnectionPoolStats();

        // Clean up connections when usage exceeds three quarters of the pool limit
        if (mHttpClientConnectionManager != null && mHttpClientConnectionManager.getTotalStats() != null
                && mHttpClientConnectionManager.getTotalStats().getLeased() > (mHttpClientConnectionManager.getTotalStats().getMax() - (mHttpClientConnectionManager.getTotalStats().getMax() / 4))) {

            // close expired and idle connections
            mHttpClientConnectionManager.closeExpiredConnections();
            // Reached only when leased connections exceed max minus a quarter of max, using
            // integer division: with max 20 that means more than 15 leased, with max 10 more than
            // 8. Expired connections go first, then any idle for over 30 seconds.
            mHttpClientConnectionManager.closeIdleConnections(30, TimeUnit.SECONDS);
        }

        // Client entries are trimmed only once there are more of them than the configured maximum
        // connection count; below that limit idle clients are kept however old they are.
        if (mHttpComponentsClientConfig.getMaxConnections() < mHttpAdapters.size()) {
            long start = System.currentTimeMillis();

            // Remove any HttpClient that haven't been used for POOLED_CLIENT_OBJECT_TIMEOUT
            for (int i = 0; i < mHttpAdapters.size(); i++) {
                iM3HttpAdapterPoolMetaData adapter = mHttpAdapters.valueAt(i);

                // An entry is removed only if it is not in use and was last handed out more than
                // 300000 ms (five minutes) before start. lastUsedTime is set on acquire and not on
                // release, so the age counts from when the client was taken.
                if (!adapter.isInUse() && (start - POOLED_CLIENT_OBJECT_TIMEOUT) > adapter.getLastUsedTime()) {
                    // Closing runs on an AsyncTask, so a slow close does not hold up the lock or
                    // the request in progress. Because the connection manager is marked shared,
                    // closing one client leaves the common pool running.
                    new HttpClientPoolCloseTask(adapter.getHttpClient()).execute();
                    mHttpAdapters.remove(adapter.getId());
                    // Removing the entry shifts later entries down one index, so the index is
                    // stepped back to look at the same slot again.
                    i--;

                    LOGGER.info("Removing Http Client with Id = " + adapter.getId());
                }
            }

            LOGGER.config("HttpAdapter pool reduction took " + (System.currentTimeMillis() - start) + "ms");
        }

        // Returns the first idle entry in id order, or null if every entry is busy or the pool is
        // empty.
        iM3HttpAdapterPoolMetaData httpAdapterPoolMetaData = getNextAvailableAdapter();

        // If there are none available then add one
        if (httpAdapterPoolMetaData == null) {
            int adapterId = mHttpClientPoolId.incrementAndGet();
            httpAdapterPoolMetaData = new iM3HttpAdapterPoolMetaData();
            // HttpClientBuilder.build returns a CloseableHttpClient, so the cast holds for
            // anything buildClient returns.
            httpAdapterPoolMetaData.setHttpClient((CloseableHttpClient) buildClient());
            httpAdapterPoolMetaData.setId(adapterId);

            LOGGER.info("Adding Http Client with Id = " + adapterId);
            // append suits this array because the new id is always larger than every existing key.
            mHttpAdapters.append(httpAdapterPoolMetaData.getId(), httpAdapterPoolMetaData);
        }

        // Mark the iM3HttpAdapterPoolMetaData in use
        httpAdapterPoolMetaData.setInUse(true);
        // Marking in use and stamping the time both happen under the lock, before the entry leaves
        // this method.
        httpAdapterPoolMetaData.setLastUsedTime(System.currentTimeMillis());

        return httpAdapterPoolMetaData;
    }

    /**
     * Gets the next available iM3HttpAdapterPoolMetaData that is not in use.
     * 
     * @return iM3HttpAdapterPoolMetaData that is available.
     */
    private iM3HttpAdapterPoolMetaData getNextAvailableAdapter() {
        // Not synchronized itself; it is only called from getHttpAdapterPoolMetaData, which holds
        // the lock while scanning.
        iM3HttpAdapterPoolMetaData poolAdapter = null;

        for (int i = 0; i < mHttpAdapters.size(); i++) {
            poolAdapter = mHttpAdapters.valueAt(i);

            if (!poolAdapter.isInUse()) {
                break;
            } else {
                // Reset so that if the loop runs out with every entry busy, the method returns
                // null rather than the last entry it looked at.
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
        // Only clears the flag; lastUsedTime is left at the acquire time, which is what the
        // five-minute removal check measures from.
        httpAdapter.setInUse(false);
    }

    /**
     * Build the CloseableHttpClient
     * 
     * @return CloseableHttpClient
     */
    private HttpClient buildClient() {
        LOGGER.fine("buildClient() -> Creating iM3HttpComponents HttpClient.");

        final HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        // Config values go on first; the SSL socket factory set by the next call then replaces the
        // one copied from the config, though both refer to the same cached factory once
        // createSSLSocketFactory has run.
        setHttpClientBuilderWithConfigValues(httpClientBuilder);

        httpClientBuilder.setSSLSocketFactory(createSSLSocketFactory());
        // Every client gets the same manager, so pool size limits and socket factories take effect
        // through it and not through the builder's own per-client settings.
        httpClientBuilder.setConnectionManager(createHttpClientConnectionManager());
        // Shared means closing this client does not shut the manager down; only the destroy path
        // shuts it down explicitly.
        httpClientBuilder.setConnectionManagerShared(true);
        httpClientBuilder.setConnectionReuseStrategy(createConnectionReuseStrategy());
        httpClientBuilder.setKeepAliveStrategy(createHttpClientKeepAliveStrategy());
        // A copy is given so that clients never hold the adapter's own RequestConfig object.
        httpClientBuilder.setDefaultRequestConfig(RequestConfig.copy(mRequestConfig).build());

        return httpClientBuilder.build();
    }

    /**
     * This method sets up the HTTP Client with the configuration params set within the class.
     */
    private void setHttpClientBuilderWithConfigValues(final HttpClientBuilder httpClientBuilder) {

        // When system properties are on, the builder reads proxy and related JVM settings, and
        // http.agent is the first choice for the user agent.
        if (mHttpComponentsClientConfig.getUseSystemProperties()) {
            httpClientBuilder.useSystemProperties();

            if (mHttpComponentsClientConfig.getUserAgent() == null) {
                // The value is written back into the config, so the first client built fixes the
                // user agent for all later ones and for getUserAgent.
                mHttpComponentsClientConfig.setUserAgent(System.getProperty("http.agent"));
            }
        }

        if (mHttpComponentsClientConfig.getDisableAutomaticRetries()) {
            httpClientBuilder.disableAutomaticRetries();
        }

        if (mHttpComponentsClientConfig.getUserAgent() == null) {
            // Fallback when no user agent was set and http.agent gave none.
            mHttpComponentsClientConfig.setUserAgent(getDefaultUserAgent());
        }

        httpClientBuilder.setUserAgent(mHttpComponentsClientConfig.getUserAgent());
        // Time to live is taken in milliseconds, matching the unit passed to the connection
        // manager constructor.
        httpClientBuilder.setConnectionTimeToLive(mHttpComponentsClientConfig.getTimeToLive(), TimeUnit.MILLISECONDS);

        httpClientBuilder.setMaxConnPerRoute(mHttpComponentsClientConfig.getMaxConnectionsPerRoute());
        httpClientBuilder.setMaxConnTotal(mHttpComponentsClientConfig.getMaxConnections());

        httpClientBuilder.setSSLContext(mHttpComponentsClientConfig.getSSLContext());
        httpClientBuilder.setSSLSocketFactory(mHttpComponentsClientConfig.getSSLSocketFactory());
    }

    /**
     * Create the HttpClientKeepAliveStrategy based on the iM3HttpComponentsClientConfig
     * 
     * @return HttpClientKeepAliveStrategy for HttpComponents
     */
    private cz.msebera.android.httpclient.conn.ConnectionKeepAliveStrategy createHttpClientKeepAliveStrategy() {
        // Keep-alive is on when the config asks for it, or when system properties are in use and
        // http.keepAlive is true or absent. Otherwise null is returned and the builder keeps its
        // own strategy.
        cz.msebera.android.httpclient.conn.ConnectionKeepAliveStrategy retStrategy = null;

        if ((mHttpComponentsClientConfig.getUseSystemProperties() && getSystemPropertyKeepAlive()) || mHttpComponentsClientConfig.getKeepAlive()) {
            retStrategy = new cz.msebera.android.httpclient.conn.ConnectionKeepAliveStrategy() {

                // Ignores the response and context: every connection is kept for the configured
                // duration whatever the server sends.
                @Override
                public long getKeepAliveDuration(final HttpResponse response, final cz.msebera.android.httpclient.protocol.HttpContext context) {
                    if (mHttpComponentsClientConfig.getKeepAliveDuration() < 1) {
                        // A value below 1 is replaced once with 300000 ms and stored in the
                        // config, so later calls return the stored value straight away.
                        mHttpComponentsClientConfig.setKeepAliveDuration((int) POOLED_CLIENT_OBJECT_TIMEOUT);
                    }

                    return mHttpComponentsClientConfig.getKeepAliveDuration();
                }
            };
        }

        return retStrategy;
    }

    /**
     * Carries three timeouts from the config: connect, waiting for a pooled connection, and socket
     * read.
     */
    private RequestConfig createRequestConfig() {
        return RequestConfig.custom()
                .setConnectTimeout(mHttpComponentsClientConfig.getConnectionTimeout())
                .setConnectionRequestTimeout(mHttpComponentsClientConfig.getConnectionRequestTimeout())
                .setSocketTimeout(mHttpComponentsClientConfig.getSoReadTimeout()).build();
    }
    /**
     * Create the ConnectionReuseStrategy based on the iM3HttpComponentsClientConfig
     * 
     * @return ConnectionReuseStrategy for HttpComponents
     */
    private cz.msebera.android.httpclient.ConnectionReuseStrategy createConnectionReuseStrategy() {
        // Uses the same condition as the keep-alive strategy, so keep-alive and connection reuse
        // are always on or off together; with NoConnectionReuseStrategy each connection is closed
        // after its exchange.
        return (mHttpComponentsClientConfig.getUseSystemProperties() && getSystemPropertyKeepAlive())
                || mHttpComponentsClientConfig.getKeepAlive() ? DefaultConnectionReuseStrategy.INSTANCE : NoConnectionReuseStrategy.INSTANCE;
    }

    /**
     * Attempt to get status and log it.
     */
    private void logConnectionPoolStats() {
        // Also called before the first client exists, which is why the null manager case only logs
        // at the finest level.
        if (mHttpClientConnectionManager == null) {
            LOGGER.finest("The connection pool is not created.");
        } else {
            if (mHttpClientConnectionManager.getTotalStats() != null) {
                LOGGER.info("Http Connection Pool Stats: " + mHttpClientConnectionManager.getTotalStats());
            }
        }
    }

    /**
     * Builds the HTTPS socket factory only once and caches it in the config, so every client and
     * the connection manager's registry share the same factory.
     */
    private cz.msebera.android.httpclient.conn.socket.LayeredConnectionSocketFactory createSSLSocketFactory() {
        if (mHttpComponentsClientConfig.getSSLSocketFactory() == null) {
            try {
                if (mHttpComponentsClientConfig.getSSLContext() == null) {
                    // init with three nulls uses the default key managers, trust managers and
                    // random source of the installed security provider.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                    mHttpComponentsClientConfig.setSSLContext(sslContext);
                }

                // Protocols and cipher suites are read from https.protocols and https.cipherSuites
                // only when system properties are enabled; otherwise both stay null.
                String[] supportedProtocols = mHttpComponentsClientConfig.getUseSystemProperties() ? split(System.getProperty("https.protocols")) : null;
                String[] supportedCipherSuites = mHttpComponentsClientConfig.getUseSystemProperties() ? split(System
                        .getProperty("https.cipherSuites")) : null;

                if (supportedProtocols == null) {
                    // Used when the property is absent, empty, or not consulted. Cipher suites
                    // have no such fallback; a null array leaves the choice to the socket
                    // factory's default.
                    supportedProtocols = new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" };
                }

                mHttpComponentsClientConfig.setSSLSocketFactory(new cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory(mHttpComponentsClientConfig.getSSLContext(), supportedProtocols,
                        supportedCipherSuites, cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
            } catch (KeyManagementException e) {
                // On either failure nothing is stored, so the method returns whatever factory the
                // config held, which is null here.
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
    private HttpClientConnectionManager createHttpClientConnectionManager() {
        // Called first so the config's SSL socket factory is set before the https entry of the
        // registry below reads it.
        createSSLSocketFactory();

        // Only the first call builds the manager; later calls return it as is, so changes made to
        // the config afterwards do not reach the pool.
        if (mHttpClientConnectionManager == null) {
            // The three nulls select the library's default connection factory, scheme port
            // resolver and DNS resolver; the last two arguments give each connection a time to
            // live in milliseconds.
            mHttpClientConnectionManager = new PoolingHttpClientConnectionManager(
                    cz.msebera.android.httpclient.config.RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", mHttpComponentsClientConfig.getSSLSocketFactory())
                            .build(), null, null, null, mHttpComponentsClientConfig.getTimeToLive(), TimeUnit.MILLISECONDS);

            // Read systemProperties for defaults if they are set. Then override with mHttpComponentsClientConfig.
            if (getSystemPropertyKeepAlive()) {
                // Read whenever http.keepAlive is true or absent, even if the config does not use
                // system properties.
                String sysMaxConnections = System.getProperty("http.maxConnections", "5");
                int httpMaxConnections = 5; // Fallback when the property is not a number.
                try {
                    httpMaxConnections = Integer.parseInt(sysMaxConnections);
                } catch (NumberFormatException ex) {
                    // Keep the default value.
                }

                // Example: http.maxConnections "8" with a config maximum of 10 gives 8 per route
                // and 10 in total; with a config maximum of 4 the total becomes 16, twice the
                // property value.
                mHttpClientConnectionManager.setDefaultMaxPerRoute(httpMaxConnections);
                if (mHttpComponentsClientConfig.getMaxConnections() > httpMaxConnections) {
                    mHttpClientConnectionManager.setMaxTotal(mHttpComponentsClientConfig.getMaxConnections());
                } else {
                    mHttpClientConnectionManager.setMaxTotal(httpMaxConnections * 2);
                }
            }

            // Positive config values always win over the values taken from system properties, so
            // those survive only when the config values are zero or negative.
            if (mHttpComponentsClientConfig.getMaxConnectionsPerRoute() > 0) {
                mHttpClientConnectionManager.setDefaultMaxPerRoute(mHttpComponentsClientConfig.getMaxConnectionsPerRoute());
            }
            
            if (mHttpComponentsClientConfig.getMaxConnections() > 0) {
                mHttpClientConnectionManager.setMaxTotal(mHttpComponentsClientConfig.getMaxConnections());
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
        // An absent property counts as true, and the comparison ignores case, so "TRUE" also
        // enables keep-alive.
        return "true".equalsIgnoreCase(System.getProperty("http.keepAlive", "true"));
    }

    /**
     * Calls an HTTP Method.
     *
     * @param httpRequest request to execute
     * @return iM3HttpResponse from the HTTP Call
     */
    private iM3HttpResponse httpRequest(final HttpRequestBase httpRequest, final Map<String, String> headers,
            final boolean streamResponse) {

        // Never throws: every exception is caught and turned into a response carrying
        // ConnectionError.UNKNOWN and the exception's message. streamResponse decides who owns the
        // body stream afterwards, this method or the caller.
        LOGGER.entering(this.getClass().getSimpleName(), "httpRequest");

        LOGGER.config("Headers = " + headers);

        // set headers if passed in.
        if (headers != null) {
            for (String key : headers.keySet()) {
                // addHeader adds rather than replaces, so a header already on the request is sent
                // alongside the one from the map.
                httpRequest.addHeader(key, headers.get(key));
            }
        }

        iM3HttpAdapterPoolMetaData poolMetaData = null;
        iM3HttpResponse iM3HttpResponse = new iM3HttpResponse();
        HttpEntity entity = null;

        try {
            // A fresh copy of the adapter's request config goes on every request, so the timeouts
            // are the same whichever pooled client runs it.
            httpRequest.setConfig(RequestConfig.copy(mRequestConfig).build());

            LOGGER.config("httpRequest.getConfig = " + httpRequest.getConfig() + ", httpRequest = " + httpRequest.toString());

            poolMetaData = getHttpAdapterPoolMetaData();

            final HttpResponse httpClientResponse = poolMetaData.getHttpClient().execute(httpRequest);
            // The pool entry is released as soon as execute returns, before the body is read; the
            // body is read from the response entity, not through the client.
            releaseHttpAdapterPoolMetaData(poolMetaData);
            // Already released; nothing left for the finally block to release
            poolMetaData = null;

            entity = httpClientResponse.getEntity();
            // HEAD responses and other bodiless replies have no entity, so the stream may be null.
            InputStream inputStream = entity != null ? entity.getContent() : null;

            iM3HttpResponse.setStatusCode(httpClientResponse.getStatusLine().getStatusCode());
            LOGGER.config("httpResponse status code = " + iM3HttpResponse.getStatusCode());

            iM3HttpResponse.setHeaderFields(httpClientResponse.getAllHeaders());
            LOGGER.config("httpResponse headers = " + iM3HttpResponse.getHeaderFields());

            if (streamResponse) {
                // The caller gets the open stream and must read or close it; until then the
                // connection stays leased in the shared pool.
                iM3HttpResponse.setInputStream(inputStream);
            } else if (inputStream != null) {
                // The whole body is read into memory here; a null stream leaves the raw body
                // unset.
                iM3HttpResponse.setRawBody(iM3NetHelper.convertInStreamToBytes(inputStream));
                LOGGER.config("httpResponse body = " + iM3HttpResponse.getBody());
            }
        } catch (Exception e) {
            LOGGER.severe(e.getLocalizedMessage());
            LOGGER.severe(e.toString());
            e.printStackTrace();

            // Status code and headers may already have been set if the failure came while reading
            // the body.
            iM3HttpResponse.setConnectionError(ConnectionError.UNKNOWN);
            iM3HttpResponse.setConnectionErrorMessage(e.getLocalizedMessage());
        } finally {
            try {
                // For non-streaming calls the entity is always consumed, which finishes and closes
                // its stream so the connection can go back to the pool. Streaming calls skip this,
                // since the caller still owns the stream.
                if (!streamResponse && entity != null) {
                    EntityUtils.consume(entity);
                }
            } catch (IOException ex) {
                LOGGER.warning(ex.getLocalizedMessage());
            }

            // Non-null only if an exception was thrown before the release that follows execute, so
            // the entry is never released twice.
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
        /**
         * Null when built with the no-argument constructor, which selects the shutdown path.
         */
        private CloseableHttpClient mCloseableHttpClient;

        public HttpClientPoolCloseTask() {}

        public HttpClientPoolCloseTask(final CloseableHttpClient closeableHttpClient) {
            mCloseableHttpClient = closeableHttpClient;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // With a client, only that client is closed. Without one, every pooled client is
            // closed and removed and the shared connection manager is shut down, which is what
            // destroy relies on.
            if (mCloseableHttpClient != null) {
                closeHttpClient(mCloseableHttpClient);
            } else {
                // Always takes index 0 and removes it by id, so the loop ends once the array is
                // empty.
                while (mHttpAdapters.size() > 0) {
                    iM3HttpAdapterPoolMetaData adapter = mHttpAdapters.valueAt(0);
                    closeHttpClient(adapter.getHttpClient());
                    mHttpAdapters.remove(adapter.getId());
                }

                // Shut down only after all clients are closed; the manager is kept as the field's
                // value, not set back to null.
                if (mHttpClientConnectionManager != null) {
                    mHttpClientConnectionManager.shutdown();
                }
            }

            return null;
        }

        /**
         * A null client is only logged, and an IOException from close is logged and not rethrown,
         * so one failing client does not stop the loop.
         */
        private void closeHttpClient(final CloseableHttpClient closeableHttpClient) {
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
        /**
         * Pool entry for one client: its id is the key in mHttpAdapters, mLastUsedTime is the time
         * it was last handed out, and mInUse marks it as taken by a request.
         */
        private int                     mId;
        private CloseableHttpClient mHttpClient = null;
        private long                    mLastUsedTime;
        private boolean                 mInUse;

        public CloseableHttpClient getHttpClient() {
            return mHttpClient;
        }

        public void setHttpClient(final CloseableHttpClient closeableHttpClient) {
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
        // Null until the first client is built, unless a value was set beforehand through the
        // config or setUserAgent.
        return mHttpComponentsClientConfig.getUserAgent();
    }

    @Override
    public void setUserAgent(final String userAgent) {
        // Takes effect only while no client exists; once the pool holds an entry the call is
        // ignored without any error.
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
        // Changes the config only while the pool is empty; requests take their timeouts from
        // mRequestConfig, which the constructor built.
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
        // Same rule as the connection timeout: ignored once any client exists.
        if (mHttpAdapters.size() == 0) {
            mHttpComponentsClientConfig.setSoReadTimeout(millisecondsTimeout);
        }
    }

    @Override
    public iM3HttpResponse head(final String urlString, final Map<String, String> headers,
            final boolean streamResponse) {
        final cz.msebera.android.httpclient.client.methods.HttpHead httpHead = new cz.msebera.android.httpclient.client.methods.HttpHead(urlString);
        return httpRequest(httpHead, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse get(final String urlString, final Map<String, String> headers, final boolean streamResponse) {
        final cz.msebera.android.httpclient.client.methods.HttpGet httpGet = new cz.msebera.android.httpclient.client.methods.HttpGet(urlString);
        return httpRequest(httpGet, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse post(final String urlString, final String body, final Map<String, String> headers,
            final boolean streamResponse) {
        cz.msebera.android.httpclient.client.methods.HttpPost httpPost = new cz.msebera.android.httpclient.client.methods.HttpPost(urlString);

        if (body != null) {
            try {
                // The body is sent as a text/plain entity encoded in UTF-8; a null body sends the
                // POST with no entity.
                httpPost.setEntity(new cz.msebera.android.httpclient.entity.StringEntity(body, "text/plain", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the request is still sent, only without a body.
                LOGGER.severe(e.getLocalizedMessage());
            }
        }

        return httpRequest(httpPost, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse put(final String urlString, final String body, final Map<String, String> headers,
            final boolean streamResponse) {
        cz.msebera.android.httpclient.client.methods.HttpPut httpPut = new cz.msebera.android.httpclient.client.methods.HttpPut(urlString);

        if (body != null) {
            try {
                // Same handling as post: text/plain in UTF-8, and the request is sent without a
                // body if the entity cannot be made.
                httpPut.setEntity(new cz.msebera.android.httpclient.entity.StringEntity(body, "text/plain", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LOGGER.severe(e.getLocalizedMessage());
            }
        }

        return httpRequest(httpPut, headers, streamResponse);
    }

    @Override
    public iM3HttpResponse delete(final String urlString, final Map<String, String> headers,
            final boolean streamResponse) {
        final cz.msebera.android.httpclient.client.methods.HttpDelete httpDelete = new cz.msebera.android.httpclient.client.methods.HttpDelete(urlString);
        return httpRequest(httpDelete, headers, streamResponse);
    }

    @Override
    public void destroy() {
        // Runs on a background task, so the call returns before the clients are closed and the
        // manager is shut down.
        new HttpClientPoolCloseTask().execute();
    }

    @Override
    public iM3HttpResponse head(final String urlString) {
        // The short overloads pass null headers and a false streamResponse, so their responses
        // always carry the full body as bytes.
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
