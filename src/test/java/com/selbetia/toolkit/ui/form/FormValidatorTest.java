/*
 * Builds a FormValidator over two iM3FormEditText fields under Robolectric and checks which errors
 * validate leaves on them. The user field has one required rule; the pin field has a required rule
 * and then a digits-only rule, so rule order decides which message a failing pin shows. The tests
 * cover the validate overloads, clearing an error by typing, and clearField.
 */
package com.selbetia.toolkit.ui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormValidatorTest {

    /**
     * "[0-9]*" also matches the empty string, so an empty pin passes this rule and emptiness is
     * left to RequiredValidator.
     */
    private static final FormRule DIGITS_ONLY = new FormRule() {
        @Override
        public String getErrorMessage() {
            return "Digits only";
        }

        @Override
        public boolean isValid(String value) {
            return value.matches("[0-9]*");
        }
    };

    private iM3FormEditText user;
    private iM3FormEditText pin;
    private FormValidator form;

    @Before
    public void setUp() {
        user = new iM3FormEditText(RuntimeEnvironment.getApplication());
        pin = new iM3FormEditText(RuntimeEnvironment.getApplication());
        // addRules returns the validator, so the rules chain; setUp runs before each test, so each
        // test gets fresh fields with no value set.
        form = new FormValidator()
                .addRules(user, new RequiredValidator("Enter a user name"))
                .addRules(pin, new RequiredValidator("Enter a PIN"), DIGITS_ONLY);
    }

    @Test
    public void formPassesOnlyWhenEveryFieldPassesItsRules() {
        user.setValue("  ");
        // "12a" passes RequiredValidator but fails DIGITS_ONLY, so the pin shows "Digits only".
        pin.setValue("12a");

        assertFalse(form.validate());
        // Blank input is trimmed away, and each failing field shows its first failing rule.
        assertEquals("Enter a user name", user.getError().toString());
        assertEquals("Digits only", pin.getError().toString());

        // Typing clears the error shown on a field.
        user.setValue("ann");
        assertNull(user.getError());
        assertTrue(user.isValid());

        pin.setValue("1234");
        // Both fields now pass every rule, so the whole form passes.
        assertTrue(form.validate());
    }

    @Test
    public void stoppingAtTheFirstFailureLeavesLaterFieldsUnchecked() {
        // Both fields are empty; validate(false) is expected to stop at the user field, so the pin
        // is never checked and shows no error.
        assertFalse(form.validate(false));
        assertEquals("Enter a user name", user.getError().toString());
        assertNull(pin.getError());

        // Errors can be checked without showing them.
        assertFalse(form.validate(true, false));
        // Even though this call goes on past the user field, the pin still shows no error.
        assertNull(pin.getError());
    }

    @Test
    public void clearedFieldIsNoLongerValidated() {
        user.setValue("ann");
        // DIGITS_ONLY is now on the pin twice; clearField drops all of its rules, so the empty
        // pin, which would fail RequiredValidator, no longer fails the form.
        form.addRules(pin, DIGITS_ONLY);
        form.clearField(pin);

        assertTrue(form.validate());
        assertTrue(pin.getValidators().isEmpty());
    }
}
