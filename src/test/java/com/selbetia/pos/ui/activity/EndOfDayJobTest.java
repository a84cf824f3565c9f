/*
 * Drives an end-of-day close through the screens: after a cash sale and a tip paid out from the
 * management screen, the drawer is counted twice, and the short amount and the batch-close request
 * body are checked. The first count runs with auto-rotate off only to check the count screen's
 * total; it is finished and never reported back. Robolectric does not launch activities started
 * for a result, so each one is opened by hand from the recorded intent, driven, and its result
 * handed back with receiveResult. The counter reports to the count screen and the count screen
 * reports to management, and totals move up only in that order. The helpers tap keypad keys in the
 * order given and climb from a label to its clickable row.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.receipt.BatchManager;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * End of day after a cash sale and a paid tip: Management's Cash Drawer pays a tip with its reason, End of Day
 * counts the drawer through CountDrawerActivity and CashCounterActivity, shows over/short and closes the batch
 * (v3/batch/close, with the tip's reason and the cash deposit).
 */
public class EndOfDayJobTest extends ManagementScreens {

    @Test
    public void thePaidTipKeepsItsReasonAndTheCountedDrawerClosesTheBatch() throws Exception {
        LaunchActivity home = run.signIn("eod");
        // A cash sale of a $4.50 manual-price item on a batch opened with $150.00.
        sale(home, "eod", false, "4", "5", "0");
        ManagementMainActivity mgmt = management(home);

        // Cash Drawer → Paid Tips: $5.00 to Sam with a reason.
        JobRun.click(mgmt.findViewById(R.id.paid_tips));
        ListView users = mgmt.findViewById(R.id.paid_tips_list);
        // Picks the second row of the user list; the batch-close check at the end expects
        // PaidUserId 2 for this pick.
        users.performItemClick(users.getChildAt(1), 1, 1);
        ((TextView) mgmt.findViewById(R.id.amount)).setText("$5.00");
        ((TextView) mgmt.findViewById(R.id.transfer_reason)).setText("Tip share for Sam");
        JobRun.screenshot(mgmt, "eod-6-paid-tip");
        JobRun.click(mgmt.findViewById(R.id.paid_tips_btn_save));

        // End of Day → Count → Count Cash: 7 × $20 and 9 × $1 (a 99 typed and put right), 50 cents short of the
        // $149.50 expected ($150.00 + $4.50 − the $5.00 tip).
        ((ViewPager) mgmt.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Changing the page draws the End of Day view later, so the test waits until its Count
        // button is actually shown before tapping it.
        JobRun.await("the cash to count", () -> mgmt.findViewById(R.id.btn_count).isShown());
        JobRun.screenshot(mgmt, "eod-7-end-of-day");

        // With the device's auto-rotate off, the count screen's phone layout shows the counter's total too.
        Settings.System.putInt(mgmt.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        JobRun.click(mgmt.findViewById(R.id.btn_count));
        // The count screen is started for a result, so it is read from the shadow's record and
        // opened by hand rather than found running.
        ShadowActivity.IntentForResult toLocked = shadowOf(mgmt).getNextStartedActivityForResult();
        CountDrawerActivity locked = JobRun.open(CountDrawerActivity.class, toLocked.intent);
        JobRun.click(locked.findViewById(R.id.btn_manual_cash_counter));
        ShadowActivity.IntentForResult toLockedCounter = shadowOf(locked).getNextStartedActivityForResult();
        CashCounterActivity lockedCounter = JobRun.open(CashCounterActivity.class, toLockedCounter.intent);
        JobRun.click(denomination(lockedCounter, "$20 bills"));
        press(lockedCounter.findViewById(R.id.keypad), R.id.number_pad_1, R.id.number_pad_enter);
        JobRun.click(lockedCounter.findViewById(R.id.btn_save));
        // Without handing the counter's result code and intent to the count screen, its amount
        // would never show the $20.00 checked next.
        shadowOf(locked).receiveResult(toLockedCounter.intent, shadowOf(lockedCounter).getResultCode(), shadowOf(lockedCounter).getResultIntent());
        assertEquals("$20.00", ((TextView) locked.findViewById(R.id.amount)).getText().toString());
        // This count is dropped: it is finished without passing a result to management, so only
        // the second count reaches the over/short figures.
        locked.finish();
        // Auto-rotate is switched back on so the real count uses the layout it normally would.
        Settings.System.putInt(mgmt.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

        JobRun.click(mgmt.findViewById(R.id.btn_count));
        ShadowActivity.IntentForResult toCount = shadowOf(mgmt).getNextStartedActivityForResult();
        CountDrawerActivity count = JobRun.open(CountDrawerActivity.class, toCount.intent);
        JobRun.click(count.findViewById(R.id.btn_manual_cash_counter));
        ShadowActivity.IntentForResult toCounter = shadowOf(count).getNextStartedActivityForResult();
        CashCounterActivity counter = JobRun.open(CashCounterActivity.class, toCounter.intent);
        View pad = counter.findViewById(R.id.keypad);
        JobRun.click(denomination(counter, "$20 bills"));
        press(pad, R.id.number_pad_7, R.id.number_pad_enter);
        JobRun.click(denomination(counter, "$1 bills"));
        // Typing 9, 9 leaves 99; delete removes the last digit, leaving 9 one-dollar bills. With
        // the 7 twenties that makes 7 × 20 + 9 × 1 = $149.00.
        press(pad, R.id.number_pad_9, R.id.number_pad_9, R.id.number_pad_delete, R.id.number_pad_enter);
        JobRun.screenshot(counter, "eod-8-cash-counter");
        JobRun.click(counter.findViewById(R.id.btn_save));
        shadowOf(count).receiveResult(toCounter.intent, shadowOf(counter).getResultCode(), shadowOf(counter).getResultIntent());
        assertEquals("$149.00", ((TextView) count.findViewById(R.id.amount)).getText().toString());
        JobRun.screenshot(count, "eod-9-count-drawer");
        JobRun.click(count.findViewById(R.id.btn_save_counts));
        // Management only learns the counted $149.00 through this result; idle() then lets it
        // redraw the over/short rows.
        shadowOf(mgmt).receiveResult(toCount.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        JobRun.idle();
        JobRun.screenshot(mgmt, "eod-10-counted");
        assertEquals("Short", ((TextView) mgmt.findViewById(R.id.total_over_short_label)).getText().toString());
        // The counted $149.00 minus the expected $149.50 is −$0.50, which the label shows in
        // parentheses as Short.
        assertEquals("($0.50)", ((TextView) mgmt.findViewById(R.id.txt_total_under_amount)).getText().toString());

        JobRun.click(mgmt.findViewById(R.id.btn_close_register));
        // Close Register asks for confirmation in the dialog tagged general_alert, and the batch
        // closes only after its positive button is tapped.
        DialogFragment confirm = (DialogFragment) mgmt.getSupportFragmentManager().findFragmentByTag("general_alert");
        JobRun.click(confirm.getDialog().findViewById(R.id.btn_positive));
        JobRun.await("the batch closed", mgmt::isFinishing);
        // -1 from getCurrentBatchNumber is the value this test reads as no open batch.
        assertEquals("no batch open", -1, BatchManager.getCurrentBatchNumber());
        // Reads the first body the test back end kept for the batch-close path.
        JsonObject closed = run.backend.getKept("v3/batch/close").get(0).getAsJsonObject();
        JsonObject tip = closed.getAsJsonArray("Transfers").get(0).getAsJsonObject();
        assertEquals("Tip share for Sam", tip.get("Comment").getAsString());
        assertEquals(2, tip.get("PaidUserId").getAsInt());
        JsonObject cash = closed.getAsJsonArray("Deposits").get(0).getAsJsonObject();
        // The deposit's OrderAmount is the $4.50 sale alone, without the $150.00 starting cash or
        // the $5.00 tip, while its over/short matches the −$0.50 on screen.
        assertEquals(4.5, cash.get("OrderAmount").getAsDouble(), 0.001);
        assertEquals(-0.5, cash.get("OverShortAmount").getAsDouble(), 0.001);
    }

    /**
     * Clicks each key in the order given; the order matters because delete acts on the digit typed
     * last.
     */
    private static void press(View pad, int... keys) {
        for (int key : keys) {
            JobRun.click(pad.findViewById(key));
        }
    }

    /** The cash counter's row that shows a denomination, as a user taps it. */
    private static View denomination(CashCounterActivity counter, String name) {
        // JobRun.find returns the view that shows the name; the assertion fails with a readable
        // message when the list has no such row.
        View view = JobRun.find(counter.findViewById(R.id.denominations_list), name);
        assertNotNull("the counter shows " + name, view);
        // Climbs from the matched view through its parents to the first one with a click listener,
        // which is the row a user's tap reaches. The view itself is returned when it already has a
        // listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
