/*
 * Checks three input rules through isValid alone: card numbers, amount ranges and text lengths,
 * each with samples that pass and samples that fail.
 */
package com.selbetia.pos.ui.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;

public class ValidationRulesTest {

    @Test
    public void cardNumberMustPassTheLuhnCheck() {
        CardNumberValidator rule = new CardNumberValidator();
        // Spaces and dashes are accepted as separators. The second sample, with 15 digits, shows
        // that a length other than 16 passes.
        assertTrue(rule.isValid("4111 1111 1111 1111"));
        assertTrue(rule.isValid("3782-822463-10005"));
        // Only the last digit differs from the first sample, which is enough to break the
        // checksum.
        assertFalse(rule.isValid("4111111111111112"));
        // Eleven digits are refused, and so is a single letter among digits.
        assertFalse(rule.isValid("41111111111"));
        assertFalse(rule.isValid("4111a11111111111"));
    }

    @Test
    public void rangeReadsFormattedAmountsAndHonoursRequired() {
        RangeValidator optional = new RangeValidator(new BigDecimal("1.00"), new BigDecimal("500.00"), false);
        // Both bounds are inclusive and the currency sign is read past. 500.01 is one cent over
        // the top, and 0.99 one cent under the bottom.
        assertTrue(optional.isValid("$1.00"));
        assertTrue(optional.isValid("$500.00"));
        assertFalse(optional.isValid("$500.01"));
        assertFalse(optional.isValid("0.99"));
        // An empty value passes when the rule is not required. The required rule refuses a single
        // space, so blank counts as empty.
        assertTrue(optional.isValid(""));
        assertFalse(new RangeValidator(BigDecimal.ONE, BigDecimal.TEN, true).isValid(" "));
    }

    @Test
    public void lengthBoundsAreInclusive() {
        // A minimum and maximum of 5 demand exactly five characters. The two-argument form refuses
        // empty, while passing false lets empty through even though 0 is under the minimum of 2.
        FormLengthValidator zip = new FormLengthValidator(5, 5);
        assertTrue(zip.isValid("12345"));
        assertFalse(zip.isValid("1234"));
        assertFalse(zip.isValid(""));
        assertTrue(new FormLengthValidator(2, 4, false).isValid(""));
    }
}
