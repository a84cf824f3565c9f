/*
 * Shows the last onboarding screen in one of two layouts: a hardware summary when the launching
 * intent says hardware setup ran, or else a settings, training and continue checklist. onCreate
 * reads that intent flag and fills the hardware card from AppSettings when it is set, and
 * chooseLayout then picks the layout. A click either finishes with a result code for the caller or
 * opens Settings or the training module. The request code each click uses decides, in
 * onActivityResult, whether the return redraws the checklist, is only logged, or finishes the
 * screen.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

public class SystemSetupCongratulationActivity extends BaseSessionActivity implements View.OnClickListener
{

	/**
	 * Set in setupNavigation; chooseLayout and showChecklist later overwrite its title, so
	 * setupNavigation must run before them.
	 */
	private MainNavigation mainNavigation2;

	private Button goToButton;
	private Button learnHowToButton;

	//Checklist fragment items
	private CardView alertContainer;
	/**
	 * These cards and buttons are found in setupButtons and compared by identity in onClick to
	 * choose the action.
	 */
	private CardView settingsCard;
	private CardView trainingCard;
	private CardView continueCard;
	private Button registerSettingsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setup_congratulation_activity);
		AuthSettings.setOnboardingFlow(false);

		setupNavigation();
		setupButtons();

		// SystemSetupIncompleteActivity does not put this extra, so the default of false applies
		// and the checklist layout is used.
		boolean isHardwareSetup = getIntent().getBooleanExtra("system_setup_congratulation_is_hardware_setup", false);
		if (isHardwareSetup)
		{
			// The hardware card is filled only here; the checklist layout hides it.
			showHardwareDetails();
		}

		chooseLayout(isHardwareSetup);
	}

	@Override
	protected boolean isSignatureActivityLocked()
	{
		return super.isSignatureActivityLocked();
	}

	private void setupNavigation()
	{
		mainNavigation2 = findViewById(R.id.main_navigation);
		mainNavigation2.initSetupNavigation();
	}

	private void setupButtons()
	{
		//Setup button listeners
		//finish
		goToButton = findViewById(R.id.btn_go_to);
		goToButton.setOnClickListener(this);

		//Learn how to the app (training module)
		learnHowToButton = findViewById(R.id.btn_learn_how_to);
		learnHowToButton.setOnClickListener(this);

		//Initialize checklist buttons
		registerSettingsButton = findViewById(R.id.btn_register_settings);
		registerSettingsButton.setOnClickListener(this);
		alertContainer = findViewById(R.id.alert_container);
		settingsCard = findViewById(R.id.btn_settings);
		trainingCard = findViewById(R.id.btn_training);
		continueCard = findViewById(R.id.btn_continue);
		alertContainer.setOnClickListener(this);
		settingsCard.setOnClickListener(this);
		trainingCard.setOnClickListener(this);
		continueCard.setOnClickListener(this);
	}

	/**
	 * A true flag keeps the hardware layout and may adjust widths and the register settings
	 * button; false hands off to showChecklist in its hardware variant.
	 */
	private void chooseLayout(boolean didHardwareSetup)
	{
		if (didHardwareSetup)
		{
			mainNavigation2.setTitle(getString(R.string.system_setup));
			boolean hasUnconfiguredStationPrinter = getIntent().getBooleanExtra("system_setup_congratulation_has_unconfigured_station_printer", false);
			if (hasUnconfiguredStationPrinter)
			{
				// The width changes apply only on devices whose orientation is not fixed;
				// fixed-orientation devices keep the inflated layout.
				if (!isFixedOrientationDevice())
				{
					//Adjust the position of the button container
					LinearLayout buttonContainer = findViewById(R.id.button_container);
					if (buttonContainer != null)
					{
						// The cast needs the container's parent to be a ConstraintLayout; .75f
						// makes it 75% of the parent's width, and setLayoutParams is what makes
						// the new value take effect.
						ConstraintLayout.LayoutParams buttonContainerParams = (ConstraintLayout.LayoutParams) buttonContainer.getLayoutParams();
						buttonContainerParams.matchConstraintPercentWidth = .75f;
						buttonContainer.setLayoutParams(buttonContainerParams);
					}
				}

				// This button appears only when a station printer lacks an address; its click uses
				// request code 247, whose return finishes this screen with the continue result.
				registerSettingsButton.setVisibility(View.VISIBLE);
			}

			if (!isFixedOrientationDevice())
			{
				CardView hardwareStatusContainer = findViewById(R.id.hardware_status_container);
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) hardwareStatusContainer.getLayoutParams();
				// The status card takes half the parent's width.
				params.matchConstraintPercentWidth = .5f;
				hardwareStatusContainer.setLayoutParams(params);

				Guideline guideline = findViewById(R.id.guideline_vertical);
				if (guideline != null)
				{
					// The vertical guideline moves to 37% of the width.
					guideline.setGuidelinePercent(.37f);
				}
			}
			// The hardware detail is shown and the checklist is hidden, which is the reverse of
			// what showChecklist does.
			findViewById(R.id.hardware_detail_container).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_setup_complete_without_hardware).setVisibility(View.GONE);
		}
		else
		{
			// Passing true starts the checklist in its hardware variant, with the alert visible; a
			// return from Settings may redraw it in the other variant.
			showChecklist(true);
		}
	}

	/**
	 * With toHardware true the settings card asks about hardware, in scarlet colors, with the
	 * alert shown and the system setup title. With false it shows the plain settings text in aqua,
	 * hides the alert and uses the get-started title. The training and continue icons get blue and
	 * mint tints in both cases. The method may run again after a return from Settings, so every
	 * value it sets is set on each call.
	 */
	private void showChecklist(boolean toHardware)
	{
		//Checklist version of page
		ConstraintLayout settingsTrainingContinueFragment = findViewById(R.id.layout_setup_complete_without_hardware);
		// These lookups are scoped to the checklist container, so the ids only have to be unique
		// inside it.
		View settingsButton = settingsTrainingContinueFragment.findViewById(R.id.btn_settings_parent);
		ImageView settingsIcon = settingsTrainingContinueFragment.findViewById(R.id.image_settings);
		ImageView trainingIcon = settingsTrainingContinueFragment.findViewById(R.id.image_training);
		ImageView continueIcon = settingsTrainingContinueFragment.findViewById(R.id.image_continue);
		TextView settingsHeader = settingsTrainingContinueFragment.findViewById(R.id.txt_settings_header);
		TextView settingsMessage = settingsTrainingContinueFragment.findViewById(R.id.txt_settings_body);
		String title;
		int visibility;
		ColorStateList colorStateList;
		Drawable settingsBackgroundDrawable;
		Drawable settingsIconDrawable;
		String settingsHeaderText;
		String settingsMessageText;
		if (toHardware)
		{
			title = getString(R.string.system_setup);
			visibility = View.VISIBLE;
			colorStateList = ButtonSelectors.scarletColors(this);
			settingsBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.button_bg_selector_inverse_scarlet);
			settingsIconDrawable = ContextCompat.getDrawable(this, R.drawable.system_setup_hardware_packages_outline_bg_selector);
			settingsHeaderText = getString(R.string.system_setup_hardware);
			settingsMessageText = getString(R.string.system_setup_hardware_message);
		}
		else
		{
			title = getString(R.string.system_setup_get_started);
			visibility = View.GONE;
			colorStateList = ButtonSelectors.aquaColors(this);
			settingsBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.button_bg_selector_inverse_aqua);
			settingsIconDrawable = ContextCompat.getDrawable(this, R.drawable.system_setup_settings_no_packages_outline_bg_selector);
			settingsHeaderText = getString(R.string.system_setup_settings);
			settingsMessageText = getString(R.string.system_setup_settings_hardware);
		}
		mainNavigation2.setTitle(title);
		alertContainer.setVisibility(visibility);
		settingsButton.setBackground(settingsBackgroundDrawable);
		settingsIcon.setBackground(settingsIconDrawable);
		ImageViewCompat.setImageTintList(settingsIcon, colorStateList);
		settingsHeader.setText(settingsHeaderText);
		settingsHeader.setTextColor(colorStateList);
		settingsMessage.setText(settingsMessageText);
		ImageViewCompat.setImageTintList(trainingIcon, ButtonSelectors.blueColors(this));
		ImageViewCompat.setImageTintList(continueIcon, ButtonSelectors.mintColors(this));

		//Hide hardware setup views
		findViewById(R.id.hardware_detail_container).setVisibility(View.GONE);
		findViewById(R.id.hardware_status_container).setVisibility(View.GONE);
		findViewById(R.id.successful_hardware_button_container).setVisibility(View.GONE);

		settingsTrainingContinueFragment.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the product package name, description and image type saved in AppSettings into the
	 * hardware card, the same way SystemSetupHardwareActivity does.
	 */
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
		// A result of -1 means there is no drawable for this image type, so the icon keeps the
		// image set in the layout.
		if (itemImageId != -1) imgHardwareIcon.setImageResource(itemImageId);
	}

	@Override
	public void onClick(View view)
	{
		// When isClickAllowed returns false the click is dropped entirely.
		if (isClickAllowed())
		{
			// The continue button and the continue card share one path: result 311, then finish.
			if (view == goToButton || view == continueCard)
			{
				finishWithContinueResult();
			}
			else if (view == learnHowToButton)
			{
				finishWithLearnHowToResult();
			}
			else if (view == trainingCard)
			{
				Intent toTrainingIntent = new Intent(this, TrainingModuleMainActivity.class);
				toTrainingIntent.putExtra("training_module_from_onboarding", true);
				// A return with 242 is only logged; the page stays as it is.
				startActivityForResult(toTrainingIntent, 242);
			}
			else if (view == registerSettingsButton)
			{
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivityForResult(intent, 247);
			}
			else if (view == settingsCard || view == alertContainer)
			{
				Intent intent = new Intent(this, SettingsActivity.class);
				// The settings card and the alert share request code 244, so a return from either
				// one refreshes the checklist.
				startActivityForResult(intent, 244);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 244)
		{
			PosLogger.logConfigWithTag(logTag, "onActivityResult: Returned from Register Settings during the onboarding flow (hardware originally incomplete");
			//Returned from settings, so refresh the hardware option
			boolean isHardwareUnconfigured = !PaymentTerminalHelper.hasTerminalDevice();
			showChecklist(isHardwareUnconfigured);
		}
		else if (requestCode == 242)
		{
			PosLogger.logConfigWithTag(logTag, "onActivityResult: Returned from Training Module during the onboarding flow");
		}
		else if (requestCode == 247)
		{
			PosLogger.logConfigWithTag(logTag, "onActivityResult: Returned from Register Settings during the onboarding flow (hardware originally complete, but missing station printers");
			// After the register settings visit this screen closes as if continue had been
			// pressed.
			finishWithContinueResult();
		}
	}

	/**
	 * SystemSetupHardwareActivity and SystemSetupIncompleteActivity forward whatever result code
	 * they get, so 311 here, or 310 below, reaches the screen that started the setup flow.
	 */
	private void finishWithContinueResult()
	{
		setResult(311);
		finish();
	}

	private void finishWithLearnHowToResult()
	{
		setResult(310);
		finish();
	}
}
