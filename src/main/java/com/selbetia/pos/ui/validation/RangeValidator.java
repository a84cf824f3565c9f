/*
 * Checks a number typed with currency symbols or grouping against an inclusive BigDecimal range.
 * Blank input passes or fails according to required, and unparsable text always fails.
 */
package com.selbetia.pos.ui.validation;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * The value, read as a number once currency symbols and grouping are stripped, must lie between
 * min and max, both included. An empty value passes when the field is not required; text that is
 * no number fails.
 */
public class RangeValidator extends ValidationRule {

    private final BigDecimal min;
    private final BigDecimal max;
    private final boolean required;

    public RangeValidator(BigDecimal min, BigDecimal max, boolean required) {
        super(R.string.validation_range);
        this.min = min;
        this.max = max;
        this.required = required;
    }

    @Override
    public boolean isValid(String value) {
        // Whitespace-only text counts as blank here, so "   " passes when the field is not
        // required.
        if (isBlank(value)) {
            return !required;
        }
        BigDecimal number;
        try {
            // If stripping leaves text that BigDecimal cannot parse, the exception below turns it
            // into a failure rather than letting it escape.
            number = new BigDecimal(CurrencyFormatter.stripNonNumeric(value));
        } catch (NumberFormatException e) {
            return false;
        }
        // compareTo ignores scale, so "$10.00" equals a max of 10 and passes, where equals would
        // treat 10.00 and 10 as different.
        return number.compareTo(min) >= 0 && number.compareTo(max) <= 0;
    }
}
