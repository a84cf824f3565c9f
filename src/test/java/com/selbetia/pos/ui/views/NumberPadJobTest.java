/*
 * Signs in against backend data from stubs/backend/data.json, started before and stopped after
 * each test, and types on two real screens with the shared press helper. The framework launches no
 * activities here: each started intent is read off the Robolectric shadow and opened with
 * JobRun.open. The counter's result is passed back to the count-drawer screen by hand. Open Batch
 * enters an amount in cents from the right, while the cash counter's quantity is a plain whole
 * count.
 */
package com.selbetia.pos.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import com.selbetia.pos.ui.activity.CountDrawerActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.OpenBatchActivity;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

/**
 * Del and 00 on number pads of both key-code conventions: Open Batch (13 clear, 14 delete, 15 double zero), reached
 * from the home screen's Orders button, and the end-of-day cash counter (10 double zero, 11 delete, 12 enter),
 * reached from the count-drawer screen's cash counter button. Screens go to target/pads-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NumberPadJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("stubs/backend/data.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    @Test
    public void delAndDoubleZeroEditTheAmountOnOpenBatchAndOnTheCashCounter() throws Exception {
        LaunchActivity home = run.signIn("pads");
        // Orders is found by its visible text. The clickable container sits under the label's
        // parent, so the click goes there.
        View ordersLabel = JobRun.find(home.getWindow().getDecorView(), "Orders");
        JobRun.click(((View) ordersLabel.getParent()).findViewById(R.id.container));
        // Home starts Open Batch for a result; the intent is taken from the shadow and checked to
        // name OpenBatchActivity before it is opened.
        ShadowActivity.IntentForResult toOpenBatch = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OpenBatchActivity.class.getName(), toOpenBatch.intent.getComponent().getClassName());
        OpenBatchActivity openBatch = JobRun.open(OpenBatchActivity.class, toOpenBatch.intent);
        TextView startingCash = openBatch.findViewById(R.id.starting_cash);
        View pad = openBatch.findViewById(R.id.keypad);
        // Digits enter as cents from the right: 1, 5, 0, 0, 0 make 15000 cents, shown as $150.00.
        press(pad, R.id.number_pad_1, R.id.number_pad_5, R.id.number_pad_0, R.id.number_pad_0, R.id.number_pad_0);
        assertEquals("$150.00", startingCash.getText().toString());
        // Dropping the last digit turns 15000 cents into 1500 cents, $15.00.
        press(pad, R.id.number_pad_delete);
        assertEquals("Del takes the last digit off", "$15.00", startingCash.getText().toString());
        // 00 multiplies by 100: 1500 cents become 150000 cents, shown with a thousands separator.
        press(pad, R.id.number_pad_double_zero);
        assertEquals("00 adds two zeros", "$1,500.00", startingCash.getText().toString());
        JobRun.screenshot(openBatch, "pads-1-open-batch");
        JobRun.click(openBatch.findViewById(R.id.btn_open_batch));
        assertEquals(Activity.RESULT_OK, shadowOf(openBatch).getResultCode());
        // The open batch keeps the last amount shown, 1500.00. compareTo ignores the scale.
        assertEquals(0, new BigDecimal("1500.00").compareTo(BatchManager.getOpenBatch().getStartingCash()));

        // The count-drawer screen as end of day opens it, with cash to count.
        Intent countIntent = new Intent(home, CountDrawerActivity.class).putExtra("end_of_day_needs_cash_deposit", true);
        // The home activity serves only as the intent's context; the count-drawer screen is opened
        // directly with the extra.
        CountDrawerActivity countDrawer = JobRun.open(CountDrawerActivity.class, countIntent);
        JobRun.click(countDrawer.findViewById(R.id.btn_manual_cash_counter));
        ShadowActivity.IntentForResult toCounter = shadowOf(countDrawer).getNextStartedActivityForResult();
        CashCounterActivity counter = JobRun.open(CashCounterActivity.class, toCounter.intent);
        TextView quantity = counter.findViewById(R.id.quantity_value);
        pad = counter.findViewById(R.id.keypad);
        // Here the quantity is a whole count: 1 and 2 make 12, and Del leaves 1.
        press(pad, R.id.number_pad_1, R.id.number_pad_2, R.id.number_pad_delete);
        assertEquals("Del takes the last digit off", "1", quantity.getText().toString());
        // 00 appends two zeros to the count, turning 1 into 100.
        press(pad, R.id.number_pad_double_zero);
        assertEquals("00 adds two zeros", "100", quantity.getText().toString());
        JobRun.screenshot(counter, "pads-2-cash-counter");
        press(pad, R.id.number_pad_enter);
        JobRun.click(counter.findViewById(R.id.btn_save));
        // The counter's result code and intent are passed to the count-drawer screen by hand,
        // since Robolectric delivers no result itself.
        shadowOf(countDrawer).receiveResult(toCounter.intent, shadowOf(counter).getResultCode(), shadowOf(counter).getResultIntent());
        // The count of 100 is read as pennies: 100 × $0.01 = $1.00.
        assertEquals("100 pennies counted", "$1.00", ((TextView) countDrawer.findViewById(R.id.amount)).getText().toString());
        JobRun.screenshot(countDrawer, "pads-3-count-drawer");
    }

    /**
     * Clicks each key id in order, looking it up inside the given pad so that a key with the same
     * id elsewhere on the screen is not hit.
     */
    private static void press(View pad, int... keys) {
        for (int key : keys) {
            JobRun.click(pad.findViewById(key));
        }
    }
}
