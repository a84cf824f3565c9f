/*
 * Both helpers strip everything but digits from the PAN first, so spaces or dashes in keyed input
 * affect neither the masking nor the brand.
 */
package com.norvivan.payments.library.utils;

import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.enums.CardBrand;

/**
 * Derives the masked PAN and the card brand from the card data a terminal or a keyed entry gave.
 */
public final class CardDataHelper {

    private CardDataHelper() {
    }

    /**
     * The terminal's own masked PAN when it gave one; otherwise the PAN with every digit but the
     * last four replaced by '*'. Null when there is neither.
     */
    public static String getMaskedPan(CardData cardData) {
        // A masked PAN from the terminal wins, even when a full PAN is present too.
        if (cardData.getMaskedPan() != null) {
            return cardData.getMaskedPan();
        }
        String pan = digitsOf(cardData.getPan());
        if (pan.isEmpty()) {
            return null;
        }
        StringBuilder masked = new StringBuilder();
        // For 4111 1111 1111 1111 there are sixteen digits, so twelve '*' are followed by 1111. A
        // PAN of four digits or fewer gets no '*' and is returned whole.
        for (int i = 0; i < pan.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(pan.substring(Math.max(0, pan.length() - 4))).toString();
    }

    /**
     * The brand by the PAN's leading digits (IIN ranges); UNKNOWN when there is no PAN or no range
     * matches.
     */
    public static CardBrand getCardType(CardData cardData) {
        String pan = digitsOf(cardData.getPan());
        // Six digits are needed before the prefixes below can be cut. A shorter or missing PAN is
        // UNKNOWN.
        if (pan.length() < 6) {
            return CardBrand.UNKNOWN;
        }
        int two = Integer.parseInt(pan.substring(0, 2));
        int four = Integer.parseInt(pan.substring(0, 4));
        int six = Integer.parseInt(pan.substring(0, 6));
        // The checks run in order and a leading 4 is VISA before anything else. For example, 2221
        // falls in the Mastercard range and 622126 in the Discover range. A 62 prefix outside
        // 622126 to 622925 falls through to UNKNOWN.
        if (pan.charAt(0) == '4') {
            return CardBrand.VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardBrand.MASTERCARD;
        } else if (two == 34 || two == 37) {
            return CardBrand.AMERICAN_EXPRESS;
        } else if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499) || (six >= 622126 && six <= 622925)) {
            return CardBrand.DISCOVER;
        } else if (four >= 3528 && four <= 3589) {
            return CardBrand.JCB;
        }
        return CardBrand.UNKNOWN;
    }

    private static String digitsOf(String pan) {
        return pan == null ? "" : pan.replaceAll("[^0-9]", "");
    }
}
