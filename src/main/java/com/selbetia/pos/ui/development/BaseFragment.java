/*
 * Shows and removes a progress dialog as a child fragment, and only while this fragment is
 * resumed. Subclasses call showProgress and dismissProgress. Both methods find the dialog by
 * ProgressDialogFragment.TAG, so at most one dialog added through them exists at a time.
 */
package com.selbetia.pos.ui.development;

import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

/**
 * Abstract fragment which provides default implementations for showing/dismissing ProgressDialogs.
 *
 * */
public abstract class BaseFragment extends Fragment {

    private final String logTag = DebugUtils.makeTag(DebugUtils.makeUniqueName("BaseFragment"));

    /**
     * True only in the RESUMED state. When a tab is merely started or paused, both progress
     * methods do nothing and only log.
     */
    protected boolean isInForeground() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    protected void showProgress() {
        if (!isInForeground()) {
            PosLogger.logNested(Level.FINE,logTag, "Fragment is not in foreground.");
            return;
        }

        // The dialog is added only when none is registered under the tag. Repeated LOADING_STARTED
        // events or resumes therefore do not stack dialogs.
        if ((ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG) != null) {
            PosLogger.logNested(Level.CONFIG, logTag, "ProgressDialog EXISTS in ChildFragmentManager!");
        } else {
            ProgressDialogFragment progress = ProgressDialogFragment.newInstance();

            PosLogger.logNested(Level.CONFIG, logTag, "Showing ProgressDialog instance #"
                    + progress.getInstanceNumber()
                    + " using Add.commitNow()"
            );

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(progress, ProgressDialogFragment.TAG);
            // commitNow applies the add at once, so a findFragmentByTag that follows at once
            // already sees the dialog. Without it, a second call could add a duplicate.
            transaction.commitNow();
        }
    }

    protected void dismissProgress() {
        if (!isInForeground()) {
            PosLogger.logNested(Level.FINE, logTag, "Fragment is not in foreground.");
            return;
        }

        // Looked up by tag rather than held in a field, so a dialog restored by the child manager
        // after recreation is still found.
        ProgressDialogFragment progress = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);

        if (progress == null) {
            PosLogger.logNested(Level.WARNING, logTag, "ProgressDialog NOT FOUND in ChildFragmentManager!");
        } else {
            PosLogger.logNested(Level.CONFIG, logTag, "Removing ProgressDialog instance #"
                    + progress.getInstanceNumber()
                    + " using Remove.commitNow()"
            );

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(progress);
            // A synchronous removal, so a showProgress right after this adds a fresh dialog
            // instead of finding the old one.
            transaction.commitNow();
        }
    }

}
