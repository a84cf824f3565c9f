package com.landicorp.emv.comm.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Landi EMV communication SDK (com.landicorp.emv.comm.api), which can't be had
 * here: it drives Landi card readers over the audio jack, Bluetooth and USB. This stand-in keeps
 * the SDK's shape (a manager per channel, a device search, open / exchange / close) and talks to
 * one simulated reader (SimulatedReader) instead of hardware. Callbacks run on the calling thread,
 * before the call returns.
 */
public abstract class CommunicationManagerBase {

    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH, USB, USB_HID, USB_TLV
    }

    public enum CommunicationMode {
        MODE_DUPLEX
    }

    /** Which channels a device search covers. */
    public enum SearchMode {
        AUDIOJACK(true, false, false), BLUETOOTH(false, true, false), USB(false, false, true),
        AUDIOJACK_BLUETOOTH(true, true, false), AUDIOJACK_USB(true, false, true),
        BLUETOOTH_USB(false, true, true), AUDIOJACK_BLUETOOTH_USB(true, true, true);

        final boolean audioJack;
        final boolean bluetooth;
        final boolean usb;

        SearchMode(boolean audioJack, boolean bluetooth, boolean usb) {
            this.audioJack = audioJack;
            this.bluetooth = bluetooth;
            this.usb = usb;
        }
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo device);

        void discoverComplete();
    }

    private static volatile DeviceSearchListener activeSearch;

    private CommunicationCallBack callBack;
    private boolean open;

    public static String getLibVersion() {
        return SimulatedReader.LIB_VERSION;
    }

    /** The manager of a channel; USB without a mode means HID. Null when the context is null. */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        switch (channel) {
            case AUDIOJACK:
                return AudioJackManager.getInstance(context);
            case BLUETOOTH:
                return BluetoothManager.getInstance(context);
            case USB_TLV:
                return UsbManager_TLV.getInstance(context);
            default:
                return UsbManager_HID.getInstance(context);
        }
    }

    /** Reports the simulated reader once on each channel the mode covers, then completes. */
    public static void searchDevices(DeviceSearchListener listener, SearchMode mode, Context context, long timeout) {
        searchDevices(listener, mode, context, timeout, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /** As above; a Bluetooth reader is reported only when its RSSI lies within min..max. */
    public static void searchDevices(DeviceSearchListener listener, SearchMode mode, Context context, long timeout,
                                     short minRssi, short maxRssi) {
        activeSearch = listener;
        List<DeviceInfo> found = new ArrayList<DeviceInfo>();
        if (mode.audioJack) {
            found.add(SimulatedReader.device(DeviceCommunicationChannel.AUDIOJACK));
        }
        if (mode.bluetooth) {
            DeviceInfo device = SimulatedReader.device(DeviceCommunicationChannel.BLUETOOTH);
            if (device.getRSSI() >= minRssi && device.getRSSI() <= maxRssi) {
                found.add(device);
            }
        }
        if (mode.usb) {
            found.add(SimulatedReader.device(DeviceCommunicationChannel.USB));
        }
        for (DeviceInfo device : found) {
            if (activeSearch != listener) {
                return;
            }
            listener.discoverOneDevice(device);
        }
        if (activeSearch == listener) {
            activeSearch = null;
            listener.discoverComplete();
        }
    }

    /** Ends the running search; its listener hears nothing more. */
    public static void stopSearchDevices() {
        activeSearch = null;
    }

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();

    public ArrayList<DeviceInfo> getBondedDevices() {
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        devices.add(SimulatedReader.device(getDeviceCommunicationChannel()));
        return devices;
    }

    public void setCallBack(CommunicationCallBack callBack) {
        this.callBack = callBack;
    }

    public CommunicationCallBack getCallBack() {
        return callBack;
    }

    /** Opening finishes within openDevice here, so there is never an open to break off. */
    public void breakOpenProcess() {
    }

    /** 1: full duplex, the only mode there is. */
    public int getCommunicationMode() {
        return 1;
    }

    /** 0 on success or when already open. */
    public int openDevice(String devName, CommParameter parameter, CommunicationCallBack callBack, CommunicationMode commMode) {
        if (callBack != null) {
            this.callBack = callBack;
        }
        open = true;
        return 0;
    }

    public int openDevice(String devName) {
        return openDevice(devName, null, null, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String devName, CommParameter parameter) {
        return openDevice(devName, parameter, null, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String devName, CommunicationCallBack callBack) {
        return openDevice(devName, null, callBack, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String devName, CommunicationCallBack callBack, CommunicationMode commMode) {
        return openDevice(devName, null, callBack, commMode);
    }

    /** The simulated reader needs no PIN to pair, so the PIN is not used. */
    public int openDeviceWithSetpin(String devName, String setPin, CommunicationCallBack callBack) {
        return openDevice(devName, callBack);
    }

    public int openDeviceWithSetpin(String devName, String setPin, CommunicationCallBack callBack, CommunicationMode commMode) {
        return openDevice(devName, callBack, commMode);
    }

    public void closeDevice() {
        open = false;
    }

    public void closeResource() {
        closeDevice();
    }

    public boolean isConnected() {
        return open;
    }

    /**
     * Sends the bytes to the simulated reader: onSendOK, then onReceive with its answer (data and
     * a two-byte status word), or onTimeout when it gives none. -2 when the device is not open or
     * there is no callback.
     */
    public int exchangeData(List<Byte> writeData, long timeout, CommunicationCallBack callBack) {
        if (!open || callBack == null) {
            return -2;
        }
        this.callBack = callBack;
        byte[] command = new byte[writeData.size()];
        for (int i = 0; i < command.length; i++) {
            command[i] = writeData.get(i);
        }
        callBack.onSendOK();
        byte[] answer = SimulatedReader.answer(command);
        if (answer == null) {
            callBack.onTimeout();
        } else {
            callBack.onReceive(answer);
        }
        return 0;
    }

    public int exchangeData(List<Byte> writeData, long timeout) {
        return exchangeData(writeData, timeout, callBack);
    }

    /** The simulated reader answers at once, so only the cancel notice is left to give. */
    public int cancelExchange() {
        if (!open) {
            return -1;
        }
        if (callBack != null) {
            callBack.onError(12, "Cancel success.");
        }
        return 0;
    }

    public void downLoad(String file, DownloadCallback callBack) {
        SimulatedReader.download(open, file, callBack);
    }

    public void newDownload(String file, DownloadCallback callBack) {
        downLoad(file, callBack);
    }

    /** Downloads finish within downLoad, so none is left to cancel. */
    public void cancelDownload() {
    }

    /** The simulated audio channel needs no calibration. */
    public boolean calibrateCommParameter(String device, CalibrateParamCallback callback) {
        return true;
    }

    public void stopCalibrate() {
    }
}
