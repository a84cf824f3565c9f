package com.landicorp.usb.manager;

/**
 * Stand-in for the Landi USB SDK's callback (see UsbManagerAPI): frames received from the reader
 * and frame errors.
 */
public interface UsbCallback {
    void onReceive(byte cmdId, int len, byte[] data);

    void onError(int error);
}
