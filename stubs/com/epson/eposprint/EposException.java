/*
 * Stand-in for com.epson.eposprint.EposException of the Epson ePOS-Print SDK, which can't be had here: the
 * failure of a stand-in printer call, with the error, printer and battery status the app logs.
 */
package com.epson.eposprint;

public class EposException extends Exception {
    /**
     * Only four of the SDK's error codes are declared.
     */
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 3;
    public static final int ERR_ILLEGAL = 6;
    public static final int ERR_OFF_LINE = 9;

    private final int errorStatus;
    private final int printerStatus;
    private final int batteryStatus;

    public EposException(int errorStatus, int printerStatus, int batteryStatus) {
        super("Epson stand-in error " + errorStatus + ", printer status " + printerStatus);
        this.errorStatus = errorStatus;
        this.printerStatus = printerStatus;
        this.batteryStatus = batteryStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getPrinterStatus() {
        return printerStatus;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }
}
