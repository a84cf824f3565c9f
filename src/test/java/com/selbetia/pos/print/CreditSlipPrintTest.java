/*
 * Runs a keyed card sale through checkout, with a register printer merged into the checkout data,
 * and checks both printed jobs and the uploaded tender. The merchant slip prints first. Its length
 * is kept in slipLength so that the onReceiptScreen override reads only the receipt text that
 * follows. The customer-copy prompt is declined, so exactly two jobs are cut, and dataWithPrinter
 * writes the merged data to a file and returns its path for checkout.
 */
package com.selbetia.pos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.DialogFragment;

import com.epson.eposprint.StandInPrinters;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.CheckoutJobBase;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The credit slip: a keyed card sale through checkout on a register with a printer (the checkout data with the
 * register printer of print-jobs.json and slips signed on paper) prints the merchant copy, then the sale receipt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CreditSlipPrintTest extends CheckoutJobBase {

    /**
     * Set in the test method and read by onReceiptScreen; both run on the same instance.
     */
    private StandInPrinters.Printer register;
    /**
     * Length of the slip's text, which is the offset where the receipt's text begins.
     */
    private int slipLength;

    @After
    public void clearPrinters() {
        // Removes the printer this test added, as the test is not a PrintJobs subclass and has no
        // other cleanup.
        StandInPrinters.clear();
    }

    @Test
    public void aKeyedCardSalePrintsItsCreditSlipAndReceipt() throws Exception {
        // Registered under "localhost", the address PrintJobs gives the register printer of
        // print-jobs.json.
        register = StandInPrinters.add(StandInPrinters.TCP, "localhost");
        CheckoutMainActivity checkout = checkout("slip", dataWithPrinter());
        JobRun.click(checkout.findViewById(R.id.btn_manual_entry));
        keyCard(checkout, "4111111111111111");
        JobRun.click(checkout.findViewById(R.id.btn_next));

        String slip = PrintJobs.awaitPrinted(register);
        // Kept before any other job prints, so the receipt check can skip exactly the slip.
        slipLength = slip.length();
        PrintJobs.assertPrinted(slip, "Card Type: Card *1111", "Entry: Manual", "AMOUNT $6.50", "*** Merchant Copy ***");
        // The slip shows only the masked card, so the first six digits of the keyed number must
        // appear nowhere in it.
        assertFalse("only the last four digits are printed\n" + slip, slip.contains("411111"));
        JobRun.await("the customer copy is offered", () -> checkout.getSupportFragmentManager().findFragmentByTag("general_alert") != null);
        DialogFragment customerCopy = (DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("general_alert");
        snap(customerCopy.getDialog().getWindow().getDecorView(), "slip-8-customer-copy");
        // Declining the customer copy keeps the printer at one job before the receipt.
        JobRun.click(customerCopy.getDialog().findViewById(R.id.btn_negative));
        finishWithReceipt(checkout, "slip");
        // The upload keeps the first six and last four digits of the 16-digit number and masks the
        // middle six.
        assertEquals("411111******1111", uploaded().getAsJsonArray("Tenders").get(0).getAsJsonObject().get("RedactedInfo").getAsString());
    }

    @Override
    protected void onReceiptScreen(CheckoutReceiptActivity receipt) throws Exception {
        JobRun.click(receipt.findViewById(R.id.btn_print));
        // The slip was cut once, so the receipt is done at the second cut.
        JobRun.await("the sale receipt is printed", () -> register.count("CUT") == 2);
        PrintJobs.assertPrinted(register.getPrintedText().substring(slipLength), "Manual Item 2.50", "Manual Item 4.00", "Total 6.50",
                "Card *1111 6.50", "Thank you");
        // No further job, such as a customer copy, was printed.
        assertEquals(2, register.count("CUT"));
    }

    /** The checkout data with print-jobs.json's register printer, and the slip signed on paper (no on-screen signature). */
    private static String dataWithPrinter() throws Exception {
        // The data is changed only in memory; the file it was read from is left as it is.
        JsonObject data = read(DATA);
        JsonObject get = data.getAsJsonObject("get");
        // Removing this flag turns off the on-screen signature for this location.
        get.getAsJsonObject("v1/accounts/1/locations/10").remove("AllowSignOnScreen");
        // The location's supported hardware is taken whole from print-jobs.json, so the location
        // accepts the register printer added below.
        get.getAsJsonObject("v1/accounts/1/locations/10").add("SupportedHardwareIds",
                read("src/test/resources/jobdata/print-jobs.json").getAsJsonObject("get").getAsJsonObject("v1/accounts/1/locations/10").get("SupportedHardwareIds"));
        // Appends print-jobs.json's first register hardware entry to register 100's hardware list.
        get.getAsJsonObject("v1/registers/100/hardware").getAsJsonArray("RegisterHardware").add(
                read("src/test/resources/jobdata/print-jobs.json").getAsJsonObject("get").getAsJsonObject("v1/registers/100/hardware").getAsJsonArray("RegisterHardware").get(0));
        // Written under target, a fresh copy on every run, and its path is what checkout loads.
        Path out = Paths.get("target", "credit-slip.json");
        Files.write(out, data.toString().getBytes(StandardCharsets.UTF_8));
        return out.toString();
    }

    private static JsonObject read(String file) throws Exception {
        // Reads the whole file as UTF-8 and expects a JSON object at the top level.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
