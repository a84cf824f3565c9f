/*
 * Singleton driver for the RP350x audio-jack reader. openDevice keeps the application context and
 * handler, raises the volume, binds AudioJackManager as the communication manager and registers a
 * headset receiver. release removes that receiver, and both methods then delegate to the
 * superclass. Each command wraps the caller's callback in a new CommandHandler and sends a
 * CardReaderCommand with the inherited timeout.
 */
package com.pos.device.legacy;

import android.content.Context;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.zalratec.core.CardReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;
import com.zalratec.core.TransactionListener;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ResultCallback;
import com.zalratec.core.callback.StatusHandler;
import com.gardatia.config.ScannedDevice;
import com.gardatia.data.CommandType;
import com.gardatia.data.ConnectionType2;
import com.gardatia.data.DataElement;
import com.gardatia.data.ErrorCode;
import com.gardatia.data.Language;
import com.gardatia.data.ReaderModel;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.util.Logger2;

import java.util.EnumMap;

public final class Rp350xDevice extends AbstractLandiReader implements TransactionListener
{
	private static CardReader instance=null;
	
	/**
	 * Returns the one shared instance, creating it on first call.
	 */
	public static CardReader getInstance()
	{
		if (instance == null)
			instance = new Rp350xDevice();
		return instance;
	}
	
	private Rp350xDevice()
	{
		Logger2.log("RP350XDeviceManager", "RP350x API version::"
            + CommunicationManagerBase.getLibVersion());
	}

	@Override
	public boolean openDevice(final Context context, final StatusHandler handler)
	{
		Logger2.log("RP350XDeviceManager", "initialize");
		
		// On a repeated open, the receiver registered against the earlier context is removed
		// first, so only one registration stays active.
		if (this.context != null && cardReadDisabled)
		{
			unregisterHeadsetReceiver(this.context, headsetReceiver);
		}
		
		// The application context is kept instead of the caller's, so the stored reference does
		// not hold on to an activity.
		this.context = context.getApplicationContext();
		statusHandler = handler;
		raiseVolume();
		communicationManager = AudioJackManager.getInstance(this.context);
		
		registerHeadsetReceiver(this.context, headsetReceiver);
		
		// Records that a receiver is now registered; release checks this flag before
		// unregistering it.
		cardReadDisabled = true;
		return super.openDevice(context,handler);
	}

	@Override
	protected boolean isReaderReady()
	{
		return false;
	}
	
	@Override
	protected boolean isConnected2()
	{
		return true;
	}

	@Override
	protected boolean isBusy()
	{
		return false;
	}

	@Override
	protected boolean isPinSupported()
	{
		return false;
	}

	@Override
	public boolean release()
	{
		Logger2.log("RP350XDeviceManager","release");
		// Skips the unregister call when nothing was registered, so releasing twice or before
		// opening is harmless.
		if (cardReadDisabled)
		{
			unregisterHeadsetReceiver(this.context, headsetReceiver);
		}
		cardReadDisabled = false;
		
		return super.release();
	}

	@Override
	public ReaderModel getReaderModel()
	{
		return ReaderModel.RP350x;
	}

	@Override
	public void connect(Context context, Boolean isPaired, Long timeout, ResultCallback callback)
	{
		// The given isPaired and timeout are not used; Boolean.TRUE is passed on instead.
		reportAudioJackStatus(context, Boolean.TRUE, callback);
	}

	public void reportAudioJackStatus(Context context, Boolean isPaired, ResultCallback callback)
	{
		// No scan takes place: one fixed audio-jack device is reported, followed straight away by
		// onSuccess.
		ScannedDevice device = new ScannedDevice(getReaderModel(),
				ConnectionType2.AudioJack, "RP350x", "Audio Jack");
		callback.onResult(device);
		callback.onSuccess();
	}

	@Override
	public void generateBeep(CommandCallback callback)
	{
		CommandHandler handler = new CommandHandler(callback);

		new CardReaderCommand(CommandType.GenerateBeep, getBeepCommand(),
				timeout).openAndSend(isInactive(), this, handler);
	}

	@Override
	public void readCapabilities(CommandCallback callback)
	{
		// Send request
		CommandHandler handler = new CommandHandler(callback);
		
		new CardReaderCommand(CommandType.ReadCapabilities,
				getReadCapabilitiesCommand(), timeout)
						.openAndSend(isInactive(), this, handler);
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
	public void configureUserInterfaceOptions(Integer frequency, Language language, Byte microphone,
                             Byte mode, CommandCallback callback)
	{
		// Rejects a frequency whose value times 1000 is over 65535 (65 gives 65000 and passes, 66
		// fails), a null language, or a mode other than 0 or 1.
		if ((frequency * 1000) > 65535 || language == null
				|| !(mode == 0 || mode == 1))
		{
			// The error map is tagged DisplayControl and goes straight to notifyResponse, without
			// contacting the reader.
			EnumMap<DataElement, Object> reponseMap = new EnumMap<DataElement, Object>(
					DataElement.class);
			reponseMap.put(DataElement.Command, CommandType.DisplayControl);
			reponseMap.put(DataElement.ResponseCode, ResultStatus.Error);
			reponseMap
					.put(DataElement.ErrorCode, ErrorCode.InvalidParameters);
			notifyResponse(callback, reponseMap);
			return;
		}

		// The payload is the frequency times 1000 as four hex digits, then the language code, then
		// microphone and mode as two hex digits each. For example, frequency 2, microphone 0 and
		// mode 1 give 07D0, the code, 00, 01.
		String response = String.format("%04X%s%02X%02X", frequency * 1000,
				language.getLocalizedCode(), microphone, mode);
		// Prefixes the payload's byte count (hex characters / 2) as four hex digits and appends
		// 00; a 12-character payload gets the prefix 0006.
		response = String.format("%04X%s00", response.length() / 2, response);
		String command = "FF810600" + response;
		new CardReaderCommand(CommandType.ConfigureUserInterfaceOptions, command,
				timeout).openAndSend(isInactive(), this,
				new CommandHandler(callback));
	}
}
