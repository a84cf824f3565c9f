/*
 * Runs a FragmentAsyncTask subclass under Robolectric and records each callback in calls, so the
 * order and the thread of the callbacks can be checked. The Executor given to execute decides when
 * doInBackground runs: Runnable::run runs it at once on the calling thread, while collecting it
 * into a list lets the test run it after the activity is recreated. The main looper is idled
 * afterwards so that whatever the task posted to the UI thread runs before the asserts.
 */
package com.selbetia.toolkit.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentAsyncTaskTest {

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> calls = new ArrayList<>();

    private class DoublingTask extends FragmentAsyncTask<Integer, Void, Integer> {
        DoublingTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            calls.add("pre");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Doubles the first parameter: 21 gives 42 and 5 gives 10.
            return params[0] * 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // " on ui" is appended only on the main looper, so the expected string also proves
            // onPostExecute ran on the UI thread.
            calls.add("post " + result + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : ""));
        }
    }

    @Test
    public void callbacksRunInOrderOnTheUiThread() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Runnable::run runs the background work synchronously inside execute.
        new DoublingTask(activity).execute(Runnable::run, 21);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("pre", "post 42 on ui"), calls);
    }

    @Test
    public void resultWaitsForTheRecreatedActivity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity first = controller.get();
        List<Runnable> work = new ArrayList<>();
        // Holds the background work unrun until the test calls it by hand.
        Executor later = work::add;

        DoublingTask task = new DoublingTask(first);
        task.execute(later, 5);
        // Flushes what execute posted before the rotation, so "pre" is recorded with the first
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        // The retained fragment survives the rotation and hands the result to the new activity.
        controller.recreate();
        // The only collected runnable; running it after recreate makes the result arrive while the
        // new activity exists.
        work.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("pre", "post 10 on ui"), calls);
        assertNotSame(first, task.getActivity());
        // The task is expected to point to the recreated activity, not the one it was built with.
        assertSame(controller.get(), task.getActivity());
    }
}
