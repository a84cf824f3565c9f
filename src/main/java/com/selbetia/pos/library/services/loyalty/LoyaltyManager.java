package com.selbetia.pos.library.services.loyalty;

import android.app.Activity;
import android.content.Context;

import com.selbetia.pos.library.constants.enums.LoyaltyState;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyConsumerStatusResponse;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyCustomer;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * Loyalty integration holding the current card, customer, rewards and state between calls.
 */
public interface LoyaltyManager {

	List<LoyaltyProviderType> getProviderTypes();
	void launchLogin(Activity activity);
	void authenticate(Context context, String trackData, LoyaltyCallback callback);

	LegacyLoyaltyConsumerStatusResponse getConsumerStatus(String trackData);
	Response<LoyaltyDto> registerConsumer(String trackData, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> updateConsumer(String trackData, LoyaltyDto loyaltyDto);

	/**
	 * The phone number may be null, as the parameter name says.
	 */
	Response<LoyaltyDto> linkAccount(String customerPhoneOrNull, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> unlinkAccount(String customerPhoneOrNull, LoyaltyDto loyaltyDto);

	void refresh();
	void pause();
	void resume();
	void cancel();
	void clearCard(String trackData);

	String getCardNumber();
	LegacyLoyaltyCustomer getCustomer();
	Set<LegacyLoyaltyReward> getRewards();
	LoyaltyState getState();
	boolean isActive();

	/**
	 * Stores the customer and rewards for the card; isScanned marks whether the card was scanned.
	 */
	void saveCustomer(String trackData, LegacyLoyaltyCustomer customer, Set<LegacyLoyaltyReward> rewards, boolean isScanned);
	/**
	 * Switches the manager in or out of offline mode.
	 */
	void setOfflineMode(boolean offline);
	void addPoints(String loyaltyNumber, BigDecimal points);

	void applyRewards(Set<LegacyLoyaltyReward> rewards);
	void clearRewards(Set<LegacyLoyaltyReward> rewards);

}
