/*
 * Shows the entered loyalty id and returns the customer's choice to the caller as a result code,
 * echoing back the loyalty response and id it was given. Both values come from the intent on first
 * creation and from the saved state after recreation, under the same keys. Every creation also
 * strips loyalty-reward discounts from the primary cart.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyConsumerStatusResponse;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Lets the customer join the legacy loyalty program with the entered phone number,
 * re-enter the number or skip joining.
 */
public class LegacyLoyaltyConfirmationActivity extends BaseSessionActivity implements View.OnClickListener
{

	private Button joinButton;

	private Button reenterNumberButton;

	private Button maybeNextTimeButton;

	private LegacyLoyaltyConsumerStatusResponse loyaltyResponse;

	private String customerLoyaltyId;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legacy_loyalty_confirmation_activity);

		// A null bundle means a fresh start; otherwise the values saved in onSaveInstanceState are
		// used instead of the intent.
		if (savedInstanceState == null)
		{
			loyaltyResponse = getIntent().getParcelableExtra("loyalty_response");
			customerLoyaltyId = getIntent().getStringExtra("customer_loyalty_id");
		}
		else
		{
			loyaltyResponse = savedInstanceState.getParcelable("loyalty_response");
			customerLoyaltyId = savedInstanceState.getString("customer_loyalty_id");
		}
		setupViews();
		// Runs on every creation, including after a configuration change, not only on first entry.
		removeLoyaltyRewards();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("loyalty_response", loyaltyResponse);
		savedInstanceState.putString("customer_loyalty_id", customerLoyaltyId);
	}

	private void setupViews()
	{
		TextView phoneNumberView = (TextView) findViewById(R.id.phone_number);
		phoneNumberView.setText(customerLoyaltyId);
		joinButton = (Button) findViewById(R.id.btn_join);
		reenterNumberButton = (Button) findViewById(R.id.btn_reenter_number);
		maybeNextTimeButton = (Button) findViewById(R.id.btn_maybe_next_time);
		joinButton.setOnClickListener(this);
		reenterNumberButton.setOnClickListener(this);
		maybeNextTimeButton.setOnClickListener(this);
		setStartDrawable((TextView) findViewById(R.id.step_one), R.drawable.ic_customer_info_one);
		setStartDrawable((TextView) findViewById(R.id.step_two), R.drawable.ic_customer_info_two);
		setStartDrawable((TextView) findViewById(R.id.step_three), R.drawable.ic_customer_info_three);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are dropped while isClickAllowed() is false.
		if (isClickAllowed())
		{
			if (v == joinButton)
			{
				finishWithResult(Activity.RESULT_OK);
			}
			else if (v == reenterNumberButton)
			{
				// 304 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
				// the re-enter choice apart from join and skip.
				finishWithResult(304);
			}
			else if (v == maybeNextTimeButton)
			{
				finishWithResult(Activity.RESULT_CANCELED);
			}
		}
	}

	private void finishWithResult(int code)
	{
		// All three choices return the same two extras, so the caller gets the response and id
		// back whichever button was pressed.
		Intent data = new Intent();
		data.putExtra("loyalty_response", loyaltyResponse);
		data.putExtra("customer_loyalty_id", customerLoyaltyId);
		setResult(code, data);
		finish();
	}

	private void removeLoyaltyRewards()
	{
		List<CartObject> objects = PrimaryCartManager.getPrimaryCart().getDiscounts();
		for (CartObject obj : objects)
		{
			CartDiscount discount = obj.getCartDiscount();
			// Each cart discount flagged as a loyalty reward is removed; other discounts stay.
			if (discount.isLoyaltyReward())
			{
				PrimaryCartManager.getPrimaryCart().removeObject(obj);
			}
		}
	}
}
