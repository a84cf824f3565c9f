/*
 * Checks receipt printers made by EpsonHardwareRegistry against printers registered in
 * StandInPrinters at one Bluetooth address. Each test registers a printer, or none, then builds a
 * ReceiptPrinter wired to the shared callback and starts a print or a drawer action. It then calls
 * awaitResult until the callback has recorded an entry. Every callback method appends one tagged
 * string to results, so comparing the whole list checks which path finished and that no other
 * callback fired first. The static printer registry is emptied after every test.
 */
package com.selbetia.pos.epson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epson.eposprint.StandInPrinters;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpsonPrinterTest {

    private static final String ADDRESS = "00:01:90:AA:BB:CC";

    /**
     * Each callback adds one entry, so asserting a one-element list also shows that no second
     * callback was recorded before the check.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The tests read onStart2 as a finished print, onFinish as an opened drawer and onStatus as a
     * reported problem, and each gets its own text.
     */
    private final ReceiptCallback callback = new ReceiptCallback() {
        @Override
        public void onStatus(String text) {
            results.add("status: " + text);
        }

        @Override
        public void onStart2() {
            results.add("printed");
        }

        @Override
        public void onFinish() {
            results.add("drawer opened");
        }
    };

    @After
    public void clearPrinters() {
        // StandInPrinters keeps its printers statically, so without this a printer added by one
        // test would still answer at ADDRESS in the next.
        // printerThatCannotBeOpenedReportsUnableToConnect needs that address to be empty.
        StandInPrinters.clear();
    }

    /**
     * Every printer is reached over Bluetooth at ADDRESS, the address each test registers. The
     * fifth argument is false here, while the station test passes true.
     */
    private ReceiptPrinter printer(SupportedHardware model) {
        return new EpsonHardwareRegistry().createPrinter(RuntimeEnvironment.getApplication(), model.id,
                ConnectionType.Bluetooth.id, ADDRESS, false, callback);
    }

    /** Runs the printer's worker threads and the main-thread callbacks they post until one result is in. */
    private void awaitResult() throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. The loop returns without failing when time
        // runs out, so a timeout shows up as an empty list in the next assertion. It stops at the
        // first entry, so only the first callback is awaited.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            // Robolectric does not run tasks queued on the main looper by itself, so callbacks
            // posted there only reach results when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a plain text element; the FullSplit total in receiptIsPrintedAndCut uses a label and
     * a value instead of text.
     */
    private static ReceiptElement text(String text, ReceiptElement.TextAlignment alignment) {
        ReceiptElement element = new ReceiptElement();
        element.setType(ReceiptElement.ElementType.Text);
        element.setText(text);
        element.setAlignment(alignment);
        return element;
    }

    @Test
    public void receiptIsPrintedAndCut() throws Exception {
        // paper records the text, commands and jobs the printer receives, for the assertions
        // below.
        StandInPrinters.Printer paper = StandInPrinters.add(StandInPrinters.BLUETOOTH, ADDRESS);
        ReceiptElement total = new ReceiptElement();
        total.setType(ReceiptElement.ElementType.Text);
        // FullSplit puts the label at the left edge and the value at the right edge of one line.
        total.setAlignment(ReceiptElement.TextAlignment.FullSplit);
        total.setLabel("Total");
        total.setValue("$4.50");

        printer(SupportedHardware.EpsonTMT20).printSections(new ReceiptSection()
                .setItems(Arrays.asList(text("Corner Cafe", ReceiptElement.TextAlignment.Center), total))
                .setCutAfter(true));
        awaitResult();

        assertEquals(Arrays.asList("printed"), results);
        // TM-T20: 576 dots of paper over a 12-dot font A gives 48 characters a line.
        String printed = paper.getPrintedText();
        // The centered title must come out with no leading spaces, so centering is not done by
        // padding the text.
        assertTrue(printed, printed.startsWith("Corner Cafe\nTotal"));
        // Worked number: "Total" padded to 43 columns plus the 5 characters of "$4.50" fills the
        // 48-character line exactly.
        assertTrue(printed, printed.contains(String.format("%-43s%s", "Total", "$4.50")));
        // setCutAfter(true) on the single section must give exactly one cut.
        assertEquals(1, paper.count("CUT"));
    }

    @Test
    public void drawerKickSendsOnePulseAndNoPaper() throws Exception {
        StandInPrinters.Printer paper = StandInPrinters.add(StandInPrinters.BLUETOOTH, ADDRESS);

        printer(SupportedHardware.EpsonTMP60).flush();
        awaitResult();

        assertEquals(Arrays.asList("drawer opened"), results);
        // getJobs lists the jobs as lists of commands. Exactly one job holding one pulse command
        // means the drawer kick printed no text.
        assertEquals(Arrays.asList(Arrays.asList("PULSE 0 0")), paper.getJobs());
    }

    @Test
    public void stationPrinterThatComesBackOnlineIsRetriedAndPrints() throws Exception {
        StandInPrinters.Printer paper = StandInPrinters.add(StandInPrinters.BLUETOOTH, ADDRESS);
        // The printer starts offline, so the first attempts to print fail.
        paper.setOnline(false);

        // Station printers are created with retry on, as PrinterManager does for stations.
        new EpsonHardwareRegistry().createPrinter(RuntimeEnvironment.getApplication(), SupportedHardware.EpsonTMT20.id,
                ConnectionType.Bluetooth.id, ADDRESS, true, callback).printText("Kitchen ticket", true);
        // The one-second wait lets attempts run while the printer is offline. After it comes
        // online, awaitResult gives a retry about 5 seconds to succeed.
        Thread.sleep(1000);
        paper.setOnline(true);
        awaitResult();

        // Only "printed" is recorded, so the offline attempts queued no status before the print
        // succeeded.
        assertEquals(Arrays.asList("printed"), results);
        assertTrue(paper.getPrintedText(), paper.getPrintedText().contains("Kitchen ticket"));
    }

    @Test
    public void printerThatCannotBeOpenedReportsUnableToConnect() throws Exception {
        // No printer is registered at ADDRESS in this test, so opening fails and only the status
        // line is expected.
        printer(SupportedHardware.EpsonTMT88V).printText("Hello", true);
        awaitResult();

        assertEquals(Arrays.asList("status: Unable to connect"), results);
    }
}
