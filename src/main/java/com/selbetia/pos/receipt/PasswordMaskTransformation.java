/*
 * Masks an edit text's content as asterisks and can briefly show the most recently typed character
 * for about one second. getTransformation must run before onTextChanged, because it creates the
 * masked view and the Handler that onTextChanged uses. The mask reads the live text on every
 * access, so it follows edits without being rebuilt.
 */
package com.selbetia.pos.receipt;

import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.selbetia.toolkit.ui.form.iM3FormEditText;

public class PasswordMaskTransformation extends PasswordTransformationMethod {

    private iM3FormEditText editText;
    private MaskedCharSequence maskedText;

    private boolean revealEnabled;
    private Handler handler;
    private Runnable hideRunnable;
    private boolean justTyped;

    public PasswordMaskTransformation(boolean revealEnabled) {
        super();
        this.revealEnabled = revealEnabled;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        maskedText = new MaskedCharSequence();
        handler = new Handler();
        editText = (iM3FormEditText) view;
        return maskedText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (revealEnabled) {
            justTyped = true;
            maskedText.revealing = true;

            // Cancels any pending hide so that each keystroke restarts the one-second window; fast
            // typing keeps the last character visible.
            handler.removeCallbacks(hideRunnable);
            hideRunnable = new Runnable() {
                public void run() {
                    maskedText.revealing = false;
                    // Redraw so the last character is masked again
                    editText.requestLayout();
                }
            };
            handler.postDelayed(hideRunnable, 1000);
        }
    }

    private class MaskedCharSequence implements CharSequence {

        boolean revealing = true;

        @Override
        public char charAt(int index) {
            // Hyphens show as typed at any position, even while masking. Example: with 5x-9 just
            // typed, positions 0 and 1 show *, 2 shows -, and 3 shows 9 while revealing.
            if (editText.getText().charAt(index) == '-') {
                return '-';
            }

            if (revealEnabled && (index == length()-1) && revealing && justTyped) {
                return editText.getText().charAt(index);
            } else {
                return '*';
            }

        }

        @Override
        public int length() {
            return editText.getText().length();
        }

        @Override
        public CharSequence subSequence(int startIndex, int endIndex) {
            // This returns the masked text for the range, matching charAt.
            StringBuilder sb = new StringBuilder(endIndex - startIndex);
            for (int i = startIndex; i < endIndex; i++) {
                sb.append(charAt(i));
            }
            return sb.toString();
        }
    }
}
