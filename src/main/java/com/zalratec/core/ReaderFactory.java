/*
 * Creates card readers by model. createReader maps each supported ReaderModel to its
 * implementation's getInstance, and the logging setters forward to Logger2. enabled is set true in
 * the static block and never changed here, so BaseReader's delivery methods always take the
 * main-thread check.
 */
package com.zalratec.core;

import com.gardatia.data.ReaderModel;
import com.pos.device.legacy.AudioPairingChannel;
import com.pos.device.legacy.BluetoothChannel;
import com.pos.device.legacy.Moby3000Device;
import com.pos.device.legacy.Moby8500Device;
import com.pos.device.legacy.Rp350xDevice;
import com.pos.device.legacy.Rp750xChannel;
import com.pos.device.legacy.UsbChannel;
import com.zalratec.core.g4x.G4xReader;
import com.zalratec.core.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory to create card readers.
 */
public final class ReaderFactory {
	private static final List<ReaderModel> SUPPORTED_MODELS = new ArrayList<ReaderModel>();
	/**
	 * Boxed Boolean that BaseReader's checks unbox, so it must stay non-null. The static block
	 * sets it true.
	 */
	private static Boolean enabled;

	static {
		SUPPORTED_MODELS.add(ReaderModel.G4x);
		SUPPORTED_MODELS.add(ReaderModel.MOBY3000);
		SUPPORTED_MODELS.add(ReaderModel.RP350x);
		SUPPORTED_MODELS.add(ReaderModel.RP450c);
		SUPPORTED_MODELS.add(ReaderModel.RP750x);
		SUPPORTED_MODELS.add(ReaderModel.RP45BT);
		SUPPORTED_MODELS.add(ReaderModel.MOBY8500);
		SUPPORTED_MODELS.add(ReaderModel.RP45USB);

		enabled = true;
	}

	public static Boolean isEnabled() {
		return enabled;
	}

	/**
	 * A null model returns null. A model with no case, such as UNKNOWN, also leaves result null.
	 * The API version line is logged on every call, even when no reader is created.
	 */
	public static CardReader createReader(ReaderModel deviceType) {
		CardReader result = null;

		Logger2.log("RoamReaderUnifiedAPI", "API version::1.8.0.19");

		if (deviceType != null) {
			switch (deviceType) {
			case G4x:
				result = G4xReader.getInstance();
				break;
			case RP450c:
				result = AudioPairingChannel.getInstance();
				break;
			case RP750x:
				result = Rp750xChannel.getInstance();
				break;
			case RP350x:
				result = Rp350xDevice.getInstance();
				break;
			case MOBY3000:
				result = Moby3000Device.getInstance();
				break;
			case RP45BT:
				result = BluetoothChannel.getInstance();
				break;
			case MOBY8500:
				result = Moby8500Device.getInstance();
				break;
			case RP45USB:
				result = UsbChannel.getInstance();
				break;
			}
		}

		return result;
	}

	public static void setDebugLogging(Boolean enabled) {
		Logger2.setDebug(enabled);
	}

	public static void setVerboseLogging(Boolean verbose) {
		Logger2.setVerbose(verbose);
	}
}
