/*
 * Checks a security code against the card number currently held in another form field. It expects
 * four digits for numbers starting with 34 or 37 and three for all others.
 */
package com.selbetia.pos.ui.validation;

import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

/**
 * The value must be the card's security code: 4 digits for an American Express card (its number
 * starts with 34 or 37), 3 digits for any other card.
 */
public class CvvLengthValidator extends ValidationRule {

    private final iM3FormEditText cardNumberField;

    public CvvLengthValidator(iM3FormEditText cardNumberField) {
        super(R.string.validation_cvv);
        this.cardNumberField = cardNumberField;
    }

    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        // The card field is read on every check, so changing the card number after the code was
        // typed changes which length passes.
        String cardNumber = cardNumberField.getValue();
        // A null card number counts as non-Amex. The prefix is tested on the raw text, so a
        // leading space before "37" selects the three-digit rule.
        boolean amex = cardNumber != null && (cardNumber.startsWith("34") || cardNumber.startsWith("37"));
        // The whole value must be digits of the exact length; "123" fails when the card is
        // "371449...", and " 123" always fails.
        return value.matches(amex ? "\\d{4}" : "\\d{3}");
    }
}
