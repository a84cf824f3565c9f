/*
 * Lets the signed-in user edit their first and last name. onCreate builds the navigation bar, the
 * two fields with their clear buttons and the validator, then pre-fills the fields from the user
 * record for the current user id. One text watcher is shared by both fields: it tints each field's
 * icon and shows or hides that field's clear button as text appears or disappears. Save can start
 * from the navigation done button, an optional done button in the layout, or the keyboard's GO
 * action on the last-name field. All three call handleDoneClicked, which runs the name-format
 * rules and, on failure, shows a toast for the first empty field.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.toolkit.ui.form.FormRule;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.views.iM3EditText;
import com.tmobile.pospro.R;

public class UserProfileChangeNameActivity extends BaseSessionActivity implements View.OnClickListener {

    /**
     * Fully qualified class name, used as the log tag in handleDoneClicked.
     */
    public static final String TAG = UserProfileChangeNameActivity.class.getName();

    /**
     * Built in setupFormValidator, which onCreate runs after setupFields, so both fields already
     * exist when rules are attached to them.
     */
    private FormValidator formValidator;
    private iM3FormEditText firstNameField;
    private iM3FormEditText lastNameField;

    private ImageView clearFirstNameButton;
    private ImageView clearLastNameButton;

    private Button doneButton;

    /**
     * Implementation
     */
    private String getFirstName() {
        // The text is trimmed, so a field holding only spaces counts as empty in the toast checks
        // of handleDoneClicked.
        return firstNameField.getText().toString().trim();
    }

    private String getLastName() {
        return lastNameField.getText().toString().trim();
    }

    /**
     * Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_change_name_activity);

        // Order matters: the validator needs the fields from setupFields, and the pre-fill below
        // needs the text watcher already attached.
        setupNavigation();
        setupFields();
        setupFormValidator();

        // If no stored record exists for this id, getUser gives null and both fields are left as
        // the layout created them.
        int userId = UserHelper.getUserId();
        UserResponseDto user = UserHelper.getUser(userId);
        if (user != null) {
            String firstName = user.getFirstName();
            // A null or empty stored name is skipped, so the field is left untouched instead of
            // being set to blank text.
            if (!TextUtils.isEmpty(firstName)) {
                // setText fires the shared text watcher, so a pre-filled field already shows the
                // accent tint and its clear button; setSelection then puts the cursor after the
                // last character, for example at 3 for "Ana".
                firstNameField.setText(firstName);
                firstNameField.setSelection(firstName.length());
            }
            String lastName = user.getLastName();
            if (!TextUtils.isEmpty(lastName)) {
                lastNameField.setText(lastName);
                lastNameField.setSelection(lastName.length());
            }
        }
    }

    private void setupNavigation() {
        this.mainNavigation = findViewById(R.id.main_navigation);
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mainNavigation.setTitle(getString(R.string.change_name_title));
        mainNavigation.showTitle();

        // Devices with a fixed orientation get no done button in the navigation bar; there, saving
        // depends on the layout's done button, if it has one, or on the keyboard GO action.
        if (!isFixedOrientationDevice()) {
            mainNavigation.showDoneButton();
            mainNavigation.setDoneButtonText(getString(R.string.save));
            mainNavigation.getDoneButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleDoneClicked();
                }
            });
        }
    }

    private void setupFields() {
        firstNameField = findViewById(R.id.first_name);
        clearFirstNameButton = findViewById(R.id.btn_clear_first_name);
        clearFirstNameButton.setOnClickListener(this);
        setStartDrawable(firstNameField, R.drawable.ic_username);
        lastNameField = findViewById(R.id.last_name);
        clearLastNameButton = findViewById(R.id.btn_clear_last_name);
        clearLastNameButton.setOnClickListener(this);
        setStartDrawable(lastNameField, R.drawable.ic_username);

        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Both fields share this watcher, so the field is found by comparing the Editable
                // against each field's own editable text; if neither matches, nothing changes.
                iM3EditText editText = null;
                ImageView clearButton = null;

                if (editable == firstNameField.getEditableText()) {
                    editText = firstNameField;
                    clearButton = clearFirstNameButton;
                } else if (editable == lastNameField.getEditableText()) {
                    editText = lastNameField;
                    clearButton = clearLastNameButton;
                }

                if (editText != null) {
                    // The raw length is checked here, not the trimmed text, so a single space
                    // already counts as content and shows the clear button.
                    if (editable.length() > 0) {
                        editText.setDrawableTint(ContextCompat.getColorStateList(UserProfileChangeNameActivity.this, R.color.accent));
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        editText.setDrawableTint(ContextCompat.getColorStateList(UserProfileChangeNameActivity.this, R.color.drawable_default));
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        };
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);

        // The GO action gets the save label, and only GO triggers a save; any other action returns
        // false and keeps its default handling.
        lastNameField.setImeActionLabel(getString(R.string.save), EditorInfo.IME_ACTION_GO);
        lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handleDoneClicked();
                    return true;
                }
                return false;
            }
        });

        doneButton = findViewById(R.id.btn_done_name);
        // Some layouts may have no in-page done button; then findViewById gives null and no
        // listener is set. The comparison in onClick never matches a real view.
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }
    }

    private void setupFormValidator() {
        formValidator = new FormValidator();

        // Each field gets its own NameFormatRule instance.
        formValidator.addRules(firstNameField, new FormRule[]{new NameFormatRule()});
        formValidator.addRules(lastNameField, new FormRule[]{new NameFormatRule()});
    }

    private void handleDoneClicked() {
        PosLogger.logConfigWithTag(TAG, "handleDoneClicked() called");

        // If validation passes, this method only logs.
        if (formValidator.validate()) {
            PosLogger.logConfigWithTag(TAG, "handleDoneClicked() form validation succeeded");
        } else {
            PosLogger.logConfigWithTag(TAG, "handleDoneClicked() form validation failed");
            // On failure a toast is shown only for an empty field, and the first name is checked
            // first. For example, with both fields empty only the first-name toast appears; with
            // both filled but rejected by the format rule, no toast is shown here.
            if (TextUtils.isEmpty(getFirstName())) {
                DeviceHelper.showToast(getString(R.string.change_name_first_name_empty_error), Toast.LENGTH_LONG);
            } else if (TextUtils.isEmpty(getLastName())) {
                DeviceHelper.showToast(getString(R.string.change_name_last_name_empty_error), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Callback Methods
     */
    @Override
    public void onClick(View v) {
        // isClickAllowed is the base class's gate; when it returns false, the click is ignored.
        if (isClickAllowed()) {
            if (v ==  clearFirstNameButton) {
                // Passes false so the field keeps focus and the keyboard stays open.
                clearFirstName(false);
            } else if (v == clearLastNameButton) {
                clearLastName(false);
            } else if (v == doneButton) {
                handleDoneClicked();
            }
        }
    }

    /**
     * With dismissKeyboard true, focus is cleared first. The empty setText fires the watcher,
     * which hides the clear button and resets the icon tint.
     */
    private void clearFirstName(boolean dismissKeyboard) {
        if (dismissKeyboard) {
            firstNameField.clearFocus();
        }
        firstNameField.setText("");
    }

    private void clearLastName(boolean dismissKeyboard) {
        if (dismissKeyboard) {
            lastNameField.clearFocus();
        }
        lastNameField.setText("");
    }
}
