/*
 * Shared base for the reader drivers: it opens the library communication manager on the configured
 * channel, runs device discovery and reports firmware download results. openDevice gets the
 * manager for communicationChannel, then either opens it asynchronously (Bluetooth, USB TLV) or
 * registers a headset receiver (audio jack). startSearchInRange stores the caller's ResultCallback
 * and starts a library search. The library calls back discoverOneDevice and discoverComplete,
 * which feed postAvailableDevice. That method removes duplicates into availableDevices and
 * forwards each new device. searchListener is the shared state linking a search to its caller, and
 * it is cleared on completion, disconnect and release. FirmwareDownloadCallback turns library
 * download events into command responses.
 */
package com.pos.device.legacy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ResultCallback;
import com.zalratec.core.callback.StatusHandler;
import com.zalratec.core.util.Logger2;
import com.gardatia.config.ScannedDevice;
import com.gardatia.data.CommandType;
import com.gardatia.data.ConnectionType2;
import com.gardatia.data.DataElement;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.ErrorCode;
import com.gardatia.data.ResultStatus;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.landicorp.emv.comm.api.DownloadCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class DeviceManager extends AbstractLandiReader implements CommunicationManagerBase.DeviceSearchListener {

    private static final String TAG = DeviceManager.class.getSimpleName();

    /**
     * Set by openDevice from getStatusListener and null before the first open.
     */
    protected StatusListener cardReader;

    protected PinKeyHolder secureModule;

    /**
     * Created on the first search and cleared at the start of each later one, so duplicates are
     * checked only within the current search; postAvailableDevice needs it to be non-null.
     */
    protected List<ScannedDevice> availableDevices;

    /**
     * Callback of the search in progress; once it is cleared, later discovery events are still
     * recorded but no longer forwarded.
     */
    private ResultCallback searchListener;

    protected DeviceManager() {
        super();
        // lib version
        Logger2.log(TAG, "Landi API version::" + CommunicationManagerBase.getLibVersion());
    }

    @Override
    public boolean openDevice(Context context, StatusHandler handler) {

        // A receiver registered by an earlier audio-jack open must be unregistered against the old
        // context before that context is replaced on the next line.
        if (isConnected2() && this.context != null && cardReadDisabled) {
            unregisterHeadsetReceiver(this.context, headsetReceiver);
        }
        this.context = context.getApplicationContext();

        this.statusHandler = handler;

        Logger2.log(TAG, "initialize::communicationChannel::" + communicationChannel.toString());

        communicationManager = CommunicationManagerBase.getInstance(communicationChannel, this.context);
        this.cardReader = this.getStatusListener();
        this.secureModule = getPinKeyHolder();

        // Bluetooth and USB TLV channels are opened at once. For the audio jack, a headset
        // receiver is registered and cardReadDisabled is set so that release and the next
        // openDevice know to unregister it. Other channels do neither.
        if (communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH
                || communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV) {
            openDeviceAsync(null);
        } else if (isConnected2() && communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
            registerHeadsetReceiver(this.context, headsetReceiver);
            cardReadDisabled = true;
        }
        return super.openDevice(context, handler);
    }

    @Override
    public boolean release() {
        Logger2.log(TAG, "release::" + communicationChannel.toString());
        // The condition mirrors the registration in openDevice, so a receiver is unregistered only
        // when one was registered.
        if (isConnected2() && communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK
                && cardReadDisabled) {
            unregisterHeadsetReceiver(context, headsetReceiver);
        }

        // Dropping the listener stops a search still running from reaching the caller after
        // release.
        cardReadDisabled = false;
        searchListener = null;

        return super.release();
    }

    @Override
    public void connect(Context context, Boolean isBondedScan, Long length, ResultCallback callback) {
        startSearchInRange(context, isBondedScan, length, null, null,
                callback);
    }

    /**
     * The search results arrive asynchronously through discoverOneDevice and discoverComplete, not
     * through the return value. minVal and maxVal are passed to the library only when both are
     * given.
     */
    public void startSearchInRange(Context context, Boolean isBondedScan, Long length, Short minVal, Short maxVal,
                                   ResultCallback callback) {

        // An existing context from openDevice is kept; the caller's context is used only when none
        // is set yet.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        if (availableDevices != null) {
            availableDevices.clear();
        } else {
            availableDevices = new ArrayList<ScannedDevice>();
        }

        this.searchListener = callback;

        // isBondedScan is unboxed here, so it must be non-null. Bonded devices are read on a
        // background thread and go through postAvailableDevice, so they are merged with the
        // discovered ones without duplicates.
        if (isBondedScan && this.isBusy()) {
            // also report the already bonded Bluetooth devices
            BluetoothSearchTask task = new BluetoothSearchTask();
            task.startScan();
        }

        // find all available devices
        CommunicationManagerBase.SearchMode searchMode = CommunicationManagerBase.SearchMode.AUDIOJACK;
        if (isConnected2() && this.isBusy() && this.isPinSupported()) {
            searchMode = CommunicationManagerBase.SearchMode.AUDIOJACK_BLUETOOTH_USB;
        } else if (isConnected2() && this.isBusy()) {
            searchMode = CommunicationManagerBase.SearchMode.AUDIOJACK_BLUETOOTH;
        } else if (isConnected2() && this.isPinSupported()) {
            searchMode = CommunicationManagerBase.SearchMode.AUDIOJACK_USB;
        } else if (this.isBusy() && this.isPinSupported()) {
            searchMode = CommunicationManagerBase.SearchMode.BLUETOOTH_USB;
        } else if (this.isBusy()) {
            searchMode = CommunicationManagerBase.SearchMode.BLUETOOTH;
        } else if (this.isPinSupported()) {
            searchMode = CommunicationManagerBase.SearchMode.USB;
        } else if (isConnected2()) {
            searchMode = CommunicationManagerBase.SearchMode.AUDIOJACK;
        }

        // If either bound is null, the search runs without the range.
        if (minVal == null || maxVal == null)
            CommunicationManagerBase.searchDevices(this, searchMode, context, length);
        else {
            CommunicationManagerBase.searchDevices(this,
                    searchMode,
                    context,
                    length,
                    minVal,
                    maxVal);
        }

    }

    @Override
    public void disconnect() {
        // The listener is cleared before stopping, so nothing from this search reaches the caller
        // afterwards.
        this.searchListener = null;
        CommunicationManagerBase.stopSearchDevices();
    }

    @Override
    public void discoverComplete() {
        // scan complete
        Logger2.log(TAG, "discoveryComplete");

        // onSuccess fires once per search, and the listener is then cleared.
        if (this.searchListener != null) {
            this.searchListener.onSuccess();
            this.searchListener = null;
        }
    }

    @Override
    public void discoverOneDevice(DeviceInfo device) {
        // post each discovered device in real time

        ScannedDevice scanned = null;
        EnumMap<DataElement, Object> supplemental = new EnumMap<DataElement, Object>(DataElement.class);

        // Any channel other than the two tested here, including the audio jack when isConnected2
        // is false, is treated as USB.
        if (isConnected2() && device.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
            scanned = new ScannedDevice(getReaderModel(), ConnectionType2.AudioJack, "AUDIOJACK", "AUDIOJACK");
        } else if (device.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH) {

            // A Bluetooth entry without an identifier leaves scanned null, which
            // postAvailableDevice ignores.
            if (device.getIdentifier() != null) {
                supplemental.put(DataElement.BluetoothDeviceRssi, device.getRSSI());

                scanned = new ScannedDevice(getReaderModel(),
                        ConnectionType2.Bluetooth,
                        device.getName(),
                        device.getIdentifier(),
                        supplemental);
            }
        } else {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            // The USB device is looked up by the name the library reports, and a missing entry is
            // stored as null in the supplemental data.
            UsbDevice usbDevice = usbManager.getDeviceList().get(device.getName());
            supplemental.put(DataElement.UsbDeviceInfo, usbDevice);

            scanned = new ScannedDevice(getReaderModel(),
                    ConnectionType2.Usb,
                    device.getName(),
                    device.getIdentifier(),
                    supplemental);
        }

        this.postAvailableDevice(scanned);
    }

    protected void postAvailableDevice(ScannedDevice device) {

        // Devices already in the list (by contains) are dropped, so a bonded device that is also
        // discovered is reported only once.
        if (device != null && !availableDevices.contains(device)) {
            Logger2.log(TAG, "postAvailableDevice::" + device.toString());

            availableDevices.add(device);

            if (this.searchListener != null)
                this.searchListener.onResult(device);
        }
    }

    /**
     * Feeds progress and one final response for an UpdateFirmware command to the given callback,
     * and drops the callback after an error or completion.
     */
    class FirmwareDownloadCallback implements DownloadCallback {
        private CommandCallback callback;

        FirmwareDownloadCallback(CommandCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onDownloadProgress(int pos, int total) {

            Logger2.log(TAG, "onDownloadProgress::" + pos + "/" + total);
            // Progress is shown as text such as "512/2048", from the position and total the
            // library reports.
            notifyProgress(callback, DisplayMessage.UpdatingFirmware, pos + "/" + total);
        }

        @Override
        public void onDownloadError(int errorcode) {

            Logger2.log(TAG, "onDownloadError::" + errorcode);
            ErrorCode errResult;
            // Library download error codes are mapped to ErrorCode values, and any code not listed
            // becomes DOWNLOAD_ERROR_UNKNOWN_ERROR; only -11 also reports the reader as
            // disconnected.
            switch (errorcode) {
                case -11:
                    errResult = ErrorCode.DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED;
                    // the connection will terminate
                    postStatus(statusHandler, false, null);
                    break;
                case -6:
                    errResult = ErrorCode.DOWNLOAD_ERROR_DEVICE_NOT_OPEN;
                    break;
                case -10:
                    errResult = ErrorCode.DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE;
                    break;
                case -5:
                    errResult = ErrorCode.DOWNLOAD_ERROR_FILE_OPERATE_FAILED;
                    break;
                case -4:
                    errResult = ErrorCode.DOWNLOAD_ERROR_FILEPATH_WRONG;
                    break;
                case -3:
                    errResult = ErrorCode.DOWNLOAD_ERROR_HANDSHAKE_FAILED;
                    break;
                case -12:
                    errResult = ErrorCode.DOWNLOAD_ERROR_HANDSHAKE_TIMEOUT;
                    break;
                case -7:
                    errResult = ErrorCode.DOWNLOAD_ERROR_IS_DOWNLOADING_STATE;
                    break;
                case -8:
                    errResult = ErrorCode.DOWNLOAD_ERROR_NO_RESPOND_ACK;
                    break;
                case -1:
                    errResult = ErrorCode.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
                    break;
                case -2:
                    errResult = ErrorCode.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS;
                    break;
                case -15:
                    errResult = ErrorCode.DOWNLOAD_ERROR_SUSPEND_FAILED;
                    break;
                case -14:
                    errResult = ErrorCode.DOWNLOAD_ERROR_SUSPEND_OK;
                    break;
                case -13:
                    errResult = ErrorCode.DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR;
                    break;
                case -9:
                    errResult = ErrorCode.DOWNLOAD_ERROR_WRONG_FRAM;
                    break;
                default:
                    errResult = ErrorCode.DOWNLOAD_ERROR_UNKNOWN_ERROR;

            }

            // The error response carries the command, an Error status and the mapped code.
            EnumMap<DataElement, Object> errorResult = new EnumMap<DataElement, Object>(DataElement.class);
            errorResult.put(DataElement.Command, CommandType.UpdateFirmware);
            errorResult.put(DataElement.ResponseCode, ResultStatus.Error);
            errorResult.put(DataElement.ErrorCode, errResult);

            notifyResponse(callback, errorResult);

            callback = null;

        }

        @Override
        public void onDownloadComplete() {

            Logger2.log(TAG, "onDownloadComplete");
            // Success carries no error code, and the reader is then reported disconnected.
            EnumMap<DataElement, Object> successResult = new EnumMap<DataElement, Object>(DataElement.class);
            successResult.put(DataElement.Command, CommandType.UpdateFirmware);
            successResult.put(DataElement.ResponseCode, ResultStatus.Success);

            notifyResponse(callback, successResult);
            callback = null;

            // report the reader as disconnected
            postStatus(statusHandler, false, null);
        }
    }

    /**
     * Reads the paired Bluetooth devices in doInBackground and hands them to postAvailableDevice
     * in onPostExecute, which AsyncTask runs on the main thread.
     */
    private class BluetoothSearchTask extends AsyncTask<Void, Void, List<ScannedDevice>> {

        @Override
        protected List<ScannedDevice> doInBackground(Void... params) {

            return scanBondedDevices(params);
        }

        @Override
        protected void onPostExecute(List<ScannedDevice> result) {
            postDevices(result);
        }

        protected List<ScannedDevice> scanBondedDevices(Void... params) {

            List<ScannedDevice> bonded = new ArrayList<ScannedDevice>();

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            // With no Bluetooth adapter the list stays empty and nothing is posted.
            if (adapter != null) {
                Set<BluetoothDevice> paired = adapter.getBondedDevices();

                for (BluetoothDevice device : paired) {
                    // Paired devices without an address are skipped; the address is used as the
                    // device identifier.
                    if (device.getAddress() != null)
                        bonded.add(new ScannedDevice(getReaderModel(), ConnectionType2.Bluetooth,
                                device.getName(), device.getAddress()));
                }

            }

            return bonded;
        }

        protected void postDevices(List<ScannedDevice> result) {

            for (ScannedDevice device : result) {
                postAvailableDevice(device);
            }
        }

        @SuppressLint("NewApi")
        protected void startScan() {
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
}
