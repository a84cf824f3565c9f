/*
 * Runs the sign-in screen and the chain of steps that follows a successful sign-in. A user signs
 * in with username and password (plus an account id when that setting is on), by PIN through an
 * embedded PinFragment, or through an SSO web page started for result. Each network step runs as
 * an AsyncTask whose onPostExecute casts getActivity() back to this class and calls the next
 * handler: token, optional account and register lookup, key rotation, register update, data sync,
 * terms of use, permission check, then onboarding setup or the launch screen. Screens started for
 * result report back through onActivityResult by request code.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.async.task.LoginTask;
import com.selbetia.pos.async.web.AcceptTermsOfServiceTask;
import com.selbetia.pos.async.web.AuthTokenTask;
import com.selbetia.pos.async.web.DataSyncTask;
import com.selbetia.pos.async.web.RegisterKeyTask;
import com.selbetia.pos.async.web.RegisterUpdateTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.DataSyncResult;
import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.AccountLocationResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AccountResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterKeyRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterUpdateRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.LegacyPrefsMigrator;
import com.selbetia.pos.receipt.PasswordUtils;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.RegisterTemplateCache;
import com.selbetia.pos.receipt.ServerConfig;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.fragment.PinFragment;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.pos.ui.views.DialogBuilder;
import com.selbetia.toolkit.ui.form.FormRule;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.views.iM3EditText;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Every view click on the form is routed through the single onClick below, and PIN results arrive
 * through the PinFragmentCallbacks methods. Fields such as logTag, resumed, pinLoginActive,
 * accountId, userId, deviceNames, deviceTypeKey, selectedRegisterId, storeName and
 * orderNumberSeries are not declared here and come from the superclass, as do loadAccount,
 * loadRegisters, registerAuthenticated, handleResponse, showResponseError and resetDeviceAsync.
 */
