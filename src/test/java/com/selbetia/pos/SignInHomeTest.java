/*
 * Drives the app through its screens from the signed-in home screen, under Robolectric. Before
 * each test a new JobRun signs in and hands back the LaunchActivity, kept in home; every test
 * starts there. Tests tap views by their shown text, or by text inside a dialog's window. When a
 * screen is started, the test opens it with JobRun from the intent that was started. The tests
 * then check shared settings in UserHelper, AuthSettings and AppSettings, or the requests kept by
 * run.backend. Teardown pauses every resumed screen before run.stop(), so screens from one test do
 * not keep handling events in the next.
 */
package com.selbetia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbetia.pos.async.web.DataSyncTask;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.activity.AppDesignationActivity;
import com.selbetia.pos.ui.activity.CreatePinActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.LockActivity;
import com.selbetia.pos.ui.activity.LoginActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.activity.TrainingModuleMainActivity;
import com.selbetia.pos.ui.activity.UserProfileMainActivity;
import com.selbetia.pos.ui.activity.WebViewActivity;
import com.selbetia.pos.ui.dialog.CartListener;
import com.selbetia.pos.ui.fragment.WebViewFragment;
import com.tmobile.pospro.R;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * Sign-in and home, from the home screen a sign-in reaches: portal pages, the home bar's lock with PIN unlock,
 * PIN sign-in of another user on the lock screen, the profile's PIN change, training mode, log out and sign-in
 * again, and the relaunch after an update. The data file turns on the location's screen-lock PIN, PIN login and training mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SignInHomeTest {

    /**
     * Owns the app and the backend for one test: it is made anew in every setup and stopped in
     * teardown, and tests read run.app and run.backend from it.
     */
    private JobRun run;
    /**
     * The screen every test starts from; the recreation test replaces it with the new instance so
     * that later lookups use the live screen.
     */
    private LaunchActivity home;

    @Before
    public void signIn() throws Exception {
        run = new JobRun("src/test/resources/jobdata/signin-home.json");
        // signIn returns the LaunchActivity it ends on, and the tests open every other screen from
        // it.
        home = run.signIn("signin");
        // As on a device, the screens that sign-in passed are no longer in front: they stop listening.
        for (Activity under : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            // The home screen is skipped here because it is paused and resumed just below.
            if (under != home) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(under);
            }
        }
        // Pausing and then resuming home runs its resume steps again after the other screens are
        // paused, so home is the screen in front when a test begins.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    @After
    public void stopBackend() {
        // The screens left open stop listening for app events, which outlive a test in this JVM.
        for (Activity open : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            // This includes home and any screen a test opened, so no screen is still resumed when
            // run.stop() runs.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(open);
        }
        run.stop();
    }

    @Test
    public void adminOpensOnTheBrandPortalThroughItsLoginToken() throws Exception {
        // The Admin tile starts WebViewActivity; awaitStart returns that intent and open builds
        // the screen from it.
        homeTile("Admin");
        WebViewActivity page = JobRun.open(WebViewActivity.class, JobRun.awaitStart(home, WebViewActivity.class));
        JobRun.screenshot(page, "signin-admin-page");
        WebView web = ((WebViewFragment) page.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG)).getWebView();
        // The token is read back from AuthSettings, so the check holds whatever token sign-in
        // stored; shadowOf(web) reports the last URL loaded into the fragment's WebView, and
        // returnUrl carries the encoded admin path.
        assertEquals("http://localhost/login-token?token=" + AuthSettings.getAuthToken() + "&locationid=10&userid=1"
                + "&devicetypeid=100006&returnUrl=%2Fadmin", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lockOnTheHomeBarLocksAndTheUsersPinUnlocks() throws Exception {
        // The sync and log out buttons must both show, which proves the home bar is in its
        // signed-in state before it is locked.
        assertTrue("sync shows", home.findViewById(R.id.navigation_sync_button).isShown());
        assertTrue("log out shows", home.findViewById(R.id.navigation_log_out_button).isShown());
        LockActivity lock = lockFromHome();
        // 1234 unlocks as the signed-in user, so the lock screen finishes and the user id stays 1.
        pin(lock, "1234");
        assertTrue("the lock screen closes", lock.isFinishing());
        assertEquals(1, UserHelper.getUserId());
    }

    @Test
    public void anotherUserSignsInByPinOnTheLockScreenAfterAWrongPin() throws Exception {
        LockActivity lock = lockFromHome();
        // 9999 matches no user: a mismatch toast shows and the lock screen stays open.
        pin(lock, "9999");
        assertEquals(lock.getString(R.string.pin_mismatch_warning_message), ShadowToast.getTextOfLatestToast());
        assertTrue("a wrong PIN keeps the screen locked", !lock.isFinishing());
        // 5678 belongs to another user, so unlocking with it switches the signed-in user to id 2
        // with the name cashier.
        pin(lock, "5678");
        assertTrue(lock.isFinishing());
        assertEquals("the cashier is signed in", 2, UserHelper.getUserId());
        assertEquals("cashier", UserHelper.getUsername());
    }

    @Test
    public void moreProfileChangesThePin() throws Exception {
        homeTile("More");
        // More shows a dialog fragment under CartListener.TAG; its items are searched in the
        // dialog window's decor view, not in the activity's views.
        DialogFragment more = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(CartListener.TAG);
        tap(more.getDialog().getWindow().getDecorView(), home.getString(R.string.profile));
        UserProfileMainActivity profile = JobRun.open(UserProfileMainActivity.class, JobRun.awaitStart(home, UserProfileMainActivity.class));
        JobRun.screenshot(profile, "signin-profile");
        tap(profile.getWindow().getDecorView(), profile.getString(R.string.user_profile_change_pin));
        // The change-PIN screen is started for a result, so its intent comes from the profile's
        // next activity started for a result instead of from awaitStart.
        CreatePinActivity change = JobRun.open(CreatePinActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent);
        JobRun.screenshot(change, "signin-change-pin");
        // First round: the current PIN 1234, the new PIN 9753, then the confirmation 9754, which
        // does not match.
        pin(change, "1234");
        pin(change, "9753");
        pin(change, "9754");
        assertEquals(change.getString(R.string.confirm_pin_mismatch), ShadowToast.getTextOfLatestToast());
        // After the mismatch the screen asks for the current PIN again, and the change goes on from there.
        JobRun.screenshot(change, "signin-change-pin-again");
        // Second round: the current PIN again, then 2468 twice, which match.
        pin(change, "1234");
        pin(change, "2468");
        pin(change, "2468");
        // The screen finishes only once the change is done; after that the backend holds exactly
        // one PIN request for user 1, so the mismatched round sent nothing.
        JobRun.await("the PIN change finishes", change::isFinishing);
        assertEquals(1, run.backend.getKept("v1/users/1/pin").size());
        assertTrue(run.backend.getKept("v1/users/1/pin").get(0).toString().contains("2468"));
        assertEquals("the new PIN is kept for the user", "2468", UserHelper.getUserCode(1));
    }

    @Test
    public void moreKeepsItsButtonsWhenTheScreenIsRecreated() throws Exception {
        homeTile("More");
        // As on a turn of the device: the home screen and its open More sheet are made again from their saved state.
        home.recreate();
        JobRun.idle();
        LaunchActivity turned = null;
        // The new home screen is found among the resumed activities; if several LaunchActivity
        // instances were resumed, the last one in the loop would win.
        for (Activity open : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (open instanceof LaunchActivity) {
                turned = (LaunchActivity) open;
            }
        }
        assertTrue("a new home screen", turned != null && turned != home);
        home = turned;
        // The More sheet is restored under the same tag, and tapping profile in it must still
        // start the profile screen.
        DialogFragment more = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(CartListener.TAG);
        tap(more.getDialog().getWindow().getDecorView(), home.getString(R.string.profile));
        JobRun.awaitStart(home, UserProfileMainActivity.class);
    }

    @Test
    public void enterTrainingOpensTheRegisterInTrainingModeUntilTrainingIsBack() throws Exception {
        homeTile("Training");
        // The Training tile starts TrainingModuleMainActivity for a result; the test builds that
        // screen itself from the same intent.
        Intent toTraining = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TrainingModuleMainActivity.class.getName(), toTraining.getComponent().getClassName());
        // The controller is kept so that the test can later pause and resume the training screen.
        ActivityController<TrainingModuleMainActivity> controller = Robolectric.buildActivity(TrainingModuleMainActivity.class, toTraining).setup();
        TrainingModuleMainActivity training = controller.get();
        JobRun.screenshot(training, "signin-training");
        JobRun.click(training.findViewById(R.id.btn_enter_training_mode));
        // Entering training mode asks for confirmation in a general_alert dialog, which is
        // accepted with OK.
        DialogFragment prompt = (DialogFragment) training.getSupportFragmentManager().findFragmentByTag("general_alert");
        tap(prompt.getDialog().getWindow().getDecorView(), training.getString(R.string.ok));
        // The register is started with a plain start, and only its intent is checked; it is never
        // built.
        Intent toRegister = shadowOf(training).getNextStartedActivity();
        assertEquals(RegisterMainActivity.class.getName(), toRegister.getComponent().getClassName());
        assertTrue("the register opens in training mode", AuthSettings.isTrainingMode());
        // Pausing and resuming stands in for coming back from the register, and the resume on the
        // training screen must turn training mode off.
        controller.pause().resume();
        assertTrue("back on the training screen, training ends", !AuthSettings.isTrainingMode());
    }

    @Test
    public void logOutAndSignInAgainKeepsTheRegisterName() throws Exception {
        // A log out asked for while a sync runs is let go (BaseSessionActivity.handleLogoutBroadcast)
        JobRun.await("the sync after sign-in ends", () -> !DataSyncTask.isSyncRunning());
        JobRun.click(home.findViewById(R.id.navigation_log_out_button));
        // Log out asks for confirmation in a general_alert dialog, and its button is found by the
        // log_out text.
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("general_alert");
        tap(confirm.getDialog().getWindow().getDecorView(), home.getString(R.string.log_out));
        LoginActivity login = JobRun.open(LoginActivity.class, JobRun.awaitStart(home, LoginActivity.class));
        // JobRun.type signs in again from the login screen, which then starts a new
        // LaunchActivity.
        JobRun.type(login, "1", "manager", "register1", "signin-again");
        LaunchActivity again = JobRun.open(LaunchActivity.class, JobRun.awaitStart(login, LaunchActivity.class));
        JobRun.screenshot(again, "signin-again-home");
        // The register name shows on the new home screen and is still in AppSettings, so logging
        // out did not clear it.
        assertEquals("Register 1", ((TextView) again.findViewById(R.id.register_name)).getText().toString());
        assertEquals("Register 1", AppSettings.getRegisterName());
    }

    @Test
    public void anUpdateOfTheAppRelaunchesIt() {
        // Android sends it to the app that was replaced, to the receivers its manifest declares.
        run.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(run.app.getPackageName()));
        // Idle lets the receiver run; the relaunch is the next activity the application itself
        // starts.
        JobRun.idle();
        Intent relaunch = shadowOf(run.app).getNextStartedActivity();
        assertNotNull("the app starts again", relaunch);
        assertEquals(AppDesignationActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    /**
     * Checks that the home bar shows the lock button, waits for the sync to end so the lock is not
     * ignored, taps the button and opens the LockActivity that starts, taking a screenshot of it.
     * The lock screen is returned so that the caller can enter PINs on it.
     */
    private LockActivity lockFromHome() throws Exception {
        View lockButton = home.findViewById(R.id.navigation_lock_extended_button);
        assertTrue("lock shows on the home bar", lockButton.isShown());
        // A lock asked for while a sync runs is let go (BaseSessionActivity.handleLockScreenBroadcast)
        JobRun.await("the sync after sign-in ends", () -> !DataSyncTask.isSyncRunning());
        JobRun.click(lockButton);
        LockActivity lock = JobRun.open(LockActivity.class, JobRun.awaitStart(home, LockActivity.class));
        JobRun.screenshot(lock, "signin-lock");
        return lock;
    }

    /** Taps the digits on the screen's PIN pad. */
    private static void pin(Activity screen, String digits) {
        // The array is indexed by digit: digit - '0' turns '0'..'9' into 0..9, so "1234" taps
        // number_pad_1 to number_pad_4; any other character falls outside the array and throws.
        int[] keys = {R.id.number_pad_0, R.id.number_pad_1, R.id.number_pad_2, R.id.number_pad_3, R.id.number_pad_4,
                R.id.number_pad_5, R.id.number_pad_6, R.id.number_pad_7, R.id.number_pad_8, R.id.number_pad_9};
        for (char digit : digits.toCharArray()) {
            JobRun.click(screen.findViewById(keys[digit - '0']));
        }
    }

    /**
     * Searches only the grid of launch buttons, so a label with the same text elsewhere on the
     * home screen is not matched.
     */
    private void homeTile(String label) {
        tap(home.findViewById(R.id.grid_launch_buttons), label);
    }

    /** Taps the view that shows the text: itself or the tappable view around it, or the tile the label sits under. */
    private static void tap(View root, String text) {
        // Idling first lets pending layouts and dialogs appear before the text is searched.
        JobRun.idle();
        View view = JobRun.find(root, text);
        assertNotNull("shown: " + text, view);
        // Climbs from the matched view until it reaches a clickable one; at each step a clickable
        // container inside the current view (findViewById also checks the view itself) is taken
        // first, so a label sitting in a tile taps the tile.
        while (!view.isClickable()) {
            View tile = view.findViewById(R.id.container);
            if (tile != null && tile.isClickable()) {
                view = tile;
                break;
            }
            // The top view's parent is the platform's view root, not a View, so a search that runs
            // out of views fails with this message instead of a cast error.
            assertTrue("a tappable view shows " + text, view.getParent() instanceof View);
            view = (View) view.getParent();
        }
        JobRun.click(view);
    }
}
