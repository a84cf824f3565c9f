/*
 * Pairs an RP450c reader over Bluetooth, using the audio jack as a side channel, and otherwise
 * acts as a DeviceManager. A listener handed to setResponseCallback starts a PairTask on a
 * background thread. The task asks the reader over audio for its Bluetooth MAC and name and opens
 * a Bluetooth link to that MAC. If a passkey arrives, it shows the passkey to the listener and
 * waits for the answer given through setAutoReconnect. Two ConditionVariable fields tie the task
 * thread to the caller and to the failure path, and listener callbacks are posted to the main
 * looper.
 */
package com.pos.device.legacy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.gardatia.config.ScannedDevice;
import com.gardatia.data.ConnectionType2;
import com.gardatia.data.ReaderModel;
import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.zalratec.core.CardReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;
import com.zalratec.core.callback.ResponseCallback;
import com.zalratec.core.callback.SessionCallback;
import com.zalratec.core.callback.StatusHandler;
import com.zalratec.core.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioPairingChannel extends DeviceManager {
	private static final String TAG2 = AudioPairingChannel.class.getSimpleName();
	private static CardReader instance;
	/**
	 * Pending pairing listener, kept as Object and dispatched by instanceof to ResponseCallback or
	 * SessionCallback. While it is non-null, setResponseCallback ignores new listeners; the
	 * success and failure notifications set it back to null.
	 */
	private Object pairingListener;
	/**
	 * Opened by setAutoReconnect with the user's passkey answer, and pairFromAudio waits up to 30
	 * s on it. Null means no confirmation is pending, so an answer arriving then is stored as a
	 * mismatch.
	 */
	private ConditionVariable passkeyCondition;
	/**
	 * Opened by pairFromAudio when it finishes; doInBackground blocks on it for up to 30 s before
	 * reporting failure. It is set at the start of a PairTask run and nulled at the end.
	 */
	private ConditionVariable pairFailedCondition;
	/**
	 * Answer from setAutoReconnect, read by pairFromAudio after its wait and reset to false when
	 * pairFromAudio ends.
	 */
	private boolean passkeysMatch;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static CardReader getInstance() {
		if (AudioPairingChannel.instance == null) {
			AudioPairingChannel.instance = new AudioPairingChannel();
		}
		return AudioPairingChannel.instance;
	}

	private AudioPairingChannel() {
	}

	@Override
	public boolean openDevice(final Context context, final StatusHandler callback) {
		final boolean result = super.openDevice(context, callback);
		if (this.communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID) {
			this.openDeviceWithCallback(new UsbHidCallback());
		}
		return result;
	}

	@Override
	protected boolean isConnected2() {
		return true;
	}

	@Override
	protected boolean isBusy() {
		return true;
	}

	@Override
	protected boolean isPinSupported() {
		return true;
	}

	@Override
	public ReaderModel getReaderModel() {
		return ReaderModel.RP450c;
	}

	@Override
	public StatusListener getStatusListener() {
		return this.getStatusListener2();
	}

	@Override
	public PinKeyHolder getPinKeyHolder() {
		return this.getPinKeyHolder2();
	}

	@Override
	protected boolean isReaderReady() {
		return true;
	}

	@Override
	public void setResponseCallback(final ResponseCallback pairingListener) {
		if (this.pairingListener == null) {
			this.pairingListener = pairingListener;
			this.closeDevice();
		}
	}

	/**
	 * With a context, a fresh passkey condition is created before PairTask launches, so a passkey
	 * answer can be recorded. Without one, failure is reported at once with no audio cleanup.
	 */
	private void closeDevice() {
		if (this.context != null) {
			this.passkeyCondition = new ConditionVariable();
			new PairTask().executeTask();
		} else {
			Logger2.log(AudioPairingChannel.TAG2, "notifyPairFailed::request pairing failed");
			this.notifyPairFailed(null);
		}
	}

	@Override
	public void setAutoReconnect(final Boolean passkeyConfirmation) {
		if (this.passkeyCondition != null) {
			this.passkeysMatch = passkeyConfirmation;
			this.passkeyCondition.open();
		} else {
			this.passkeysMatch = false;
		}
	}

	/**
	 * Called from the task thread, so the listener is reached through the main looper after 100
	 * ms. The ResponseCallback is handed a ScannedDevice for the reader's name and MAC; a
	 * SessionCallback gets onStart instead. The listener is then cleared, so a new pairing can be
	 * requested.
	 */
	private void notifyPairSuccess(final String deviceName, final String macAddress) {
		Logger2.log(AudioPairingChannel.TAG2, "notifyPairSuccess");
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AudioPairingChannel.this.pairingListener instanceof ResponseCallback) {
					((ResponseCallback) AudioPairingChannel.this.pairingListener).onFailure(AudioPairingChannel.this.createPairedDevice(deviceName, macAddress));
				} else if (AudioPairingChannel.this.pairingListener instanceof SessionCallback) {
					((SessionCallback) AudioPairingChannel.this.pairingListener).onStart();
				}
				AudioPairingChannel.this.pairingListener = null;
			}
		}, 100L);
	}

	/**
	 * Dropping passkeyCondition first means a late setAutoReconnect only stores a mismatch. When
	 * an audio link exists, any running exchange is cancelled, a closing command is sent with a 5
	 * s wait, and the channel is closed before the listener is told.
	 */
	private void notifyPairFailed(final AudioExchanger audioHelper) {
		Logger2.log(AudioPairingChannel.TAG2, "notifyPairFailed");
		this.passkeyCondition = null;
		if (audioHelper != null && audioHelper.audioManager != null) {
			final byte[] DATA_PAIR_NO = { 35, 51, 0 };
			final int ret = audioHelper.cancelExchange();
			Logger2.log(AudioPairingChannel.TAG2, "notifyPairFailed::cancelExchange, ret: " + ret);
			final int ret2 = audioHelper.exchangeData(DATA_PAIR_NO, 5000);
			Logger2.log(AudioPairingChannel.TAG2, "notifyPairFailed::exchangeData, ret: " + ret2);
			audioHelper.close();
			Logger2.log(AudioPairingChannel.TAG2, "notifyPairFailed::close ");
		}
		// On the main looper after 100 ms: onCancel for a ResponseCallback, onEnd for a
		// SessionCallback. Both branches clear the field, so setResponseCallback accepts a new
		// listener.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AudioPairingChannel.this.pairingListener instanceof ResponseCallback) {
					Logger2.log(AudioPairingChannel.TAG2, "notifyPairConfirmation with AudioJackPairingListenerWithDevice");
					((ResponseCallback) AudioPairingChannel.this.pairingListener).onCancel();
					AudioPairingChannel.this.pairingListener = null;
				} else if (AudioPairingChannel.this.pairingListener instanceof SessionCallback) {
					Logger2.log(AudioPairingChannel.TAG2, "notifyPairConfirmation with AudioJackPairingListener");
					((SessionCallback) AudioPairingChannel.this.pairingListener).onEnd();
					AudioPairingChannel.this.pairingListener = null;
				} else {
					Logger2.log(AudioPairingChannel.TAG2, "No pairingListener to call for onPairFailed");
				}
			}
		}, 100L);
	}

	/**
	 * Passes the two strings to the listener on the main looper after 100 ms and keeps the
	 * listener set, since pairing goes on. The user's answer comes back through setAutoReconnect.
	 */
	private void notifyPairConfirmation(final String passkey, final String pairedName, final String deviceName, final String macAddress) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger2.log(AudioPairingChannel.TAG2, "notifyPairConfirmation");
				if (AudioPairingChannel.this.pairingListener instanceof ResponseCallback) {
					((ResponseCallback) AudioPairingChannel.this.pairingListener).onFailureWithDetail(passkey, pairedName, AudioPairingChannel.this.createPairedDevice(deviceName, macAddress));
				} else if (AudioPairingChannel.this.pairingListener instanceof SessionCallback) {
					((SessionCallback) AudioPairingChannel.this.pairingListener).onData(passkey, pairedName);
				}
			}
		}, 100L);
	}

	/**
	 * Every paired device is reported as an RP450c over Bluetooth, with the name and MAC read over
	 * audio.
	 */
	private ScannedDevice createPairedDevice(final String deviceName, final String macAddress) {
		return new ScannedDevice(ReaderModel.RP450c, ConnectionType2.Bluetooth, deviceName, macAddress);
	}

	/**
	 * Wraps the callback-driven AudioJackManager in blocking calls. exchangeData sends a command
	 * and waits on responseCondition, which the callback opens on receive, error or timeout.
	 * Received bytes gather in receivedBytes under bufferLock, which both the callback and the
	 * read methods use.
	 */
	private class AudioExchanger {
		private AudioJackManager audioManager;
		private ConditionVariable responseCondition;
		/**
		 * 0 while nothing is reported, 1 after onError, 2 after onTimeout; exchangeData returns it
		 * when it is non-zero.
		 */
		private int responseStatus;
		private final List<Byte> receivedBytes;
		private Lock bufferLock;
		final CommunicationCallBack callback;

		public AudioExchanger() {
			this.audioManager = null;
			this.responseCondition = null;
			this.responseStatus = 0;
			this.receivedBytes = new ArrayList<Byte>();
			this.bufferLock = null;
			this.callback = new CommunicationCallBack() {
				private final String tag = "audioCommunicationCallback";

				@Override
				public void onError(final int ret, final String msg) {
					Logger2.log("audioCommunicationCallback", "onError--code=" + ret + ", description:" + msg);
					// For these four codes the device is also closed asynchronously with the
					// message. Every error still releases the waiting exchange.
					if (17 == ret || 16 == ret || 15 == ret || 14 == ret) {
						AudioPairingChannel.this.closeDeviceAsync(msg);
					}
					AudioExchanger.this.responseStatus = 1;
					AudioExchanger.this.responseCondition.open();
				}

				@Override
				public void onProgress(final byte[] data) {
					Logger2.log("audioCommunicationCallback", "onProgress--data len=" + data.length);
					Logger2.log("audioCommunicationCallback", "onProgress--data=" + ByteUtil.bytesToHex(data));
				}

				@Override
				public void onReceive(final byte[] data) {
					Logger2.log("audioCommunicationCallback", "audioUtil::onReceive--rcv data len=" + data.length);
					Logger2.log("audioCommunicationCallback", "audioUtil::onReceive--rcv data=" + ByteUtil.bytesToHex(data));
					// Bytes from several onReceive calls append to the same buffer until they are
					// read or cleared.
					AudioExchanger.this.bufferLock.lock();
					for (final byte d : data) {
						AudioExchanger.this.receivedBytes.add(d);
					}
					AudioExchanger.this.bufferLock.unlock();
					AudioExchanger.this.responseCondition.open();
				}

				@Override
				public void onSendOK() {
					Logger2.log("audioCommunicationCallback", "onSendOK");
				}

				@Override
				public void onTimeout() {
					Logger2.log("audioCommunicationCallback", "onTimeout");
					AudioExchanger.this.responseStatus = 2;
					AudioExchanger.this.responseCondition.open();
				}
			};
			// If no manager is obtained, audioManager stays null and open returns -999.
			this.audioManager = (AudioJackManager) CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, AudioPairingChannel.this.context);
			this.responseCondition = new ConditionVariable();
			this.responseStatus = 0;
			this.bufferLock = new ReentrantLock();
			this.receivedBytes.clear();
		}

		/**
		 * Returns 0 when the audio device is already connected or opens successfully, -999 without
		 * a manager, and otherwise the open call's own code. Whenever a manager exists, status and
		 * buffer are reset first.
		 */
		public int open() {
			int code;
			if (this.audioManager == null) {
				code = -999;
			} else {
				code = 0;
				this.responseStatus = 0;
				this.bufferLock.lock();
				this.receivedBytes.clear();
				this.bufferLock.unlock();
				if (!this.audioManager.isConnected()) {
					code = this.audioManager.openDevice("", this.callback, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
					if (code == 0) {
						Logger2.log(AudioPairingChannel.TAG2, "AudioJackManagerUtil::audio open successful!");
					} else {
						Logger2.log(AudioPairingChannel.TAG2, "AudioJackManagerUtil::audio open failed,ret=" + code);
					}
				}
			}
			return code;
		}

		/**
		 * Sends cmd and blocks up to timeout ms for a callback. The result is -1 when nothing
		 * arrives in time. Otherwise it is the send call's status, replaced by responseStatus
		 * after an error (1) or timeout (2). So a received reply with status 0 gives 0, while
		 * onTimeout gives 2; the pairing steps treat non-zero as failure.
		 */
		public int exchangeData(final byte[] cmd, final int timeout) {
			final List<Byte> sendDataList = new ArrayList<Byte>();
			int ret = 0;
			this.responseStatus = 0;
			for (final byte b : cmd) {
				sendDataList.add(b);
			}
			final int statusCode = this.audioManager.exchangeData(sendDataList, timeout, this.callback);
			if (!this.responseCondition.block(timeout)) {
				ret = -1;
			} else {
				ret = statusCode;
			}
			// Re-arms the condition, so the next exchange waits for its own callback instead of
			// passing straight through.
			this.responseCondition.close();
			if (this.responseStatus != 0) {
				ret = this.responseStatus;
			}
			return ret;
		}

		public int cancelExchange() {
			return this.audioManager.cancelExchange();
		}

		public void close() {
			if (this.audioManager != null) {
				this.audioManager.closeResource();
				Logger2.log(AudioPairingChannel.TAG2, "AudioJackManagerUtil::audio close successful!");
			}
		}

		public int availableByteCount() {
			this.bufferLock.lock();
			final int size = this.receivedBytes.size();
			this.bufferLock.unlock();
			return size;
		}

		/**
		 * Removes and returns up to len bytes from the front of the buffer. When len exceeds what
		 * is held, everything is returned: with 5 bytes held and len 8, the result has 5 bytes and
		 * the buffer is left empty.
		 */
		public byte[] readBytes(final int len) {
			byte[] bytes = null;
			this.bufferLock.lock();
			if (len > this.receivedBytes.size()) {
				bytes = new byte[this.receivedBytes.size()];
				for (int i = 0; i < this.receivedBytes.size(); ++i) {
					bytes[i] = this.receivedBytes.get(i);
				}
				this.receivedBytes.clear();
			} else {
				bytes = new byte[len];
				for (int i = 0; i < len; ++i) {
					bytes[i] = this.receivedBytes.remove(0);
				}
			}
			this.bufferLock.unlock();
			return bytes;
		}

		public void clearBuffer() {
			this.bufferLock.lock();
			this.receivedBytes.clear();
			this.bufferLock.unlock();
		}
	}

	/**
	 * Set up by openDevice for the USB HID channel. Once ready, it sends a boot message through
	 * the communication manager on a new thread and then reopens the device asynchronously. Done
	 * and status events go to statusHandler with false as the flag.
	 */
	private class UsbHidCallback implements StatusHandler {
		@Override
		public void onReady() {
			// Without a communication manager the boot message cannot be sent, so the connection
			// is closed instead.
			if (AudioPairingChannel.this.communicationManager == null) {
				Logger2.log(AudioPairingChannel.TAG2, "mCommManager is null, closing USB_HID connection");
				AudioPairingChannel.this.closeDeviceAsync((String) null);
			} else {
				// The send, with its 10 s timeout, and the reopen run in that order on their own
				// thread, away from the callback thread.
				final List<Byte> bootMsg = ByteUtil.hexToBytes("F6000A8044DD5AA500FF0000001903");
				new Thread() {
					@Override
					public void run() {
						AudioPairingChannel.this.communicationManager.exchangeData(bootMsg, 10000L);
						Logger2.log(AudioPairingChannel.TAG2, "Sent boot command to force the reader to enter the user mode");
						AudioPairingChannel.this.openDeviceAsync(null, true);
					}
				}.start();
			}
		}

		@Override
		public void onDone() {
			AudioPairingChannel.this.postStatus(AudioPairingChannel.this.statusHandler, false, null);
		}

		@Override
		public void onStatus(final String msg) {
			AudioPairingChannel.this.postStatus(AudioPairingChannel.this.statusHandler, false, msg);
		}
	}

	/**
	 * Runs the pairing flow off the main thread and also serves as the Bluetooth passkey callback.
	 * It is registered only around the Bluetooth open, and its onPasskey runs pairFromAudio.
	 */
	private class PairTask extends AsyncTask<Void, Void, Void> implements BluetoothManager.PasskeyCallBack {
		private String macAddress;
		private String deviceName;
		private boolean paired;
		private CommunicationManagerBase bluetoothManager;
		/**
		 * Stays 0 unless onPasskey runs; setupBluetoothConnection reads 0 as a link that needed no
		 * passkey.
		 */
		private int passkeyValue;
		private String pairedName;
		private String passkeyText;
		/**
		 * Audio link used for the passkey exchange and handed to notifyPairFailed for cleanup;
		 * readDeviceInfo uses a separate instance.
		 */
		AudioExchanger audioHelper;

		public PairTask() {
			this.bluetoothManager = null;
			this.passkeyValue = 0;
			this.pairedName = "";
			this.passkeyText = "";
			this.audioHelper = new AudioExchanger();
		}

		/**
		 * Discovery errors, including a missing Bluetooth adapter, are swallowed so they cannot
		 * stop pairing.
		 */
		private void startDiscovery2() {
			try {
				BluetoothAdapter.getDefaultAdapter().startDiscovery();
			} catch (final Exception ex) {}
		}

		private void cancelDiscovery2() {
			try {
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			} catch (final Exception ex) {}
		}

		@Override
		protected Void doInBackground(final Void... params) {
			Logger2.log(AudioPairingChannel.TAG2, "PairTask.doInBackground entered");
			// Created before any step can open or wait on it, and set back to null at the end.
			AudioPairingChannel.this.pairFailedCondition = new ConditionVariable();
			final boolean isTurnedOn = this.readDeviceInfo();
			Logger2.log(AudioPairingChannel.TAG2, "isBluetoothOn::" + isTurnedOn);
			if (isTurnedOn) {
				this.startDiscovery2();
				final int ret = this.setupBluetoothConnection();
				Logger2.log(AudioPairingChannel.TAG2, "setupConnectionViaBluetooth::" + ret);
				// Codes from setupBluetoothConnection: 0 when a passkey was reported, 1 when the
				// link opened without one, anything else failure.
				if (ret == 0) {
					Logger2.log(AudioPairingChannel.TAG2, "setupConnectionViaBluetooth::Pairing Success");
					this.paired = true;
				} else if (1 == ret) {
					Logger2.log(AudioPairingChannel.TAG2, "setupConnectionViaBluetooth::Already Paired");
					this.paired = true;
				} else {
					Logger2.log(AudioPairingChannel.TAG2, "setupConnectionViaBluetooth::Pairing Failed");
					this.paired = false;
				}
				this.cancelDiscovery2();
				this.closeBluetoothResource();
				// The Bluetooth link is closed after the attempt whatever its outcome.
				if (this.bluetoothManager != null) {
					this.bluetoothManager.closeDevice();
				}
			}
			if (AudioPairingChannel.this.isHeadsetPlugged()) {
				Logger2.log(AudioPairingChannel.TAG2, "Call openDevice so that landi reader can continue" + "monitoring the connection state changes");
				AudioPairingChannel.this.openConnection();
			}
			if (this.paired) {
				AudioPairingChannel.this.notifyPairSuccess(this.deviceName, this.macAddress);
			} else {
				Logger2.log(AudioPairingChannel.TAG2, "PairTask.doInBackground block on notifyPairFailedCondition");
				// Returns as soon as pairFromAudio has opened the condition. If onPasskey never
				// ran, nothing opens it and the full 30 s pass before failure is reported.
				AudioPairingChannel.this.pairFailedCondition.block(30000L);
				AudioPairingChannel.this.notifyPairFailed(this.audioHelper);
				if (!AudioPairingChannel.this.isHeadsetPlugged() && AudioPairingChannel.this.isDeviceOpen()) {
					Logger2.log(AudioPairingChannel.TAG2, "Call to startCloseDeviceTask to make ensure that" + "onDisconnected is invoked when headset is not plugged in");
					AudioPairingChannel.this.closeDeviceAsync((String) null);
				}
			}
			AudioPairingChannel.this.pairFailedCondition = null;
			Logger2.log(AudioPairingChannel.TAG2, "PairTask.doInBackground exited");
			return null;
		}

		/**
		 * Confirms a Bluetooth passkey over the audio jack. It sends the start command, takes the
		 * reply as the reader's name and shows the passkey to the listener. Then it waits for the
		 * user's answer and, on a match, sends the passkey response, setting paired on success.
		 * Every path clears the confirmation state and opens pairFailedCondition, so
		 * doInBackground does not wait the full 30 s.
		 */
		private void pairFromAudio(final AudioExchanger audioHelper) {
			Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::started");
			final int ret = audioHelper.open();
			if (ret != 0) {
				Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::cannot open audio channel, ret: " + ret);
			} else {
				Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::audio open successful!");
				// Leftover bytes are dropped, so the reply read below belongs to this command.
				audioHelper.clearBuffer();
				final byte[] DATA_CONFIRM_TO_START_BT_PAIR = { 35, 50 };
				final int ret2 = audioHelper.exchangeData(DATA_CONFIRM_TO_START_BT_PAIR, 10000);
				if (ret2 != 0) {
					Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::audio exchangeData failed, ret:" + ret2);
				} else {
					Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::audio exchangeData successful!");
					final int count = audioHelper.availableByteCount();
					if (count == 0) {
						Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::no data received");
					} else {
						final byte[] rcvData = audioHelper.readBytes(count);
						Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::rcvData: " + ByteUtil.bytesToHex(rcvData) + " = " + ByteUtil.toAsciiString(rcvData));
						this.pairedName = new String(rcvData, 0, rcvData.length);
						// Zero-pads the passkey to the length of the received name. A 6-byte reply
						// and passkey 1234 give format %06d and text 001234; a longer passkey is
						// not cut, so 123456 with a 4-byte reply stays 123456.
						final String formatStr = "%0" + this.pairedName.length() + "d";
						this.passkeyText = String.format(formatStr, this.passkeyValue);
						AudioPairingChannel.this.notifyPairConfirmation(this.pairedName, this.passkeyText, this.deviceName, this.macAddress);
						// Waits up to 30 s for setAutoReconnect, and a timeout counts as a
						// mismatch. If passkeyCondition was dropped meanwhile, the current
						// passkeysMatch is used without waiting.
						if (AudioPairingChannel.this.passkeyCondition != null && !AudioPairingChannel.this.passkeyCondition.block(30000L)) {
							AudioPairingChannel.this.passkeysMatch = false;
							Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::passkeyConfirmCondition.block timeout");
						} else if (AudioPairingChannel.this.passkeysMatch) {
							Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::passkeys match");
						} else {
							Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::passkeys DON'T match");
						}
						if (AudioPairingChannel.this.passkeyCondition != null) {
							AudioPairingChannel.this.passkeyCondition.close();
						}
						audioHelper.clearBuffer();
						// The passkey response is sent only after a confirmed match; otherwise
						// paired is left unchanged.
						if (AudioPairingChannel.this.passkeysMatch) {
							final byte[] DATA_PASSKEY_RESPONSE = { 35, 51, 1 };
							final int ret3 = audioHelper.exchangeData(DATA_PASSKEY_RESPONSE, 5000);
							if (ret3 == 0) {
								Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::audio exchangeData successful!");
								final int count2 = audioHelper.availableByteCount();
								// The reader may answer with no bytes, so an exchange with status
								// 0 alone counts as success.
								if (count2 == 0) {
									Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::no data receive::pairingSuccessful");
									this.paired = true;
								} else {
									final byte[] rcvData2 = audioHelper.readBytes(count2);
									Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::rcvData=" + ByteUtil.bytesToHex(rcvData2) + " = " + ByteUtil.toAsciiString(rcvData2));
									Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::audio help bt pair finish");
									if (AudioPairingChannel.this.passkeysMatch) {
										Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::passkeyMatch::pairingSuccessful");
										this.paired = true;
									}
								}
							} else {
								Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::audio exchangeData failed, ret: " + ret3);
								Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::cannot exchange data over audio channel");
							}
						} else {
							Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio::passkeys do not match");
						}
					}
				}
			}
			// Reset on every path, so a later setAutoReconnect is treated as having no pending
			// wait.
			AudioPairingChannel.this.passkeyCondition = null;
			AudioPairingChannel.this.passkeysMatch = false;
			Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio:: call notifyPairFailedCondition.open()");
			AudioPairingChannel.this.pairFailedCondition.open();
			Logger2.log(AudioPairingChannel.TAG2, "pairFromAudio:: ended");
		}

		@Override
		public void onPasskey(final int passKey) {
			this.passkeyValue = passKey;
			Logger2.log(AudioPairingChannel.TAG2, "onPassKey:: " + passKey + ", now sleep for 3000ms");
			try {
				Thread.sleep(3000L);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			this.pairFromAudio(this.audioHelper);
		}

		/**
		 * Asks the reader over audio for its Bluetooth MAC and name, stores them in macAddress and
		 * deviceName, and returns true only when both parse. Every exit after a successful open
		 * closes this local audio link.
		 */
		private boolean readDeviceInfo() {
			boolean ret = false;
			final AudioExchanger audioHelper = new AudioExchanger();
			final int openRet = audioHelper.open();
			if (openRet != 0) {
				Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--audio open failed,ret=" + openRet);
			} else {
				Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--audio open successful!");
				audioHelper.clearBuffer();
				final byte[] DATA_GETBTINFO = { 35, 49 };
				final int ret2 = audioHelper.exchangeData(DATA_GETBTINFO, 10000);
				if (ret2 != 0) {
					Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--audio exchangeData failed,ret=" + ret2);
					audioHelper.close();
				} else {
					Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--audio exchangeData successful!");
					final int count = audioHelper.availableByteCount();
					if (count == 0) {
						Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--no data receive");
						audioHelper.close();
					} else {
						final byte[] rcvData = audioHelper.readBytes(count);
						Logger2.log(AudioPairingChannel.TAG2, "rcvData=" + ByteUtil.bytesToHex(rcvData) + " = " + ByteUtil.toAsciiString(rcvData));
						// Response layout: MAC length, MAC bytes, name length, name bytes
						int pos = 0;
						// For a 30-byte reply starting with 17, the MAC is bytes 1 to 17, the name
						// length is byte 18 and the name starts at byte 19.
						int macLen = rcvData[pos++] & 0xFF;
						Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--macLen=" + macLen);
						// Rejects a MAC length that cannot fit in the reply.
						if (macLen + 1 > rcvData.length) {
							Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--macLen+1>rcvData.length");
							audioHelper.close();
						} else {
							byte[] macData = new byte[macLen];
							for (int i = 0; i < macData.length; i++) {
								macData[i] = rcvData[pos++];
							}
							int nameLen = (rcvData[pos++] & 0xFF);
							Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--macLen=" + macLen);
							// Rejects a name length that cannot fit after the MAC. In the 30-byte
							// example, 30 − 17 − 1 = 12 bytes remain, so at most 11 name bytes
							// pass.
							if (nameLen + 1 > rcvData.length - macLen - 1) {
								Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON--nameLen+1>rcvData.length-macLen-1");
								audioHelper.close();
							} else {
								byte[] nameData = new byte[nameLen];
								// Recomputes the name start from the first byte, which gives 19 in
								// the example.
								pos = rcvData[0] + 1 + 1;
								for (int i = 0; i < nameData.length; i++) {
									nameData[i] = rcvData[pos++];
								}
								// Both byte arrays become strings in the platform's default
								// charset.
								this.macAddress = new String(macData, 0, macData.length);
								this.deviceName = new String(nameData, 0, nameData.length);
								Logger2.log(AudioPairingChannel.TAG2, "turnConnectedDeviceBluetoothON ok");
								Logger2.log(AudioPairingChannel.TAG2, "btNameStr=" + this.deviceName + ",btMacStr=" + this.macAddress);
								audioHelper.close();
								ret = true;
							}
						}
					}
				}
			}
			return ret;
		}

		/**
		 * Registers this task as the passkey callback, opens Bluetooth to the MAC from
		 * readDeviceInfo, and unregisters again on every path. Returns 2 when no manager is
		 * obtained or the open fails. When passkeyValue is non-zero after the open it returns 0;
		 * otherwise it returns 1 and also sets paired.
		 */
		private int setupBluetoothConnection() {
			int code = 1;
			Logger2.log(AudioPairingChannel.TAG2, "setupConnectionViaBluetooth::setPasskeyCallback to " + this);
			BluetoothManager.setPasskeyCallback(this);
			this.bluetoothManager = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, AudioPairingChannel.this.context);
			if (this.bluetoothManager != null) {
				final long start = System.currentTimeMillis();
				if (this.bluetoothManager.openDevice(this.macAddress) == 0) {
					Logger2.log(AudioPairingChannel.TAG2, "openTime=" + (System.currentTimeMillis() - start));
					if (this.passkeyValue == 0) {
						this.paired = true;
					} else {
						code = 0;
					}
				} else {
					code = 2;
				}
			} else {
				code = 2;
			}
			Logger2.log(AudioPairingChannel.TAG2, "setupConnectionViaBluetooth::setPasskeyCallback to NULL");
			BluetoothManager.setPasskeyCallback(null);
			return code;
		}

		/**
		 * Returns 1 when no Bluetooth manager was obtained; otherwise releases its resources and
		 * returns 0.
		 */
		private int closeBluetoothResource() {
			int code = 0;
			if (this.bluetoothManager != null) {
				this.bluetoothManager.closeResource();
				code = 0;
			} else {
				code = 1;
			}
			return code;
		}

		@SuppressLint({ "NewApi" })
		protected void executeTask() {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
}
