/*
 * Accepts a value that matches Android's email address pattern once surrounding spaces are
 * trimmed.
 */
package com.selbetia.pos.ui.validation;

import android.util.Patterns;

import com.tmobile.pospro.R;

/**
 * The value must be an email address.
 */
public class EmailValidationRule extends ValidationRule {

    public EmailValidationRule() {
        super(R.string.validation_email);
    }

    @Override
    public boolean isValid(String value) {
        // Null and whitespace-only values fail before the matcher runs, which keeps trim from
        // being called on null.
        return !isBlank(value) && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }
}
