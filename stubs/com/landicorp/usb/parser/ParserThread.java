package com.landicorp.usb.parser;

/**
 * Stand-in for the Landi USB SDK's frame parser (see com.landicorp.usb.manager.UsbManagerAPI); only
 * its framing modes are used.
 */
public class ParserThread {
    public enum UsbMode {
        MODE_HID, MODE_TLV
    }
}
