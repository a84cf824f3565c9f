/*
 * Sends GET, POST, PUT and DELETE requests through the Android port of Apache HttpClient and
 * gathers each reply into an HttpResult holding status, headers, body text and a formatted log.
 * Every request builds a fresh client with TLS sockets, the cached user agent and one timeout,
 * executes through an HttpClientContext so the headers actually sent can be logged, then reads the
 * response and closes the client. Any exception is caught and logged, and the method returns null;
 * HTTP error statuses are not exceptions and come back inside the result. Two variants hand the
 * response to the caller instead, as an open stream or as a file on disk. Network status and the
 * device's first IPv4 address are also available for logging.
 */
package com.selbetia.pos.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbetia.pos.library.webservices.enums.HttpStatusCode;

import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.util.InetAddressUtils;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientUtils {

    private static final String TAG = HttpClientUtils.class.getName();
    /**
     * Built on first use by getUserAgent and then shared by every request and log line for the
     * life of the process.
     */
    private static String userAgent = null;

    /**
     * Returns false when there is no ConnectivityManager or no active network; when logEnabled is
     * set it also logs the network type and local address, or that the network is disconnected.
     */
    public static boolean isNetworkAvailable(Context context, boolean logEnabled) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();

        if (logEnabled) {
            String status = (connected) ? "Network connection: " + describeNetwork(context, network) : "Network disconnected";
            PosLogger.logConfigWithTag(TAG, status);
        }

        return connected;
    }

    private static String describeNetwork(Context context, NetworkInfo network) {
        // Produces the network type name, " @ ", then the first local IPv4 address, or "N/A" when
        // either argument is null.
        return (context == null || network == null) ? "N/A" : network.getTypeName() + " @ " + getLocalIpAddress();
    }

    /**
     * Scans interfaces and their addresses in enumeration order and returns the first one that is
     * neither loopback nor IPv6. If none qualifies, or if listing the interfaces throws
     * SocketException, it returns an empty string.
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces.size() > 0) {
                for (NetworkInterface interfaze : interfaces) {
                    List<InetAddress> addreses = Collections.list(interfaze.getInetAddresses());
                    if (addreses.size() > 0) {
                        for (InetAddress ipAddress : addreses) {
                            if (!ipAddress.isLoopbackAddress()) {
                                String ip = ipAddress.getHostAddress();
                                boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
                                if (isIPv4) {
                                    return ip;
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }

        return "";
    }

    /**
     * Keeps only the bracketed part of the http.agent property, brackets included, so an agent of
     * "X/1 (A; B)" gives "(A; B)". The result is "<app name>/<version name>-<version code>-<build
     * type> (A; B)".
     */
    private static String getUserAgent() {
        if (userAgent == null) {
            String agent = System.getProperty("http.agent");
            String details = agent.substring(agent.indexOf('('), agent.indexOf(')') + 1);
            userAgent = AppInfo.getAppName() + "/" + AppInfo.getVersionName() + "-" + AppInfo.getVersionCode() + "-" + AppInfo.getBuildType() + " " + details;
        }

        return userAgent;
    }

    /**
     * A new client is built for every request. The one timeout value is used for connecting, for
     * leasing a connection and for socket reads, and the -1 passed by the short overloads always
     * lands on the 30000 ms default.
     */
    private static CloseableHttpClient createClient(int timeout) throws NoSuchAlgorithmException, KeyManagementException {
        // Non-positive timeouts fall back to 30 seconds
        int socketTimeout = (timeout <= 0) ? 30000 : timeout;

        // Sockets come from TLSSocketFactory limited to its SSL_PROTOCOLS list. A null
        // cipher-suite list leaves the socket defaults in place, and host names are checked by
        // DefaultHostnameVerifier.
        SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
                new TLSSocketFactory(),
                TLSSocketFactory.SSL_PROTOCOLS,
                null,
                new DefaultHostnameVerifier());

        return HttpClientBuilder.create().setSSLSocketFactory(sslConnectionSocketFactory).setUserAgent(getUserAgent()).setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(socketTimeout)
                .setConnectionRequestTimeout(socketTimeout)
                .setSocketTimeout(socketTimeout).build()).build();
    }

    public static HttpResult get(String url, Map<String, String> headers) {
        // A timeout of -1 selects the default timeout in createClient.
        return get(url, headers, -1);
    }

    public static HttpResult get(String url, Map<String, String> headers, int timeout) {
        // Logging is on by default.
        return get(url, headers, timeout, true);
    }

    /**
     * Returns null only when an exception is thrown, for example on connection failure, timeout or
     * a null headers map. With logging on, the request is logged before sending and the full
     * exchange is logged afterwards.
     */
    public static HttpResult get(String url, Map<String, String> headers, int timeout, boolean logging) {
        HttpResult output = null;
        String log = "";
        long requestStart = System.currentTimeMillis();
        try{
            if(logging) {
                PosLogger.logRequest(TAG, "GET", url, getUserAgent(), headers);
            }
            CloseableHttpClient client = createClient(timeout);
            HttpGet httpGet = new HttpGet(url);
            addHeaders(httpGet, headers);
            // After execute, the context holds the request as it was sent, so the logged headers
            // include ones the client added, such as User-Agent.
            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpGet, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            String body = readBody(response);
            log = PosLogger.formatExchange("GET", url, getUserAgent(), extractRequestHeaders(httpContext), responseHeaders, statusCode, body);
            if(logging) {
                PosLogger.logConfigWithTag(TAG, log);
            }
            // HttpResult is an inner, non-static class, so it needs an enclosing HttpClientUtils
            // instance to be created.
            output = new HttpClientUtils().new HttpResult();
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            output.setBody(body);
            output.setLog(log);
            client.close();
        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithException(TAG, "GET", url, getUserAgent(), headers, e);
            }
        }

        return output;
    }

    /**
     * On status 200 the response stream is left open and returned in the result, and the body is
     * only the literal "[stream]". On any other status the body is read as text, and readBody
     * closes that same stream, so the returned stream has already been read. The client is not
     * closed on this path, and the caller reads the 200 stream afterwards.
     */
    public static HttpResult getStream(String url, Map<String, String> headers, int timeout,  boolean logging) {
        HttpResult output = null;
        String log = "";
        long requestStart = System.currentTimeMillis();
        try{
            if(logging) {
                PosLogger.logRequest(TAG, "GET", url, getUserAgent(), headers);
            }
            CloseableHttpClient client = createClient(timeout);
            HttpGet httpGet = new HttpGet(url);
            addHeaders(httpGet, headers);
            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpGet, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            InputStream stream = getResponseStream(response);
            String body = statusCode == 200 ? "[stream]" : readBody(response);
            log = PosLogger.formatExchange("GET", url, getUserAgent(), extractRequestHeaders(httpContext), responseHeaders, statusCode, body);
            if(logging) {
                PosLogger.logConfigWithTag(TAG, log);
            }
            output = new HttpClientUtils().new HttpResult();
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            output.setBody(body);
            output.setStream(stream);
            output.setLog(log);
        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithException(TAG, "GET", url, getUserAgent(), headers, e);
            }
        }

        return output;
    }

    public static HttpResult getToFile(String url, Map<String, String> headers, String filePath, int timeout) {
        return getToFile(url, headers, filePath, timeout, true);
    }

    /**
     * When the status maps to HttpStatusCode.OK, the body is written to filePath and the result
     * carries the status, headers and log but no body. For any other status the body is read as
     * text into the result. If the copy fails, null is returned, the same as when an exception is
     * thrown.
     */
    public static HttpResult getToFile(String url, Map<String, String> headers, String filePath, int timeout, boolean logging) {
        String log = "";
        long requestStart = System.currentTimeMillis();
        HttpResult output = null;
        try{
            if(logging) {
                PosLogger.logRequest(TAG, "GET", url, getUserAgent(), headers);
            }
            CloseableHttpClient client = createClient(timeout);
            HttpGet httpGet = new HttpGet(url);
            addHeaders(httpGet, headers);
            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpGet, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            // Created before the branch so that the save log can be stored on it.
            output = new HttpClientUtils().new HttpResult();
            if(HttpStatusCode.fromKey(statusCode) == HttpStatusCode.OK) {
                // A false value means the copy failed partway; it is logged, the partial file is
                // deleted and the request then returns null.
                Boolean saved = saveResponseToFile(response, filePath);
                log = PosLogger.formatExchange("GET", url, getUserAgent(), extractRequestHeaders(httpContext), responseHeaders, statusCode, "response saved to: " + filePath + ": " + saved);
                if(logging) {
                    PosLogger.logConfigWithTag(TAG, log);
                }
                output.setLog(log);
                if(!saved) {
                    FileHelper.deleteFile(filePath);
                    client.close();
                    return null;
                }
            }
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            // For error statuses nothing is written to the file; the error body is logged and
            // returned as text instead.
            if(HttpStatusCode.fromKey(statusCode) != HttpStatusCode.OK) {
                String body = readBody(response);
                output.setBody(body);
                log = PosLogger.formatExchange("GET", url, getUserAgent(), extractRequestHeaders(httpContext), responseHeaders, statusCode, body);
                if(logging) {
                    PosLogger.logConfigWithTag(TAG, log);
                }
                output.setLog(log);
            }
            client.close();
        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithException(TAG, "GET", url, getUserAgent(), headers, e);
            }
        }

        return output;
    }

    public static HttpResult post(String url, Map<String, String> headers, String body) {
        // Uses the default timeout with logging on.
        return post(url, headers, body, -1);
    }

    public static HttpResult post(String url, Map<String, String> headers, String body, int timeout) {
        return post(url, headers, body, timeout, true);
    }

    /**
     * The request body appears both in the request log and in the exchange log; a null body sends
     * the POST with no entity.
     */
    public static HttpResult post(String url, Map<String, String> headers, String body, int timeout, boolean logging) {
        long requestStart = System.currentTimeMillis();

        HttpResult output = null;
        try{

            if(logging) {
                PosLogger.logRequestWithBody(TAG, "POST", url, getUserAgent(), headers, body);
            }

            CloseableHttpClient client = createClient(timeout);

            HttpPost httpPost = new HttpPost(url);
            addHeaders(httpPost, headers);
            setStringEntity(httpPost, body);

            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpPost, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            String responseBody = readBody(response);
            String log = PosLogger.formatExchangeWithBody("POST", url, getUserAgent(), extractRequestHeaders(httpContext), body, responseHeaders, statusCode, responseBody);
            if(logging) {
                PosLogger.logConfigWithTag(TAG, log);
            }
            output = new HttpClientUtils().new HttpResult();
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            output.setBody(responseBody);
            output.setLog(log);

            client.close();

        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithBodyException(TAG, "POST", url, getUserAgent(), headers, body, e);
            }
        }

        return output;
    }

    /**
     * The caller's entity is sent unchanged and is never read for logging; the literal "[stream]"
     * is logged in place of the body. If the request fails, the exception is logged without any
     * body.
     */
    public static HttpResult postStream(String url, Map<String, String> headers, InputStreamEntity data, int timeout, boolean logging) {
        long requestStart = System.currentTimeMillis();

        HttpResult output = null;
        try{

            if(logging) {
                PosLogger.logRequestWithBody(TAG, "POST", url, getUserAgent(), headers, "[stream]");
            }

            CloseableHttpClient client = createClient(timeout);

            HttpPost httpPost = new HttpPost(url);
            addHeaders(httpPost, headers);
            httpPost.setEntity(data);

            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpPost, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            String responseBody = readBody(response);
            String log = PosLogger.formatExchangeWithBody("POST", url, getUserAgent(), extractRequestHeaders(httpContext), "[stream]", responseHeaders, statusCode, responseBody);
            if(logging) {
                PosLogger.logConfigWithTag(TAG, log);
            }
            output = new HttpClientUtils().new HttpResult();
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            output.setBody(responseBody);
            output.setLog(log);

            client.close();

        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithException(TAG, "POST", url, getUserAgent(), headers, e);
            }
        }

        return output;
    }

    public static HttpResult put(String url, Map<String, String> headers, String body) {
        // Uses the default timeout with logging on.
        return put(url, headers, body, -1, true);
    }

    /**
     * Works the same way as post, but with the PUT method; a null body sends no entity.
     */
    public static HttpResult put(String url, Map<String, String> headers, String body, int timeout, boolean logging) {
        long requestStart = System.currentTimeMillis();

        HttpResult output = null;
        try{

            if(logging) {
                PosLogger.logRequestWithBody(TAG, "PUT", url, getUserAgent(), headers, body);
            }

            CloseableHttpClient client = createClient(timeout);

            HttpPut httpPut = new HttpPut(url);
            addHeaders(httpPut, headers);
            setStringEntity(httpPut, body);

            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpPut, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            String responseBody = readBody(response);
            String log = PosLogger.formatExchangeWithBody("PUT", url, getUserAgent(), extractRequestHeaders(httpContext), body, responseHeaders, statusCode, responseBody);
            if(logging) {
                PosLogger.logConfigWithTag(TAG, log);
            }
            output = new HttpClientUtils().new HttpResult();
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            output.setBody(responseBody);
            output.setLog(log);

            client.close();

        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithBodyException(TAG, "PUT", url, getUserAgent(), headers, body, e);
            }
        }

        return output;
    }

    /**
     * Works the same way as get, with the DELETE method, and has no short overloads, so the
     * timeout and logging flag are always given.
     */
    public static HttpResult delete(String url, Map<String, String> headers, int timeout, boolean logging) {
        HttpResult output = null;
        String log = "";
        long requestStart = System.currentTimeMillis();
        try{
            if(logging) {
                PosLogger.logRequest(TAG, "DELETE", url, getUserAgent(), headers);
            }
            CloseableHttpClient client = createClient(timeout);
            HttpDelete httpDelete = new HttpDelete(url);
            addHeaders(httpDelete, headers);
            HttpClientContext httpContext = new HttpClientContext();
            CloseableHttpResponse response = client.execute(httpDelete, httpContext);
            int statusCode = getStatusCode(response);
            Map<String, String> responseHeaders = getResponseHeaders(response);
            String body = readBody(response);
            log = PosLogger.formatExchange("DELETE", url, getUserAgent(), extractRequestHeaders(httpContext), responseHeaders, statusCode, body);
            if(logging) {
                PosLogger.logConfigWithTag(TAG, log);
            }
            output = new HttpClientUtils().new HttpResult();
            output.setStatusCode(statusCode);
            output.setHeaders(responseHeaders);
            output.setBody(body);
            output.setLog(log);
            client.close();
        }catch(Exception e){
            if(logging) {
                PosLogger.logRequestWithException(TAG, "DELETE", url, getUserAgent(), headers, e);
            }
        }

        return output;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private static void addHeaders(HttpRequestBase httpRequest, Map<String, String> headers) {
        // addHeader appends rather than replaces, so these sit alongside any headers the client
        // adds itself.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpRequest.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The body is encoded as UTF-8; a null body leaves the request without an entity.
     */
    private static void setStringEntity(HttpPost httpPost, String body) throws UnsupportedEncodingException {
        if(body != null) {
            httpPost.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
    }

    private static void setStringEntity(HttpPut httpPut, String body) throws UnsupportedEncodingException {
        if(body != null) {
            httpPut.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * Names are map keys, so when a name repeats, the last value read overwrites the earlier ones;
     * if the context holds no request, the map is empty.
     */
    private static Map<String, String> extractRequestHeaders(HttpClientContext httpContext) {
        Map<String, String> headers = new HashMap<>();
        if(httpContext.getRequest() != null) {
            for(Header header : httpContext.getRequest().getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
        }

        return headers;
    }

    private static int getStatusCode(HttpResponse response) {
        return response.getStatusLine().getStatusCode();
    }

    /**
     * Repeated response headers, such as several Set-Cookie lines, keep only their last value
     * here.
     */
    private static Map<String, String> getResponseHeaders(HttpResponse response) {
        Map<String, String> headers = new HashMap<>();
        for(Header header : response.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }

        return headers;
    }

    /**
     * Reads the entity line by line with the default charset and ends every line with "\n", so
     * "a\r\nb" becomes "a\nb\n" and an empty body gives "". A read error returns null instead of a
     * partial body, and the stream is closed in every case.
     */
    private static String readBody(HttpResponse response) throws Exception {
        InputStream stream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder body = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                body.append(line).append("\n");
            }
        }
        catch (Exception e) {
            PosLogger.logException(e);
            return null;
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception e) {
                PosLogger.logException(e);
            }
        }

        return body.toString();
    }

    /**
     * Removes any existing file first, then copies the entity in 64 KiB chunks. It returns true
     * only after the copy reaches end of stream, and it closes both streams whether or not the
     * copy succeeded. If the file cannot be opened, the exception reaches the caller, which
     * returns null.
     */
    private static boolean saveResponseToFile(HttpResponse response, String filePath) throws Exception {
        boolean result = false;

        FileHelper.deleteFile(filePath);

        InputStream stream = response.getEntity().getContent();
        OutputStream output = new BufferedOutputStream(new FileOutputStream(filePath));

        byte[] buffer = new byte[65536]; // 65536 = 64 * 1024
        int bytesParsed = -1;

        try {

            while ((bytesParsed = stream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesParsed);
            }

            result = true;

        } catch(Exception e) {
            PosLogger.logException(e);
        } finally {
            try {
                stream.close();
                output.close();
            }
            catch (Exception e) {
                PosLogger.logException(e);
            }
        }

        return result;
    }

    private static InputStream getResponseStream(HttpResponse response) throws Exception {
        return response.getEntity().getContent();
    }

    /**
     * Holds one response; body is null after a successful file download, and stream is set only by
     * getStream, through its protected setter.
     */
    public class HttpResult {

        private int statusCode;
        private Map<String, String> headers;
        private String body;
        private InputStream stream;
        private String log;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public InputStream getStream() {
            return stream;
        }

        protected void setStream(InputStream stream) {
            this.stream = stream;
        }

        public String getLog() {
            return log;
        }

        public void setLog(String log) {
            this.log = log;
        }
    }
}
