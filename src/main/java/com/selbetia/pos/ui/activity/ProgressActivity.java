/*
 * Wraps DialogHelper so tender screens show a single progress message: a generic text when none is
 * given, and a percentage when the progress is measurable.
 */
package com.selbetia.pos.ui.activity;

import com.selbetia.pos.receipt.DialogHelper;
import com.tmobile.pospro.R;

/**
 * Tender screen that keeps one progress dialog up while a gateway call runs. A null message
 * leaves a dialog that is already showing (such as the retry-attempt dialog) as it is.
 */
public abstract class ProgressActivity extends TenderActivity {

    protected void showProgress(String message, boolean indeterminate, int progress) {
        if (message == null && DialogHelper.isProgressDialogShowing(this)) {
            return;
        }
        CharSequence text = message != null ? message : getString(R.string.dialog_progress_generic);
        if (!indeterminate) {
            // Determinate progress appends the percentage, so the message "Sending" with progress
            // 40 reads "Sending 40%".
            text = text + " " + progress + "%";
        }
        DialogHelper.showProgressMessageWithFlag(this, text, indeterminate);
    }

    protected void cancelProgress() {
        DialogHelper.dismissProgress2(this);
    }
}
