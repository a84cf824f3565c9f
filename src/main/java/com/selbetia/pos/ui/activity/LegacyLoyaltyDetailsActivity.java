/*
 * Shows the customer's legacy loyalty progress and a list of rewards. A picked reward is applied
 * to the primary cart as an order-level amount discount before the screen finishes with RESULT_OK.
 * The response and loyalty id come from the intent or, after recreation, from the saved state.
 * showLoyaltyDetails fills the labels for the program type and then builds the reward list, whose
 * first entry is a synthetic continue-without-rewards item. Any loyalty reward already in the cart
 * is removed on creation, so a reward picked here replaces an earlier one instead of adding to it.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyConsumerStatusResponse;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.adapters.LegacyLoyaltyRewardAdapter;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows details about the customer's legacy loyalty account
 * and lets a reward be applied to the cart.
 */
public class LegacyLoyaltyDetailsActivity extends BaseSessionActivity
{
	private TextView totalEarnedLabel;
	private TextView totalEarnedValue;
	private TextView toGoLabel;
	private TextView toGoValue;
	private TextView programThresholdValue;
	private TextView rewardForThresholdValue;
	/**
	 * Built once at class load with the default locale. It formats BigDecimals with no fraction
	 * digits, rounding half-even, and with locale grouping, so 1234.5 prints as 1,234 in a US
	 * locale.
	 */
	private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.getDefault());
	private TextView phoneNumberView;

	private LegacyLoyaltyConsumerStatusResponse loyaltyResponse;

	private String customerLoyaltyId;
	/**
	 * Sentinel id for the synthetic list entry, compared by string equality in the click listener;
	 * any reward carrying this id is treated as continue-without-rewards.
	 */
	public static final String continueWithoutRewardsId = String.valueOf(-21);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legacy_loyalty_details_activity);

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
		showLoyaltyDetails();
		removeLoyaltyRewards();
	}

	private void setupViews()
	{
		totalEarnedLabel = (TextView) findViewById(R.id.total_earned_label);
		totalEarnedValue = (TextView) findViewById(R.id.total_earned_value);
		toGoLabel = (TextView) findViewById(R.id.to_go_label);
		toGoValue = (TextView) findViewById(R.id.to_go_value);
		programThresholdValue = (TextView) findViewById(R.id.program_threshold_value);
		rewardForThresholdValue = (TextView) findViewById(R.id.reward_for_threshold_value);
		phoneNumberView = (TextView) findViewById(R.id.phone_number);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("loyalty_response", loyaltyResponse);
		savedInstanceState.putString("customer_loyalty_id", customerLoyaltyId);
	}

	private void showLoyaltyDetails()
	{
		// Update phone number.
		phoneNumberView.setText(customerLoyaltyId);

		BigDecimal rewardThreshold = loyaltyResponse.getRewardThreshold();
		BigDecimal transactionCount = loyaltyResponse.getTransactionCount();
		BigDecimal currentTransactionCount = loyaltyResponse.getCurrentTransactionCount();
		BigDecimal rewardMonetaryValue = loyaltyResponse.getRewardMonetaryValue();
		// remains is the progress inside the current reward cycle. For a threshold of 10 and a
		// current count of 23, remains is 3 and the to-go value below is 7. A null current count
		// counts as zero, so to-go equals the full threshold; a zero threshold makes remainder
		// throw ArithmeticException.
		BigDecimal remains = currentTransactionCount != null ? currentTransactionCount.remainder(rewardThreshold) : BigDecimal.ZERO;

		// A program type not matched by a case leaves these five views as the layout set them.
		switch (loyaltyResponse.getProgramType())
		{
			case Punches:
				totalEarnedLabel.setText(String.format(getString(R.string.legacy_loyalty_total_earned_variable), LoyaltyProgramType.Punches.name()));
				// Punches print the raw BigDecimal, so its scale shows (12.0 prints as 12.0),
				// while Points go through integerFormat.
				totalEarnedValue.setText(String.valueOf(transactionCount));
				toGoLabel.setText(String.format(getString(R.string.legacy_loyalty_to_go), LoyaltyProgramType.Punches.name()));
				BigDecimal remain = rewardThreshold.subtract(remains);
				toGoValue.setText(integerFormat.format(remain));
				programThresholdValue.setText(String.format(getString(R.string.legacy_loyalty_reward_threshold_value), String.valueOf(rewardThreshold), LoyaltyProgramType.Punches.name()));
				break;
			case Points:
				totalEarnedLabel.setText(String.format(getString(R.string.legacy_loyalty_total_earned_variable), LoyaltyProgramType.Points.name()));
				totalEarnedValue.setText(integerFormat.format(transactionCount));
				toGoLabel.setText(String.format(getString(R.string.legacy_loyalty_to_go), LoyaltyProgramType.Points.name()));
				toGoValue.setText(integerFormat.format(rewardThreshold.subtract(remains)));
				programThresholdValue.setText(String.format(getString(R.string.legacy_loyalty_reward_threshold_value), String.valueOf(rewardThreshold), getString(R.string.legacy_loyalty_pts)));
				break;
			case Amount:
				totalEarnedLabel.setText(getString(R.string.legacy_loyalty_total_earned));
				// Amount programs show currency for the earned total, for the amount to go and for
				// the threshold itself.
				totalEarnedValue.setText(CurrencyFormatter.format(true, transactionCount));
				toGoLabel.setText(String.format(getString(R.string.legacy_loyalty_to_go), LoyaltyProgramType.Amount.name()));
				toGoValue.setText(CurrencyFormatter.format(true, rewardThreshold.subtract(remains)));
				programThresholdValue.setText(CurrencyFormatter.format(true, rewardThreshold));
				break;
		}

		// A monetary value fills the default reward text with the formatted amount; without one,
		// the response's free-text description is shown.
		if (rewardMonetaryValue != null)
		{
			rewardForThresholdValue.setText(String.format(getString(R.string.legacy_loyalty_reward_for_threshold_default), CurrencyFormatter.format(true, rewardMonetaryValue)));
		}
		else
		{
			rewardForThresholdValue.setText(loyaltyResponse.getRewardDescription());
		}
		setupRewardsList();
	}

	private void setupRewardsList()
	{
		final ListView rewardsListView = (ListView) findViewById(R.id.rewards_list_view);

		final List<LegacyLoyaltyReward> rewards = new ArrayList<>();
		rewardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				LegacyLoyaltyReward reward = (LegacyLoyaltyReward) parent.getAdapter().getItem(position);
				// The sentinel entry finishes without touching the cart.
				if (reward.getId().equals(continueWithoutRewardsId))
				{
					finishWithResult();
				}
				else
				{
					CartDiscount discount = new CartDiscount();
					discount.setDescription(reward.getDescription());
					// A reward with no monetary value becomes a zero-amount discount.
					discount.setSetAmount(reward.getMonetaryValue() == null ? BigDecimal.ZERO : reward.getMonetaryValue());
					discount.setCode(reward.getId());
					// removeLoyaltyRewards matches on this flag, so this discount is removed the
					// next time either loyalty screen is created.
					discount.setLoyaltyReward(true);
					discount.setMode(DiscountMode.Loyalty);
					discount.setType(DiscountType.Amount);
					discount.setLevelType(DiscountLevelType.Order);
					discount.setMethodType(DiscountMethodType.None);

					PrimaryCartManager.getPrimaryCart().addObject(new CartObject(discount));
					finishWithResult();
				}
			}
		});

		// The sentinel is added first, so it is always at position 0, above any rewards from the
		// response; a null reward list leaves it as the only entry.
		LegacyLoyaltyReward continueWithOutRewards = new LegacyLoyaltyReward();
		continueWithOutRewards.setId(continueWithoutRewardsId);
		continueWithOutRewards.setDescription(getString(R.string.legacy_loyalty_continue_without_rewards));
		rewards.add(continueWithOutRewards);
		if (loyaltyResponse.getRewards() != null)
		{
			rewards.addAll(loyaltyResponse.getRewards());
		}
		LegacyLoyaltyRewardAdapter adapter = new LegacyLoyaltyRewardAdapter(this, rewards);
		rewardsListView.setAdapter(adapter);
	}

	private void removeLoyaltyRewards()
	{
		List<CartObject> objects = PrimaryCartManager.getPrimaryCart().getDiscounts();
		for (CartObject obj : objects)
		{
			// Each discount flagged as a loyalty reward is removed from the primary cart; other
			// discounts are kept.
			CartDiscount discount = obj.getCartDiscount();
			if (discount.isLoyaltyReward())
			{
				PrimaryCartManager.getPrimaryCart().removeObject(obj);
			}
		}
	}

	private void finishWithResult()
	{
		// Both outcomes, reward applied or not, return RESULT_OK with no data; the cart is the
		// only place the choice shows.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
