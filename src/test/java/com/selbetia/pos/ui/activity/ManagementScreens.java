package com.selbetia.pos.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.tmobile.pospro.R;

import org.junit.Before;

/**
 * What the time clock and management job tests share: the back-end stand-in with the Pro and time clock data of
 * pro-timeclock-printer.json, copied to take cash and keyed cards, offer receipts and have no printer
 * (src/test/resources/jobdata/pro-timeclock-payments.json), the time clock as the prompt after sign-in opens it,
 * and a sale rung up on the register and paid at checkout as RegisterOrderJobRun pays it.
 */
public abstract class ManagementScreens extends RegisterOrderJobRun {

    @Override
    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/pro-timeclock-payments.json");
    }

    /** Sign-in, then the prompt's Clock In, which sends a user with two roles to TimeClockMainActivity. */
    protected TimeClockMainActivity timeClockFromPrompt(String prefix) throws Exception {
        LaunchActivity home = run.signIn(prefix);
        TimeClockPromptActivity prompt = JobRun.open(TimeClockPromptActivity.class, shadowOf(home).getNextStartedActivity());
        // Clock In is tapped only after the loader container is hidden, that is, once the prompt's
        // cards have loaded.
        JobRun.await("the prompt's cards", () -> !prompt.findViewById(R.id.timeclock_prompt_loader_progress_container).isShown());
        JobRun.screenshot(prompt, prefix + "-5-prompt");
        JobRun.click(prompt.findViewById(R.id.btn_clock_in));
        // Reads the activity that the Clock In tap started from the prompt's queue and opens it as
        // the time clock.
        return JobRun.open(TimeClockMainActivity.class, shadowOf(prompt).getNextStartedActivity());
    }

    /**
     * Home (the time clock prompt left aside) → Orders → Open Batch ($150.00) → the register, where the
     * manual-price pad rings up the amount's keys; then the sale checked out in cash or with a keyed card.
     */
    protected void sale(LaunchActivity home, String prefix, boolean card, String... keys) throws Exception {
        // Removes the time clock prompt that sign-in started from home's queue, so it is not taken
        // for a screen that Orders starts.
        shadowOf(home).getNextStartedActivity();
        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.Orders));
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        // Robolectric does not deliver activity results by itself, so the batch's result is passed
        // back to home by hand; home then starts the register awaited below.
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
        keys(register, keys);
        // Enter completes the manual-price entry, so the amount is rung up before checkout.
        keys(register, "Enter");
        JobRun.screenshot(register, prefix + "-5-register");
        checkoutSale(register, card);
        // Clears anything still queued as started from home, so a later helper such as management
        // reads only what its own click starts.
        shadowOf(home).clearNextStartedActivities();
    }

    /** Home → Management. */
    protected static ManagementMainActivity management(LaunchActivity home) {
        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.Management));
        // The Management screen is the next activity that home started after the tap.
        return JobRun.open(ManagementMainActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
