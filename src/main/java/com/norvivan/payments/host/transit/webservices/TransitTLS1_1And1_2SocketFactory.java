/*
 * Wraps another SSLSocketFactory so that every socket it hands out is limited to TLS 1.1 and 1.2.
 * Each createSocket overload passes its arguments unchanged to the delegate, then runs the result
 * through patch, which sets the enabled protocols on any SSLSocket. Cipher suite queries go
 * straight to the delegate. The delegate is fixed at construction and shared by all calls, so
 * whatever it is configured with carries through, and only the protocol list is overridden.
 */
package com.norvivan.payments.host.transit.webservices;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>
 * This class is a custom SSLSocketFactory that defines which TLS Channels it needs to support
 * </p>
 *
 * @see SSLSocketFactory
 */
public class TransitTLS1_1And1_2SocketFactory extends SSLSocketFactory {

    //region Fields

    /**
     * TLS Channels supported: TLSv1_1 & TLSv1_2
     */
    private static final String[] TLS_SUPPORTED = { "TLSv1.1", "TLSv1.2" };

    /**
     * SSLSocketFactory.
     */
    final SSLSocketFactory delegate;

    //endregion

    //region Interface Override Methods

    /**
     * <p>
     * Instantiate a TLSSocket Factory
     * </p>
     *
     * @param base the SSLSocketFactory delegate
     */
    public TransitTLS1_1And1_2SocketFactory(SSLSocketFactory base) {
        // No null check is made here; a null base fails only later, with a NullPointerException on
        // the first delegated call.
        this.delegate = base;
    }

    /**
     * <p>
     * Gets the default cipher suites of the delegate factory.
     * </p>
     *
     * @return The default cipher suites.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not filtered here, since only protocols are restricted, so suite lists
        // come entirely from the delegate.
        return this.delegate.getDefaultCipherSuites();
    }

    /**
     * <p>
     * Returns the names of the cipher suites which could be enabled for use on
     * an SSL connection.
     * </p>
     *
     * @return String[] An array of cipher suite names.
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * <p>
     * Returns a socket layered over an existing socket connected to the named
     * host, at the given port.
     * </p>
     *
     * @param socket Incoming socket
     * @param host Hostname to connect to
     * @param port PortNumber to be used
     * @param autoClose true if Socket is to be closed automatically
     * @return SSLSocket A socket connected to the specified host and port
     * @throws IOException
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose true, closing the returned
        // socket also closes the given socket.
        return patch(this.delegate.createSocket(socket, host, port, autoClose));
    }

    /**
     * <p>
     * Creates a socket connection with the specified host and port.
     * </p>
     *
     * @param host Hostname to connect to
     * @param port PortNumber to be used
     * @return Socket A socket connected to the specified host and port
     * @throws IOException
     * @throws UnknownHostException
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // The delegate connects before patch runs, but the handshake waits for the first read,
        // write or startHandshake, so the protocol limit still applies to it.
        return patch(this.delegate.createSocket(host, port));
    }

    /**
     * <p>
     * Creates a socket connection with the specified host, port, localHost, and
     * localport.
     * </p>
     *
     * @param host Hostname to connect to
     * @param port PortNumber to be used
     * @param locahost localHost, on which Sockets must open
     * @param localPort Port to be used on localHost
     * @return Socket A socket connected to the specified host and port
     * @throws IOException
     * @throws UnknownHostException
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress locahost, int localPort) throws IOException, UnknownHostException {
        // Same as the two-argument form, with the local address and port to bind before connecting
        // passed through unchanged.
        return patch(this.delegate.createSocket(host, port, locahost, localPort));
    }

    /**
     * <p>
     * Creates a socket connection with the specified host and port.
     * </p>
     *
     * @param host address of the host to connect to
     * @param port PortNumber to be used
     * @return Socket A socket connected to the specified host and port
     * @throws IOException
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(this.delegate.createSocket(host, port));
    }

    /**
     * <p>
     * Creates a socket connection with the specified host, port, localHost, and
     * localport.
     * </p>
     *
     * @param host address of the host to connect to
     * @param port PortNumber to be used
     * @param locahost localHost, on which Sockets must open
     * @param localPort Port to be used on localHost
     * @return Socket A socket connected to the specified host and port
     * @throws IOException
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress locahost, int localPort) throws IOException {
        // Bound and connected by the delegate just as in the host-name variant, then patched the
        // same way.
        return patch(this.delegate.createSocket(host, port, locahost, localPort));
    }

    /**
     * <p>
     * Restricts an SSLSocket to the TLS protocols defined by {@see TLS_SUPPORTED}.
     * Other sockets are returned unchanged.
     * </p>
     *
     * @param client the socket created by the delegate
     * @return Socket the same socket
     */
    private Socket patch(Socket client) {

        // Enable only the TLS protocols defined in TLS_SUPPORTED on SSL sockets
        if (client instanceof SSLSocket) {
            ((SSLSocket) client).setEnabledProtocols(TLS_SUPPORTED);
        }

        // The same object comes back, not a wrapper, so callers can still cast it to SSLSocket. If
        // a listed protocol is unsupported by the socket, setEnabledProtocols throws
        // IllegalArgumentException, which propagates out of createSocket.
        return client;
    }

    //endregion
}
