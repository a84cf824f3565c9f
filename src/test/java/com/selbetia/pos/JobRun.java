/*
 * Drives the app's screens in Robolectric the way a user would, talking to a PosBackendStandIn
 * started on construction. login builds the launcher, grants permissions and types the
 * credentials. onboard then follows every screen the sign-in starts, tapping through until the
 * home screen's intent appears, and signIn opens that screen. Screens are built one at a time from
 * the intents their predecessor started, and results are delivered back by hand, so onboard's
 * chain list plays the role of Android's back stack. The static helpers pump the main looper while
 * sleeping in real time, so background threads also progress.
 */
package com.selbetia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.PosBackendStandIn;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.services.SyncService;
import com.selbetia.pos.ui.activity.AppDesignationActivity;
import com.selbetia.pos.ui.activity.CreatePinIntroductionActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.LoginActivity;
import com.selbetia.pos.ui.activity.WelcomeScreenMainActivity;
import com.tmobile.pospro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs the app as a user does, for the job tests: the back-end stand-in on a free port with a data file, the
 * launcher, permissions and sign-in up to the home screen, then taps, waits for the next screen and screenshots.
 * Each test class that uses it runs in its own JVM (surefire forks per class).
 */
public final class JobRun {

    /**
     * The running server; tests read what it kept, for example with getKept for a path.
     */
    public final PosBackendStandIn backend;
    public final Application app;

    /** Starts the back-end stand-in on a free port with the given data file (e.g. "stubs/backend/data.json"). */
    public JobRun(String dataFile) throws Exception {
        // Android sets http.agent, which HttpClientUtils reads for its User-Agent; the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        // Port 0 lets the server pick a free port; getBaseUrl later reports where it listens.
        backend = new PosBackendStandIn(0, Paths.get(dataFile));
        backend.start();
        app = RuntimeEnvironment.getApplication();
        // The device clock syncs automatically, as the session check asks.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // The host runs the app's SyncService for those that bind it, as Android does.
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        // Binding requests for SyncService's component are answered with this instance's
        // LocalBinder, so the app talks to a created service without Android's service manager.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), sync.new LocalBinder());
    }

    public void stop() {
        backend.stop();
    }

    /**
     * From the launcher through permissions and sign-in (and onboarding, on a fresh device) to the home screen;
     * screens go to target/PREFIX-*.png.
     */
    public LaunchActivity signIn(String account, String user, String password, String prefix) throws Exception {
        // The order matters. login taps Sign in, onboard waits for and follows the resulting
        // screens, and only the intent it returns for LaunchActivity is opened as the home screen.
        LaunchActivity home = open(LaunchActivity.class, onboard(login(account, user, password, prefix), prefix));
        screenshot(home, prefix + "-4-home");
        return home;
    }

    /** From the launcher through permissions to the sign-in screen, where the user signs in. */
    public LoginActivity login(String account, String user, String password, String prefix) throws Exception {
        // The launcher intent is the one the manifest marks, so the flow starts where a tap on the
        // app icon would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppDesignationActivity designation = Robolectric.buildActivity(AppDesignationActivity.class, launcher).setup().get();
        // The launcher applies the build's server; the app's custom-server setting then points it at the stand-in.
        ApiClient.Server.setCustomBaseUrl(backend.getBaseUrl());
        // Set after the designation screen's setup, so the launcher's own server choice does not
        // overwrite it, and before Sign in, so login requests reach the server.
        ApiClient.setServer(ApiClient.Server.Custom);
        screenshot(designation, prefix + "-1-designation");

        // The designation screen starts the welcome screen for a result; reading it here consumes
        // that intent from the shadow's queue.
        ShadowActivity.IntentForResult forWelcome = shadowOf(designation).getNextStartedActivityForResult();
        assertEquals(WelcomeScreenMainActivity.class.getName(), forWelcome.intent.getComponent().getClassName());
        WelcomeScreenMainActivity welcome = Robolectric.buildActivity(WelcomeScreenMainActivity.class, forWelcome.intent).setup().get();
        screenshot(welcome, prefix + "-2-welcome");
        click(welcome.findViewById(R.id.btn_welcome_screen_allow_permission));
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertNotNull("the welcome screen asks for permissions", asked);
        // Robolectric shows no permission dialog, so the shadow grants the requested permissions
        // and the screen's callback is invoked directly with all of them granted.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        // The welcome screen's OK result is handed to the designation screen by hand, after which
        // it starts LoginActivity, as the next check expects.
        shadowOf(designation).receiveResult(forWelcome.intent, Activity.RESULT_OK, shadowOf(welcome).getResultIntent());

        Intent toLogin = shadowOf(designation).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Dropping anything the sign-in screen started during setup means the first intent
        // awaitStart sees is the one caused by the sign-in tap.
        shadowOf(login).clearNextStartedActivities();
        type(login, account, user, password, prefix);
        return login;
    }

    /** Types the credentials on the sign-in screen and taps Sign in. */
    public static void type(LoginActivity login, String account, String user, String password, String prefix) throws Exception {
        ((TextView) login.findViewById(R.id.account_id)).setText(account);
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // Taken after typing, so the screenshot shows the filled form.
        screenshot(login, prefix + "-3-login");
        click(login.findViewById(R.id.btn_sign_in));
    }

