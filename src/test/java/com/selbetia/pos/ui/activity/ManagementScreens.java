package com.selbetia.pos.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Consumer;

/**
 * What the time clock and management job tests share: the back-end stand-in with the Pro, time clock and printer
 * data (the sales' tests name a copy that takes cash and keyed cards and has no printer,
 * src/test/resources/jobdata/pro-timeclock-payments.json), the time clock as the prompt after sign-in opens it, and a sale rung up on
 * the register and paid at checkout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class ManagementScreens {

    protected JobRun run;

    protected String dataFile() {
        return "../shared/jobdata/pro-timeclock-printer.json";
    }

    @Before
    public void startBackend() throws Exception {
        run = new JobRun(dataFile());
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /** Sign-in, then the prompt's Clock In, which sends a user with two roles to TimeClockMainActivity. */
    protected TimeClockMainActivity timeClockFromPrompt(String prefix) throws Exception {
        LaunchActivity home = run.signIn(prefix);
        TimeClockPromptActivity prompt = JobRun.open(TimeClockPromptActivity.class, shadowOf(home).getNextStartedActivity());
        JobRun.await("the prompt's cards", () -> !prompt.findViewById(R.id.timeclock_prompt_loader_progress_container).isShown());
        JobRun.screenshot(prompt, prefix + "-5-prompt");
        JobRun.click(prompt.findViewById(R.id.btn_clock_in));
        return JobRun.open(TimeClockMainActivity.class, shadowOf(prompt).getNextStartedActivity());
    }

    /**
     * Home → Orders → Open Batch ($150.00) → the register, where the manual-price pad rings up the amount's keys,
     * then Check Out; pay taps checkout's tender buttons, the receipt screen is closed with Done, and its and
     * checkout's results go back as Android hands them.
     */
    protected static void sale(LaunchActivity home, String prefix, String[] keys, Consumer<CheckoutMainActivity> pay) throws Exception {
        shadowOf(home).getNextStartedActivity();   // the time clock prompt, left aside
        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.Orders));
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
        for (String key : keys) {
            RegisterScreens.tap(register, key);
        }
        RegisterScreens.tap(register, "Enter");
        JobRun.screenshot(register, prefix + "-5-register");
        RegisterScreens.tap(register, "Check Out");
        Intent toCheckout = JobRun.awaitStart(register, CheckoutMainActivity.class);
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, toCheckout);
        pay.accept(checkout);
        Intent toReceipt = JobRun.awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity receipt = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        if (!receipt.isFinishing()) {
            JobRun.click(receipt.findViewById(R.id.btn_done));
        }
        shadowOf(checkout).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        JobRun.await("the sale completed", checkout::isFinishing);
        shadowOf(register).receiveResult(toCheckout, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        shadowOf(home).clearNextStartedActivities();
    }

    /** Home → Management. */
    protected static ManagementMainActivity management(LaunchActivity home) {
        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.Management));
        return JobRun.open(ManagementMainActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
