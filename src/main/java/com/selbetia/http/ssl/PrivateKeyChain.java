package com.selbetia.http.ssl;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import cz.msebera.android.httpclient.util.Args;

/**
 * Holds a private key type and its certificate chain.
 */
public final class PrivateKeyChain
{
	private final String keyType;
	private final X509Certificate[] certificateChain;

	/**
	 * Build a new private key chain.
	 *
	 * @param keyType          Private key type.
	 * @param certificateChain Certificate chain.
	 */
	public PrivateKeyChain(final String keyType, final X509Certificate[] certificateChain)
	{
		this.keyType = Args.notNull(keyType, "Private key type");
		// The chain is stored as given, neither null-checked nor copied, so a caller that changes
		// the array later changes this object too.
		this.certificateChain = certificateChain;
	}

	@Override
	public String toString()
	{
		// A null chain prints as "null" here, because Arrays.toString accepts null.
		return keyType + ':' + Arrays.toString(certificateChain);
	}
}
