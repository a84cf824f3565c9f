package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selbetia.pos.JobRun;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TimeClockJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("../shared/jobdata/pro-timeclock-printer.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    @Test
    public void explore() throws Exception {
        LaunchActivity home = run.signIn("tc");
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + next);
        TimeClockPromptActivity prompt = JobRun.open(TimeClockPromptActivity.class, next);
        JobRun.await("cards", () -> prompt.findViewById(R.id.btn_clock_in).isShown() || prompt.isFinishing());
        JobRun.screenshot(prompt, "tc-5-prompt");
        System.out.println("SHOWN " + JobRun.shown(prompt));
        JobRun.click(prompt.findViewById(R.id.btn_clock_in));
        Intent toMain = shadowOf(prompt).getNextStartedActivity();
        TimeClockMainActivity main = JobRun.open(TimeClockMainActivity.class, toMain);
        JobRun.idle();
        JobRun.screenshot(main, "tc-6-main");
        System.out.println("SHOWN " + JobRun.shown(main));
        android.widget.ListView roles = main.findViewById(R.id.time_clock_roles);
        roles.performItemClick(roles.getChildAt(1), 1, 1);
        JobRun.click(main.findViewById(R.id.btn_clock_in));
        JobRun.screenshot(main, "tc-7-clockedin");
        System.out.println("SHOWN " + JobRun.shown(main));
        JobRun.click(main.findViewById(R.id.btn_start_break));
        JobRun.click(main.findViewById(R.id.btn_end_break));
        JobRun.click(main.findViewById(R.id.btn_clock_out));
        android.support.v4.app.DialogFragment tips = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(com.selbetia.pos.ui.dialog.CashTipsDialogFragment.TAG);
        ((android.widget.EditText) tips.getDialog().findViewById(R.id.amount)).setText("$12.50");
        JobRun.screenshot(main, "tc-8-tips");
        JobRun.click(tips.getDialog().findViewById(R.id.btn_save));
        JobRun.screenshot(main, "tc-9-clockedout");
        System.out.println("SHOWN " + JobRun.shown(main));
        JobRun.await("shifts uploaded", () -> run.backend.getKept("v3/shifts/shift").size() >= 4);
        System.out.println("KEPT " + run.backend.getKept("v3/shifts/shift"));
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        JobRun.idle();
        JobRun.screenshot(main, "tc-10-myshifts");
        System.out.println("SHOWN " + JobRun.shown(main));
        pager.setCurrentItem(2);
        JobRun.idle();
        JobRun.screenshot(main, "tc-11-allshifts");
        System.out.println("SHOWN " + JobRun.shown(main));
    }
}
