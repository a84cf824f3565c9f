package com.selbetia.toolkit.ui.form;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allows a developer to add controls/fields and validate a form
 */
public class FormValidator {

    /**
     * The list of form items
     */
    private List<FormItem> items;

    /**
     * Create a new FormValidator
     */
    public FormValidator() {
        this.items = new ArrayList<>();
    }

    /**
     * Adds a form item with one or more validators
     *
     * @param item       how to validate
     * @param validators the list of validation formRules
     * @return the FormValidator object (for chaining)
     */
    public FormValidator addRules(FormItem item, FormRule... validators) {
        // Rules are attached to the item itself, so adding the same item twice attaches its rules
        // twice and validates it twice.
        for (FormRule rule : validators) {
            item.addValidator(rule);
        }
        this.items.add(item);
        return this;
    }

    /**
     * Remove the form item from the validator
     *
     * @param item the form item to remove
     * @return the FormValidator object
     */
    public FormValidator removeItem(FormItem item) {
        // Only the first equal entry is removed; rules already attached to the item stay on it.
        this.items.remove(item);
        return this;
    }

    /**
     * Takes the field out of the form, however often it was added, and drops its rules, so it is
     * no longer validated until rules are added to it again
     *
     * @param field the field to clear
     * @return the FormValidator object
     */
    public FormValidator clearField(iM3FormEditText field) {
        while (this.items.remove(field)) {
            // remove every entry of the field
        }
        field.getValidators().clear();
        return this;
    }

    /**
     * Validates the form with all active forms and shows errors
     *
     * @return true if all forms passed validation
     */
    public boolean validate() {
        // Defaults: keep validating after a failure and show errors.
        return validate(true);
    }

    /**
     * Validates the form with all active forms with the ability cancel validation on failure
     *
     * @param allowFailure continue to validate after first failure
     * @return true if all forms passed validation
     */
    public boolean validate(boolean allowFailure) {
        return validate(allowFailure, true);
    }

    /**
     * Validates the form with all active forms with the ability cancel validation on failure and hiding errors
     *
     * @param allowFailure continue to validate after first failure
     * @param showErrors   show errors in form
     * @return true if all forms passed validation
     */
    public boolean validate(boolean allowFailure, boolean showErrors) {
        // errors is never set to true, so assigning it to result only ever sets result to false.
        // With no items the form passes.
        boolean errors = false;
        boolean result = true;
        for (FormItem item : this.items) {
            if (item == null) {
                // indexOf(null) reports the position of the first null entry.
                throw new NullPointerException("Cannot validate null form item at index " + this.items.indexOf(null) + ".");
            }
            if (!item.validate(showErrors)) {
                if (allowFailure) {
                    // Later items are still validated so that each can show its own error.
                    result = errors;
                } else {
                    // Stop at the first failing item; the items after it are not validated and
                    // show no error.
                    return false;
                }
            }
        }
        return result;
    }

}
