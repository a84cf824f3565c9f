package com.selbetia.toolkit.ui.form;

/**
 * This is the base interface for form fields in the framework
 */
public interface FormItem {

    /**
     * Adds a formRules to this form field
     *
     * @param validator the formRules to apply during validation
     */
    void addValidator(FormRule validator);

    /**
     * Validates this form field and optionally displays errors
     *
     * @param showErrors show errors onscreen to the user
     * @return true if the value passed validation
     */
    boolean validate(boolean showErrors);

}
