package com.landicorp.emv.comm.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Landi communication SDK's Bluetooth manager (see CommunicationManagerBase). The
 * first open of a reader address pairs with it: the registered passkey callback, if any, receives
 * the pairing passkey; later opens find it bonded.
 */
public class BluetoothManager extends CommunicationManagerBase {
    public interface PasskeyCallBack {
        void onPasskey(int passkey);
    }

    private static BluetoothManager instance;
    private static PasskeyCallBack passkeyCallBack;
    private static final Set<String> bonded = new HashSet<String>();

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public static void setPasskeyCallback(PasskeyCallBack callBack) {
        passkeyCallBack = callBack;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH;
    }

    @Override
    public int openDevice(String devName, CommParameter parameter, CommunicationCallBack callBack, CommunicationMode commMode) {
        if (devName != null && bonded.add(devName) && passkeyCallBack != null) {
            passkeyCallBack.onPasskey(Math.abs(devName.hashCode() % 1000000));
        }
        return super.openDevice(devName, parameter, callBack, commMode);
    }
}
