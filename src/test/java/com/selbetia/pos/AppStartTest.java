/*
 * Walks the app's start from end to end through JobRun, then checks the resulting home screen and
 * the server-side effects. Each test gets a fresh PosBackendStandIn loaded from the data file and
 * stops it afterwards. NATIVE graphics mode and the fixed 1280 by 800 landscape qualifier let
 * JobRun's screenshots render real pixels at a set size.
 */
package com.selbetia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as the manifest declares it: MainApplication, the launcher AppDesignationActivity, the
 * permissions of WelcomeScreenMainActivity, sign-in on LoginActivity against the back-end stand-in (first-run
 * setup, register key and update, data sync), the fresh device's onboarding (system setup without hardware, the
 * congratulation screen's Continue), then the home screen, LaunchActivity. Each screen passed is written to
 * target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStartTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("stubs/backend/data.json");
    }

    @After
    public void stopBackend() {
        // Runs even when the test fails, so the server's port is freed before the next test starts
        // its own.
        run.stop();
    }

    @Test
    public void theLauncherLeadsThroughPermissionsAndSignInToTheHomeScreen() throws Exception {
        assertTrue(run.app instanceof MainApplication);
        // Signs in as the data file's manager, with screenshots named start-*.
        LaunchActivity home = run.signIn("start");
        assertFalse("the home screen stays open", home.isFinishing());
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        assertTrue("the home screen shows the manager's buttons", buttons.getAdapter().getItemCount() > 0);
        // Both counts come from the data file: two users synced, and exactly one request kept at
        // the register's path.
        assertEquals("sync brought the data file's users", 2, UserHelper.getUserCount());
        assertEquals("the register update reached the stand-in", 1, run.backend.getKept("v1/registers/100").size());
        assertEquals(ApiClient.Server.Custom, ApiClient.getServer());
    }
}
