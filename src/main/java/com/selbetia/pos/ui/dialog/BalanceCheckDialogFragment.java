/*
 * Asks for a note on how a tender was resolved and passes the trimmed note to the host activity.
 * The activity is picked up as the listener in onAttach. The positive button checks that the note
 * is not blank, dismisses the dialog, then calls onEmailEntered with the note. The negative button
 * just dismisses the dialog, with no callback.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.util.logging.Level;

/**
 * Resolves a tender whose finalizing failed: asks for the note that records how it was settled and hands it to the
 * host activity, which marks the tender resolved.
 */
public class BalanceCheckDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = BalanceCheckDialogFragment.class.getName();

    /**
     * Implemented by the host activity.
     */
    public interface ResolveNoteListener {
        void onEmailEntered(String note);
    }

    /**
     * Set only in onAttach. When the host does not implement the interface, only a warning is
     * logged, the field stays null, and a valid note dismisses the dialog without being delivered.
     */
    private ResolveNoteListener listener;

    private EditText noteEdit;
    private Button positiveButton;
    private Button negativeButton;

    public static BalanceCheckDialogFragment newInstance() {
        return new BalanceCheckDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ResolveNoteListener) {
            listener = (ResolveNoteListener) activity;
        } else {
            PosLogger.logNested(Level.WARNING, TAG, activity + " doesn't implement ResolveNoteListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.balance_check_dialog_fragment, container, false);
        noteEdit = (EditText) view.findViewById(R.id.balance_check_note);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        // Cancelling tells the host nothing; the tender is left as it was.
        if (v == negativeButton) {
            dismiss();
        } else if (v == positiveButton) {
            // Trimming makes a whitespace-only note count as empty, and the listener always
            // receives the trimmed text.
            String note = noteEdit.getText().toString().trim();
            // A resolution is always recorded with its reason.
            if (TextUtils.isEmpty(note)) {
                // A missing note shows a field error and keeps the dialog open.
                noteEdit.setError(getString(R.string.balance_check_note_required));
                return;
            }
            hideKeyboard(noteEdit);
            dismiss();
            if (listener != null) {
                listener.onEmailEntered(note);
            }
        }
    }
}
