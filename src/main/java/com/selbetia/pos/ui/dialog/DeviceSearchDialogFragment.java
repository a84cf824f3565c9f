/*
 * Shows a dialog that scans for devices over one connection type (TCP/IP, Bluetooth or USB) and
 * returns the entry the user taps. configure() must run before the view is created: it picks the
 * title, builds the one search helper for that type, and stores the filters and the selection
 * listener. Every onResume starts a scan, and the helper's callbacks switch the view between
 * scanning, result, not-found and error states. On completion they rebuild the devices list as
 * DeviceEntry objects, and refreshList() applies the optional case-insensitive filters to it
 * before installing a new adapter. Tapping a row passes a host name or address to the listener and
 * dismisses the dialog.
 */
package com.selbetia.pos.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BluetoothSearchDevice;
import com.selbetia.pos.library.domainobjects.TcpSearchDevice;
import com.selbetia.pos.library.domainobjects.UsbSearchDevice;
import com.selbetia.pos.library.utils.BluetoothSearchHelper;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TcpSearchHelper;
import com.selbetia.pos.library.utils.UsbSearchHelper;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.ui.views.CustomCheckBox;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = DeviceSearchDialogFragment.class.getName();
    private String title;
    private ConnectionType connectionType;
    private ListView deviceList;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button cancelButton;
    private Button refreshButton;
    private CustomCheckBox filterCheckBox;

    private DeviceListAdapter adapter;
    /**
     * Unfiltered result of the latest completed scan, replaced by a new list on each completion
     * while resumed; it stays null until then, and refreshList treats null as no devices.
     */
    private List<DeviceEntry> devices;

    private TcpSearchHelper tcpSearcher;
    private BluetoothSearchHelper bluetoothSearcher;
    private UsbSearchHelper usbSearcher;
    /**
     * Substrings from configure(); when null or empty the filter checkbox is hidden and
     * refreshList never filters.
     */
    private String[] filters;

    private DeviceSelectionListener listener;

    public static DeviceSearchDialogFragment newInstance() {
        return new DeviceSearchDialogFragment();
    }

    /**
     * Must run before onCreateView and onResume, because the title view reads title and startScan
     * uses the helper built here. Only the helper for the chosen type is created, and the others
     * stay null. An unknown id throws IllegalStateException before filters and listener are
     * stored. Helpers receive the application context rather than the given one.
     */
    public void configure(Context context, int connectionTypeId, String[] filters, DeviceSelectionListener listener) {
        this.connectionType = ConnectionType.fromId(connectionTypeId);
        if (this.connectionType == ConnectionType.TCP_IP) {
            this.title = context.getResources().getString(R.string.settings_search_tcp_title);
            tcpSearcher = new TcpSearchHelper(context.getApplicationContext(), new TcpScanListener());
        }
        else if (this.connectionType == ConnectionType.Bluetooth) {
            this.title = context.getResources().getString(R.string.settings_search_bluetooth_title);
            bluetoothSearcher = new BluetoothSearchHelper(context.getApplicationContext(), new BluetoothScanListener());
        }
        else if (this.connectionType == ConnectionType.USB) {
            this.title = context.getResources().getString(R.string.settings_search_usb_title);
            usbSearcher = new UsbSearchHelper(context.getApplicationContext(), new UsbScanListener());
        }
        else {
            throw new IllegalStateException("connectionType not recognized");
        }

        this.filters = filters;

        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_device_search_dialog_fragment, container, false);

        ((TextView)rootView.findViewById(R.id.title)).setText(this.title);

        TextView filterText = (TextView)rootView.findViewById(R.id.checkbox_filter_text);
        filterCheckBox = (CustomCheckBox)rootView.findViewById(R.id.checkbox_filter);
        // The checkbox starts checked, so the first results are already filtered; toggling it
        // re-runs refreshList on the current devices without starting a new scan.
        if (filters != null && filters.length > 0) {
            filterText.setVisibility(View.VISIBLE);
            filterCheckBox.setChecked(true);
            filterCheckBox.setVisibility(View.VISIBLE);
            filterCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View buttonView, boolean isChecked) {
                    refreshList();
                }
            });
        }
        else {
            filterText.setVisibility(View.GONE);
            filterCheckBox.setVisibility(View.GONE);
            // Forced unchecked so that showNotFound picks the plain not-found message rather than
            // the filtered one.
            filterCheckBox.setChecked(false);
        }

        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        deviceList = (ListView)rootView.findViewById(R.id.device_list);
        statusText = (TextView)rootView.findViewById(R.id.status_text);

        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        refreshButton = (Button)rootView.findViewById(R.id.btn_refresh);

        deviceList.setOnItemClickListener(this);
        cancelButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Touches outside the dialog do not cancel it
        getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new scan starts on every resume, not only the first one.
        this.startScan();
    }

    /**
     * Dispatches to the helper built by configure(). The scanning state is shown by the helper's
     * onScanStarted callback, not here. If configure() was never called, connectionType is null
     * and the final branch throws.
     */
    private void startScan() {
        if (connectionType == ConnectionType.TCP_IP) {
            tcpSearcher.startScan(HttpClientUtils.getLocalIpAddress());
        }
        else if (connectionType == ConnectionType.Bluetooth) {
            bluetoothSearcher.startSearch(false);
        }
        else if (connectionType == ConnectionType.USB) {
            usbSearcher.startScan();
        }
        else {
            throw new IllegalStateException("ConnectionType not initialized");
        }
    }

    /**
     * Filtering and refresh stay disabled until showDevices, showNotFound or showError re-enable
     * them. Unlike those three, this method does not check isResumed.
     */
    private void showScanning() {
        filterCheckBox.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        statusText.setText(getString(R.string.settings_search_scanning));
        statusText.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
    }

    /**
     * Like showNotFound and showError, it changes nothing while isResumed is false, so late scan
     * callbacks leave the views untouched.
     */
    private void showDevices() {
        if (isResumed) {
            filterCheckBox.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            refreshButton.setEnabled(true);
        }
    }

    private void showNotFound() {
        if (isResumed) {
            filterCheckBox.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            // The message tells whether the active filter may have hidden devices that were found.
            if (filterCheckBox.isChecked()) {
                statusText.setText(getString(R.string.settings_search_notfoundfiltered));
            }
            else {
                statusText.setText(getString(R.string.settings_search_notfound));
            }
            statusText.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
    }

    /**
     * The checkbox stays disabled because there is no list to filter. A null or empty message
     * falls back to the generic error string.
     */
    private void showError(String message) {
        if (isResumed) {
            filterCheckBox.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message)) {
                statusText.setText(message);
            }
            else {
                statusText.setText(getString(R.string.settings_search_error));
            }
            statusText.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless isClickAllowed() permits them. Refresh keeps the old devices
        // list until the next scan completes.
        if (isClickAllowed()) {
            if (v == cancelButton) {
                dismiss();
            } else if (v == refreshButton) {
                startScan();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter that refreshList last built from the list currently shown,
        // which may be the filtered one.
        DeviceEntry item = adapter.getItem(position);
        // For TCP/IP, a real host name is returned in preference to the IP; an empty host name or
        // the no-name placeholder text falls back to the address. Bluetooth entries return their
        // Bluetooth address and USB entries their device path.
        if (connectionType == ConnectionType.TCP_IP && !TextUtils.isEmpty(item.getHostName()) && !item.getHostName().equals(getString(R.string.settings_search_device_noname))) {
            listener.onDeviceSelected(item.getHostName());
        }
        else {
            listener.onDeviceSelected(item.getAddress());
        }
        this.dismiss();
    }

    private void refreshList() {
        List<DeviceEntry> filteredList = new ArrayList<>();
        if (devices != null) {
            if (filterCheckBox.isChecked() && this.filters != null && this.filters.length > 0) {
                for (DeviceEntry entry : devices) {
                    for (String filter : this.filters) {
                        if (entry.matches(filter)) {
                            filteredList.add(entry);
                            break;
                        }
                    }
                }
            }
            else {
                // The unfiltered branch gives the adapter the devices list itself rather than a
                // copy.
                filteredList = devices;
            }
        }

        // A new adapter is made on each call instead of updating the old one. An empty result,
        // whether from null devices, an empty scan or filters that exclude everything, shows the
        // not-found state.
        if (filteredList != null && filteredList.size() > 0) {
            adapter = new DeviceListAdapter(getActivity(), filteredList);
            deviceList.setAdapter(adapter);
            showDevices();
        }
        else {
            showNotFound();
        }
    }


    /**
     * Renders each DeviceEntry as three text lines: address, optional MAC and name. It reads rows
     * from its own reference to the list it was built with.
     */
    private class DeviceListAdapter extends ArrayAdapter<DeviceEntry> {
        private final List<DeviceEntry> items;
        private final LayoutInflater inflater;

        public DeviceListAdapter(Context context, List<DeviceEntry> deviceList) {
            super(context, R.layout.settings_device_search_list_item, deviceList);

            this.items = deviceList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DeviceViewHolder viewHolder;
            // Only a freshly inflated row gets a holder; a recycled row reuses the holder stored
            // in its tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_device_search_list_item, parent, false);
                viewHolder = new DeviceViewHolder();
                viewHolder.primaryAddressView = (TextView) convertView.findViewById(R.id.device_address1);
                viewHolder.secondaryAddressView = (TextView) convertView.findViewById(R.id.device_address2);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.device_name);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (DeviceViewHolder) convertView.getTag();
            }

            DeviceEntry entry = items.get(position);
            viewHolder.primaryAddressView.setText(entry.getAddress());
            // The second line shows only for entries with a MAC. Bluetooth and USB entries are
            // built with a null MAC, so for them the line is hidden.
            if (!TextUtils.isEmpty(entry.getMacAddress())) {
                viewHolder.secondaryAddressView.setText(entry.getMacAddress());
                viewHolder.secondaryAddressView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.secondaryAddressView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entry.getHostName()) && !entry.getHostName().equals(entry.getAddress())) {
                viewHolder.nameView.setText(entry.getHostName());
            }
            else {
                viewHolder.nameView.setText(DeviceSearchDialogFragment.this.getString(R.string.settings_search_device_noname));
            }

            return convertView;
        }

        private class DeviceViewHolder {
            public TextView primaryAddressView;
            public TextView secondaryAddressView;
            public TextView nameView;
        }
    }

    /**
     * Gives the three scan types one shape. address holds an IP, a Bluetooth address or a USB
     * device path; macAddress is filled only by TCP scans.
     */
    private class DeviceEntry {
        private String address;
        private String macAddress;
        private String hostName;

        public DeviceEntry(String address, String macAddress, String hostName) {
            this.address = address;
            this.macAddress = macAddress;
            this.hostName = hostName;
        }

        /**
         * Checks address, then MAC, then host name for a case-insensitive substring match. An
         * empty filter never matches, and empty fields are skipped. Example: filter "AB:CD"
         * matches macAddress "ab:cd:ef:01:02:03".
         */
        public boolean matches(String filter) {
            boolean included = false;
            if (!TextUtils.isEmpty(filter)) {
                if (!TextUtils.isEmpty(address) && address.toLowerCase().contains(filter.toLowerCase())) {
                    included = true;
                }
                else if (!TextUtils.isEmpty(macAddress) && macAddress.toLowerCase().contains(filter.toLowerCase())) {
                    included = true;
                }
                else if (!TextUtils.isEmpty(hostName) && hostName.toLowerCase().contains(filter.toLowerCase())) {
                    included = true;
                }
            }

            return included;
        }
        public String getAddress() { return address; }
        public String getMacAddress() { return macAddress; }
        public String getHostName() { return hostName; }
    }

    /**
     * Results that arrive while the dialog is not resumed are dropped, and the next onResume
     * starts a fresh scan. Errors go to showError, which checks isResumed itself.
     */
    private class TcpScanListener implements TcpSearchHelper.Callbacks {
        @Override
        public void onScanStarted() {
            PosLogger.logConfigWithTag(TAG, "OnTcpScanStarted");
            showScanning();
        }

        @Override
        public void onScanComplete(List<TcpSearchDevice> detectedDevices) {
            PosLogger.logConfigWithTag(TAG, "OnTcpScanComplete");
            if (isResumed) {
                // A null or empty result gives an empty devices list, so refreshList shows
                // not-found.
                devices = new ArrayList<>();
                if (detectedDevices != null && detectedDevices.size() > 0) {
                    for (TcpSearchDevice device : detectedDevices) {
                        devices.add(new DeviceEntry(device.getIpAddress(), device.getMacAddress(), device.getHostName()));
                    }
                }

                refreshList();
            }
        }

        @Override
        public void onScanError(String message) {
            PosLogger.logConfigWithTag(TAG, "OnTcpScanError: " + message);
            showError(message);
        }
    }

    private class BluetoothScanListener implements BluetoothSearchHelper.Callbacks {
        @Override
        public void onScanStarted() {
            PosLogger.logConfigWithTag(TAG, "OnBluetoothScanStarted");
            showScanning();
        }

        @Override
        public void onScanComplete(List<BluetoothSearchDevice> detectedDevices) {
            PosLogger.logConfigWithTag(TAG, "OnBluetoothScanComplete");
            if (isResumed) {
                devices = new ArrayList<>();
                if (detectedDevices != null && detectedDevices.size() > 0) {
                    for (BluetoothSearchDevice device : detectedDevices) {
                        // The Bluetooth address becomes the entry's address and there is no MAC,
                        // so onItemClick always returns this address.
                        devices.add(new DeviceEntry(device.getBluetoothAddress(), null, device.getDeviceName()));
                    }
                }

                refreshList();
            }
        }

        @Override
        public void onScanError(String message) {
            PosLogger.logConfigWithTag(TAG, "OnBluetoothScanError: " + message);
            showError(message);
        }
    }

    private class UsbScanListener implements UsbSearchHelper.Callbacks {
        @Override
        public void onScanStarted() {
            PosLogger.logConfigWithTag(TAG, "OnUsbScanStarted");
            showScanning();
        }

        @Override
        public void onScanComplete(List<UsbSearchDevice> detectedDevices) {
            PosLogger.logConfigWithTag(TAG, "OnUsbScanComplete");
            if (isResumed) {
                devices = new ArrayList<>();
                if (detectedDevices != null && detectedDevices.size() > 0) {
                    for (UsbSearchDevice device : detectedDevices) {
                        // The device path becomes the address, so it is what the filters match
                        // against and what onItemClick returns.
                        devices.add(new DeviceEntry(device.getDevicePath(), null, device.getDeviceName()));
                    }
                }

                refreshList();
            }
        }

        @Override
        public void onScanError(String message) {
            PosLogger.logConfigWithTag(TAG, "OnUsbScanError: " + message);
            showError(message);
        }
    }

    /**
     * Receives a single string: a TCP host name, or otherwise the entry's address, as chosen in
     * onItemClick.
     */
    public interface DeviceSelectionListener {
        void onDeviceSelected(String address);
    }
}
