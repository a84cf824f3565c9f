package com.selbetia.http.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Decides whether a peer certificate chain is trusted.
 */
public interface CertificateTrustChecker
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
