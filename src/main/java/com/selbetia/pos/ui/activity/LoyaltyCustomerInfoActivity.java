/*
 * Shows a found loyalty customer's account and lets the cashier apply rewards to the primary cart
 * before returning to the caller. onCreate reads a parcelled loyalty response and the caller's tag
 * from the intent into fields. setupViews then fills the screen according to the cart's provider
 * type: for Loyalty it shows points, their currency value, VIP status and the reward list; for
 * LoyaltySwitch it shows the balance message and either a return-to-order prompt or the rewards.
 * Clicks reach prepareCartForLoyalty, which writes the customer ids and metadata onto the cart,
 * and applying rewards also adds one discount per selected reward. The activity then ends with
 * RESULT_OK and no data.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.RewardDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PhoneNumberFormatter;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.ui.adapters.RewardListAdapter;
import com.selbetia.pos.ui.misc.RewardWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loyalty Customer Info Activity
 */
public class LoyaltyCustomerInfoActivity extends BaseSessionActivity
        implements View.OnClickListener {

    // =========================================
    // Private Members
    // =========================================
    private LoyaltyDto loyaltyDto;
    /**
     * Parsed from the DTO's metadata JSON only in the Loyalty branch of setupViews; stays
     * null for LoyaltySwitch, and prepareCartForLoyalty only reads it in the Loyalty case.
     */
    private LoyaltyMetaDataDto loyaltyMetaData;
    /**
     * Holds the caller's tag from the intent, or null when the extra is blank. The LoyaltySwitch
     * branch of setupViews compares it with the register and checkout tags to decide what to show.
     */
    private String callingClassName;
    /**
     * Replaced with a new adapter on each showRewards call. The selection listener calls
     * notifyDataSetChanged on whichever adapter is current when a reward is tapped.
     */
    private RewardListAdapter rewardsAdapter;
    /**
     * Built by showRewards; stays null when that is never reached, which applySelectedRewards
     * treats the same as an empty list.
     */
    private List<RewardWrapper> rewardItems;

    private RecyclerView rewardsRecyclerView;
    /**
     * The three buttons are matched by identity in onClick to pick the action.
     */
    private Button applySelectedRewardsButton;
    private Button continueWithoutRewardsButton;
    /**
     * Stays null when the layout has no such view. A clicked view is never null, so the comparison
     * in onClick then never matches.
     */
    private Button returnToOrderButton;

    /**
     * Used for two messages: the keep-earning text when there are no rewards, and the
     * proceed-to-checkout text for LoyaltySwitch when the caller is the register.
     */
    private TextView noRewardsView;

    // =========================================
    // Public Methods   
    // =========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_customer_info_activity);

        // Must run before setupViews, which reads loyaltyDto and callingClassName from the
        // fields set here.
        handleIntent();
        setupViews();
        AnalyticsTracker.sendScreenView("Customer Info");
    }

    // =========================================
    // Private Methods
    // =========================================

    @SuppressWarnings("unchecked")
    private void handleIntent() {
        // The key matches the extra that LoyaltyUserNotFoundActivity.startCustomerInfo puts on its
        // intent.
        Response<LoyaltyDto> response = getIntent().getParcelableExtra("loyalty_response");
        String callingClassNameTemp = getIntent().getStringExtra("loyalty_calling_class");

        // When any link of the response chain is null, loyaltyDto stays null and setupViews
        // fails on its first loyaltyDto call.
        if (response == null || response.getDto() == null || response.getDto().getSuccess() == null) {
            PosLogger.logConfigWithTag(logTag, "handleIntent :  Uh Oh the passed Loyalty Dto Response is Null, " +
                    "or the Dto is Null, or the Success is Null - NONE of those are a good thing");
        } else {
            loyaltyDto = response.getDto().getSuccess();
        }

        // TextUtils.isEmpty treats null and "" alike, so callingClassName is never set to an empty
        // string.
        if (!TextUtils.isEmpty(callingClassNameTemp)) {
            callingClassName = callingClassNameTemp;
        } else {
            PosLogger.logConfigWithTag(logTag, "handleIntent :  Uh Oh the passed Calling Class Name is Null - Child, where have you come from??");
        }
    }

    private void setupViews() {
        final TextView accountDetailsTextView = (TextView) findViewById(R.id.loyalty_account_details);
        final TextView loyaltyBalanceMessage = (TextView) findViewById(R.id.loyalty_balance_message);

        final LinearLayout totalPointsLayout = (LinearLayout) findViewById(R.id.total_points_container);
        final LinearLayout availableDiscountLayout = (LinearLayout) findViewById(R.id.available_discount_container);
        final LinearLayout accountStatusLayout = (LinearLayout) findViewById(R.id.account_status_container);

        final TextView totalPointsValue = (TextView) findViewById(R.id.total_points_value);
        final TextView availableDiscountValue = (TextView) findViewById(R.id.available_discount_value);
        final TextView accountStatusValue = (TextView) findViewById(R.id.account_status_value);

        rewardsRecyclerView = (RecyclerView) findViewById(R.id.rewards_recycle_view);
        noRewardsView = (TextView) findViewById(R.id.no_rewards_available);

        continueWithoutRewardsButton = (Button) findViewById(R.id.btn_continue_without_rewards);
        applySelectedRewardsButton = (Button) findViewById(R.id.btn_apply_selected_rewards);
        returnToOrderButton = (Button) findViewById(R.id.btn_return_to_current_order);

        continueWithoutRewardsButton.setOnClickListener(this);
        applySelectedRewardsButton.setOnClickListener(this);

        // Checked for null because the layout in use may not contain this button; the same check
        // guards it in setupViews.
        if(returnToOrderButton != null) {
            returnToOrderButton.setOnClickListener(this);
        }

        // The id is shown formatted when it is a phone number and raw when it is an email; when it
        // is neither, the text view keeps its layout text.
        final String customerLoyaltyId = loyaltyDto.getCustomerLoyaltyId();

        if (LoyaltyHelper.isPhoneNumber(customerLoyaltyId)) {
            accountDetailsTextView.setText(PhoneNumberFormatter.format(customerLoyaltyId));
        } else if (LoyaltyHelper.isEmail(customerLoyaltyId)) {
            accountDetailsTextView.setText(customerLoyaltyId);
        } else {
            PosLogger.logConfigWithTag(logTag, "setupViews : Uh oh, we were expecting a phone number or an email and it wasn't. Help! I need an adult!");
        }

        // The type comes from the primary cart, not from the DTO, so prepareCartForLoyalty derives
        // the same type from the same cart when a button is clicked.
        final LoyaltyProviderType loyaltyProviderType = LoyaltyHelper.getProviderType(PrimaryCartManager.getPrimaryCart());
        switch (loyaltyProviderType) {
            case Loyalty:
                final String balance = loyaltyDto.getLoyaltyBalance();

                String formattedBalance = balance;

                // Integer.valueOf throws on text such as "12.5" or on values beyond the int range.
                // formattedBalance then keeps the raw string, so the points still show, only
                // unformatted.
                try {
                    int balanceInt = Integer.valueOf(loyaltyDto.getLoyaltyBalance());
                    formattedBalance = TextFormatUtils.formatNumber(balanceInt);
                } catch (Exception e) {
                    PosLogger.logConfigWithTag(logTag, "setupView : " + e.toString());
                }

                totalPointsValue.setText(formattedBalance);
                totalPointsLayout.setVisibility(View.VISIBLE);

                // A balance that BigDecimal cannot read leaves the value empty, so no points count
                // shows as an amount. The value is balance times point value, e.g. 250 points
                // at 0.01 shows as 2.50.
                try {
                    availableDiscountValue.setText(CurrencyFormatter.format(true, new BigDecimal(balance)
                            .multiply(LoyaltyHelper.getPointValue(PrimaryCartManager.getPrimaryCart()))));
                } catch (Exception e) {
                    PosLogger.logConfigWithTag(logTag, "setupView : " + e.toString());
                }

                availableDiscountLayout.setVisibility(View.VISIBLE);

                // The metadata is a JSON string on the DTO and is parsed with the app's configured
                // Gson. The parsed object is kept in loyaltyMetaData, which prepareCartForLoyalty
                // later puts on the cart.
                Gson customGson = GsonHelper.createGson();
                loyaltyMetaData = customGson.fromJson(loyaltyDto.getMetaData(), LoyaltyMetaDataDto.class);
                // loyaltyMetaData is null if the DTO carries no metadata JSON, and the customer is
                // then shown as regular.
                if (loyaltyMetaData != null && loyaltyMetaData.isVip()) {
                    accountStatusValue.setText(getString(R.string.loyalty_customer_info_vip));
                } else {
                    accountStatusValue.setText(getString(R.string.loyalty_customer_info_regular));
                }
                accountStatusLayout.setVisibility(View.VISIBLE);

                showRewards();
                break;
            case LoyaltySwitch:

                loyaltyBalanceMessage.setText(loyaltyDto.getLoyaltyBalanceMessage());
                loyaltyBalanceMessage.setVisibility(View.VISIBLE);
                // A null callingClassName is not handled by any branch here, since equals is
                // called on it directly.
                if (callingClassName.equals(RegisterMainActivity.TAG)) {
                    // Coming from the register, so hide the buttons at the bottom
                    continueWithoutRewardsButton.setVisibility(View.GONE);
                    applySelectedRewardsButton.setVisibility(View.GONE);

                    // Re-use the no rewards view to show a message
                    noRewardsView.setText(getString(R.string.loyalty_customer_info_proceed_to_checkout));
                    noRewardsView.setVisibility(View.VISIBLE);

                    if (returnToOrderButton !=null) {
                        returnToOrderButton.setVisibility(View.VISIBLE);
                    }

                } else if (callingClassName.equals(CheckoutMainActivity.TAG)) {
                    // Coming from checkout, so show the rewards
                    showRewards();
                } else {
                    PosLogger.logConfigWithTag(logTag, "handleIntent :  Uh Oh, unhandled Calling Class Name - Child, where have you come from??");
                }

                break;
            default:
                PosLogger.logConfigWithTag(logTag, "setupViews : Uh oh, unhandled Loyalty Provider Type found - your views will now appear incomplete");
                break;
        }

    }

    /**
     * Builds one wrapper per reward and shows them in the list. The second constructor argument is
     * true only when the list holds exactly one reward. With no rewards, or a null list, it hides
     * the list, shows the keep-earning text, hides the apply button and restyles the continue
     * button as the only action.
     */
    private void showRewards() {
        List<RewardDto> rewardsList = loyaltyDto.getRewards();

        if (rewardsList != null && rewardsList.size() > 0) {

            // Each tap flips the wrapper's selected flag and redraws the whole list;
            // applySelectedRewards later reads these flags.
            final RewardListAdapter.RewardSelectionListener rewardsListener = new RewardListAdapter.RewardSelectionListener() {
                @Override
                public void onRewardSelected(RewardWrapper rewardWrapper) {
                    // Toggle the selection and refresh the list
                    rewardWrapper.setSelected(!rewardWrapper.isSelected());
                    rewardsAdapter.notifyDataSetChanged();
                }
            };

            // The same list instance is refilled rather than replaced, so rewardItems always
            // refers to the list the new adapter was given.
            if (rewardItems == null) {
                rewardItems = new ArrayList<>();
            } else {
                rewardItems.clear();
            }

            for (RewardDto reward : rewardsList) {
                rewardItems.add(new RewardWrapper(reward, rewardsList.size() == 1));
            }
            rewardsAdapter = new RewardListAdapter(this, rewardItems, rewardsListener);

            rewardsRecyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.settings_menu_item_decoration_space, true));
            rewardsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rewardsRecyclerView.setAdapter(rewardsAdapter);

            rewardsRecyclerView.setVisibility(View.VISIBLE);
            noRewardsView.setVisibility(View.GONE);
        } else {
            // no reward items
            rewardsRecyclerView.setVisibility(View.GONE);

            noRewardsView.setText(getString(R.string.loyalty_customer_info_keep_earning));
            noRewardsView.setVisibility(View.VISIBLE);

            // Even with this button hidden, applySelectedRewards still checks for an empty list
            // and shows a toast.
            applySelectedRewardsButton.setVisibility(View.GONE);

            // Give the remaining button a fixed width instead of a weighted one
            if (!DeviceHelper.isPhone()) {
                // On tablets the weight is cleared and a fixed width set, so the single remaining
                // button does not stretch across the row; phones keep the layout's params.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) continueWithoutRewardsButton.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.common_floating_button_width);
                params.weight = 0.0f;
                continueWithoutRewardsButton.setLayoutParams(params);
            }
            // The mint background with inverse text colours marks continue as the primary action
            // once apply is gone.
            continueWithoutRewardsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_mint_selector));
            continueWithoutRewardsButton.setTextColor(ButtonSelectors.textInverseColors(this));

        }
    }

    @Override
    public void onClick(View v) {
        // The base class decides whether clicks are allowed; while they are not, taps do nothing.
        if (! isClickAllowed()) {
            return;
        }

        if (v == continueWithoutRewardsButton) {
            continueWithoutRewards();
        } else if (v == applySelectedRewardsButton) {
            applySelectedRewards();
        } else if (v == returnToOrderButton) {
            // Return-to-order has the same effect as continuing without rewards: the cart is
            // prepared and the activity finishes with RESULT_OK.
            continueWithoutRewards();
        }
    }

    /**
     * Attaches the loyalty customer and meta data to the primary cart.
     */
    private void prepareCartForLoyalty(){
        // remove any existing loyalty discounts
        PrimaryCartManager.getPrimaryCart().removeLoyaltyDiscounts();

        // The customer and loyalty ids go on the cart for both provider types, before the
        // type-specific metadata below is set.
        PrimaryCartManager.getPrimaryCart().setTransactionCustomerId(loyaltyDto.getCustomerId());
        PrimaryCartManager.getPrimaryCart().setTransactionCustomerLoyaltyId(loyaltyDto.getCustomerLoyaltyId());

        // For Loyalty, the metadata parsed in setupViews is stored as is. For LoyaltySwitch, a
        // fresh metadata object carrying only the balance message is stored, with the DTO's raw
        // metadata string as passthru.
        final LoyaltyProviderType loyaltyProviderType = LoyaltyHelper.getProviderType(PrimaryCartManager.getPrimaryCart());

        switch(loyaltyProviderType) {
            case Loyalty:
                // Submit the loyalty meta data as part of the transaction data
                PrimaryCartManager.getPrimaryCart().getTransactionMetaData().setLoyaltyMetaData(loyaltyMetaData);
                break;
            case LoyaltySwitch:
                // The transaction metadata holds loyalty in
                // 2 forms - our copy of the loyalty data, and a passthru
                // data object.
                LoyaltyMetaDataDto newMetaData = new LoyaltyMetaDataDto();
                newMetaData.setPromoMessage(loyaltyDto.getLoyaltyBalanceMessage());
                PrimaryCartManager.getPrimaryCart().getTransactionMetaData().setLoyaltyMetaData(newMetaData);
                PrimaryCartManager.getPrimaryCart().getTransactionMetaData().setPassThruLoyaltyMetaData(loyaltyDto.getMetaData());
                break;
            default:
                PosLogger.logConfigWithTag(logTag, "prepareCartForLoyalty : Uh oh, unhandled Provider Type - Hey, you shouldn't be here!");
                break;
        }

        // The metadata object was changed in place above and is passed back through the cart's
        // setter, so the cart's setter runs with the updated values.
        PrimaryCartManager.getPrimaryCart().setTransactionMetaData(PrimaryCartManager.getPrimaryCart().getTransactionMetaData());
    }

    /**
     * Attaches the customer to the cart without adding any discount, then closes with RESULT_OK.
     */
    private void continueWithoutRewards() {
        prepareCartForLoyalty();
        finishWithResult(null);
    }

    /**
     * Collects the selected rewards. If there is at least one, it prepares the cart once and then,
     * for each reward, adds a CartDiscount and audits the application. With nothing selected, it
     * only shows a toast and the screen stays open.
     */
    private void applySelectedRewards() {
        if (rewardItems == null || rewardItems.size() == 0) {
            DeviceHelper.showToast(getString(R.string.loyalty_customer_info_no_reward_available), Toast.LENGTH_SHORT);
            return;
        }

        List<RewardDto> selectedRewards = new ArrayList<>();
        // Walk the rewards to see if any are selected.
        for (RewardWrapper wrapper : rewardItems) {
            if (wrapper.isSelected()) {
                selectedRewards.add(wrapper.getReward());
            }
        }

        if (selectedRewards.size() > 0) {
            // The cart is prepared once, before the loop. For LoyaltySwitch, each reward's
            // metadata then overwrites the passthru value, so with two selected rewards the second
            // one's metadata is what remains.
            prepareCartForLoyalty();
            for (RewardDto reward : selectedRewards) {
                PrimaryCartManager.getPrimaryCart().addDiscount(new CartDiscount(reward));
                if (LoyaltyHelper.getProviderType(PrimaryCartManager.getPrimaryCart()) == LoyaltyProviderType.LoyaltySwitch) {
                    // The reward's metadata is used as passthru data
                    PrimaryCartManager.getPrimaryCart().getTransactionMetaData().setPassThruLoyaltyMetaData(reward.getMetaData());
                    PrimaryCartManager.getPrimaryCart().setTransactionMetaData(PrimaryCartManager.getPrimaryCart().getTransactionMetaData());
                }
                // The audit runs once per applied reward, after its discount is on the cart.
                LoyaltyHelper.auditAppliedReward(this, reward, loyaltyDto, PrimaryCartManager.getPrimaryCart());
            }
            finishWithResult(null);
        } else {
            DeviceHelper.showToast(getString(R.string.loyalty_customer_info_no_reward_selected), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Every caller in this class passes null, so the caller receives RESULT_OK with no data.
     */
    private void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
