/*
 * Stand-in for com.epson.eposprint.Print of the Epson ePOS-Print SDK, which can't be had here: it opens one of
 * the printers a run set up in StandInPrinters (by device type and name) and hands each builder's commands to
 * it. An offline printer reports ST_OFF_LINE in the status and takes nothing.
 */
package com.epson.eposprint;

import android.content.Context;

public class Print {
    public static final int ST_OFF_LINE = 8;

    private StandInPrinters.Printer printer;

    public Print(Context context) {
    }

    public void openPrinter(int deviceType, String deviceName) throws EposException {
        if (printer != null) {
            throw new EposException(EposException.ERR_ILLEGAL, 0, 0);
        }
        StandInPrinters.Printer found = (deviceName == null) ? null : StandInPrinters.get(deviceName);
        if (found == null || found.deviceType != deviceType) {
            throw new EposException(EposException.ERR_CONNECT, 0, 0);
        }
        printer = found;
    }

    /**
     * The timeout is ignored, and the status only ever carries ST_OFF_LINE, while the SDK reports
     * further status bits such as cover open or paper end.
     */
    public void sendData(Builder builder, int timeout, int[] status) throws EposException {
        if (printer == null) {
            throw new EposException(EposException.ERR_ILLEGAL, 0, 0);
        }
        if (builder == null) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        int printerStatus = printer.isOnline() ? 0 : ST_OFF_LINE;
        if (status != null && status.length > 0) {
            status[0] = printerStatus;
        }
        if (printerStatus != 0) {
            if (!builder.getCommands().isEmpty()) {
                throw new EposException(EposException.ERR_OFF_LINE, printerStatus, 0);
            }
            return;
        }
        printer.print(builder.getCommands());
    }

    public void closePrinter() throws EposException {
        if (printer == null) {
            throw new EposException(EposException.ERR_ILLEGAL, 0, 0);
        }
        printer = null;
    }
}
