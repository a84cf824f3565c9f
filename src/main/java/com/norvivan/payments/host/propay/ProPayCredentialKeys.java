/*
 * Holds the string keys for the username, password and PIN credential entries; it cannot be
 * instantiated from outside the class.
 */
package com.norvivan.payments.host.propay;

final class ProPayCredentialKeys
{
    static final String USERNAME = "username";
    static final String PASSWORD = "password";
    static final String PIN = "pin";

    private ProPayCredentialKeys()
    {
        // intentionally blank
    }
}
