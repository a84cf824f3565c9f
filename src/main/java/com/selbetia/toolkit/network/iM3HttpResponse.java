package com.selbetia.toolkit.network;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The result of one request made through an {@link iM3HttpAdapter}: the status code, the response
 * headers and either the body read into memory or the unread body stream. When the request did not
 * reach the server, only the connection error (and possibly its message) is set.
 */
public class iM3HttpResponse {

    /**
     * Why a request got no response from the server.
     */
    public enum ConnectionError {
        NO_NETWORK,
        UNKNOWN,
        TIMEOUT
    }

    private int mStatusCode;
    private Map<String, List<String>> mHeaderFields;
    private byte[] mRawBody;
    private InputStream mInputStream;
    private ConnectionError mConnectionError;
    private String mConnectionErrorMessage;

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int pStatusCode) {
        mStatusCode = pStatusCode;
    }

    public Map<String, List<String>> getHeaderFields() {
        return mHeaderFields;
    }

    public void setHeaderFields(Map<String, List<String>> pHeaderFields) {
        mHeaderFields = pHeaderFields;
    }

    /**
     * Stores HttpClient headers the way HttpURLConnection reports them: one list of values per
     * header name, in the order received.
     */
    public void setHeaderFields(Header[] pHeaders) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (pHeaders != null) {
            for (Header header : pHeaders) {
                List<String> values = fields.get(header.getName());
                if (values == null) {
                    values = new ArrayList<>();
                    fields.put(header.getName(), values);
                }
                values.add(header.getValue());
            }
        }
        mHeaderFields = fields;
    }

    public void setRawBody(byte[] pRawBody) {
        mRawBody = pRawBody;
    }

    /**
     * The body read into memory, decoded as UTF-8; null when no body was read, as for a streamed
     * response or a failed request.
     */
    public String getBody() {
        return mRawBody == null ? null : new String(mRawBody, StandardCharsets.UTF_8);
    }

    /**
     * The unread body of a streamed response. Throws UnsupportedOperationException when the body
     * was already read into memory, because the stream it came from is used up.
     */
    public InputStream getInputStream() {
        if (mRawBody != null) {
            throw new UnsupportedOperationException("The response body was read into memory; use getBody().");
        }
        return mInputStream;
    }

    public void setInputStream(InputStream pInputStream) {
        mInputStream = pInputStream;
    }

    public ConnectionError getConnectionError() {
        return mConnectionError;
    }

    public iM3HttpResponse setConnectionError(ConnectionError pConnectionError) {
        mConnectionError = pConnectionError;
        return this;
    }

    public String getConnectionErrorMessage() {
        return mConnectionErrorMessage;
    }

    public void setConnectionErrorMessage(String pConnectionErrorMessage) {
        mConnectionErrorMessage = pConnectionErrorMessage;
    }
}
