/*
 * Checked exception whose message comes from String.format; for example ("Bad %s", "id") gives
 * "Bad id".
 */
package com.norvivan.payments.library.error;

public class GatewayException extends Exception {
    public GatewayException(String format, Object... args) {
        super(String.format(format, args));
    }

    public GatewayException(Throwable e, String format, Object... args) {
        super(String.format(format, args), e);
    }
}
