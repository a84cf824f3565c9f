/*
 * Exercises ProgressDialogFragment's static helpers against a bare FragmentActivity, built fresh
 * before each test. show, showOrUpdate and dismiss2 put the dialog up or take it down, and
 * findProgressDialog looks it up again. shownMessage reads the message TextView of whatever dialog
 * is found, so it throws a NullPointerException if there is none.
 */
package com.selbetia.pos.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.tmobile.pospro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressDialogFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so fragment transactions can
        // be committed against it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private String shownMessage() {
        ProgressDialogFragment dialog = ProgressDialogFragment.findProgressDialog(activity);
        return ((TextView) dialog.getView().findViewById(R.id.progress_dialog_message)).getText().toString();
    }

    @Test
    public void showKeepsOneDialogAndItsFirstMessage() {
        ProgressDialogFragment.show(activity, "Loading");
        ProgressDialogFragment first = ProgressDialogFragment.findProgressDialog(activity);
        // A second show while a dialog is up adds no new dialog and leaves the first one's message
        // in place.
        ProgressDialogFragment.show(activity, "Saving");

        assertNotNull(first);
        assertSame(first, ProgressDialogFragment.findProgressDialog(activity));
        assertEquals("Loading", shownMessage());
    }

    @Test
    public void showOrUpdateChangesTheShownMessage() {
        ProgressDialogFragment.showOrUpdate(activity, "Uploading 1 of 3", true);
        // One dialog serves both calls: the first call puts it up, and the second rewrites its
        // message.
        ProgressDialogFragment.showOrUpdate(activity, "Uploading 2 of 3", false);

        assertEquals("Uploading 2 of 3", shownMessage());
    }

    @Test
    public void dismissRemovesTheDialogAndToleratesNone() {
        // Dismissing when no dialog is up must not throw.
        ProgressDialogFragment.dismiss2(activity);
        ProgressDialogFragment.show(activity, "Loading");
        ProgressDialogFragment.dismiss2(activity);
        // Pending fragment transactions are run so the removal has taken effect before the lookup
        // below.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertNull(ProgressDialogFragment.findProgressDialog(activity));
        // A null activity gives null instead of an exception.
        assertNull(ProgressDialogFragment.findProgressDialog(null));
    }
}
