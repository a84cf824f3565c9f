/*
 * Bounds the length of a form value and can let an empty field pass. The two-argument constructor
 * makes the field required; the three-argument one lets the caller choose.
 */
package com.selbetia.pos.ui.validation;

import com.tmobile.pospro.R;

/**
 * The value's length must lie between minLength and maxLength, both included. An empty value
 * passes when the field is not required.
 */
public class FormLengthValidator extends ValidationRule {

    private final int minLength;
    private final int maxLength;
    private final boolean required;

    public FormLengthValidator(int minLength, int maxLength) {
        this(minLength, maxLength, true);
    }

    public FormLengthValidator(int minLength, int maxLength, boolean required) {
        super(R.string.validation_length);
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.required = required;
    }

    @Override
    public boolean isValid(String value) {
        // Only null and "" count as empty. A value of "  " is measured as two characters, so it
        // can pass a minimum of 2.
        if (value == null || value.isEmpty()) {
            return !required;
        }
        // Both bounds are inclusive: with minLength 2 and maxLength 5, "ab" and "abcde" pass while
        // "a" and "abcdef" fail.
        return value.length() >= minLength && value.length() <= maxLength;
    }
}
