package com.zalratec.core;

import com.zalratec.core.callback.CommandCallback;

/**
 * This callback interface enables the ability to dispatch status events to an external callback.
 */
public interface StatusListener {

	/**
	 * Callback used when the status of the card reader updates.
	 */
	public void onStatusUpdate(CommandCallback callback);

}
