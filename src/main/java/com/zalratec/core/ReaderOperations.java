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
	 * Reads the battery level from the card-reader.
	 */
	public void getBatteryInfo(CommandCallback callback);

	
	/**
	 * The BaseReader default reports DisplayControl as not supported.
	 */
	public StatusListener getStatusListener();
	/**
	 * The BaseReader default holds key type UNKNOWN.
	 */
	public PinKeyHolder getPinKeyHolder();
	
	public void submitPublicKey(RsaKeyInfo keyInfo,final CommandCallback callback);
	
	
	/**
	 * Submits the contact AIDs to the card reader, in batches.
	 */
	public void submitAidList(Set<AidConfig> keys, CommandCallback callback);

	/**
	 * Submits the contactless AIDs to the card reader, in batches.
	 */
	public void submitContactlessAidList(Set<AidConfig> keys, CommandCallback callback);

	/**
	 * Sets the energy saver time (0..1800), with the result sent to the callback.
	 */
	public void setEnergySaverModeTime(Integer time, CommandCallback callback);

	/**
	 * Every contactless option is applied in a single command, with the result sent to the callback.
	 */
	public void configureContactlessTransaction(
			Boolean dukptEncryption, Boolean displayTransactionAmount,
			Boolean simultaneousSession, Boolean encryptPIN,
			Boolean maskPAN, Boolean trackCardNotSupportedMessage,
			Boolean displayDashesPINEntry, Boolean displayPressEnter,
			Boolean forceMKSKInitializing, Boolean suppressPinBypassAlert,
			Boolean signatureAutoCommitDisable, Integer longBeep, CommandCallback callback);

	/**
	 * Sets the shut-down time (0..1800) of the card reader.
	 */
	public void setShutDownModeTime(Integer timeout, CommandCallback callback);

	/**
	 * Sets the prompt timeout, language and flags of the reader's display.
	 */
	public void configureUserInterfaceOptions(Integer timeout, Language language, Byte flag1,
			Byte flag2, CommandCallback callback);

	/**
	 * Clears the AID list on the reader.
	 */
	public void clearAidsList(CommandCallback callback);

	/**
	 * Reads the reader's capabilities and serial number.
	 */
	public void readCapabilities(CommandCallback callback);

	/**
	 * Clears the public keys on the reader.
	 */
	public void clearPublicKeys(CommandCallback callback);

	/**
	 * Makes the reader beep.
	 */
	public void generateBeep(CommandCallback callback);

	/**
	 * Enables the contactless interface, with the result sent to the callback.
	 */
	public void enableContactless(final CommandCallback callback);
	
	
	/**
	 * Sets the amount DOL: the data the reader returns to ask for the amount.
	 */
	public void setAmountDolList(List<DataElement> dol);

	/**
	 * Sets the amount DOL and configures it on the reader.
	 */
	public void configureAmountDolData(List<DataElement> dol, CommandCallback callback);

	/**
	 * Sets the online DOL.
	 */
	public void setOnlineDolList(List<DataElement> dol);

	/**
	 * Sets the online DOL and configures it on the reader.
	 */
	public void configureOnlineDolData(List<DataElement> dol, CommandCallback callback);
	
	/**
	 * Sets the response DOL.
	 */
	public void setResponseDolList(List<DataElement> dol);

	/**
	 * Sets the response DOL and configures it on the reader.
	 */
	public void configureResponseDolData(List<DataElement> dol, CommandCallback callback);
	
	/**
	 * Sets the contactless online DOL.
	 */
	public void setContactlessOnlineDolList(List<DataElement> dol);

	/**
	 * Sets the contactless online DOL and configures it on the reader.
	 */
	public void configureContactlessOnlineDolData(List<DataElement> dol, CommandCallback callback);

	/**
	 * Sets the contactless response DOL.
	 */
	public void setContactlessResponseDolList(List<DataElement> dol);

	/**
	 * Sets the contactless response DOL and configures it on the reader.
	 */
	public void configureContactlessResponseDolData(List<DataElement> dol, CommandCallback callback);

	/**
	 * Selects the scanned device, and with it the channel, that the reader opens next.
	 */
	public Boolean activateReader(ScannedDevice type);
}
