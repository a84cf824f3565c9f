package com.selbetia.toolkit.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class is used to construct an {@link javax.net.ssl.SSLContext SSLContext} from the input
 * Map of certificates.
 */
public class iM3SSLContextBuilder {

    private static final Logger LOGGER = Logger.getLogger(iM3SSLContextBuilder.class.getName());

    /**
     * The map of certificates.
     */
    private HashMap<String, String> mCertificates;

    /**
     * Add certificates to the map of certificates.
     *
     * @param certs A Map of certificates (each certificate is a String). Entry key is a unique name (not necessarily the domain name).
     *
     * @return this Builder instance, or null if the input Map is null or empty
     */
    public iM3SSLContextBuilder addCertificates(HashMap<String, String> certs) {
        // Ensure input Map is valid
        if (certs == null || certs.isEmpty()) {
            // Returning null means a chained call on the result throws, so callers must check it.
            // Certificates added earlier are left as they were.
            LOGGER.config("Invalid input parameters.");
            return null;
        }
        if (mCertificates == null) {
            // The map is created on first use, so build() has to treat null and empty the same
            // way.
            mCertificates = new HashMap<>();
        }
        // Add certs to map
        mCertificates.putAll(certs);
        return this;
    }

    /**
     * Create an SSLContext
     *
     * @return an SSLContext instance, or null if it could not be created
     */
    public SSLContext build() {
        SSLContext sslContext = null;
        // With no certificates, init with nulls uses the platform default key and trust managers.
        if (mCertificates == null || mCertificates.isEmpty()) {
            // Use the default SSL context
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            }
            catch (NoSuchAlgorithmException | KeyManagementException e) {
                LOGGER.severe(e.toString() + " when creating an SSLContext: " + e.getMessage());
            }
        }
        else {
            // Load certificates to truststore and configure SSL context
            try {
                // Load entire list of certificates to a keystore
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) makes an empty keystore; setCertificateEntry on an unloaded
                // keystore throws KeyStoreException.
                keyStore.load(null, null);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Each value must hold one encoded X.509 certificate and its key becomes the
                // alias. Adding a value under an existing key replaces the earlier one.
                for (Map.Entry<String, String> entry : mCertificates.entrySet()) {
                    InputStream is = new ByteArrayInputStream(entry.getValue().getBytes());
                    try {
                        Certificate cert = cf.generateCertificate(is);
                        // The cast holds because the factory was created for X.509.
                        LOGGER.fine("certificate = " + ((X509Certificate) cert).getSubjectDN());
                        keyStore.setCertificateEntry(entry.getKey(), cert);
                    }
                    finally {
                        is.close();
                    }
                }
                // Create a TrustManager that trusts the CAs in the KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // The trust manager trusts only the certificates added here, not the platform's
                // default set.
                tmf.init(keyStore);
                // Create an SSLContext that uses our TrustManager
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);
            }
            catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
                // Any failure, including a single unparsable certificate, makes build() return
                // null instead of throwing.
                LOGGER.severe(e.toString() + " when creating an SSLContext: " + e.getMessage());
            }
        }
        return sslContext;
    }
}
