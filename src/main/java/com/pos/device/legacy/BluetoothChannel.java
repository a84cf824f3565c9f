/*
 * DeviceManager for the RP45BT model, reached through a single lazily created instance. It
 * supplies no status listener or PIN key holder, and its connection, PIN, busy and ready checks
 * each return a fixed value.
 */
package com.pos.device.legacy;

import com.gardatia.data.ReaderModel;
import com.zalratec.core.CardReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;

public final class BluetoothChannel extends DeviceManager {
	private static CardReader instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static CardReader getInstance() {
		if (BluetoothChannel.instance == null) {
			BluetoothChannel.instance = new BluetoothChannel();
		}
		return BluetoothChannel.instance;
	}

	private BluetoothChannel() {
	}

	@Override
	public ReaderModel getReaderModel() {
		return ReaderModel.RP45BT;
	}

	@Override
	public StatusListener getStatusListener() {
		return null;
	}

	@Override
	public PinKeyHolder getPinKeyHolder() {
		return null;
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
		return true;
	}
}
