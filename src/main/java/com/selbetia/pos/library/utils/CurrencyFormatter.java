/*
 * Formats, parses, rounds and splits US-dollar amounts held as BigDecimal. Shared static
 * formatters are built once in the static block: currencyFormat shows negatives in parentheses
 * with the dollar sign, and negativeCurrencyFormat uses parentheses with an empty currency symbol.
 * Money is rounded half-even to two fraction digits; intermediate division uses scale 10. Cents
 * strings and equal splits work in whole cents.
 */
package com.selbetia.pos.library.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurrencyFormatter {
    public final static Locale usLocale = Locale.US;
    private static DecimalFormat currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(usLocale);
    private static String currencySymbol = currencyFormat.getCurrency().getSymbol();
    private static DecimalFormat negativeCurrencyFormat;
    static {
        currencyFormat.setNegativePrefix("("+ currencySymbol);
        currencyFormat.setNegativeSuffix(")");
        negativeCurrencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(usLocale);
        negativeCurrencyFormat.setNegativePrefix("(");
        negativeCurrencyFormat.setNegativeSuffix(")");
        // getDecimalFormatSymbols returns a copy, so blanking the symbol here affects only
        // negativeCurrencyFormat.
        DecimalFormatSymbols symbols = currencyFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        negativeCurrencyFormat.setDecimalFormatSymbols(symbols);
    }
	/**
	 * Two for the US currency format; roundMoney and the formatters all round to this.
	 */
	private static int fractionDigits = currencyFormat.getMaximumFractionDigits();
	private static int divisionScale = 10;
	private static int roundingMode = BigDecimal.ROUND_HALF_EVEN;
	public static int getScale() {
		return divisionScale;
	}
	public static int getRoundingMode() {
		return roundingMode;
	}

	/**
	 * For example, 1.005 becomes 1.00 and 1.015 becomes 1.02.
	 */
	public static BigDecimal roundMoney(BigDecimal value){
        return (value == null) ? null : value.setScale(fractionDigits, roundingMode);
    }

	public static BigDecimal normalize(BigDecimal value){
        return truncateDecimal(value, false);
	}

	/**
	 * The text form of normalize, as stored in the transaction tables, e.g. 12.5 for 12.50.
	 */
	public static String formatDecimal(BigDecimal value){
        return (value == null) ? null : normalize(value).toPlainString();
	}

	/**
	 * Rounds to the division scale used for intermediate results, before roundMoney.
	 */
	public static BigDecimal roundIntermediate(BigDecimal value){
        return (value == null) ? null : value.setScale(divisionScale, roundingMode);
	}

	/**
	 * Formats with rounding DOWN, so digits past the third decimal are dropped; 1.23456 gives
	 * 1.234 and -1.2349 gives -1.234. The US symbols and the ungrouped patterns keep the text
	 * parseable by BigDecimal in any default locale.
	 */
	public static BigDecimal truncateDecimal(BigDecimal value, boolean forceThreeDecimalPlaces) {
		BigDecimal result;
		if (value == null) {
			result = null;
		} else {
			DecimalFormat decimalFormat;
			if (forceThreeDecimalPlaces) {
				decimalFormat = new DecimalFormat("0.000");
			} else {
				decimalFormat = new DecimalFormat("0.###");
			}
			decimalFormat.setDecimalFormatSymbols(
				new DecimalFormatSymbols(usLocale));
			decimalFormat.setRoundingMode(RoundingMode.DOWN);
			String truncatedString = decimalFormat.format(value);
			result = new BigDecimal(truncatedString);
		}

		return result;
	}

    public static String format(boolean positive, BigDecimal value){
        // Rounds to cents before formatting.
        return (value == null) ? null : (positive) ? currencyFormat.format(roundMoney(value)) : negativeCurrencyFormat.format(roundMoney(value));
    }
    /**
     * A plain number with up to three decimals, e.g. 7.5 or 1,234.125 with grouping.
     */
    public static String format(BigDecimal value, boolean useGroupingSeparator) {
        // Half-even at three decimals, so 1.2345 gives 1.234.
        DecimalFormat numberFormat = new DecimalFormat(useGroupingSeparator ? "#,##0.###" : "0.###", new DecimalFormatSymbols(usLocale));
        numberFormat.setRoundingMode(RoundingMode.valueOf(roundingMode));
        return (value == null) ? null : numberFormat.format(value);
    }
    public static String toTerminalAmount(BigDecimal value) {
	    // The scale is 2, so toString never uses exponent form; 12.5 gives 12.50.
	    return (value == null) ? null : roundMoney(value).toString();
    }

    public static BigDecimal parse(String value) {
        // A value such as ($1,234.50) is stripped to 1234.50 and negated; a null value throws.
        return ((value.trim().startsWith("(") && value.trim().endsWith(")")) ? new BigDecimal(stripNonNumeric(value)).negate() : new BigDecimal(stripNonNumeric(value)));
    }

    public static String stripNonNumeric(String input){
        return input.replaceAll("[^\\d.-]", "");
    }

    public static String getCurrencySymbol(){
        return currencySymbol;
    }

	/**
	 * Works in whole cents and puts the remainder on the last entries. For example, 10.00 split 3
	 * ways gives 1000 cents: 333 each with 1 left over, so the list is 3.33, 3.33, 3.34. The
	 * amount must be whole cents or intValueExact throws, and times of zero throws
	 * ArithmeticException.
	 */
	public static List<BigDecimal> splitAmounts(BigDecimal amount, int times) {
		List<BigDecimal> result = null;
		if (amount != null) {
			int cents = amount.multiply(new BigDecimal(100)).intValueExact();
			String sign = cents < 0 ? "-" : "";
			cents = Math.abs(cents);

			int addCount = cents / times;
			int startCount = addCount + 1;
			int remainder = cents % times;

			int lowers = times - remainder;
			int highers = remainder;

			// Builds the text from whole dollars and two-digit cents, so 334 cents gives 3.34.
			String startAmountStr = sign + startCount / 100 + "." + String.format(Locale.getDefault(), "%02d", startCount % 100);
			String finalAmountStr = sign + addCount / 100 + "." + String.format(Locale.getDefault(), ("%02d"), addCount % 100);

			result = new ArrayList<>();
			for (int i = 0; i < lowers; i++) {
				result.add(new BigDecimal(finalAmountStr));
			}
			for (int i = 0; i < highers; i++) {
				result.add(new BigDecimal(startAmountStr));
			}
		}

		return result;
	}
	public static String toCentsString(String value){
        // 12.5 formats to 12.50 and becomes 1250; 0.05 becomes 005 and then 5. The lookahead keeps
        // a single 0 for zero. Sign characters are stripped along with everything else.
        return TextUtils.isEmpty(value) ? null : format(false, new BigDecimal(value)).replaceAll("[^\\d]", "").replaceFirst("^0+(?!$)", "");
    }

    /**
     * 1250 gives 12.50. A single digit first gets a leading zero, so 5 gives .05.
     */
    public static String fromCentsString(String value){
        String returnValue;
        if (TextUtils.isEmpty(value)) {
            returnValue = null;
        } else {
            StringBuilder result = new StringBuilder(value);
            if(value.length() == 1){
                result.insert(0, "0");
            }
            result.insert(result.length() - 2, ".");
            returnValue = result.toString();
        }
        return  returnValue;
    }

    /**
     * Scales a value given in percent points down to its amount, e.g. 350 (3.5% of 100.00) to 3.5,
     * at the division scale; roundMoney then rounds it to cents.
     */
    public static BigDecimal scaleAmount(BigDecimal value) {
        return (value == null) ? null : value.divide(new BigDecimal("100"), divisionScale, roundingMode);
    }

    public static BigDecimal calculatePercentage(BigDecimal value, BigDecimal percentage) {
        // Computes percentage/100 at scale 10, multiplies, then rounds to cents. For example,
        // 19.99 at 7.25 gives 1.449275, which becomes 1.45; null arguments throw.
        return roundMoney(value.multiply(percentage.divide(new BigDecimal("100"), getScale(), getRoundingMode())));
    }
}
