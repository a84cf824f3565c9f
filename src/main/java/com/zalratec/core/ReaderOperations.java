package com.zalratec.core;

import com.zalratec.core.callback.CommandCallback;
import com.gardatia.config.AidConfig;
import com.gardatia.config.RsaKeyInfo;
import com.gardatia.config.ScannedDevice;
import com.gardatia.data.DataElement;
import com.gardatia.data.Language;

import java.util.List;
import java.util.Set;

/**
 * Individual commands that can be executed against a card reading device.
 */
public interface ReaderOperations {
	/**
	 * Reads the device status from the card-reader.
	 */
	public void readDeviceStatus(CommandCallback callback);

	
	/**
	 * The BaseReader default reports DisplayControl as not supported.
	 */
	public StatusListener getStatusListener();
	/**
	 * The BaseReader default holds key type UNKNOWN.
	 */
	public PinKeyHolder getPinKeyHolder();
	
	public void sendRawCommand(RsaKeyInfo keyInfo,final CommandCallback callback);
	
	
	/**
	 * Loads one or more public keys onto the card reader.
	 */
	public void loadPublicKeys(Set<AidConfig> keys, CommandCallback callback);

	/**
	 * Removes/revokes one or more public keys that are currently loaded in
	 * the card reader.
	 */
	public void revokePublicKeys(Set<AidConfig> keys, CommandCallback callback);

	/**
	 * Sets the reader's volume level, with the result sent to the callback.
	 */
	public void setVolumeLevel(Integer volumeLevel, CommandCallback callback);

	/**
	 * Every flag is applied in a single command, with the result sent to the callback.
	 */
	public void configureReaderOptions(
			Boolean dukptEncryption, Boolean displayTransactionAmount,
			Boolean simultaneousSession, Boolean encryptPIN,
			Boolean maskPAN, Boolean trackCardNotSupportedMessage,
			Boolean displayDashesPINEntry, Boolean displayPressEnter,
			Boolean forceMKSKInitializing, Boolean suppressPinBypassAlert,
			Boolean signatureAutoCommitDisable, Integer longBeep, CommandCallback callback);

	/**
	 * Sets the auto-off timeout of the card reader.
	 */
	public void setAutoOffTimeout(Integer timeout, CommandCallback callback);

	/**
	 * Used to generate a tone from the card-reader.
	 */
	public void generateTone(Integer frequency, Language language, Byte volume,
			Byte duration, CommandCallback callback);

	/**
	 * Used to reset the device.
	 */
	public void resetDevice(CommandCallback callback);

	/**
	 * Starts a transaction.
	 */
	public void startTransaction(CommandCallback callback);

	/**
	 * Stops a transaction.
	 */
	public void stopTransaction(CommandCallback callback);

	/**
	 * Cancels the current wait.
	 */
	public void cancelWait(CommandCallback callback);

	/**
	 * Reads key input from the reader's keypad, with the result sent to the callback.
	 */
	public void readKeypad(final CommandCallback callback);
	
	
	/**
	 * Submits the contact AID list to the reader.
	 */
	public void submitContactAids(List<DataElement> keys);

	/**
	 * Submits the contact AID list to the reader with CommandCallback.
	 */
	public void submitContactAidsWithCallback(List<DataElement> keys, CommandCallback callback);

	/**
	 * Submits the TLV format AID list to the reader.
	 */
	public void submitTlvAids(List<DataElement> keys);

	/**
	 * Submits the TLV format AID list to the reader with CommandCallback.
	 */
	public void submitTlvAidsWithCallback(List<DataElement> keys, CommandCallback callback);
	
	/**
	 * Submits the contactless AID list to the reader.
	 */
	public void submitContactlessAids(List<DataElement> keys);

	/**
	 * Submits the contactless AID list to the reader with callback.
	 */
	public void submitContactlessAidsWithCallback(List<DataElement> keys, CommandCallback callback);
	
	/**
	 * Loads the AID list to the reader.
	 */
	public void loadAidList(List<DataElement> keys);

	/**
	 * Loads the AID list to the reader with CommandCallback.
	 */
	public void loadAidListWithCallback(List<DataElement> keys, CommandCallback callback);

	/**
	 * Clears the AID list on the reader.
	 */
	public void removeAidList(List<DataElement> keys);

	/**
	 * Clears the AID list on the reader with CommandCallback.
	 */
	public void removeAidListWithCallback(List<DataElement> keys, CommandCallback callback);

	/**
	 * Tells whether a command is supported for the given scanned device.
	 */
	public Boolean isCommandSupported(ScannedDevice type);
}
