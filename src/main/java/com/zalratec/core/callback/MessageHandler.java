/*
 * Callback receiving a begin signal, text messages and a finish signal.
 */
package com.zalratec.core.callback;

public interface MessageHandler {
	void onBegin();
	void onMessage(String message);
	void onFinish();
}
