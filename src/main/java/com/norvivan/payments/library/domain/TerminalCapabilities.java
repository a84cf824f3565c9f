/*
 * Bundles four enums that describe the terminal: input, cardholder verification, receipt output
 * and location. TerminalConfiguration holds the same four enum types, but its input field is named
 * capability, while here it is inputCapability. The other three names match.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.CardholderVerificationCapability;
import com.norvivan.payments.library.enums.InputCapability;
import com.norvivan.payments.library.enums.ReceiptCapability;
import com.norvivan.payments.library.enums.TerminalLocation;

/**
 * The terminal's capabilities as the gateway is told them.
 */
public class TerminalCapabilities {

    private InputCapability inputCapability;
    /**
     * Field names differ from their types: authenticationCapability is a
     * CardholderVerificationCapability and outputCapability is a ReceiptCapability, so search by
     * type when tracing them.
     */
    private CardholderVerificationCapability authenticationCapability;
    private ReceiptCapability outputCapability;
    private TerminalLocation operatingEnvironment;

    public InputCapability getInputCapability() {
        return inputCapability;
    }

    public void setInputCapability(InputCapability inputCapability) {
        this.inputCapability = inputCapability;
    }

    public CardholderVerificationCapability getAuthenticationCapability() {
        return authenticationCapability;
    }

    public void setAuthenticationCapability(CardholderVerificationCapability authenticationCapability) {
        this.authenticationCapability = authenticationCapability;
    }

    public ReceiptCapability getOutputCapability() {
        return outputCapability;
    }

    public void setOutputCapability(ReceiptCapability outputCapability) {
        this.outputCapability = outputCapability;
    }

    public TerminalLocation getOperatingEnvironment() {
        return operatingEnvironment;
    }

    public void setOperatingEnvironment(TerminalLocation operatingEnvironment) {
        this.operatingEnvironment = operatingEnvironment;
    }

    @Override
    public String toString() {
        // Prints all four enums, and an unset one shows as null.
        return "TerminalCapabilities{inputCapability=" + inputCapability + ", authenticationCapability=" + authenticationCapability + ", outputCapability=" + outputCapability + ", operatingEnvironment=" + operatingEnvironment + "}";
    }
}
