/*
 * An edit text that is itself a form item. It keeps an ordered list of rules and checks its
 * trimmed text against them. It listens to its own edits so that any change clears a shown error.
 * FormValidator adds rules through addValidator, runs validate, and empties the list from
 * getValidators in clearField.
 */
package com.selbetia.toolkit.ui.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.selbetia.toolkit.views.iM3EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a custom {@link iM3EditText} control that can be easily and directly added to a {@link FormValidator}
 */
public class iM3FormEditText extends iM3EditText implements TextWatcher, FormItem {

    /**
     * The list is returned as is by getValidators, so outside changes affect validation; rules run
     * in insertion order.
     */
    private final List<FormRule> validators = new ArrayList<>();

    public iM3FormEditText(Context context) {
        super(context);
        this.registerTextWatcher();
    }

    public iM3FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.registerTextWatcher();
    }

    public iM3FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.registerTextWatcher();
    }

    private void registerTextWatcher() {
        // Every constructor calls this, so each instance watches its own text.
        this.addTextChangedListener(this); // self-register
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignore
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit removes the error until the next failed validation.
        this.setError(null);
    }

    public void setValue(String value) {
        setText(value);
    }

    public String getValue() {
        // With surrounding spaces trimmed, a field holding only spaces is empty to
        // RequiredValidator.
        return getText().toString().trim();
    }

    @Override
    public void addValidator(FormRule validator) {
        validators.add(validator);
    }

    public List<FormRule> getValidators() {
        return validators;
    }

    public boolean isValid() {
        return this.validate(true);
    }

    @Override
    public boolean validate(boolean showErrors) {
        boolean result = true;
        if (this.validators != null) {
            for (FormRule validator : this.validators) {
                // Stops at the first failing rule, so only its message shows. For example, with
                // rules [Required, X] on "", X never runs. With no rules the result stays true.
                result = validator.isValid(getValue());
                if (!result) {
                    if (showErrors) this.setError(validator.getErrorMessage());
                    break;
                }
            }
        }
        return result;
    }

}
