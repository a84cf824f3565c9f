package com.zalratec.core;

import com.zalratec.core.callback.CommandCallback;
import com.gardatia.data.DataElement;

import java.util.Map;

/**
 * This callback interface handles transaction life-cycle events.
 */
public interface TransactionListener {

	/**
	 * Sends one EMV transaction command, given with its data; the result goes to the callback.
	 */
	public void sendCommand(Map<DataElement,Object> data, CommandCallback callback);
	
	/**
	 * Waits for a magnetic card swipe, with the callback for its result.
	 */
	public void startMagStripeTransaction(CommandCallback callback);
	
	public void onCancel();
	
	public void cancelWait();
}
