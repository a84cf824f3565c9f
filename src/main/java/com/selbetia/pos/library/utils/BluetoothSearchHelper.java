package com.selbetia.pos.library.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.selbetia.pos.library.domainobjects.BluetoothSearchDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Helper class that provides Bluetooth search functionality.
 */
public class BluetoothSearchHelper {
    private static final String TAG = BluetoothSearchHelper.class.getName();

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private List<BluetoothSearchDevice> discoveredDevices;
    private Callbacks callbacks;
    private boolean searchRunning;

    /**
     * Only the application context is kept, so the helper does not hold on to a short-lived caller
     * context.
     */
    public BluetoothSearchHelper(Context context, Callbacks callbacks) {
        if (context == null || callbacks == null) {
            throw new IllegalArgumentException("Context/BluetoothSearchHelperCallbacks required");
        }

        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
        // The adapter may be null on hardware without Bluetooth, so startSearch and stopSearch
        // both check for null before using it.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.discoveredDevices = new ArrayList<>();
    }

    /**
     * Attempts to search paired BT devices.
     */
    public void searchPairedDevices() {
        startSearch(true);
    }

    /**
     * Attempts to start Bluetooth paired/unpaired discovery (unpaired discovery does a scan then finds devices).
     *
     * @param paired - set to search paired devices or new (not paired) devices
     */
    public void startSearch(boolean paired) {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // A second search is refused while a search task or discovery is running, so
                // duplicate tasks never share discoveredDevices; the refusal is only logged and no
                // callback fires.
                if (searchRunning || bluetoothAdapter.isDiscovering()) {
                    PosLogger.logConfigWithTag(TAG, "Discovery requested but already running.");
                } else {
                    searchRunning = true;
                    DiscoveryTask task = new DiscoveryTask(paired);
                    // Runs on the thread pool executor so that the one-second polling loop in
                    // performSearch does not block other AsyncTasks on the default serial
                    // executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                callbacks.onScanError("Bluetooth Adapter Disabled");
            }
        } else {
            callbacks.onScanError("Unable to attach to Bluetooth Adapter");
        }
    }

    public void stopSearch() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                // cancelDiscovery returns false on failure; that case is reported as a search
                // error instead of being logged.
                if (!bluetoothAdapter.cancelDiscovery()) {
                    if (callbacks != null) {
                        callbacks.onScanError("Failed to cancel discovery.");
                    }
                } else {
                    PosLogger.logConfigWithTag(TAG, "Discovery cancelled.");
                }
            } else {
                PosLogger.logConfigWithTag(TAG, "Stop requested but discovery not running.");
            }
        } else {
            PosLogger.logConfigWithTag(TAG, "Bluetooth adapter is null.");
        }
    }

    /**
     * Interface that clients of this helper must implement in order to handle callbacks.
     */
    public interface Callbacks {
        /**
         * Called when search is started.
         */
        void onScanStarted();

        /**
         * Callback to keep all search devices for new search.
         *
         * @param bluetoothSearchDevices List of Bluetooth Search Devices
         */
        void onScanComplete(List<BluetoothSearchDevice> bluetoothSearchDevices);

        /**
         * Callback for receiving search error.
         *
         * @param message Error message associate with error
         */
        void onScanError(String message);
    }

    /**
     * Extends BroadcastReceiver to handle Bluetooth discovery intents and filters that are sent/registered
     * for receiving the intents.
     */
    private class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PosLogger.logConfigWithTag(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");

            // Switching on a null String would throw a NullPointerException, so intents without an
            // action are dropped here.
            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND: {
                    // A Bluetooth device was found
                    BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (found != null) {
                        PosLogger.logConfigWithTag(TAG, "BluetoothDevice found: " + found.getAddress() + ", " + found.getName());
                        BluetoothSearchDevice newDevice = new BluetoothSearchDevice(found.getAddress(), found.getName());
                        // Skips duplicates only if BluetoothSearchDevice defines equals; otherwise
                        // reference equality lets the same device be added again.
                        if (!discoveredDevices.contains(newDevice)) {
                            discoveredDevices.add(newDevice);
                        }

                        // The same list object is passed on every call and keeps growing, so
                        // callers see later additions without another callback.
                        if (callbacks != null) {
                            // notify as devices are found so client can update searching state if desired
                            callbacks.onScanComplete(discoveredDevices);
                        }
                    }
                    break;
                }

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    PosLogger.logConfigWithTag(TAG, "Bluetooth discovery started.");
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    PosLogger.logConfigWithTag(TAG, "Bluetooth discovery complete. Unregistering receiver: " + this);
                    // The receiver removes itself when discovery finishes; performSearch relies on
                    // this and never unregisters it after a successful start.
                    BluetoothSearchHelper.this.context.unregisterReceiver(this);
                    break;
            }
        }
    }

    /**
     * AsyncTask used to run the Bluetooth device discovery. Extends {@link AsyncTask} with Void params, List return and Void progress types.
     */
    @SuppressLint("StaticFieldLeak")
    private class DiscoveryTask extends AsyncTask<Void, Void, List<BluetoothSearchDevice>> {
        final boolean pairedOnly;
        final DiscoveryReceiver receiver;

        /**
         * Paired searches read the bonded set directly, so no receiver is created and
         * performSearch must never register one in that mode.
         */
        DiscoveryTask(boolean paired) {
            pairedOnly = paired;
            if (pairedOnly) {
                // no need to use receiver for paired devices - just building list of Bonded devices, otherwise instantiate receiver
                receiver = null;
            } else {
                receiver = new DiscoveryReceiver();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // callback on UI thread saying we are in a searching state
            callbacks.onScanStarted();
        }

        @Override
        protected List<BluetoothSearchDevice> doInBackground(Void... params) {
            return performSearch();
        }

        @Override
        protected void onPostExecute(List<BluetoothSearchDevice> discoveredDevices) {
            deliverResults(discoveredDevices);
        }

        /**
         * Runs on the UI thread after the search; a null list means discovery could not be
         * started.
         */
        protected void deliverResults(List<BluetoothSearchDevice> discoveredDevices) {
            super.onPostExecute(discoveredDevices);
            searchRunning = false;

            if (discoveredDevices != null) {
                callbacks.onScanComplete(discoveredDevices);
            } else {
                callbacks.onScanError("Error finding devices.");
            }
        }

        /**
         * Called on background thread. Clears existing list and search for bluetooth devices. Adds any devices
         * discovered to the discoveredDevices list.
         *
         * @return List of discovered Bluetooth Devices
         */
        private List<BluetoothSearchDevice> performSearch() {
            // Clears the shared list, so results from an earlier search are dropped before this
            // one begins.
            discoveredDevices.clear();

            if (pairedOnly) {
                // find (and add) all "Bonded" or "Paired" devices
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // Both lists feed the shared discoveredDevices, which the receiver also fills from
                // the main thread during an unpaired search.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice bt : pairedDevices) {
                        discoveredDevices.add(new BluetoothSearchDevice(bt.getAddress(), bt.getName()));
                    }
                }
            } else {
                // create filter intents to receive Bluetooth device discovery notifications and register our receiver
                IntentFilter discoveryIntents = new IntentFilter();
                discoveryIntents.addAction(BluetoothDevice.ACTION_FOUND);
                discoveryIntents.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                discoveryIntents.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                // The receiver has to be registered before startDiscovery, otherwise early
                // ACTION_FOUND broadcasts could be missed.
                context.registerReceiver(receiver, discoveryIntents);

                // this call is non-blocking. The receiver will be notified via intents when devices are found
                if (!bluetoothAdapter.startDiscovery()) {
                    // Discovery never started, so ACTION_DISCOVERY_FINISHED will not arrive and
                    // the receiver has to be unregistered here.
                    context.unregisterReceiver(receiver);
                    PosLogger.log(Level.WARNING, TAG, "Failed to start Bluetooth discovery.");
                    return null;
                }

                // The receiver is registered and will unregister itself when
                // discovery finishes which is handled in the receiver logic above.
                do {
                    // Polls once per second until the adapter stops discovering; the list is
                    // filled by the receiver, not by this loop.
                    try {
                        //noinspection BusyWait
                        Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                    } catch (InterruptedException e) {
                        // ignore at this point if sleep is interrupted
                    }
                } while (bluetoothAdapter.isDiscovering());
            }

            // For an unpaired search this returns the same list the receiver filled and passed to
            // onScanComplete while running.
            return discoveredDevices;
        }
    }
}
