/*
 * Lazily created singleton MOBY8500 reader that takes its status listener and PIN-key holder from
 * AbstractDeviceProvider, and reports itself as not connected, busy, PIN-capable and ready.
 */
package com.pos.device.legacy;

import com.zalratec.core.CardReader;
import com.gardatia.data.ReaderModel;

public final class Moby8500Device extends AbstractDeviceProvider
{
	private static CardReader instance;

	/**
	 * Returns the single shared instance, creating it on first call.
	 */
	public static CardReader getInstance()
	{
		if(instance==null)
			instance = new Moby8500Device();
		return instance;
	}

	/**
	 * Private so that callers reach the shared object only through getInstance.
	 */
	private Moby8500Device() { }

	@Override
	public ReaderModel getReaderModel()
	{
		return ReaderModel.MOBY8500;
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
	protected boolean isBusy() { return true; }

	@Override
	protected boolean isReaderReady() {
		return true;
	}
}
