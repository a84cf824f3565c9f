package com.selbetia.pos.library.utils;

import java.math.BigDecimal;

/**
 * Utility class for formatting percent amounts.
 */
public class PercentFormatter {

    /**
     * Formats a percent value.
     *
     * @param value  Percent value
     * @return formatted string of percent
     */
    public static String formatPercent(BigDecimal value) {
        return formatPercent(value, false);
    }

    /**
     * Formats a percent value.
     *
     * @param value  Percent value
     * @param addPercentSymbol true - add percent symbol, otherwise not
     * @return formatted string of percent
     */
    public static String formatPercent(BigDecimal value, boolean addPercentSymbol) {
        return formatPercent(value, addPercentSymbol, false);
    }

    /**
     * Formats a percent value.
     *
     * @param value  Percent value
     * @param addPercentSymbol true - add percent symbol, otherwise not
     * @param useGroupingSeperator true - add grouping separator, otherwise not
     * @return formatted string of percent
     */
    public static String formatPercent(BigDecimal value, boolean addPercentSymbol, boolean useGroupingSeperator) {
        // A null value gives an empty string instead of an exception.
        if (value == null) {
            return "";
        }

        // The value is treated as a fraction and multiplied by 100 before formatting, so 0.075
        // becomes 7.5 before CurrencyFormatter turns it into text, optionally followed by "%".
        return addPercentSymbol
                ? CurrencyFormatter.format(value.multiply(new BigDecimal("100")), useGroupingSeperator).toString() + "%"
                : CurrencyFormatter.format(value.multiply(new BigDecimal("100")), useGroupingSeperator).toString();
    }

}
