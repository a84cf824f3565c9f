/*
 * Single-instance DeviceManager for the RP45USB model. Like the Bluetooth variant it returns null
 * for its status listener and PIN key holder and reports itself as not connected, but it also
 * reports itself as not busy.
 */
package com.pos.device.legacy;

import com.gardatia.data.ReaderModel;
import com.zalratec.core.CardReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;

public final class UsbChannel extends DeviceManager {
	private static CardReader instance;

	/**
	 * Created on the first call and shared by all later calls.
	 */
	public static CardReader getInstance() {
		if (UsbChannel.instance == null) {
			UsbChannel.instance = new UsbChannel();
		}
		return UsbChannel.instance;
	}

	private UsbChannel() {
	}

	@Override
	public ReaderModel getReaderModel() {
		return ReaderModel.RP45USB;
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
		return false;
	}

	@Override
	protected boolean isReaderReady() {
		return true;
	}
}
