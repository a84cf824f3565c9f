/*
 * Base class for the form rules in this package: each subclass passes an error string resource id
 * up and implements isValid. The shared isBlank helper treats null and whitespace-only text as
 * empty.
 */
package com.selbetia.pos.ui.validation;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.toolkit.ui.form.FormRule;

/**
 * Base of the app's form rules: the error message is a string resource, read when the form shows
 * it.
 */
abstract class ValidationRule implements FormRule {

    private final int errorMessageResId;

    ValidationRule(int errorMessageResId) {
        this.errorMessageResId = errorMessageResId;
    }

    @Override
    public String getErrorMessage() {
        // The resource is looked up on each call, so the text follows the current resources. This
        // needs the application context to be available when the message is read.
        return AppState.getAppContext().getString(errorMessageResId);
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
