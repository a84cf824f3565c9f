package com.selbetia.toolkit.ui.form;

/**
 * This is the base class for Validators
 */
abstract class ValidatorBase implements FormRule {

    /**
     * the error message to display
     */
    private String errorMessage;

    /**
     * Initializes a validator
     *
     * @param errorMessage the error message to display
     */
    public ValidatorBase(String errorMessage) {
        // Subclasses supply isValid; this message is returned exactly as given, null included.
        this.errorMessage = errorMessage;
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
