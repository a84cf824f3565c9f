/*
 * Keeps at most one progress dialog per activity by looking it up under TAG in the activity's
 * support fragment manager before adding one. show leaves a visible dialog's message alone, while
 * showOrUpdate rewrites it, and dismiss2 removes it without failing after the activity's state is
 * saved. The message and mode live in fields, and bind pushes them into the views whenever the
 * view exists. An update made while the view is gone therefore shows once onCreateView runs.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.util.logging.Level;

/**
 * The app's blocking progress dialog: one per activity, found under {@link #TAG}, shown and dismissed through the
 * static helpers so callers never hold a reference to it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getName();

    private CharSequence message;
    /**
     * Defaults to a spinning bar; newInstance sets both fields before the fragment is added.
     */
    private boolean indeterminate = true;

    private TextView messageLabel;
    private ProgressBar progressBar;

    public static ProgressDialogFragment newInstance(CharSequence message, boolean indeterminate) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.message = message;
        fragment.indeterminate = indeterminate;
        // Not cancelable, so the back key does not close it.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Shows a progress dialog with the message; a dialog already showing in the activity is left as it is.
     */
    public static void show(FragmentActivity activity, CharSequence message) {
        if (findProgressDialog(activity) == null) {
            add(activity, newInstance(message, true));
        }
    }

    /**
     * Shows a progress dialog, or changes the message and mode of the one already showing.
     */
    public static void showOrUpdate(FragmentActivity activity, CharSequence message, boolean indeterminate) {
        ProgressDialogFragment dialog = findProgressDialog(activity);
        if (dialog == null) {
            add(activity, newInstance(message, indeterminate));
        } else {
            dialog.update(message, indeterminate);
        }
    }

    /**
     * Dismisses the activity's progress dialog, if there is one.
     */
    public static void dismiss2(FragmentActivity activity) {
        ProgressDialogFragment dialog = findProgressDialog(activity);
        if (dialog != null) {
            // Allowing state loss lets this run even after the activity has saved its state, where
            // a plain dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * A null activity yields null, which show and showOrUpdate take as no dialog; add then refuses
     * the null activity.
     */
    public static ProgressDialogFragment findProgressDialog(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        return (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    private static void add(FragmentActivity activity, ProgressDialogFragment dialog) {
        // A null or finishing activity gets no dialog; the call is logged and dropped.
        if (activity == null || activity.isFinishing()) {
            PosLogger.logNested(Level.WARNING, TAG, "No activity to show the progress dialog in");
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Committing with state loss allowed avoids the exception a plain commit throws once the
        // activity's state is saved.
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        // Runs the add at once, so a second call made right after this one finds the dialog.
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            PosLogger.logNested(Level.FINE, TAG, "Progress dialog added later: " + e.getMessage());
        }
    }

    private void update(CharSequence message, boolean indeterminate) {
        this.message = message;
        this.indeterminate = indeterminate;
        bind();
    }

    private void bind() {
        // messageLabel doubles as the check that the view exists; progressBar is set and cleared
        // together with it, so it is non-null here too.
        if (messageLabel != null) {
            messageLabel.setText(message);
            // A null message hides the label, leaving only the bar.
            messageLabel.setVisibility(message == null ? View.GONE : View.VISIBLE);
            progressBar.setIndeterminate(indeterminate);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the dialog do not close it either.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog_fragment, container, false);
        messageLabel = (TextView) view.findViewById(R.id.progress_dialog_message);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_dialog_bar);
        bind();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the views makes bind a no-op until the next onCreateView, so updates in between
        // only change the fields.
        messageLabel = null;
        progressBar = null;
        super.onDestroyView();
    }
}
