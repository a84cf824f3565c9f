/*
 * Tests the static helpers of CurrencyFormatter on the plain JVM, with no Robolectric runner:
 * display formatting and parsing, splitting an amount, converting to and from cents strings, and
 * truncating stored decimals.
 */
package com.selbetia.pos.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

public class CurrencyFormatterTest {

    @Test
    public void negativeAmountsAreShownInParenthesesAndParsedBack() {
        // Rounding is half-even, so a half cent goes to the even cent.
        assertEquals("$1,234.56", CurrencyFormatter.format(true, new BigDecimal("1234.565")));
        assertEquals("$0.58", CurrencyFormatter.format(true, new BigDecimal("0.575")));
        assertEquals("($1.50)", CurrencyFormatter.format(true, new BigDecimal("-1.5")));
        // With false the currency sign is dropped, but negatives keep their parentheses.
        assertEquals("(1.50)", CurrencyFormatter.format(false, new BigDecimal("-1.5")));
        // assertEquals on BigDecimal also compares scale, so the parsed value must keep two
        // decimals. Parentheses turn into the minus sign, and the sign and comma are removed.
        assertEquals(new BigDecimal("-1234.50"), CurrencyFormatter.parse("($1,234.50)"));
        // Spaces around the text are ignored.
        assertEquals(new BigDecimal("7.25"), CurrencyFormatter.parse(" $7.25 "));
    }

    @Test
    public void splitAmountsKeepWholeCentsThatAddBackToTheTotal() {
        // 10.00 / 3 gives 3.33 for the first two parts, and the last part takes what is left:
        // 10.00 - 6.66 = 3.34.
        assertEquals(Arrays.asList(new BigDecimal("3.33"), new BigDecimal("3.33"), new BigDecimal("3.34")),
                CurrencyFormatter.splitAmounts(new BigDecimal("10.00"), 3));
    }

    @Test
    public void terminalAmountsConvertBetweenDollarsAndCents() {
        // The third decimal of 12.345 does not carry into the cents, which gives 1234.
        assertEquals("1234", CurrencyFormatter.toCentsString("12.345"));
        // No leading zeros, so 0.05 becomes "5".
        assertEquals("5", CurrencyFormatter.toCentsString("0.05"));
        assertEquals("12.34", CurrencyFormatter.fromCentsString("1234"));
        // Amounts under a dollar come back with no zero before the point.
        assertEquals(".05", CurrencyFormatter.fromCentsString("5"));
    }

    @Test
    public void storedDecimalsAreTruncatedNotRounded() {
        // Cut at three decimals: rounding would give 1.240. A trailing zero is dropped, as 12.50
        // gives "12.5".
        assertEquals("1.239", CurrencyFormatter.formatDecimal(new BigDecimal("1.2399")));
        assertEquals("12.5", CurrencyFormatter.formatDecimal(new BigDecimal("12.50")));
        // null passes through as null.
        assertEquals(null, CurrencyFormatter.formatDecimal(null));
    }
}
