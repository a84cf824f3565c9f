/*
 * Holds fixed BigDecimal limits for quantities, amounts, line counts and payments, a percent scale
 * of 100, a three-entry tax rate table and two environment enums.
 */
package com.selbetia.pos.constants;

import com.selbetia.pos.receipt.AppSettings;

import java.math.BigDecimal;

public class AppConstants {
    public static final BigDecimal maxQuantity = new BigDecimal("999");
    public static final BigDecimal maxDecimalQuantity = new BigDecimal("999.999");
    public static final BigDecimal minDecimalStep = new BigDecimal("0.001");
    public static final BigDecimal maxAmount = new BigDecimal("100000");
    public static final BigDecimal maxLineCount = new BigDecimal("1000");
    public static final BigDecimal maxPaymentAmount = new BigDecimal("100000");
    public static final BigDecimal percentScale = new BigDecimal("100");
    /**
     * Built once when the class initializes, so the AppSettings check runs a single time: on a
     * lite or pay-at-table device the table is 15, 18, 20, and otherwise it is 15, 20, 25.
     */
    public static final BigDecimal[] taxRates = new BigDecimal[] { new BigDecimal("15"), new BigDecimal(AppSettings.isLiteOrPayAtTableDevice() ? "18" : "20"), new BigDecimal(AppSettings.isLiteOrPayAtTableDevice() ? "20" : "25") };

    public enum Environment2 { Development, Demonstration, Production }

    /**
     * The run mode the app is built for; AuthSettings picks the server of Test, UAT, Demo and
     * Production by it.
     */
    public enum Environment { Test, UAT, Demo, Production, Development }
}
