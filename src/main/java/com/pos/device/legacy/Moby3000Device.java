/*
 * Lazily created singleton reader for the MOBY3000 model. It reports itself as not connected,
 * busy, PIN-capable and not ready, and passes listener and PIN-key lookups to the superclass's
 * getStatusListener2 and getPinKeyHolder2.
 */
package com.pos.device.legacy;

import com.zalratec.core.CardReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;
import com.zalratec.core.TransactionListener;
import com.gardatia.data.ReaderModel;

public class Moby3000Device extends DeviceManager implements TransactionListener {

	private static CardReader instance;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static CardReader getInstance() {
		if (instance == null)
			instance = new Moby3000Device();
		return instance;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private Moby3000Device() {
	}

	@Override
	public StatusListener getStatusListener() {
		return getStatusListener2();
	}

	@Override
	public PinKeyHolder getPinKeyHolder() {
		return getPinKeyHolder2();
	}

	@Override
	public ReaderModel getReaderModel() {
		return ReaderModel.MOBY3000;
	}

	@Override
	protected boolean isConnected2() {
		return false;
	}

	@Override
	protected boolean isPinSupported() {
		return true;
	}

	@Override
	protected boolean isBusy() {
		return true;
	}

	@Override
	protected boolean isReaderReady() {
		return false;
	}
}
