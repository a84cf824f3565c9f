/*
 * Sends HTTP requests through HttpURLConnection and packs the status, headers and body into an
 * iM3HttpResponse. Each verb method runs the same steps in order: open a connection with the
 * configured timeouts, set the method, apply headers, write any payload, read the status code,
 * copy the headers, then read the body as bytes or hand over a live stream. The user-agent is
 * static and shared by every instance, while the timeouts belong to each instance and are applied
 * when a connection opens. I/O failures become a NO_NETWORK, TIMEOUT or UNKNOWN connection error
 * on the response instead of being thrown.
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
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Each request opens its own connection and disconnects it before returning, except when a stream
 * is handed to the caller, which keeps that connection open. Failures are returned
 * as a connection error on the response instead of being thrown.
 */
public class iM3HttpUrlConnectionAdapter implements iM3HttpAdapter {
	/**
	 * Static, so setUserAgent on any instance changes the header for requests from every instance;
	 * setHeaders reads it on each request.
	 */
	private static String sUserAgent = null;

	/**
	 * Read only in openConnection, so a change affects only connections opened afterwards, not a
	 * request already in progress.
	 */
	private int mConnectionTimeout;
	private int mReadTimeout;

	private boolean mDisableAutomaticRetries;

	/**
	 * Throws MalformedURLException when the URL string is malformed, after logging it. The
	 * timeouts are in milliseconds, and 0 means no timeout.
	 */
	private HttpURLConnection openConnection(String urlString, boolean useCaches) throws IOException {
		HttpURLConnection urlConnection = null;

		try {
			final URL url = new URL(urlString);
			// The cast assumes the URL scheme yields an HttpURLConnection, as http and https URLs
			// do.
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(mConnectionTimeout);
			urlConnection.setReadTimeout(mReadTimeout);
			urlConnection.setUseCaches(useCaches);
		} catch (MalformedURLException e) {
			// The malformed URL is logged here and rethrown; callers catch it as an IOException
			// and report UNKNOWN.
			iM3Logger.w(getClass(), e);
			throw e;
		}

		return (urlConnection);
	}

	/*
	 * Used to specify a user-agent string for all HTTP requests.
	 * 
	 * Defaults to 'null'.
	 */
	@Override
	public String getUserAgent() {
		return (sUserAgent);
	}

	@Override
	public void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	/*
	 * Used to specify the connection timeout for all HTTP requests, in milliseconds.
	 * 
	 * Defaults to 0.
	 */
	@Override
	public int getConnectionTimeout() {
		return (mConnectionTimeout);
	}

	@Override
	public void setConnectionTimeout(int connectionTimeout) {
		mConnectionTimeout = connectionTimeout;
	}

	@Override
	public int getReadTimeout() {
		return (mReadTimeout);
	}

	@Override
	public void setReadTimeout(int readTimeout) {
		mReadTimeout = readTimeout;
	}

	@Override
	public iM3HttpResponse head(String url, Map<String, String> headers, boolean asStream) {
		throw new UnsupportedOperationException("Not yet implemented: Bug Alex to write this.");
	}

	@Override
	public iM3HttpResponse get(String url, Map<String, String> headers, boolean asStream) {
		HttpURLConnection urlConnection = null;
		final iM3HttpResponse response = new iM3HttpResponse();

		try {
			iM3HttpLogger.logRequestUrl(getClass(), "GET", url);

			// Caching is always turned off for the requests made in this class.
			urlConnection = openConnection(url, false);
			urlConnection.setRequestMethod("GET");

			// setRequestMethod must run first, because setHeaders logs the method it reads back
			// from the connection.
			setHeaders(urlConnection, headers);

			// Reading the status code is what sends the request and waits for the reply, so
			// connect and read timeouts surface here.
			int statusCode = getHttpResponseCode(urlConnection);
			response.setStatusCode(statusCode);
			iM3HttpLogger.logResponseStatus(getClass(), "GET", statusCode);

			// Stored before the body is read, so headers are kept even if reading the body fails
			// and the body ends up null.
			response.setHeaderFields(urlConnection.getHeaderFields());
			iM3HttpLogger.logResponseHeaders(getClass(), "GET", urlConnection.getHeaderFields());

			// In stream mode, the stream is taken from this connection, and this connection is
			// left open for the caller instead of being disconnected in the finally block below.
			if (asStream) {
				response.setInputStream(getHttpInputStream(urlConnection));
				// Clearing the local variable is what keeps the finally block from disconnecting,
				// so the caller must close the returned stream to release the connection.
				urlConnection = null;
			} else {
				response.setRawBody(getHttpResponseBody(urlConnection));
				iM3HttpLogger.logResponseBody(getClass(), "GET", response.getBody());
			}
		} catch (UnknownHostException e) {
			// UnknownHostException and SocketTimeoutException are subclasses of IOException, so
			// their catch clauses must stay ahead of the general one to be chosen.
			response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);

			iM3Logger.w(getClass(), e);
		} catch (SocketTimeoutException e) {
			response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);

