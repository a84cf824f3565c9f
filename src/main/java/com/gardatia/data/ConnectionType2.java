package com.gardatia.data;

/**
 * UNKNOWN is used while the connection type has not been determined.
 */
public enum ConnectionType2 {
	Bluetooth,
	AudioJack,
	Usb,
	// Used when the connection type has not been determined.
	UNKNOWN,
}
