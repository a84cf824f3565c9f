package com.zalratec.core.callback;

import com.gardatia.config.ScannedDevice;

/**
 * Callback interface used to handle the completion and failure of the reader action.
 */
public interface ResponseCallback {

	/**
	 * Failure callback.
	 */
	void onFailure(ScannedDevice reader);

	/**
	 * Failure callback with message.
	 */
	void onFailureWithDetail(String errorCode, String errorMessage, ScannedDevice reader);

	/**
	 * Called when the reader action completes.
	 */
	void onComplete();

	void onCancel();
}
