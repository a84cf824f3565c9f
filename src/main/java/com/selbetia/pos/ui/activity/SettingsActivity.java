/*
 * Builds one DeviceRow per configurable device, and each row registers itself in the shared rows
 * list that loading and saving walk through. Loading reads each row's preferences and picks the
 * matching spinner items. Picking a device rebuilds that row's connection choices. Saving merges
 * the saved hardware of other kinds with what the rows produce, stores the result through
 * HardwareRegistry and reloads every row. A background fetch of the server's copy runs once the
 * rows exist, and Save stays disabled until it reports back.
 */
package com.selbetia.pos.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.tasks.RegisterUpdateTask;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.devices.StationUtils;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.ui.dialog.DeviceSearchDialogFragment;
import com.selbetia.pos.ui.dialog.DeviceSetupDialog;
import com.selbetia.pos.ui.dialog.DeviceTestDialogFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Register hardware settings: one row per device (the register printer, a printer per station, the
 * scanner and the payment terminal) with its model, connection and address, a search for the
 * address, the terminal's pairing and each device's test. Save applies the rows to the preferences
 * the rest of the app reads (through HardwareRegistry) and sends the register's hardware to the
 * server; the server's copy is read back when the screen opens.
 */
public class SettingsActivity extends BaseSessionActivity implements View.OnClickListener {

    public static final String TAG = SettingsActivity.class.getName();

    /**
     * Only these three rows are kept by name because the click handlers reach them directly;
     * station printer rows are reached only through rows.
     */
    private DeviceRow registerPrinterRow;
    private DeviceRow scannerRow;
    private DeviceRow terminalRow;
    /**
     * Filled by the DeviceRow constructor, in the order the rows are built; loadRows and save
     * iterate it in that order.
     */
    private final List<DeviceRow> rows = new ArrayList<>();

    private View drawerTestButton;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // mainNavigation is not declared in this class, so this assigns an inherited field.
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.setTitle(getString(R.string.settings_title));
        mainNavigation.showTitle();
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Station -1 is the register printer.
        registerPrinterRow = new DeviceRow(findViewById(R.id.row_register_printer), HardwareType.ReceiptPrinter, -1,
                getString(R.string.settings_printers_register_label));
        ViewGroup stationRows = (ViewGroup) findViewById(R.id.station_printer_rows);
        for (StationDto station : StationUtils.getStations()) {
            // Inflating with the parent but without attaching gives the row its parent's layout
            // params; the row is attached on the next line.
            View stationRow = getLayoutInflater().inflate(R.layout.settings_device_row, stationRows, false);
            stationRows.addView(stationRow);
            // The new row is not stored here, because its constructor adds it to rows.
            new DeviceRow(stationRow, HardwareType.StationPrinter, station.getId(),
                    getString(R.string.settings_station_printer_label, StationUtils.getDisplayName(station)));
        }
        scannerRow = new DeviceRow(findViewById(R.id.row_scanner), HardwareType.Scanner, -1, getString(R.string.settings_scanner_label));
        terminalRow = new DeviceRow(findViewById(R.id.row_terminal), HardwareType.PaymentTerminal, -1, getString(R.string.settings_terminal_label));

