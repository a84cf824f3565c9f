/*
 * Shows the current loyalty customer and the rewards selected for redemption, and lets the user
 * turn those rewards into a loyalty discount in the primary cart. Customer and reward data come
 * from static LoyaltyUtils calls and the cart from PrimaryCartManager; onResume rereads both into
 * views bound in onCreateView. Button clicks pass a debounce check, then either confirm replacing
 * an existing loyalty discount, open DiscountDetailsActivity, or add a zero-amount order discount
 * directly. The host activity must implement CartActionListener, which is told to show or hide
 * progress and gets onCartCleared when an action completes in this fragment.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyCustomer;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.DiscountDetailsActivity;
import com.selbetia.pos.ui.adapters.LoyaltyRewardAdapter;
import com.selbetia.pos.ui.views.ContentHeader;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Set;

/**
 * Loyalty management fragment.
 *
 */
public class LoyaltyFragment extends BaseFragment2 implements View.OnClickListener {

	/**
	 * Log tag
	 */
	public static final String TAG = LoyaltyFragment.class.getName();

	/**
	 * Bound by bindViews from onCreateView; the refresh methods use them without null checks, so
	 * they need the view to exist, as it does by onResume.
	 */
	private TextView customerNameView;
	private LinearLayout spotsContainer;
	private TextView spotsValueView;
	private TextView dealsValueView;
	private TextView rewardsValueView;
	private Button switchCustomerButton;
	private TextView emptyDiscountsView;
	private ListView redeemedDiscountsList;
	private LinearLayout buttonContainer;
	private Button applySomeButton;
	private Button applyAllButton;
	private Button applyNonMonetaryButton;

	private CartActionListener cartActionListener;
	private LoyaltyRewardAdapter rewardsAdapter;
	/**
	 * Left pointing at the last reward visited by refreshRewards' loop, in the set's iteration
	 * order; applyNewOrderDiscount and openDiscountDetails build cart objects from it.
	 */
	private LegacyLoyaltyReward selectedReward;
	/**
	 * Snapshot from the last refreshRewards; while it is null or empty, findLoyaltyCartObject
	 * returns null even if the cart holds a loyalty discount.
	 */
	private Set<LegacyLoyaltyReward> rewards;

	/**
	 * @return New instance of the fragment.
	 */
	public static LoyaltyFragment newInstance() {
		return new LoyaltyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields such as rewards and selectedReward survive configuration changes, while the view
		// fields are bound again by the next onCreateView.
		setRetainInstance(true);
	}

	/**
	 * The host activity has to implement CartActionListener. If it does not, the failure is only
	 * logged and cartActionListener stays null, so any later button action would throw.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			this.cartActionListener = (CartActionListener) activity;
		} catch (ClassCastException e) {
			PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement CartAttachedContentCallbacks");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCustomerInfo();
		refreshRewards();
	}

	/**
	 * Refresh displayed customer info.
	 */
	public void refreshCustomerInfo() {
		final LegacyLoyaltyCustomer customer = LoyaltyUtils.getCustomer();
		if (customer == null) {
			// Without a customer every count reads 0, and spotsContainer keeps whatever visibility
			// it had.
			customerNameView.setText(getString(R.string.not_available));
			dealsValueView.setText(String.valueOf(0));
			rewardsValueView.setText(String.valueOf(0));
			spotsValueView.setText(String.valueOf(0));
		} else {
			// An empty name leaves the view's previous text in place.
			if (!TextUtils.isEmpty(customer.getName())) {
				customerNameView.setText(customer.getName());
			}
			int pointsCount = 0;
			int dealsCount = 0;
			if (customer.getPointCount() != null) {
				spotsValueView.setText(String.valueOf(customer.getPointCount()));
				spotsContainer.setVisibility(View.VISIBLE);
			} else {
				spotsContainer.setVisibility(View.GONE);
			}

			if (customer.getAvailableRewards() != null) {
				for (LegacyLoyaltyReward reward : customer.getAvailableRewards()) {
					// A non-null pointsRequired of zero or more counts as a points reward,
					// anything else as a deal; rewards needing 0, 50 and null points show 2
					// rewards and 1 deal.
					if (reward.getPointsRequired() != null && reward.getPointsRequired() >= 0) {
						pointsCount++;
					} else {
						dealsCount++;
					}
				}
			}
			dealsValueView.setText(String.valueOf(dealsCount));
			rewardsValueView.setText(String.valueOf(pointsCount));
		}
	}

