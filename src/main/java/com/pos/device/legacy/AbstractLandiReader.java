/*
 * Drives a card reader through a CommunicationManagerBase. Each public operation builds a hex
 * command string and sends it with CardReaderCommand.openAndSend, passing a CommandHandler that
 * turns the reply bytes into an EnumMap of DataElement values and hands it to notifyResponse.
 * Opening and closing run as AsyncTasks on the thread pool. They set deviceStatus and report
 * through the current StatusHandler. State kept between calls includes the configured DOL lists,
 * queued AID batches, cached version and capability maps, the last KSN and encrypted track, and
 * commandInProgress. Because of this, DOL lists must be configured before transaction replies can
 * be parsed. Replies of type EMVStartTransaction and EMVFinalApplicationSelection can trigger
 * follow-up commands through the same caller callback.
 */
package com.pos.device.legacy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommParameter;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.liu.comm.api.BluetoothCommParam;
import com.zalratec.core.BaseReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.ReaderOperations;
import com.zalratec.core.TransactionListener;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.HandlerRelease;
import com.zalratec.core.callback.MessageHandler;
import com.zalratec.core.callback.ResponseCallback;
import com.zalratec.core.callback.StatusHandler;
import com.gardatia.config.AidConfig;
import com.gardatia.config.CommParameterHolder;
import com.gardatia.config.KeyConfig;
import com.gardatia.config.KeyInfoList;
import com.gardatia.config.RsaKeyInfo;
import com.gardatia.config.ScannedDevice;
import com.gardatia.config.TerminalInfo2;
import com.gardatia.data.CardEntryMode;
import com.gardatia.data.CommandType;
import com.gardatia.data.ConnectionType2;
import com.gardatia.data.DataElement;
import com.gardatia.data.DataFormat;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.DolType;
import com.gardatia.data.ErrorCode;
import com.gardatia.data.Language;
import com.gardatia.data.ReaderModel;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.util.ByteUtils;
import com.zalratec.core.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both getReaderOperations and getTransactionListener return this instance, so one object serves
 * both roles. Subclasses supply the readiness, connection, PIN and busy checks declared abstract
 * at the end.
 */
public abstract class AbstractLandiReader extends BaseReader implements ReaderOperations, TransactionListener {

	private static final String TAG = AbstractLandiReader.class.getSimpleName();

	/**
	 * Static, so every instance shares it. findKnownAid compares only the AID string of each
	 * entry, which is why the other two constructor arguments are null. On RP350x a match makes
	 * onDataReceived pick that application itself instead of returning the list to the caller.
	 */
	private static final Set<AidConfig> KNOWN_AIDS = new HashSet<>();

	static {
		KNOWN_AIDS.add(new AidConfig("A0000001524010", null, null));
		KNOWN_AIDS.add(new AidConfig("A0000000042203", null, null));
		KNOWN_AIDS.add(new AidConfig("A0000000980840", null, null));
	}

	private CloseDeviceTask closeDeviceTask;
	private boolean headsetPlugged;
	/**
	 * Holds the last KSN and encrypted track seen in any reply. sendResult copies them into later
	 * replies so they need no extra EncryptedDataStatus round trip. EMVStartTransaction and
	 * release reset it to null.
	 */
	private EncryptedTrackInfo encryptedTrackInfo;
	/**
	 * Parsed ReadVersion and ReadCapabilities results are kept here so repeat requests are
	 * answered without the reader. clearCachedReaderInfo drops both on release and on every
	 * updateStatus.
	 */
	private EnumMap<DataElement, Object> readVersionMap;
	private EnumMap<DataElement, Object> readCapabilitiesMap;
	/**
	 * AIDs not yet sent. submitAidList and submitContactlessAidList fill it, and each acknowledged
	 * batch in onDataReceived takes the next slice until it is empty.
	 */
	private List<AidConfig> contactlessAids;
	/**
	 * Keeps the handler that was current at release, because release nulls statusHandler before
	 * the close task reports. CloseDeviceTask.onPostExecute posts to it once and then clears it.
	 */
	private StatusHandler internalReleaseHandler;
	/**
	 * Set when onDataReceived issues an automatic EMVFinalApplicationSelection on RP350x. While
	 * set, that command prints no "sent" progress text, and its amount DOL reply is relabelled as
	 * EMVStartTransaction before this flag is cleared.
	 */
	private boolean aidSelectionPending;
	private HandlerRelease releaseCallback;
	/**
	 * Set only when cancelExchange is actually issued. onFailure then swallows exactly one
	 * cancel-failed error and resets the flag.
	 */
	private boolean cancelRequested;
	/**
	 * completeCallback invokes one of its three methods and then nulls it, so it must be assigned
	 * before that call and fires once per assignment.
	 */
	private MessageHandler pendingRelease;
	protected Context context;
	protected List<DataElement> amountDolList;
	protected List<DataElement> onlineDolList;
	protected List<DataElement> responseDolList;
	protected List<DataElement> contactlessOnlineDolList;
	protected List<DataElement> contactlessResponseDolList;
	protected CommunicationManagerBase communicationManager;
	protected StatusHandler statusHandler;
	protected boolean cardReadDisabled;
	protected boolean rkiEnabled;
	/**
	 * True while a transaction or swipe wait is outstanding, from send until a data reply,
	 * failure, timeout, or a swipe, insert or tap status. requestCancelExchange cancels only while
	 * it is true.
	 */
	protected boolean commandInProgress;
	protected CommParameterHolder readerConfig;
	protected BluetoothCommParam bluetoothParam;
	private String selectedAid;
	private ScannedDevice readerConnection;
	private OpenDeviceTask openDeviceTask;
	/**
	 * RP350x only: the raw EMVStartTransaction reply held back while a one-entry application list
	 * is shown. The matching EMVFinalApplicationSelection replays it, and EMVTransactionStop
	 * discards it.
	 */
	private byte[] pendingTransactionData = null;
	/**
	 * Starts at -1 and is set by markActivity on successful open, on every reply, on every command
	 * result and on every failure. isInactive measures from it.
	 */
	private long lastActivityNanos = -1L;
	/**
	 * Passed unchanged as the timeout argument of every CardReaderCommand built here.
	 */
	protected int timeout = 10;
	/**
	 * Starts as a failure code so isDeviceOpen is false until an OpenDeviceTask reports
	 * OPEN_DEVICE_SUCCESS. CloseDeviceTask sets it back to failed.
	 */
	protected OpenDeviceResult deviceStatus = OpenDeviceResult.OPEN_DEVICE_FAILED;
	/**
	 * Default channel. activateReader replaces it, release restores it, and OpenDeviceTask toggles
	 * it between the two USB modes when asked to switch.
	 */
	protected CommunicationManagerBase.DeviceCommunicationChannel communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
	protected final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
	protected final ConnectionHandler connectionHandler = new ConnectionHandler();

	/**
	 * Only marks the reader connected; both arguments are ignored and nothing is opened here. The
	 * physical open happens through openDeviceAsync, for example from openDeviceWithCallback or a
	 * headset plug event.
	 */
	@Override
	public boolean openDevice(final Context context, final StatusHandler statusHandler) {
		connected = true;
		return true;
	}

	/**
	 * Order matters: statusHandler is saved into internalReleaseHandler before being nulled, so
	 * CloseDeviceTask.onPostExecute takes its second branch and reports the close there. The null
	 * message means no text is posted and no audio-jack reopen is attempted.
	 */
	@Override
	public boolean release() {
		internalReleaseHandler = statusHandler;
		Logger2.log(TAG, "release::setting status handler to null");
		statusHandler = null;
		closeDeviceAsync((String) null);
		communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
		readerConfig = null;
		encryptedTrackInfo = null;
		connected = false;
		clearCachedReaderInfo();
		return true;
	}

	private void clearCachedReaderInfo() {
		readCapabilitiesMap = null;
		readVersionMap = null;
	}

	private CommunicationManagerBase.DeviceCommunicationChannel getChannel() {
		return communicationChannel;
	}

	@Override
	public ReaderOperations getReaderOperations() {
		return this;
	}

	@Override
	public TransactionListener getTransactionListener() {
		return this;
	}

	/**
	 * The callback is not stored; it is completed at once, so a null argument throws a
	 * NullPointerException here.
	 */
	@Override
	public void setResponseCallback(ResponseCallback responseCallback) {
		responseCallback.onComplete();
	}

	@Override
	public void setAutoReconnect(Boolean autoReconnect) {
	}

	@Override
	public void disconnect() {
	}

	/**
	 * Returns -1 when there is no manager, otherwise the manager's own result code, which
	 * OpenDeviceTask maps through OpenDeviceResult.fromCode. A null parameter selects the overload
	 * without CommParameter. Both paths open in duplex mode at getReaderAddress.
	 */
	int openDeviceWith(CommunicationManagerBase manager, CommunicationCallBack callBack, CommParameter parameter) {
		return manager != null ? (parameter != null ? manager.openDevice(this.getReaderAddress(), parameter, callBack, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) : manager.openDevice(this.getReaderAddress(), callBack, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX)) : -1;
	}

	/**
	 * Picks the open parameters in priority order: the parameter from readerConfig if set;
	 * otherwise a Bluetooth CommParameter when bluetoothParam exists and the activated connection
	 * is Bluetooth; otherwise none.
	 */
	int openConnection() {
		if (this.readerConfig != null) {
			return this.openDeviceWith(this.communicationManager, this.connectionHandler, this.readerConfig.getCommParameter());
		} else {
			return this.bluetoothParam != null && this.readerConnection != null && ConnectionType2.Bluetooth == this.readerConnection.getConnectionType() ? this.openDeviceWith(this.communicationManager, this.connectionHandler, new CommParameter(this.bluetoothParam, CommParameter.CommParamType.TYPE_BLUETOOTH)) : this.openDeviceWith(this.communicationManager, this.connectionHandler, null);
		}
	}

	/**
	 * Any exception from the cast or the close, including a manager that is not an
	 * AudioJackManager, is only logged, and the field is still cleared.
	 */
	private void closeAudioResource() {
		if (this.communicationManager != null) {
			try {
				((AudioJackManager) this.communicationManager).closeAudioResource();
			} catch (Exception e) {
				Logger2.log(TAG, e);
			}

			this.communicationManager = null;
		}
	}

	/**
	 * Nulls the manager after closing, so a second call does nothing until a new manager is
	 * created, as OpenDeviceTask does when switching USB mode.
	 */
	private void closeDevice() {
		Logger2.log(TAG, "closeDevice");
		if (this.communicationManager != null) {
			this.communicationManager.closeDevice();
			this.communicationManager = null;
		}
	}

	protected void openDeviceAsync(final OpenDeviceListener openDeviceListener) {
		this.openDeviceAsync(openDeviceListener, false);
	}

	/**
	 * An AsyncTask runs only once, so a new task is created only when none exists or the last one
	 * finished, and start is called only while it is PENDING. If a task is still running, this
	 * listener and switchUsbMode are dropped and only a log line records it.
	 */
	protected void openDeviceAsync(final OpenDeviceListener openDeviceListener, final boolean switchUsbMode) {
		if (this.openDeviceTask == null || this.openDeviceTask.getStatus() == AsyncTask.Status.FINISHED) {
			this.openDeviceTask = new OpenDeviceTask(openDeviceListener, switchUsbMode);
		}
		if (this.openDeviceTask.getStatus() == AsyncTask.Status.PENDING) {
			Logger2.log(AbstractLandiReader.TAG, "OpenDeviceTask started");
			this.openDeviceTask.start();
		} else {
			Logger2.log(AbstractLandiReader.TAG, "OpenDeviceTask is already running");
		}
	}

	/**
	 * Same reuse rule as openDeviceAsync. A close requested while another close is running is
	 * ignored, together with its message.
	 */
	protected void closeDeviceAsync(final String s) {
		if (this.closeDeviceTask == null || this.closeDeviceTask.getStatus() == AsyncTask.Status.FINISHED) {
			this.closeDeviceTask = new CloseDeviceTask(s);
		}
		if (this.closeDeviceTask.getStatus() == AsyncTask.Status.PENDING) {
			Logger2.log(AbstractLandiReader.TAG, "CloseDeviceTask started");
			this.closeDeviceTask.start();
		} else {
			Logger2.log(AbstractLandiReader.TAG, "CloseDeviceTask is already running");
		}
	}

	public boolean isDeviceOpen() {
		return this.deviceStatus == OpenDeviceResult.OPEN_DEVICE_SUCCESS;
	}

	@Override
	public Boolean activateReader(final ScannedDevice readerConnection) {
		Logger2.log(AbstractLandiReader.TAG, "activateReader::" + readerConnection);
		this.readerConnection = readerConnection;
		switch (this.readerConnection.getConnectionType()) {
			case AudioJack: {
				this.communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
				break;
			}
			case Bluetooth: {
				// Clearing the plug flag matters because CloseDeviceTask forwards its error
				// message only while headsetPlugged is true.
				if (this.headsetPlugged) {
					this.headsetPlugged = false;
				}
				this.communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
				break;
			}
			case Usb: {
				// RP450c starts in USB HID mode and other models in USB TLV mode.
				// openDeviceWithCallback later asks OpenDeviceTask to flip the mode when the
				// channel is TLV.
				if (this.getReaderModel() == ReaderModel.RP450c) {
					this.communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
					break;
				} else {
					this.communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
					break;
				}
			}
			default: {
				break;
			}
		}
		return true;
	}

