package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.epson.eposprint.StandInPrinters;
import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.constants.enums.MenuButton;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.receipt.PrefHelper;
import com.tmobile.pospro.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Register hardware from the home screen: More → Register Settings, set up the register printer found by a
 * Bluetooth search among the printer stand-in's printers, test it, save it to the preferences and the
 * register's hardware on the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HardwareSettingsJobTest {

    private static final String PRINTER = "64:EB:8C:00:00:01";

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("stubs/backend/data.json");
    }

    @After
    public void stopBackend() {
        run.stop();
        StandInPrinters.clear();
    }

    @Test
    public void setsUpAndTestsTheRegisterPrinter() throws Exception {
        StandInPrinters.Printer printer = StandInPrinters.add(StandInPrinters.BLUETOOTH, PRINTER);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LaunchActivity home = run.signIn("hardware");
        SettingsActivity settings = openSettings(home);
        JobRun.screenshot(settings, "hardware-5-settings");

        View row = settings.findViewById(R.id.row_register_printer);
        Spinner model = row.findViewById(R.id.spinner_device);
        model.setSelection(position(model, "Epson TM-T20II"));
        JobRun.idle();
        Spinner connection = row.findViewById(R.id.spinner_connection);
        connection.setSelection(position(connection, "Bluetooth"));

        // The search finds the printer among the devices the Bluetooth adapter discovers.
        JobRun.click(row.findViewById(R.id.btn_search));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        JobRun.await("the search starts", adapter::isDiscovering);
        BluetoothDevice found = adapter.getRemoteDevice(PRINTER);
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        adapter.cancelDiscovery();
        DialogFragment search = dialog(settings);
        ListView devices = search.getDialog().findViewById(R.id.device_list);
        JobRun.await("the printer is listed", () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        screenshot(search, "hardware-6-search");
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals(PRINTER, ((TextView) row.findViewById(R.id.edit_address)).getText().toString());

        JobRun.click(row.findViewById(R.id.btn_test));
        DialogFragment test = dialog(settings);
        JobRun.await("the test page is printed", () -> printer.getPrintedText().contains("Register Printer"));
        JobRun.await("the test reports", () -> JobRun.shown(settings).contains(settings.getString(R.string.settings_printers_test_complete)));
        screenshot(test, "hardware-7-test");
        test.dismiss();

        JobRun.click(settings.findViewById(R.id.btn_save));
        assertTrue(PrinterManager.hasRegisterPrinter());
        assertEquals(20, PrefHelper.getInt(PrinterManager.printerDeviceIdKey(-1), -1));
        assertEquals(PRINTER, PrefHelper.getString(PrinterManager.printerAddressKey(-1), null));
        JobRun.await("the hardware reaches the server", () -> run.backend.getKept("v1/registers/100/hardware").size() == 1);
        JsonObject sent = run.backend.getKept("v1/registers/100/hardware").get(0).getAsJsonObject()
                .getAsJsonArray("RegisterHardware").get(0).getAsJsonObject();
        assertEquals(100006, sent.get("HardwareTypeId").getAsInt());
        assertEquals(PRINTER, sent.get("Address").getAsString());
    }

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

    /** Writes the dialog's window as a user sees it to target/NAME.png. */
    static void screenshot(DialogFragment dialog, String name) throws Exception {
        JobRun.idle();
        View root = dialog.getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(item + " is not offered");
    }
}
