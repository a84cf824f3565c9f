/*
 * Sends HEAD, GET, POST, PUT and DELETE requests over HttpURLConnection and returns each result as
 * an iM3HttpResponse instead of throwing. Each verb method opens a fresh connection and applies
 * the shared settings in prepareHttpURLConnectionDefaults: TLS socket factory, timeouts, method,
 * User-Agent and caller headers. It then writes a body where needed and reads the status, the
 * headers and either the whole body or a live stream. Network failures are logged and turned into
 * ConnectionError values on the response. With a stream requested, the connection is left open and
 * remembered so destroy() can disconnect it later; otherwise it is disconnected before the method
 * returns.
 */
package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3NetHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTP implementation using HttpURLConnection which enforces TLSv1.2 by default (can be configured).
 * This adapter blocks so calls should be made on a background thread.
 */
public class iM3HttpsTlsConnectionAdapter implements iM3HttpAdapter {

    /**
     * Protocol name passed to SSLContext.getInstance for every HTTPS connection; the constructors
     * give the adapter its own TlsProtocol instance, while setTlsProtocol stores the caller's
     * instance as is.
     */
    private TlsProtocol mTlsProtocol;
    private String mUserAgent;
    /**
     * Timeouts are in milliseconds and are copied onto each new connection, so changes only affect
     * requests started afterwards; for HttpURLConnection a value of zero means waiting without
     * limit.
     */
    private int mConnectionTimeoutMillis = 10000;
    private int mReadTimeoutMillis = 20000;
    private boolean mDisableAutomaticRetries;

    /**
     * Last connection opened with streamResponse true, kept open because its body is still being
     * read; a later streamed request overwrites this reference, so destroy() only reaches the most
     * recent one.
     */
    private HttpURLConnection mHttpURLConnection;

    public iM3HttpsTlsConnectionAdapter() {
        this.mTlsProtocol = new TlsProtocol("TLSv1.2");
    }

    public iM3HttpsTlsConnectionAdapter(TlsProtocol tlsProtocol) {
        this.mTlsProtocol = new TlsProtocol(tlsProtocol.versionString);
    }

    public HttpURLConnection getHttpURLConnection() {
        return mHttpURLConnection;
    }

    public void setTlsProtocol(TlsProtocol tlsProtocol) {
        this.mTlsProtocol = tlsProtocol;
    }

    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public int getConnectionTimeout() {
        return mConnectionTimeoutMillis;
    }

    @Override
    public void setConnectionTimeout(int millis) {
        mConnectionTimeoutMillis = millis;
    }

    @Override
    public int getReadTimeout() {
        return mReadTimeoutMillis;
    }

    @Override
    public void setReadTimeout(int millis) {
        mReadTimeoutMillis = millis;
    }