        drawerTestButton = findViewById(R.id.btn_test_cash_drawer);
        saveButton = findViewById(R.id.btn_save);
        drawerTestButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Rows first show the local preferences, so the screen is usable before the server
        // answers.
        loadRows();
        // Save waits for the server's copy, which may replace what the rows show.
        saveButton.setEnabled(false);
        // The thread pool executor lets this run without waiting behind other AsyncTasks on the
        // serial default executor.
        new ServerHardwareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadRows() {
        for (DeviceRow row : rows) {
            row.load();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that the base class's isClickAllowed refuses are ignored.
        if (!isClickAllowed()) {
            return;
        }
        if (v == saveButton) {
            save();
        } else if (v == drawerTestButton) {
            // The drawer hangs on the terminal when the terminal has it enabled, else on the
            // register printer.
            DeviceTestDialogFragment test = DeviceTestDialogFragment.newInstance();
            // A device id of -1 means the terminal row has "none" selected, so its checkbox is
            // ignored then.
            if (terminalRow.getDeviceId() != -1 && terminalRow.cashDrawer.isChecked()) {
                // true marks the test as a cash drawer test instead of a plain device test.
                terminalRow.initTest(test, true);
            } else {
                registerPrinterRow.initTest(test, true);
            }
            test.show(getSupportFragmentManager(), DeviceTestDialogFragment.TAG);
        }
    }

    /**
     * Applies the rows to the preferences and sends the register's hardware to the server. Devices
     * this screen does not set up (displays, card readers) are kept as they are.
     */
    private void save() {
        List<RegisterHardwareDto> hardware = new ArrayList<>();
        // Saved entries of the five kinds below are discarded and rebuilt from the rows alone.
        // Every other saved kind is copied unchanged, and a kind with no row on this screen, such
        // as Swiper, does not appear in the new list.
        for (RegisterHardwareDto saved : HardwareRegistry.getAllHardware()) {
            HardwareType type = saved.getHardwareType();
            if (type != HardwareType.ReceiptPrinter && type != HardwareType.StationPrinter && type != HardwareType.Scanner
                    && type != HardwareType.PaymentTerminal && type != HardwareType.Swiper) {
                hardware.add(saved);
            }
        }
        for (DeviceRow row : rows) {
            RegisterHardwareDto dto = row.toHardware();
            // Rows set to "none" add nothing, so that device drops out of the saved hardware.
            if (dto != null) {
                hardware.add(dto);
            } else if (row.type == HardwareType.StationPrinter) {
                // A station printer set to "none" also has its per-station printer preferences
                // cleared. The register printer, scanner and terminal get no extra clearing here.
                PrinterManager.clearPrinterPrefs(row.stationId);
            }
        }

        // The server update, result and toast only follow when the registry reports a successful
        // save.
        if (HardwareRegistry.saveAllHardware(hardware)) {
            RegisterHardwareListDto registerHardware = new RegisterHardwareListDto();
            // The list sent is read back from the registry after saving, not taken from the local
            // list built above.
            registerHardware.setRegisterHardwareList(HardwareRegistry.getAllHardware());
            new RegisterUpdateTask(AppSettings.getRegisterId(), registerHardware);
            // Lets the caller know that hardware changed.
            setResult(RESULT_OK);
            DeviceHelper.showToast(getString(R.string.settings_saved), Toast.LENGTH_SHORT);
        }
        // Runs on success and on failure, so the rows always end up showing what the preferences
        // now hold.
        loadRows();
    }

    /**
     * Reads the server's copy of the register hardware and applies it, as a provisioned sync does.
     */
    private class ServerHardwareTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... nothing) {
            // Runs off the UI thread, so it touches no views.
            Response<RegisterHardwareListDto> response = new Response<>(ApiClient.getRegisterHardware(AuthSettings.getAuthToken(), AppSettings.getRegisterId()));
            // Short-circuit order matters: the registry is written only when the call succeeded
            // and returned a non-null list; otherwise the result is false and nothing is stored.
            return response.isSuccessful() && response.getDto().getRegisterHardwareList() != null
                    && HardwareRegistry.saveAllHardware(response.getDto().getRegisterHardwareList());
        }

