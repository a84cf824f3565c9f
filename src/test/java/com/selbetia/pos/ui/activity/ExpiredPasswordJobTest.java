/*
 * Signs in as a cashier whose password has expired. The login screen hands off to the
 * change-password screen, where a mismatched confirmation is refused without any request. A
 * matching one is sent, and its result is given back to login so that onboarding can reach the
 * home screen. A new JobRun, built in the @Before from the data file and stopped in the @After,
 * provides the app and a back end that keeps request bodies by path.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The data file's cashier has an expired password: sign-in leads to ChangePasswordActivity, whose new password
 * (PUT v1/users/password) then signs in to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ExpiredPasswordJobTest {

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
    public void anExpiredPasswordIsChangedOnTheWayHome() throws Exception {
        // The base URL has to be set before the server is switched to Custom and before any screen
        // makes a call, or requests would go elsewhere.
        ApiClient.Server.setCustomBaseUrl(run.backend.getBaseUrl());
        ApiClient.setServer(ApiClient.Server.Custom);
        // Grants every permission the app's manifest requests, so no permission prompt interrupts
        // sign-in.
        shadowOf(run.app).grantPermissions(run.app.getPackageManager().getPackageInfo(run.app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoginActivity login = JobRun.open(LoginActivity.class, new Intent(run.app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.account_id)).setText("1");
        ((TextView) login.findViewById(R.id.username)).setText("cashier");
        ((TextView) login.findViewById(R.id.password)).setText("register2");
        JobRun.click(login.findViewById(R.id.btn_sign_in));

        // awaitStart waits until login starts the change-password screen and returns that intent,
        // which is needed both to open the screen and to return its result.
        Intent toChange = JobRun.awaitStart(login, ChangePasswordActivity.class);
        ChangePasswordActivity change = JobRun.open(ChangePasswordActivity.class, toChange);
        ((TextView) change.findViewById(R.id.new_password)).setText("register22");
        ((TextView) change.findViewById(R.id.confirm_new_password)).setText("register23");
        JobRun.screenshot(change, "expired-1-change-password");
        JobRun.click(((MainNavigation) change.findViewById(R.id.main_navigation)).getDoneButton());
        assertFalse("passwords that differ are not sent", change.isFinishing());
        assertEquals(0, run.backend.getKept("v1/users/password").size());

        ((TextView) change.findViewById(R.id.confirm_new_password)).setText("register22");
        JobRun.click(((MainNavigation) change.findViewById(R.id.main_navigation)).getDoneButton());
        JobRun.await("the password change", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("cashier", run.backend.getKept("v1/users/password").get(0).getAsJsonObject().get("Username").getAsString());
        // Login continues only after it receives RESULT_OK for the same intent it started.
        shadowOf(login).receiveResult(toChange, Activity.RESULT_OK, shadowOf(change).getResultIntent());

        // Opens home from the intent JobRun.onboard returns for the login screen and the expired
        // prefix, and checks the launch grid is shown.
        LaunchActivity home = JobRun.open(LaunchActivity.class, JobRun.onboard(login, "expired"));
        JobRun.screenshot(home, "expired-2-home");
        assertTrue(home.findViewById(R.id.grid_launch_buttons).isShown());
    }
}
