package com.selbetia.toolkit.utils;

import java.util.Calendar;

/**
 * This class will check to see if a particular card number is valid for the selected card type
 */
public class iM3CreditCardHelper {

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private iM3CreditCardHelper() {
    }

    /**
     * Checks to see if the card is Visa
     *
     * @param number The credit card number.
     * @return True if the card is Visa
     */
    public static boolean isVisa(String number) {
        // The prefix checks look only at the leading characters and accept null as false; they do
        // not check that the rest are digits.
        return number != null && number.startsWith("4");
    }

    /**
     * Checks to see if the card is MasterCard
     *
     * @param number The credit card number.
     * @return True if the card is MasterCard
     */
    public static boolean isMasterCard(String number) {
        return number != null && (number.startsWith("51") || number.startsWith("52") || number.startsWith("53") || number.startsWith("54") || number.startsWith("55"));
    }

    /**
     * Checks to see if the card is American Express
     *
     * @param number The credit card number.
     * @return True if the card is American Express
     */
    public static boolean isAmericanExpress(String number) {
        return number != null && (number.startsWith("34") || number.startsWith("37"));
    }

    /**
     * Checks to see if the card is Discover
     *
     * @param number The credit card number.
     * @return True if the card is Discover
     */
    public static boolean isDiscover(String number) {
        return number != null && (number.startsWith("6011") || number.startsWith("65"));
    }

    /**
     * Checks to see if the card is DinersClub
     *
     * @param number The credit card number.
     * @return True if the card is DinersClub
     */
    public static boolean isDinersClub(String number) {
        return number != null && (number.startsWith("300") || number.startsWith("301") || number.startsWith("302") || number.startsWith("303") || number.startsWith("304") || number.startsWith("305") || number.startsWith("36") || number.startsWith("38"));
    }

    /**
     * Checks to see if the card is JCB
     *
     * @param number The credit card number.
     * @return True if the card is JCB
     */
    public static boolean isJcb1(String number) {
        // There is an older type and a new type
        return number != null && (number.startsWith("2131") || number.startsWith("1800"));
    }

    /**
     * Matches the 35 prefix. Lengths and CVN lengths are looked up separately from isJcb1.
     */
    public static boolean isJcb2(String number) {
        // There is an older type and a new type
        return number != null && (number.startsWith("35"));
    }

    /**
     * Checks to see if the card number is valid
     *
     * @param number The credit card number.
     * @return True if this number is valid
     */
    public static boolean isNumberValid(String number) {
        // The length must match the one expected for the prefix, and unknown prefixes expect 16.
        // For example, a 15-digit number starting with 34 passes the length check.
        return number != null && number.length() == iM3CreditCardHelper.getNumberLengthBasedOnType(number) && luhnValidate(number);
    }

    /**
     * Checks to see if the CVN is valid
     *
     * @param cvn    The CVN number (printed on the back of the card)
     * @param number The credit card number.
     * @return True if this CVN is valid
     */
    public static boolean isCvnValid(String cvn, String number) {
        // Only the length is checked, not the characters. Unknown or null numbers expect 3.
        return cvn != null && cvn.length() == iM3CreditCardHelper.getCvnLengthBasedOnType(number);
    }

    /**
     * Returns the expected number length
     *
     * @param number The credit card number.
     * @return The expected length of this number
     */
    public static int getNumberLengthBasedOnType(String number) {
        // The checks run in this order and the first match wins. The current prefixes do not
        // overlap, but a new, overlapping one would depend on this order.
        if (number != null && isVisa(number))
            return 16;
        else if (number != null && isMasterCard(number))
            return 16;
        else if (number != null && isAmericanExpress(number))
            return 15;
        else if (number != null && isDiscover(number))
            return 16;
        else if (number != null && isDinersClub(number))
            return 14;
        else if (number != null && isJcb1(number))
            return 15;
        else if (number != null && isJcb2(number))
            return 16;

        return 16;
    }

