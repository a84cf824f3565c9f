/*
 * Single-instance AbstractDeviceProvider for the RP750x model, whose connection, PIN, busy and
 * ready checks all return true with no device query.
 */
package com.pos.device.legacy;

import com.gardatia.data.ReaderModel;
import com.zalratec.core.CardReader;

public final class Rp750xChannel extends AbstractDeviceProvider {
	private static CardReader instance;

	/**
	 * Builds the instance on first use; every later call gets that same object.
	 */
	public static CardReader getInstance() {
		if (Rp750xChannel.instance == null) {
			Rp750xChannel.instance = new Rp750xChannel();
		}
		return Rp750xChannel.instance;
	}

	private Rp750xChannel() {
	}

	@Override
	public ReaderModel getReaderModel() {
		return ReaderModel.RP750x;
	}

	@Override
	protected boolean isConnected2() {
		return true;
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
		return true;
	}
}
