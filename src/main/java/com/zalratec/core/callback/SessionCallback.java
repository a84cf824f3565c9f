/*
 * Callback receiving a start signal, data items keyed by id, and an end signal.
 */
package com.zalratec.core.callback;

public interface SessionCallback {
	void onStart();
	void onData(String id, String data);
	void onEnd();
}