    /**
     * Returns the expected CVN length
     *
     * @param number The credit card number.
     * @return the expected length of this CVN
     */
    public static int getCvnLengthBasedOnType(String number) {
        if (number != null && isVisa(number))
            return 3;
        else if (number != null && isMasterCard(number))
            return 3;
        else if (number != null && isAmericanExpress(number))
            return 4;
        else if (number != null && isDiscover(number))
            return 3;
        else if (number != null && isDinersClub(number))
            return 3;
        else if (number != null && isJcb1(number))
            return 3;
        else if (number != null && isJcb2(number))
            return 3;

        return 3;
    }

    /**
     * Uses the Luhn Algorithm to make sure this is a valid credit card number
     *
     * @param cardNumber The credit card number.
     * @return True if this could be a valid card number
     */
    public static boolean luhnValidate(String cardNumber) {
        // Holds true when the checksum passes. An empty string skips the loop, leaves total at 0
        // and so returns true.
        boolean isInvalidNumber = false;
        boolean secondDigit = false;
        int total = 0;
        if (cardNumber != null) {
            int i = cardNumber.length() - 1;
            while (i >= 0) {
                // Take the last digit.
                if (!Character.isDigit(cardNumber.charAt(i)))
                    return false;
                int key = Integer.parseInt(cardNumber.substring(i, i + 1));
                if // Then every second digit from the right beginning with the 2nd to the left.
                        (secondDigit) {
                    key *= 2;
                    // Now if it is 10 to 18, then subtract 9.
                    if (key > 9) {
                        // For 10 to 18 this equals key - 9. For example, 8 doubled is 16, and 16 %
                        // 10 + 1 = 7.
                        key = (key % 10) + 1;
                    }
                }
                // Add all the digits together.
                total += key;
                // And alternate between true and false for second digit.
                secondDigit = !secondDigit;
                i--;
            }
            // Example: 79927398713 sums to 70, which is divisible by 10, so it passes.
            isInvalidNumber = (total % 10) == 0;
        }
        return isInvalidNumber;
    }

