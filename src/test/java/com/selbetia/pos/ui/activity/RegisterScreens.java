/*
 * Base for the register tests: each test gets a fresh JobRun built from a JSON data file before it
 * runs and stopped after it. openRegister walks from sign-in through the Orders button and
 * OpenBatchActivity to a RegisterMainActivity. tap draws frames so the screen settles, then finds
 * a visible text in the activity's window or in a shown dialog fragment. It climbs to that text's
 * nearest clickable ancestor and clicks it. The runner config fixes a landscape 1280x800 dp screen
 * with native graphics, so layouts and screenshots are the same on every run.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;

/**
 * What the register's tests share: the back-end stand-in with the register data (tags, a taxed product, a
 * modifier set, an item discount), the way from the home screen to the register, and a user's tap on a text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class RegisterScreens {

    /**
     * Set before each test by startBackend, which subclasses may override to load other data;
     * stopBackend needs it set.
     */
    protected JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/register-tags-modifiers.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /** Home → Orders → Open Batch → the register. */
    protected RegisterMainActivity openRegister() throws Exception {
        LaunchActivity home = run.signIn("register");
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        View orders = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.label);
            // Labels are compared with the Orders button's label resource rather than fixed text,
            // so the match follows the app's strings.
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
        // The batch's result is handed back by hand; RESULT_OK lets the home screen go on to start
        // the register.
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        Intent toRegister = JobRun.awaitStart(home, RegisterMainActivity.class);
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, toRegister);
        JobRun.screenshot(register, "register-6-register");
        return register;
    }

    /** A user's tap on the shown text: the nearest clickable view that holds it. */
    protected static void tap(Activity activity, String text) {
        // The screen settles before the user looks: a second of frames drawn, as a device draws them (a
        // ViewPager moves between pages only while it is drawn).
        View root = activity.getWindow().getDecorView();
        // The bitmap is at least 1x1 because a view not yet laid out has zero width or height,
        // which createBitmap refuses.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 20 frames of 50 ms each make up the second of drawing.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        // The activity's own window is searched first; dialog fragments are searched only if it
        // has no match.
        View view = find(activity.getWindow().getDecorView(), text);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only dialogs that exist are searched, and the first match wins because view is then
            // no longer null.
            if (view == null && fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                view = find(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
            }
        }
        assertNotNull("the screen shows " + text + ": " + JobRun.shown((FragmentActivity) activity), view);
        // Climbs through the parents to the first clickable view, so a text inside a tile or row
        // is clicked through its container.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        JobRun.click(view);
    }

    private static View find(View view, String text) {
        // A tile's label may carry its price on a second line.
        if (view instanceof TextView && view.isShown() && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first visible match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        // Returns the text as displayed, formatted as the user sees it, for example "$4.50".
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
