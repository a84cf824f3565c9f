package com.landicorp.usb.manager;

import android.content.Context;

import com.landicorp.emv.comm.api.SimulatedReader;
import com.landicorp.usb.parser.ParserThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Landi USB SDK (com.landicorp.usb), which can't be had here: raw frame I/O with a
 * reader on the USB port. It reaches the simulated reader of the communication stand-in
 * (com.landicorp.emv.comm.api.SimulatedReader); its answer comes back through the callback as a
 * 0x11 frame before the write returns.
 */
public class UsbManagerAPI {
    private static final byte DATA = 0x11;
    private static final byte CANCEL = 0x16;
    private static UsbManagerAPI instance;
    private UsbCallback callback;

    public static synchronized UsbManagerAPI getInstance(Context context) {
        if (instance == null) {
            instance = new UsbManagerAPI();
        }
        return instance;
    }

    /** 0 once open; the mode fixes only how the owner reads frames. */
    public int openDevice(UsbCallback callback, ParserThread.UsbMode mode) {
        this.callback = callback;
        return 0;
    }

    public void closeDevice() {
        callback = null;
    }

    /** Name to identifier of each reader on the bus. */
    public Map<String, String> StartDiscovery() {
        Map<String, String> devices = new HashMap<String, String>();
        devices.put("/dev/bus/usb/001/002", "SIMULATED-USB-READER");
        return devices;
    }

    /** Writes a raw HID report; returns the bytes written, or -1 when not open. */
    public int writeDevice_hid(byte[] buffer, int timeout) {
        return write(buffer);
    }

    /** Writes one command frame: 0x11 carries data, 0x16 cancels. Returns the bytes written, or -1. */
    public int writeDevice(byte cmdId, int len, byte[] data, int timeout) {
        if (callback == null) {
            return -1;
        }
        if (cmdId == CANCEL) {
            return 0;
        }
        return write(data == null ? new byte[0] : data);
    }

    private int write(byte[] buffer) {
        if (callback == null) {
            return -1;
        }
        byte[] answer = SimulatedReader.answer(buffer);
        if (answer != null) {
            callback.onReceive(DATA, answer.length, answer);
        }
        return buffer.length;
    }
}
