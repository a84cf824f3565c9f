/*
 * Wraps another SSLSocketFactory and narrows every socket it creates to a single enabled TLS
 * protocol: TLSv1.2 unless another name is given to the constructor. Each createSocket overload
 * delegates to the wrapped factory, casts the result to SSLSocket and calls setEnabledProtocols
 * before returning it. Cipher suite queries pass straight through unfiltered.
 */
package com.selbetia.toolkit.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class iM3NetworkSSLSocketFactory extends SSLSocketFactory {

    public static final String TLS_PROTOCOL_V1_2 = "TLSv1.2";

    private SSLSocketFactory mSSLSocketFactory;
    private String mTLSProtocol;

    public iM3NetworkSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this(sslSocketFactory, TLS_PROTOCOL_V1_2);
    }

    public iM3NetworkSSLSocketFactory(SSLSocketFactory sslSocketFactory, String tlsProtocol) {
        mSSLSocketFactory = sslSocketFactory;
        mTLSProtocol = tlsProtocol;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mSSLSocketFactory.getSupportedCipherSuites();
    }

    /**
     * The cast assumes the wrapped factory returns SSLSocket. setEnabledProtocols throws
     * IllegalArgumentException for an unsupported protocol name, so a bad name fails when a socket
     * is created, not at construction.
     */
    @Override
    public Socket createSocket() throws IOException {
        SSLSocket socket = (SSLSocket) mSSLSocketFactory.createSocket();
        socket.setEnabledProtocols(new String[]{mTLSProtocol});
        return socket;
    }

    /**
     * Layers TLS over an already connected socket s; with autoClose true, closing the returned
     * socket also closes s.
     */
    @Override
    public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        SSLSocket socket = (SSLSocket) mSSLSocketFactory.createSocket(s, host, port, autoClose);
        socket.setEnabledProtocols(new String[]{mTLSProtocol});
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) mSSLSocketFactory.createSocket(host, port);
        socket.setEnabledProtocols(new String[]{mTLSProtocol});
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        SSLSocket socket = (SSLSocket) mSSLSocketFactory.createSocket(host, port, localHost, localPort);
        socket.setEnabledProtocols(new String[]{mTLSProtocol});
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) mSSLSocketFactory.createSocket(host, port);
        socket.setEnabledProtocols(new String[]{mTLSProtocol});
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        SSLSocket socket = (SSLSocket) mSSLSocketFactory.createSocket(address, port, localAddress, localPort);
        socket.setEnabledProtocols(new String[]{mTLSProtocol});
        return socket;
    }
}
