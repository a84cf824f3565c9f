package com.zalratec.core.callback;

import com.gardatia.config.ScannedDevice;

/**
 * Callback interface used to handle the result of the reader action.
 */
public interface ResultCallback {

	/**
	 * Called with the scanned device that resulted from the action.
	 */
	void onResult(ScannedDevice reader);
	
	void onSuccess();
}
