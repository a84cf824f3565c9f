/*
 * Compares this field's value with the current value of another form field, which is read again on
 * each check.
 */
package com.selbetia.pos.ui.validation;

import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

/**
 * The value must equal the other field's value, e.g. a password and its confirmation.
 */
public class MatchFieldRule extends ValidationRule {

    private final iM3FormEditText otherField;

    public MatchFieldRule(iM3FormEditText otherField) {
        super(R.string.validation_no_match);
        this.otherField = otherField;
    }

    @Override
    public boolean isValid(String value) {
        String other = otherField.getValue();
        // Two nulls count as a match. Otherwise the comparison is exact and case-sensitive with no
        // trimming, so "abc" and "abc " differ.
        return (value == null) ? other == null : value.equals(other);
    }
}
