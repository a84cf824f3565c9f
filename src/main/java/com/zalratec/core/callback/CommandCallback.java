package com.zalratec.core.callback;

import com.gardatia.data.DataElement;
import com.gardatia.data.DisplayMessage;

import java.util.Map;

/**
 * This callback interface dispatches command completion and error events
 * to an external callback.
 */
public interface CommandCallback {

	/**
	 * Provides the result or error from the command that was processed.
	 */
	public void onCommandResponse(Map<DataElement,Object> data);

	/**
	 * Reports an error for the command.
	 */
	public void onCommandError(DisplayMessage displayMessage, String error);
}
