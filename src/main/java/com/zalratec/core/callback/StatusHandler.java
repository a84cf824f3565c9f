/*
 * Receives BaseReader's status updates: onReady or onDone, then optional onStatus text.
 */
package com.zalratec.core.callback;

public interface StatusHandler {

	void onStatus(String message);

	void onReady();

	void onDone();
}