	/**
	 * Refresh rewards display
	 */
	public void refreshRewards() {
		rewards = LoyaltyUtils.getSelectedRewards();
		if (rewards != null && rewards.size() > 0) {
			// The remove callback ignores which row was tapped, because the dialog it opens
			// removes the cart's loyalty discounts as a whole.
			rewardsAdapter = new LoyaltyRewardAdapter(getActivity(), new ArrayList<>(rewards),
					new LoyaltyRewardAdapter.OnRewardRemoveListener() {
						@Override
						public void onRemove(int position, LegacyLoyaltyReward reward) {
							showRemoveDealDialog();
						}
					});
			redeemedDiscountsList.setAdapter(rewardsAdapter);
			emptyDiscountsView.setVisibility(View.GONE);
			redeemedDiscountsList.setVisibility(View.VISIBLE);
		} else {
			rewardsAdapter = null;
			redeemedDiscountsList.setVisibility(View.GONE);
			emptyDiscountsView.setVisibility(View.VISIBLE);
		}

		// Buttons start hidden on each refresh and the loop below only makes them visible, so a
		// button stays shown if any reward calls for it; selected states are not reset here.
		hideActionButtons();

		if (rewards != null && rewards.size() > 0) {
			for (LegacyLoyaltyReward rwd : rewards) {
				selectedReward = rwd;
				if (LoyaltyUtils.isDiscountValid(rwd) && LoyaltyUtils.hasMonetaryValue(rwd)) {
					// A valid monetary reward shows the apply-some button when it is not order
					// level and the apply-all button when it is. A valid non-monetary reward shows
					// apply-all for order level and apply-some otherwise.
					if (!rwd.getDiscountLevelType().equals(DiscountLevelType.Order)) {
						// Selected means a loyalty discount is already in the cart;
						// handleApplyClick uses this to choose between editing it and confirming a
						// restart.
						applySomeButton.setSelected(findLoyaltyCartObject() != null);
						applySomeButton.setVisibility(View.VISIBLE);
						buttonContainer.setVisibility(View.VISIBLE);
					} else {
						applyAllButton.setSelected(findLoyaltyCartObject() != null);
						applyAllButton.setVisibility(View.VISIBLE);
						buttonContainer.setVisibility(View.VISIBLE);
					}
				} else if (LoyaltyUtils.isDiscountValid(rwd)) {
					if (rwd.getDiscountLevelType().equals(DiscountLevelType.Order)) {
						applyAllButton.setSelected(findLoyaltyCartObject() != null);
						applyAllButton.setVisibility(View.VISIBLE);
					} else {
						applySomeButton.setSelected(findLoyaltyCartObject() != null);
						applySomeButton.setVisibility(View.VISIBLE);
					}
					buttonContainer.setVisibility(View.VISIBLE);
				} else if (LoyaltyUtils.hasMonetaryValue(rwd)) {
					// Both remaining cases, an invalid reward with or without monetary value, show
					// all three buttons and mark the one matching the existing loyalty discount.
					updateButtonStates(findLoyaltyCartObject());
				} else {
					updateButtonStates(findLoyaltyCartObject());
				}
			}
		} else {
			buttonContainer.setVisibility(View.GONE);
		}
	}

	private void hideActionButtons() {
		applySomeButton.setVisibility(View.GONE);
		applyAllButton.setVisibility(View.GONE);
		applyNonMonetaryButton.setVisibility(View.GONE);
		buttonContainer.setVisibility(View.GONE);
	}

