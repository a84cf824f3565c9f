package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.awaitStart;
import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.open;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.CheckoutFinishAction;
import com.selbetia.pos.ui.activity.CheckoutBaseActivity;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.OpenBatchActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.tmobile.pospro.R;

import org.junit.After;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/** Checkout: the steps of the checkout job tests (one test class per tender path, each in its own JVM). */
public abstract class CheckoutJobBase {

    protected static final String DATA = "src/test/resources/jobdata/checkout.json";

    protected JobRun run;
    private RegisterMainActivity register;
    private Intent toCheckout;

    /** The checkout data file with location settings changed (name, value, ...), written to target/. */
    protected static String dataWith(Object... settings) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 0; i < settings.length; i += 2) {
            data.getAsJsonObject("get").getAsJsonObject("v1/accounts/1/locations/10").add((String) settings[i], new Gson().toJsonTree(settings[i + 1]));
        }
        Path out = Paths.get("target", "checkout-" + settings[0] + ".json");
        Files.write(out, data.toString().getBytes(StandardCharsets.UTF_8));
        return out.toString();
    }

    @After
    public void stopBackend() {
        if (run != null) {
            run.stop();
        }
    }

    protected static void keyCard(Activity screen, String number) {
        ((TextView) screen.findViewById(R.id.card_number)).setText(number);
        ((TextView) screen.findViewById(R.id.expiration_month_edit_text)).setText("12");
        ((TextView) screen.findViewById(R.id.expiration_year_edit_text)).setText("30");
        ((TextView) screen.findViewById(R.id.cvv)).setText("123");
    }

    /** The one transaction the stand-in received. */
    protected JsonObject uploaded() {
        JsonArray groups = run.backend.getKept("v3/transactiongroup/upload");
        return groups.get(groups.size() - 1).getAsJsonObject().getAsJsonArray("Transactions").get(0).getAsJsonObject();
    }

    /** Signs in, opens the batch from Orders, rings up $2.50 + $4.00 on the register and taps its Check Out. */
    protected CheckoutMainActivity checkout(String prefix) throws Exception {
        return checkout(prefix, DATA);
    }

    protected CheckoutMainActivity checkout(String prefix, String dataFile) throws Exception {
        run = new JobRun(dataFile);
        LaunchActivity home = run.signIn(prefix);
        click(withText(home.findViewById(R.id.grid_launch_buttons), "Orders"));
        Intent toBatch = awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = open(OpenBatchActivity.class, toBatch);
        click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        register = open(RegisterMainActivity.class, awaitStart(home, RegisterMainActivity.class));
        // Two manual items on the register's pad, then its Check Out button.
        for (String price : new String[]{"250", "400"}) {
            settle(register);
            for (char digit : price.toCharArray()) {
                withText(register.findViewById(R.id.manual_entry_keypad), String.valueOf(digit)).performClick();
            }
            click(withText(register.findViewById(R.id.manual_entry_keypad), "Enter"));
        }
        settle(register);
        screenshot(register, prefix + "-5-register");
        assertEquals("$6.50", ((TextView) register.findViewById(R.id.receipt_total_amount)).getText().toString());
        click(register.findViewById(R.id.current_btn_checkout_lite));
        toCheckout = awaitStart(register, CheckoutMainActivity.class);
        CheckoutMainActivity checkout = open(CheckoutMainActivity.class, toCheckout);
        JobRun.await("custom tenders", () -> JobRun.find(checkout.getWindow().getDecorView(), "Voucher") != null);
        screenshot(checkout, prefix + "-6-checkout");
        return checkout;
    }

    /** A second of frames drawn, as a device draws them (a ViewPager moves between pages only while it is drawn). */
    protected static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** Writes a dialog's window as a user sees it to target/NAME.png. */
    protected static void snap(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Pay: the button takes a tap at most every four seconds. */
    protected static void pay(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(screen.findViewById(R.id.btn_enter));
    }

    /** Keys digits on the checkout's number pad, after clearing the amount. */
    protected static void key(Activity screen, String digits) {
        ((TextView) screen.findViewById(R.id.amount)).setText("");
        for (char digit : digits.toCharArray()) {
            withText(screen.findViewById(R.id.payment_method_keypad), String.valueOf(digit)).performClick();
        }
    }

    /** The receipt screen comes up once the balance is paid; Done completes the sale. */
    protected CheckoutReceiptActivity finishWithReceipt(CheckoutMainActivity checkout, String prefix) throws Exception {
        Intent toReceipt = awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity receipt = open(CheckoutReceiptActivity.class, toReceipt);
        screenshot(receipt, prefix + "-9-receipt");
        onReceiptScreen(receipt);
        click(withText(receipt.getWindow().getDecorView(), "Complete Order"));
        shadowOf(checkout).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        assertTrue("checkout closes", checkout.isFinishing());
        assertEquals(CheckoutFinishAction.ResetShowOrderComplete,
                shadowOf(checkout).getResultIntent().getSerializableExtra(CheckoutBaseActivity.EXTRA_CHECKOUT_FINISH_ACTION));
        JobRun.await("the sale is uploaded", () -> run.backend.getKept("v3/transactiongroup/upload").size() > 0);
        if (register != null) {
            shadowOf(register).receiveResult(toCheckout, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
            assertEquals("the register comes back empty", 0, PrimaryCartManager.getPrimaryCart().getItems().size());
        }
        return receipt;
    }

    /** What a test does on the receipt screen before Done. */
    protected void onReceiptScreen(CheckoutReceiptActivity receipt) throws Exception {
    }

    /** The view that takes the tap for the text: itself, or the nearest one with a listener around it. */
    protected static View withText(View root, String text) {
        View found = JobRun.find(root, text);
        assertNotNull("a view shows " + text, found);
        while (!found.hasOnClickListeners() && found.getParent() instanceof ViewGroup) {
            View listening = listening((ViewGroup) found.getParent());
            found = listening != null ? listening : (View) found.getParent();
        }
        return found;
    }

    private static View listening(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

}
