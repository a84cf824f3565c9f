package com.zalratec.core;

import com.zalratec.core.callback.CommandCallback;
import com.gardatia.data.DataElement;

import java.util.Map;

/**
 * This callback interface handles transaction life-cycle events.
 */
public interface TransactionListener {

	/**
	 * Callback used when a transaction result is to be returned to the caller of the transaction.
	 */
	public void onTransactionResult(Map<DataElement,Object> data, CommandCallback callback);
	
	/**
	 * Called when a transaction starts, with the callback for its results.
	 */
	public void onStartTransaction(CommandCallback callback);
	
	public void onCancel();
	
	public void onComplete();
}