        @Override
        protected void onPostExecute(Boolean applied) {
            // onPostExecute runs on the UI thread, so the views can be updated here.
            PosLogger.logConfigWithTag(TAG, "Server hardware applied: " + applied);
            if (applied) {
                PrefHelper.setBoolean("hardware_settings_synced", true);
                // Reloads so the rows show the server's hardware instead of the earlier local
                // values.
                loadRows();
            }
            // Enabled whether or not the server copy was applied, so a failed fetch still lets the
            // local rows be saved.
            saveButton.setEnabled(true);
        }
    }

    /**
     * One device on the screen: its model (or none), connection, address and port, as the device's
     * kind offers them.
     */
    private class DeviceRow implements View.OnClickListener, AdapterView.OnItemSelectedListener {
        final HardwareType type;
        /**
         * -1 for every row except station printers; it also selects the register printer's
         * preference keys.
         */
        final int stationId;
        final String label;
        final Spinner deviceSpinner;
        final Spinner connectionSpinner;
        final EditText address;
        final EditText port;
        final CheckBox cashDrawer;
        final View searchButton;
        final View pairButton;
        final View testButton;

        /**
         * Parallel to the device spinner's items; index 0 is always -1 for "none". With offered
         * ids {5, 9}, this holds {-1, 5, 9} against the names {none, name of 5, name of 9}.
         */
        private int[] deviceIds = new int[0];
        /**
         * Parallel to the connection spinner's items for the device last passed to
         * showConnections.
         */
        private int[] connectionIds = new int[0];
        /**
         * -2 is neither a device id nor -1, so the spinner's first selection always builds the
         * connection list.
         */
        private int shownDeviceId = -2;

        DeviceRow(View root, HardwareType type, int stationId, String label) {
            this.type = type;
            this.stationId = stationId;
            this.label = label;
            ((TextView) root.findViewById(R.id.device_label)).setText(label);
            deviceSpinner = (Spinner) root.findViewById(R.id.spinner_device);
            connectionSpinner = (Spinner) root.findViewById(R.id.spinner_connection);
            address = (EditText) root.findViewById(R.id.edit_address);
            port = (EditText) root.findViewById(R.id.edit_port);
            cashDrawer = (CheckBox) root.findViewById(R.id.checkbox_cash_drawer);
            searchButton = root.findViewById(R.id.btn_search);
            pairButton = root.findViewById(R.id.btn_pair);
            testButton = root.findViewById(R.id.btn_test);

            boolean isTerminal = (type == HardwareType.PaymentTerminal);
            // Only the terminal has a port and pairing, and only the terminal and register printer
            // drive a cash drawer.
            port.setVisibility(isTerminal ? View.VISIBLE : View.GONE);
            pairButton.setVisibility(isTerminal ? View.VISIBLE : View.GONE);
            cashDrawer.setVisibility(isTerminal || type == HardwareType.ReceiptPrinter ? View.VISIBLE : View.GONE);

            int[] offered = offeredDeviceIds();
            deviceIds = new int[offered.length + 1];
            deviceIds[0] = -1;
            List<String> names = new ArrayList<>();
            names.add(getString(R.string.settings_device_none));
            for (int i = 0; i < offered.length; i++) {
                deviceIds[i + 1] = offered[i];
                SupportedHardware hardware = SupportedHardware.fromId(offered[i]);
                // Ids that SupportedHardware does not know are shown as the bare number.
                names.add(hardware != null ? hardware.displayName : String.valueOf(offered[i]));
            }
            deviceSpinner.setAdapter(new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
            // Spinners also report their initial selection through this listener after layout, not
            // only user picks.
            deviceSpinner.setOnItemSelectedListener(this);

            searchButton.setOnClickListener(this);
            pairButton.setOnClickListener(this);
            testButton.setOnClickListener(this);
            // Each row adds itself here, so rows exist for loadRows and save as soon as they are
            // built.
            rows.add(this);
        }

        private int[] offeredDeviceIds() {
            if (type == HardwareType.Scanner) {
                return ScannerManager.getDeviceIds();
            } else if (type == HardwareType.PaymentTerminal) {
                return PaymentTerminalHelper.getSupportedDeviceIds();
            }
            // Register and station printers share the same allowed printer list.
            return PrinterManager.getAllowedPrinterIds();
        }

        private int[] offeredConnectionIds(int deviceId) {
            int[] ids;
            if (type == HardwareType.Scanner) {
                ids = ScannerManager.getDeviceOptions(deviceId);
            } else if (type == HardwareType.PaymentTerminal) {
                ids = PaymentTerminalHelper.getConnectionTypeIds(deviceId);
            } else {
                ids = PrinterManager.getPrinterConnectionIds(deviceId);
            }
            // A null from the helpers becomes an empty list, which leaves the connection spinner
            // empty.
            return ids != null ? ids : new int[0];
        }

        /**
         * The values returned here are passed to the search dialog as its filters.
         */
        private String[] searchFilters(int deviceId, int connectionTypeId) {
            if (type == HardwareType.Scanner) {
                return ScannerManager.getOptionNames(deviceId, connectionTypeId);
            } else if (type == HardwareType.PaymentTerminal) {
                return PaymentTerminalHelper.getConnectionOptions(deviceId, connectionTypeId);
            }
            return PrinterManager.getPrinterAddresses(deviceId, connectionTypeId);
        }

        /** Shows what the preferences hold for this device. */
        void load() {
            int deviceId;
            int connectionTypeId;
            String savedAddress;
            if (type == HardwareType.Scanner) {
                deviceId = PrefHelper.getInt("scanner_device_id", -1);
                connectionTypeId = PrefHelper.getInt("scanner_connection_type_id", -1);
                // "0" is the stored form of "no address", the same value getAddress writes back
                // for an empty field.
                savedAddress = PrefHelper.getString("scanner_address", "0");
            } else if (type == HardwareType.PaymentTerminal) {
                deviceId = PaymentTerminalHelper.getTerminalDeviceId();
                connectionTypeId = PrefHelper.getInt("terminal_connection_type_id", -1);
                savedAddress = PrefHelper.getString("terminal_host", "0");
                int savedPort = PrefHelper.getInt("terminal_port", -1);
                // A missing port (-1), zero or a negative value shows as an empty field.
                port.setText(savedPort > 0 ? String.valueOf(savedPort) : "");
                cashDrawer.setChecked(PrefHelper.getBoolean2("terminal_cashdrawer_enable", false));
            } else {
                deviceId = PrefHelper.getInt(PrinterManager.printerDeviceIdKey(stationId), -1);
                connectionTypeId = PrefHelper.getInt(PrinterManager.printerConnectionTypeIdKey(stationId), -1);
                savedAddress = PrefHelper.getString(PrinterManager.printerAddressKey(stationId), "0");
                // Every printer row, station rows included, reads the register printer's cash
                // drawer flag, although only the register printer shows the checkbox.
                cashDrawer.setChecked(PrefHelper.getBoolean2("register_printer_cashdrawer_enable", false));
            }
            int position = 0;
            for (int i = 0; i < deviceIds.length; i++) {
                if (deviceIds[i] == deviceId) {
                    // The last match wins. With no match, position stays 0, so a saved device that
                    // is no longer offered shows as "none".
                    position = i;
                }
            }
            deviceSpinner.setSelection(position);
            // This is called directly so connectionIds is filled before the match below. The
            // listener then sees shownDeviceId already equal and does not rebuild the list, which
            // would reset the connection choice.
            showConnections(deviceIds[position]);
            for (int i = 0; i < connectionIds.length; i++) {
                if (connectionIds[i] == connectionTypeId) {
                    // With no match, the spinner keeps the new adapter's first item.
                    connectionSpinner.setSelection(i);
                }
            }
            // Addresses that HardwareRegistry.isNoAddress accepts, or a null address, show as an
            // empty field.
            address.setText(savedAddress == null || HardwareRegistry.isNoAddress(savedAddress) ? "" : savedAddress);
        }

        private void showConnections(int deviceId) {
            shownDeviceId = deviceId;
            // "none" offers no connections, so the connection spinner is cleared.
            connectionIds = deviceId == -1 ? new int[0] : offeredConnectionIds(deviceId);
            List<String> names = new ArrayList<>();
            for (int connectionTypeId : connectionIds) {
                ConnectionType connectionType = ConnectionType.fromId(connectionTypeId);
                names.add(connectionType != null ? connectionType.displayName : String.valueOf(connectionTypeId));
            }
            connectionSpinner.setAdapter(new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
            boolean hasDevice = deviceId != -1;
            searchButton.setEnabled(hasDevice);
            testButton.setEnabled(hasDevice);
            // The pair button stays disabled unless the chosen device needs setup. It is hidden on
            // every row except the terminal's anyway.
            pairButton.setEnabled(hasDevice && PaymentTerminalHelper.isSetupRequired(deviceId));
        }

        int getDeviceId() {
            int position = deviceSpinner.getSelectedItemPosition();
            // Guards against INVALID_POSITION (-1) when nothing is selected and against a position
            // past the id array; both give -1.
            return position >= 0 && position < deviceIds.length ? deviceIds[position] : -1;
        }

        int getConnectionTypeId() {
            int position = connectionSpinner.getSelectedItemPosition();
            return position >= 0 && position < connectionIds.length ? connectionIds[position] : -1;
        }

        String getAddress() {
            String text = address.getText().toString().trim();
            // An empty or blank field is stored as "0", matching the default load reads.
            return TextUtils.isEmpty(text) ? "0" : text;
        }

        int getPort() {
            try {
                return Integer.parseInt(port.getText().toString().trim());
            } catch (NumberFormatException ex) {
                // An empty or non-numeric field falls back to the helper's default port for the
                // chosen device and connection.
                return PaymentTerminalHelper.getDefaultPort(getDeviceId(), getConnectionTypeId());
            }
        }

        /** The device as the server and HardwareRegistry take it, or null when none is chosen. */
        RegisterHardwareDto toHardware() {
            int deviceId = getDeviceId();
            if (deviceId == -1) {
                // -1 is the "none" entry at position 0.
                return null;
            }
            RegisterHardwareDto dto = new RegisterHardwareDto();
            dto.setHardwareType(type);
            dto.setSupportedHardware(SupportedHardware.fromId(deviceId));
            dto.setConnectionType(ConnectionType.fromId(getConnectionTypeId()));
            dto.setAddress(getAddress());
            if (type == HardwareType.StationPrinter) {
                dto.setAccountLocationStationId(stationId);
            } else if (type == HardwareType.ReceiptPrinter) {
                dto.setCashDrawerEnabled(cashDrawer.isChecked());
            } else if (type == HardwareType.PaymentTerminal) {
                int terminalPort = getPort();
                // A port of zero or less is sent as null instead of a number.
                dto.setPort(terminalPort > 0 ? String.valueOf(terminalPort) : null);
                dto.setCashDrawerEnabled(cashDrawer.isChecked());
                // The serial number the pairing read is kept with the terminal.
                dto.setSerialNumber(PrefHelper.getString("terminal_serial_number", null));
            }
            return dto;
        }

        /**
         * cashDrawerTest is not passed on for scanners.
         */
        void initTest(DeviceTestDialogFragment test, boolean cashDrawerTest) {
            if (type == HardwareType.Scanner) {
                test.initScanner(SettingsActivity.this, getDeviceId(), getConnectionTypeId(), getAddress());
            } else if (type == HardwareType.PaymentTerminal) {
                test.initTerminal(SettingsActivity.this, getDeviceId(), getConnectionTypeId(), getAddress(), getPort(), cashDrawerTest);
            } else {
                test.initPrinter(SettingsActivity.this, getDeviceId(), getConnectionTypeId(), getAddress(), label, cashDrawerTest);
            }
        }

        @Override
        public void onClick(View v) {
            // Same gate as the activity's own clicks.
            if (!isClickAllowed()) {
                return;
            }
            if (v == testButton) {
                DeviceTestDialogFragment test = DeviceTestDialogFragment.newInstance();
                initTest(test, false);
                test.show(getSupportFragmentManager(), DeviceTestDialogFragment.TAG);
            } else if (v == searchButton) {
                int connectionTypeId = getConnectionTypeId();
                // Search is only offered for Bluetooth, TCP/IP and USB; for any other connection,
                // or none (-1), the click does nothing.
                if (connectionTypeId != ConnectionType.Bluetooth.id && connectionTypeId != ConnectionType.TCP_IP.id
                        && connectionTypeId != ConnectionType.USB.id) {
                    return;
                }
                DeviceSearchDialogFragment search = DeviceSearchDialogFragment.newInstance();
                search.configure(SettingsActivity.this, connectionTypeId, searchFilters(getDeviceId(), connectionTypeId),
                        new DeviceSearchDialogFragment.DeviceSelectionListener() {
                            @Override
                            public void onDeviceSelected(String found) {
                                // Only fills the field; nothing is stored until Save or Pair runs
                                // save().
                                address.setText(found);
                            }
                        });
                search.show(getSupportFragmentManager(), DeviceSearchDialogFragment.TAG);
            } else if (v == pairButton) {
                // The pairing reads the saved terminal (its key and serial number support), so
                // the rows are saved first.
                save();
                DeviceSetupDialog setup = DeviceSetupDialog.newInstance();
                // The last two arguments are passed as null.
                setup.setupTerminal(SettingsActivity.this, getDeviceId(), getConnectionTypeId(), getAddress(), getPort(), null, null);
                setup.show(getSupportFragmentManager(), DeviceSetupDialog.TAG);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A rebuild only happens when the device actually changes, so the connection choice
            // set in load survives the spinner's own selection callbacks.
            if (deviceIds[position] != shownDeviceId) {
                showConnections(deviceIds[position]);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