public class LoginActivity extends BaseInitialSetupActivity
                           implements View.OnClickListener,
							   PinFragment.PinFragmentCallbacks
{
	// views
	private ImageView logoImage;
		//account id
	private LinearLayout accountIdFieldContainer;
	/**
	 * The clear buttons are shown only while their field holds text, driven by the shared
	 * TextWatcher built in setupForm.
	 */
	private ImageView    clearAccountIdButton;
	/**
	 * Its container is visible only when AuthSettings.isAccountIdEnabled() is true; otherwise the
	 * account id comes from AppSettings.
	 */
	private iM3FormEditText accountIdField;
		//username
	private ImageView    clearUsernameButton;
	private iM3FormEditText usernameField;
		//password
	private ImageView    clearPasswordButton;
	private iM3FormEditText passwordField;
		//login button
	private Button signInButton;

	private TextView forgotPasswordButton;
	private TextView switchLoginStyleButton;

	private TextView buildInfoView;
	private TextView environmentInfoView;

	private LinearLayout loginWithUsernameContainer;
	private FrameLayout pinFragmentContainer;

	/**
	 * Set in togglePinLogin, either by finding an existing fragment under PinFragment.TAG or by
	 * adding a new one, so it stays null until the PIN view has been shown once.
	 */
	private PinFragment pinFragment;
	/**
	 * Built in setupForm, so it is still null when onCreate takes the SSO branch, which skips
	 * setupForm.
	 */
	private FormValidator formValidator;

	/**
	 * True while the PIN pad is the visible login style. It is flipped by the switch button, set
	 * by setupPinLoginSwitch, and read by handleRegisterUpdate, which lets a PIN login continue to
	 * main even when the register update fails.
	 */
	private boolean pinLoginShown;


	//-----------------------------
	//
	//      Form values
	//
	//-----------------------------

	public String getUsername()
	{
		// Trimmed text of the field, or an empty string when the view has not been bound yet.
		return usernameField != null ? usernameField.getText().toString().trim() : "";
	}

	public String getPassword()
	{
		// The password is trimmed too, so leading and trailing spaces typed by the user are never
		// sent.
		return passwordField != null ? passwordField.getText().toString().trim() : "";
	}

	/**
	 * Takes the id from the form field when account ids are enabled, otherwise from the stored
	 * setting. Example: field text " 1234 " yields 1234. Text that is not a decimal int makes
	 * Integer.parseInt throw NumberFormatException; attemptLogin runs the form validator before
	 * calling this.
	 */
	public int getAccountId()
	{
		final int accountId;
		if (AuthSettings.isAccountIdEnabled())
		{
			if (accountIdField == null)
			{
				throw new IllegalStateException(
						"mFieldAccountId should not be null here");
			}
			accountId = Integer.parseInt(accountIdField.getText().toString().trim());
		}
		else
		{
			accountId = AppSettings.getAccountId();
			// A stored value of -1 means no account is saved, which this screen treats as an error
			// rather than passing -1 on to the server.
			if (accountId == -1)
			{
				throw new IllegalStateException(
						"accountId should not be undefined here");
			}
		}
		return accountId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);

		// This inherited flag is set before any other setup work on this screen.
		syncCheckSuspended = true;

		// Reset the app state
		AppState.setState(-1);

		// Handle incoming arguments
		handleIntentExtras();

		// Views are bound in both modes, because error handlers and restartLogin touch them even
		// when the SSO branch hides the form.
		initViews();

		// In SSO mode the username form is hidden and the web login starts at once; its result
		// comes back with request code 220.
		if (AuthSettings.isSsoEnabled())
		{
			findViewById(R.id.default_login_container).setVisibility(
					View.GONE);

			launchSsoLogin();
		}
		else
		{
			// The order matters: setupForm creates the validator and watchers that attemptLogin
			// and the clear buttons rely on.
			setupForm();
			showBuildAndEnvironmentInfo();
			setupDebugFeatures();

			AnalyticsTracker.sendScreenView("Log In");
		}
	}

	@Override
    protected boolean isSignatureActivityLocked()
    {
	    return super.isSignatureActivityLocked();
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, not just once, so the unsupported-device dialog can come back
		// each time the screen returns to the foreground.
		if (!DeviceInfo2.isSupported())
		{
			DialogHelper.showDeviceNotSupported(this);
		}
	}

	/**
	 * Initializes the UI Views.
	 */
	private void initViews()
	{
		// Non-production builds show a visible warning banner on the login screen.
		if (AppConfig.runMode != AppConstants.Environment.Production)
		{
			findViewById(R.id.non_prod_warning).setVisibility(View.VISIBLE);
		}

		accountIdFieldContainer = (LinearLayout) findViewById(R.id.account_id_field_container);
		clearAccountIdButton = (ImageView) findViewById(R.id.btn_clear_account_id);
		accountIdField = (iM3FormEditText) findViewById(R.id.account_id);
		setStartDrawable(accountIdField,
				R.drawable.ic_account_id);

		clearUsernameButton = (ImageView) findViewById(R.id.btn_clear_username);
		usernameField = (iM3FormEditText) findViewById(R.id.username);
		setStartDrawable(usernameField,
			   R.drawable.ic_username);

		clearPasswordButton = (ImageView) findViewById(R.id.btn_clear_password);
		passwordField = (iM3FormEditText) findViewById(R.id.password);
		setStartDrawable(passwordField,
	               R.drawable.ic_password);

		signInButton = (Button) findViewById(R.id.btn_sign_in);
		forgotPasswordButton = (TextView) findViewById(R.id.btn_forgot_password);
		switchLoginStyleButton = (TextView) findViewById(R.id.btn_switch_login_style);

		buildInfoView = (TextView) findViewById(R.id.build_info);
		environmentInfoView = (TextView) findViewById(R.id.environment_info);

		loginWithUsernameContainer = (LinearLayout) findViewById(R.id.login_with_username_container);
		pinFragmentContainer = (FrameLayout) findViewById(R.id.pin_fragment_container);

		// The switch-style button gets its listener only in setupPinLoginSwitch, and only when PIN
		// login is offered; initViews ends by calling setupPinLoginSwitch(false).
		signInButton.setOnClickListener(this);
		forgotPasswordButton.setOnClickListener(this);

		clearAccountIdButton.setOnClickListener(this);
		clearUsernameButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);

		// sets up the PIN login switch
		setupPinLoginSwitch(false);
	}

	private void setupForm()
	{
		// A new validator is created on each call, and setupForm runs again from onInitialSetupOk
		// and restartLogin.
		formValidator = new FormValidator();

		if (AuthSettings.isAccountIdEnabled())
		{
			// if Account ID is enabled, show it and apply NameFormatRule
			accountIdFieldContainer.setVisibility(View.VISIBLE);
			formValidator.addRules(accountIdField,
					new FormRule[] { new NameFormatRule() });

			// These fields are emptied only when account ids are enabled; the username may then be
			// refilled below from the saved username.
			accountIdField.setText("");
			usernameField.setText("");
			passwordField.setText("");
		}
		else
		{
			// if Account ID is disabled, hide it
			accountIdFieldContainer.setVisibility(View.GONE);
			// The migration runs only on the branch where the account id field is hidden.
			LegacyPrefsMigrator.migrate();
		}

		formValidator.addRules(usernameField,
				new FormRule[] { new NameFormatRule() });
		formValidator.addRules(passwordField,
				new FormRule[] { new NameFormatRule() });

		// One watcher serves all three fields and tells them apart by comparing the changed
		// Editable by reference with each field's own Editable.
		SimpleTextWatcher textWatcher = new SimpleTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				iM3EditText editText = null;
				ImageView clearButton = null;

				// find the field whose text changed

				if (s == accountIdField.getEditableText())
				{
					editText = accountIdField;
					clearButton = clearAccountIdButton;
				}
				else if (s == usernameField.getEditableText())
				{
					editText = usernameField;
					clearButton = clearUsernameButton;
				}
				else if (s == passwordField.getEditableText())
				{
					editText = passwordField;
					clearButton = clearPasswordButton;
				}

				// editText stays null when the Editable belongs to none of the three fields, and
				// nothing is changed.
				if (editText != null)
				{
					// Example: typing "a" into the username field tints its icon with the accent
					// colour and shows its clear button; deleting back to "" restores the default
					// tint and hides the button.
					if (s.length() > 0)
					{
						// Text is NOT empty

						editText.setDrawableTint(ContextCompat.getColorStateList(LoginActivity.this,
								R.color.accent));

						clearButton.setVisibility(View.VISIBLE);
					}
					else
					{
						// Text is empty

						editText.setDrawableTint(ContextCompat.getColorStateList(LoginActivity.this,
								R.color.drawable_default));

						clearButton.setVisibility(View.GONE);
					}
				}
			}
		};

		accountIdField.addTextChangedListener(textWatcher);
		usernameField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);

		// Prefill the saved username
		if (!TextUtils.isEmpty(UserHelper.getUsername()))
		{
			usernameField.setText(UserHelper
					.getUsername());
		}
		// The keyboard's Go action is labelled with the login text and, through the listener
		// below, starts the same attemptLogin as the sign-in button.
		passwordField.setImeActionLabel(getString(R.string.login_log_in),
				EditorInfo.IME_ACTION_GO);

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v,
					int actionId,
					KeyEvent event)
			{
				boolean handled = false;
				// Returning false for any other action leaves it to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					attemptLogin();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void showBuildAndEnvironmentInfo()
	{
		// Environment info is shown only outside production and only when a server is set. Custom
		// and CustomPreset servers display their base URL, and every other server displays its
		// enum name.
		ApiClient.Server currentServer = ApiClient.getServer();
		if (currentServer != null)
		{
			if (AppConfig.runMode != AppConstants.Environment.Production)
			{
				// display environment info only for non-prod environment
				if (currentServer == ApiClient.Server.CustomPreset ||
						currentServer == ApiClient.Server.Custom)
				{
					environmentInfoView.setText(
							String.format(getString(R.string.environment_info),
									currentServer.getBaseUrl()
							)
						);
				}
				else
				{
					environmentInfoView.setText(
							String.format(getString(R.string.environment_info),
									currentServer.name()
							)
					 	);
				}
				environmentInfoView.setVisibility(View.VISIBLE);
			}
		}

		// The build text is set in every environment; the environment line above is the part that
		// depends on the run mode.
		buildInfoView.setText(
				String.format(getString(R.string.build_info_version),
						"6.23.9 (400) / ee39bddb5"
					)
				);
	}

	/**
	 * Handle incoming arguments.
	 */
	private void handleIntentExtras()
	{
		// A reset request clears the device asynchronously, and the login form is rebuilt only in
		// the completion runnable, after the reset has finished.
		if (getIntent()
				.getBooleanExtra("login_reset_app",
						false))
		{
			resetDeviceAsync(true,
					new Runnable()
					{
						@Override
						public void run()
						{
							restartLogin();
						}
					});
		}

		// An alert is shown only when the message extra is non-empty; the title falls back to
		// R.string.alert when no title extra is given.
		if (!TextUtils
				.isEmpty(getIntent().getStringExtra("login_alert_message")))
		{
			String alertTitle = getString(R.string.alert);
			if (getIntent().getStringExtra("login_alert_title") != null)
			{
				alertTitle = getIntent().getStringExtra("login_alert_title");
			}
			String alertMessage = getIntent().getStringExtra("login_alert_message");
			// Both extras are removed after reading, so later reads of this intent find no alert
			// to show.
			getIntent().removeExtra("login_alert_title");
			getIntent().removeExtra("login_alert_message");

			// In SSO mode the message is shown as a long toast instead of a titled dialog.
			if (AuthSettings.isSsoEnabled())
			{
				DeviceHelper.showToast(alertMessage, Toast.LENGTH_LONG);
			}
			else
			{
				DialogHelper.showTitledAlert(this, alertTitle, alertMessage);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stores the time of each pause in milliseconds under "session_timestamp".
		PrefHelper.setLong(
				"session_timestamp",
				System.currentTimeMillis()
				);
	}

	// /////////////////////////
	// View.OnClickListener
	@Override
	public void onClick(View v)
	{
		// Clicks are ignored unless the inherited isClickAllowed check passes; allowed clicks are
		// logged by their view resource entry name.
		if (isClickAllowed())
		{
			PosLogger.logConfigWithTag(logTag, "ONCLICK: "
					+ getResources().getResourceEntryName(v.getId()));

			if (v == signInButton)
			{
				attemptLogin();
			}
			else if (v == forgotPasswordButton)
			{
				openForgotPassword();
			}
			else if (v == switchLoginStyleButton)
			{
				// The flag is flipped first, because togglePinLogin shows or hides views according
				// to its current value.
				pinLoginShown = !pinLoginShown;
				togglePinLogin();
			}
			else if (v == clearAccountIdButton)
			{
				// Setting empty text fires the shared watcher, which hides this clear button
				// again; focus returns to the field for retyping.
				accountIdField.setText("");
				accountIdField.requestFocus();
			}
			else if (v == clearUsernameButton)
			{
				usernameField.setText("");
				usernameField.requestFocus();
			}
			else if (v == clearPasswordButton)
			{
				passwordField.setText("");
				passwordField.requestFocus();
			}
		}
	}

	// /////////////////////////
	// Private (events)

	private void attemptLogin()
	{
		// Hides the keyboard, then authenticates only when every rule in the validator passes; a
		// failed validation stops here. Passing true selects the AuthTokenTask path in
		// authenticate.
		DeviceHelper.hideSoftKeyboard(this);

		if (formValidator.validate())
		{
			authenticate(getAccountId(),
					getUsername(),
					getPassword(),
					true);
		}
	}

	/**
	 * Dispatches by request code to the screen that was started: 200 InitialSetupActivity, 201
	 * EnterEmailActivity, 202 ChangePasswordActivity, 220 SSO WebViewActivity, 221 offline
	 * LockActivity, 240 terms-of-use WebViewActivity, 242 TrainingModuleMainActivity, and 244 the
	 * PIN introduction, hardware selection and system setup screens.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode,
				resultCode,
				data);

		switch (requestCode)
		{
		// Initial setup results map to handlers: OK to onInitialSetupOk, cancel to
		// onInitialSetupCancelled, 301 connection error, 300 invalid credentials, 302 response
		// error, 303 other error.
		case 200:
			if (resultCode == Activity.RESULT_OK)
			{
				onInitialSetupOk();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				onInitialSetupCancelled();
			}
			else if (resultCode == 301)
			{
				onInitialSetupConnectionError();
			}
			else if (resultCode == 300)
			{
				onInitialSetupInvalidCredentials();
			}
			else if (resultCode == 302)
			{
				// Result 302 carries a parcelable Response under "response_error", while result
				// 303 carries a plain message under "other_error".
				onInitialSetupResponseError((Response<?>) data.getParcelableExtra(
						"response_error"));
			}
			else if (resultCode == 303)
			{
				onInitialSetupError(data.getStringExtra(
						"other_error"));
			}
			break;

		case 201:
			if (resultCode == Activity.RESULT_OK)
			{
				// Only the ForgotPassword action leads to the "email sent if found" toast; any
				// other action is just logged.
				EmailAction action = (EmailAction) data.getSerializableExtra(
						"enter_email_action");
				if (action == EmailAction.ForgotPassword)
				{
					DeviceHelper.showToast(getString(R.string.email_sent_if_found),
							Toast.LENGTH_LONG);
				}
				else
				{
					PosLogger.logConfigWithTag(logTag, "Wrong EmailAction: " + action.name());
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				PosLogger.logConfigWithTag(logTag, "Password Reset Canceled");
			}
			break;

		case 202:
			if (resultCode == Activity.RESULT_OK)
			{
				DeviceHelper.showToast(getString(R.string.password_expired_update_successful),
						Toast.LENGTH_SHORT);

				// getAccountId() is evaluated as the default argument even when the extra is
				// present, so its IllegalStateException cases still apply here.
				int accountId = data.getIntExtra(
						"password_expired_account_id",
						getAccountId());
				String username = data.getStringExtra(
						"password_expired_username");
				String confirmedPassword = data.getStringExtra(
						"password_expired_confirmed_password");
				// The confirmed password is removed from the returned intent once read, and the
				// user is then signed in again with it through the AuthTokenTask path.
				data.removeExtra("password_expired_confirmed_password");

				authenticate(accountId,
						username,
						confirmedPassword,
						true);
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				PosLogger.logConfigWithTag(logTag, "Password Expired Canceled");
			}
			break;

		// For SSO, an offline request opens LockActivity under code 221. Any result other than OK
		// reopens the SSO page, so the page can only be left by completing a login.
		case 220:
			if (resultCode == Activity.RESULT_OK)
			{
				// check for offline login
				if (data.getBooleanExtra(
						"offline_login_requested", false))
				{
					Intent intentLockOffline = new Intent(this,
							LockActivity.class);
					intentLockOffline.putExtra(
							"offline_login_requested", true);
					startActivityForResult(intentLockOffline,
							221);
				}
				else
				{
					String authToken = data.getStringExtra(
							"web_view_sso_authtoken");

					// With account id enabled, the token is only stored and the flow continues
					// from loadAccount. Otherwise it is exchanged for an auth token
					// using the stored account and location.
					if (AuthSettings.isAccountIdEnabled())
					{
						AuthSettings.setAuthToken(authToken);
						loadAccount();
					}
					else
					{
						int accountId = AppSettings.getAccountId();
						int accountLocationId = AppSettings.getAccountLocationId();

						authenticateWithCredentials(authToken,
								accountId,
								accountLocationId);
					}
				}
			}
			else
			{
				PosLogger.logConfigWithTag(logTag, "SSO Login Canceled");
				// back button restarts login
				launchSsoLogin();
			}
			break;

		case 221:
			// Offline unlock goes straight to the terms-of-use check on OK; a cancel reopens the
			// SSO page.
			if (resultCode == Activity.RESULT_OK)
			{
				proceedToMain();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				// back button restarts login
				launchSsoLogin();
			}
			break;

		// On acceptance the event is audited and the acceptance is sent to the server through
		// acceptTermsStatus. On decline the user stays on this screen after a toast and an audit
		// entry.
		case 240:
			if (resultCode == Activity.RESULT_OK)
			{
				AuditLogger.log(logTag,
						AuditEvent.Generic,
						"User "
								+ UserHelper.getUserId()
								+ " has accepted the TOS version 1 on register "
								+ AppSettings.getRegisterId());
				acceptTermsStatus();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				DeviceHelper.showToast(R.string.login_toast_decline_tos,
						Toast.LENGTH_LONG);
				AuditLogger.log(logTag,
						AuditEvent.Generic,
						"User "
								+ UserHelper.getUserId()
								+ " has declined the TOS version 1 on register "
								+ AppSettings.getRegisterId());
			}
			break;

		case 242:
			// The training module result is not inspected: any return from it moves on to the time
			// clock or main screen.
			launchTimeClockOrMain();
			break;

		case 244:
			// Result 310 opens the training module and 311 launches the time clock or main screen;
			// any other result code leaves the user on this screen.
			if( resultCode == 310)
			{
				startTrainingModule();
			}
			else if (resultCode == 311)
			{
				launchTimeClockOrMain();
			}
			break;

		default:
			PosLogger.logConfigWithTag(logTag, "Default - onActivityResult");
			break;
		}
	}

	// /////////////////////////
	// InitialSetupActivity

	private void onInitialSetupOk()
	{
		PosLogger.logConfigWithTag(logTag, "Initial Setup OK");

		// a device's first setup goes on to onboarding; mark the initial setup as finished
		if (!AuthSettings.isFullSyncComplete())
		{
			AuthSettings.setOnboardingFlow(true);
		}
		// The onboarding check above must come before this line; if the order were reversed, the
		// first setup would never be flagged as onboarding.
		AuthSettings.setFullSyncComplete(true);

		// Rebuilds the validator and field visibility from the current AuthSettings before the
		// register chain continues.
		setupForm();

		proceedAfterAuth();
	}

	private void onInitialSetupCancelled()
	{
		PosLogger.logConfigWithTag(logTag, "Initial Setup Cancelled");

		// Only the progress dialog is dismissed; outside SSO mode the user simply stays on the
		// login form.
		DialogHelper.dismissProgress2(this);

		// back button restarts login
		if (AuthSettings.isSsoEnabled())
		{
			launchSsoLogin();
		}
	}

	private void onInitialSetupConnectionError()
	{
		PosLogger.logConfigWithTag(logTag, "Initial Setup connection error");

		// This error handler and the three after it follow the same steps: dismiss progress, clear
		// the password, and show a dialog. In SSO mode the dialog button reopens the SSO page,
		// because onCreate hid the login form in that mode.
		DialogHelper.dismissProgress2(this);
		clearPassword();

		if (AuthSettings.isSsoEnabled())
		{
			// back button restarts login
			DialogHelper.showConnectionError(this,
					new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						launchSsoLogin();
					}
				});
		}
		else
		{
			DialogHelper.showConnectionError(this, null);
		}
	}

	private void onInitialSetupInvalidCredentials()
	{
		PosLogger.logConfigWithTag(logTag, "Initial Setup invalid credentials");

		DialogHelper.dismissProgress2(this);
		clearPassword();

		if (AuthSettings.isSsoEnabled())
		{
			// back button restarts login
			DialogHelper.showInvalidCredentials(this,
					new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						launchSsoLogin();
					}
				});
		}
		else
		{
			DialogHelper.showInvalidCredentials(this, null);
		}
	}

	private void onInitialSetupResponseError(Response<?> response)
	{
		PosLogger.logConfigWithTag(logTag, "Initial Setup response error");

		DialogHelper.dismissProgress2(this);
		clearPassword();

		if (AuthSettings.isSsoEnabled())
		{
			// back button restarts login
			DialogHelper.showResponseErrorWithListener(this,
					response,
					new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						launchSsoLogin();
					}
				});
		}
		else
		{
			DialogHelper.showResponseError(this, response);
		}
	}

	private void onInitialSetupError(String errorMessage)
	{
		PosLogger.logConfigWithTag(logTag, "Initial Setup error: " + errorMessage);

		DialogHelper.dismissProgress2(this);
		clearPassword();

		if (AuthSettings.isSsoEnabled())
		{
			// back button restarts login
			DialogHelper.showTitledAlertWithButton(this,
					getString(R.string.alert),
					getString(R.string.ok),
					errorMessage,
					new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						launchSsoLogin();
					}
				});
		}
		else
		{
			DialogHelper.showMessageAlert(this, errorMessage);
		}
	}

	//
	// Private
	// /////////////////////////

	@Override
	protected void onReady()
	{
		super.onReady();
	}

	/**
	 * Open the "Forgot Password" screen.
	 */
	private void openForgotPassword()
	{
		// Unlike getAccountId, the stored account id is passed here without a -1 check. An invalid
		// account id or username returns without starting anything.
		int accountId;
		if (AuthSettings.isAccountIdEnabled())
		{
			if (!accountIdField.isValid())
			{
				return;
			}
			else
			{
				accountId = Integer.parseInt(accountIdField.getText().toString().trim());
			}
		}
		else
		{
			accountId = AppSettings.getAccountId();
		}

		if (usernameField.isValid())
		{
			// The entered username, the account id and the ForgotPassword action go to
			// EnterEmailActivity; its result comes back under request code 201.
			Intent intent = new Intent(this,
					EnterEmailActivity.class);
			intent.putExtra("enter_email_username", getUsername());
			intent.putExtra("enter_email_account_id", accountId);
			intent.putExtra("enter_email_action",
					EmailAction.ForgotPassword);
			startActivityForResult(intent,
					201);
		}
	}

	/**
	 * show or hide {pinFragmentContainer} and other Views depending on login style
	 */
	private void togglePinLogin()
	{
		if (pinLoginShown)
		{
			PosLogger.log(Level.INFO,
					logTag,
					"Showing PIN Login Container.");

			// pinLoginActive is raised only when the screen-lock PIN setting allows it, but the
			// PIN view is shown either way.
			if (AppSettings.isAllowScreenLockPin())
			{
				pinLoginActive = true;
			}

			AnalyticsTracker.sendScreenView("PIN Screen");

			pinFragmentContainer.setVisibility(View.VISIBLE);
			// Looking the fragment up by tag first reuses an instance the fragment manager already
			// holds, instead of adding a second one to the container.
			pinFragment = (PinFragment) getSupportFragmentManager()
					.findFragmentByTag(PinFragment.TAG);
			if (pinFragment == null)
			{
				pinFragment = PinFragment.newInstance();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.pin_fragment_container,
								pinFragment,
								PinFragment.TAG)
						.commit();
			}

			loginWithUsernameContainer.setVisibility(View.GONE);
			forgotPasswordButton.setVisibility(View.GONE);
			switchLoginStyleButton.setText(getString(R.string.login_username_log_in));
		}
		else
		{
			PosLogger.log(Level.INFO,
					logTag,
					"Hiding PIN Login Container.");

			// Hiding the PIN view always clears pinLoginActive, and the fragment stays attached
			// inside the hidden container.
			pinLoginActive = false;

			loginWithUsernameContainer.setVisibility(View.VISIBLE);

			pinFragmentContainer.setVisibility(View.GONE);

			forgotPasswordButton.setVisibility(View.VISIBLE);
			switchLoginStyleButton.setText(getString(R.string.login_pin_log_in));
		}
	}

	@Override
	public void onKey2(KeyEvent event)
	{
	    // Hardware key events are passed straight to the PIN fragment.
	    pinFragment.onKeyEvent(event);
	}

	/**
	 * Sets up additional debug features if app enabled for debug.
	 */
	private void setupDebugFeatures()
	{
		// The hidden server chooser is wired only when server selection is enabled, and the build
		// info dialog only outside production.
		if (ServerConfig.isServerSelectionEnabled())
		{
			setupLogoClick();
		}

		if (AppConfig.runMode != AppConstants.Environment.Production)
		{
			setupBuildInfoDialog();
		}
	}

	/**
	 * Fills in the default debug login credentials for empty fields.
	 */
	private void fillDebugCredentials()
	{
		// FOR DEBUG ONLY

		if (TextUtils.isEmpty(accountIdField.getText().toString().trim()))
		{
			// If no account id was entered, add the debug account id
			accountIdField.setText(AppConfig.debugAccountId);
		}

		// Only empty fields are filled, so anything the user typed is kept; restartLogin calls
		// this only outside production.
		if (TextUtils.isEmpty(usernameField.getText().toString().trim()))
		{
			// If no username was entered, add the debug username
			usernameField.setText(AppConfig.debugUsername);
		}
		if (TextUtils.isEmpty(passwordField.getText().toString().trim()))
		{
			// If no password was entered, add the debug password
			passwordField.setText(AppConfig.debugPassword);
		}
	}

	/**
	 * Starts at 0, so the first logo click is always far more than 500 ms after it and resets the
	 * count.
	 */
	private long lastLogoClickTime;
	private int logoClickCount;

	private void setupLogoClick()
	{
		this.logoImage = (ImageView) findViewById(R.id.logo);
		this.logoImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLogoClicked();
			}
		});
	}

	/**
	 * Counts quick clicks (less than 500ms apart) on the product logo image.
	 * After more than 3 of them in a row it displays the server options dialog.
	 */
	private void onLogoClicked()
	{
		// Example: five clicks each under 500 ms after the previous one raise the count 0, 1, 2,
		// 3, 4; at 4 the count is above 3, so the chooser opens and the count goes back to 0. A
		// slower click restarts the count at 0.
		if (System.currentTimeMillis() - lastLogoClickTime < 500L)
		{
			logoClickCount++;
			if (logoClickCount > 3)
			{
				logoClickCount = 0;
				showServerChooser();
			}
		}
		else
		{
			logoClickCount = 0;
		}
		lastLogoClickTime = System.currentTimeMillis();
	}

	private void showServerChooser()
	{
		// The list shows server enum names, and valueOf turns the chosen name back into the enum,
		// so every name in the list must match an ApiClient.Server constant or valueOf throws
		// IllegalArgumentException.
		final List<String> serverTypes = ServerConfig.getServerNames();
		DialogHelper.showListDialog(this,
				"Choose Server",
				serverTypes,
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
					int which)
			{
				ApiClient.Server server = ApiClient.Server.valueOf(serverTypes.get(which));
				if (server == ApiClient.Server.Custom)
				{
					showCustomServerDialog();
				}
				else
				{
					changeServer(server, null);
				}
			}
		});

	}

	private void showCustomServerDialog()
	{
		// Prefilled with AppConfig.customApiUrl when that is non-empty, otherwise with the current
		// server's base URL.
		final EditText urlField = new EditText(this);

		if (!TextUtils.isEmpty(AppConfig
				.customApiUrl))
		{
			urlField.setText(AppConfig
					.customApiUrl.trim());
		}
		else
		{
			urlField.setText(ApiClient.getServer().getBaseUrl());
		}

		String negativeButtonLabel = getString(R.string.cancel);

		DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
					int which)
			{
				// The URL is trimmed before use; the server change itself goes through
				// changeServer, which resets the device first.
				PosLogger.logConfigWithTag(logTag, "ONCLICK: showCustomServerSetter > positive");
				changeServer(ApiClient.Server.Custom,
						urlField.getText().toString().trim());
				DeviceHelper.hideSoftKeyboard(LoginActivity.this);
			}
		};

		DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
					int which)
			{
				PosLogger.logConfigWithTag(logTag, "ONCLICK: showCustomServerSetter > negative");

				DeviceHelper.hideSoftKeyboard(LoginActivity.this);
			}
		};

		// Touching outside the dialog does not cancel it; it can be closed only through its two
		// buttons.
		new DialogBuilder().setTitle("Set Custom API path")
				.setCustomView(urlField)
				.setPositiveText("Set")
				.setPositiveListener(positiveClick)
				.setPositiveEnabled(true)
				.setNegativeText(negativeButtonLabel)
				.setNegativeListener(negativeClick)
				.setNegativeEnabled(true)
				.setKeepOpen(true)
				.setCancelableOnTouchOutside(false)
				.build()
				.show(getSupportFragmentManager(),
						"general_alert");
	}

	private void changeServer(final ApiClient.Server server,
			final String customUrl)
	{
		PosLogger.logConfigWithTag(logTag, "changeServer: " + server);

		// The new server is stored only inside the completion runnable, after the device reset has
		// finished, and the form is then rebuilt by restartLogin.
		resetDeviceAsync(true,
				new Runnable()
		{
			@Override
			public void run()
			{
				ServerConfig.setServer(server, customUrl, true);
				restartLogin();
			}
		});
	}

	private void restartLogin()
	{
		// Nothing happens unless the inherited resumed flag is set. The PIN switch is hidden and
		// the account id container is made visible, but setupForm runs afterwards and hides it
		// again when account ids are disabled, so the final visibility follows the setting.
		if (resumed)
		{
			pinLoginShown = false;
			switchLoginStyleButton.setVisibility(View.GONE);
			togglePinLogin();

			accountIdFieldContainer.setVisibility(View.VISIBLE);

			setupBuildInfoDialog();
			setupForm();
			showBuildAndEnvironmentInfo();
			if (AppConfig.runMode != AppConstants.Environment.Production)
			{
				fillDebugCredentials();
			}
		}
	}

	private void setupBuildInfoDialog()
	{
		// Each call sets a new click listener on the build info view, replacing any earlier one.
		buildInfoView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setTitle("Build Information")
						.setMessage(DeviceInfo2.buildDeviceInfo(LoginActivity.this,
								true))
						.setPositiveButton(android.R.string.ok,
								null)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

	/**
	 * Authenticates the user
	 */
	private void authenticate(final int accountId,
			final String username,
			final String password,
			final boolean showProgressIndicator)
	{
		// The progress dialog is shown before either task starts; every later handler in the chain
		// either replaces its message or dismisses it.
		DialogHelper.showProgressMessage((FragmentActivity) this,
				(CharSequence) getString(R.string.dialog_progress_authenticating)
		);

		if (showProgressIndicator) // use showProgressIndicator arg to select authentication to use
		{
			// AuthTokenTask holds this activity, and its onPostExecute casts getActivity() back to
			// LoginActivity so the response reaches handleAuthResponse along with the credentials,
			// which are needed for the password-change and fallback paths.
			new AuthTokenTask(this, accountId, username, password)
			{
				@Override
				protected void onPostExecute(Response<AuthTokenResponseDto> response)
				{
					super.onPostExecute(response);

					((LoginActivity) getActivity()).handleAuthResponse(response,
							accountId,
							username,
							password);
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			// In the code shown, this LoginTask path is reached only from handleAuthResponse as a
			// fallback, when the token response has no DTO and external auth is enabled.
			new LoginTask(this, username, password, true)
			{
				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);
					((LoginActivity) getActivity()).handleFallbackLoginResult(result.booleanValue());
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	private void handleAuthResponse(Response<AuthTokenResponseDto> response,
			int accountId,
			String username,
			String password)
	{
		// Success needs all four conditions: a successful response, a non-empty token id, and
		// non-null user and agency. The expired-password check comes before the unauthorized
		// check, so an expired password opens the change screen rather than the
		// invalid-credentials dialog.
		if (response.isSuccessful()
				&& !TextUtils.isEmpty(response.getDto().getId())
				&& response.getDto().getUser() != null
				&& response.getDto().getAgency() != null)
		{
			AuthSettings.clearInvalidAuthToken();

			// With flavor routing on, the account id is stored and routing starts at once, without
			// the register key, register update and sync steps. Otherwise account-id mode loads
			// the account first and plain mode goes straight to proceedAfterAuth.
			if (FlavorUtils.isFlavorRoutingEnabled())
			{
				DialogHelper.dismissProgress2(LoginActivity.this);

				PrefHelper.setInt(
						"account_id",
						accountId);

				routeAfterLogin();
			}
			else
			{
				if (AuthSettings.isAccountIdEnabled())
				{
					loadAccount();
				}
				else
				{
					proceedAfterAuth();
				}
			}
		}
		else if (response.isPasswordExpired())
		{
			DialogHelper.dismissProgress2(LoginActivity.this);

			clearPassword();
			startPasswordChange(accountId,
					username,
					password);
		}
		else if (response.isUnauthorized())
		{
			DialogHelper.dismissProgress2(LoginActivity.this);

			AuditMessages.logFailedLogin(this.logTag, username);

			DialogHelper.showInvalidCredentials(this, null);
			clearPassword();
		}
		else
		{
			//
			//  Detect Null Response DTO
			//  -----------------------------------------------------------------------------------
			if (response.isDtoNull())
			{
				// If SSO, Allow fallback to non-SSO
				if (AuthSettings.isExternalAuthEnabled())
				{
					// The progress dialog is left open here; authenticate shows it again, and
					// handleFallbackLoginResult dismisses it.
					authenticate(accountId,
							username,
							password,
							false);
				}
				// If non-SSO, just inform of the issue
				else
				{
					DialogHelper.dismissProgress2(LoginActivity.this);

					handleResponse(response);
				}
			}

			else
			{
				DialogHelper.dismissProgress2(LoginActivity.this);

				ExceptionCode exceptionCode = response.getExceptionCode();
				// A locked-out account is audited and its password cleared, then it gets the same
				// handleResponse as every other error.
				if (exceptionCode == ExceptionCode.AccountLockedOut)
				{
					AuditMessages.logUserLockout(this.logTag, username);
					clearPassword();

				}
				handleResponse(response);
			}
		}
	}

	private void launchSsoLogin()
	{
		// Opens the SSO page in a WebView with request code 220. Many error paths call this again,
		// so in SSO mode a failure leads back to the web login.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_view_url", AuthSettings.getSsoLoginUrl());
		intent.putExtra("web_view_is_sso_login", true);
		intent.putExtra("lock_web_view", false);
		intent.putExtra("web_view_url_branding_required", false);
		intent.putExtra("web_view_url_auth_required", false);
		startActivityForResult(intent,
				220);
	}

	/**
	 * Exchanges SSO credentials for an Authorization token.
	 * The response is processed in handlePinLoginResponse()
	 */
	private void authenticateWithCredentials(String credential,
			final int accountId,
			final int accountLocationId)
	{
		DialogHelper.showProgressMessage((FragmentActivity) this,
				(CharSequence) getString(R.string.dialog_progress_authenticating)
				);

		// Uses the token constructor that takes a credential plus stored account and location ids
		// instead of a username and password.
		new AuthTokenTask(this, credential, accountId, accountLocationId)
		{
			@Override
			protected void onPostExecute(Response<AuthTokenResponseDto> response)
			{
				super.onPostExecute(response);

				((LoginActivity) getActivity()).handlePinLoginResponse(response);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Proceeds to the next step after the SSO token sign in.
	 */
	private void handlePinLoginResponse(Response<AuthTokenResponseDto> response)
	{
		// Uses the same four-part success test as handleAuthResponse, but success goes straight to
		// proceedAfterAuth with no flavor routing.
		if (response.isSuccessful()
				&& !TextUtils.isEmpty(response.getDto().getId())
				&& response.getDto().getUser() != null
				&& response.getDto().getAgency() != null)
		{
			proceedAfterAuth();
		}
		else
		{
			DialogHelper.dismissProgress2(LoginActivity.this);

			// A missing DTO with external auth on falls back to the SSO page after a toast; any
			// other failure shows the error and reopens SSO from the dialog button.
			if (response.isDtoNull() && AuthSettings.isExternalAuthEnabled())
			{
				DeviceHelper.showToast("Pin Login Not Available", Toast.LENGTH_SHORT);

				// Fall back to the SSO login
				launchSsoLogin();
			}
			else
			{
				showResponseError(response, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						launchSsoLogin();
					}
				});
			}
		}
	}

	/**
	 * Clears the password form field.
	 */
	private void clearPassword()
	{
		passwordField.setText("");
	}

	/**
	 * Handles the result of the fallback login task.
	 */
	private void handleFallbackLoginResult(boolean result)
	{
		DialogHelper.dismissProgress2(this);

		// A successful fallback login skips the register key, update and sync steps and goes to
		// routing or the terms check. A failure shows the invalid-credentials dialog.
		if (result)
		{
			if (FlavorUtils.isFlavorRoutingEnabled())
			{
				routeAfterLogin();
			}
			else
			{
				proceedToMain();
			}
		}
		else
		{
			DialogHelper.showInvalidCredentials(this, null);
		}
	}

	private void startInitialSetup()
	{
		// start for result
		PosLogger.logConfigWithTag(logTag, "starting initial setup activity");
		// Request code 200; each outcome is handled by one of the onInitialSetup methods through
		// onActivityResult.
		startActivityForResult(new Intent(this,
						InitialSetupActivity.class),
				200);
	}

	/**
	 * Start activity for ChangePasswordActivity.
	 */
	private void startPasswordChange(final int accountId,
			final String username,
			final String password)
	{
		// The expired password goes to ChangePasswordActivity together with the account and
		// username. On OK, the result under code 202 signs in again with the new password.
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		intent.putExtra("password_expired_account_id", accountId);
		intent.putExtra("password_expired_username", username);
		intent.putExtra("password_expired_current_password", password);
		intent.putExtra("change_password_action",
				0);
		startActivityForResult(intent,
				202);
	}

	/**
	 * Proceeds to the next step after authentication.
	 */
	private void proceedAfterAuth()
	{
		// Starts the post-auth chain: rotate keys only when none are stored, then update the
		// register, check the sync, and go to main.
		if (needsRegisterKeyRotation())
		{
			registerKeys();
		}
		else
		{
			updateRegister();
		}
	}

	/**
	 * Determines if the register keys need to be rotated.
	 *
	 * @return true if needed false otherwise
	 */
	private boolean needsRegisterKeyRotation()
	{
		// Rotation depends only on whether register keys are stored, and never on their age.
		return !AuthSettings.hasRegisterKeys();
	}

	/**
	 * Generates new RegisterKeys for account
	 */
	private void registerKeys()
	{
		// Checks again here, so a call made while keys are already present skips straight to
		// updateRegister with an audit note.
		if (needsRegisterKeyRotation())
		{
			DialogHelper.showProgressMessage((FragmentActivity) this,
					(CharSequence) getString(R.string.dialog_progress_registerkeys)
					);

			RegisterKeyRequestDto requestDto = new RegisterKeyRequestDto();
			requestDto.setDeviceType(
					AppSettings.getDeviceType());

			new RegisterKeyTask(this, AppSettings.getRegisterId(), requestDto)
			{
				@Override
				protected void onPostExecute(Response<RegisterResponseDto> response)
				{
					super.onPostExecute(response);

					((LoginActivity) getActivity()).handleRegisterKeys(response);
				}
			}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			AuditLogger.log(logTag,
					AuditEvent.Generic,
					"*** Skipping register key rotation");

			updateRegister();
		}
	}

	/**
	 * Handles response from Request Save Register Keys.
	 * 1. Persist keys to prefs (save)
	 * 2. Update register info
	 */
	private void handleRegisterKeys(Response<RegisterResponseDto> response)
	{
		// The check is repeated when the response arrives, and the response is ignored if keys
		// already exist by then.
		if (needsRegisterKeyRotation())
		{
			if (response.isSuccessful())
			{
				String terminalId = response.getDto().getTerminalId();
				String modulus = response.getDto().getKey()
						.getModulus();
				String exponent = response.getDto().getKey()
						.getExponent();

				// The terminal id is saved on its own whenever it is non-empty, even if the key
				// fields below are missing.
				if (!TextUtils.isEmpty(terminalId))
				{
					PrefHelper.setString(
							"register_terminal_id",
							terminalId);
				}

				// The key is saved only when both the modulus and the exponent are non-empty.
				// Example: a modulus with an empty exponent saves no key and shows the server
				// settings error, and the chain stops there.
				if (!TextUtils.isEmpty(modulus) && !TextUtils.isEmpty(exponent))
				{
					PrefHelper.setString(
							"public_key_modulus_615",
							modulus);
					PrefHelper.setString(
							"public_key_exponent_615",
							exponent);
					updateRegister();
				}
				else
				{
					DialogHelper.dismissProgress2(this);

					DialogHelper.showTitledAlertWithListener(this,
							getString(R.string.error),
							getString(R.string.dialog_error_serversettings_message),
							new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								if (AuthSettings.isSsoEnabled())
								{
									launchSsoLogin();
								}
							}
						});

					PosLogger.logConfigWithTag(logTag,
							"Couldn't save connectionType prefs - check server response object");
				}

			}
			else
			{
				DialogHelper.dismissProgress2(this);

				showResponseError(response, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						if (AuthSettings.isSsoEnabled())
						{
							launchSsoLogin();
						}
					}
				});
			}
		}
		else
		{
			AuditLogger.log(logTag,
					AuditEvent.Generic,
					"*** Skipping register key rotation");

			updateRegister();
		}
	}

	/**
	 * Sends the register update request.
	 */
	private void updateRegister()
	{
		DialogHelper.showProgressMessage((FragmentActivity) this,
				(CharSequence) getString(R.string.dialog_progress_updating_register)

				);

		RegisterUpdateRequestDto requestDto = new RegisterUpdateRequestDto();

		requestDto.setDeviceType(
				AppSettings.getDeviceType());

		requestDto.setDisplayVersion("6.23.9");
		requestDto.setBuildVersion(400);

		// Besides the device type and version values, the request reports the last full sync date
		// and the root and developer-mode checks from PasswordUtils.
		requestDto.setDownloadDateTime(AuthSettings.getFullSyncDate());
		requestDto.setRooted(PasswordUtils.isRooted());

		requestDto.setDeveloperMode(PasswordUtils.isDeveloperMode());

		new RegisterUpdateTask(this, AppSettings.getRegisterId(), requestDto)
		{
			@Override
			protected void onPostExecute(Response<RegisterResponseDto> response)
			{
				super.onPostExecute(response);

				((LoginActivity) getActivity()).handleRegisterUpdate(response);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Handles response from Register Update Request.
	 * 1. Proceed to data sync
	 */
	private void handleRegisterUpdate(Response<RegisterResponseDto> response)
	{
		// A successful update stores any non-empty terminal id and moves on to the sync decision.
		if (response.isSuccessful())
		{
			String terminalId = response.getDto().getTerminalId();
			if (!TextUtils.isEmpty(terminalId))
			{
				PrefHelper.setString(
						"register_terminal_id",
						terminalId);
			}

			checkDbSync();
		}
		else
		{
			// A register that is unassigned or not found triggers a logout request using the
			// server's title and message.
			if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned
					|| response.getExceptionCode() == ExceptionCode.RegisterNotFound)
			{
				DialogHelper.dismissProgress2(this);

				AppEventBroadcasts.requestLogout(response.getExceptionTitle(),
						response.getMessage(),
						true);
			}
			else
			{
				DialogHelper.dismissProgress2(this);

				// Continue if the PIN login is shown
				if (pinLoginShown)
				{
					proceedToMain();
				}
				else
				{
					DialogHelper.showTitledAlertWithListener(this,
						getString(R.string.error),
						getString(R.string.dialog_error_registerupdate_message),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								if (AuthSettings.isSsoEnabled())
								{
									launchSsoLogin();
								}
							}
						});
				}
			}
		}
	}

	/**
	 * Decides whether a full data sync is required.
	 */
	private void checkDbSync()
	{
		// Decides in order: a stored DB version other than 19 (including the -1 default) forces a
		// sync; then a sync_version of -1 forces one; then, with the time clock on, a time clock
		// DB version other than 3 forces one. Example: DB version 19, sync version 7 and time
		// clock off lead to startDataSync(false).
		int currentDbVersion = PrefHelper.getInt(
				"sync_db_version",
				-1);

		if (currentDbVersion != 19)
		{
			AuditLogger.log(logTag,
					AuditEvent.Generic,
					"Local DB version incremented - sync required");
			// schedule sync

			startDataSync(true);
		}
		else
		{
			int syncVersion = PrefHelper.getInt(
					"sync_version",
					-1);

			if (syncVersion == -1)
			{
				AuditLogger.log(logTag,
						AuditEvent.Generic,
						"First run - starting sync");
				// schedule sync

				startDataSync(true);
			}
			else
			{
				if (AppSettings.isTimeClockEnabled()
						&& PrefHelper.getInt("timeclock_db_version", -1) != 3)
				{
					AuditLogger.log(logTag,
							AuditEvent.Generic,
							"Timeclock DB version incremented - sync required");
					// schedule sync

					startDataSync(true);
				}
				else
				{
					AuditLogger.log(logTag,
							AuditEvent.Generic,
							"Checking if remote sync version changed");

					startDataSync(false);
				}
			}
		}
	}

	private void startDataSync(final boolean forceSync)
	{
		DialogHelper.showProgressMessage((FragmentActivity) this,
				(CharSequence) getString(R.string.dialog_progress_sync_check)
				);

		// The task receives forceSync and reports its DataSyncResult to handleDataSyncResult
		// through the activity cast.
		DataSyncTask task = new DataSyncTask(this, forceSync)
		{
			@Override
			protected void onPostExecute(DataSyncResult result)
			{
				super.onPostExecute(result);

				((LoginActivity) getActivity()).handleDataSyncResult(result);
			}
		};

		task.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void handleDataSyncResult(DataSyncResult result)
	{
		// Only a Complete sync sends the payment terminal setup; both Complete and NotNeeded then
		// mark setup complete and go to the terms check.
		if (result == DataSyncResult.Complete
				|| result == DataSyncResult.NotNeeded)
		{
			if (result == DataSyncResult.Complete)
			{
				PaymentTerminalHelper.sendSetup(this,
						true);
			}

			onSetupComplete();

			proceedToMain();
		}
		else if (result == DataSyncResult.InvalidAuthToken)
		{
			// force a logout
			AuditLogger.log(logTag,
					AuditEvent.Generic,
					"ExceptionCode "
							+ ExceptionCode.AuthenticationTokenFailed
							+ " received, forcing logout");

			// An invalid token is cleared before the logout broadcast, so the next screen cannot
			// reuse it; the progress dialog is not dismissed on this path.
			AuthSettings.clearAuthToken();
			AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
		}
		else if (result == DataSyncResult.InvalidRegister)
		{
			// An invalid register asks for a logout with the register-unassigned message.
			AppEventBroadcasts.requestLogout(getString(R.string.dialog_registerunassigned_title),
					getString(R.string.dialog_registerunassigned_message),
					true);
		}
		else
		{
			DialogHelper.dismissProgress2(this);

			// For other results, external auth labels the button Continue and goes on to main
			// despite the error; SSO reopens the web login; plain login leaves the user on the
			// form.
			String cancelLabel = AuthSettings.isExternalAuthEnabled() ? getString(R.string.label_continue)
					: getString(R.string.ok);
			DialogHelper.showTitledAlertWithButton(this,
					getString(R.string.error),
					getString(R.string.dialog_error_serversettings_message),
					cancelLabel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which)
						{
							if (AuthSettings.isExternalAuthEnabled())
							{
								onSetupComplete();

								proceedToMain();
							}
							else if (AuthSettings.isSsoEnabled())
							{
								launchSsoLogin();
							}
						}
					});
		}
	}

	/**
	 * Checks the accepted terms of use before the app is launched.
	 */
	private void proceedToMain()
	{
		// The launch goes ahead only when the accepted terms version equals the current one.
		// Example: accepted 1 with current 2 opens the terms page under request code 240.
		DialogHelper.dismissProgress2(this);

		//  If this version of terms of use was already accepted,
		//  check access
		if (UserHelper.getAcceptedTosVersion() == AppSettings.getTosVersion())
		{
			checkAccessAndLaunch();
		}
		else
		{
			openTermsOfUse();
		}
	}

	/**
	 * Shows the terms of use for acceptance.
	 */
	private void openTermsOfUse()
	{
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_view_url",
				getString(R.string.terms_of_use_url));
		intent.putExtra("web_view_is_tos_acceptance", true);
		intent.putExtra("lock_web_view", true);
		startActivityForResult(intent,
				240);
	}

	private void acceptTermsStatus()
	{
		// Runs after the user accepts the terms; success continues to the access check, while a
		// failure goes to handleResponse and the app is not launched.
		DialogHelper.showProgress(this);

		// Send info about the TermsOfService being accepted to the backend
		new AcceptTermsOfServiceTask(this, UserHelper.getUserId(),
				AppSettings.getTosVersion())
		{
			@Override
			protected void onPostExecute(Response<StatusResponseDto> response)
			{
				super.onPostExecute(response);

				((LoginActivity) getActivity()).handleTermsStatus(response);
			}
		}.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void handleTermsStatus(Response<StatusResponseDto> response)
	{
		DialogHelper.dismissProgress2(this);

		if (response.isSuccessful())
		{
			checkAccessAndLaunch();
		}
		else
		{
			handleResponse(response);
		}
	}

	private void checkAccessAndLaunch()
	{
		// Without the AccessApp permission the user only sees a prompt and stays here. Otherwise
		// the login is audited and session info is set before any launch.
		if (!UserHelper.hasPermission(Permission.AccessApp))
		{
			DialogHelper.showPermissionPrompt(this,
					Permission.AccessApp);
		}
		else
		{
			AuditMessages.logLogin(this.logTag);

			AuditLogger.setSessionInfo(
					AppSettings.getAgencyId(),
					AppSettings.getAccountId(),
					AppSettings.getAccountName(),
					AppSettings.getAgencyName(),
					AppSettings.getAccountLocationId(),
					AppSettings.getLocationName(),
					AppSettings.getRegisterId(),
					AppSettings.getRegisterName());

			if (AuthSettings.isOnboardingFlow())
			{
				//  Launch System Setup Routine before TimeClock (When Enabled)
				//  ---------------------------------------------------------------------------------
				if (!AppSettings.isPinEnabled() && !AppSettings.isPinRequired())
				{
					startSystemSetup();
				}
				else
				{
					String localPin = UserHelper.getUserCode(
								UserHelper.getUserId());

					if (TextUtils.isEmpty(localPin))
					{
						Intent intent = new Intent(this,
								CreatePinIntroductionActivity.class);

						startActivityForResult(intent,
								244);
					}
					else
					{
						startSystemSetup();
					}
				}
			}
			else
			{
				launchTimeClockOrMain();
			}
		}
	}

	private void launchTimeClockOrMain()
	{
		// Started without a result, with the time clock destination for the current user added as
		// an extra.
		Intent intent = new Intent(this,
				LaunchActivity.class);
		intent.putExtra("time_clock_login_flow_destination_tag",
				TimeClockHelper.getTimeClockDestination(UserHelper.getUserId()));

		startActivity(intent);
	}

	//---------------------------------------------------------------------------------------------
	//
	//      PinFragmentCallbacks
	//
	//---------------------------------------------------------------------------------------------

	@Override
	public void onPinVerified(UserResponseDto user)
	{
		// The PIN user's id, name and display name are stored before routing, because later steps
		// such as the terms check and the audit read the current user from UserHelper.
		UserHelper.setUserId(
				user.getUserId());

		UserHelper.setUsername(
				user.getUserName());

		UserHelper.setDisplayName(
				user.getFirstName(),
				user.getLastName());

		AuditLogger.setUserInfo(
				user.getUserId(),
				UserHelper.getUsername());

		if (FlavorUtils.isFlavorRoutingEnabled())
		{
			routeAfterLogin();
		}
		else
		{
			proceedAfterAuth();
		}
	}

	@Override
	public void onPinAttemptsChanged(int current,
			int max)
	{
		// With flavor routing, every failed attempt shows a toast and is audited, whatever max is.
		// Otherwise max == 0 shows the attempts-exceeded dialog, whose button removes the PIN
		// option and returns to the username form.
		if (FlavorUtils.isFlavorRoutingEnabled())
		{
			DeviceHelper.showToast(getString(R.string.pin_mismatch_warning),
					Toast.LENGTH_LONG);
			AuditMessages.logFailedScreenUnlock(this.logTag, current);
		}
		else if (max == 0)
		{
			// Notify user of failure
			DialogHelper.showPinAttemptsExceeded(this,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which)
						{
							// Hide the PIN login option
							setupPinLoginSwitch(true);
						}
					});
		}
		else
		{
			// Notify user of incorrect PIN
			DeviceHelper.showToast(R.string.pin_mismatch_warning_message,
					Toast.LENGTH_LONG);
			AuditMessages.logFailedScreenUnlock(this.logTag, current);
		}
	}

	/**
	 * Required by the callback interface; PIN results reach this screen through onPinVerified
	 * instead.
	 */
	@Override
	public void onPinEntered(String pin)
	{
		// blank implementation as this callback is not needed in this
		// activity
	}

	public void setupPinLoginSwitch(boolean hide)
	{
		if (!hide)
		{
			// PIN login is offered only when all five conditions hold: external auth on, PIN
			// enabled, a stored auth token, PIN login not disabled, and an unexpired token. It
			// then becomes the default view.
			if (AuthSettings.isExternalAuthEnabled()
					&& AppSettings.isPinEnabled()
					&& AuthSettings.getAuthToken() != null
					&& !AuthSettings.isPinLoginDisabled()
					&& !AuthSettings.isAuthTokenExpired())
			{
				pinLoginShown = true;
				switchLoginStyleButton.setOnClickListener(this);
				switchLoginStyleButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Hide the PIN login option
			pinLoginShown = false;
			switchLoginStyleButton.setVisibility(View.GONE);
		}

		// Runs on both paths. When hide is false and a condition fails, pinLoginShown keeps its
		// current value, which is false on the first call from initViews.
		togglePinLogin();
	}

	//---------------------------------------------------------------------------------------------
	//
	//      Router
	//
	//---------------------------------------------------------------------------------------------

	private void routeAfterLogin()
	{
		// Provisioning comes first; the time-clock-only and time-clock-flow cases both launch the
		// time clock or main screen, and everything else opens the flavor's home intent.
		if (!FlavorUtils.isProvisioned())
		{
			launchFairProvisioning();
		}
		else if (FlavorUtils.isTimeClockOnly())
		{
			launchTimeClockOrMain();
		}
		else if (FlavorUtils.isTimeClockFlow())
		{
			launchTimeClockOrMain();
		}
		else
		{
			launchDefaultHome();
		}
	}

	private boolean startHardwareSelection()
	{
		List<HardwareSelectionWrapper> hardwareForPairing = PaymentTerminalHelper.getCurrentRegisterTerminals();
		List<HardwareSelectionWrapper> hardwareForSelection = PaymentTerminalHelper.getAvailableTerminals();

		Intent intent = null;
		// Terminals for pairing take priority: the selection list is sent together with the first
		// pairing entry. Otherwise only the selection list is sent. With both lists null or empty,
		// nothing is started and false is returned.
		if (hardwareForPairing != null && hardwareForPairing.size() > 0)
		{
			intent = new Intent(this, HardwareSelectionActivity.class);
			intent.putParcelableArrayListExtra("system_setup_hardware_for_selection", (ArrayList) hardwareForSelection);
			intent.putExtra("system_setup_hardware_for_pairing", hardwareForPairing.get(0));
		}
		else if (hardwareForSelection != null && hardwareForSelection.size() > 0)
		{
			intent = new Intent(this, HardwareSelectionActivity.class);
			intent.putParcelableArrayListExtra("system_setup_hardware_for_selection", (ArrayList) hardwareForSelection);
		}

		if (intent == null)
		{
			return false;
		}
		intent.putExtra(
				"system_setup_flow_type",
				SetupFlowType.Onboarding);
		startActivityForResult(intent,
				244);
		return true;
	}

	private void startSystemSetup()
	{
		// Hardware selection is tried first. Without it, a saved register template plus a payment
		// terminal opens the hardware setup screen, and anything else opens the setup-incomplete
		// screen; every one uses request code 244.
		if (!startHardwareSelection())
		{
			Intent intent;
			if (RegisterTemplateCache.loadSavedTemplate() != null
					&& HardwareRegistry.hasPaymentTerminal())
			{
				intent = new Intent(this,
						SystemSetupHardwareActivity.class);
			}
			else
			{
				intent = new Intent(this,
						SystemSetupIncompleteActivity.class);
			}
			intent.putExtra(
					"system_setup_flow_type",
					SetupFlowType.Onboarding);
			startActivityForResult(intent,
					244);
		}
	}

	private void launchFairProvisioning()
	{
		// Started without a result and with the "is_fair_provisioning" flag set, so nothing comes
		// back to onActivityResult.
		Intent intent = FlavorUtils.getProvisioningIntent(this);
		intent.putExtra("is_fair_provisioning",
				true);
		startActivity(intent);
	}

	private void launchDefaultHome()
	{
		Intent intent = FlavorUtils.getHomeIntent(this);
		startActivity(intent);
	}

	private void startTrainingModule()
	{
		// Request code 242; any return from the training module continues to the time clock or
		// main screen.
		Intent intent = new Intent(this, TrainingModuleMainActivity.class);
		intent.putExtra("training_module_start_completed_order",
				true);

		startActivityForResult(intent,
				242);
	}

	//---------------------------------------------------------------------------------------------
	//
	//      Initial setup callbacks
	//
	//---------------------------------------------------------------------------------------------

	/**
	 * Shows the progress while the register is being set up.
	 */
	@Override
	protected void showLoadingProgress()
	{
		// The progress message stays on screen until one of the setup handlers dismisses it.
		DialogHelper.showProgressMessageWithFlag(this,
				getString(R.string.login_initial_setup_setting_register),
				true);
	}

	@Override
	protected void onAccountLoaded(Response<AccountResponseDto> response)
	{
		PosLogger.logInvoked(Level.FINE, logTag);

		boolean startInitialActivity = false;

		// A null response or a null status code counts as a connection error. Unauthorized means
		// invalid credentials, OK is validated below, and any other status shows the response
		// error.
		if (response != null && response.getHttpStatusCode() != null)
		{
			if (response.getHttpStatusCode() == HttpStatusCode.Unauthorized)
			{
				PosLogger.logConfigWithTag(logTag, "validateAccountResponse() invalid credentials");

				onInitialSetupInvalidCredentials();
			}
			else if (response.getHttpStatusCode() == HttpStatusCode.OK)
			{
				this.accountId =  response.getDto().getId();

				List<AccountLocationResponseDto> listAvailableLocations = response.getDto().getLocations();

				// An account with a null or empty location list stops here with the no-locations
				// error.
				if (listAvailableLocations == null)
				{
					PosLogger.logConfigWithTag(logTag, "validateAccountResponse() account locations null");
					onInitialSetupError(getString(R.string.initial_setup_no_locations_error));
					return;
				}
				else if (listAvailableLocations.size() == 0)
				{
					PosLogger.logConfigWithTag(logTag, "validateAccountResponse() no account locations");
					onInitialSetupError(getString(R.string.initial_setup_no_locations_error));
					return;
				}

				// save device type names associated with this account
				mapAccountDeviceTypes2(response.getDto().getDevices());

				// deviceNames is checked only after mapAccountDeviceTypes2 has run on the
				// account's devices.
				boolean hasLocationDeviceTypes = false;

				// The loop stops at the first location that has at least one associated device
				// type.
				for (AccountLocationResponseDto location : listAvailableLocations)
				{
					List<DeviceType> tempTypes = location.getAssociatedDeviceTypes();
					if (tempTypes != null && tempTypes.size() > 0)
					{
						hasLocationDeviceTypes = true;
						break;
					}
				}

				if (this.deviceNames == null)
				{
					PosLogger.logConfigWithTag(logTag, "validateAccountResponse() mMapAccountDeviceTypes is null");
					onInitialSetupError(String.format(getString(R.string.initial_setup_no_device_types_error),
							getString(R.string.app_name_system)));
					return;
				}
				else if (!hasLocationDeviceTypes)
				{
					PosLogger.logConfigWithTag(logTag, "validateAccountResponse() hasLocationDeviceTypes is false");
					onInitialSetupError(String.format(getString(R.string.initial_setup_no_location_device_types_error),
							getString(R.string.app_name_system)));
					return;
				}

				// With a single location, its device types are kept only when their key is in
				// deviceNames. Example: types A and B with only A known leaves one valid type, so
				// A's key is stored and registers are loaded; no valid types is an error; two or
				// more start the initial setup screen.
				if (listAvailableLocations.size() == 1)
				{
					AccountLocationResponseDto accountLocation = listAvailableLocations.get(0);

					this.userId = accountLocation.getId();

					List<DeviceType> listLocationDeviceTypes = accountLocation.getAssociatedDeviceTypes();

					if (listLocationDeviceTypes != null)
					{
						List<DeviceType> listValidDeviceTypes = new ArrayList<>();

						// devices types associated with location
						for (DeviceType deviceType : listLocationDeviceTypes)
						{
							// keep device types known to the account
							if (this.deviceNames.get(deviceType.key) != null)
							{
								listValidDeviceTypes.add(deviceType);
							}
						}

						if (listValidDeviceTypes.size() == 1)
						{
							PosLogger.logConfigWithTag(logTag, "validateAccountResponse() valid device types = 1, init registers loader");
							// no initial setup will be necessary
							this.deviceTypeKey = listValidDeviceTypes.get(0).key;
							loadRegisters();
						}
						else if (listValidDeviceTypes.size() == 0)
						{
							PosLogger.logConfigWithTag(logTag, "validateAccountResponse() valid device types = 0");
							onInitialSetupError(String.format(getString(R.string.initial_setup_no_device_types_error),
									getString(R.string.app_name_system)));
						}
						else
						{
							PosLogger.logConfigWithTag(logTag, "validateAccountResponse() valid device types > 1, initial setup will be started");
							startInitialActivity = true;
						}
					}
					else
					{
						PosLogger.logConfigWithTag(logTag, "validateAccountResponse() listLocationDeviceTypes is null");
						onInitialSetupError(String.format(getString(R.string.initial_setup_no_device_types_error),
								getString(R.string.app_name_system)));
					}
				}
				else
				{
					// With more than one location, the user chooses in the initial setup screen.
					PosLogger.logConfigWithTag(logTag, "validateAccountResponse() locations > 1, initial setup will be started");
					startInitialActivity = true;
				}
			}
			else
			{
				PosLogger.logConfigWithTag(logTag, "validateAccountResponse() response status code not 'OK'");

				onInitialSetupResponseError(response);
			}
		}
		else
		{
			PosLogger.logConfigWithTag(logTag, "validateAccountResponse() response null");

			onInitialSetupConnectionError();
		}

		// Only the multi-choice branches set this flag; the progress dialog is dismissed before
		// the setup screen opens.
		if (startInitialActivity)
		{
			PosLogger.logConfigWithTag(logTag, "validateAccountResponse() startInitialActivity is true, starting activity");

			DialogHelper.dismissProgress2(this);
			startInitialSetup();
		}
	}

	@Override
	protected void onRegistersLoaded(Response<RegisterListResponseDto> response)
	{
		PosLogger.logInvoked(Level.FINE, logTag);

		// A null response is a connection error, Unauthorized means invalid credentials, and any
		// other status besides OK shows the response error.
		if (response == null)
		{
			PosLogger.logConfigWithTag(logTag, "validateRegisterListResponse() response is null");

			onInitialSetupConnectionError();
		}
		else if (response.getHttpStatusCode() == HttpStatusCode.Unauthorized)
		{
			PosLogger.logConfigWithTag(logTag, "validateRegisterListResponse() unauthorized");

			onInitialSetupInvalidCredentials();
		}
		else if (response.getHttpStatusCode() != HttpStatusCode.OK)
		{
			PosLogger.logConfigWithTag(logTag, "validateRegisterListResponse() response status code not 'OK'");

			onInitialSetupResponseError(response);
		}
		else
		{
			List<RegisterResponseDto> listRegisters = response.getDto().getRegisters();

			if (listRegisters != null)
			{
				// One register is selected automatically and authenticated. A null or empty list
				// shows the no-registers error, and more than one opens the initial setup screen.
				if (listRegisters.size() == 1)
				{
					PosLogger.logConfigWithTag(logTag, "validateRegisterListResponse() register count = 1, updating authentication");
					// no initial setup will be necessary
					RegisterResponseDto registerResponse = listRegisters.get(0);

					this.selectedRegisterId = registerResponse.getId();
					this.storeName = registerResponse.getName();
					// A null order number series leaves the field with the value it already held.
					if (registerResponse.getOrderNumberSeries() != null)
					{
						// store the order number series when present
						this.orderNumberSeries = registerResponse.getOrderNumberSeries();
					}

					registerAuthenticated();
				}
				else if (listRegisters.size() == 0)
				{
					onInitialSetupError(getString(R.string.initial_setup_no_registers));
				}
				else
				{
					PosLogger.logConfigWithTag(logTag, "validateRegisterListResponse() more than 1 registers, starting initial setup");

					DialogHelper.dismissProgress2(this);
					startInitialSetup();
				}
			}
			else
			{
				onInitialSetupError(getString(R.string.initial_setup_no_registers));
			}
		}
	}

	@Override
	protected void onRegisterSaved()
	{
		// A register saved without the setup screen finishes the same way as an OK result from
		// InitialSetupActivity.
		PosLogger.logInvoked(Level.FINE, logTag);

		// no initial setup will be necessary
		onInitialSetupOk();
	}
}
