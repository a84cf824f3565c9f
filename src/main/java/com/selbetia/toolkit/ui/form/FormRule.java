package com.selbetia.toolkit.ui.form;

/**
 * This interface can be used for custom validators
 */
public interface FormRule {

    /**
     * Returns the error message of this rule
     *
     * @return the error message of this rule
     */
    String getErrorMessage();

    /**
     * Validate the value of a form field
     *
     * @param value the value to validate
     * @return true if value passed validation
     */
    boolean isValid(String value);

}