    /**
     * Failures here (unknown protocol name, SSL context setup, or a method HttpURLConnection
     * rejects) are recorded as UNKNOWN on the response rather than thrown, and the calling verb
     * method still goes on to read the response.
     */
    private void prepareHttpURLConnectionDefaults(HttpURLConnection connection, String verb,
                                                  Map<String, String> headers,
                                                  iM3HttpResponse response) {
        // Defaults
        try {
            // Only HTTPS connections get the custom socket factory; plain http URLs skip TLS setup
            // and receive only timeouts, method and headers.
            if (connection instanceof HttpsURLConnection) {
                // Restrict the connection to the configured TLS protocol version
                SSLContext sslContext = SSLContext.getInstance(mTlsProtocol.versionString);
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source. The wrapper is built with its one-argument
                // constructor, so each socket it creates enables only TLSv1.2, whatever protocol
                // the context was created for.
                sslContext.init(null, null, null);

                ((HttpsURLConnection) connection).setSSLSocketFactory(new iM3NetworkSSLSocketFactory(
                        sslContext.getSocketFactory()));
            }

            connection.setReadTimeout(getReadTimeout());
            connection.setConnectTimeout(getConnectionTimeout());
            connection.setRequestMethod(verb);
            if (getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", getUserAgent());
            }

            // Caller headers are applied after User-Agent, and setRequestProperty overwrites, so a
            // User-Agent entry in the map replaces the configured one.
            setHeaders(connection, headers);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException ex) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.w(getClass(), ex);
        }
    }

    /**
     * The verb methods share one shape: any exception ends the try block, leaving the later fields
     * unset and a ConnectionError on the response. With streamResponse false the body is read
     * fully and the connection is disconnected in finally; with it true the caller receives the
     * open stream, and the connection stays open until destroy().
     */
    @Override
    public iM3HttpResponse head(String url, Map<String, String> headers, boolean streamResponse) {
        iM3Logger.d(getClass(), "HTTP Request HEAD: " + url);

        iM3HttpResponse response = new iM3HttpResponse();
        HttpURLConnection con = null;
        
        try {
        	URL uri = new URL(url);
            // openConnection does not connect yet; the actual connection happens when the status
            // code is first requested, after all settings have been applied.
            con = (HttpURLConnection) uri.openConnection();
            prepareHttpURLConnectionDefaults(con, "HEAD", headers, response);

            // Response
            response.setStatusCode(getHttpResponseCode(con));
            response.setHeaderFields(con.getHeaderFields());
            if (!streamResponse) {
                response.setRawBody(getHttpResponseBody(con));
            } else {
                response.setInputStream(getHttpInputStream(con));
                // Remembered so destroy() can disconnect it once the caller is finished with the
                // stream.
                mHttpURLConnection = con;
            }

        } catch (UnknownHostException e) {
            // An unresolvable host is reported as NO_NETWORK; these narrower catches must stay
            // above the IOException one, since both exception types are IOException subclasses.
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.w(getClass(), e);
        } catch (SocketTimeoutException e) {
            // Covers both the connect timeout and the read timeout set in
            // prepareHttpURLConnectionDefaults.
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.w(getClass(), e);
        } catch (IOException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.w(getClass(), e);
        } finally {
            // A streamed connection must stay open here, because disconnecting would close the
            // stream already handed back in the response.
            if (con != null && !streamResponse) {
                con.disconnect();
            }
        }

        logResponse(response);
        return response;
    }

    /**
     * Same sequence as head, with GET as the method.
     */
    @Override
    public iM3HttpResponse get(String url, Map<String, String> headers, boolean streamResponse) {
        iM3Logger.d(getClass(), "HTTP Request GET: " + url);

        iM3HttpResponse response = new iM3HttpResponse();
        HttpURLConnection con = null;
        
        try {
        	URL uri = new URL(url);
            con = (HttpURLConnection) uri.openConnection();
            prepareHttpURLConnectionDefaults(con, "GET", headers, response);

            // Response
            response.setStatusCode(getHttpResponseCode(con));
            response.setHeaderFields(con.getHeaderFields());
            if (!streamResponse) {
                response.setRawBody(getHttpResponseBody(con));
            } else {
                response.setInputStream(getHttpInputStream(con));
                mHttpURLConnection = con;
            }

        } catch (UnknownHostException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.w(getClass(), e);
        } catch (SocketTimeoutException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.w(getClass(), e);
        } catch (IOException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.w(getClass(), e);
        } finally {
            if (con != null && !streamResponse) {
                con.disconnect();
            }
        }

        logResponse(response);
        return response;
    }

    /**
     * Same sequence as get, plus an optional request body written before the status is read.
     */
    @Override
    public iM3HttpResponse post(String url, String rawBody, Map<String, String> headers, boolean streamResponse) {
        iM3Logger.d(getClass(), "HTTP Request POST: " + url);

        iM3HttpResponse response = new iM3HttpResponse();
        HttpURLConnection con = null;
        
        try {
        	URL uri = new URL(url);
            con = (HttpURLConnection) uri.openConnection();
            prepareHttpURLConnectionDefaults(con, "POST", headers, response);
            // Output must be enabled before the output stream is requested; with a null body
            // output is still enabled, but nothing is written.
            con.setDoOutput(true);

            // Body
            if (rawBody != null) {
                // Fixed-length mode sends Content-Length and streams the body without buffering it
                // all. The count uses getBytes() in the default charset, which is the same charset
                // OutputStreamWriter uses; under UTF-8, a 5-character string containing one
                // two-byte character declares 6. This must be set before the output stream is
                // opened.
                con.setFixedLengthStreamingMode(rawBody.getBytes().length);
                sendHttpRequestBody(con, rawBody);
            }

            // Response
            response.setStatusCode(getHttpResponseCode(con));
            response.setHeaderFields(con.getHeaderFields());
            if (!streamResponse) {
                response.setRawBody(getHttpResponseBody(con));
            } else {
                response.setInputStream(getHttpInputStream(con));
                mHttpURLConnection = con;
            }

        } catch (UnknownHostException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.w(getClass(), e);
        } catch (SocketTimeoutException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.w(getClass(), e);
        } catch (IOException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.w(getClass(), e);
        } finally {
            if (con != null && !streamResponse) {
                con.disconnect();
            }
        }

        logResponse(response);
        return response;
    }

    /**
     * Mirrors post with PUT as the method.
     */
    @Override
    public iM3HttpResponse put(String url, String rawBody, Map<String, String> headers, boolean streamResponse) {
        iM3Logger.d(getClass(), "HTTP Request PUT: " + url);

        iM3HttpResponse response = new iM3HttpResponse();
        HttpURLConnection con = null;
        
        try {
        	URL uri = new URL(url);
            con = (HttpURLConnection) uri.openConnection();
            prepareHttpURLConnectionDefaults(con, "PUT", headers, response);
            con.setDoOutput(true);

            // Body
            if (rawBody != null) {
                con.setFixedLengthStreamingMode(rawBody.getBytes().length);
                sendHttpRequestBody(con, rawBody);
            }

            // Response
            response.setStatusCode(getHttpResponseCode(con));
            response.setHeaderFields(con.getHeaderFields());
            if (!streamResponse) {
                response.setRawBody(getHttpResponseBody(con));
            } else {
                response.setInputStream(getHttpInputStream(con));
                mHttpURLConnection = con;
            }

        } catch (UnknownHostException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.w(getClass(), e);
        } catch (SocketTimeoutException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.w(getClass(), e);
        } catch (IOException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.w(getClass(), e);
        } finally {
            if (con != null && !streamResponse) {
                con.disconnect();
            }
        }

        logResponse(response);
        return response;
    }

    /**
     * Sends no body; otherwise the same as head and get.
     */
    @Override
    public iM3HttpResponse delete(String url, Map<String, String> headers, boolean streamResponse) {
        iM3Logger.d(getClass(), "HTTP Request DELETE: " + url);

        iM3HttpResponse response = new iM3HttpResponse();
        HttpURLConnection con = null;
        
        try {
        	URL uri = new URL(url);
            con = (HttpURLConnection) uri.openConnection();
            prepareHttpURLConnectionDefaults(con, "DELETE", headers, response);

            // Response
            response.setStatusCode(getHttpResponseCode(con));
            response.setHeaderFields(con.getHeaderFields());
            if (!streamResponse) {
                response.setRawBody(getHttpResponseBody(con));
            } else {
                response.setInputStream(getHttpInputStream(con));
                mHttpURLConnection = con;
            }

        } catch (UnknownHostException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.w(getClass(), e);
        } catch (SocketTimeoutException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.w(getClass(), e);
        } catch (IOException e) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.w(getClass(), e);
        } finally {
            if (con != null && !streamResponse) {
                con.disconnect();
            }
        }

        logResponse(response);
        return response;
    }

    /**
     * The short overloads pass null headers and streamResponse false, so the full body is read and
     * the connection is disconnected before returning.
     */
    @Override
    public iM3HttpResponse head(String url) {
        return head(url, null, false);
    }

    @Override
    public iM3HttpResponse head(String url, Map<String, String> headers) {
        return head(url, headers, false);
    }

    @Override
    public iM3HttpResponse get(String url) {
        return get(url, null, false);
    }

    @Override
    public iM3HttpResponse get(String url, Map<String, String> headers) {
        return get(url, headers, false);
    }

    @Override
    public iM3HttpResponse post(String url, String rawBody) {
        return post(url, rawBody, null, false);
    }

    @Override
    public iM3HttpResponse post(String url, String rawBody, Map<String, String> headers) {
        return post(url, rawBody, headers, false);
    }

    @Override
    public iM3HttpResponse put(String url, String rawBody) {
        return put(url, rawBody, null, false);
    }

    @Override
    public iM3HttpResponse put(String url, String rawBody, Map<String, String> headers) {
        return put(url, rawBody, headers, false);
    }

    @Override
    public iM3HttpResponse delete(String url) {
        return delete(url, null, false);
    }

    @Override
    public iM3HttpResponse delete(String url, Map<String, String> headers) {
        return delete(url, headers, false);
    }

    /**
     * Disconnects only the connection saved by the most recent streamed request. The field is not
     * cleared, so repeated calls disconnect the same connection again; any exception is logged
     * rather than thrown.
     */
    @Override
    public void destroy() {
        if (mHttpURLConnection != null) {
            try {
                mHttpURLConnection.disconnect();
            } catch (Exception e) {
                iM3Logger.w(getClass(), e);
            }
        }
    }

    /**
     * getBody and getInputStream may throw UnsupportedOperationException; both are caught so debug
     * logging never disturbs the returned response.
     */
    private void logResponse(iM3HttpResponse response) {
        iM3Logger.d(getClass(), "HTTP Response Status Code = " + response.getStatusCode());
        iM3Logger.d(getClass(), "HTTP Response Connection Error = " + response.getConnectionError());
        iM3Logger.d(getClass(), "HTTP Response Header = " + response.getHeaderFields());
        try {
            iM3Logger.d(getClass(), "HTTP Response Body = " + response.getBody());
        } catch (UnsupportedOperationException e) {
            iM3Logger.d(getClass(), "HTTP Response Body = null");
        }
        try {
            if (response.getInputStream() != null) {
                iM3Logger.d(getClass(), "HTTP Response Input Stream != null");
            }
        } catch (UnsupportedOperationException ignored) {
        }

    }

    /**
     * Reads the whole stream into memory, taking the error stream for failed statuses; returns
     * null if reading throws IOException.
     */
    private byte[] getHttpResponseBody(HttpURLConnection con) {
        byte[] body = null;
        try {
            body = iM3NetHelper.convertInStreamToBytes(getHttpInputStream(con));
        } catch (IOException e) {
            iM3Logger.w(getClass(), e);
        }
        return body;
    }

    /**
     * HttpURLConnection.getInputStream throws for error statuses (400 and above), so the error
     * stream is used instead to expose the server's error body; getErrorStream returns null when
     * the server sent none.
     */
    private InputStream getHttpInputStream(HttpURLConnection con) {
        InputStream is = null;
        try {
            is = con.getInputStream();
        } catch (IOException e) {
            is = con.getErrorStream();
        }
        return is;
    }

    /**
     * Must run after setFixedLengthStreamingMode, because that mode cannot be set once the output
     * stream exists. Closing the writer flushes both buffers into the connection, so all declared
     * bytes are sent before the status is read.
     */
    private void sendHttpRequestBody(HttpURLConnection con, String rawBody) throws IOException {
        iM3Logger.d(getClass(), "HTTP Request Body = " + rawBody);

        if (rawBody != null) {
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
            writer.write(rawBody);
            writer.close();
            os.close();
        }
    }

    /**
     * A null map adds no headers; because setRequestProperty replaces any earlier value, each key
     * ends with the value from the map.
     */
    private void setHeaders(HttpURLConnection con, Map<String, String> headers) {
        iM3Logger.d(getClass(), "HTTP Request Headers = " + headers);

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * If the first request for the status throws, it is asked for a second time, and any exception
     * from that call propagates to the verb method's catch blocks. The initial -1 is never
     * returned, since both paths either assign a value or throw.
     */
    private int getHttpResponseCode(HttpURLConnection con) throws IOException {
        int statusCode = -1;
        try {
            statusCode = con.getResponseCode();
        } catch (IOException e) {
            statusCode = con.getResponseCode();
        }
        iM3Logger.d(getClass(), "HTTP Response code = " + statusCode);
        return statusCode;
    }
}
