/*
 * Wraps a default-initialized TLS socket factory and limits every socket it creates to the TLSv1.2
 * protocol. The constructor builds an SSLContext and keeps its socket factory as the delegate.
 * Each createSocket overload passes its arguments unchanged to the delegate, then runs the result
 * through enableTLSOnSocket. The cipher-suite queries are answered by the delegate directly.
 */
package com.selbetia.pos.library.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that enables TLS v1.2 on the sockets it creates.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String SSL_CONTEXT = "TLS";

    /**
     * The default protocol is TLS V1.2.
     */
    static final String[] SSL_PROTOCOLS = new String[]{"TLSv1.2"};

    private SSLSocketFactory mSSLSocketFactory;

    /**
     * Constructor.
     *
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext;

        sslContext = SSLContext.getInstance(SSL_CONTEXT);
        // Null arguments make init use the platform's default key managers, trust managers and
        // SecureRandom.
        sslContext.init(null, null, null);
        mSSLSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Enables TLS on a given socket.
     *
     * @param socket Socket to configure
     * @return same socket with enabled TLS
     */
    private Socket enableTLSOnSocket(Socket socket) {
        // Only SSLSocket instances have their enabled protocols narrowed to SSL_PROTOCOLS; a null
        // or non-SSL socket is returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(SSL_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket gets its protocols set before it connects, so its later handshake
        // is limited to TLSv1.2.
        return enableTLSOnSocket(mSSLSocketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {
        // Layers TLS over an existing socket; the boolean is passed to the delegate, where it
        // decides whether closing the returned socket also closes the underlying one.
        return enableTLSOnSocket(mSSLSocketFactory.createSocket(socket, s, i, flag));
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return enableTLSOnSocket(mSSLSocketFactory.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetaddress, int j) throws IOException {
        return enableTLSOnSocket(mSSLSocketFactory.createSocket(s, i, inetaddress, j));
    }

    @Override
    public Socket createSocket(InetAddress inetaddress, int i) throws IOException {
        return enableTLSOnSocket(mSSLSocketFactory.createSocket(inetaddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetaddress, int i, InetAddress inetaddress1, int j) throws IOException {
        return enableTLSOnSocket(mSSLSocketFactory.createSocket(inetaddress, i, inetaddress1, j));
    }

}
