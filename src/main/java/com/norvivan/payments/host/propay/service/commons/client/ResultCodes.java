/*
 * Integer result codes: zero means success and minus one means a connection failure.
 */
package com.norvivan.payments.host.propay.service.commons.client;

public class ResultCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR_CONNECTION_EXCEPTION = -1;
}
