/*
 * Collects a fixed-length PIN from an on-screen number pad or hardware keys and either returns it
 * to the host or checks it against known users. Each key goes through onNumberPadClick, which
 * updates one indicator view per PIN position; at full length, CreateUpdate passes the PIN to
 * onPinEntered, while Context looks the user up, checks the AccessApp permission and reports
 * through onPinVerified or onPinAttemptsChanged. The host activity supplies PinFragmentCallbacks,
 * and the entered PIN, action, message, check flag and, for Context, the failed count are kept
 * across re-creation through saved state.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.constants.enums.PinAction;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.KeyEventHandler;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

public class PinFragment extends BaseFragment2
		implements NumberPadLayout.OnNumberPadClickListener {

	public static final String TAG = PinFragment.class.getName();

	public interface PinFragmentCallbacks {
		void onPinEntered(String pin);
		void onPinVerified(UserResponseDto user);
		void onPinAttemptsChanged(int failedAttempts, int attemptsLeft);
	}

	private static final String PIN_ENTERED_PIN = "pin_entered_pin";
	private static final String PIN_FAILED_ATTEMPTS = "pin_failed_attempts";
	private static final String PIN_ACTION = "pin_action";
	private static final String PIN_MESSAGE = "pin_message";
	private static final String PIN_CHECK_CURRENT_USER = "pin_check_current_user";

	private PinFragmentCallbacks callbacks;
	/**
	 * Null until set; onCreateView defaults it to Context on a fresh start, and a restored state
	 * replaces whatever the setter gave.
	 */
	private PinAction pinAction;
	private String message;
	/**
	 * When true, a PIN that matches a user other than the logged-in one is rejected.
	 */
	private boolean checkCurrentUser;

	private LinearLayout pinDrawablesContainer;
	private NumberPadLayout numberPadLayout;
	private TextView messageText;

	/**
	 * Number of digits expected, read from the configured pin type; also the number of indicator
	 * views created.
	 */
	private int pinSize;
	/**
	 * Counts failed Context checks and returns to 0 on the tenth failure.
	 */
	private int failedAttempts;
	private String enteredPin;
	private UserResponseDto currentUser;

	public static PinFragment newInstance() {
		return new PinFragment();
	}

	public PinFragment() {
	}

	public void setPinAction(PinAction pinAction) {
		this.pinAction = pinAction;
	}

	public void setCheckCurrentUser(boolean check) {
		this.checkCurrentUser = check;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Callbacks come only from the activity; a mismatch is logged and callbacks stays null.
		try {
			callbacks = (PinFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			PosLogger.logConfigWithTag(TAG, activity.toString()
					+ " doesn't implement PinFragmentCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pin_fragment, container, false);
		pinSize = AppSettings.getPinType().getPinSize();
		
		initPinViews(view);

		numberPadLayout = (NumberPadLayout) view.findViewById(R.id.pin_keypad);
		if (numberPadLayout != null) {
			numberPadLayout.setOnNumberPadClickListener(this);
		}

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		
		} else {
			enteredPin = "";
			if (pinAction == null) {
				pinAction = PinAction.Context;
			}
		}
		
		messageText = (TextView) view.findViewById(R.id.message);
		// A message set before the view existed is applied here; with no message, CreateUpdate
		// hides the text.
		if (message != null) {
			if (messageText != null) {
				messageText.setText(message);
				messageText.setVisibility(View.VISIBLE);
			}
		
		} else {
			// Default check of for create update PIN
			if (pinAction == PinAction.CreateUpdate) {
				if (messageText != null) {
					messageText.setVisibility(View.GONE);
				}
			}
		}

		return view;
	}
	
	/**
	 * The message is stored as well as shown, so it survives view creation and saved state.
	 */
	public void setMessage(String msg){
		message = msg;
		if(messageText!=null){
			messageText.setText(msg);
			messageText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One indicator per PIN digit; updatePinDrawables marks the first enteredPin.length() of them
	 * as selected.
	 */
	private void initPinViews(View view){
		pinDrawablesContainer = (LinearLayout) view.findViewById(R.id.pin_drawables_container);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for(int i=0; i<pinSize; i++){
			pinDrawablesContainer.addView(inflater.inflate(R.layout.pin_view_layout, pinDrawablesContainer, false));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle args) {
		super.onSaveInstanceState(args);
		
		args.putString(PIN_ENTERED_PIN, enteredPin);
		// The action is saved by its key and read back with PinAction.fromKey; the failed count is
		// saved only for Context.
		args.putInt(PIN_ACTION, pinAction.key);
		args.putString(PIN_MESSAGE, message);
		args.putBoolean(PIN_CHECK_CURRENT_USER, checkCurrentUser);
		
		switch (pinAction) {
		case CreateUpdate:
			break;

		case Context:
			args.putInt(PIN_FAILED_ATTEMPTS, failedAttempts);
			break;
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		pinAction = PinAction.fromKey(savedInstanceState.getInt(PIN_ACTION, -1));
		enteredPin = savedInstanceState.getString(PIN_ENTERED_PIN, "");
		message = savedInstanceState.getString(PIN_MESSAGE, null);
		checkCurrentUser = savedInstanceState.getBoolean(PIN_CHECK_CURRENT_USER, false);

		switch (pinAction) {
		case CreateUpdate:
			break;

		case Context:
			failedAttempts = savedInstanceState.getInt(PIN_FAILED_ATTEMPTS, 0);
			if (!TextUtils.isEmpty(enteredPin)) {
				// After restore, the user is looked up again from the restored PIN.
				currentUser = UserHelper.findUserByCode(enteredPin);
			}
			break;
		}
		
		updatePinDrawables();
	}

	public boolean onKeyEvent(KeyEvent event) {
		return KeyEventHandler.handleKeyEvent(event,
				new KeyEventHandler.KeyListener() {
					@Override
					public void onKey(int keyCode) {
						onNumberPadClick(keyCode);
					}
				});
	}

	@Override
	public void onNumberPadClick(int number) {
		// Code 13 clears the entry, 14 deletes the last digit, and any other value is appended as
		// a digit.
		if (number == 13) {
			enteredPin = "";
			updatePinDrawables();

		} else if (number == 14) {
			removeLastDigit();
			updatePinDrawables();

		} else {
			enteredPin += String.valueOf(number);
			updatePinDrawables();

			// A digit past pinSize is removed again, and since only pinSize indicators exist, no
			// extra one was selected. With size 4, a fifth press gives length 5, which is trimmed
			// back to 4 without dispatching again.
			if (enteredPin.length() > pinSize) {
				removeLastDigit();

			} else if (enteredPin.length() == pinSize) {
				// Reaching exactly pinSize dispatches once for the completed entry.
				switch (pinAction) {
				case CreateUpdate:
					callbacks.onPinEntered(enteredPin);
					break;

				case Context:
					validatePin();
					break;
				}
			}
		}
	}

	private void updatePinDrawables() {
		for (int i = 0; i < pinDrawablesContainer.getChildCount(); i++) {
			if (i < enteredPin.length()) {
				pinDrawablesContainer.getChildAt(i).setSelected(true);
			} else {
				pinDrawablesContainer.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * Looks the user up by code, optionally limits the match to the logged-in user, then checks
	 * permission; a missing user and a user without AccessApp both count as a failure.
	 */
	private void validatePin() {
		// Check if currentUser.userId has access
		currentUser = UserHelper.findUserByCode(enteredPin);
		if (checkCurrentUser && currentUser != null && currentUser.getUserId() != UserHelper.getUserId()) {
			currentUser = null;
		}
				
		if (currentUser != null) {
			if (hasAccess(currentUser.getUserId())) {
				resetFailedAttempts();
				callbacks.onPinVerified(currentUser);
			
			} else {
				onPinFailed();
			}
		
		} else {
			onPinFailed();
		}

		// Clear the entered PIN right after this pass
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clearPin();
			}
		}, 1);
	}

	/**
	 * Ten failures form one cycle: the ninth reports (9, 1); the tenth resets the counter before
	 * reporting, so the host receives (0, 0).
	 */
	private void onPinFailed() {
		failedAttempts = failedAttempts + 1;
		int remaining = 10 - failedAttempts;

		if (remaining == 0) {
			resetFailedAttempts();
		}

		callbacks.onPinAttemptsChanged(failedAttempts, remaining);
	}

	private boolean hasAccess(int userId) {
		// Check for Access Permission
		return UserHelper.hasPermissionFor(userId, Permission.AccessApp);
	}

	/**
	 * Does nothing on an empty PIN, so repeated deletes stay at length 0.
	 */
	private void removeLastDigit() {
		if (enteredPin.length() > 0) {
			enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
		}
	}

	public void clearPin() {
		enteredPin = "";
		updatePinDrawables();
	}

	public void resetFailedAttempts() {
		failedAttempts = 0;
	}

	/**
	 * This method and enableNumberPadEntry only log when called before onCreateView has bound the
	 * pad.
	 */
	public void disableNumberPadEntry() {
		if (numberPadLayout != null) {
			numberPadLayout.disableEntry();
		
		} else {
			PosLogger.logConfigWithTag(TAG,
					"disableNumberPadEntry: mNumberPadLayout is NULL");
		}
	}

	public void enableNumberPadEntry() {
		if (numberPadLayout != null) {
			numberPadLayout.enableEntry();
		
		} else {
			PosLogger.logConfigWithTag(TAG,
					"enableNumberPadEntry: mNumberPadLayout is NULL");
		}
	}
}
