/*
 * Wraps the loyalty provider returned by LoyaltyHelper.findActiveProvider. The provider wrappers
 * act only when the default provider type is LoyaltyProviderType.SpotOn; for other types they do
 * nothing and return false, LoyaltyState.Unknown or null. The provider is looked up again on each
 * call rather than held. syncCartLoyalty and syncCart push a cart's stored session, customer,
 * selected rewards and an applied-loyalty-discount flag into that provider. The two differ in how
 * empty or missing reward sets are passed, and in what happens when the cart lacks a session.
 */
package com.selbetia.pos.receipt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selbetia.pos.library.constants.enums.LoyaltyState;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyCustomer;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;
import com.selbetia.pos.library.services.loyalty.LoyaltyCallback;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyStateMetaDataDto;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class LoyaltyUtils
{

    public static boolean isSpotOn() {
        // A plain equality check on the default provider type; it does not ask whether the
        // provider is active.
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            return true;
        }
        return false;
    }

    public static String getLoginUrl() {
        String url = null;
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn){
            // Null for other provider types; otherwise the brand portal URL with the login path
            // and the current auth token appended as a query parameter.
            url = AppSettings.getBrandPortalUrl() + "/login-spoton?token=" + AuthSettings.getAuthToken();
        }
        return url;
    }

    public static void startLogin(Activity activity) {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().startLogin(activity);
        }
    }

    public static void initialize(Context context, String customerIdentifier, LoyaltyCallback loyaltyCallback) {
        // TextUtils.isEmpty treats null and "" alike, so either one skips initialization and the
        // callback is not handed to the provider.
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn && !TextUtils.isEmpty(customerIdentifier)) {
            LoyaltyHelper.findActiveProvider().initialize(context, customerIdentifier, loyaltyCallback);
        }
    }

    public static boolean isActive() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            return LoyaltyHelper.findActiveProvider().isActive();
        }
        return false;
    }

    public static LoyaltyState getState() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            return LoyaltyHelper.findActiveProvider().getState();
        }
        // Unknown is the fallback state for every other provider type.
        return LoyaltyState.Unknown;
    }

    public static void stop() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().stop();
        }
    }

    public static void end() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().end();
        }
    }

    public static void pause() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().pause();
        }
    }

    public static void reset() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().reset();
        }
    }

    /**
     * Both cart sync methods funnel here, and rewards may arrive as null or empty depending on
     * which of them built it.
     */
    public static void syncSession(String sessionId, LegacyLoyaltyCustomer customer, Set<LegacyLoyaltyReward> rewards, boolean appliedLoyaltyDiscount) {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().syncSession(sessionId, customer, rewards, appliedLoyaltyDiscount);
        }
    }

    //Returns false when the cart carries no loyalty state to sync
    public static boolean syncCartLoyalty(Cart cart) {
        // Returns before any provider call when the cart, its transaction metadata or the loyalty
        // metadata is null.
        if(cart == null || cart.getTransactionMetaData() == null || cart.getTransactionMetaData().getLoyaltyStateMetaData() == null){
            return false;
        }

        LoyaltyStateMetaDataDto loyaltyStateMetaDataDto = cart.getTransactionMetaData().getLoyaltyStateMetaData();
        boolean appliedLoyaltyDiscount = false;
        // The flag turns true at the first discount whose cart discount is a loyalty reward; each
        // discount entry is expected to carry a non-null getCartDiscount().
        if(cart.getDiscounts() != null) {
            for(CartObject cartObject: cart.getDiscounts()) {
                if(cartObject.getCartDiscount().isLoyaltyReward()) {
                    appliedLoyaltyDiscount = true;
                    break;
                }
            }
        }

        Set<LegacyLoyaltyReward> rewards;
        // A null set stays null and a non-empty set passes through, so the provider sees null for
        // both a missing and an empty selection.
        if(loyaltyStateMetaDataDto.getSelectedRewards() != null && loyaltyStateMetaDataDto.getSelectedRewards().size() == 0){
            //This set is empty, send the value null, rather than an empty set
            rewards = null;
        } else {
            rewards = loyaltyStateMetaDataDto.getSelectedRewards();
        }

        LoyaltyUtils.syncSession(loyaltyStateMetaDataDto.getSessionId(),
                loyaltyStateMetaDataDto.getLoyaltyCustomer(),
                rewards,
                appliedLoyaltyDiscount);

        // True means a sync was attempted, not that the provider accepted it.
        return true;
    }

    public static void syncCart(Cart cart, boolean hasClearedSelectedRewards) {
        // Unlike syncCartLoyalty, a session ID is also required, and any missing piece ends the
        // provider session instead of returning.
        if(cart != null && cart.getTransactionMetaData() != null
                && cart.getTransactionMetaData().getLoyaltyStateMetaData() != null
                && cart.getTransactionMetaData().getLoyaltyStateMetaData().getSessionId() != null) {
            LoyaltyStateMetaDataDto loyaltyStateMetaDataDto = cart.getTransactionMetaData().getLoyaltyStateMetaData();

            boolean appliedLoyaltyDiscount = false;
            if(cart.getDiscounts() != null) {
                for (CartObject cartObject : cart.getDiscounts()) {
                    if (cartObject.getCartDiscount().isLoyaltyReward()) {
                        appliedLoyaltyDiscount = true;
                        break;
                    }
                }
            }

            Set<LegacyLoyaltyReward> rewards;
            // An empty set passes through unchanged here, the reverse of syncCartLoyalty, which
            // turns empty into null; when the flag is false, a null selection stays null.
            if (hasClearedSelectedRewards && loyaltyStateMetaDataDto.getSelectedRewards() == null){
                //Rewards were cleared, send an empty set instead of null
                rewards = new HashSet<>();
            } else {
                rewards = loyaltyStateMetaDataDto.getSelectedRewards();
            }

            LoyaltyUtils.syncSession(loyaltyStateMetaDataDto.getSessionId(),
                    loyaltyStateMetaDataDto.getLoyaltyCustomer(),
                    rewards,
                    appliedLoyaltyDiscount);
        } else {
            // end() itself only acts for the checked provider type.
            LoyaltyUtils.end();
        }
    }

    public static void setAutoRedeem(boolean autoRedeem) {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().setAutoRedeem(autoRedeem);
        }
    }

    public static String getSessionId2() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            return LoyaltyHelper.findActiveProvider().getSessionId();
        }
        return null;
    }

    public static LegacyLoyaltyCustomer getCustomer() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            return LoyaltyHelper.findActiveProvider().getCustomer();
        }
        return null;
    }

    public static Set<LegacyLoyaltyReward> getSelectedRewards() {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            return LoyaltyHelper.findActiveProvider().getSelectedRewards();
        }
        return null;
    }

    public static void selectRewards(Set<LegacyLoyaltyReward> rewards) {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().selectRewards(rewards);
        }
    }

    public static void deselectRewards(Set<LegacyLoyaltyReward> rewards) {
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            LoyaltyHelper.findActiveProvider().deselectRewards(rewards);
        }
    }

    public static boolean applyPoints(String sessionId, BigDecimal totalCartAmount) {
        boolean success = false;
        if(LoyaltyHelper.getDefaultProviderType() == LoyaltyProviderType.SpotOn) {
            // Success is judged by a customer being present after the call, not by anything
            // applyPoints reports, and it is false for other provider types.
            LoyaltyHelper.findActiveProvider().applyPoints(sessionId, totalCartAmount);
            if(LoyaltyUtils.getCustomer() != null) {
                success = true;
            }
        }
        return success;
    }

    public static boolean isDiscountValid(LegacyLoyaltyReward reward) {
        // reward must not be null; both type fields are required for the reward to count as a
        // usable discount.
        if(reward.getDiscountLevelType() != null && reward.getDiscountType() != null) {
            return true;
        }
        return false;
    }

    public static boolean hasMonetaryValue(LegacyLoyaltyReward reward) {
        // Only presence is checked, so a zero monetary value still counts.
        if(reward.getMonetaryValue() != null) {
            return true;
        }
        return false;
    }

    public static boolean hasRedeemableRewards() {
        LegacyLoyaltyCustomer customer = LoyaltyUtils.getCustomer();
        //Customer has no rewards
        if(customer == null || customer.getPointCount() == null || customer.getAvailableRewards() == null || customer.getAvailableRewards().size() == 0){
            return false;
        }

        //Customer has rewards they can use

        for(LegacyLoyaltyReward reward : customer.getAvailableRewards()) {
            // Rewards without a points requirement are skipped; for example, 120 points with
            // rewards needing 150 and 100 returns true on the second reward.
            if(reward.getPointsRequired() != null && reward.getPointsRequired().intValue() <= customer.getPointCount().intValue()) {
                return true;
            }
        }

        //Customer does not have enough points to redeem any specific reward
        return false;
    }


}
