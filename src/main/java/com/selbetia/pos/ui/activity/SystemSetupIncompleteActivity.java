/*
 * Shows a notice that setup is incomplete; its continue button opens
 * SystemSetupCongratulationActivity, and that screen's result code is passed on to this activity's
 * caller.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

public class SystemSetupIncompleteActivity extends BaseSessionActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setup_incomplete_activity);
		setupNavigation();
		setupContinueButton();
	}

	@Override
	protected boolean isSignatureActivityLocked()
	{
		return super.isSignatureActivityLocked();
	}

	private void setupNavigation()
	{
		MainNavigation mainNavigation = findViewById(R.id.main_navigation);
		mainNavigation.setTitle(getString(R.string.system_setup));
		mainNavigation.initSetupNavigation();
	}

	private void setupContinueButton()
	{
		Button continueBtn = findViewById(R.id.btn_continue);
		continueBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without the hardware-setup extra, the congratulation screen reads false and
				// shows its checklist layout.
				Intent skipIntent = new Intent(SystemSetupIncompleteActivity.this, SystemSetupCongratulationActivity.class);
				skipIntent.putExtra("system_setup_flow_type", SetupFlowType.Onboarding);
				startActivityForResult(skipIntent, 244);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, such as continue or learn-how from the congratulation screen, is passed
		// up unchanged before this screen closes.
		setResult(resultCode);
		finish();
	}
}
