/*
 * Checks a typed card number by length and by the Luhn checksum. Spaces and dashes are dropped
 * before checking, and the error message comes from the base rule.
 */
package com.selbetia.pos.ui.validation;

import com.tmobile.pospro.R;

/**
 * The value must be a card number: 12 to 19 digits, spaces and dashes aside, that pass the Luhn
 * check.
 */
public class CardNumberValidator extends ValidationRule {

    public CardNumberValidator() {
        super(R.string.validation_card_number);
    }

    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        // Only whitespace and dashes are removed, so "4111-1111 1111 1111" passes, but a dot or a
        // letter anywhere makes the digit match fail.
        String digits = value.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        // Luhn: from the right, every second digit is doubled, and a doubled digit over 9 has 9
        // taken off; the sum must end in 0.
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Subtracting '0' turns the character into its digit value; the match above has
            // already ensured every character is 0-9.
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    // Taking 9 off a doubled digit equals adding its two digits: 7 doubles to 14,
                    // and 1+4 = 14-9 = 5. For "4111111111111111" the sum is 8 undoubled ones, plus
                    // 7 doubled ones giving 14, plus the doubled 4 giving 8, which is 30 and
                    // passes.
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
