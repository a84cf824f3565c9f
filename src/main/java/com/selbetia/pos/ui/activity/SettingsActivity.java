package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.ui.dialog.DeviceTestDialogFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

/**
 * Register hardware settings: runs the device tests (register printer, cash drawer, payment
 * terminal, scanner) on the hardware saved in the preferences. A test is offered only for a
 * device that is set up.
 */
public class SettingsActivity extends BaseSessionActivity implements View.OnClickListener {

    public static final String TAG = SettingsActivity.class.getName();

    private View printerTestButton;
    private View drawerTestButton;
    private View terminalTestButton;
    private View scannerTestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.setTitle(getString(R.string.settings_title));
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        printerTestButton = findViewById(R.id.btn_test_printer);
        drawerTestButton = findViewById(R.id.btn_test_cash_drawer);
        terminalTestButton = findViewById(R.id.btn_test_terminal);
        scannerTestButton = findViewById(R.id.btn_test_scanner);
        printerTestButton.setOnClickListener(this);
        drawerTestButton.setOnClickListener(this);
        terminalTestButton.setOnClickListener(this);
        scannerTestButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hardware may have changed on another screen, so what can be tested is read again.
        boolean hasPrinter = PrinterManager.hasRegisterPrinter();
        boolean hasTerminal = PaymentTerminalHelper.hasTerminalDevice();
        printerTestButton.setVisibility(hasPrinter ? View.VISIBLE : View.GONE);
        drawerTestButton.setVisibility(hasPrinter || hasTerminal ? View.VISIBLE : View.GONE);
        terminalTestButton.setVisibility(hasTerminal ? View.VISIBLE : View.GONE);
        scannerTestButton.setVisibility(PrefHelper.getInt("scanner_device_id", -1) != -1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        DeviceTestDialogFragment test = DeviceTestDialogFragment.newInstance();
        if (v == printerTestButton) {
            initPrinterTest(test, false);
        } else if (v == drawerTestButton) {
            // The drawer hangs on the terminal when the terminal has it enabled, else on the
            // register printer.
            if (PaymentTerminalHelper.hasTerminalDevice() && PrefHelper.getBoolean2("terminal_cashdrawer_enable", false)) {
                initTerminalTest(test, true);
            } else {
                initPrinterTest(test, true);
            }
        } else if (v == terminalTestButton) {
            initTerminalTest(test, false);
        } else if (v == scannerTestButton) {
            test.initScanner(this, PrefHelper.getInt("scanner_device_id", -1),
                    PrefHelper.getInt("scanner_connection_type_id", -1),
                    PrefHelper.getString("scanner_address", "0"));
        } else {
            return;
        }
        test.show(getSupportFragmentManager(), DeviceTestDialogFragment.TAG);
    }

    private void initPrinterTest(DeviceTestDialogFragment test, boolean cashDrawerTest) {
        // Station -1 is the register printer.
        test.initPrinter(this, PrefHelper.getInt(PrinterManager.printerDeviceIdKey(-1), -1),
                PrefHelper.getInt(PrinterManager.printerConnectionTypeIdKey(-1), -1),
                PrefHelper.getString(PrinterManager.printerAddressKey(-1), "0"),
                getString(R.string.settings_printer_test_label), cashDrawerTest);
    }

    private void initTerminalTest(DeviceTestDialogFragment test, boolean cashDrawerTest) {
        int deviceId = PaymentTerminalHelper.getTerminalDeviceId();
        int connectionTypeId = PrefHelper.getInt("terminal_connection_type_id", -1);
        test.initTerminal(this, deviceId, connectionTypeId, PrefHelper.getString("terminal_host", "0"),
                PrefHelper.getInt("terminal_port", PaymentTerminalHelper.getDefaultPort(deviceId, connectionTypeId)),
                cashDrawerTest);
    }
}