    /**
     * A fresh device's first sign-in runs onboarding: the user skips the Create PIN introduction and taps Continue
     * where a screen shows it (system setup, congratulation); each screen hands its result back to the one that
     * started it. Returns the home screen's intent.
     */
    public static Intent onboard(LoginActivity login, String prefix) throws Exception {
        // Mirrors the back stack: login first, then every onboarding screen opened, so results can
        // travel back to whichever screen started them.
        List<FragmentActivity> chain = new ArrayList<>(Collections.singletonList(login));
        Intent next = awaitStart(login, null);
        // Each round opens the started screen, acts on it and waits for the next one. The loop
        // ends when the next intent targets LaunchActivity, which is returned unopened.
        while (!LaunchActivity.class.getName().equals(next.getComponent().getClassName())) {
            FragmentActivity screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next);
            chain.add(screen);
            screenshot(screen, prefix + "-onboarding-" + screen.getClass().getSimpleName());
            // The Continue control is found by its label text. It is null on screens that show
            // none, and then nothing is tapped.
            View go = control(screen.getWindow().getDecorView(), screen.getString(R.string.label_continue));
            if (screen instanceof CreatePinIntroductionActivity) {
                click(screen.findViewById(R.id.btn_skip));
                // Skip asks for confirmation in a dialog fragment tagged general_alert; its yes
                // button is found by text inside the dialog's window.
                DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("general_alert");
                click(find(ask.getDialog().getWindow().getDecorView(), screen.getString(R.string.yes)));
            } else if (go != null) {
                click(go);
            }
            // Screens that finished after the tap deliver their results before the wait, and the
            // wait then watches the newest screen still open.
            handBack(chain);
            next = awaitStart(chain.get(chain.size() - 1), null);
        }
        return next;
    }

    /** The screens at the chain's end that finished hand their results back, each to the one that started it. */
    public static void handBack(List<? extends Activity> chain) {
        // Walks back from the end while the last screen is finishing. Example: with [login, system
        // setup, congratulation] and both later screens finished, congratulation's result goes to
        // system setup, then system setup's result goes to login, and the loop stops at login if
        // it is still open.
        for (Activity done = chain.get(chain.size() - 1); done.isFinishing(); done = chain.get(chain.size() - 1)) {
            chain.remove(done);
            shadowOf(chain.get(chain.size() - 1)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** The data file's manager, account 1. */
    public LaunchActivity signIn(String prefix) throws Exception {
        // The data file's manager credentials on account 1.
        return signIn("1", "manager", "register1", prefix);
    }

    /** Builds and shows the screen that an intent asks for, as Android would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is on show and
        // its views are laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets posted work and a little time pass on the main looper. */
    public static void idle() {
        // Fifty milliseconds of looper time, not real time; work on other threads is not waited
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A user's tap, at least half a second after the screen came up. */
    public static void click(View view) {
        // Idling a full second first keeps the tap past the half-second mark and lets layout
        // settle. performClick returns true only when a click listener handled the tap, so a dead
        // control fails here. The final idle runs whatever the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the view takes the tap", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's tasks run (their threads and the main looper) until it starts the given screen (null: any). */
    public static Intent awaitStart(FragmentActivity activity, Class<?> next) throws InterruptedException {
        // Two minutes of wall-clock time bound the wait, since sign-in and sync run on background
        // threads.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper 10 ms and sleeps 20 ms of real time so those threads
            // progress too. getNextStartedActivity removes the intent it returns, so a started
            // screen is reported only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                if (next != null) {
                    assertEquals("started " + started.getExtras(), next.getName(), started.getComponent().getClassName());
                }
                return started;
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return is never reached. The message lists the screen's visible
        // texts and dialogs to show where the flow stuck.
        fail(activity.getClass().getSimpleName() + " started no screen; it shows: " + shown(activity));
        return null;
    }

    /** Runs the main looper and background threads until the condition holds (at most a minute). */
    public static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // One minute of wall-clock time. The condition is checked before each round, so a
        // condition that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    /** The view on show (the root or inside it) whose text is the given text, or null. */
    public static View find(View view, String text) {
        // Searches depth-first, parent before children. Since Button is a TextView, a button whose
        // label matches is returned itself. contentEquals compares the characters, so styled text
        // still matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The control on show that a user taps to reach the given text (a button, or a card that holds the text), or null. */
    public static View control(View view, String text) {
        // Children are tried before the view itself, so the innermost clickable view holding the
        // text wins. A clickable card around a non-clickable label yields the card; a clickable
        // button yields the button.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = control(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() && find(view, text) != null ? view : null;
    }

    /** The texts a user sees on the screen and in its open dialogs, joined with " | ". */
    public static String shown(FragmentActivity activity) {
        // Used in failure messages; dialog fragments whose dialog has not been created are
        // skipped.
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A visible TextView adds its text and ends the descent there; hidden views add nothing.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Writes the screen as a user sees it to target/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a few frames: layout and drawing catch up
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a view not yet laid out still gives a one-pixel
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/" + name + ".png");
        // Creates target when it is missing, since FileOutputStream does not create directories.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect; a failed encode fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
