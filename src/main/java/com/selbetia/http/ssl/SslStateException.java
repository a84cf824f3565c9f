package com.selbetia.http.ssl;

/**
 * Being an IllegalStateException, this is unchecked and callers need not declare it.
 */
public class SslStateException extends IllegalStateException
{
	public SslStateException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
