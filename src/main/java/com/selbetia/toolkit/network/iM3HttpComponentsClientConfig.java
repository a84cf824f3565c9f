/*
 * Holds the settings for an HTTP client: timeouts, time to live, keep-alive, cookies, connection
 * pool sizes, retries, user agent, use of system properties, and the TLS objects, whose socket
 * factory type comes from cz.msebera.android.httpclient. Each setting is a private field seeded
 * from a matching public DEFAULT_ constant, so a new instance already holds a value for every
 * setting and callers change only what they need through the setters. The class does no work of
 * its own. It only stores values and hands them back through its getters, and no setter checks or
 * rejects its argument.
 */
package com.selbetia.toolkit.network;

import cz.msebera.android.httpclient.conn.socket.LayeredConnectionSocketFactory;

import javax.net.ssl.SSLContext;

public class iM3HttpComponentsClientConfig
{
    // Connection Configs
    public static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT = 5000;
    /**
     * The two connection defaults are equal and much smaller than the read timeout below them:
     * 5000 against 30000, a ratio of six.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    public static final int DEFAULT_SO_READ_TIMEOUT = 30000;
    public static final int DEFAULT_TIME_TO_LIVE = 180000;
    public static final int DEFAULT_KEEP_ALIVE_DURATION = 300000;
    
    // Cookies Configs
    public static final boolean DEFAULT_COOKIES_ENABLED = true;
    
    // Connection Pool Configs
    public static final int DEFAULT_MAX_CONNECTIONS = 40;
    /**
     * At the defaults the total is four times the per-route figure: 40 against 10.
     */
    public static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 10;
    
    // Advanced Configs
    public static final boolean DEFAULT_KEEP_ALIVE = true;
    /**
     * True here means retries are turned off, so this flag reads the opposite way to
     * DEFAULT_KEEP_ALIVE, where true turns the feature on.
     */
    public static final boolean DEFAULT_DISABLE_AUTOMATIC_RETRIES = true;
    /**
     * Because the default is null, getUserAgent returns null until setUserAgent is given a value.
     */
    public static final String DEFAULT_USER_AGENT = null;
    public static final boolean DEFAULT_USE_SYSTEM_PROPERTIES = false;
    
    // Connection Configs
    private int mConnectionRequestTimeout = DEFAULT_CONNECTION_REQUEST_TIMEOUT;
    private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int mSoReadTimeout = DEFAULT_SO_READ_TIMEOUT;
    private int mTimeToLive = DEFAULT_TIME_TO_LIVE;
    private int mKeepAliveDuration = DEFAULT_KEEP_ALIVE_DURATION;
    
    // Cookies Configs
    private boolean mCookiesEnabled = DEFAULT_COOKIES_ENABLED;
    
    // Connection Pool Configs
    private int mMaxConnections = DEFAULT_MAX_CONNECTIONS;
    private int mMaxConnectionsPerRoute = DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
    
    // Advanced Configs
    private boolean mKeepAlive = DEFAULT_KEEP_ALIVE;
    private boolean mDisableAutomaticRetries = DEFAULT_DISABLE_AUTOMATIC_RETRIES;
    private String mUserAgent = DEFAULT_USER_AGENT;
    private boolean mUseSystemProperties = DEFAULT_USE_SYSTEM_PROPERTIES;
    /**
     * The two TLS fields have no DEFAULT_ constant, and both start null. Their getters return null
     * until the matching setter is called.
     */
    private SSLContext mSSLContext = null;
    /**
     * Held like any other setting.
     */
    private LayeredConnectionSocketFactory mSSLSocketFactory = null;
    
    // Connection Configs
    public int getConnectionRequestTimeout()
    {
        return mConnectionRequestTimeout;
    }
    
    /**
     * The value is stored exactly as passed. Zero or negative timeouts are not rejected here, and
     * neither are they by any other int setter in this class.
     */
    public void setConnectionRequestTimeout(int connectionRequestTimeout)
    {
        mConnectionRequestTimeout = connectionRequestTimeout;
    }
    
    public int getConnectionTimeout()
    {
        return mConnectionTimeout;
    }
    
    public void setConnectionTimeout(int connectionTimeout)
    {
        mConnectionTimeout = connectionTimeout;
    }
    
    public int getSoReadTimeout()
    {
        return mSoReadTimeout;
    }
    
    public void setSoReadTimeout(int soReadTimeout)
    {
        mSoReadTimeout = soReadTimeout;
    }
    
    public int getTimeToLive()
    {
        return mTimeToLive;
    }
    
    public void setTimeToLive(int timeToLive)
    {
        mTimeToLive = timeToLive;
    }
    
    // Cookies Configs
    public boolean getCookiesEnabled()
    {
        return mCookiesEnabled;
    }
    
    public void setCookiesEnabled(boolean cookiesEnabled)
    {
        mCookiesEnabled = cookiesEnabled;
    }
    
    // Connection Pool Configs
    public int getMaxConnections()
    {
        return mMaxConnections;
    }
    
    /**
     * No check ties this total to the per-route limit, so a per-route value larger than the total
     * is accepted as it stands.
     */
    public void setMaxConnections(int maxConnections)
    {
        mMaxConnections = maxConnections;
    }
    
    public int getMaxConnectionsPerRoute()
    {
        return mMaxConnectionsPerRoute;
    }
    
    public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute)
    {
        mMaxConnectionsPerRoute = maxConnectionsPerRoute;
    }
    
    // Advanced Configs
    public boolean getKeepAlive()
    {
        return mKeepAlive;
    }
    
    public void setKeepAlive(boolean keepAlive)
    {
        mKeepAlive = keepAlive;
    }
    
    public int getKeepAliveDuration()
    {
        return mKeepAliveDuration;
    }
    
    public void setKeepAliveDuration(int keepAliveDuration)
    {
        mKeepAliveDuration = keepAliveDuration;
    }
    
    public boolean getDisableAutomaticRetries()
    {
        return mDisableAutomaticRetries;
    }
    
    public void setDisableAutomaticRetries(boolean disableAutomaticRetries)
    {
        mDisableAutomaticRetries = disableAutomaticRetries;
    }
    
    public String getUserAgent()
    {
        return mUserAgent;
    }
    
    public void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
    }
    
    public boolean getUseSystemProperties()
    {
        return mUseSystemProperties;
    }
    
    public void setUseSystemProperties(boolean useSystemProperties)
    {
        mUseSystemProperties = useSystemProperties;
    }
    
    public SSLContext getSSLContext()
    {
        return mSSLContext;
    }
    
    public void setSSLContext(SSLContext sslContext)
    {
        // The reference itself is kept, so later changes made to the passed context are seen
        // through getSSLContext.
        mSSLContext = sslContext;
    }
    
    public LayeredConnectionSocketFactory getSSLSocketFactory()
    {
        return mSSLSocketFactory;
    }
    
    public void setSSLSocketFactory(LayeredConnectionSocketFactory sslSocketFactory)
    {
        // The factory is kept by reference, like the SSL context. Passing null puts the field back
        // to its starting state.
        mSSLSocketFactory = sslSocketFactory;
    }
}