	/**
	 * Marks at most one button: an order-level discount whose set amount compares equal to zero
	 * (0.00 too) selects non-monetary, other order-level amounts select apply-all, any other level
	 * selects apply-some. With no object nothing is marked, and no selection is ever cleared.
	 */
	private void updateButtonStates(CartObject existingObject) {
		if (existingObject != null) {
			CartDiscount discount = existingObject.getCartDiscount();
			if (discount.getLevelType().equals(DiscountLevelType.Order)) {
				if (discount.getSetAmount() != null && discount.getSetAmount().compareTo(BigDecimal.ZERO) == 0) {
					applyNonMonetaryButton.setSelected(true);
				} else {
					applyAllButton.setSelected(true);
				}
			} else {
				applySomeButton.setSelected(true);
			}
		}
		applySomeButton.setVisibility(View.VISIBLE);
		applyAllButton.setVisibility(View.VISIBLE);
		applyNonMonetaryButton.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the first cart discount flagged as a loyalty reward, but only while rewards is
	 * non-empty.
	 */
	private CartObject findLoyaltyCartObject() {
		if(rewards != null && rewards.size() > 0) {
			for (CartObject cartObject : PrimaryCartManager.getPrimaryCart().getDiscounts()) {
				if (cartObject.getCartDiscount().isLoyaltyReward()) {
					return cartObject;
				}
			}
		}
		return null;
	}

	private void showRemoveDealDialog() {
		DialogHelper.showTwoButtonAlert(getActivity(), getString(R.string.alert),
				getString(R.string.loyalty_remove_deal_message), getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrimaryCartManager.getPrimaryCart().removeLoyaltyDiscounts();
						cartActionListener.setProgressVisible(false);
						// Calls LoyaltyUtils.pause, where showSwitchCustomerDialog calls
						// LoyaltyUtils.end after the same cart cleanup.
						LoyaltyUtils.pause();
						cartActionListener.onCartCleared();
					}
				}, getString(R.string.cancel), null);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.external_loyalty_fragment, container, false);
		setupHeader(view);
		bindViews(view);
		return view;
	}

	private void setupHeader(View view) {
		final ContentHeader header = (ContentHeader) view.findViewById(R.id.content_header);
		header.setTitle(getString(R.string.loyalty_spoton));
		header.showDoneButton();
		header.getBtnDone().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done goes through the same debounce as the action buttons before handing control
				// back through onCartCleared.
				if (isDebouncedClickAllowed()) {
					cartActionListener.onCartCleared();
				}
			}
		});
	}

	private void bindViews(View view) {
		customerNameView = (TextView) view.findViewById(R.id.customer_name);

		spotsContainer = (LinearLayout) view.findViewById(R.id.container_spots);
		spotsValueView = (TextView) view.findViewById(R.id.spots_value);

		dealsValueView = (TextView) view.findViewById(R.id.deals_value);

		rewardsValueView = (TextView) view.findViewById(R.id.rewards_value);

		switchCustomerButton = (Button) view.findViewById(R.id.btn_switch_customer);
		switchCustomerButton.setTextColor(ButtonSelectors.scarletColors(getActivity()));

		emptyDiscountsView = (TextView) view.findViewById(R.id.empty_discounts);

		redeemedDiscountsList = (ListView) view.findViewById(R.id.redeemed_discounts);

		buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);
		applySomeButton = (Button) view.findViewById(R.id.btn_apply_some);
		applySomeButton.setTextColor(ButtonSelectors.deepTealColors(getActivity()));
		applyAllButton = (Button) view.findViewById(R.id.btn_apply_all);
		applyAllButton.setTextColor(ButtonSelectors.deepTealColors(getActivity()));
		applyNonMonetaryButton = (Button) view.findViewById(R.id.btn_apply_non_monetary);
		applyNonMonetaryButton.setTextColor(ButtonSelectors.deepTealColors(getActivity()));

		switchCustomerButton.setOnClickListener(this);
		applySomeButton.setOnClickListener(this);
		applyAllButton.setOnClickListener(this);
		applyNonMonetaryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		if (isDebouncedClickAllowed()) {
			if (view == switchCustomerButton) {
				showSwitchCustomerDialog();
			} else if (view == applySomeButton) {
				handleApplyClick(applySomeButton);
			} else if (view == applyAllButton) {
				handleApplyClick(applyAllButton);
			} else if (view == applyNonMonetaryButton) {
				handleNonMonetaryClick();
			}
		}
	}

	private void handleNonMonetaryClick() {
		// With a loyalty discount in the cart, an unselected button means a different kind is
		// applied, so replacing it must be confirmed; a selected one means it is already applied
		// and the fragment just finishes.
		if(findLoyaltyCartObject() != null) {
			if (!applyNonMonetaryButton.isSelected()) {
				confirmRestartDeal(applyNonMonetaryButton);
			} else {
				cartActionListener.onCartCleared();
			}
		} else {
			applyNewOrderDiscount();
		}
	}

	private void handleApplyClick(Button button) {
		if(findLoyaltyCartObject() != null) {
			// Example: the cart holds a loyalty order discount, so apply-all is selected; tapping
			// apply-some asks to restart the deal, while tapping apply-all opens the details
			// screen for the existing discount.
			if ((button == applySomeButton && !applySomeButton.isSelected()) || (button == applyAllButton && !applyAllButton.isSelected())) {
				confirmRestartDeal(button);
			} else {
				openDiscountDetails(button == applyAllButton);
			}
		} else {
			openDiscountDetails(button == applyAllButton);
		}
	}

	private void applyNewOrderDiscount() {
		// Forces the reward into an order-level amount discount of zero, the shape
		// updateButtonStates reads as non-monetary.
		CartObject cartObject = new CartObject(selectedReward);
		cartObject.getCartDiscount().setSetAmount(BigDecimal.ZERO);
		cartObject.getCartDiscount().setLevelType(DiscountLevelType.Order);
		cartObject.getCartDiscount().setType(DiscountType.Amount);
		// Added to the cart before sendAddItem so the cart sent to the payment terminal already
		// contains it.
		PrimaryCartManager.getPrimaryCart().addObject(cartObject);
		LoyaltyUtils.selectRewards(LoyaltyUtils.getSelectedRewards());
		cartActionListener.setProgressVisible(true);
		PaymentTerminalHelper.sendAddItem(getActivity(), PrimaryCartManager.getPrimaryCart(), cartObject);
		cartActionListener.onCartCleared();
	}

	private void confirmRestartDeal(final Button button) {
		DialogHelper.showTwoButtonAlert(getActivity(), getString(R.string.alert),
				getString(R.string.loyalty_restart_deal_process), getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The non-monetary path re-enters handleNonMonetaryClick, which adds a new
						// discount once findLoyaltyCartObject no longer finds one; the other
						// buttons go straight to the details screen.
						PrimaryCartManager.getPrimaryCart().removeLoyaltyDiscounts();
						cartActionListener.setProgressVisible(false);
						if (button == applyNonMonetaryButton) {
							handleNonMonetaryClick();
						} else {
							openDiscountDetails(button == applyAllButton);
						}
					}
				}, getString(R.string.cancel), null);
	}

	private void openDiscountDetails(boolean isApplyAll) {
		Intent i = new Intent(getActivity(), DiscountDetailsActivity.class);
		// With an existing loyalty discount the screen gets a cart object from selectedReward as
		// the original plus the existing object's number; with only a reward, a new discount; with
		// neither, the error is logged and the screen still opens without one.
		i.putExtra("discount_apply_all", isApplyAll);
		if (findLoyaltyCartObject() != null) {
			i.putExtra("discount_details_original_discount", new CartObject(selectedReward));
			i.putExtra("discount_details_item_id_reference", findLoyaltyCartObject().getObjectNumber());
		} else if (selectedReward != null) {
			i.putExtra("discount_details_discount", new CartObject(selectedReward));
		} else{
			PosLogger.logConfig((CharSequence) (TAG + " startDiscountDetailsActivity : Error, not sending a CartItem"));
		}

		// Started from the activity, so the result for request code 224 arrives in the host
		// activity's onActivityResult, not this fragment's.
		getActivity().startActivityForResult(i, 224);
	}

	private void showSwitchCustomerDialog() {
		DialogHelper.showTwoButtonAlert(getActivity(), getString(R.string.alert),
				getString(R.string.loyalty_switch_customer_message), getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrimaryCartManager.getPrimaryCart().removeLoyaltyDiscounts();
						cartActionListener.setProgressVisible(false);
						LoyaltyUtils.end();
						cartActionListener.onCartCleared();
					}
				}, getString(R.string.cancel), null);
	}
}
