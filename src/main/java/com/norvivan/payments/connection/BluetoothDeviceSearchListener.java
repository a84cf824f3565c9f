/*
 * Filters scan results down to the single device whose address equals the requested identifier,
 * checks the adapter's bonded set for that address, and passes both to a DiscoveryCallback when
 * onSuccess is called. onResult may run many times before onSuccess, and the found device and
 * bonded flag carry over between those calls.
 */
package com.norvivan.payments.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zalratec.core.callback.ResultCallback;
import com.gardatia.config.ScannedDevice;

import java.util.Set;

/**
 * Remembers the discovered device matching the given identifier and whether it is bonded,
 * then reports both once the search completes.
 */
class BluetoothDeviceSearchListener implements ResultCallback {

  private static final String CLASS_NAME = BluetoothDeviceSearchListener.class.getName();

  private DiscoveryCallback callback;
  private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  private ScannedDevice foundDevice;
  private boolean isBonded;
  private String deviceId;

  BluetoothDeviceSearchListener(String deviceId, DiscoveryCallback callback) {
    this.callback = callback;
    this.deviceId = deviceId;
  }

  @Override
  public void onResult(ScannedDevice device) {
    timber.log.Timber.d("onDeviceDiscovered() :: Device[name=" + device.getName() + ", identifier=" + device.getAddress() + "]");
    // The address match is an exact, case-sensitive string comparison. Other devices return early,
    // so the bonded lookup runs only for the target.
    if (device.getAddress().equals(deviceId)) foundDevice = device;
    else return;

    Set<BluetoothDevice> mBondedDevices = this.bluetoothAdapter.getBondedDevices();

    for (BluetoothDevice bondedDevice : mBondedDevices) {
      // The flag is only ever set to true and never reset, so one match is enough.
      if (bondedDevice.getAddress().equals(deviceId))
        isBonded = true;
    }
  }

  @Override
  public void onSuccess() {
    // If no scanned device matched, this reports null and false.
    callback.onDiscoveryResult(foundDevice, isBonded);
  }

  @Override
  public String toString() {
    return "DeviceSearchListener{" +
            "mBluetoothAdapter=" + bluetoothAdapter +
            ", mBondedDevices=" + bluetoothAdapter.getBondedDevices() +
            ", mFoundDevice=" + foundDevice +
            '}';
  }
}
