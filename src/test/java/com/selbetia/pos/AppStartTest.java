package com.selbetia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.PosBackendStandIn;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.services.SyncService;
import com.selbetia.pos.ui.activity.AppDesignationActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.LoginActivity;
import com.selbetia.pos.ui.activity.WelcomeScreenMainActivity;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start as the manifest declares it: MainApplication, the launcher AppDesignationActivity, the
 * permissions of WelcomeScreenMainActivity, sign-in on LoginActivity against the back-end stand-in (first-run
 * setup, register key and update, data sync), then the home screen, LaunchActivity. Each screen passed is
 * written to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStartTest {

    private PosBackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // Android sets http.agent, which HttpClientUtils reads for its User-Agent; the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        backend = new PosBackendStandIn(0, Paths.get("stubs/backend/data.json"));
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theLauncherLeadsThroughPermissionsAndSignInToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The device clock syncs automatically, as the session check asks.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // The host runs the app's SyncService for those that bind it, as Android does.
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), sync.new LocalBinder());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppDesignationActivity designation = Robolectric.buildActivity(AppDesignationActivity.class, launcher).setup().get();
        // The launcher applies the build's server; the app's custom-server setting then points it at the stand-in.
        ApiClient.Server.setCustomBaseUrl(backend.getBaseUrl());
        ApiClient.setServer(ApiClient.Server.Custom);
        screenshot(designation, "start-1-designation");

        ShadowActivity.IntentForResult forWelcome = shadowOf(designation).getNextStartedActivityForResult();
        assertEquals(WelcomeScreenMainActivity.class.getName(), forWelcome.intent.getComponent().getClassName());
        WelcomeScreenMainActivity welcome = Robolectric.buildActivity(WelcomeScreenMainActivity.class, forWelcome.intent).setup().get();
        screenshot(welcome, "start-2-welcome");
        click(welcome.findViewById(R.id.btn_welcome_screen_allow_permission));
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertNotNull("the welcome screen asks for permissions", asked);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        shadowOf(designation).receiveResult(forWelcome.intent, Activity.RESULT_OK, shadowOf(welcome).getResultIntent());

        Intent toLogin = shadowOf(designation).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((TextView) login.findViewById(R.id.account_id)).setText("1");
        ((TextView) login.findViewById(R.id.username)).setText("manager");
        ((TextView) login.findViewById(R.id.password)).setText("register1");
        screenshot(login, "start-3-login");
        click(login.findViewById(R.id.btn_sign_in));

        Intent toHome = awaitStart(login, LaunchActivity.class);
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class, toHome).setup().get();
        screenshot(home, "start-4-home");
        assertFalse("the home screen stays open", home.isFinishing());
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        assertTrue("the home screen shows the manager's buttons", buttons.getAdapter().getItemCount() > 0);
        assertEquals("sync brought the data file's users", 2, UserHelper.getUserCount());
        assertEquals("the register update reached the stand-in", 1, backend.getKept("v1/registers/100").size());
        assertEquals(ApiClient.Server.Custom, ApiClient.getServer());
    }

    /** A user's tap, at least half a second after the screen came up. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's tasks run (their threads and the main looper) until it starts the given screen. */
    private static Intent awaitStart(FragmentActivity activity, Class<?> next) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                assertEquals("started " + started.getExtras(), next.getName(), started.getComponent().getClassName());
                return started;
            }
            Thread.sleep(20);
        }
        StringBuilder shown = new StringBuilder();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), shown);
            }
        }
        fail(activity.getClass().getSimpleName() + " started no screen; it shows: " + shown);
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a few frames: layout and drawing catch up
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
