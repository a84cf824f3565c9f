/*
 * Carries a message and cause as an unchecked SSL initialization exception.
 */
package com.selbetia.http.ssl;

import cz.msebera.android.httpclient.ssl.SSLInitializationException;

public class SslStateException extends SSLInitializationException
{
	public SslStateException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
