/*
 * Checks iM3CreditCardHelper's static card checks on public test numbers: a 16-digit number
 * starting with 4 and a 15-digit one starting with 37.
 */
package com.selbetia.toolkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class iM3CreditCardHelperTest {

    @Test
    public void cardNumberNeedsTheLengthOfItsBrandAndAValidChecksum() {
        assertTrue(iM3CreditCardHelper.isNumberValid("4111111111111111"));
        assertTrue(iM3CreditCardHelper.isNumberValid("378282246310005"));
        // Only the last digit differs, so the length is right and the checksum fails.
        assertFalse(iM3CreditCardHelper.isNumberValid("4111111111111112"));
        // Fifteen digits, one short for a number starting with 4.
        assertFalse(iM3CreditCardHelper.isNumberValid("411111111111111"));
        assertFalse(iM3CreditCardHelper.isNumberValid(null));
    }

    @Test
    public void cvnLengthFollowsTheBrand() {
        // The 15-digit number starting with 37 is expected to take a four-digit CVN, so three
        // digits are refused.
        assertTrue(iM3CreditCardHelper.isCvnValid("1234", "378282246310005"));
        assertFalse(iM3CreditCardHelper.isCvnValid("123", "378282246310005"));
        assertEquals(3, iM3CreditCardHelper.getCvnLengthBasedOnType("4111111111111111"));
    }
}
