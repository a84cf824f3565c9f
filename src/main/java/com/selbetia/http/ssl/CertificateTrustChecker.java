package com.selbetia.http.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import cz.msebera.android.httpclient.ssl.TrustStrategy;

/**
 * Decides whether a peer certificate chain is trusted; HttpClient takes it as its TrustStrategy.
 */
public interface CertificateTrustChecker extends TrustStrategy
{
	/**
	 * Determines whether the certificate chain can be trusted.
	 *
	 * @param chain    the peer certificate chain
	 * @param authType the authentication type
	 * @return <code>true</code> if the certificate chain is trusted, <code>false</code> otherwise.
	 * @throws CertificateException thrown if the certificate is not trusted or invalid.
	 */
	boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException;
}