	@Override
	public void generateBeep(final CommandCallback commandCallback) {
		// Every command below follows this pattern: isInactive() is sampled at send time and
		// passed to openAndSend with this reader and a fresh CommandHandler. That handler wraps
		// the caller's callback and delivers the parsed reply.
		new CardReaderCommand(CommandType.GenerateBeep, this.getBeepCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void clearAidsList(final CommandCallback commandCallback) {
		new CardReaderCommand(CommandType.ClearAIDsList, this.getClearAidsCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void clearPublicKeys(final CommandCallback commandCallback) {
		new CardReaderCommand(CommandType.ClearPublicKeys, this.getClearPublicKeysCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void configureAmountDolData(final List<DataElement> list, final CommandCallback commandCallback) {
		this.setAmountDolList(list);
		final String command = this.getConfigureDolListCommand(CommandType.ConfigureAmountDOLData, list);
		new CardReaderCommand(CommandType.ConfigureAmountDOLData, command, this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void configureOnlineDolData(final List<DataElement> list, final CommandCallback commandCallback) {
		this.setOnlineDolList(list);
		new CardReaderCommand(CommandType.ConfigureOnlineDOLData, this.getConfigureDolListCommand(CommandType.ConfigureOnlineDOLData, this.onlineDolList), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void configureResponseDolData(final List<DataElement> list, final CommandCallback commandCallback) {
		this.setResponseDolList(list);
		new CardReaderCommand(CommandType.ConfigureResponseDOLData, this.getConfigureDolListCommand(CommandType.ConfigureResponseDOLData, this.responseDolList), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	/**
	 * Accepts 0 to 1800 inclusive; anything else is answered locally with InvalidParameters and
	 * nothing is sent. A null value throws on unboxing. For example, 60 produces FF880400013C00
	 * and 300 takes the two-byte form FF88040002012C00.
	 */
	@Override
	public void setEnergySaverModeTime(final Integer n, final CommandCallback commandCallback) {
		if (n < 0 || n > 1800) {
			final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, CommandType.EnergySaverModeTime);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidParameters);
			this.notifyResponse(commandCallback, enumMap);
		} else {
			new CardReaderCommand(CommandType.EnergySaverModeTime, this.getEnergySaverModeCommand(n), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	/**
	 * Same range and local error as the energy saver time. For example, 1800 is above 255, so it
	 * is sent as FF88040102070800.
	 */
	@Override
	public void setShutDownModeTime(final Integer n, final CommandCallback commandCallback) {
		if (n < 0 || n > 1800) {
			final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, CommandType.ShutDownModeTime);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidParameters);
			this.notifyResponse(commandCallback, enumMap);
		} else {
			new CardReaderCommand(CommandType.ShutDownModeTime, this.getShutDownModeCommand(n), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void submitAidList(final Set<AidConfig> set, final CommandCallback commandCallback) {
		this.contactlessAids = new ArrayList<AidConfig>(set);
		this.submitNextAidBatch(CommandType.SubmitAIDsList, commandCallback);
	}

	private boolean hasPendingAids() {
		return this.contactlessAids != null && this.contactlessAids.size() > 0;
	}

	/**
	 * Batch sizes are 10 for SubmitAIDsWithTLVDataList, 5 for contactless and 25 otherwise.
	 * Entries are taken from the front so their order is kept. For example, 12 AIDs sent as
	 * contactless go out as batches of 5, 5 and 2. contactlessAids must be non-null.
	 */
	private List<AidConfig> takeNextAidBatch(final CommandType commandType) {
		int n;
		switch (commandType) {
			case SubmitAIDsWithTLVDataList: {
				n = 10;
				break;
			}
			case SubmitContactlessAIDsList: {
				n = 5;
				break;
			}
			default: {
				n = 25;
				break;
			}
		}
		List<AidConfig> list;
		if (this.contactlessAids.size() <= n) {
			list = new ArrayList<AidConfig>(this.contactlessAids);
			this.contactlessAids.clear();
		} else {
			list = new ArrayList<AidConfig>(n);
			for (int i = 0; i < n; ++i) {
				list.add(this.contactlessAids.remove(0));
			}
		}
		return list;
	}

	/**
	 * Each batch gets a new CommandHandler around the same caller callback, so the acknowledgement
	 * of the last batch is what reaches the caller.
	 */
	private void submitNextAidBatch(final CommandType commandType, final CommandCallback commandCallback) {
		new CardReaderCommand(commandType, this.getSubmitAidsCommand(commandType, this.takeNextAidBatch(commandType)), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void submitContactlessAidList(final Set<AidConfig> set, final CommandCallback commandCallback) {
		this.contactlessAids = new ArrayList<AidConfig>(set);
		this.submitNextAidBatch(CommandType.SubmitContactlessAIDsList, commandCallback);
	}

	@Override
	public void submitPublicKey(final RsaKeyInfo rsaKeyInfo, final CommandCallback commandCallback) {
		new CardReaderCommand(CommandType.SubmitPublicKey, this.getSubmitPublicKeyCommand(rsaKeyInfo), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	@Override
	public void setAmountDolList(final List<DataElement> amountDolList) {
		this.amountDolList = amountDolList;
		this.amountDolList.remove(DataElement.KSN);
		this.amountDolList.remove(DataElement.EncryptedTrack);
	}

	@Override
	public void setOnlineDolList(final List<DataElement> list) {
		this.onlineDolList = this.reorderDolFields(list);
	}

	@Override
	public void setResponseDolList(final List<DataElement> list) {
		this.responseDolList = this.reorderDolFields(list);
	}

	@Override
	public void readCapabilities(final CommandCallback commandCallback) {
		if (this.readCapabilitiesMap != null) {
			final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, CommandType.ReadCapabilities);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Success);
			enumMap.putAll(this.readCapabilitiesMap);
			this.notifyResponse(commandCallback, enumMap);
		} else {
			new CardReaderCommand(CommandType.ReadCapabilities, this.getReadCapabilitiesCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void readVersion(final CommandCallback commandCallback) {
		if (this.readVersionMap != null) {
			final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, CommandType.ReadVersion);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Success);
			enumMap.putAll(this.readVersionMap);
			this.notifyResponse(commandCallback, enumMap);
		} else {
			new CardReaderCommand(CommandType.ReadVersion, this.getReadVersionCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void sendCommand(final Map<DataElement, Object> map, final CommandCallback commandCallback) {
		Logger2.log(AbstractLandiReader.TAG, "sendCommand");
		final DataElement missing = TransactionFieldRules.findMissingRequired(map);
		final CommandType commandType = (CommandType) map.get(DataElement.Command);
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		if (missing != null) {
			enumMap.put(DataElement.Command, commandType);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.MISSING_MANDATORY_PARAMETERS);
			enumMap.put(DataElement.ErrorDetails, "Missing mandatory paramerter " + missing.toString());
			this.notifyResponse(commandCallback, enumMap);
		} else {
			switch (commandType) {
				case EMVStartTransaction: {
					// Marking the command in progress enables cancelWait. Dropping
					// encryptedTrackInfo stops a KSN from the previous card being attached to this
					// transaction's replies.
					this.commandInProgress = true;
					this.encryptedTrackInfo = null;
					new CardReaderCommand(commandType, this.getTransactionCommand(map), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
					break;
				}
				case EMVTransactionData: {
					new CardReaderCommand(commandType, this.getTransactionCommand(map), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
					break;
				}
				case EMVCompleteTransaction: {
					new CardReaderCommand(commandType, this.getTransactionCommand(map), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
					break;
				}
				case EMVTransactionStop: {
					// On RP350x a stop discards any held application-selection reply, so a later
					// selection is sent to the reader rather than replayed.
					if (this.getReaderModel() == ReaderModel.RP350x && this.pendingTransactionData != null) {
						this.pendingTransactionData = null;
						this.selectedAid = null;
					}
					new CardReaderCommand(commandType, this.getTransactionStopCommand(map), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
					break;
				}
				case EMVFinalApplicationSelection: {
					// The replay applies only on RP350x, while a reply is held and the requested
					// AID equals the one that was shown. A fresh handler is then driven through
					// sent text, device status and data in the same order a live reply would
					// produce. Its onDataReceived parses the held amount DOL as
					// EMVFinalApplicationSelection, and the reader gets no command.
					if (this.getReaderModel() == ReaderModel.RP350x && this.pendingTransactionData != null && map.containsKey(DataElement.ApplicationIdentifier) && map.get(DataElement.ApplicationIdentifier).toString().equals(this.selectedAid)) {
						// replays the response that was held back while the application list was shown
						final CommandHandler handler = new CommandHandler(commandCallback);
						handler.onStatusText(commandType, (String) null);
						handler.onDeviceStatus(CommandType.EMVFinalApplicationSelection, DisplayMessage.ApplicationSelectionCompleted, "C002");
						handler.onDataReceived(CommandType.EMVFinalApplicationSelection, this.pendingTransactionData);
						this.pendingTransactionData = null;
						this.selectedAid = null;
						break;
					}
					// getApplicationSelectCommand casts ApplicationIdentifier to String, so the
					// AID must be supplied as a hex string.
					new CardReaderCommand(commandType, this.getApplicationSelectCommand(map), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
					break;
				}
				case EMVResumeTransaction: {
					new CardReaderCommand(commandType, this.getResumeTransactionCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Override
	public void cancelWait() {
		this.requestCancelExchange();
	}

	@Override
	public void onCancel() {
		this.requestCancelExchange();
	}

	/**
	 * Shared by cancelWait and onCancel. The exchange is cancelled only while a transaction or
	 * swipe wait is in progress and a manager exists; in every other case only a log line is
	 * written.
	 */
	private void requestCancelExchange() {
		Logger2.log(AbstractLandiReader.TAG, "cancelWait");
		if (this.commandInProgress) {
			if (this.communicationManager != null) {
				this.communicationManager.cancelExchange();
				this.cancelRequested = true;
			}
		} else {
			Logger2.log(AbstractLandiReader.TAG, "Cannot cancel at this point");
		}
	}

	@Override
	public void startMagStripeTransaction(final CommandCallback commandCallback) {
		Logger2.log(AbstractLandiReader.TAG, "startMagStripeTransaction");
		this.commandInProgress = true;
		new CardReaderCommand(CommandType.WaitForMagneticCardSwipe, this.getWaitMagneticSwipeCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	/**
	 * Sends an EncryptedDataStatus follow-up whose handler carries the original command type and
	 * the partly built map. When it replies, onDataReceived restores Command to the original type,
	 * merges the map and adds the KSN and track from this reply, then notifies the same callback.
	 */
	private void sendEncryptedDataStatus(final CommandType commandType, final EnumMap<DataElement, Object> enumMap, final CommandCallback commandCallback) {
		new CardReaderCommand(CommandType.EncryptedDataStatus, this.getEncryptedDataStatusCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandType, enumMap, commandCallback));
	}

	private boolean isKsnPresent(final EnumMap<DataElement, Object> enumMap) {
		return enumMap.containsKey(DataElement.KSN);
	}

	/**
	 * Both values are cast to String. EncryptedTrack may be absent, which gives a null track that
	 * hasEncryptedTrack is then asked about.
	 */
	private EncryptedTrackInfo createEncryptedTrackInfo(final EnumMap<DataElement, Object> enumMap) {
		return new EncryptedTrackInfo((String) enumMap.get(DataElement.KSN), (String) enumMap.get(DataElement.EncryptedTrack));
	}

	@Override
	protected void updateStatus(final StatusHandler statusHandler, final boolean success, final String s) {
		this.clearCachedReaderInfo();
		super.updateStatus(statusHandler, success, s);
	}

	/**
	 * Raises stream 3 one step per loop pass, as many times as the current level is below the
	 * maximum. For example, a maximum of 15 and a current level of 9 give 6 adjustments. context
	 * must be set before this is called.
	 */
	protected void raiseVolume() {
		final AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
		for (int streamMaxVolume = audioManager.getStreamMaxVolume(3), streamVolume = audioManager.getStreamVolume(3), n = 0; n < streamMaxVolume - streamVolume; ++n) {
			audioManager.adjustStreamVolume(3, 1, 16);
		}
	}

	protected String getReaderAddress() {
		// Null until activateReader has stored a connection. openDeviceWith passes it to the
		// manager as the device address.
		return (this.readerConnection != null) ? this.readerConnection.getAddress() : null;
	}

	private String getClearAidsCommand() {
		return "FF810100000000";
	}

	protected String getBatteryInfoCommand() {
		return "FF88000000";
	}

	private String getClearPublicKeysCommand() {
		return "FF810400000000";
	}

	/**
	 * The body lists each element's tag hex followed by a one-byte maximum length, with lengths
	 * above 255 capped to FF. A selector byte per command type follows the header, and unsupported
	 * types return null. The body length in bytes is written as four hex digits before the body,
	 * with a trailing 00. For example, one element with tag hex 9F02 and maximum length 6 in the
	 * amount form gives FF81070000039F020600.
	 */
	protected String getConfigureDolListCommand(final CommandType commandType, final List<DataElement> list) {
		final StringBuilder sb = new StringBuilder();
		final StringBuilder sb2 = new StringBuilder();
		sb.append("FF8107");
		for (final DataElement dataElement : list) {
			sb2.append(dataElement.getTagHex());
			if (dataElement.getMaxLength() > 255) {
				sb2.append("FF");
			} else {
				sb2.append(String.format("%02X", dataElement.getMaxLength()));
			}
		}
		switch (commandType) {
			case ConfigureAmountDOLData: {
				sb.append("00");
				break;
			}
			case ConfigureOnlineDOLData: {
				sb.append("01");
				break;
			}
			case ConfigureResponseDOLData: {
				sb.append("02");
				break;
			}
			// The selector values are not in enum order: contactless online is 04 and contactless
			// response is 03.
			case ConfigureContactlessOnlineDOLData: {
				sb.append("04");
				break;
			}
			case ConfigureContactlessResponseDOLData: {
				sb.append("03");
				break;
			}
			default: {
				return null;
			}
		}
		// Hex characters divided by two gives the byte count, so every tag hex must have an even
		// number of characters for the length to match the body.
		sb.append(String.format("%04X", sb2.length() / 2));
		sb.append(sb2);
		sb.append("00");
		Logger2.log(AbstractLandiReader.TAG, "getConfigureDOLListCommand::" + sb.toString());
		return sb.toString();
	}

	private String getEncryptedDataStatusCommand() {
		return "FF84000000";
	}

	/**
	 * The AID must be an even-length hex string. A 14-character AID gives a length field of 0007,
	 * and the command is FF811200, then 0007, the AID, then 00.
	 */
	private String getApplicationSelectCommand(final Map<DataElement, Object> map) {
		final String text = (String) map.get(DataElement.ApplicationIdentifier);
		return "FF811200" + String.format("%04X", text.length() / 2) + text + "00";
	}

	protected String getBeepCommand() {
		return "FF0A000000";
	}

	protected String getReadCapabilitiesCommand() {
		return "FF00020000";
	}

	protected String getWaitMagneticSwipeCommand() {
		return "FF03020003FFFF0000";
	}

	private String getReadVersionCommand() {
		return "FF00010000";
	}

	/**
	 * The flag fills the only data byte; enableContactless always passes true.
	 */
	protected String getEnableContactlessCommand(final boolean enable) {
		final StringBuilder sb = new StringBuilder();
		sb.append("FF8802");
		if (enable) {
			sb.append("01");
		} else {
			sb.append("00");
		}
		sb.append("00");
		return sb.toString();
	}

	/**
	 * The body starts with a one-byte AID count, so one batch can describe at most 255 entries;
	 * the batch sizes above keep it to 25. The four-digit length covers the count byte plus every
	 * serialized AidConfig. The selector is 02 for contactless, 03 for TLV data and 00 otherwise.
	 */
	private String getSubmitAidsCommand(final CommandType commandType, final List<AidConfig> list) {
		final StringBuilder sb = new StringBuilder();
		final StringBuilder sb2 = new StringBuilder();
		sb.append("FF8100");
		if (commandType == CommandType.SubmitContactlessAIDsList) {
			sb.append("02");
		} else if (commandType == CommandType.SubmitAIDsWithTLVDataList) {
			sb.append("03");
		} else {
			sb.append("00");
		}
		sb2.append(String.format("%02X", list.size()));
		for (final AidConfig aidConfig : list) {
			sb2.append(aidConfig.serialize());
		}
		sb.append(String.format("%04X", sb2.length() / 2));
		sb.append(sb2);
		sb.append("00");
		return sb.toString();
	}

	/**
	 * The length field counts the bytes of the encoded key, which encode must return as
	 * even-length hex.
	 */
	private String getSubmitPublicKeyCommand(final RsaKeyInfo rsaKeyInfo) {
		final String encode = rsaKeyInfo.encode();
		return "FF810200" + String.format("%04X", encode.length() / 2) + encode + "00";
	}

	/**
	 * Builds a TLV body from the fields that TransactionFieldRules allows for the command, in that
	 * set's iteration order, skipping Command, P2Field and null values. P2 defaults to 00 and is
	 * appended only for EMVStartTransaction. Command types other than start, data and complete
	 * return null.
	 */
	private String getTransactionCommand(final Map<DataElement, Object> map) {
		final StringBuilder sb = new StringBuilder();
		final StringBuilder sb2 = new StringBuilder();
		final CommandType commandType = (CommandType) map.get(DataElement.Command);
		final Set<DataKeyFlag> rules = TransactionFieldRules.getRules(commandType);
		String s = "00";
		if (map.containsKey(DataElement.P2Field) && map.get(DataElement.P2Field) != null) {
			s = map.get(DataElement.P2Field).toString();
		}
		switch (commandType) {
			case EMVStartTransaction: {
				sb.append("FF8110").append(s);
				break;
			}
			case EMVTransactionData: {
				sb.append("FF811300");
				break;
			}
			case EMVCompleteTransaction: {
				sb.append("FF811500");
				// On RP350x, an online result of 01 with no authorization code gets a fixed code,
				// and one authorization response code value is replaced by another. Both are
				// written into the caller's map before encoding, so the caller sees the changed
				// values afterwards.
				if (this.getReaderModel() == ReaderModel.RP350x && map.containsKey(DataElement.ResultofOnlineProcess) && map.get(DataElement.ResultofOnlineProcess).equals("01") && !map.containsKey(DataElement.AuthorizationCode)) {
					map.put(DataElement.AuthorizationCode, "123456");
				}
				if (this.getReaderModel() == ReaderModel.RP350x && map.containsKey(DataElement.AuthorizationResponseCode) && map.get(DataElement.AuthorizationResponseCode).equals("3130")) {
					map.put(DataElement.AuthorizationResponseCode, "3030");
				}
				break;
			}
			default: {
				return null;
			}
		}
		for (final DataKeyFlag dataKeyFlag : rules) {
			final DataElement dataKey = dataKeyFlag.getDataKey();
			final Object value = map.get(dataKey);
			if (dataKey != null && dataKey != DataElement.Command && dataKey != DataElement.P2Field && value != null) {
				sb2.append(dataKey.getTagHex());
				// The length comes from the value's hex text, so values must be even-length hex
				// strings. For example, 000000001000 encodes with length 06. Above 255 bytes the
				// length takes four hex digits with no marker byte in front.
				final int length = value.toString().length() / 2;
				if (length > 255) {
					sb2.append(String.format("%04X", length));
				} else {
					sb2.append(String.format("%02X", length));
				}
				sb2.append(value);
			}
		}
		sb.append(String.format("%04X", sb2.length() / 2));
		sb.append(sb2);
		sb.append("00");
		Logger2.log(AbstractLandiReader.TAG, "getTransactionCommand::" + commandType.toString() + "::" + sb.toString());
		return sb.toString();
	}

	private String getResumeTransactionCommand() {
		return "FF811700000000";
	}

	/**
	 * Unlike getTransactionCommand, the two-byte length form starts above 127 bytes. P2Field is
	 * not skipped here. With no fields to send, the result is FF811600, then 0000, then 00.
	 */
	private String getTransactionStopCommand(final Map<DataElement, Object> map) {
		final StringBuilder sb = new StringBuilder();
		final StringBuilder sb2 = new StringBuilder();
		final CommandType commandType = (CommandType) map.get(DataElement.Command);
		sb.append("FF811600");
		for (final DataKeyFlag dataKeyFlag : TransactionFieldRules.getRules(commandType)) {
			final DataElement dataKey = dataKeyFlag.getDataKey();
			final Object value = map.get(dataKey);
			if (dataKey != null && dataKey != DataElement.Command && value != null) {
				sb2.append(dataKey.getTagHex());
				final int length = value.toString().length() / 2;
				if (length > 127) {
					sb2.append(String.format("%04X", length));
				} else {
					sb2.append(String.format("%02X", length));
				}
				sb2.append(value);
			}
		}
		sb.append(String.format("%04X", sb2.length() / 2));
		if (sb2.length() > 0) {
			sb.append(sb2);
		}
		sb.append("00");
		Logger2.log(AbstractLandiReader.TAG, "getTransactionStopCommand::" + sb.toString());
		return sb.toString();
	}

	/**
	 * Values up to 255 use a one-byte length of 01 and two hex digits; larger values use a length
	 * of 02 and four digits. The caller has already limited the value to 1800.
	 */
	private String getEnergySaverModeCommand(final int n) {
		if (n > 255) {
			return String.format("FF88040002%04X00", n);
		}
		return String.format("FF88040001%02X00", n);
	}

	private String getShutDownModeCommand(final int n) {
		if (n > 255) {
			return String.format("FF88040102%04X00", n);
		}
		return String.format("FF88040101%02X00", n);
	}

	// Parses one track block (id, two zero bytes, 16-bit length, data) and returns the next offset.
	private int parseTrackBlock(final byte[] array, final int offset, final EnumMap<DataElement, Object> enumMap) {
		// On a valid block the cursor ends just past the data: a block at offset 1 with id 2 and
		// length bytes 00 10 gives next = 6, then 22. For ids outside 1 to 5 the cursor jumps past
		// the array end. An invalid header with id 1 to 4 leaves the cursor just after the five
		// header bytes so parsing continues there. An exception ends parsing.
		int next;
		try {
			final byte trackId = array[offset];
			final int markerOffset = offset + 1;
			final boolean validMarker = array[markerOffset] == 0 && array[markerOffset + 1] == 0;
			final int lengthOffset = markerOffset + 2;
			// The bytes are signed, so a low length byte of 0x80 or more makes this value smaller
			// than intended or negative, and the length > 0 test then rejects the block.
			final int length = array[lengthOffset] * 256 + array[lengthOffset + 1];
			next = lengthOffset + 2;
			if (validMarker && length > 0 && length + next <= array.length) {
				final byte[] destination = new byte[length];
				System.arraycopy(array, next, destination, 0, length);
				switch (trackId) {
					case 1: {
						enumMap.put(DataElement.Track1Data, ByteUtil.bytesToHex(destination));
						break;
					}
					case 2: {
						enumMap.put(DataElement.Track2Data, ByteUtil.bytesToHex(destination));
						break;
					}
					case 3: {
						enumMap.put(DataElement.Track3Data, ByteUtil.bytesToHex(destination));
						break;
					}
					case 4: {
						enumMap.put(DataElement.VirtualTrackData, ByteUtil.bytesToHex(destination));
						break;
					}
					case 5: {
						enumMap.put(DataElement.VirtualTrack5Data, ByteUtil.bytesToHex(destination));
						// falls through: track 5 ends the parsing
					}
					// Pushing the cursor to the array length, and then past it by the line below,
					// is what stops the caller's loop.
					default: {
						next = array.length;
						break;
					}
				}
				next += length;
			} else if (trackId < 1 || trackId > 4) {
				next = array.length;
			}
		} catch (Exception ex) {
			Logger2.log("Exception", ex.getMessage());
			next = array.length;
		}
		return next;
	}

	/**
	 * Parsing starts at offset 1 because byte 0 is the response type already used by
	 * parseTransactionResponse. The empty loop relies on parseTrackBlock to advance the offset.
	 * Any exception keeps the fields parsed so far and adds ResponseCode Error.
	 */
	private EnumMap<DataElement, Object> parseMagneticCardData(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		int offset = 1;
		try {
			final int length = array.length;
			for (; offset < length; offset = this.parseTrackBlock(array, offset, enumMap)) {
			}
			// tag DF8225 precedes the KSN and encrypted track
			int tagIndex = indexOfSequence(array, new byte[]{-33, -126, 37});
			if (-1 != tagIndex) {
				// After the tag comes a one-byte KSN length and the KSN text, of which only the
				// first 20 characters are kept; a shorter KSN throws. Three bytes are then skipped
				// to the length byte of the encrypted track.
				tagIndex += 3;
				final byte ksnLength = array[tagIndex];
				final int ksnOffset = tagIndex + 1;
				final byte[] destination = new byte[ksnLength];
				System.arraycopy(array, ksnOffset, destination, 0, ksnLength);
				enumMap.put(DataElement.KSN, new String(destination, "UTF-8").substring(0, 20));
				final int lengthOffset = ksnOffset + ksnLength + 3;
				int trackOffset = lengthOffset + 1;
				int trackLength = array[lengthOffset];
				// A length byte with the high bit set gives, in its low seven bits, how many
				// length bytes follow. For example, 0x81 means one more byte holds the length, and
				// 0x40 means 64 data bytes directly. Masking the sign-extended byte still tests
				// only bit 7.
				if ((trackLength & 0x80) > 0) {
					final int lengthBytes = trackLength & 0x7F;
					final byte[] destination2 = new byte[lengthBytes];
					System.arraycopy(array, trackOffset, destination2, 0, lengthBytes);
					trackLength = ByteUtils.toInt(destination2);
					trackOffset += lengthBytes;
				}
				final byte[] destination3 = new byte[trackLength];
				System.arraycopy(array, trackOffset, destination3, 0, trackLength);
				enumMap.put(DataElement.EncryptedTrack, ByteUtil.bytesToHex(destination3));
			}
			enumMap.put(DataElement.CardType, CardEntryMode.MagneticStripe);
			this.extractTrackFields(enumMap);
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
		}
		return enumMap;
	}

	/**
	 * FormatID is set to 77 even when the input is null or too short to hold one entry. The loop
	 * runs while at least four bytes remain from the cursor. Entries with unknown tags are
	 * skipped. The packed track is added only when encrypted EMV data was found.
	 */
	private EnumMap<DataElement, Object> roamEncryptedMap(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		enumMap.put(DataElement.FormatID, "77");
		if (array != null) {
			final int last = array.length - 3 - 1;
			if (last >= 0) {
				final byte[] value = new byte[4];
				final byte[] value2 = new byte[4];
				int n = 0;
				// entries are a 3-byte tag, a 1-byte length and the value
				while (n <= last) {
					// Copying the tag into the low three bytes of a four-byte buffer whose first
					// byte stays zero gives a non-negative int. For example, bytes 01 02 03 yield
					// 0x010203. The length byte goes into the last position in the same way, so it
					// reads as 0 to 255.
					System.arraycopy(array, n, value, 1, 3);
					n += 3;
					final int intValue = new BigInteger(value).intValue();
					System.arraycopy(array, n, value2, 3, 1);
					final int valueOffset = n + 1;
					final int intValue2 = new BigInteger(value2).intValue();
					final byte[] destination = new byte[intValue2];
					System.arraycopy(array, valueOffset, destination, 0, intValue2);
					n = intValue2 + valueOffset;
					try {
						if (DataElement.RoamEncryptedEMVdata.getTag() == intValue) {
							enumMap.put(DataElement.RoamEncryptedEMVdata, ByteUtil.bytesToHex(destination));
						} else if (DataElement.KSN.getTag() == intValue) {
							enumMap.put(DataElement.KSN, new String(destination, "UTF-8"));
						} else if (DataElement.ManuallyEnteredPAN.getTag() == intValue) {
							enumMap.put(DataElement.ManuallyEnteredPAN, new String(destination, "UTF-8"));
						} else if (DataElement.ManuallyEnteredExpiryDate.getTag() == intValue) {
							enumMap.put(DataElement.ManuallyEnteredExpiryDate, new String(destination, "UTF-8"));
						}
					} catch (UnsupportedEncodingException ex) {
						Logger2.log(AbstractLandiReader.TAG, ex);
					}
				}
				if (enumMap.containsKey(DataElement.RoamEncryptedEMVdata)) {
					this.packEncryptedTrack(enumMap);
				}
			}
		}
		return enumMap;
	}

	/**
	 * Returns the index of the first match or -1. When the pattern is longer than the array the
	 * outer bound is zero or less, so nothing is compared.
	 */
	private int indexOfSequence(final byte[] array, final byte[] array2) {
		for (int n2 = array.length - array2.length + 1, i = 0; i < n2; ++i) {
			boolean b = true;
			for (int n3 = array2.length, j = 0; j < n3; ++j) {
				if (array[i + j] != array2[j]) {
					b = false;
					break;
				}
			}
			if (b) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Byte 0 must be 0 for track 1 to be read; any other value yields TRACK_READ_ERROR, but
	 * FormatID 97, CardType and track extraction are still applied. Each later track is read only
	 * if the byte after the previous track is 0. The virtual track is copied raw. Any exception
	 * adds ResponseCode Error to whatever was parsed.
	 */
	protected EnumMap<DataElement, Object> parseMagneticTracks(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		try {
			final int length = array.length;
			if (array[0] == 0) {
				final int n = array[1] * 256 + array[2];
				final byte[] destination = new byte[n];
				// track 1 uses 6-bit characters offset from space
				for (int j = 0; j < n; ++j) {
					// For example, input 00 00 03 21 22 23 gives n = 3, and the shifted bytes 41
					// 42 43 are stored as the hex text 414243.
					destination[j] = (byte) (array[j + 3] + 32);
				}
				enumMap.put(DataElement.Track1Data, ByteUtil.bytesToHex(destination));
				int i = n + 3;
				if (i < length && array[i] == 0) {
					i++;
					final int n2 = array[i] * 256 + array[i + 1];
					final int start2 = i + 2;
					final byte[] destination2 = new byte[n2];
					// tracks 2 and 3 use digits offset from '0'
					for (int k = 0; k < n2; ++k) {
						destination2[k] = (byte) (array[start2 + k] + 48);
					}
					enumMap.put(DataElement.Track2Data, ByteUtil.bytesToHex(destination2));
					int i3 = start2 + n2;
					if (i3 < length && array[i3] == 0) {
						i3++;
						final int n3 = array[i3] * 256 + array[i3 + 1];
						final int start3 = i3 + 2;
						final byte[] destination3 = new byte[n3];
						for (int l = 0; l < n3; ++l) {
							destination3[l] = (byte) (array[start3 + l] + 48);
						}
						enumMap.put(DataElement.Track3Data, ByteUtil.bytesToHex(destination3));
						int i4 = start3 + n3;
						if (i4 < length && array[i4] == 0) {
							i4++;
							final int n4 = array[i4] * 256 + array[i4 + 1];
							final byte[] destination4 = new byte[n4];
							System.arraycopy(array, i4 + 2, destination4, 0, n4);
							enumMap.put(DataElement.VirtualTrackData, ByteUtil.bytesToHex(destination4));
						}
					}
				}
			} else {
				enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
				enumMap.put(DataElement.ErrorCode, ErrorCode.TRACK_READ_ERROR);
			}
			enumMap.put(DataElement.FormatID, "97");
			enumMap.put(DataElement.CardType, CardEntryMode.MagneticStripe);
			this.extractTrackFields(enumMap);
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
		}
		return enumMap;
	}

	// True when the list holds KSN and EncryptedTrack and every other element was parsed.
	private boolean hasAllClearFields(final List<DataElement> list, final EnumMap<DataElement, Object> enumMap) {
		// parseDolData calls this from its catch block. Since reorderDolFields places KSN and
		// EncryptedTrack last, a parse that fails only on those two still counts as successful and
		// gets no error code.
		if (list.contains(DataElement.KSN) && list.contains(DataElement.EncryptedTrack)) {
			for (final DataElement dataElement : list) {
				if (DataElement.KSN != dataElement && DataElement.EncryptedTrack != dataElement && !enumMap.containsKey(dataElement)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private EnumMap<DataElement, Object> parseVariableLengthDol(final List<DataElement> list, final byte[] array) {
		return this.parseDolData(list, array, true);
	}

	private EnumMap<DataElement, Object> parseDol(final List<DataElement> list, final byte[] array) {
		return this.parseDolData(list, array, false);
	}

	/**
	 * The cursor starts at 1 to skip the response-type byte. Each element is read either with its
	 * fixed maximum length or with a two-byte big-endian length in front. Flagged elements, binary
	 * variable-length elements, and all elements in the variable-length mode use the prefix. A
	 * length outside the element's range is only logged and still used.
	 */
	private EnumMap<DataElement, Object> parseDolData(final List<DataElement> list, final byte[] array, final boolean allVariableLength) {
		int n = 1;
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		final StringBuilder sb = new StringBuilder();
		try {
			for (final DataElement dataElement : list) {
				Logger2.log("LandiReader", "parsing param " + dataElement.toString());
				int n2;
				if (!allVariableLength && !dataElement.isFlagged() && (!dataElement.isVariableLength() || dataElement.getFormat() != DataFormat.BINARY)) {
					n2 = dataElement.getMaxLength();
					Logger2.log("LandiReader", "param isFixedLength:: " + n2);
				} else {
					n2 = array[n] << 8 | array[n + 1] & 0xFF;
					n += 2;
					if (n2 != 0 && (n2 < dataElement.getMinLength() || n2 > dataElement.getMaxLength())) {
						Logger2.log("LandiReader", "param length is inconsistent");
					} else {
						Logger2.log("LandiReader", "param variableLength:: " + n2);
					}
				}
				// A zero length stores an empty string and consumes no data bytes, although a
				// length prefix, if read, was already consumed. Values rejected by isValidValue
				// are left out of both the map and the TLV text, but the cursor still moves past
				// them.
				if (n2 > 0) {
					final byte[] destination = new byte[n2];
					System.arraycopy(array, n, destination, 0, n2);
					String value;
					String hex;
					// Non-alphabetic formats are kept as hex. Alphabetic formats go through
					// ByteUtil.trimZeroBytes, are decoded as UTF-8 and stripped of non-ASCII. A
					// null trim result gives an empty value while the hex keeps the raw bytes.
					if (dataElement.getFormat() != DataFormat.ALPHABETIC && dataElement.getFormat() != DataFormat.ALPHANUMERIC && dataElement.getFormat() != DataFormat.ALPHANUMERIC_SPECIALCHARACTERS) {
						value = ByteUtil.bytesToHex(destination);
						hex = value;
					} else {
						final byte[] trimmed = ByteUtil.trimZeroBytes(destination);
						if (trimmed != null) {
							value = this.stripNonAscii(new String(trimmed, "UTF-8"));
							hex = ByteUtil.bytesToHex(trimmed);
						} else {
							value = "";
							hex = ByteUtil.bytesToHex(destination);
						}
					}
					Logger2.log("LandiReader", "tag-" + dataElement.toString() + "::value-" + value);
					if (this.isValidValue(dataElement, hex)) {
						enumMap.put(dataElement, value);
					}
					n += n2;
					if (!dataElement.isFlagged() && this.isValidValue(dataElement, hex)) {
						// EMVTLVData collects tag, length and hex for each valid non-flagged
						// element. For example, a fixed six-byte amount of 00 00 00 00 10 00 adds
						// its tag hex, then 06, then 000000001000. The two-byte length form is
						// chosen by the raw length above 255, while the written length comes from
						// the possibly trimmed hex.
						if (n2 > 255) {
							sb.append(String.format("%s%04X%s", dataElement.getTagHex(), hex.length() / 2, hex));
							continue;
						}
						sb.append(String.format("%s%02X%s", dataElement.getTagHex(), hex.length() / 2, hex));
					}
					continue;
				}
				enumMap.put(dataElement, "");
			}
			Logger2.log("LandiReader", "input length" + array.length + " currIndex " + n);
		} catch (Exception ex) {
			// On failure the error code is added unless only KSN or EncryptedTrack went unread.
			// EMVTLVData and track extraction still run on the partial map after the catch.
			if (!this.hasAllClearFields(list, enumMap)) {
				Logger2.log(AbstractLandiReader.TAG, ex);
				enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
				enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidCommandResponse);
			}
		}
		enumMap.put(DataElement.EMVTLVData, sb.toString());
		this.extractTrackFields(enumMap);
		return enumMap;
	}

	/**
	 * Only PANSequenceNumber is checked: a value made solely of F characters, such as FF, is
	 * rejected, while 01 passes. Every other element is accepted.
	 */
	private boolean isValidValue(final DataElement dataElement, final String s) {
		boolean b = true;
		switch (dataElement) {
			case PANSequenceNumber: {
				if (s.matches("^[F]*$")) {
					b = false;
				}
				break;
			}
			default: {
				break;
			}
		}
		return b;
	}

	/**
	 * Removes every character above 0x7F, then trims surrounding whitespace; null stays null.
	 */
	private String stripNonAscii(final String s) {
		return (s == null) ? null : s.replaceAll("[^\\x00-\\x7F]", "").trim();
	}

	/**
	 * Walks the card's list in order and returns the first AID that is also in KNOWN_AIDS, or null
	 * when none matches.
	 */
	private String findKnownAid(final List<AidConfig> list) {
		for (final AidConfig aidConfig : list) {
			for (final AidConfig knownAid : AbstractLandiReader.KNOWN_AIDS) {
				if (knownAid.getAid().equals(aidConfig.getAid())) {
					return knownAid.getAid();
				}
			}
		}
		return null;
	}

	/**
	 * Layout after the type byte: a count byte, then for each entry an AID length, the AID bytes,
	 * a label length, the UTF-8 label and a priority byte. For example, 01 01 02 A0 01 04 41 42 43
	 * 44 01 yields AidConfig("A001", "01", "ABCD"). An exception keeps the entries read so far.
	 */
	private List<AidConfig> parseAidList(byte[] array) {
		final List<AidConfig> list = new ArrayList<AidConfig>();
		try {
			final byte count = array[1];
			int n = 2;
			for (int i = 0; i < count; ++i) {
				final byte aidLength = array[n];
				n++;
				final byte[] destination = new byte[aidLength];
				System.arraycopy(array, n, destination, 0, aidLength);
				final String aid = ByteUtil.bytesToHex(destination);
				final int labelLengthOffset = n + aidLength;
				final byte labelLength = array[labelLengthOffset];
				final int labelOffset = labelLengthOffset + 1;
				final byte[] destination2 = new byte[labelLength];
				System.arraycopy(array, labelOffset, destination2, 0, labelLength);
				final String label = new String(destination2, "UTF-8");
				final int priorityOffset = labelOffset + labelLength;
				// Masking with 0xFF prints the priority unsigned, so a byte of 0x81 becomes 81
				// rather than a negative value.
				final String priority = String.format("%02X", array[priorityOffset] & 0xFF);
				n = priorityOffset + 1;
				list.add(new AidConfig(aid, priority, label));
			}
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
		}
		return list;
	}

	/**
	 * The 41 bytes from offset 2 are copied before the type is checked, so a shorter reply throws
	 * and an empty map is returned. Type 2 keeps the first 20 KSN characters and reads the track
	 * length at byte 46, with data from 47. For example, a length byte of 0x82 means two length
	 * bytes at 47 and 48 and data from 49. Type 1 yields only the stripped KSN, and other types an
	 * empty map.
	 */
	protected EnumMap<DataElement, Object> parseKsnAndTrack(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		try {
			final byte[] destination = new byte[41];
			System.arraycopy(array, 2, destination, 0, 41);
			if (array[0] == 2) {
				enumMap.put(DataElement.KSN, new String(destination, "UTF-8").substring(0, 20));
				int n = 47;
				int n2 = array[46];
				if ((n2 & 0x80) > 0) {
					final int n3 = n2 & 0x7F;
					final byte[] destination2 = new byte[n3];
					System.arraycopy(array, 47, destination2, 0, n3);
					n2 = ByteUtils.toInt(destination2);
					n = n3 + 47;
				}
				final byte[] destination3 = new byte[n2];
				System.arraycopy(array, n, destination3, 0, n2);
				enumMap.put(DataElement.EncryptedTrack, ByteUtil.bytesToHex(destination3));
			} else if (array[0] == 1) {
				enumMap.put(DataElement.KSN, this.stripNonAscii(new String(destination, "UTF-8")));
			}
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
		}
		return enumMap;
	}

	/**
	 * The input is the hex text of the reply. Characters 0 to 15 are the PIN block, 16 to 35 the
	 * KSN, and anything after that is MAC data. Fewer than 36 characters is reported as an invalid
	 * response.
	 */
	private EnumMap<DataElement, Object> parsePinBlockWithKsn(String s) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		final int length = s.length();
		if (36 > length) {
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidCommandResponse);
		} else {
			enumMap.put(DataElement.EncryptedIsoPinBlock, s.substring(0, 16));
			enumMap.put(DataElement.KSN, s.substring(16, 36));
			if (length > 36) {
				enumMap.put(DataElement.MACData, s.substring(36));
			}
		}
		return enumMap;
	}

	/**
	 * Needs at least 16 hex characters; the whole string, including anything longer, becomes the
	 * PIN block.
	 */
	private EnumMap<DataElement, Object> parsePinBlock(String s) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		if (16 > s.length()) {
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidCommandResponse);
		} else {
			enumMap.put(DataElement.EncryptedIsoPinBlock, s);
		}
		return enumMap;
	}

	/**
	 * The first payload byte selects which DOL list parses the rest, and the selection depends on
	 * the command type. ResponseType and CardType are always written for the handled commands, as
	 * UNKNOWN and ContactEMV when the byte is not recognised. An empty or null payload yields only
	 * ResponseCode Error, without ResponseType, and exceptions do the same.
	 */
	private EnumMap<DataElement, Object> parseTransactionResponse(CommandType commandType, List<DataElement> amountList, List<DataElement> responseList, List<DataElement> onlineList, List<DataElement> contactlessResponseList, List<DataElement> contactlessOnlineList, byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		try {
			DolType dolType = DolType.UNKNOWN;
			CardEntryMode cardType = CardEntryMode.ContactEMV;
			if (array != null && array.length > 0) {
				switch (commandType) {
					case EMVStartTransaction: {
						if (array[0] == 0) {
							dolType = DolType.CONTACT_AMOUNT_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(amountList, array));
						} else if (array[0] == 1) {
							dolType = DolType.LIST_OF_AIDS;
							enumMap.put(DataElement.ListOfApplicationIdentifiers, this.parseAidList(array));
						} else if (array[0] == 2) {
							dolType = DolType.MAGNETIC_CARD_DATA;
							cardType = CardEntryMode.MagneticStripe;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseMagneticCardData(array));
						} else if (array[0] == 3) {
							dolType = DolType.CONTACTLESS_RESPONSE_DOL;
							cardType = CardEntryMode.ContactlessEMV;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseVariableLengthDol(contactlessResponseList, array));
						} else if (array[0] == 4) {
							dolType = DolType.CONTACTLESS_ONLINE_DOL;
							cardType = CardEntryMode.ContactlessEMV;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseVariableLengthDol(contactlessOnlineList, array));
						} else if (array[0] == 6) {
							dolType = DolType.CONTACT_QUICK_CHIP_RESPONSE_DOL;
							cardType = CardEntryMode.ContactEMV;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(responseList, array));
						}
						enumMap.put(DataElement.ResponseType, dolType);
						enumMap.put(DataElement.CardType, cardType);
						break;
					}
					case EMVTransactionData:
					case EMVResumeTransaction: {
						// For data and resume replies, types 0 and 2 both parse the contact
						// response DOL and 1 the online DOL; contactless types do not occur here.
						if (array[0] == 0) {
							dolType = DolType.CONTACT_RESPONSE_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(responseList, array));
						} else if (array[0] == 1) {
							dolType = DolType.CONTACT_ONLINE_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(onlineList, array));
						} else if (array[0] == 2) {
							dolType = DolType.CONTACT_RESPONSE_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(responseList, array));
						}
						enumMap.put(DataElement.ResponseType, dolType);
						enumMap.put(DataElement.CardType, cardType);
						break;
					}
					case EMVCompleteTransaction: {
						if (array[0] == 0) {
							dolType = DolType.CONTACT_RESPONSE_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(responseList, array));
						} else if (array[0] == 1) {
							cardType = CardEntryMode.ContactlessEMV;
							dolType = DolType.CONTACTLESS_RESPONSE_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseVariableLengthDol(contactlessResponseList, array));
						}
						enumMap.put(DataElement.ResponseType, dolType);
						enumMap.put(DataElement.CardType, cardType);
						break;
					}
					case EMVFinalApplicationSelection: {
						// Mirrors EMVStartTransaction except that the contactless types 3 and 4
						// are not recognised.
						if (array[0] == 0) {
							dolType = DolType.CONTACT_AMOUNT_DOL;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(amountList, array));
						} else if (array[0] == 1) {
							dolType = DolType.LIST_OF_AIDS;
							enumMap.put(DataElement.ListOfApplicationIdentifiers, this.parseAidList(array));
						} else if (array[0] == 2) {
							dolType = DolType.MAGNETIC_CARD_DATA;
							cardType = CardEntryMode.MagneticStripe;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseMagneticCardData(array));
						} else if (array[0] == 6) {
							dolType = DolType.CONTACT_QUICK_CHIP_RESPONSE_DOL;
							cardType = CardEntryMode.ContactEMV;
							enumMap.put(DataElement.FormatID, "77");
							enumMap.putAll(this.parseDol(responseList, array));
						}
						enumMap.put(DataElement.ResponseType, dolType);
						enumMap.put(DataElement.CardType, cardType);
						break;
					}
					default: {
						break;
					}
				}
			} else {
				Logger2.log(AbstractLandiReader.TAG, "empty response");
				enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			}
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
		}
		return enumMap;
	}

	/**
	 * The payload is read as ASCII JSON. The value of its first key is itself a JSON string whose
	 * name field holds hex, which is turned into text with trailing spaces removed. A JSON error
	 * leaves FirmwareVersion as an empty string.
	 */
	private EnumMap<DataElement, Object> parseFirmwareVersion(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		try {
			String trim = "";
			try {
				final JSONObject jsonObject = new JSONObject(ByteUtil.toAsciiString(array));
				final Iterator<String> keys = jsonObject.keys();
				if (keys.hasNext()) {
					trim = new JSONObject(jsonObject.getString(keys.next())).getString("name");
					trim = ByteUtils.hexToString(trim);
					trim = trim.replaceAll(" +$", "");
				}
			} catch (JSONException ex) {
				Logger2.log(AbstractLandiReader.TAG, ex);
			}
			enumMap.put(DataElement.FirmwareVersion, trim);
			enumMap.put(DataElement.Command, CommandType.GetFirmwareVersion);
		} catch (Exception ex2) {
			Logger2.log(AbstractLandiReader.TAG, ex2);
		}
		return enumMap;
	}

	/**
	 * The whole payload is stored as hex under TerminalCapabilities. The bytes after offset 13, or
	 * 15 on RP750x, become the serial number after zero trimming and ASCII stripping. For example,
	 * a 40-byte reply on another model gives 27 serial bytes. Command is set only when serial
	 * bytes exist, which onDataReceived relies on together with a length of 31 or more.
	 */
	private EnumMap<DataElement, Object> parseCapabilities(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		int n = 13;
		try {
			if (this.getReaderModel() == ReaderModel.RP750x) {
				n = 15;
			}
			final int n2 = array.length - n;
			enumMap.put(DataElement.TerminalCapabilities, ByteUtil.bytesToHex(array));
			if (n2 > 0) {
				final byte[] destination = new byte[n2];
				System.arraycopy(array, n, destination, 0, n2);
				final byte[] trimZeroBytes = ByteUtil.trimZeroBytes(destination);
				enumMap.put(DataElement.Command, CommandType.ReadCapabilities);
				enumMap.put(DataElement.InterfaceDeviceSerialNumber, this.stripNonAscii(new String(trimZeroBytes, "UTF-8")));
			} else {
				Logger2.log("parseReaderCapabilities", "corrupt data");
			}
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
		}
		return enumMap;
	}

	private EnumMap<DataElement, Object> parseReaderVersion(byte[] array) {
		int lastFieldLength = 48;
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		final List<String> list = new ArrayList<String>();
		final List<String> list2 = new ArrayList<String>();
		try {
			// longer responses carry 64-byte fields and an extended section
			final boolean extended = array.length > 190;
			enumMap.put(DataElement.ReaderVersion, new String(array, "UTF-8"));
			TerminalInfo2.Builder2 builder = new TerminalInfo2.Builder2(this.readAscii(array, 0, 16).trim());
			final int firstLength = extended ? 64 : 48;
			builder = builder.withControlFileVersion(this.readAscii(array, 16, firstLength));
			final int secondOffset = firstLength + 16;
			final int secondLength = extended ? 64 : 48;
			builder = builder.withEmvKernelVersion(this.readAscii(array, secondOffset, secondLength));
			final int thirdOffset = secondLength + secondOffset;
			if (extended) {
				lastFieldLength = 64;
			}
			list.add(this.readAscii(array, thirdOffset, lastFieldLength));
			int n = lastFieldLength + thirdOffset;
			builder = builder.withPedVersion(this.readAscii(array, n, 10).trim());
			n += 10;
			builder = builder.withKeyVersion(this.readAscii(array, n, 10));
			n += 10;
			builder = builder.withFontFileVersion(this.readAscii(array, n, 10));
			n += 10;
			if (extended) {
				final TerminalInfo2.Builder2 extendedBuilder = builder.withBootFileVersion(this.readAscii(array, n, 64));
				n += 64;
				final String readAscii = this.readAscii(array, n, 64);
				// Each of the four extended file fields goes to the parameter-file list when
				// isPinEntryAllowed accepts it and to the user-file list otherwise; the short
				// layout fills only the user-file list.
				if (this.isPinEntryAllowed(readAscii)) {
					list2.add(readAscii);
				} else {
					list.add(readAscii);
				}
				n += 64;
				final String readAscii2 = this.readAscii(array, n, 64);
				if (this.isPinEntryAllowed(readAscii2)) {
					list2.add(readAscii2);
				} else {
					list.add(readAscii2);
				}
				n += 64;
				final String readAscii3 = this.readAscii(array, n, 64);
				if (this.isPinEntryAllowed(readAscii3)) {
					list2.add(readAscii3);
				} else {
					list.add(readAscii3);
				}
				n += 64;
				final String readAscii4 = this.readAscii(array, n, 64);
				if (this.isPinEntryAllowed(readAscii4)) {
					list2.add(readAscii4);
				} else {
					list.add(readAscii4);
				}
				n += 64;
				builder = extendedBuilder.withBluetoothMacAddress(this.stripNonAscii(this.readAscii(array, n, 32))).withProductSerialNumber(this.stripNonAscii(this.readAscii(array, n + 32, 19)));
			}
			final TerminalInfo2.Builder2 complete = builder.withUserFileVersions(list).withParameterFileVersions(list2);
			enumMap.put(DataElement.ReaderVersionInfo, complete.build());
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
		}
		return enumMap;
	}

	private EnumMap<DataElement, Object> parseCertificateVersion(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		final KeyConfig.KeyConfigBuilder keyConfigBuilder = new KeyConfig.KeyConfigBuilder();
		try {
			// Payloads of 448 bytes or less are reported as
			// CertificateFilesVersionInfoNotAvailable. Larger ones read eleven 64-byte fields,
			// ending at byte 704. A payload between those sizes ends in the catch block, which
			// logs and returns an empty map.
			final boolean b = array.length > 448;
			if (!b) {
				enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
				enumMap.put(DataElement.ErrorCode, ErrorCode.CertificateFilesVersionInfoNotAvailable);
			} else {
				KeyConfig.KeyConfigBuilder keyConfigBuilder2 = keyConfigBuilder.withFlrc(this.readAscii(array, 0, 64)).withFsrc(this.readAscii(array, 64, 64)).withAlrc(this.readAscii(array, 128, 64)).withAsrc(this.readAscii(array, 192, 64)).withBrc(this.readAscii(array, 256, 64)).withErc(this.readAscii(array, 320, 64)).withTarc(this.readAscii(array, 384, 64));
				if (b) {
					keyConfigBuilder2 = keyConfigBuilder2.withImsRootCa(this.stripNonAscii(this.readAscii(array, 448, 64))).withRkmsSigningCertificate(this.stripNonAscii(this.readAscii(array, 512, 64))).withRkmsEncryptionCertificate(this.stripNonAscii(this.readAscii(array, 576, 64))).withCustomerCertificate(this.stripNonAscii(this.readAscii(array, 640, 64)));
				}
				enumMap.put(DataElement.CertificateFilesVersionInfo, keyConfigBuilder2.build());
			}
		} catch (Exception ex) {
			Logger2.log(AbstractLandiReader.TAG, ex);
		}
		return enumMap;
	}

	private EnumMap<DataElement, Object> parseKeyMappingInfo(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		// The raw payload goes straight into KeyInfoList; nothing is parsed here.
		enumMap.put(DataElement.KeyMappingInfo, new KeyInfoList(array));
		return enumMap;
	}

	/**
	 * Looks only at character 21 of a 64-character version field and accepts P in either case.
	 */
	private boolean isPinEntryAllowed(final String s) {
		final char char1 = s.charAt(21);
		return char1 == 'P' || char1 == 'p';
	}

	/**
	 * Decodes exactly length bytes from srcPos as UTF-8 without trimming, so padding bytes stay in
	 * the text unless the caller strips them. A slice past the end of the array throws.
	 */
	protected String readAscii(byte[] src, int srcPos, int length) {
		final byte[] dest = new byte[length];
		System.arraycopy(src, srcPos, dest, 0, dest.length);

		String value = "";
		try {
			value = new String(dest, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}
		return value;
	}

	/**
	 * Writes a field only when the map lacks it and the track value is non-empty. The first track
	 * passed in therefore wins for each field.
	 */
	private void fillCardInfo(final TrackData trackData, final EnumMap<DataElement, Object> enumMap) {
		if (!enumMap.containsKey(DataElement.Last4PANDigits) && !TextUtils.isEmpty(trackData.getLastFour())) {
			enumMap.put(DataElement.Last4PANDigits, trackData.getLastFour());
		}
		if (!enumMap.containsKey(DataElement.PAN) && !TextUtils.isEmpty(trackData.getAccountNumber())) {
			enumMap.put(DataElement.PAN, trackData.getAccountNumber());
		}
		if (!enumMap.containsKey(DataElement.RedactedCardNumber) && !TextUtils.isEmpty(trackData.getMaskedAccountNumber())) {
			enumMap.put(DataElement.RedactedCardNumber, trackData.getMaskedAccountNumber());
		}
		if (!enumMap.containsKey(DataElement.CardHolderName) && !TextUtils.isEmpty(trackData.getCardholderName())) {
			enumMap.put(DataElement.CardHolderName, trackData.getCardholderName());
		}
		if (!enumMap.containsKey(DataElement.CardExpDate) && !TextUtils.isEmpty(trackData.getExpiration())) {
			enumMap.put(DataElement.CardExpDate, trackData.getExpiration());
		}
	}

	/**
	 * Priority for card details is track 2, then track 1, then track 2 equivalent data. Virtual
	 * track 5 is used only when PAN is still absent or empty. There, hex characters 0 to 11 become
	 * PAN, 12 to 17 the service code, and the rest the cardholder name, replacing any name already
	 * present.
	 */
	private void extractTrackFields(final EnumMap<DataElement, Object> param) {
		String track5Str = null;
		final Track1Data track1 = Track1Data.parse(param.get(DataElement.Track1Data) != null ? param.get(DataElement.Track1Data).toString() : null);
		final Track2Data track2 = Track2Data.parse(param.get(DataElement.Track2Data) != null ? param.get(DataElement.Track2Data).toString() : null);
		final Track2EquivalentData track2Equivalent = Track2EquivalentData.parse(param.get(DataElement.Track2EquivalentData) != null ? param.get(DataElement.Track2EquivalentData).toString() : null);
		if (param.containsKey(DataElement.VirtualTrack5Data))
			track5Str = param.get(DataElement.VirtualTrack5Data).toString();
		if (track2 != null) fillCardInfo(track2, param);
		if (track1 != null) fillCardInfo(track1, param);
		if (track2Equivalent != null) fillCardInfo(track2Equivalent, param);
		if (track5Str != null && (param.get(DataElement.PAN) == null || param.get(DataElement.PAN).toString().isEmpty())) {
			if (track5Str.length() >= 12)
				param.put(DataElement.PAN, ByteUtils.hexToString(track5Str.substring(0, 12)));
			if (track5Str.length() >= 18)
				param.put(DataElement.ServiceCode, ByteUtils.hexToString(track5Str.substring(12, 18)));
			if (track5Str.length() > 18)
				param.put(DataElement.CardHolderName, ByteUtils.hexToString(track5Str.substring(18)));
		}
	}

	/**
	 * Produces a dollar sign, FormatID, a dollar sign and the track in Base64, using the
	 * EncryptedTrack key first and encrypted EMV data otherwise. For example, FormatID 77 and
	 * bytes 01 02 03 give $77$AQID. Flag 2 is Base64.NO_WRAP, which keeps the output on one line.
	 */
	private void packEncryptedTrack(final EnumMap<DataElement, Object> param) {
		byte[] trackBytes = null;
		if (param.containsKey(DataElement.EncryptedTrack))
			trackBytes = ByteUtils.hexToBytes(param.get(DataElement.EncryptedTrack).toString());
		else if (param.containsKey(DataElement.RoamEncryptedEMVdata))
			trackBytes = ByteUtils.hexToBytes(param.get(DataElement.RoamEncryptedEMVdata).toString());
		if (trackBytes != null) {
			final String packedTrack = String.format("$%s$%s", param.get(DataElement.FormatID), Base64.encodeToString(trackBytes, 2));
			param.put(DataElement.PackedEncryptedTrack, packedTrack);
		}
	}

	protected void openDeviceWithCallback(final StatusHandler statusHandler) {
		// Only a USB TLV channel requests the switch, which makes OpenDeviceTask close the device,
		// move to USB HID and build a new manager before opening. Other channels open with the
		// current manager, and openDeviceWith returns -1 if that manager is null.
		final boolean b = this.communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV; this.openDeviceAsync(new OpenDeviceCallback(statusHandler), b);
	}

	@Override
	public void getBatteryInfo(final CommandCallback commandCallback) {
		new CardReaderCommand(CommandType.BatteryInfo, this.getBatteryInfoCommand(), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
	}

	/**
	 * Reads 18 consecutive four-byte counters at offsets 0 to 68, so 72 bytes are needed. A
	 * shorter payload keeps the counters read before the failure and adds an invalid-response
	 * error. One buffer is reused because each value is converted before the next copy.
	 */
	private EnumMap<DataElement, Object> parseDeviceStatistics(byte[] array) {
		final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
		final byte[] array2 = new byte[4];
		try {
			System.arraycopy(array, 0, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountPowerON, ByteUtils.toInt(array2));
			System.arraycopy(array, 4, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountKeyHit, ByteUtils.toInt(array2));
			System.arraycopy(array, 8, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountTotalSwipes, ByteUtils.toInt(array2));
			System.arraycopy(array, 12, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountAudioJackInsertions, ByteUtils.toInt(array2));
			System.arraycopy(array, 16, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountUSBEvent, ByteUtils.toInt(array2));
			System.arraycopy(array, 20, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountBadSwipes, ByteUtils.toInt(array2));
			System.arraycopy(array, 24, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountFallbackSwipes, ByteUtils.toInt(array2));
			System.arraycopy(array, 28, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountChipInsertions, ByteUtils.toInt(array2));
			System.arraycopy(array, 32, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountPowerOnFailForChipCards, ByteUtils.toInt(array2));
			System.arraycopy(array, 36, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountAPDUFailForChipCards, ByteUtils.toInt(array2));
			System.arraycopy(array, 40, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountRFWupa, ByteUtils.toInt(array2));
			System.arraycopy(array, 44, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountClessActivateFail, ByteUtils.toInt(array2));
			System.arraycopy(array, 48, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountClessAPDUFail, ByteUtils.toInt(array2));
			System.arraycopy(array, 52, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountCharges, ByteUtils.toInt(array2));
			System.arraycopy(array, 56, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountBluetoothConnectionsLost, ByteUtils.toInt(array2));
			System.arraycopy(array, 60, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountOutOfBattery, ByteUtils.toInt(array2));
			System.arraycopy(array, 64, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountCompleteCharge, ByteUtils.toInt(array2));
			System.arraycopy(array, 68, array2, 0, array2.length);
			enumMap.put(DataElement.SystemCountCommands, ByteUtils.toInt(array2));
		} catch (Exception ex) {
			Logger2.log("parseDeviceStatistics", ex);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidCommandResponse);
		}
		return enumMap;
	}

	protected void markActivity() {
		this.lastActivityNanos = System.nanoTime();
	}

	// True after 170 seconds without reader activity.
	protected boolean isInactive() {
		// Subtracting nanoTime readings measures elapsed time whatever the clock's origin. The
		// result is sampled once per command when openAndSend is called.
		return System.nanoTime() - this.lastActivityNanos > 170000000000L;
	}

	@Override
	public void configureContactlessTransaction(final Boolean b, final Boolean b2, final Boolean b3, final Boolean b4, final Boolean b5, final Boolean b6, final Boolean b7, final Boolean b8, final Boolean b9, final Boolean b10, final Boolean b11, final Integer n, final CommandCallback commandCallback) {
		this.configureContactlessTransaction(b, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, n, Boolean.valueOf(false), commandCallback);
	}

	/**
	 * Refuses when the reader is not ready and rejects values above 65535. The first byte takes
	 * b12 as 0x80, b as 0x40, b10 as 0x10, b11 as 0x08, b2 as 0x04, b3 as 0x02 and b4 as 0x01. The
	 * second byte takes b5 as 0x80, b6 as 0x10, b7 as 0x08, b8 as 0x04 and b9 as 0x01. Null flags
	 * throw on unboxing.
	 */
	public void configureContactlessTransaction(final Boolean b, final Boolean b2, final Boolean b3, final Boolean b4, final Boolean b5, final Boolean b6, final Boolean b7, final Boolean b8, final Boolean b9, final Boolean b10, final Boolean b11, final Integer n, final Boolean b12, final CommandCallback commandCallback) {
		if (!this.isReaderReady()) {
			this.notifyCommandNotSupported(CommandType.ConfigureContactlessTransaction, commandCallback);
		} else if (n > 65535) {
			final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, CommandType.ConfigureContactlessTransaction);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidParameters);
			this.notifyResponse(commandCallback, enumMap);
		} else {
			byte b13 = 0;
			if (b12) {
				b13 = (byte) 128;
			}
			if (b10) {
				b13 |= 0x10;
			}
			if (b11) {
				b13 |= 0x8;
			}
			if (b) {
				b13 |= 0x40;
			}
			if (b2) {
				b13 |= 0x4;
			}
			if (b3) {
				b13 |= 0x2;
			}
			if (b4) {
				b13 |= 0x1;
			}
			byte b14 = 0;
			if (b5) {
				b14 = (byte) 128;
			}
			if (b6) {
				b14 |= 0x10;
			}
			if (b7) {
				b14 |= 0x8;
			}
			if (b8) {
				b14 |= 0x4;
			}
			if (b9) {
				b14 |= 0x1;
			}
			String s;
			// A negative value selects the two-byte form without the time field. For example, with
			// b, b4 and b9 set and n = 30, the command is FF81240000044101001E00. Masking with 255
			// turns the sign of (byte) 128 back into 80.
			if (-1 < n) {
				s = String.format("FF8124000004%02X%02X%04X00", b13 & 255, b14 & 255, n);
			} else {
				s = String.format("FF8124000002%02X%02X00", b13 & 255, b14 & 255);
			}
			new CardReaderCommand(CommandType.ConfigureContactlessTransaction, s, this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void setContactlessOnlineDolList(final List<DataElement> contactlessOnlineDolList) {
		this.contactlessOnlineDolList = contactlessOnlineDolList;
	}

	@Override
	public void setContactlessResponseDolList(final List<DataElement> contactlessResponseDolList) {
		this.contactlessResponseDolList = contactlessResponseDolList;
	}

	@Override
	public void configureContactlessOnlineDolData(final List<DataElement> list, final CommandCallback commandCallback) {
		if (!this.isReaderReady()) {
			this.notifyCommandNotSupported(CommandType.ConfigureContactlessOnlineDOLData, commandCallback);
		} else {
			this.setContactlessOnlineDolList(list);
			final String command = this.getConfigureDolListCommand(CommandType.ConfigureContactlessOnlineDOLData, this.contactlessOnlineDolList);
			new CardReaderCommand(CommandType.ConfigureContactlessOnlineDOLData, command, this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void configureContactlessResponseDolData(final List<DataElement> list, final CommandCallback commandCallback) {
		if (!this.isReaderReady()) {
			this.notifyCommandNotSupported(CommandType.ConfigureContactlessResponseDOLData, commandCallback);
		} else {
			this.setContactlessResponseDolList(list);
			final String command = this.getConfigureDolListCommand(CommandType.ConfigureContactlessResponseDOLData, this.contactlessResponseDolList);
			new CardReaderCommand(CommandType.ConfigureContactlessResponseDOLData, command, this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void enableContactless(final CommandCallback commandCallback) {
		if (!this.isReaderReady()) {
			this.notifyCommandNotSupported(CommandType.EnableContactless, commandCallback);
		} else {
			new CardReaderCommand(CommandType.EnableContactless, this.getEnableContactlessCommand(true), this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	@Override
	public void configureUserInterfaceOptions(final Integer n, final Language language, final Byte b, final Byte b2, final CommandCallback commandCallback) {
		if (n * 1000 > 65535 || language == null || (b2 != 0 && b2 != 1)) {
			final EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, CommandType.DisplayControl);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.InvalidParameters);
			this.notifyResponse(commandCallback, enumMap);
		} else {
			final String format = String.format("%04X%s%02X%02X", n * 1000, language.getLocalizedCode(), b, b2);
			final String format2 = String.format("%04X%s00", format.length() / 2, format);
			new CardReaderCommand(CommandType.ConfigureUserInterfaceOptions, "FF810600" + format2, this.timeout).openAndSend(this.isInactive(), this, new CommandHandler(commandCallback));
		}
	}

	boolean isHeadsetPlugged() {
		return this.headsetPlugged;
	}

	/**
	 * false calls onFinish; true with b2 calls onBegin; true without b2 passes s to onMessage. The
	 * handler is cleared afterwards, so the next call needs a new assignment.
	 */
	protected void completeCallback(final boolean b, final boolean b2, final String s) {
		if (!b) {
			this.pendingRelease.onFinish();
		} else if (b2) {
			this.pendingRelease.onBegin();
		} else {
			this.pendingRelease.onMessage(s);
		}
		this.pendingRelease = null;
	}

	// Moves KSN and EncryptedTrack to the end of the list.
	private List<DataElement> reorderDolFields(final List<DataElement> list) {
		// Works on a copy so the caller's list is untouched. Both elements are appended even if
		// absent, so parseDolData always tries them last. For example, [A, KSN, B] becomes [A, B,
		// KSN, EncryptedTrack].
		final List<DataElement> list2 = new ArrayList<DataElement>(list);
		list2.remove(DataElement.KSN);
		list2.remove(DataElement.EncryptedTrack);
		list2.add(DataElement.KSN);
		list2.add(DataElement.EncryptedTrack);
		return list2;
	}

	/**
	 * Gates the contactless configuration and enable commands, which otherwise report the command
	 * as not supported.
	 */
	protected abstract boolean isReaderReady();

	protected abstract boolean isConnected2();

	protected abstract boolean isPinSupported();

	protected abstract boolean isBusy();

	/**
	 * Receives the mapped open result on the main thread. When a listener is given, OpenDeviceTask
	 * leaves all status reporting to it.
	 */
	interface OpenDeviceListener {
		void onOpenResult(OpenDeviceResult result);
	}

	/**
	 * One-shot task: the background step may switch USB mode and then opens the connection.
	 * onPostExecute records deviceStatus and reports it.
	 */
	private class OpenDeviceTask extends AsyncTask<Void, Void, Integer> {
		private final OpenDeviceListener listener;
		private boolean switchUsbMode;

		private OpenDeviceTask(final OpenDeviceListener listener, final boolean switchUsbMode) {
			this.listener = listener;
			this.switchUsbMode = switchUsbMode;
		}

		@Override
		protected Integer doInBackground(final Void... array) {
			// Closes the current manager and flips between USB HID and TLV before creating a
			// manager for the new channel, so a reader that failed in one USB mode is opened in
			// the other.
			if (switchUsbMode) {
				AbstractLandiReader.this.closeDevice();
				if (AbstractLandiReader.this.communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID) {
					Logger2.log(AbstractLandiReader.TAG, "Close device in HID mode");
					AbstractLandiReader.this.communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
				} else {
					Logger2.log(AbstractLandiReader.TAG, "Close device in TLV mode");
					AbstractLandiReader.this.communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
				}
				AbstractLandiReader.this.communicationManager = CommunicationManagerBase.getInstance(AbstractLandiReader.this.communicationChannel, AbstractLandiReader.this.context);
			}
			return AbstractLandiReader.this.openConnection();
		}

		@Override
		protected void onPostExecute(final Integer n) {
			boolean b = false;
			String s = null;
			// deviceStatus is updated before anyone is notified. Without a listener, the result is
			// posted to the current statusHandler: success marks activity, listed failures add a
			// message, and unlisted codes post failure without text.
			AbstractLandiReader.this.deviceStatus = OpenDeviceResult.fromCode(n);
			Logger2.log(AbstractLandiReader.TAG, "OpenDeviceTask:onPostExecute::deviceStatus::" + AbstractLandiReader.this.deviceStatus.toString());
			if (this.listener != null) {
				this.listener.onOpenResult(AbstractLandiReader.this.deviceStatus);
			} else {
				switch (AbstractLandiReader.this.deviceStatus) {
					case OPEN_DEVICE_AUDIO_RECORDFAILED:
					case OPEN_DEVICE_AUDIO_TRACK_FAILED:
					case OPEN_DEVICE_FAILED:
					case OPEN_DEVICE_FAILED_2:
					case OPEN_DEVICE_FAILED_3:
					case OPEN_DEVICE_SHAKE_FAILED: {
						s = "Landi OpenDevice Error::" + AbstractLandiReader.this.deviceStatus.toString();
						break;
					}
					case OPEN_DEVICE_SUCCESS: {
						AbstractLandiReader.this.markActivity();
						b = true;
						Logger2.log(AbstractLandiReader.TAG, "Open device in " + AbstractLandiReader.this.communicationChannel.toString() + " success");
						break;
					}
					default: {
						break;
					}
				}
				AbstractLandiReader.this.postStatus(AbstractLandiReader.this.statusHandler, b, s);
			}
		}

		/**
		 * executeOnExecutor with the thread pool avoids the serial default executor, so an open is
		 * not queued behind another task.
		 */
		@SuppressLint({"NewApi"})
		public void start() {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * One-shot task that closes the manager off the main thread and reports the close afterwards.
	 */
	private class CloseDeviceTask extends AsyncTask<Void, Void, Boolean> {
		private String message = null;

		private CloseDeviceTask(final String message) {
			this.message = message;
		}

		/**
		 * Returns true in every case and marks the device closed before any status is posted.
		 */
		@Override
		protected Boolean doInBackground(final Void... array) {
			AbstractLandiReader.this.closeDevice();
			if (AbstractLandiReader.this.getChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
				AbstractLandiReader.this.closeAudioResource();
			}
			AbstractLandiReader.this.deviceStatus = OpenDeviceResult.OPEN_DEVICE_FAILED;
			Logger2.log(AbstractLandiReader.TAG, "CloseDeviceTask::doInBackground::deviceStatus::" + AbstractLandiReader.this.deviceStatus);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean b) {
			Logger2.log(AbstractLandiReader.TAG, "CloseDeviceTask::onPostExecute::isHeadsetPluggedIn::" + AbstractLandiReader.this.headsetPlugged);
			if (AbstractLandiReader.this.statusHandler != null) {
				AbstractLandiReader.this.postStatus(AbstractLandiReader.this.statusHandler, false, AbstractLandiReader.this.headsetPlugged ? this.message : null);
				if (this.message != null && AbstractLandiReader.this.getChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
					AbstractLandiReader.this.openDevice(AbstractLandiReader.this.context, AbstractLandiReader.this.statusHandler);
				}
			} else if (AbstractLandiReader.this.internalReleaseHandler != null) {
				Logger2.log(AbstractLandiReader.TAG, "CloseDeviceTask::onPostExecute::posting status on internal release handler");
				AbstractLandiReader.this.postStatus(AbstractLandiReader.this.internalReleaseHandler, false, AbstractLandiReader.this.headsetPlugged ? this.message : null);
				AbstractLandiReader.this.internalReleaseHandler = null;
			}
			if (AbstractLandiReader.this.releaseCallback != null) {
				AbstractLandiReader.this.releaseCallback.onReleased();
				AbstractLandiReader.this.releaseCallback = null;
			}
		}

		@SuppressLint({"NewApi"})
		public void start() {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * Reports through updateStatus, which also clears the cached version and capabilities. The
	 * listener-less path in OpenDeviceTask uses postStatus instead. With a null handler nothing is
	 * reported, but success still marks activity.
	 */
	private class OpenDeviceCallback implements OpenDeviceListener {
		private final StatusHandler handler;

		OpenDeviceCallback(StatusHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onOpenResult(OpenDeviceResult result) {
			String message = null;
			boolean success;
			if (result == OpenDeviceResult.OPEN_DEVICE_SUCCESS) {
				AbstractLandiReader.this.markActivity();
				Logger2.log(AbstractLandiReader.TAG, "Open device in " + AbstractLandiReader.this.communicationChannel.toString() + " success");
				success = true;
			} else {
				success = false;
				message = "Landi OpenDevice Error::" + result.toString();
			}
			if (handler != null) {
				AbstractLandiReader.this.updateStatus(handler, success, message);
			}
		}
	}

	/**
	 * Follows the headset plug broadcast's state extra, where 0 means unplugged and 1 means
	 * plugged. A plug while connected starts an open with no listener, so the result is posted to
	 * statusHandler.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				switch (intent.getIntExtra("state", -1)) {
					case 0: {
						Logger2.log(AbstractLandiReader.TAG, "Headset is unplugged");
						AbstractLandiReader.this.headsetPlugged = false;
						break;
					}
					case 1: {
						Logger2.log(AbstractLandiReader.TAG, "Headset is plugged");
						AbstractLandiReader.this.headsetPlugged = true;
						if (AbstractLandiReader.this.connected) {
							AbstractLandiReader.this.openDeviceAsync((OpenDeviceListener) null);
						}
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Passed to the manager when opening. An error closes the device and forwards its message to
	 * CloseDeviceTask. Received data is only logged here and refreshes activity; command results
	 * are parsed by CommandHandler.
	 */
	private class ConnectionHandler implements CommunicationCallBack {
		@Override
		public void onError(int code, String message) {
			Logger2.log(TAG, "LandiReaderConnectionHandler::onError::" + ErrorCode.fromCode(code) + "::message::" + message);
			closeDeviceAsync(message);
		}

		@Override
		public void onProgress(byte[] data) {
			String hex = ByteUtil.bytesToHex(data);
			Logger2.log(TAG, "LandiReaderConnectionHandler::onProgress::" + hex);
		}

		@Override
		public void onReceive(byte[] data) {
			Logger2.log(TAG, "LandiReaderConnectionHandler::onReceive::");
			markActivity();
			try {
				ResponseParser responseParser = new ResponseParser(data);
				if (responseParser.getResult() == ResultStatus.Success) {
					Logger2.log(TAG, "LandiReaderConnectionHandler::onReceive::" + responseParser.getPayloadText());
				} else {
					Logger2.log(TAG, "LandiReaderConnectionHandler::onReceive::" + responseParser.getStatusWord());
				}
			} catch (Exception ex) {
				Logger2.log(TAG, ex);
			}
		}

		@Override
		public void onSendOK() {
			Logger2.log(TAG, "LandiReaderConnectionHandler::onSendOK::");
		}

		@Override
		public void onTimeout() {
			Logger2.log(TAG, "LandiReaderConnectionHandler::onTimeout::");
		}
	}

	/**
	 * Implements the same-package CommandCallback by its full name because the simple name is
	 * bound by import to the caller's callback it wraps. One instance exists per command.
	 * originalCommand and extraMap are set only for EncryptedDataStatus follow-ups.
	 */
	class CommandHandler implements com.pos.device.legacy.CommandCallback {
		private EnumMap<DataElement, Object> extraMap = null;
		private CommandCallback callback;
		private final CommandType originalCommand;

		private CommandHandler(CommandType originalCommand, EnumMap<DataElement, Object> extraMap, CommandCallback callback) {
			this.callback = callback;
			this.originalCommand = originalCommand;
			this.extraMap = extraMap;
		}

		CommandHandler(CommandCallback callback) {
			this(null, null, callback);
		}

		/**
		 * A reply with a KSN is remembered, packed and delivered. Without one, a KSN kept from an
		 * earlier reply in this session is copied in. Otherwise an EncryptedDataStatus follow-up
		 * is sent and the callback is handed to it instead of being cleared. For example,
		 * EMVTransactionData after a start reply that carried a KSN reuses that KSN.
		 */
		private void sendResult(CommandType commandType, EnumMap<DataElement, Object> enumMap) {
			if (isKsnPresent(enumMap)) {
				encryptedTrackInfo = createEncryptedTrackInfo(enumMap);
				if (encryptedTrackInfo.hasEncryptedTrack()) {
					packEncryptedTrack(enumMap);
				}
				notifyResponse(callback, enumMap);
				callback = null;
			} else if (encryptedTrackInfo != null) {
				enumMap.put(DataElement.KSN, encryptedTrackInfo.getKsn());
				if (encryptedTrackInfo.hasEncryptedTrack()) {
					enumMap.put(DataElement.EncryptedTrack, encryptedTrackInfo.getEncryptedTrack());
					packEncryptedTrack(enumMap);
				}
				notifyResponse(callback, enumMap);
				callback = null;
			} else {
				sendEncryptedDataStatus(commandType, enumMap, callback);
			}
		}

		@Override
		public void onStatusText(CommandType commandType, String s) {
			Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onCaseSent::Command::" + commandType.toString() + "::message::" + s);
			if (callback != null) {
				switch (commandType) {
					case EMVStartTransaction: {
						notifyProgress(callback, DisplayMessage.PleaseInsertCard, " Command " + commandType.toString() + " sent. Please Insert Card after beep.");
						break;
					}
					case EMVTransactionStop: {
						notifyProgress(callback, DisplayMessage.PleaseRemoveCard, " Command " + commandType.toString() + " sent. Please remove Card after beep.");
						break;
					}
					case EMVFinalApplicationSelection: {
						if (!aidSelectionPending) {
							notifyProgress(callback, DisplayMessage.CommandSent, " Command " + commandType.toString() + " sent. Waiting for response.");
						}
						break;
					}
					case WaitForMagneticCardSwipe: {
						notifyProgress(callback, DisplayMessage.WaitingforCardSwipe, " Command " + commandType.toString() + " sent. Please swipe the card.");
						break;
					}
					default: {
						notifyProgress(callback, DisplayMessage.CommandSent, " Command " + commandType.toString() + " sent. Waiting for response.");
						break;
					}
				}
			}
		}

		@Override
		public void onTimeout2(CommandType commandType, String s) {
			Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onCaseTimeout::Command::" + commandType.toString() + "::message::" + s);
			if (commandType.equals(CommandType.EnableRkiMode)) {
				rkiEnabled = false;
			}
			commandInProgress = false;
			EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, commandType);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
			enumMap.put(DataElement.ErrorCode, ErrorCode.ReaderTimeout);
			notifyResponse(callback, enumMap);
			callback = null;
		}

		@Override
		public void onDeviceStatus(CommandType commandType, DisplayMessage displayMessage, String s) {
			if (DisplayMessage.SwipeDetected == displayMessage || DisplayMessage.CardInserted == displayMessage || DisplayMessage.TapDetected == displayMessage) {
				commandInProgress = false;
			}
			Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onProgress::Command::" + commandType.toString() + "::message::" + s);
			notifyProgress(callback, displayMessage, s);
		}

		@Override
		public void onDataReceived(CommandType commandType, byte[] array) {
			if (Logger2.isEnabled()) {
				if (array != null && array.length > 0) {
					Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onSuccess::Command::" + commandType.toString() + "::message::" + ByteUtil.bytesToHex(array));
				} else {
					Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onSuccess::Command::" + commandType.toString());
				}
			}
			commandInProgress = false;
			markActivity();
			EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, commandType);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Success);
			switch (commandType) {
				case SubmitAIDsWithTLVDataList:
				case SubmitContactlessAIDsList:
				case SubmitAIDsList: {
					// While AIDs remain queued, the next batch is sent with the same callback and
					// the caller is not notified yet.
					if (hasPendingAids()) {
						submitNextAidBatch(commandType, callback);
						break;
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case EMVStartTransaction:
				case EMVFinalApplicationSelection: {
					enumMap.putAll(parseTransactionResponse(commandType, amountDolList, responseDolList, onlineDolList, contactlessResponseDolList, contactlessOnlineDolList, array));
					// A reply without ResponseType, such as an empty payload, skips the routing
					// below and is delivered as parsed.
					if (enumMap.containsKey(DataElement.ResponseType)) {
						final DolType dolType = (DolType) enumMap.get(DataElement.ResponseType);
						switch (dolType) {
							case CONTACTLESS_ONLINE_DOL:
							case CONTACTLESS_RESPONSE_DOL: {
								notifyProgress(callback, DisplayMessage.TapDetected, null);
								sendResult(commandType, enumMap);
								break;
							}
							case CONTACT_ONLINE_DOL:
							case CONTACT_RESPONSE_DOL:
							case CONTACT_QUICK_CHIP_RESPONSE_DOL: {
								sendResult(commandType, enumMap);
								break;
							}
							case MAGNETIC_CARD_DATA: {
								notifyProgress(callback, DisplayMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");
								sendResult(commandType, enumMap);
								break;
							}
							case LIST_OF_AIDS: {
								final String knownAid = findKnownAid((List<AidConfig>) enumMap.get(DataElement.ListOfApplicationIdentifiers));
								// On RP350x a card list containing a known AID is answered by
								// selecting that AID automatically with the same callback, which
								// is not cleared. The reply to that selection is relabelled as
								// EMVStartTransaction below.
								if (getReaderModel() == ReaderModel.RP350x && knownAid != null) {
									aidSelectionPending = true;
									final Map<DataElement, Object> selection = new HashMap<DataElement, Object>();
									selection.put(DataElement.Command, CommandType.EMVFinalApplicationSelection);
									selection.put(DataElement.ApplicationIdentifier, knownAid);
									sendCommand(selection, callback);
									break;
								}
								notifyResponse(callback, enumMap);
								callback = null;
								break;
							}
							case CONTACT_AMOUNT_DOL: {
								if (getReaderModel() == ReaderModel.RP350x) {
									switch (commandType) {
										case EMVStartTransaction: {
											if (enumMap.containsKey(DataElement.ApplicationIdentifier) && enumMap.containsKey(DataElement.ApplicationLabel) && enumMap.containsKey(DataElement.ApplicationPriorityIndicator)) {
												// The AID is held back only when bit 0x80 of the
												// priority indicator is set and the AID is not a
												// known one. For example, priority 81 is held and 01
												// passes straight through.
												final byte[] priority = ByteUtils.hexToBytes(enumMap.get(DataElement.ApplicationPriorityIndicator).toString());
												final List<AidConfig> aids = new ArrayList<AidConfig>();
												aids.add(new AidConfig(enumMap.get(DataElement.ApplicationIdentifier).toString(), enumMap.get(DataElement.ApplicationPriorityIndicator).toString(), enumMap.get(DataElement.ApplicationLabel).toString()));
												// the card requires confirmation: hold the response and report a one-entry application list
												if ((priority[0] & 0x80) > 0 && findKnownAid(aids) == null) {
													selectedAid = enumMap.get(DataElement.ApplicationIdentifier).toString();
													pendingTransactionData = array;
													enumMap.clear();
													enumMap.put(DataElement.Command, CommandType.EMVStartTransaction);
													enumMap.put(DataElement.ResponseCode, ResultStatus.Success);
													enumMap.put(DataElement.ResponseType, DolType.LIST_OF_AIDS);
													enumMap.put(DataElement.CardType, CardEntryMode.ContactEMV);
													enumMap.put(DataElement.ListOfApplicationIdentifiers, aids);
													onDeviceStatus(CommandType.EMVStartTransaction, DisplayMessage.ApplicationSelectionStarted, "C001");
												}
											}
											break;
										}
										case EMVFinalApplicationSelection: {
											// Relabelling makes the automatic selection look to
											// the caller like the original start reply.
											if (aidSelectionPending) {
												enumMap.put(DataElement.Command, CommandType.EMVStartTransaction);
												aidSelectionPending = false;
											}
											break;
										}
										default: {
											break;
										}
									}
								}
								notifyResponse(callback, enumMap);
								callback = null;
								break;
							}
							default: {
								notifyResponse(callback, enumMap);
								callback = null;
								break;
							}
						}
						break;
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case EMVTransactionData:
				case EMVCompleteTransaction:
				case EMVResumeTransaction: {
					// These replies always go through sendResult, so they carry a KSN either from
					// the reply itself, from an earlier reply, or from a follow-up command.
					enumMap.putAll(parseTransactionResponse(commandType, amountDolList, responseDolList, onlineDolList, contactlessResponseDolList, contactlessOnlineDolList, array));
					sendResult(commandType, enumMap);
					break;
				}
				case WaitForMagneticCardSwipe: {
					// Swipes always get an EncryptedDataStatus follow-up, and the final response
					// arrives through that command's handler.
					enumMap.put(DataElement.ResponseType, DolType.MAGNETIC_CARD_DATA);
					enumMap.putAll(parseMagneticTracks(array));
					notifyProgress(callback, DisplayMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");
					sendEncryptedDataStatus(commandType, enumMap, callback);
					break;
				}
				case RawCommand: {
					// The appended 9000 stands in for the status word on success; onFailure
					// appends the error code instead.
					if (array != null && array.length > 0) {
						enumMap.put(DataElement.RawResponse, ByteUtil.bytesToHex(array));
						enumMap.put(DataElement.RawResponseWithResponseCode, ByteUtil.bytesToHex(array) + "9000");
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case ReadVersion: {
					// The reply is kept in the cache only when it has at least 190 bytes and a
					// non-empty hardware type. Otherwise the cache is cleared and UnknownError is
					// reported.
					readVersionMap = parseReaderVersion(array);
					final TerminalInfo2 terminalInfo2 = (TerminalInfo2) readVersionMap.get(DataElement.ReaderVersionInfo);
					if (array.length >= 190 && terminalInfo2 != null && !TextUtils.isEmpty(terminalInfo2.getHardwareType())) {
						enumMap.putAll(readVersionMap);
						notifyResponse(callback, enumMap);
					} else {
						readVersionMap = null;
						notifyResponse(callback, buildErrorResponse(CommandType.ReadVersion, ErrorCode.UnknownError));
					}
					callback = null;
					break;
				}
				case ReadKeyMappingInfo: {
					enumMap.putAll(parseKeyMappingInfo(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case ReadCertificateFilesVersion: {
					enumMap.putAll(parseCertificateVersion(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case EncryptedDataStatus: {
					// Restores the command the caller sent, then adds the earlier partial map,
					// then the KSN and track from this reply, which override matching keys.
					enumMap.put(DataElement.Command, originalCommand);
					if (extraMap != null) {
						enumMap.putAll(extraMap);
					}
					enumMap.putAll(parseKsnAndTrack(array));
					encryptedTrackInfo = createEncryptedTrackInfo(enumMap);
					if (encryptedTrackInfo.hasEncryptedTrack()) {
						packEncryptedTrack(enumMap);
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case ReadCapabilities: {
					// Cached only when the reply has at least 31 bytes and parseCapabilities
					// produced both the serial number and the capabilities.
					readCapabilitiesMap = parseCapabilities(array);
					if (array.length >= 31 && readCapabilitiesMap.containsKey(DataElement.InterfaceDeviceSerialNumber) && readCapabilitiesMap.containsKey(DataElement.TerminalCapabilities)) {
						enumMap.putAll(readCapabilitiesMap);
						notifyResponse(callback, enumMap);
					} else {
						readCapabilitiesMap = null;
						notifyResponse(callback, buildErrorResponse(CommandType.ReadCapabilities, ErrorCode.UnknownError));
					}
					callback = null;
					break;
				}
				case RetrieveKSN: {
					enumMap.put(DataElement.KSN, ByteUtil.bytesToHex(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case CollectKeyedCardData: {
					enumMap.putAll(roamEncryptedMap(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case KeyPadControl: {
					// An empty reply means the PIN was bypassed. The configured PIN key type
					// chooses the parser; any other type delivers Success without a PIN block.
					if (array != null && array.length != 0) {
						if (getPinKeyHolder() != null && getPinKeyHolder().getKeyType() == PinKeyHolder.PinKeyType.TDES_BLOCK_PIN) {
							enumMap.putAll(parsePinBlockWithKsn(ByteUtil.bytesToHex(array)));
						}
						if (getPinKeyHolder() != null && getPinKeyHolder().getKeyType() == PinKeyHolder.PinKeyType.MASTER_SESSION_PIN) {
							enumMap.putAll(parsePinBlock(ByteUtil.bytesToHex(array)));
						}
					} else {
						enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
						enumMap.put(DataElement.ErrorCode, ErrorCode.PIN_BY_PASS);
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case BatteryInfo: {
					// Falls through: the level stored here is replaced by the next case, which
					// treats 255 as charging with a level of -1.
					enumMap.put(DataElement.BatteryLevel, ByteUtils.toInt(array));
					// falls through
				}
				case BatteryInfoWithChargingStatus: {
					final int level = ByteUtils.toInt(array);
					// 255 means the device is charging
					if (level == 255) {
						enumMap.put(DataElement.IsDeviceCharging, true);
						enumMap.put(DataElement.BatteryLevel, -1);
					} else {
						enumMap.put(DataElement.IsDeviceCharging, false);
						enumMap.put(DataElement.BatteryLevel, level);
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case DeviceStatistics: {
					enumMap.putAll(parseDeviceStatistics(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				// RKI mode is recorded as on only after the reader acknowledges; timeouts and
				// failures set it back to off.
				case EnableRkiMode: {
					rkiEnabled = true;
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case GetFirmwareChecksumInfo: {
					enumMap.put(DataElement.FirmwareChecksum, ByteUtil.toAsciiString(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case GetFirmwareVersion: {
					enumMap.putAll(parseFirmwareVersion(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case CollectZipCode: {
					enumMap.put(DataElement.ZipCode, ByteUtil.toAsciiString(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case CollectTipAmount: {
					enumMap.put(DataElement.TipAmount, ByteUtil.toAsciiString(array));
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				default: {
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
			}
		}

		@Override
		public void onFailure(CommandType commandType, ErrorCode errorCode, String s, byte[] array) {
			if (cancelRequested && errorCode == ErrorCode.CommandCancelFailedUponReceiptOfACancelWaitCommand) {
				cancelRequested = false;
				Logger2.log(AbstractLandiReader.TAG, "Ignoring cancelWait error::" + errorCode);
				return;
			}
			if (Logger2.isEnabled()) {
				if (array != null && array.length > 0) {
					Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onError::Command::" + commandType.toString() + "::errorCode::" + errorCode + "::message::" + s + "::response::" + ByteUtil.bytesToHex(array));
				} else {
					Logger2.log(AbstractLandiReader.TAG, "LandiCommandHandler::onError::Command::" + commandType.toString() + "::errorCode::" + errorCode + "::message::" + s);
				}
			}
			commandInProgress = false;
			markActivity();
			EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			if (CommandType.EncryptedDataStatus == commandType && extraMap != null) {
				enumMap.put(DataElement.Command, this.originalCommand);
				enumMap.putAll(extraMap);
			}
			if (CommandType.EncryptedDataStatus != commandType) {
				enumMap.put(DataElement.Command, commandType);
				enumMap.put(DataElement.ResponseCode, ResultStatus.Error);
				enumMap.put(DataElement.ErrorCode, errorCode);
			}
			if (ErrorCode.CardReaderNotConnected == errorCode) {
				notifyResponse(callback, enumMap);
				callback = null;
				closeDeviceAsync(s);
				return;
			}
			switch (commandType) {
				case EMVStartTransaction:
				case EMVTransactionData:
				case EMVCompleteTransaction:
				case EMVFinalApplicationSelection:
				case EMVResumeTransaction: {
					try {
						// Any payload that came with a transaction failure is still parsed so card
						// data reaches the caller.
						enumMap.putAll(parseTransactionResponse(commandType, amountDolList, responseDolList, onlineDolList, contactlessResponseDolList, contactlessOnlineDolList, array));
					} catch (Exception ex) {
						Logger2.log(AbstractLandiReader.TAG, ex);
					}
					sendError(enumMap, errorCode, s, commandType);
					break;
				}
				case WaitForMagneticCardSwipe: {
					enumMap.put(DataElement.ResponseType, DolType.MAGNETIC_CARD_DATA);
					enumMap.putAll(parseMagneticTracks(array));
					sendError(enumMap, errorCode, s, commandType);
					break;
				}
				case RawCommand: {
					if (array != null && array.length > 0) {
						enumMap.put(DataElement.RawResponse, ByteUtil.bytesToHex(array));
						enumMap.put(DataElement.RawResponseWithResponseCode, ByteUtil.bytesToHex(array) + errorCode.getCode());
					}
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				case EnableRkiMode: {
					rkiEnabled = false;
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
				default: {
					notifyResponse(callback, enumMap);
					callback = null;
					break;
				}
			}
		}

		@Override
		public void onSuccess(CommandType commandType) {
			EnumMap<DataElement, Object> enumMap = new EnumMap<DataElement, Object>(DataElement.class);
			enumMap.put(DataElement.Command, commandType);
			enumMap.put(DataElement.ResponseCode, ResultStatus.Suspended);
			notifyResponse(callback, enumMap);
			callback = null;
		}

		/**
		 * A cancellation is delivered at once. Any other transaction or swipe error sends an
		 * EncryptedDataStatus follow-up, so the error response can still carry the KSN and track.
		 */
		private void sendError(EnumMap<DataElement, Object> enumMap, ErrorCode errorCode, String s, CommandType commandType) {
			if (errorCode == ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand) {
				notifyResponse(callback, enumMap);
				callback = null;
			} else {
				sendEncryptedDataStatus(commandType, enumMap, callback);
			}
		}
	}
}
