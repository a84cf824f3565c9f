/*
 * Wraps a single protocol version string in a public final field.
 */
package com.selbetia.toolkit.network;

public class TlsProtocol {

    public final String versionString;

    public TlsProtocol(String versionString) {
        this.versionString = versionString;
    }

}
