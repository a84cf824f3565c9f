/*
 * Runs payment terminal setup during onboarding and then opens the congratulation screen. onCreate
 * shows the product summary and a spinning progress icon, observes two LiveData streams from
 * SystemSetupHardwareViewModel, and calls startTerminalSetup, which picks the terminal from
 * HardwareRegistry and either sends a Setup request or goes straight to the serial step. Terminal
 * responses drive the chain Setup, then GetSerial, then save hardware, then success; cancel, idle,
 * timeout and error events mark failure. The outcome is acted on only after both the terminal flow
 * has finished and the view model's ready event has fired, in whichever order they arrive. The
 * congratulation screen's result is passed back to this activity's caller.
 */
package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.async.tasks.RegisterUpdateTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.OnboardingAudit;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.viewmodel.SystemSetupHardwareViewModel;
import com.selbetia.pos.ui.viewmodel.TerminalResponseHolder;
import com.selbetia.pos.ui.viewmodel.ViewModelStub;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class SystemSetupHardwareActivity extends BaseSessionActivity
{
	public static final String logTag5 = SystemSetupHardwareActivity.class.getName();

	/**
	 * Holds the progress dialog so that later SendMessage events update its text instead of
	 * stacking dialogs, and so that success or failure can dismiss it.
	 */
	private android.support.v4.app.DialogFragment messageDialog;
	private boolean setupSucceeded;
	/**
	 * Set once any station printer has an empty or no-address address; nothing clears it, so it
	 * stays set across retries, and it is passed to the congratulation screen.
	 */
	private boolean stationPrinterUnconfigured;

	private SystemSetupHardwareViewModel hardwareViewModel;
	/**
	 * viewModelReady and terminalFlowDone form a handshake: whichever of the ready event and the
	 * terminal outcome arrives second shows the result.
	 */
	private boolean viewModelReady;
	private boolean terminalFlowDone;

	/**
	 * When set, the ready observer shows the missing-key dialog and skips the success and failure
	 * handling.
	 */
	private boolean missingTransactionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setup_hardware_activity);
		hardwareViewModel = initViewModel();
		setupNavigation();
		showHardwareDetails();
		showInProgressStatus();
		observeViewModel(hardwareViewModel);

		LiveData<TerminalResponseHolder> terminalResponseSources = hardwareViewModel.getTerminalResponseEvents();
		// This observer is registered before startTerminalSetup sends any request, and it is bound
		// to this activity's lifecycle.
		terminalResponseSources.observe(this, createTerminalObserver()); //our activity is 'this'

		startTerminalSetup();
	}

	@Override
	protected boolean isSignatureActivityLocked()
	{
		return super.isSignatureActivityLocked();
	}

	private SystemSetupHardwareViewModel initViewModel()
	{
		hardwareViewModel = ViewModelProviders.of(this).get(SystemSetupHardwareViewModel.class);
		return hardwareViewModel;
	}

	private void setupNavigation()
	{
		MainNavigation mainNavigation = findViewById(R.id.main_navigation);
		mainNavigation.setTitle(getString(R.string.system_setup));
		mainNavigation.initSetupNavigation();
	}

	private void showInProgressStatus()
	{
		findViewById(R.id.status_complete).setVisibility(View.GONE);
		findViewById(R.id.status_in_progress).setVisibility(View.VISIBLE);
		// Spins a full turn about the icon's center once per second and repeats until
		// showCompleteStatus hides the in-progress group.
		Animation animRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animRotate.setDuration(1000);
		animRotate.setRepeatCount(Animation.INFINITE);
		findViewById(R.id.img_progress_icon).startAnimation(animRotate);
	}

	private void showCompleteStatus()
	{
		findViewById(R.id.status_complete).setVisibility(View.VISIBLE);
		findViewById(R.id.status_in_progress).setVisibility(View.GONE);
	}

	private void showHardwareDetails()
	{
		TextView txtHardwareName = findViewById(R.id.txt_hardware_name);
		TextView txtHardwareDescription = findViewById(R.id.txt_hardware_description);
		ImageView imgHardwareIcon = findViewById(R.id.img_hardware_icon);

		String pkgName = AppSettings.getRegisterSetupProductPkgName();
		String description = AppSettings.getRegisterSetupProductDescription();
		RegisterImageType imageType = AppSettings.getRegisterSetupImageType();

		txtHardwareName.setText(pkgName);
		txtHardwareDescription.setText(description);

		int itemImageId = DeviceInfo2.getRegisterImageResourceId(imageType);
		if (itemImageId != -1) imgHardwareIcon.setImageResource(itemImageId);
	}

	private void observeViewModel(SystemSetupHardwareViewModel vm)
	{
		vm.getViewModelReadyEvent().observe(this, new Observer<ViewModelStub>()
		{
			@Override
			public void onChanged(ViewModelStub data)
			{
				// If the terminal outcome arrived before this event, it was only recorded, and it
				// is shown here; if it has not arrived, nothing is shown until
				// markHardwareSetupSuccess or markHardwareSetupFailure runs.
				if (missingTransactionKey)
				{
					showMissingTransKeyDialog();
				}
				else if (terminalFlowDone)
				{
					if (setupSucceeded)
					{
						onSetupSuccess();
					}
					else
					{
						showSetupFailedDialog();
					}
				}
				hardwareViewModel.onViewModelReadyHandled();
				// Once this is true, the mark methods show their result directly instead of
				// waiting.
				viewModelReady = true;
			}
		});
	}

	private Observer<TerminalResponseHolder> createTerminalObserver()
	{
		return new Observer<TerminalResponseHolder>()
		{
			@Override
			public void onChanged(TerminalResponseHolder data)
			{
				// A null event is only logged; nothing else changes.
				if (data == null)
				{
					//This isn't supposed to happen
					PosLogger.logThrowableWithTag(logTag5, new RuntimeException("Observed a null event emitted from lifecycle framework"));
					return;
				}

				String eventName = data.getEventName();
				PaymentTerminalResponse paymentTerminalResponse = data.getResponse();
				PaymentTerminalAction requestAction = data.getAction();

				if ("OnResponse".equals(eventName))
				{
					PosLogger.logObject(logTag5, "iM3TerminalOnResponse", paymentTerminalResponse, true);
					PaymentTerminalAction action = paymentTerminalResponse.getAction();
					// Only three actions are handled and any other action is ignored. A Setup
					// response leads to the serial request, and a GetSerial response stores the
					// serial, saves the hardware list and marks success.
					switch (action)
					{
						case SendMessage:
							showMessageDialog(PaymentTerminalHelper.getResponseMessage(paymentTerminalResponse));
							break;
						case Setup:
							requestTerminalSerial();
							break;
						case GetSerial:
							PosLogger.logConfigWithTag(logTag5, "saving serial number");
							// The serial is stored before saveRegisterHardware and
							// markHardwareSetupSuccess run.
							PrefHelper.setString("terminal_serial_number", paymentTerminalResponse.getTerminalSerialNumber());
							saveRegisterHardware();
							markHardwareSetupSuccess();
							break;
					}
				}
				else if ("OnCancel".equals(eventName))
				{
					PosLogger.logConfigWithTag(logTag5, "iM3TerminalOnCancel: " + requestAction);
					markHardwareSetupFailure();
				}
				else if ("OnConnectionIdle".equals(eventName))
				{
					PosLogger.logConfigWithTag(logTag5, "iM3TerminalOnConnectionIdle");

					//Call disconnect directly so that disconnect is not called from presenter (and have a possible scenario where disconnect may not be called)
					hardwareViewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
					markHardwareSetupFailure();
				}
				else if ("OnTimeout".equals(eventName))
				{
					PosLogger.logConfigWithTag(logTag5, "iM3TerminalOnTimeout");
					markHardwareSetupFailure();
				}
				else if ("OnError".equals(eventName))
				{
					// The friendly message is always logged; the detailed message goes to the
					// audit log only when it is not empty.
					PosLogger.logConfigWithTag(logTag5, "iM3TerminalOnError: " + data.getError().getFriendlyMessage());

					markHardwareSetupFailure();

					String restrictedMessage = data.getError().getDetailedMessage();
					if (!TextUtils.isEmpty(restrictedMessage))
					{
						AuditLogger.logDebug(logTag5, AuditEvent.Generic, "iM3TerminalOnError: " + data.getError().getDetailedMessage());
					}
				}
			}
		};
	}

	private void startTerminalSetup()
	{
		// Resetting both flags makes a retry from the failure dialog wait again for a new ready
		// event and a new terminal outcome.
		terminalFlowDone = false;
		viewModelReady = false;

		String providerTransactionKey = null;

		if (PaymentTerminalHelper.isTransactionKeyRequired())
		{
			providerTransactionKey = PrefHelper.getStringMaybeDecrypted("location_gateway_provider_transaction_key", null, true);

			// A null key and an empty key both count as missing.
			if (providerTransactionKey == null || providerTransactionKey.isEmpty())
			{
				//Can't send request for Setup without a transaction key, so set the flag
				missingTransactionKey = true;
				// No terminal request is sent on this path; prepareViewModel is still called, and
				// the ready observer checks missingTransactionKey first.
				hardwareViewModel.prepareViewModel();
				return;
			}
		}

		List<RegisterHardwareDto> allHardware = HardwareRegistry.getAllHardware();
		RegisterHardwareDto terminalHardware = null;

		// The first PaymentTerminal in the list is kept and later ones are ignored; other hardware
		// types fall through the switch without effect.
		for (RegisterHardwareDto hardware : allHardware)
		{
			switch (hardware.getHardwareType())
			{
				//Save terminal hardware for terminal setup
				case PaymentTerminal:
					if (terminalHardware == null)
					{
						terminalHardware = hardware;
					}
					break;

				case StationPrinter:
					if (!stationPrinterUnconfigured && (TextUtils.isEmpty(hardware.getAddress())
							|| HardwareRegistry.isNoAddress(hardware.getAddress())))
					{
						stationPrinterUnconfigured = true;
					}
					break;
			}
		}

		if (terminalHardware != null)
		{
			//Check whether to run setup
			if (PaymentTerminalHelper.isSetupRequired(terminalHardware.getSupportedHardware().id))
			{
				//Store terminal information in the view model for use in later communications
				int port = -1;
				// A port of "12000" becomes 12000, while a null or empty port leaves -1; a port
				// string that is not empty must be numeric, or Integer.valueOf throws.
				if (terminalHardware.getPort() != null && !terminalHardware.getPort().isEmpty())
				{
					port = Integer.valueOf(terminalHardware.getPort());
				}

				hardwareViewModel.initTerminal(this, terminalHardware.getSupportedHardware().id, terminalHardware.getConnectionType().id, terminalHardware.getAddress(), port, false);

				//Then send request
				if (hardwareViewModel.getTerminal() != null)
				{
					//Send the setup including the transactionKey
					hardwareViewModel.getTerminal()
							.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.Setup)
									.setProviderTransactionKey(providerTransactionKey)
									.setProviderUserName(null)
									.setProviderPassword(null));

					// prepareViewModel runs after the request is sent; if the response arrives
					// before the ready event, the mark methods only record the outcome.
					hardwareViewModel.prepareViewModel();
				}
				else
				{
					//Skip setup for this device since terminal was not initialized
					requestTerminalSerial();
					hardwareViewModel.prepareViewModel();
				}
			}
			else
			{
				//Skip setup for this device since setup is not required
				requestTerminalSerial();
				hardwareViewModel.prepareViewModel();
			}
		}
		else
		{
			// Only a log entry: no request is sent and prepareViewModel is not called from here.
			PosLogger.logConfigWithTag(logTag5, "startTerminalSetup: No terminal in hardware list. This is a problem, I believe.");
		}
	}

	/**
	 * Records the failure; the dialog is shown now only if the ready event has already fired, and
	 * otherwise the ready observer shows it.
	 */
	private void markHardwareSetupFailure()
	{
		terminalFlowDone = true;
		setupSucceeded = false;

		if (viewModelReady)
		{
			showSetupFailedDialog();
		}
	}

	private void requestTerminalSerial()
	{
		requestTerminalSerialInternal();
	}

	private void requestTerminalSerialInternal()
	{
		// Only a terminal that supports serial numbers waits for a GetSerial response; a missing
		// terminal, or one without serial support, saves the hardware and succeeds straight away.
		if (hardwareViewModel.getTerminal() != null)
		{
			if (PaymentTerminalHelper.isSerialNumberSupported())
			{
				hardwareViewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetSerial));
			}
			else
			{
				PosLogger.logConfigWithTag(logTag5, "Terminal serial number retrieval not supported, updating register hardware and finishing");
				saveRegisterHardware();
				markHardwareSetupSuccess();
			}
		}
		else
		{
			PosLogger.logConfigWithTag(logTag5, "Terminal is null, updating register hardware and finishing");
			saveRegisterHardware();
			markHardwareSetupSuccess();
		}
	}

	private void saveRegisterHardware()
	{
		//Update the register hardware list for this register
		RegisterHardwareListDto registerHardwareListDto = new RegisterHardwareListDto();
		// The whole registry list is sent, not just the terminal.
		registerHardwareListDto.setRegisterHardwareList(HardwareRegistry.getAllHardware());
		new RegisterUpdateTask(AppSettings.getRegisterId(), registerHardwareListDto);
	}

	private void markHardwareSetupSuccess()
	{
		terminalFlowDone = true;
		setupSucceeded = true;
		if (viewModelReady)
		{
			onSetupSuccess();
		}
	}

	/**
	 * Logs the audit entry, closes any progress dialog and shows the complete status; 2000 ms
	 * later it opens the congratulation screen in its hardware layout. The Handler posts to the
	 * looper of the thread that creates it, here the thread running the observers.
	 */
	private void onSetupSuccess()
	{
		OnboardingAudit.logPackageConfigured(logTag5);
		dismissMessageDialog();

		showCompleteStatus();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				openCongratulationScreen(true);
			}
		}, 2000);
	}

	private void showMissingTransKeyDialog()
	{
		DialogHelper.showTitledAlertWithButton(this,
				getString(R.string.system_setup_terminal_setup_failed),
				getString(R.string.system_setup_terminal_setup_missing_trans_key),
				getString(R.string.label_continue),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Continuing without a key opens the congratulation screen in its
						// checklist layout.
						openCongratulationScreen(false);
					}
				});
	}

	private void showSetupFailedDialog()
	{
		OnboardingAudit.logSetupFailure(logTag5);

		//Sometimes we may get both a progress dialog and failed dialog up at the same time
		dismissMessageDialog();

		// Try again reruns startTerminalSetup in this same activity; skip opens the checklist
		// layout of the congratulation screen.
		DialogHelper.showTwoButtonAlert(this,
				getString(R.string.system_setup_terminal_setup_failed),
				getString(R.string.system_setup_terminal_setup_failed_message),
				getString(R.string.try_again), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startTerminalSetup();
					}
				},
				getString(R.string.skip),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						openCongratulationScreen(false);
					}
				});
	}

	private void showMessageDialog(String message)
	{
		// A new dialog is created when there is none or it is no longer attached; otherwise only
		// its text changes. If it is attached but has no view yet, the message is dropped.
		if (messageDialog == null || !messageDialog.isAdded())
		{
			messageDialog = DialogHelper.showSetupProgress(this, message,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Cancelling the progress dialog is treated as a setup failure.
							showSetupFailedDialog();
						}
					});
		}
		else if (messageDialog.getView() != null)
		{
			//Update message
			iM3TextView messageText = messageDialog.getView().findViewById(R.id.message);
			messageText.setText(message);
		}
	}

	private void dismissMessageDialog()
	{
		if (messageDialog != null)
		{
			messageDialog.dismiss();
		}
	}

	private void openCongratulationScreen(boolean didHardwareSetup)
	{
		Intent intent = new Intent(this, SystemSetupCongratulationActivity.class);
		intent.putExtra("system_setup_congratulation_is_hardware_setup", didHardwareSetup);
		intent.putExtra("system_setup_congratulation_has_unconfigured_station_printer", stationPrinterUnconfigured);
		intent.putExtra("system_setup_flow_type", SetupFlowType.Onboarding);
		// This activity's onActivityResult ignores the request code, so 244 only labels the call.
		startActivityForResult(intent, 244);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, whatever the request code, goes to this activity's caller before it
		// closes, so the congratulation screen's 311 or 310 reaches the start of the flow.
		setResult(resultCode);
		finish();
	}
}
