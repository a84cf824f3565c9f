package com.selbetia.pos.library.utils;

import android.text.TextUtils;

import com.selbetia.pos.library.webservices.enums.PaymentCardType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardUtils {

    /**
     * Prefixes are matched as leading decimal digits, so single digits and long ranges share the
     * same list type.
     */
    private static List<Integer> visaPrefixes = new ArrayList<>();
    private static List<Integer> masterCardPrefixes = new ArrayList<>();
    private static List<Integer> amexPrefixes = new ArrayList<>();
    private static List<Integer> discoverPrefixes = new ArrayList<>();
    private static List<Integer> dinersPrefixes = new ArrayList<>();
    private static List<Integer> jcbPrefixes = new ArrayList<>();

    static {
        // VISA
        visaPrefixes.add(4);

        // MasterCard
        masterCardPrefixes.addAll(rangeOf(51, 55)); // classic range
        masterCardPrefixes.addAll(rangeOf(2221, 2720)); // new range

        // American Express
        amexPrefixes.add(34);
        amexPrefixes.add(37);

        // Discover
        discoverPrefixes.add(6011);
        discoverPrefixes.add(65);
        // Expands to 800 separate entries, all checked one at a time by startsWithAnyPrefix.
        discoverPrefixes.addAll(rangeOf(622126, 622925));
        discoverPrefixes.addAll(rangeOf(644, 649));

        // Diners
        dinersPrefixes.addAll(rangeOf(300, 305)); // classic range
        dinersPrefixes.add(309);
        dinersPrefixes.add(36);

        // JCB
        jcbPrefixes.addAll(rangeOf(3528, 3589));
    }

    /**
     * Determines if the card number is a Visa card.
     *
     * @param cardNumber Card number
     * @return true - is Visa, otherwise false
     */
    public static boolean isVisa(String cardNumber) {
        return !TextUtils.isEmpty(cardNumber) && startsWithAnyPrefix(visaPrefixes, cardNumber);
    }

    /**
     * Determines if the card number is a MasterCard.
     *
     * @param cardNumber Card number
     * @return true - is MasterCard, otherwise false
     */
    public static boolean isMasterCard(String cardNumber) {
        return !TextUtils.isEmpty(cardNumber) && startsWithAnyPrefix(masterCardPrefixes, cardNumber);
    }

    /**
     * Determines if the card number is an American Express card.
     *
     * @param cardNumber Card number
     * @return true - is American Express, otherwise false
     */
    public static boolean isAmex(String cardNumber) {
        return !TextUtils.isEmpty(cardNumber) && startsWithAnyPrefix(amexPrefixes, cardNumber);
    }

    /**
     * Determines if the card number is a Discover card.
     *
     * @param cardNumber Card number
     * @return true - is Discover, otherwise false
     */
    public static boolean isDiscover(String cardNumber) {
        return !TextUtils.isEmpty(cardNumber) && startsWithAnyPrefix(discoverPrefixes, cardNumber);
    }

    /**
     * Determines if the card number is a Diners card.
     *
     * @param cardNumber Card number
     * @return true - is Diners, otherwise false
     */
    public static boolean isDiners(String cardNumber) {
        return !TextUtils.isEmpty(cardNumber) && startsWithAnyPrefix(dinersPrefixes, cardNumber);
    }

    /**
     * Determines if the card number is a JCB card.
     *
     * @param cardNumber Card number
     * @return true - is JCB, otherwise false
     */
    public static boolean isJcb(String cardNumber) {
        return !TextUtils.isEmpty(cardNumber) && startsWithAnyPrefix(jcbPrefixes, cardNumber);
    }

    /**
     * Determines if the card number is valid.
     *
     * @param cardNumber Card number
     * @return true - is valid card number, otherwise false
     */
    public static boolean isValidCardNumber(String cardNumber) {
        if (!TextUtils.isEmpty(cardNumber)) {
            String strippedNumber = stripNonDigits(cardNumber);
            // The length rule depends on the detected brand, e.g. a 15-digit number starting with
            // 34 matches the Amex length of 15.
            if (strippedNumber.length() == getCardNumberLength(strippedNumber) && passesLuhnCheck(strippedNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the security code has the correct length for the associated card type.
     *
     * @param securityCode Security code
     * @param cardType Card type
     * @return true - is correct card type length, otherwise false
     */
    public static boolean hasExpectedLength(String securityCode, String cardType) {
        return securityCode != null && securityCode.length() == getSecurityCodeLength(cardType);
    }

    /**
     * Gets the correct length of the card number based on the card type.
     *
     * @param cardNumber Card number
     * @return correct card number length
     */
    public static int getCardNumberLength(String cardNumber) {
        // rules defined may be incomplete - currently implement what we know and default for everything else
        if (!TextUtils.isEmpty(cardNumber)) {
            // Checks run in order and the first match wins, so a number matching more than one
            // prefix list gets the earliest brand's length.
            if (isVisa(cardNumber)) {
                // VISA rules - 16 digits
                return 16;
            } else if (isMasterCard(cardNumber)) {
                // Master card rules - 16 digits
                return 16;
            } else if (isAmex(cardNumber)) {
                // Amex rules - 15 digits
                return 15;
            } else if (isDiscover(cardNumber)) {
                // Discover rules - 16 digits
                return 16;
            } else if (isDiners(cardNumber)) {
                // Diners rules - 14 digits
                return 14;
            } else if (isJcb(cardNumber)) {
                // JCB rules - 16 digits
            }
        }

        // default for all other card types
        return 16;
    }

    /**
     * Gets the correct length of the security code based on the card type.
     *
     * @param cardType Card type
     * @return correct security code length
     */
    public static int getSecurityCodeLength(String cardType) {
        if (!TextUtils.isEmpty(cardType)) {
            // The card type is matched against the card-number prefix lists, so this expects a
            // card number or its leading digits, not a brand name.
            if (isVisa(cardType)) {
                // Visa rules - 3 digits
                return 3;
            } else if (isMasterCard(cardType)) {
                // MasterCard rules - 3 digits
                return 3;
            } else if (isAmex(cardType)) {
                // Amex rules - 4 digits
                return 4;
            } else if (isDiscover(cardType)) {
                // Discover rules - 3 digits
                return 3;
            } else if (isDiners(cardType)) {
                // Diners rules - 3 digits
                return 3;
            } else if (isJcb(cardType)) {
                // JCB rules - 3 digits
                return 3;
            }
        }
        // default length if card type not handled
        return 3;
    }

    // luhn check
    private static boolean passesLuhnCheck(String strippedNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(strippedNumber)) {
            int sum = 0;
            boolean alternate = false;
            // Walks from the rightmost digit and doubles every second one. For example, the digit
            // 7 doubles to 14, and 14 % 10 + 1 = 5, which is the sum of its digits.
            for (int i = strippedNumber.length() - 1; i >= 0; i--) {
                // Expects digits only; a non-digit character makes parseInt throw, so callers
                // strip non-digits first.
                int digitValue = Integer.parseInt(strippedNumber.substring(i, i + 1));
                if (alternate) {
                    digitValue *= 2;
                    if (digitValue > 9) {
                        digitValue = (digitValue % 10) + 1;
                    }
                }
                sum += digitValue;
                alternate = !alternate;
            }
            result = (sum % 10 == 0);
        }
        return result;
    }

    /**
     * Determines if the expiry month and two-digit year are valid and not in the past,
     * allowing years up to ten years ahead.
     */
    public static boolean isValidExpiry(String expMonth, String expYear) {
        if (!TextUtils.isEmpty(expMonth) && !TextUtils.isEmpty(expYear)) {
            // If they select current year as exp date then the month must not be in the past
            int currYear = Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2, 4));
            // Calendar.MONTH is zero-based, so 1 is added to match expiry months 1 to 12.
            int currMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            if (expMonth.trim().length() != 0 && expYear.trim().length() != 0) {
                // Inputs that are not numeric make parseInt throw a NumberFormatException instead
                // of returning false.
                return Integer.parseInt(expMonth) >= 1 && Integer.parseInt(expMonth) <= 12 &&
                        Integer.parseInt(expYear) >= currYear && Integer.parseInt(expYear) <= (currYear + 10) &&
                        (Integer.parseInt(expMonth) >= currMonth || Integer.parseInt(expYear) > currYear);
            }
        }
        return false;
    }

    public static String stripNonDigits(String cardNumber) {
        return cardNumber.replaceAll("\\D", "");
    }

    /**
     * Inserts the separator between digit groups (4-6-5 for Amex, 4-4-4-4 otherwise).
     */
    public static String formatCardNumber(String cardNumber, char separator) {
        // Insert positions count separators already added: Amex groups 4-6-5 insert at 4 and then
        // 11 (4 + 1 + 6); other cards insert at 4, 9 and 14.
        StringBuilder formatted = new StringBuilder(cardNumber);
        if (isAmex(cardNumber)) {
            if (formatted.length() >= 4) {
                formatted.insert(4, separator);
                if (formatted.length() >= 11) {
                    formatted.insert(11, separator);
                }
            }
        } else {
            if (formatted.length() >= 4) {
                formatted.insert(4, separator);
                if (formatted.length() >= 9) {
                    formatted.insert(9, separator);
                    if (formatted.length() >= 14) {
                        formatted.insert(14, separator);
                    }
                }
            }
        }
        return formatted.toString();
    }

    /**
     * Masks the card number, leaving the given number of leading and trailing characters visible,
     * padding the mask up to the expected card length and optionally grouping with spaces.
     */
    public static String maskCardNumber(String cardNumber, int visibleFirst, int visibleLast, char maskChar, boolean useSeperators) {
        // anything not a number becomes the mask character
        String normalizedNumber = cardNumber.replaceAll("[^\\d]", String.valueOf(maskChar));
        // A mask character stays in the normalized string, so a masked input such as "4***" still
        // matches its brand by the leading digit.
        int cardNumberLength = CardUtils.getCardNumberLength(normalizedNumber);
        StringBuilder maskedCardBuilder = new StringBuilder();
        String visibleFirstStr;
        String visibleLastStr;
        int lenToMask;

        // When the input is too short for both visible parts, nothing at the start is shown and
        // only the last visibleLast characters stay visible.
        if (normalizedNumber.length() < (visibleFirst + visibleLast)) {
            visibleFirstStr = "";
            visibleLastStr = (normalizedNumber.length() <= visibleLast) ? normalizedNumber : normalizedNumber.substring(normalizedNumber.length() - visibleLast);
            // This becomes negative when the input is shorter than visibleLast; the loop below
            // then adds no mask, unless the padding step raises the count.
            lenToMask = normalizedNumber.length() - visibleLast;
        } else {
            visibleFirstStr = normalizedNumber.substring(0, visibleFirst);
            visibleLastStr = normalizedNumber.substring(normalizedNumber.length() - visibleLast);
            lenToMask = normalizedNumber.length() - (visibleFirst + visibleLast);
        }
        // Pads the mask up to the brand length. For example, a 4-character input with visibleLast
        // 4 on a 16-digit brand gets 12 mask characters.
        if ((visibleFirstStr.length() + lenToMask + visibleLastStr.length()) < cardNumberLength) {
            lenToMask = cardNumberLength - (visibleFirstStr.length() + visibleLastStr.length());
        }
        maskedCardBuilder.append(visibleFirstStr);
        for (int i = 0; i < lenToMask; i++) {
            maskedCardBuilder.append(maskChar);
        }
        maskedCardBuilder.append(visibleLastStr);
        if (useSeperators) {
            if (isAmex(normalizedNumber)) {
                if (maskedCardBuilder.length() >= 4) {
                    maskedCardBuilder.insert(4, ' ');
                    if (maskedCardBuilder.length() >= 11) {
                        maskedCardBuilder.insert(11, ' ');
                    }
                }
            } else {
                if (maskedCardBuilder.length() >= 4) {
                    maskedCardBuilder.insert(4, ' ');
                    if (maskedCardBuilder.length() >= 9) {
                        maskedCardBuilder.insert(9, ' ');
                        if (maskedCardBuilder.length() >= 14) {
                            maskedCardBuilder.insert(14, ' ');
                        }
                    }
                }
            }
        }
        return maskedCardBuilder.toString();
    }

    public static String getLastFour(String cardNumber) {
        // Inputs shorter than four characters come back unchanged.
        return cardNumber.length() >= 4 ? cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) : cardNumber;
    }

    private static List<Integer> rangeOf(int minimum, int maximum) {
        List<Integer> prefixes = new ArrayList<>();
        for (int i = minimum; i <= maximum; i++) {
            prefixes.add(i);
        }
        return prefixes;
    }

    /**
     * Brands other than the four listed give "N/A"; a null argument throws in the switch.
     */
    public static String getCardTypeDisplayName(PaymentCardType paymentCardType) {
       String paymentCardTypeName = "N/A";
       switch(paymentCardType){
           case Visa:
               paymentCardTypeName = PaymentCardType.Visa.displayName.toUpperCase();
               break;
           case MasterCard:
               paymentCardTypeName = PaymentCardType.MasterCard.displayName.toUpperCase();
               break;
           case AmericanExpress:
               paymentCardTypeName = PaymentCardType.AmericanExpress.displayName.toUpperCase();
               break;
           case Discover:
               paymentCardTypeName = PaymentCardType.Discover.displayName.toUpperCase();
               break;

       }
        return paymentCardTypeName ;
    }

    public static String getCardTypeName(String cardNumber) {
        if (CardUtils.isVisa (cardNumber)){
            return PaymentCardType.Visa.displayName.toUpperCase();
        } else if (CardUtils.isMasterCard(cardNumber)) {
            return PaymentCardType.MasterCard.displayName.toUpperCase();
        } else if (CardUtils.isAmex(cardNumber)) {
            return PaymentCardType.AmericanExpress.displayName.toUpperCase();
        } else if (CardUtils.isDiscover(cardNumber)) {
            return PaymentCardType.Discover.displayName.toUpperCase();
        }
        return "N/A";
    }

    private static boolean startsWithAnyPrefix(List<Integer> list, String cardNumber) {
        for (Integer prefix : list) {
            // Compares the decimal text of the prefix, so a prefix of 4 matches any number
            // beginning with 4, including 45.
            if (cardNumber.startsWith(String.valueOf(prefix))) {
                return true;
            }
        }
        return false;
    }

}