			iM3Logger.w(getClass(), e);
		} catch (IOException e) {
			response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);

			iM3Logger.w(getClass(), e);
		} finally {
			// The connection is null when openConnection threw or when the stream went to the
			// caller; in all other cases it is disconnected before returning.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return (response);
	}

	@Override
	public iM3HttpResponse post(String url, String payload, Map<String, String> headers,
			boolean asStream) {
		HttpURLConnection urlConnection = null;
		final iM3HttpResponse response = new iM3HttpResponse();

		try {
			iM3HttpLogger.logRequestUrl(getClass(), "POST", url);

			urlConnection = openConnection(url, false);
			urlConnection.setRequestMethod("POST");
			// Output must be enabled before the body can be written through getOutputStream.
			urlConnection.setDoOutput(true);

			setHeaders(urlConnection, headers);

			// With a null payload nothing is written and no fixed length is set, but the request
			// still goes out as a POST.
			if (payload != null) {
				iM3HttpLogger.logRequestBody(getClass(), "POST", payload);
				// The length comes from the platform default charset, the same one the writer in
				// sendHttpRequestBody uses, so the declared length matches the bytes sent; "abc"
				// gives 3, but "é" gives 2 bytes under UTF-8 though its length() is 1.
				urlConnection.setFixedLengthStreamingMode(payload.getBytes().length);
				sendHttpRequestBody(urlConnection, payload);
			}

			int statusCode = getHttpResponseCode(urlConnection);
			response.setStatusCode(statusCode);
			iM3HttpLogger.logResponseStatus(getClass(), "POST", statusCode);

			response.setHeaderFields(urlConnection.getHeaderFields());
			iM3HttpLogger.logResponseHeaders(getClass(), "POST", urlConnection.getHeaderFields());

			if (asStream) {
				response.setInputStream(getHttpInputStream(urlConnection));
				urlConnection = null;
			} else {
				response.setRawBody(getHttpResponseBody(urlConnection));
			}
			iM3HttpLogger.logResponseBody(getClass(), "POST", response.getBody());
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
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return (response);
	}

	@Override
	public iM3HttpResponse put(String url, String payload, Map<String, String> headers,
			boolean asStream) {
		HttpURLConnection urlConnection = null;
		final iM3HttpResponse response = new iM3HttpResponse();
		
		try {
			iM3HttpLogger.logRequestUrl(getClass(), "PUT", url);
			
			urlConnection = openConnection(url, false);
			urlConnection.setRequestMethod("PUT");
			// As with POST, output has to be enabled before sendHttpRequestBody opens the output
			// stream.
			urlConnection.setDoOutput(true);
			
			setHeaders(urlConnection, headers);
			
			if (payload != null) {
				iM3HttpLogger.logRequestBody(getClass(), "PUT", payload);
				urlConnection.setFixedLengthStreamingMode(payload.getBytes().length);
				sendHttpRequestBody(urlConnection, payload);
			}
			
			int statusCode = getHttpResponseCode(urlConnection);
			response.setStatusCode(statusCode);
			iM3HttpLogger.logResponseStatus(getClass(), "PUT", statusCode);
			
			response.setHeaderFields(urlConnection.getHeaderFields());
			iM3HttpLogger.logResponseHeaders(getClass(), "PUT", urlConnection.getHeaderFields());
			
			if (asStream) {
				response.setInputStream(getHttpInputStream(urlConnection));
				urlConnection = null;
			} else {
				response.setRawBody(getHttpResponseBody(urlConnection));
			}
			iM3HttpLogger.logResponseBody(getClass(), "PUT", response.getBody());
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
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return (response);
	}
	
	@Override
	public iM3HttpResponse delete(String url, Map<String, String> headers, boolean asStream) {
		HttpURLConnection urlConnection = null;
		final iM3HttpResponse response = new iM3HttpResponse();
		
		try {
			iM3HttpLogger.logRequestUrl(getClass(), "DELETE", url);
			
			urlConnection = openConnection(url, false);
			// No payload is sent, so output is not enabled for DELETE.
			urlConnection.setRequestMethod("DELETE");
			
			setHeaders(urlConnection, headers);
			
			int statusCode = getHttpResponseCode(urlConnection);
			response.setStatusCode(statusCode);
			iM3HttpLogger.logResponseStatus(getClass(), "DELETE", statusCode);
			
			response.setHeaderFields(urlConnection.getHeaderFields());
			iM3HttpLogger.logResponseHeaders(getClass(), "DELETE", urlConnection.getHeaderFields());
			
			if (asStream) {
				response.setInputStream(getHttpInputStream(urlConnection));
				urlConnection = null;
			} else {
				response.setRawBody(getHttpResponseBody(urlConnection));
			}
			iM3HttpLogger.logResponseBody(getClass(), "DELETE", response.getBody());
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
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return (response);
	}
	
	/**
	 * Each request opens and closes its own connection, so no shared resource is left to release.
	 */
	@Override
	public void destroy() {
		// Do nothing.
	}

	private static void setHeaders(HttpURLConnection urlConnection, Map<String, String> headers) {
		// The user-agent is set before the caller's headers, so a "User-Agent" entry in headers
		// replaces it, since setRequestProperty overwrites an existing key.
		if (sUserAgent != null) {
			urlConnection.setRequestProperty("User-Agent", sUserAgent);
		}

		// A null map sends only the user-agent, if one is set, and skips header logging.
		if (headers != null) {
			iM3HttpLogger.logRequestHeaders(iM3HttpUrlConnectionAdapter.class, urlConnection.getRequestMethod(), headers);
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	private static int getHttpResponseCode(HttpURLConnection urlConnection) throws IOException {
		int statusCode;

		// Retry once if the first attempt fails.
		try {
			// A second IOException from the retry is not caught here and goes to the calling verb
			// method, which maps it to a connection error.
			statusCode = urlConnection.getResponseCode();
		} catch (IOException e) {
			statusCode = urlConnection.getResponseCode();
		}

		return (statusCode);
	}

	private static void sendHttpRequestBody(HttpURLConnection urlConnection, String payload)
			throws IOException {
		// Opening the output stream starts the request; the fixed length set beforehand decides
		// how many bytes the connection expects.
		final OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
		final BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

		outputWriter.write(payload);

		// Closing the writer flushes both buffers into the connection, which must happen before
		// getResponseCode reads the reply.
		outputWriter.close();
		outputStream.close();
	}

	private static byte[] getHttpResponseBody(HttpURLConnection urlConnection) {
		byte[] body;

		try {
			// For 4xx and 5xx replies this reads the error stream, so the body holds the server's
			// error content instead of being empty.
			final InputStream inputStream = getHttpInputStream(urlConnection);
			body = iM3NetHelper.convertInStreamToBytes(inputStream);
		} catch (IOException e) {
			iM3Logger.w(iM3HttpUrlConnectionAdapter.class, e);
			// A read failure leaves the body null while the status code and headers already stored
			// on the response remain.
			body = null;
		}

		return (body);
	}

	private static InputStream getHttpInputStream(HttpURLConnection urlConnection) {
		InputStream inputStream;

		try {
			// getInputStream throws for error status codes, which is why the fallback below
			// exists.
			inputStream = urlConnection.getInputStream();
		} catch (IOException e) {
			// getErrorStream can return null when the server sent no error body, so callers may
			// receive a null stream.
			inputStream = urlConnection.getErrorStream();
		}

		return (inputStream);
	}

	@Override
	public iM3HttpResponse head(String url) {
		return (head(url, null, false));
	}

	@Override
	public iM3HttpResponse head(String url, Map<String, String> headers) {
		return (head(url, headers, false));
	}

	@Override
	public iM3HttpResponse get(String url) {
		// The shorter overloads pass null headers and non-stream mode, so the whole body is read
		// and the connection is always disconnected.
		return (get(url, null, false));
	}

	@Override
	public iM3HttpResponse get(String url, Map<String, String> headers) {
		return (get(url, headers, false));
	}

	@Override
	public iM3HttpResponse post(String url, String payload) {
		return (post(url, payload, null, false));
	}

	@Override
	public iM3HttpResponse post(String url, String payload, Map<String, String> headers) {
		return (post(url, payload, headers, false));
	}
	
	@Override
	public iM3HttpResponse put(String url, String payload) {
		return (put(url, payload, null, false));
	}

	@Override
	public iM3HttpResponse put(String url, String payload, Map<String, String> headers) {
		return (put(url, payload, headers, false));
	}
	
	@Override
	public iM3HttpResponse delete(String url) {
		return (delete(url, null, false));
	}
	
	@Override
	public iM3HttpResponse delete(String url, Map<String, String> headers) {
		return (delete(url, headers, false));
	}
}
