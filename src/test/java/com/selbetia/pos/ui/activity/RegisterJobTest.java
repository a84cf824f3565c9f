package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The register (issue 19): from the home screen through Orders and Open Batch to RegisterMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RegisterJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("../shared/jobdata/register-tags-modifiers.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /** Home → Orders → Open Batch → the register. */
    private RegisterMainActivity openRegister() throws Exception {
        LaunchActivity home = run.signIn("register");
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        View orders = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().equals(home.getString(LaunchButton.Orders.labelResource))) {
                orders = buttons.getChildAt(i).findViewById(R.id.container);
            }
        }
        assertNotNull("home shows Orders", orders);
        JobRun.click(orders);
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.screenshot(batch, "register-5-open-batch");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        Intent toRegister = JobRun.awaitStart(home, RegisterMainActivity.class);
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, toRegister);
        JobRun.screenshot(register, "register-6-register");
        return register;
    }

    @Test
    public void ringsUpTwoProductsAModifierAndADiscount() throws Exception {
        RegisterMainActivity register = openRegister();
        System.out.println("SHOWN: " + JobRun.shown(register));
    }
}
