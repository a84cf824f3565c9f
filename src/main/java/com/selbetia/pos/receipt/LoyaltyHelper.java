/*
 * Works out a sale's loyalty settings and writes loyalty audit entries. Most settings have a cart
 * reader and a default reader. The cart reader uses the cart's transaction loyalty prefs whenever
 * they exist and otherwise falls back to the default reader, which reads stored preferences.
 * findActiveProvider resolves a provider type the same way and matches it by key against the
 * configured loyalty managers. The audit methods fill their values from the cart's loyalty
 * metadata and rewards for the providers they handle, keep the not-available string otherwise, and
 * pass everything to AuditMessages. removeLoyaltyDiscountsAndMetaData audits reward removal before
 * clearing metadata and discounts.
 */
package com.selbetia.pos.receipt;

import android.content.Context;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selbetia.pos.AppConfig;
import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.library.services.loyalty.LoyaltyManager;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;
import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.RewardDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class LoyaltyHelper {

    private static final String TAG = LoyaltyHelper.class.getName();

    /**
     * Matches one character outside 0-9, so replacing every match with nothing leaves only the
     * digits.
     */
    public static final Pattern NON_DIGITS_PATTERN = Pattern.compile("[^0-9]");

    /**
     * Any cart with loyalty prefs decides here, even one with no provider set, which gives None
     * rather than the stored default; only a cart without prefs falls back to
     * getDefaultProviderType.
     */
    public static LoyaltyProviderType getProviderType(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            return cart.getTransactionPrefs().getLoyaltyPrefs().getLoyaltyProviderType() != null
                    ? cart.getTransactionPrefs().getLoyaltyPrefs().getLoyaltyProviderType()
                    : LoyaltyProviderType.None;
        } else {
            return getDefaultProviderType();
        }
    }

    /**
     * Accepts the stored type only if some configured manager lists a type with the same key. A -1
     * fallback, a key fromKey cannot map, no matching manager, or no managers at all each give
     * None, so every path here returns a non-null value.
     */
    public static LoyaltyProviderType getDefaultProviderType() {
        LoyaltyProviderType loyaltyProviderType;

        if (AppConfig.loyaltyManagers == null) {
            loyaltyProviderType = LoyaltyProviderType.None;
        } else {
            int providerTypeIntValue = PrefHelper.getInt("loyalty_provider_type", -1);

            if (providerTypeIntValue != -1) {
                LoyaltyProviderType providerType = LoyaltyProviderType.fromKey(providerTypeIntValue);

                if (providerType != null) {
                    for (LoyaltyManager loyaltyManager : AppConfig.loyaltyManagers) {
                        for (LoyaltyProviderType type : loyaltyManager.getProviderTypes()) {
                            // Types are compared by key, the same test findActiveProvider uses, so
                            // both methods agree on which manager serves a type.
                            if (type.key == providerType.key) {
                                loyaltyProviderType = providerType;
                                return loyaltyProviderType;
                            }
                        }
                    }
                }
            }

            loyaltyProviderType = LoyaltyProviderType.None;
        }

        return loyaltyProviderType;
    }

    /**
     * Passes no cart, so only the stored default provider is considered, never a cart's prefs.
     */
    public static LoyaltyManager findActiveProvider() {
        return findActiveProvider(null);
    }

    /**
     * Returns the first manager, in configured order, whose provider types include the resolved
     * type's key. It returns null when no managers are configured, when the type is None, or when
     * no manager matches.
     */
    public static LoyaltyManager findActiveProvider(Cart cart) {
        if (AppConfig.loyaltyManagers == null) {
            return null;
        } else {
            LoyaltyProviderType providerType;

            if (cart != null) {
                providerType = getProviderType(cart);
            } else {
                providerType = getDefaultProviderType();
            }

            if (providerType != LoyaltyProviderType.None) {
                for (LoyaltyManager loyaltyManager : AppConfig.loyaltyManagers) {
                    for (LoyaltyProviderType type : loyaltyManager.getProviderTypes()) {
                        if (type.key == providerType.key) {
                            return loyaltyManager;
                        }
                    }
                }
            }

            return null;
        }
    }

    public static String getExternalMerchantId() {
        return PrefHelper.getString("external_loyalty_merchant_id", null);
    }

    /**
     * -1 is the fallback for the read and is treated as unset, giving null; any other key goes
     * through fromKey.
     */
    public static LoyaltyProgramType getProgramType() {
        int intValue = PrefHelper.getInt("loyalty_program_type", -1);
        return (intValue != -1) ? LoyaltyProgramType.fromKey(intValue) : null;
    }

    public static BigDecimal getJoinRewardAmount() {
        return PrefHelper.getBigDecimal("loyalty_join_reward_amount", null);
    }

    /**
     * -1 is the fallback handed to the preference read, and the int is boxed into the returned
     * Integer.
     */
    public static Integer getRewardThreshold() {
        return PrefHelper.getInt("loyalty_threshold_reward_threshold", -1);
    }

    /**
     * Unlike the other cart readers, a cart whose prefs have no program name yields null instead
     * of the stored default name.
     */
    public static String getProgramName(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            return cart.getTransactionPrefs().getLoyaltyPrefs().getProgramName() != null
                    ? cart.getTransactionPrefs().getLoyaltyPrefs().getProgramName()
                    : null;
        } else {
            return getDefaultProgramName();
        }
    }

    public static String getDefaultProgramName() {
        return PrefHelper.getString("loyalty_program_name", null);
    }

    /**
     * A cart with prefs but no threshold gives -1, the same value used as the stored reading's
     * fallback; intValue drops any fraction.
     */
    public static int getRedemptionThreshold(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            return cart.getTransactionPrefs().getLoyaltyPrefs().getRedemptionThreshold() != null
                    ? cart.getTransactionPrefs().getLoyaltyPrefs().getRedemptionThreshold().intValue()
                    : -1;
        } else {
            return getDefaultRedemptionThreshold();
        }
    }

    public static int getDefaultRedemptionThreshold() {
        return PrefHelper.getInt("loyalty_redemption_threshold", -1);
    }

    /**
     * Money value of one point. A cart with prefs but no value gives zero, and so does the stored
     * reading's fallback, which turns point-to-money products in the audits into zero.
     */
    public static BigDecimal getPointValue(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            return cart.getTransactionPrefs().getLoyaltyPrefs().getPointValue() != null
                    ? cart.getTransactionPrefs().getLoyaltyPrefs().getPointValue()
                    : BigDecimal.ZERO;
        } else {
            return getDefaultPointValue();
        }
    }

    public static BigDecimal getDefaultPointValue() {
        return PrefHelper.getBigDecimal("loyalty_point_value", BigDecimal.ZERO);
    }

    public static int getVipMinTransactions() {
        return PrefHelper.getInt("loyalty_vip_min_transactions", -1);
    }

    public static BigDecimal getVipMinSpent() {
        return PrefHelper.getBigDecimal("loyalty_vip_min_spent", null);
    }

    /**
     * Whenever the cart has prefs, their flag decides; otherwise the stored flag is used, with
     * false as the fallback.
     */
    public static boolean shouldPrintLoyaltyMessage(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            return cart.getTransactionPrefs().getLoyaltyPrefs().isPrintMessageOnReceipt();
        } else {
            return isDefaultPrintMessageOnReceipt();
        }
    }

    public static boolean isDefaultPrintMessageOnReceipt() {
        return PrefHelper.getBoolean2("loyalty_print_message_on_receipt", false);
    }

    /**
     * A cart with prefs but no lookup list gets a new empty list, never null.
     */
    public static List<LoyaltyLookUpType> getLookUpTypes(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            return cart.getTransactionPrefs().getLoyaltyPrefs().getLoyaltyLookUpTypes() != null
                    ? cart.getTransactionPrefs().getLoyaltyPrefs().getLoyaltyLookUpTypes()
                    : new ArrayList<LoyaltyLookUpType>();
        } else {
            return getDefaultLookUpTypes();
        }
    }

    /**
     * Each stored string must exactly match a LoyaltyLookUpType constant name, because valueOf
     * throws IllegalArgumentException otherwise. The order follows the stored set's iteration, and
     * an absent set yields an empty list.
     */
    public static List<LoyaltyLookUpType> getDefaultLookUpTypes() {
        List<LoyaltyLookUpType> loyaltyLookUpTypes = new ArrayList<>();
        Set<String> loyaltyLookUpTypesStringSet = PrefHelper.getStringSet2("loyalty_lookup_types", null);

        if (loyaltyLookUpTypesStringSet != null) {
            for (String s : loyaltyLookUpTypesStringSet) {
                loyaltyLookUpTypes.add(LoyaltyLookUpType.valueOf(s));
            }
        }

        return loyaltyLookUpTypes;
    }

    /**
     * Fills the customer id and the account and location fields from AppSettings. The cart's
     * transaction is attached only when the cart is non-null, its provider is LoyaltySwitch, and
     * the source equals CheckoutMainActivity.TAG.
     */
    public static LoyaltyDto createLoyaltyDto(String loyaltyId, String source, Cart cart) {
        LoyaltyDto loyaltyDto = new LoyaltyDto();
        loyaltyDto.setCustomerLoyaltyId(loyaltyId);
        loyaltyDto.setLocationId(AppSettings.getAccountLocationId());
        loyaltyDto.setLocationName(AppSettings.getLocationName());
        loyaltyDto.setAccountId(AppSettings.getAccountId());
        loyaltyDto.setAccountName(AppSettings.getAccountName());

        // Hooray for special cases.
        if (cart != null && LoyaltyHelper.getProviderType(cart) == LoyaltyProviderType.LoyaltySwitch && CheckoutMainActivity.TAG.equals(source)) {
            loyaltyDto.setTransaction(TxRequestHelper.buildTransactionDto(cart));
        }

        return loyaltyDto;
    }

    /**
     * Sets the same fields as the three-argument form but attaches the cart's transaction
     * unconditionally, whatever the provider or caller.
     */
    public static LoyaltyDto createLoyaltyDto(String loyaltyId, Cart cart) {
        LoyaltyDto loyaltyDto = new LoyaltyDto();
        loyaltyDto.setCustomerLoyaltyId(loyaltyId);
        loyaltyDto.setLocationId(AppSettings.getAccountLocationId());
        loyaltyDto.setLocationName(AppSettings.getLocationName());
        loyaltyDto.setAccountId(AppSettings.getAccountId());
        loyaltyDto.setAccountName(AppSettings.getAccountName());
        loyaltyDto.setTransaction(TxRequestHelper.buildTransactionDto(cart));
        return loyaltyDto;
    }

    /**
     * Treats any customer id containing an '@' as an email address.
     */
    public static boolean isEmail(String customerId) {
        return customerId.contains("@");
    }

    /**
     * Only the length is checked: any 10-character id counts, digits or not, while a number
     * written with separators does not.
     */
    public static boolean isPhoneNumber(String customerId) {
        return customerId.length() == 10;
    }

    /**
     * Returns a fresh as-you-type formatter for the device's default region on each call.
     */
    public static AsYouTypeFormatter getPhoneNumberFormatter() {
        return PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault()
                                                             .getCountry());
    }

    /**
     * For Loyalty, earned is a decimal string from the cart's metadata, and its money value is
     * points times getPointValue; for example, "40" at 0.05 gives 2.00 before formatting. A null
     * or non-numeric earned string makes new BigDecimal throw. Other providers are logged and
     * audited with not-available values.
     */
    public static void auditCreditedLoyalty(Context context, Cart cart) {
        String earnedPoints = context.getString(R.string.not_available);
        String earnedReward = context.getString(R.string.not_available);

        switch (getProviderType(cart)) {
            case Loyalty:
                earnedPoints = cart.getTransactionMetaData().getLoyaltyMetaData().getEarned();
                earnedReward = CurrencyFormatter.format(true, LoyaltyHelper.getPointValue(cart).multiply(new BigDecimal(earnedPoints)));
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "auditCreditedLoyalty - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the points/value of your reward, but he's still watching...");
                break;
        }

        AuditMessages.logLoyaltyCredit(TAG, cart.getTransactionCustomerLoyaltyId(), earnedPoints, earnedReward, cart);
    }

    /**
     * Runs only for a cart holding a loyalty reward. For Loyalty, the metadata's added value is
     * logged as the balance, and the first reward's amount is negated, so a discount stored as
     * -5.00 logs as 5.00. The entry is written through the credit audit message.
     */
    public static void auditAddedLoyalty(Context context, Cart nullSafeCart) {
        if (nullSafeCart.hasLoyaltyReward()) {
            String postSalePointBalance = context.getString(R.string.not_available);
            String addedReward = context.getString(R.string.not_available);

            switch (getProviderType(nullSafeCart)) {
                case Loyalty:
                    postSalePointBalance = nullSafeCart.getTransactionMetaData().getLoyaltyMetaData().getAdded();
                    addedReward = CurrencyFormatter.format(true, nullSafeCart.getLoyaltyRewards().get(0).getAmount().negate());
                    break;
                default:
                    PosLogger.logConfigWithTag(TAG, "auditCreditedLoyalty - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the points/value of your reward, but he's still watching...");
                    break;
            }

            AuditMessages.logLoyaltyCredit(TAG, nullSafeCart.getTransactionCustomerLoyaltyId(), postSalePointBalance, addedReward, nullSafeCart);
        } else {
            PosLogger.logConfigWithTag(TAG, "auditAddedLoyalty : No loyalty rewards redemptions reverted, skipping audit");
        }
    }

    /**
     * LoyaltySwitch logs only the first reward's negated amount. Loyalty also logs the metadata's
     * redeemed points with the sign flipped, so "25" becomes "-25", and toPlainString keeps the
     * result out of exponent notation.
     */
    public static void auditDebitedLoyalty(Context context, Cart nullSafeCart) {
        if (nullSafeCart.hasLoyaltyReward()) {
            String postSalePointBalance = context.getString(R.string.not_available);
            String redeemedReward = context.getString(R.string.not_available);

            switch (getProviderType(nullSafeCart)) {
                case LoyaltySwitch:
                    redeemedReward = CurrencyFormatter.format(true, nullSafeCart.getLoyaltyRewards().get(0).getAmount().negate());
                    break;
                case Loyalty:
                    postSalePointBalance = nullSafeCart.getTransactionMetaData().getLoyaltyMetaData().getRedeemed();
                    postSalePointBalance = new BigDecimal(postSalePointBalance).negate().toPlainString();
                    redeemedReward = CurrencyFormatter.format(true, nullSafeCart.getLoyaltyRewards().get(0).getAmount().negate());
                    break;
                default:
                    PosLogger.logConfigWithTag(TAG, "auditDebitedLoyalty - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the points/value of your reward, but he's still watching...");
                    break;
            }

            AuditMessages.logLoyaltyDebit(TAG, nullSafeCart.getTransactionCustomerLoyaltyId(), postSalePointBalance, redeemedReward, nullSafeCart);
        } else {
            PosLogger.logConfigWithTag(TAG, "auditDebitedLoyalty : No loyalty rewards redeemed, skipping audit");
        }
    }

    /**
     * Runs whether or not the cart holds a reward. For Loyalty, the deducted value is
     * sign-flipped, and the logged amount is overageAmount times that flipped number; for example,
     * an overage of 0.05 and deducted "20" give -1.00 before formatting.
     */
    public static void auditDeductedLoyalty(Context context, Cart nullSafeCart, BigDecimal overageAmount) {
        String postSaleBalance = context.getString(R.string.not_available);
        String deductedReward = context.getString(R.string.not_available);

        switch (getProviderType(nullSafeCart)) {
            case Loyalty:
                postSaleBalance = nullSafeCart.getTransactionMetaData().getLoyaltyMetaData().getDeducted();
                postSaleBalance = new BigDecimal(postSaleBalance).negate().toPlainString();
                deductedReward = CurrencyFormatter.format(true, overageAmount.multiply(new BigDecimal(postSaleBalance)));
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "auditDebitedLoyalty - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the points/value of your reward, but he's still watching...");
                break;
        }

        AuditMessages.logLoyaltyDebit(TAG, nullSafeCart.getTransactionCustomerLoyaltyId(), postSaleBalance, deductedReward, nullSafeCart);

    }

    /**
     * The cart argument only selects the provider type; the entry is logged against
     * PrimaryCartManager's primary cart. The reward value comes from the RewardDto and, for
     * Loyalty, the balance comes from the LoyaltyDto.
     */
    public static void auditAppliedReward(Context context, RewardDto appliedReward, LoyaltyDto loyaltyDto, Cart cart) {
        String prePostSaleBalance = context.getString(R.string.not_available);
        String redeemedReward = context.getString(R.string.not_available);

        switch (getProviderType(cart)) {
            case LoyaltySwitch:
                redeemedReward = CurrencyFormatter.format(true, appliedReward.getValue());
                break;
            case Loyalty:
                prePostSaleBalance = loyaltyDto.getLoyaltyBalance();
                redeemedReward = CurrencyFormatter.format(true, appliedReward.getValue());
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "auditAppliedReward - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the points/value of your reward, but he's still watching...");
                break;
        }

        AuditMessages.logLoyaltyDiscountAdded(TAG, loyaltyDto.getCustomerLoyaltyId(), prePostSaleBalance, redeemedReward, PrimaryCartManager.getPrimaryCart());
    }

    /**
     * Writes one removal entry per loyalty reward. For Loyalty, the refunded points are the
     * positive reward value divided by the point value, rounded half-up to one decimal place and
     * stripped of trailing zeros; for example, 2.00 at 0.05 gives 40.0 and then "40".
     */
    public static void auditRewardRemoval(Context context, Cart nullSafeCart) {
        List<CartDiscount> loyaltyRewards = nullSafeCart.getLoyaltyRewards();

        if (loyaltyRewards.size() > 0) {
            for (CartDiscount discount : loyaltyRewards) {
                String pointsRefunded = context.getString(R.string.not_available);
                String valueOfPointsRefunded = context.getString(R.string.not_available);
                BigDecimal refundedRewardValue = discount.getAmount().negate();

                switch (LoyaltyHelper.getProviderType(nullSafeCart)) {
                    case Loyalty:
                        pointsRefunded = refundedRewardValue.divide(LoyaltyHelper.getPointValue(nullSafeCart), 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        valueOfPointsRefunded = CurrencyFormatter.format(true, refundedRewardValue);
                        break;
                    case LoyaltySwitch:
                        valueOfPointsRefunded = CurrencyFormatter.format(true, refundedRewardValue);
                        break;
                    default:
                        PosLogger.logConfigWithTag(TAG, "auditRewardRemovalIfNecessary - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the points/value of your reward, but he's still watching...");
                        break;
                }

                AuditMessages.logLoyaltyDiscountRemoved(TAG, nullSafeCart.getTransactionCustomerLoyaltyId(), pointsRefunded, valueOfPointsRefunded, nullSafeCart);
            }
        }
    }

    /**
     * Builds the list of payment kinds whose loyalty step failed. With a reward, a zero total
     * gives credit for a refund and debit for a sale, and a non-zero total gives both. Without a
     * reward, a refund below zero gives debit, a sale above zero gives credit, and any other case
     * leaves the text empty. Unhandled providers are audited with empty text.
     */
    public static void auditLoyaltyFailure(Context context, Cart cart) {
        String paymentTypeCredit = context.getString(R.string.payment_method_credit_short);
        String paymentTypeDebit = context.getString(R.string.payment_method_debit_short);
        StringBuilder typeOfLoyaltyFailure = new StringBuilder();

        switch (getProviderType(cart)) {
            case LoyaltySwitch:
            case Loyalty:
                if (cart.hasLoyaltyReward()) {
                    // compareTo is used rather than equals so that totals such as 0 and 0.00 both
                    // count as zero.
                    if (cart.getGrandTotal().compareTo(BigDecimal.ZERO) == 0) {
                        if (cart.isRefundTransaction()) {
                            typeOfLoyaltyFailure.append(paymentTypeCredit);
                        } else {
                            typeOfLoyaltyFailure.append(paymentTypeDebit);
                        }
                    } else {
                        typeOfLoyaltyFailure.append(paymentTypeCredit);
                        typeOfLoyaltyFailure.append(", ");
                        typeOfLoyaltyFailure.append(paymentTypeDebit);
                    }
                } else {
                    if (cart.isRefundTransaction()) {
                        if (cart.getGrandTotal().compareTo(BigDecimal.ZERO) < 0) {
                            typeOfLoyaltyFailure.append(paymentTypeDebit);
                        }
                    } else if (cart.getGrandTotal().compareTo(BigDecimal.ZERO) > 0) {
                        typeOfLoyaltyFailure.append(paymentTypeCredit);
                    }
                }
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "auditLoyaltyFailure - Uh oh, unhandled Provider Type.  Big Brother will not receive information about the apply failure, but he's still watching...");
                break;
        }

        AuditMessages.logLoyaltyFailure(TAG, cart.getTransactionCustomerLoyaltyId(), typeOfLoyaltyFailure.toString(), cart);
    }

    /**
     * LoyaltySwitch clears discounts and all loyalty metadata, but only for the CheckoutFlowUnwind
     * action. Loyalty and PassMarket clear discounts and blank the metadata fields, but only when
     * no action is given. In every other case nothing changes.
     */
    public static void removeLoyaltyDiscountsAndMetaData(Context activityContextWrapper, Cart cart, LoyaltyAction loyaltyAction) {
        boolean doDiscountRemoval = false;
        boolean doMetaDataRemoval = false;

        switch (getProviderType(cart)) {
            case LoyaltySwitch:
                if (loyaltyAction != null && loyaltyAction == LoyaltyAction.CheckoutFlowUnwind) {
                    doDiscountRemoval = true;
                }
                break;
            case Loyalty:
            case PassMarket:
                if (loyaltyAction == null) {
                    doDiscountRemoval = true;
                    doMetaDataRemoval = true;
                }
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "removeLoyaltyDiscountsAndAssociatedMetaData : This is only necessary for one provider, you're not important enough. Sorry.");
                break;
        }

        if (doDiscountRemoval) {
            // Auditing must run first, because it reads the rewards that removeLoyaltyDiscounts
            // drops at the end.
            LoyaltyHelper.auditRewardRemoval(activityContextWrapper, cart);

            TransactionMetaDataDto transactionMetaData = cart.getTransactionMetaData();
            // Pass-through metadata is cleared on both provider paths.
            transactionMetaData.setPassThruLoyaltyMetaData(null);

            if (doMetaDataRemoval) {
                // Blanks the listed fields in place rather than dropping the object, so the cart
                // keeps a metadata object and any fields not listed here.
                LoyaltyMetaDataDto loyaltyMetaData = transactionMetaData.getLoyaltyMetaData();

                if (loyaltyMetaData != null) {
                    loyaltyMetaData.setPromoMessage(null);
                    loyaltyMetaData.setOpeningBalance(null);
                    loyaltyMetaData.setEarned(null);
                    loyaltyMetaData.setRedeemed(null);
                    loyaltyMetaData.setAdded(null);
                    loyaltyMetaData.setDeducted(null);
                    loyaltyMetaData.setClosingBalance(null);
                    loyaltyMetaData.setPointValue(null);
                }

                transactionMetaData.setLoyaltyMetaData(loyaltyMetaData);
            } else {
                // On the LoyaltySwitch path, the loyalty metadata object is removed entirely.
                transactionMetaData.setLoyaltyMetaData(null);
            }

            // The metadata is written back to the cart before its loyalty discounts are removed.
            cart.setTransactionMetaData(transactionMetaData);
            cart.removeLoyaltyDiscounts();
        }
    }
}
