/*
 * Accepts a whole number inside an inclusive range. A blank value or text that is not an int
 * fails.
 */
package com.selbetia.pos.ui.validation;

import com.tmobile.pospro.R;

/**
 * The value must be a whole number between min and max, both included.
 */
public class IntegerRangeValidator extends ValidationRule {

    private final int min;
    private final int max;

    public IntegerRangeValidator(int min, int max) {
        super(R.string.validation_range);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isValid(String value) {
        if (isBlank(value)) {
            return false;
        }
        try {
            // Surrounding spaces are trimmed, so " 7 " passes with min 1 and max 10. "7.5",
            // "1,000" and values beyond int range throw inside parseInt and return false.
            int number = Integer.parseInt(value.trim());
            return number >= min && number <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
