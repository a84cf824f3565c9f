/*
 * Receives the error messages that BaseReader dispatches to its listeners.
 */
package com.zalratec.core.callback;

import com.gardatia.data.DisplayMessage;

public interface ErrorCallback {

	public void onError(DisplayMessage errorCode, String errorMessage);

}
