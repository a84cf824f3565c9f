/*
 * Helpers that set visibility and listeners on views while skipping nulls, build input filters for
 * letters or letters and digits, and set an editor's IME action. The filters accept or reject each
 * insertion as a whole.
 */
package com.selbetia.pos.receipt;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class ViewHelper {
    public static void setVisibility(int visibility, View view) {
        if(view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Skips a null array and any null view, and gives every view the same listener instance.
     */
    public static void setClickListeners(View.OnClickListener listener, View... views) {
        if(views != null) {
            for(View v : views) {
                if(v != null) {
                    v.setOnClickListener(listener);
                }
            }
        }
    }

    public static void setTouchListeners(View.OnTouchListener listener, View... views) {
        if (views != null) {
            for (View v : views) {
                if (v != null) {
                    v.setOnTouchListener(listener);
                }
            }
        }
    }

    /**
     * Builds a new array on each call, so every EditText gets its own filter.
     */
    public static InputFilter[] alphaOnlyFilters() {
        return new InputFilter[] {
                new InputFilter(){
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Returning source keeps the insertion and returning "" drops it, so a
                        // pasted "a1" is rejected entirely. An empty source, as in a deletion,
                        // passes through.
                        return (source.equals("") || source.toString().matches("[a-zA-Z ]+")) ? source : "";
                    }
                }
        };
    }

    public static InputFilter[] alphanumericFilters() {
        return new InputFilter[] {
                new InputFilter(){
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Same as alphaOnlyFilters, except that digits 0-9 are also accepted.
                        return (source.equals("") || source.toString().matches("[a-zA-Z 0-9]+")) ? source : "";
                    }
                }
        };
    }

    public static void setImeAction(EditText editText, int action) {
        // IME_FLAG_NO_EXTRACT_UI is added to every action so the keyboard does not open its
        // full-screen extract editor.
        editText.setImeOptions(action | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }
}
