/*
 * Final loyalty screen. Its continue button stays disabled for three seconds and then finishes
 * with RESULT_OK. A left pane is shown only for a newly enrolled customer, and two resource
 * messages get bold spans. The enrollment flag comes from the intent on first creation and from
 * the saved state afterwards.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

public class LegacyLoyaltyExitActivity extends BaseSessionActivity
{

	private boolean newCustomerEnrolled;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legacy_loyalty_exit_activity);

		if (savedInstanceState == null)
		{
			newCustomerEnrolled = getIntent().getBooleanExtra("loyalty_new_customer_enrolled", false);
		}
		else
		{
			newCustomerEnrolled = savedInstanceState.getBoolean("loyalty_new_customer_enrolled", false);
		}

		setupViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("loyalty_new_customer_enrolled", newCustomerEnrolled);
	}

	private void setupViews()
	{
		final Button continueButton = (Button) findViewById(R.id.btn_continue);

		// Disable button and enable in 3 seconds
		continueButton.setEnabled(false);
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishWithResultOk();
			}
		});
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so the delayed enable runs on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				continueButton.setEnabled(true);
				// The pressed-state background is set only once the button is enabled.
				continueButton.setBackground(ButtonSelectors.mintDimPressedStates(LegacyLoyaltyExitActivity.this));
			}
		}, 3000);

		// Highlight parts of the messages with spans.
		if (newCustomerEnrolled)
		{
			TextView appLinkMessageView = (TextView) findViewById(R.id.app_link_message);
			SpannableString appLinkMessage = new SpannableString(getString(R.string.legacy_loyalty_reward_app_link));
			// The span covers the last 13 characters, counted from the length of the text the view
			// holds before setText; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
			appLinkMessage.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)), appLinkMessageView.length() - 13, appLinkMessageView.length(), 33);
			appLinkMessageView.setText(appLinkMessage);

			LinearLayout leftPaneBackground = (LinearLayout) findViewById(R.id.left_pane_container);
			Drawable backDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_customer_rewards_reminder, getTheme());
			leftPaneBackground.setBackground(backDrawable);
		}
		else
		{
			// Customers who did not just enroll get no left pane at all.
			findViewById(R.id.left_pane).setVisibility(View.GONE);
		}

		TextView flipMessageView = (TextView) findViewById(R.id.flip_message);
		SpannableString flipMessageSpan = new SpannableString(getString(R.string.legacy_loyalty_turn_back));
		// Bolds characters 6 through 10 (the end index 11 is exclusive); a message shorter than 11
		// characters makes setSpan throw IndexOutOfBoundsException.
		flipMessageSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)), 6, 11, 33);

		flipMessageView.setText(flipMessageSpan);
	}

	private void finishWithResultOk()
	{
		setResult(Activity.RESULT_OK);
		finish();
	}
}
