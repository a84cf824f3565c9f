package com.selbetia.toolkit.ui.form;

import android.text.TextUtils;

/**
 * This Validation checks if the value is present
 */
public class RequiredValidator extends ValidatorBase {

    /**
     * Constructs the RequiredValidator
     *
     * @param errorMessage the error message to show
     */
    public RequiredValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(String value) {
        // TextUtils.isEmpty is true for null and "", so a whitespace-only value passes here unless
        // the caller trims it, as iM3FormEditText.getValue does.
        return !TextUtils.isEmpty(value);
    }

}
