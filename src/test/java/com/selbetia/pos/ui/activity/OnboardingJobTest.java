package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.UserHelper;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fresh device's first sign-in, from the launcher, on a location with PIN sign-in and a manager without a PIN:
 * the Create PIN introduction, Create PIN (a mismatch once, then the PIN the server keeps), system setup without
 * hardware, the congratulation screen's Continue, and home. The next sign-in on the device goes straight home.
 * Screens go to target/onboarding-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OnboardingJobTest {

    /**
     * Set inside the test itself, because the job data file is written there first; stopBackend
     * relies on it being set.
     */
    private JobRun run;

    @After
    public void stopBackend() {
        run.stop();
    }

    @Test
    public void aFirstSignInCreatesThePinAndRunsSystemSetupBeforeHome() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/test/resources/jobdata/signin-home.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Takes Pin off the first user's token, so this sign-in follows the Create PIN path rather
        // than going straight home.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("Token").getAsJsonObject("User").remove("Pin");
        // Written under target so that JobRun can load the changed data from a file path, the same
        // way it loads the stock job data.
        Path file = Paths.get("target/onboarding-no-pin.json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        run = new JobRun(file.toString());
        LoginActivity login = run.login("1", "manager", "register1", "onboarding");

        CreatePinIntroductionActivity intro = next(login, CreatePinIntroductionActivity.class);
        shows(intro, R.string.create_pin_introduction_message);
        tap(intro, R.string.create_pin_title);
        CreatePinActivity create = next(intro, CreatePinActivity.class);
        // The one mistake: a confirmation that differs, after which Create PIN starts over.
        pin(create, "2468");
        pin(create, "1357");
        // The mismatch shows a toast, and the check reads only the most recent one.
        assertEquals(create.getString(R.string.confirm_pin_mismatch), ShadowToast.getTextOfLatestToast());
        // Two matching entries complete Create PIN, which then starts system setup.
        pin(create, "2468");
        pin(create, "2468");
        SystemSetupIncompleteActivity setup = next(create, SystemSetupIncompleteActivity.class);
        // Exactly one request is kept at the user's pin path and it carries 2468, so the
        // mismatched 1357 never reached the server. The PIN is also saved for user 1 on the
        // device.
        assertEquals("one PIN reaches the server", 1, run.backend.getKept("v1/users/1/pin").size());
        assertTrue(run.backend.getKept("v1/users/1/pin").get(0).toString().contains("2468"));
        assertEquals("2468", UserHelper.getUserCode(1));

        shows(setup, R.string.system_setup_incomplete_message);
        tap(setup, R.string.label_continue);
        SystemSetupCongratulationActivity done = next(setup, SystemSetupCongratulationActivity.class);
        tap(done, R.string.label_continue);
        JobRun.handBack(new ArrayList<>(Arrays.asList(login, intro, create, setup, done)));
        // LaunchActivity is awaited as started from login, the screen that began the flow, and it
        // is opened and captured as home.
        JobRun.screenshot(JobRun.open(LaunchActivity.class, JobRun.awaitStart(login, LaunchActivity.class)), "onboarding-home");
        assertFalse("onboarding is over", AuthSettings.isOnboardingFlow());

        // A second sign-in on a new LoginActivity with the same account, user and password. The
        // test passes only if this LaunchActivity start is found.
        LoginActivity again = JobRun.open(LoginActivity.class, new Intent(run.app, LoginActivity.class));
        ((TextView) again.findViewById(R.id.account_id)).setText("1");
        ((TextView) again.findViewById(R.id.username)).setText("manager");
        ((TextView) again.findViewById(R.id.password)).setText("register1");
        JobRun.click(again.findViewById(R.id.btn_sign_in));
        JobRun.awaitStart(again, LaunchActivity.class);
    }

    /** The screen that the one before starts, shown and written to target/onboarding-NAME.png. */
    private static <T extends Activity> T next(FragmentActivity before, Class<T> screen) throws Exception {
        // awaitStart returns the intent with which `before` started `screen`, and open builds the
        // screen from that intent.
        T shown = JobRun.open(screen, JobRun.awaitStart(before, screen));
        JobRun.screenshot(shown, "onboarding-" + screen.getSimpleName());
        return shown;
    }

    /** Checks that the screen shows the text. */
    private static void shows(Activity screen, int text) {
        // The text itself is the assertion message, so a failure names the text that was not
        // found.
        assertNotNull(screen.getString(text), JobRun.find(screen.getWindow().getDecorView(), screen.getString(text)));
    }

    /** Taps the control on show that reads the text. */
    private static void tap(Activity screen, int text) {
        // Checks for null before clicking, so a missing control fails with its text rather than a
        // null pointer.
        View control = JobRun.control(screen.getWindow().getDecorView(), screen.getString(text));
        assertNotNull(screen.getString(text), control);
        JobRun.click(control);
    }

    /** Taps the digits on the screen's PIN pad. */
    private static void pin(Activity screen, String digits) {
        // Index i holds the id of digit i's key.
        int[] keys = {R.id.number_pad_0, R.id.number_pad_1, R.id.number_pad_2, R.id.number_pad_3, R.id.number_pad_4,
                R.id.number_pad_5, R.id.number_pad_6, R.id.number_pad_7, R.id.number_pad_8, R.id.number_pad_9};
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns each character into its index; for example '7' - '0' = 7
            // selects number_pad_7. Any character that is not a digit would fall outside the
            // array.
            JobRun.click(screen.findViewById(keys[digit - '0']));
        }
    }
}
