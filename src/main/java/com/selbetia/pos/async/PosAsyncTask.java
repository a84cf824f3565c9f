/*
 * Base class for background tasks tied to a FragmentActivity, giving them the shared application
 * instance, progress-dialog helpers and a blocking wait until the application is enabled. Tasks in
 * this package do their cache work in doInBackground and call waitForInit before returning. A
 * result is therefore handed back only once app.isEnabled() is true.
 */
package com.selbetia.pos.async;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.toolkit.task.FragmentAsyncTask;

public abstract class PosAsyncTask<Params, Progress, Result>
        extends FragmentAsyncTask<Params, Progress, Result> {

    protected static final MainApplication app = MainApplication.getInstance();

    public PosAsyncTask(FragmentActivity activity) {
        super(activity);
    }

    /**
     * If the resource id is not found, the exception is logged and showMessage is called with
     * null.
     */
    protected void showMessageResource(int resourceId) {
        String message = null;
        try {
            message = app.getString(resourceId);
        } catch (Resources.NotFoundException e) {
            PosLogger.logException(e);
        }
        showMessage(message);
    }

    protected void showMessage(CharSequence displayMessage) {
        DialogHelper.showProgressMessage(getActivity(), displayMessage);
    }

    protected void dismissProgress() {
        DialogHelper.dismissProgress2(getActivity());
    }

    /**
     * Zero or negative durations return at once. An interrupt ends the sleep early and is
     * swallowed.
     */
    public void sleep(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ie) {
                //nothing to do
            }
        }
    }

    /**
     * Polls every 100 ms with no timeout, blocking the calling thread until app.isEnabled()
     * returns true. Interrupts are ignored and polling continues, so this must run off the main
     * thread.
     */
    protected void waitForInit() {
        while (!app.isEnabled()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                //nothing to do
            }
        }
    }

}