    /**
     * Checks the expiry date and see if it is a valid forward expiry
     *
     * @param cardExpDate mm/yy
     * @return True if the expiry is valid
     */
    public static boolean isCardExpDateValid(String cardExpDate) {
        int currentYear, currentMonth;
        boolean isValid = false;

        if (cardExpDate != null) {
            // Determine the current year's last two numbers (ex: 2013 = 13)
            currentYear = Calendar.getInstance().get(Calendar.YEAR) - 2000;

            // Determine the current month number (with January = 1 not = 0)
            currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

            // Validate entries as a valid date
            if (cardExpDate.length() >= 5) {
                if (Integer.parseInt(cardExpDate.split("/")[0]) >= 1 && Integer.parseInt(cardExpDate.split("/")[0]) <= 12) {
                    // The year must lie between the current two-digit year and ten years later,
                    // inclusive.
                    if (Integer.parseInt(cardExpDate.split("/")[1]) >= currentYear && Integer.parseInt(cardExpDate.split("/")[1]) <= (currentYear + 10)) {
                        // The current month still counts as valid. A later month in the current
                        // year is valid, and any month in a later year is valid.
                        if ((Integer.parseInt(cardExpDate.split("/")[0]) >= currentMonth || Integer.parseInt(cardExpDate.split("/")[1]) > currentYear)) {
                            isValid = true;
                        }
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Checks the expiry date and see if it is a valid forward expiry
     *
     * @param cardExpMonth mm
     * @param cardExpYear  yy
     * @return True if the expiry is valid
     */
    public static boolean isCardExpDateValid(String cardExpMonth, String cardExpYear) {
        int currentYear, currentMonth;
        boolean isValid = false;

        if (cardExpMonth != null && cardExpYear != null) {
            // Determine the current year's last two numbers (ex: 2013 = 13)
            currentYear = Calendar.getInstance().get(Calendar.YEAR) - 2000;

            // Determine the current month number (with January = 1 not = 0)
            currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

            // Blank values are rejected before parsing. parseInt does not trim, so " 5" throws
            // NumberFormatException.
            if (cardExpMonth.trim().length() == 0 || cardExpYear.trim().length() == 0) {
                isValid = false;
            }
            // Validate entries as a valid month
            else if (!(Integer.parseInt(cardExpMonth) >= 1 && Integer.parseInt(cardExpMonth) <= 12)) {
                isValid = false;
            }
            // Validate entries as a year within 10 years
            else if (!((Integer.parseInt(cardExpYear) >= currentYear) && (Integer.parseInt(cardExpYear) <= currentYear + 10))) {
                isValid = false;
            }
            // Validate entries as a valid date
            else if ((Integer.parseInt(cardExpMonth) >= currentMonth) || (Integer.parseInt(cardExpYear) > currentYear)) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Adds dash/spaces to a number based on the specific type of credit card, only works on full numbers
     *
     * @param number    The credit card number.
     * @param separator The character to put in the number (Usually a space or a dash)
     * @return the number with extra characters
     */
    public static String formatNumber(String number, char separator) {
        // A null number throws here. Insert positions include the separators already inserted:
        // Visa 4111111111111111 becomes 4111 1111 1111 1111 (4-4-4-4), and Amex 378282246310005
        // becomes 3782 822463 10005 (4-6-5).
        StringBuilder cardNumber = new StringBuilder(number);
        if (isAmericanExpress(number)) {
            if (cardNumber.length() >= 4) {
                cardNumber.insert(4, separator);
                if (cardNumber.length() >= 11) {
                    cardNumber.insert(11, separator);
                }
            }
        } else {
            if (cardNumber.length() >= 4) {
                cardNumber.insert(4, separator);
                if (cardNumber.length() >= 9) {
                    cardNumber.insert(9, separator);
                    if (cardNumber.length() >= 14) {
                        cardNumber.insert(14, separator);
                    }
                }
            }
        }
        return cardNumber.toString();
    }

    /**
     * This will return an obfuscated number.
     *
     * @param cardNumber  The credit card number.
     * @param start       How many digits you want to display at the start
     * @param last        How many digits you want to display at the end
     * @param maskingChar The character to mask the hidden digits with
     * @param addSpaces   Whether to insert spaces based on the card type
     * @return The masked number
     */
    public static String obfuscateNumber(String cardNumber, int start, int last, char maskingChar, boolean addSpaces) {
        // lastFourDigits holds the first start characters and firstFourDigits holds the last last
        // characters. If start or last exceeds the length, substring throws.
        String lastFourDigits = cardNumber.substring(0, start);
        String firstFourDigits = cardNumber.substring(cardNumber.length() - last);
        // When start + last exceeds the length, this is negative, no mask is added and the shown
        // parts overlap.
        int length = cardNumber.length() - (start + last);

        StringBuilder result = new StringBuilder();
        result.append(lastFourDigits);
        for (int i = 0; i < length; i++) {
            result.append(maskingChar);
        }
        result.append(firstFourDigits);

        if (addSpaces) {
            // The card type is read from the unmasked number, so the grouping follows the real
            // card type. For example, 4111111111111111 with 4 and 4 gives 4111 **** **** 1111.
            if (isAmericanExpress(cardNumber)) {
                if (result.length() >= 4) {
                    result.insert(4, ' ');
                    if (result.length() >= 11) {
                        result.insert(11, ' ');
                    }
                }
            } else {
                if (result.length() >= 4) {
                    result.insert(4, ' ');
                    if (result.length() >= 9) {
                        result.insert(9, ' ');
                        if (result.length() >= 14) {
                            result.insert(14, ' ');
                        }
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * This will return the last 4 digits of a card number
     *
     * @param cardNumber The credit card number.
     * @return The last four digits
     */
    public static String last4digits(String cardNumber) {
        // Needs at least four characters, or substring throws StringIndexOutOfBoundsException.
        return cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
    }

}
