package com.selbetia.pos.ui.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The presenter's task count when one of its two tasks is stopped while the other still runs.
 * Robolectric's SystemClock.sleep only moves its clock, under the lock of its shadow class: while
 * a test holds that lock, the tasks' threads stay in their first second, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DevelopmentPresenterTest {

    private final DevelopmentPresenter presenter = new DevelopmentPresenter();

    @Test
    public void stopLoadingKeepsTheRunningSleepTaskCounted() {
        synchronized (ShadowPausedSystemClock.class) {
            presenter.startSleepTask(2);
            presenter.startLoading();
            presenter.stopLoading();

            assertTrue(presenter.hasActiveTasks());
        }
    }

    @Test
    public void cancelSleepTaskKeepsTheRunningLoadCounted() {
        synchronized (ShadowPausedSystemClock.class) {
            presenter.startLoading();
            presenter.startSleepTask(2);
            presenter.cancelSleepTask();

            assertTrue(presenter.hasActiveTasks());
        }
    }

    @Test
    public void stoppedLoadEndsWithoutCountingOffOrPostingAgain() throws Exception {
        Thread load;
        synchronized (ShadowPausedSystemClock.class) {
            presenter.startLoading();
            load = DebugUtils.getField(presenter, "loadThread");
            presenter.stopLoading();
        }
        load.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Resource.Status.LOADING_STARTED, presenter.getValue().status);
        presenter.startSleepTask(2);
        assertTrue(presenter.hasActiveTasks());
    }
}
