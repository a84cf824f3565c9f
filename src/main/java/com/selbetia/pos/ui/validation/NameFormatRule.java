/*
 * Accepts any value that has at least one non-whitespace character, regardless of what those
 * characters are.
 */
package com.selbetia.pos.ui.validation;

import com.tmobile.pospro.R;

/**
 * The field must hold something other than blanks.
 */
public class NameFormatRule extends ValidationRule {

    public NameFormatRule() {
        super(R.string.validation_required);
    }

    @Override
    public boolean isValid(String value) {
        return !isBlank(value);
    }
}
