package com.norvivan.payments.host.propay.utils;

/**
 * Card-number helpers for the ProPay store: the card type code kept with each card and transaction,
 * its display name, and the masked number that is all the store keeps of a PAN.
 */
public final class ProPayCardHelper {

    public static final int CARD_TYPE_UNKNOWN = 0;
    public static final int CARD_TYPE_VISA = 1;
    public static final int CARD_TYPE_MASTERCARD = 2;
    public static final int CARD_TYPE_AMEX = 3;
    public static final int CARD_TYPE_DISCOVER = 4;
    public static final int CARD_TYPE_JCB = 5;
    public static final int CARD_TYPE_DINERS = 6;

    private ProPayCardHelper() {
    }

    /**
     * The type code by the number's leading digits; CARD_TYPE_UNKNOWN for null, too short or
     * unmatched numbers.
     */
    public static int getCreditCardType(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("[^0-9]", "");
        if (digits.length() < 4) {
            return CARD_TYPE_UNKNOWN;
        }
        int two = Integer.parseInt(digits.substring(0, 2));
        int three = Integer.parseInt(digits.substring(0, 3));
        int four = Integer.parseInt(digits.substring(0, 4));
        if (digits.charAt(0) == '4') {
            return CARD_TYPE_VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CARD_TYPE_MASTERCARD;
        } else if (two == 34 || two == 37) {
            return CARD_TYPE_AMEX;
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return CARD_TYPE_DISCOVER;
        } else if (four >= 3528 && four <= 3589) {
            return CARD_TYPE_JCB;
        } else if (two == 36 || two == 38 || (three >= 300 && three <= 305)) {
            return CARD_TYPE_DINERS;
        }
        return CARD_TYPE_UNKNOWN;
    }

    public static String getCardName(int cardType) {
        switch (cardType) {
            case CARD_TYPE_VISA:
                return "Visa";
            case CARD_TYPE_MASTERCARD:
                return "MasterCard";
            case CARD_TYPE_AMEX:
                return "American Express";
            case CARD_TYPE_DISCOVER:
                return "Discover";
            case CARD_TYPE_JCB:
                return "JCB";
            case CARD_TYPE_DINERS:
                return "Diners Club";
            default:
                return "Unknown";
        }
    }

    /**
     * Every digit but the last four becomes '*', in groups of four: "4111111111111111" gives
     * "**** **** **** 1111". Null gives an empty string.
     */
    public static String maskCardNumber(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("[^0-9*]", "");
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                masked.append(' ');
            }
            masked.append(i < digits.length() - 4 ? '*' : digits.charAt(i));
        }
        return masked.toString();
    }
}
