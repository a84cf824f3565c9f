/*
 * Four connection kinds: audio jack, Bluetooth, TCP/IP and USB.
 */
package com.norvivan.payments.library.enums;

public enum ConnectionType2 {
    AUDIO_JACK,
    BLUETOOTH,
    TCP_IP,
    USB
}
