/*
 * Sets up register hardware from home through More and Register Settings. One test finds a
 * Bluetooth printer, prints a test page, pulses the drawer and saves the printer to preferences
 * and to the register's hardware on the back end. The other pairs a card reader, tests it, saves
 * it, and then takes a two-item card sale on it through checkout and the receipt screen. That sale
 * is checked in the reader's local SQLite store and in the uploaded transaction group. Bluetooth
 * discovery is simulated by sending ACTION_FOUND while the adapter is discovering. Shared helpers
 * find labelled buttons, the dialog that is showing, and spinner positions.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.epson.eposprint.StandInPrinters;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.constants.enums.MenuButton;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.receipt.PrefHelper;
import com.tmobile.pospro.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Register hardware from the home screen, More → Register Settings: the register printer found by a Bluetooth
 * search among the printer stand-in's printers, tested (a test page, a drawer pulse) and saved to the preferences
 * and the register's hardware on the back-end stand-in; then a reader paired on the simulated card reader, tested,
 * and a card sale taken on it from the register's checkout (the ProPay path), kept and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HardwareSettingsJobTest {

    /**
     * The printer's Bluetooth address is used both to register the printer and to find it, and it
     * must be the address saved in the end.
     */
    private static final String PRINTER = "64:EB:8C:00:00:01";
    /**
     * The reader's address is announced during discovery and later expected as the saved terminal
     * host.
     */
    private static final String READER = "00:11:22:33:44:55";

    private JobRun run;

    /**
     * run is null when a test fails before creating it. Printers added with StandInPrinters.add
     * are cleared so the next test starts with none.
     */
    @After
    public void stopBackend() {
        if (run != null) {
            run.stop();
        }
        StandInPrinters.clear();
    }

    @Test
    public void setsUpAndTestsTheRegisterPrinter() throws Exception {
        // Each test builds its own JobRun instead of using a @Before, because the reader test
        // needs a different data file.
        run = new JobRun("stubs/backend/data.json");
        StandInPrinters.Printer printer = StandInPrinters.add(StandInPrinters.BLUETOOTH, PRINTER);
        // Enables the default adapter before any search is started.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LaunchActivity home = run.signIn("hardware");
        SettingsActivity settings = openSettings(home);
        JobRun.screenshot(settings, "hardware-5-settings");

        View row = settings.findViewById(R.id.row_register_printer);
        Spinner model = row.findViewById(R.id.spinner_device);
        // position throws when the model is not offered, so an unavailable model fails here
        // instead of silently keeping the default.
        model.setSelection(position(model, "Epson TM-T20II"));
        // Idles after choosing the model, so the row can react to it before the connection spinner
        // is set.
        JobRun.idle();
        Spinner connection = row.findViewById(R.id.spinner_connection);
        connection.setSelection(position(connection, "Bluetooth"));

        // The search finds the printer among the devices the Bluetooth adapter discovers.
        JobRun.click(row.findViewById(R.id.btn_search));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The found-device broadcast is sent only once discovery is running. Cancelling discovery
        // afterwards ends the search with the one device announced.
        JobRun.await("the search starts", adapter::isDiscovering);
        BluetoothDevice found = adapter.getRemoteDevice(PRINTER);
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        adapter.cancelDiscovery();
        DialogFragment search = dialog(settings);
        ListView devices = search.getDialog().findViewById(R.id.device_list);
        // Exactly one entry is expected, namely the printer announced at PRINTER.
        JobRun.await("the printer is listed", () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        GiftCardManagementJobTest.screenshot(search, "hardware-6-search");
        // A row view is built from the adapter for position 0 and clicked, which fills in the
        // row's address field.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals(PRINTER, ((TextView) row.findViewById(R.id.edit_address)).getText().toString());

        JobRun.click(row.findViewById(R.id.btn_test));
        DialogFragment test = dialog(settings);
        // The test page counts as printed once the printer's text contains the Register Printer
        // heading.
        JobRun.await("the test page is printed", () -> printer.getPrintedText().contains("Register Printer"));
        awaitShown("the test reports", settings, settings.getString(R.string.settings_printers_test_complete));
        GiftCardManagementJobTest.screenshot(test, "hardware-7-test");
        JobRun.click(test.getDialog().findViewById(R.id.btn_cancel));

        // The cash drawer hangs on the register printer: its test is a drawer pulse.
        JobRun.click(settings.findViewById(R.id.btn_test_cash_drawer));
        // Exactly one PULSE is expected; a second one would mean the drawer was opened twice.
        JobRun.await("the drawer is pulsed", () -> printer.count("PULSE") == 1);
        awaitShown("the drawer test reports", settings, settings.getString(R.string.settings_cashdrawer_test_complete));
        JobRun.click(dialog(settings).getDialog().findViewById(R.id.btn_cancel));

        JobRun.click(settings.findViewById(R.id.btn_save));
        assertTrue(PrinterManager.hasRegisterPrinter());
        // Save writes the model id and the address under the keys PrinterManager builds for index
        // -1.
        assertEquals(20, PrefHelper.getInt(PrinterManager.printerDeviceIdKey(-1), -1));
        assertEquals(PRINTER, PrefHelper.getString(PrinterManager.printerAddressKey(-1), null));
        // The hardware is sent asynchronously after Save, so the test waits for exactly one kept
        // request before reading it.
        JobRun.await("the hardware reaches the server", () -> run.backend.getKept("v1/registers/100/hardware").size() == 1);
        JsonObject sent = run.backend.getKept("v1/registers/100/hardware").get(0).getAsJsonObject()
                .getAsJsonArray("RegisterHardware").get(0).getAsJsonObject();
        assertEquals(100006, sent.get("HardwareTypeId").getAsInt());
        assertEquals(PRINTER, sent.get("Address").getAsString());
    }

    @Test
    public void pairsAReaderAndTakesATerminalCardSale() throws Exception {
        // The reader test runs on a copy of the data that carries gateway credentials and payment
        // and receipt types.
        run = new JobRun(withGatewayCredentials());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LaunchActivity home = run.signIn("terminal");
        SettingsActivity settings = openSettings(home);

        View row = settings.findViewById(R.id.row_terminal);
        Spinner model = row.findViewById(R.id.spinner_device);
        // The model is chosen by its display name from SupportedHardware, so this keeps working if
        // the list order changes.
        model.setSelection(position(model, SupportedHardware.RoamMoby3000ProPay.displayName));
        JobRun.idle();
        JobRun.click(row.findViewById(R.id.btn_search));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        JobRun.await("the search starts", adapter::isDiscovering);
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(READER)));
        adapter.cancelDiscovery();
        ListView devices = dialog(settings).getDialog().findViewById(R.id.device_list);
        JobRun.await("the reader is listed", () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        // The harmless mistake: a test before pairing finds the reader not set up.
        JobRun.click(row.findViewById(R.id.btn_test));
        // awaitShown adds what the screen actually shows to the failure, which makes a wrong
        // message easy to see.
        awaitShown("the reader is not set up yet", settings, settings.getString(R.string.settings_terminal_test_notsetup));
        JobRun.click(dialog(settings).getDialog().findViewById(R.id.btn_cancel));

        JobRun.click(row.findViewById(R.id.btn_pair));
        DialogFragment pairing = dialog(settings);
        awaitShown("the reader is paired", settings, settings.getString(R.string.settings_terminal_setup_success));
        GiftCardManagementJobTest.screenshot(pairing, "terminal-6-paired");
        // Pairing reads the reader's serial number and stores it in preferences before Save is
        // tapped.
        assertEquals("SIM0000000000000001", PrefHelper.getString("terminal_serial_number", null));
        JobRun.click(pairing.getDialog().findViewById(R.id.btn_cancel));

        JobRun.click(row.findViewById(R.id.btn_test));
        DialogFragment test = dialog(settings);
        awaitShown("the reader answers the test", settings, settings.getString(R.string.settings_terminal_test_success));
        GiftCardManagementJobTest.screenshot(test, "terminal-7-test");
        JobRun.click(test.getDialog().findViewById(R.id.btn_cancel));

        JobRun.click(settings.findViewById(R.id.btn_save));
        JobRun.screenshot(settings, "terminal-8-settings");
        assertEquals(SupportedHardware.RoamMoby3000ProPay.id, PaymentTerminalHelper.getTerminalDeviceId());
        assertEquals(READER, PrefHelper.getString("terminal_host", null));
        // Pairing saved the terminal first; Save sends it again with the serial number the pairing read.
        JobRun.await("the terminal reaches the server", () -> run.backend.getKept("v1/registers/100/hardware").size() == 2);
        JsonObject terminal = run.backend.getKept("v1/registers/100/hardware").get(1).getAsJsonObject()
                .getAsJsonArray("RegisterHardware").get(0).getAsJsonObject();
        assertEquals(100005, terminal.get("HardwareTypeId").getAsInt());
        assertEquals("SIM0000000000000001", terminal.get("SerialNumber").getAsString());
        // Settings is finished so that home is the screen the sale starts from.
        settings.finish();

        // A sale of two items, paid by card on the paired reader.
        JobRun.click(labelled(home.findViewById(R.id.grid_launch_buttons), home.getString(LaunchButton.Orders.labelResource)));
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        // The batch is opened without typing any starting cash.
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
        // Two manual items on the register's pad, then its Check Out button.
        for (String price : new String[]{"250", "400"}) {
            for (char digit : price.toCharArray()) {
                RegisterScreens.tap(register, String.valueOf(digit));
            }
            RegisterScreens.tap(register, "Enter");
        }
        JobRun.click(register.findViewById(R.id.current_btn_checkout_lite));
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, JobRun.awaitStart(register, CheckoutMainActivity.class));
        JobRun.screenshot(checkout, "terminal-9-checkout");
        RegisterScreens.tap(checkout, "Credit");
        // Four seconds of main-looper time are let pass before Enter, the same wait the gift-card
        // checkout uses because Pay accepts a tap at most every four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        JobRun.click(checkout.findViewById(R.id.btn_enter));
        // The dialog showing after Enter is the reader's sale dialog, which is captured before the
        // receipt screen starts.
        DialogFragment sale = dialog(checkout);
        GiftCardManagementJobTest.screenshot(sale, "terminal-10-reader");
        Intent toReceipt = JobRun.awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity receipt = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        JobRun.screenshot(receipt, "terminal-11-receipt");
        RegisterScreens.tap(receipt, "Complete Order");
        // Handing the receipt's result back to checkout is what completes the order and leads to
        // the upload awaited below.
        shadowOf(checkout).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());

        // The reader's card was approved on the ProPay path (offline, kept in its store) and the sale uploaded.
        try (SQLiteDatabase store = SQLiteDatabase.openDatabase(run.app.getDatabasePath("TransactionHistory"
                + ProPayDatabaseManager.getInstance().getUserId() + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor sales = store.rawQuery("SELECT Amount, CardHolderName FROM TransactionEvents", null)) {
            // moveToFirst returns false when the table has no rows, so an empty store fails with
            // this message.
            assertTrue("the ProPay store keeps the sale", sales.moveToFirst());
            // The store keeps the amount in cents: the $6.50 sale is stored as 650.
            assertEquals(650, sales.getInt(0));
            assertEquals("TEST/CARD", sales.getString(1));
        }
        JobRun.await("the sale is uploaded", () -> run.backend.getKept("v3/transactiongroup/upload").size() == 1);
        JsonObject tender = run.backend.getKept("v3/transactiongroup/upload").get(0).getAsJsonObject()
                .getAsJsonArray("Transactions").get(0).getAsJsonObject().getAsJsonArray("Tenders").get(0).getAsJsonObject();
        assertTrue(tender.get("IsTerminalCapture").getAsBoolean());
        assertEquals(6.5, tender.get("TotalAmount").getAsDouble(), 0);
        assertEquals("476173******0010", tender.get("RedactedInfo").getAsString());
        assertTrue("the terminal's approval: " + tender.get("GatewayAuthResponse"), tender.get("GatewayAuthResponse").getAsString().startsWith("Approved"));
        // The gateway's sale path must have kept no requests, because the terminal already
        // captured the card.
        assertEquals("the terminal's approval is not charged again at the gateway", 0, run.backend.getKept("v3/gateway/sale").size());
    }

    /** The stand-in's data with the location's gateway credentials, which a terminal sale needs. */
    private static String withGatewayCredentials() throws Exception {
        // Reads the shared data file and changes the copy in memory. Each getAsJsonObject path has
        // to exist in that file.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject credentials = new JsonObject();
        credentials.addProperty("Username", "merchant1");
        credentials.addProperty("Password", "secret");
        credentials.addProperty("PIN", "1234");
        JsonArray paymentTypes = new JsonArray();
        paymentTypes.add(100000);
        paymentTypes.add(100002);
        JsonObject location = data.getAsJsonObject("get").getAsJsonObject("v1/accounts/1/locations/10");
        location.add("PaymentTypes", paymentTypes);
        location.add("ReceiptTypes", JsonParser.parseString("[100000, 100001]"));
        // The credentials go under the provider's Data field, which is where the terminal sale
        // reads them from in this data.
        data.getAsJsonObject("get").getAsJsonObject("v2/locations/10/provider").add("Data", credentials);
        Path file = Paths.get("target/terminal-reader-data.json");
        // The file is written under target and overwritten on each run; its path is what JobRun is
        // given.
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /** Waits for the screen (or its dialog) to show the text, and tells what it shows when it never does. */
    static void awaitShown(String what, android.support.v4.app.FragmentActivity screen, String text) throws InterruptedException {
        // JobRun.await is expected to fail with an AssertionError on timeout. It is rethrown with
        // the screen's text added, and other exceptions pass through unchanged.
        try {
            JobRun.await(what, () -> JobRun.shown(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows: " + JobRun.shown(screen));
        }
    }

    /**
     * Opens More on home, then Register Settings in its dialog. Returns only once Save is enabled,
     * so callers never tap a disabled Save.
     */
    static SettingsActivity openSettings(LaunchActivity home) throws Exception {
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        JobRun.click(labelled(buttons, home.getString(LaunchButton.More.labelResource)));
        DialogFragment more = dialog(home);
        JobRun.click(labelled((ViewGroup) more.getDialog().getWindow().getDecorView(), home.getString(MenuButton.RegisterSettings.labelResource)));
        SettingsActivity settings = JobRun.open(SettingsActivity.class, JobRun.awaitStart(home, SettingsActivity.class));
        JobRun.await("the server's copy is read", () -> settings.findViewById(R.id.btn_save).isEnabled());
        return settings;
    }

    /** The tappable container of the item whose label reads the text. */
    private static View labelled(ViewGroup parent, String text) {
        // Searches depth first and returns the first child, in child order, whose subtree has a
        // label with the exact text and a container. Returns null when nothing matches, and
        // callers then click null.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            TextView label = child.findViewById(R.id.label);
            if (label != null && label.getText().toString().equals(text) && child.findViewById(R.id.container) != null) {
                return child.findViewById(R.id.container);
            }
            if (child instanceof ViewGroup) {
                View inner = labelled((ViewGroup) child, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Idles first so that dialogs shown asynchronously are attached. Of the dialog fragments whose
     * dialog exists, the last one in the manager's list is returned, and the assertion fails when
     * there is none.
     */
    static DialogFragment dialog(android.support.v4.app.FragmentActivity activity) {
        JobRun.idle();
        DialogFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                shown = (DialogFragment) fragment;
            }
        }
        assertNotNull("a dialog is shown", shown);
        return shown;
    }

    static int position(Spinner spinner, String item) {
        // Compares with item.equals, so only adapter items that are Strings equal to the text can
        // match.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(item + " is not offered");
    }
}
