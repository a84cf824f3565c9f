/*
 * Collects a new password, either after the account's password has expired or when the user asks
 * to change it, sends it to a web service, and returns the outcome to the calling activity.
 * onCreate reads the intent extras and the saved state first, then builds the navigation, the
 * fields and the validator in that order, because the title and the set of fields depend on
 * changeAction and the validator needs the field objects to exist. Submitting validates the form
 * and posts an UpdatePasswordTask. On success, it may also rewrite the locally stored user's
 * password through UserPasswordTask before finishing with RESULT_OK. Failures clear the inputs and
 * show a message chosen by HTTP status and exception code.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.task.UserPasswordTask;
import com.selbetia.pos.async.web.UpdatePasswordTask;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserUpdatePasswordNotAuthedRequestDto;
import com.selbetia.pos.ui.validation.MatchFieldRule;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.views.iM3Button;
import com.selbetia.toolkit.views.iM3EditText;
import com.tmobile.pospro.R;

public class ChangePasswordActivity extends BaseSessionActivity implements View.OnClickListener
{
    //region Variables

    public static final String TAG = ChangePasswordActivity.class.getName();

    /**
     * Built in setupFormValidator from whichever fields setupFields created; submitPasswordChange
     * sends a request only when its validate() returns true.
     */
    private FormValidator formValidator;

    private String username;
    /**
     * Password supplied by the caller through the intent; the request uses it only when no current
     * password field exists, which is the expired flow. onSaveInstanceState does not write it, so
     * after recreation it comes from the intent again.
     */
    private String currentPassword;
    /**
     * Keeps the field default of 0 when the intent extra is missing, because readIntentExtras
     * copies only values above -1.
     */
    private int accountId;
    /**
     * Text shown above the new password field; it starts as the intent message or a default string
     * and is replaced by the server message after a BadRequest response.
     */
    private String expiredMessage;

    // views

    private iM3FormEditText currentPasswordField;
    private iM3FormEditText newPasswordField;
    private iM3FormEditText confirmPasswordField;
    /**
     * Stays null unless changeAction is 1, like the current password field it clears.
     */
    private ImageView clearCurrentPasswordButton;
    private ImageView clearNewPasswordButton;
    private ImageView clearConfirmPasswordButton;
    private TextView newPasswordMessage;

    /**
     * A value of 1 means the user asked to change the password, which adds the current password
     * field and the change title; any other value, including the default 0, is treated as the
     * expired password flow.
     */
    private int changeAction;

    //endregion

    //region LifeCycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password_activity);

        // Extras are read before restoreState so that values saved in the bundle replace them, and
        // both run before the views are set up because the title, the fields and the message
        // depend on them.
        readIntentExtras();
        restoreState(savedInstanceState);
        setupNavigation();
        setupFields();
        setupFormValidator();

    }

    private void readIntentExtras()
    {
        String tmpUserName = getIntent().getStringExtra("password_expired_username");
        int tmpAccountId = getIntent().getIntExtra("password_expired_account_id", -1);
        String tmpExpiredMsg = getIntent().getStringExtra("password_expired_message");
        String tmpCurrentPassword = getIntent().getStringExtra("password_expired_current_password");
        changeAction = getIntent().getIntExtra("change_password_action", 0);

        if(!TextUtils.isEmpty(tmpUserName))
        {
            username = tmpUserName;
        }

        // The -1 default marks a missing extra; in that case accountId is left unchanged.
        if(tmpAccountId > -1)
        {
            accountId = tmpAccountId;
        }

        if(!TextUtils.isEmpty(tmpExpiredMsg))
        {
            expiredMessage = tmpExpiredMsg;
        }
        else
        {
            expiredMessage = getString(R.string.password_expired_message_new);
        }

        if(!TextUtils.isEmpty(tmpCurrentPassword))
        {
            currentPassword = tmpCurrentPassword;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only these three values are saved; changeAction and currentPassword are read again from
        // the intent when the activity is recreated.
        outState.putString("password_expired_username", username);
        outState.putInt("password_expired_account_id", accountId);
        outState.putString("password_expired_message", expiredMessage);
    }

    private void restoreState(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            username = savedInstanceState.getString("password_expired_username");
            accountId = savedInstanceState.getInt("password_expired_account_id", -1);
            expiredMessage = savedInstanceState.getString("password_expired_message");
        }
    }

    private void setupNavigation()
    {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceHelper.hideSoftKeyboard(ChangePasswordActivity.this);
                // Back returns RESULT_CANCELED without sending anything.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        if(changeAction == 1)
        {
            mainNavigation.setTitle(getString(R.string.change_password_title));
        }
        else
        {
            mainNavigation.setTitle(getString(R.string.password_expired_title));
        }
        mainNavigation.showTitle();

        // Larger devices get the save action in the navigation bar, while phones get a separate
        // save button from setupSaveButton, so only one of the two is wired.
        if(!DeviceHelper.isPhone())
        {
            mainNavigation.setDoneButtonText(getString(R.string.save));
            mainNavigation.getDoneButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Submission goes ahead only when isClickAllowed returns true.
                    if (isClickAllowed())
                    {
                        DeviceHelper.hideSoftKeyboard(ChangePasswordActivity.this);
                        submitPasswordChange();
                    }
                }
            });
            mainNavigation.showDoneButton();
        }
    }

    //endregion

    //region Submission Methods

    private void submitPasswordChange()
    {
        // When validation fails, nothing is sent and no progress message appears.
        if(formValidator.validate())
        {
            DialogHelper.showProgressMessage(this, getString(R.string.password_expired_updating));

            UserUpdatePasswordNotAuthedRequestDto request = new UserUpdatePasswordNotAuthedRequestDto();
            request.setAccountId(accountId);
            request.setUsername(username);

            // In the user-initiated flow the field exists, so its trimmed text is used even when
            // empty; only in the expired flow does this return null and let the intent-supplied
            // password fill in.
            String tmpCurrentPass = getCurrentPasswordInput();

            if(tmpCurrentPass != null)
            {
                request.setPassword(tmpCurrentPass);
            }
            else
            {
                request.setPassword(currentPassword);
            }

            // The new password is read from the confirm field; the validator attached the match
            // rule to the new field, with the confirm field as its argument.
            request.setNewPassword(getNewPassword());

            UpdatePasswordTask task = new UpdatePasswordTask(this, request)
            {
                @Override
                protected void onPostExecute(Response<UserResponseDto> result)
                {
                    super.onPostExecute(result);

                    // onPostExecute runs on the UI thread, so the response is handled there;
                    // getActivity is cast back to this class to reach the private handler.
                    ChangePasswordActivity activity = (ChangePasswordActivity) getActivity();
                    activity.handleUpdateResponse(result);
                }
            };

            task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void handleUpdateResponse(Response<UserResponseDto> response)
    {
        if(response.isSuccessful())
        {
            // The audit entry uses the username returned by the server rather than the one from
            // the intent.
            AuditMessages.logPasswordChange(TAG, response.getDto().getUserName());
            verifyExistingUser(response.getDto());
        }
        else
        {
            DialogHelper.dismissProgress2(this);
            handleErrorResponse(response);
        }
    }

    private void verifyExistingUser(final UserResponseDto dto)
    {
        // The local copy is touched only when a full sync has finished and a user with the
        // returned id exists locally; otherwise the activity finishes straight away.
        if(!AuthSettings.isFullSyncComplete())
        {
            finishWithResult();
        }
        else
        {
            // Example: after a full sync, a returned userId with no local row finishes at once,
            // while a matching row starts UserPasswordTask with this activity's username and the
            // password from the response.
            if(UserHelper.getUser(dto.getUserId()) == null)
            {
                finishWithResult();
            }
            else
            {
                // update the locally stored user's password
                UserPasswordTask task = new UserPasswordTask(this, username, dto.getPassword()) {
                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);

                        ChangePasswordActivity activity = (ChangePasswordActivity) getActivity();
                        activity.onLocalPasswordUpdated(dto, result);
                    }
                };

                task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void onLocalPasswordUpdated(UserResponseDto dto, boolean success)
    {
        DialogHelper.dismissProgress2(this);

        // A failed local update throws IllegalStateException on the UI thread instead of
        // finishing, so no result is returned.
        if(!success)
        {
            throw new IllegalStateException("DB User with userId: " + dto.getUserId() + " and username of " + dto.getUserName() + " failed to update");
        }
        else
        {
            finishWithResult();
        }
    }

    //endregion

    //region Fields Methods

    private void setupFields()
    {

        // Only the user-initiated flow looks up the current password field; otherwise it and its
        // clear button stay null, which is why every later use checks currentPasswordField for
        // null.
        if(changeAction == 1)
        {
            PosLogger.logConfigWithTag(TAG, "user initiated password change, setup current password field");
            // user initiated password change
            currentPasswordField = (iM3FormEditText) findViewById(R.id.current_password);
            currentPasswordField.setVisibility(View.VISIBLE);

            setStartDrawable(currentPasswordField, R.drawable.ic_password);

            // show the divider and hide the expired message title
            View dividerView = findViewById(R.id.divider);

            // findViewById returns null when the id is absent from the inflated layout, so these
            // views are checked before use.
            if(dividerView != null)
            {
                dividerView.setVisibility(View.VISIBLE);
            }

            View expiredMessageTitleView = findViewById(R.id.password_expired_message_title);

            if(expiredMessageTitleView != null)
            {
                expiredMessageTitleView.setVisibility(View.GONE);
            }

            clearCurrentPasswordButton = (ImageView) findViewById(R.id.btn_clear_current_password);
            clearCurrentPasswordButton.setOnClickListener(this);
        }

        newPasswordField = (iM3FormEditText) findViewById(R.id.new_password);
        setStartDrawable(newPasswordField, R.drawable.ic_password);
        clearNewPasswordButton = (ImageView) findViewById(R.id.btn_clear_new_password);
        clearNewPasswordButton.setOnClickListener(this);

        confirmPasswordField = (iM3FormEditText) findViewById(R.id.confirm_new_password);
        setStartDrawable(confirmPasswordField, R.drawable.ic_password);
        clearConfirmPasswordButton = (ImageView) findViewById(R.id.btn_clear_confirm_password);
        clearConfirmPasswordButton.setOnClickListener(this);

        newPasswordMessage = (TextView) findViewById(R.id.new_password_message);
        newPasswordMessage.setText(expiredMessage);

        // One watcher serves all the password fields; it finds the field whose Editable changed by
        // reference comparison and updates that field's tint, padding and clear button.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                iM3EditText field = null;
                ImageView clearButton = null;

                // The null check covers the expired flow, where no current password field exists.
                if(currentPasswordField != null && s == currentPasswordField.getEditableText())
                {
                    field = currentPasswordField;
                    clearButton = clearCurrentPasswordButton;
                }
                else if(s == newPasswordField.getEditableText())
                {
                    field = newPasswordField;
                    clearButton = clearNewPasswordButton;
                }
                else if(s == confirmPasswordField.getEditableText())
                {
                    field = confirmPasswordField;
                    clearButton = clearConfirmPasswordButton;
                }

                if(field != null)
                {
                    // Example: typing one character tints the icon with the accent colour, widens
                    // the end padding to the minimum touch height to leave room for the clear
                    // button, and shows that button; deleting back to zero length reverses all
                    // three.
                    if (s.length() > 0)
                    {
                        field.setDrawableTint(ContextCompat.getColor(ChangePasswordActivity.this, R.color.accent));
                        field.setPadding(getResources().getDimensionPixelSize(R.dimen.password_expired_edit_text_padding), 0, getResources().getDimensionPixelSize(R.dimen.minimum_touch_height), 0);
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        field.setDrawableTint(ContextCompat.getColor(ChangePasswordActivity.this, R.color.drawable_default));
                        field.setPadding(getResources().getDimensionPixelSize(R.dimen.password_expired_edit_text_padding), 0, getResources().getDimensionPixelSize(R.dimen.padding_small), 0);
                        clearButton.setVisibility(View.GONE);
                    }

                }
            }
        };

        if(currentPasswordField != null)
        {
            currentPasswordField.addTextChangedListener(textWatcher);
        }

        newPasswordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);
        // IME_ACTION_GO on the confirm field submits directly, without the isClickAllowed check or
        // the keyboard hiding used by the save buttons.
        confirmPasswordField.setImeActionLabel(getString(R.string.save), EditorInfo.IME_ACTION_GO);
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_GO:
                        submitPasswordChange();
                        handled = true;
                        break;
                    default:
                        break;
                }

                return handled;
            }
        });

        if(DeviceHelper.isPhone())
        {
            setupSaveButton();
        }

        // Setting each field to empty text fires the watcher, so every field starts with the
        // default tint, the small end padding and a hidden clear button.
        clearAllFields(false);
    }

    private void setupSaveButton()
    {
        iM3Button saveBtn = (iM3Button) findViewById(R.id.btn_save_continue);
        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isClickAllowed())
                {
                    DeviceHelper.hideSoftKeyboard(ChangePasswordActivity.this);
                    submitPasswordChange();
                }
            }
        });
    }

    private void setupFormValidator()
    {
        // This must run after setupFields, because the rules are attached to the field objects it
        // created; the current password rule is added only when that field exists.
        formValidator = new FormValidator();

        if(currentPasswordField != null)
        {
            formValidator.addRules(currentPasswordField, new NameFormatRule());
        }

        formValidator.addRules(newPasswordField, new NameFormatRule(), new MatchFieldRule(confirmPasswordField));
        formValidator.addRules(confirmPasswordField, new NameFormatRule());
    }

    private String getCurrentPasswordInput()
    {
        // Returns null only when the field is absent; an empty field gives an empty string.
        return currentPasswordField != null ? currentPasswordField.getText().toString().trim() : null;
    }

    private String getNewPassword()
    {
        // Read from the confirm field both for the request and for the result intent built in
        // finishWithResult.
        return confirmPasswordField.getText().toString().trim();
    }
    //endregion

    //region Clear Methods

    private void clearAllFields(boolean clearFocus)
    {
        // clearFocus is true after server errors and false for the initial reset and the clear
        // buttons.
        clearCurrentPassword(clearFocus);
        clearNewPassword(clearFocus);
        clearConfirmPassword(clearFocus);
    }

    private void clearCurrentPassword(boolean clearFocus)
    {
        if(currentPasswordField != null)
        {
            if (clearFocus)
            {
                currentPasswordField.clearFocus();
            }
            currentPasswordField.setText("");
        }
    }

    private void clearNewPassword(boolean clearFocus)
    {
        if(clearFocus)
        {
            newPasswordField.clearFocus();
        }

        newPasswordField.setText("");
    }

    private void clearConfirmPassword(boolean clearFocus)
    {
        if(clearFocus)
        {
            confirmPasswordField.clearFocus();
        }

        confirmPasswordField.setText("");
    }

    //endregion

    //region Error Handling Methods

    private void handleErrorResponse(Response response)
    {
        DeviceHelper.hideSoftKeyboard(this);

        // The dto decides the branch: null means there is no usable server reply; otherwise the
        // HTTP status, and for BadRequest also the exception code, chooses the message.
        UserResponseDto dto = (UserResponseDto)response.getDto();

        if(dto == null)
        {
            DialogHelper.showCommunicationErrorDefault(this);
        }
        else if(dto.getHttpStatusCode() == HttpStatusCode.Unauthorized)
        {
            clearAllFields(true);
            DeviceHelper.showToast(getString(R.string.password_expired_unauthorized), Toast.LENGTH_LONG);
        }
        else if(dto.getHttpStatusCode() == HttpStatusCode.BadRequest)
        {
            clearAllFields(true);

            // The server's message replaces the hint text and, since it is kept in expiredMessage,
            // is also what onSaveInstanceState stores.
            expiredMessage = response.getMessage();
            newPasswordMessage.setText(this.expiredMessage);

            if(dto.getExceptionCode() == ExceptionCode.PasswordChangeLimitExceeded)
            {
                DeviceHelper.showToast(getString(R.string.password_expired_change_limit_exceeded), Toast.LENGTH_LONG);
            }
            else if(dto.getExceptionCode() == ExceptionCode.PasswordRepeated)
            {
                DeviceHelper.showToast(getString(R.string.password_expired_password_repeated), Toast.LENGTH_LONG);
            }
            else
            {
                DeviceHelper.showToast(getString(R.string.password_expired_unable_to_update), Toast.LENGTH_LONG);
            }
        }
        else
        {
            // Any other status clears the fields and shows the response error dialog.
            clearAllFields(true);
            DialogHelper.showResponseError(this, response);
        }
    }

    //endregion

    //region Navigation Methods

    private void finishWithResult()
    {
        DeviceHelper.hideSoftKeyboard(this);

        Intent data = new Intent();
        // The caller receives the account id, the username and the new password under these keys;
        // the password key differs from the intent key used for the current password.
        data.putExtra("password_expired_account_id", accountId);
        data.putExtra("password_expired_username", username);
        data.putExtra("password_expired_confirmed_password", getNewPassword());

        setResult(RESULT_OK, data);

        finish();
    }

    //endregion

    //region onClick Methods

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by reference; clearCurrentPasswordButton is null in the expired
        // flow, so that branch never matches a real view.
        if(v == clearCurrentPasswordButton)
        {
            clearCurrentPassword(false);
        }
        else if(v == clearNewPasswordButton)
        {
            clearNewPassword(false);
        }
        else if(v == clearConfirmPasswordButton)
        {
            clearConfirmPassword(false);
        }
    }

    //endregion
}
