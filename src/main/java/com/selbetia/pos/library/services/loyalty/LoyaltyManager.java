/*
 * Declares a loyalty manager that initialize sets up with a Context, card track data and a
 * LoyaltyCallback, and that then exposes a session id, customer, selected rewards, state and an
 * active flag. Account calls take track data, an auth token or a customer phone together with a
 * LoyaltyDto, and return a Response wrapping a LoyaltyDto. Lifecycle calls reset, pause, resume,
 * stop and end act on the manager as a whole. syncSession, the setters, applyPoints and reward
 * selection change its contents.
 */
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

public interface LoyaltyManager {

	List<LoyaltyProviderType> getProviderTypes();
	void startLogin(Activity activity);
	void initialize(Context context, String trackData, LoyaltyCallback callback);

	/**
	 * Unlike the account calls below, this returns a legacy status object directly instead of a
	 * Response.
	 */
	LegacyLoyaltyConsumerStatusResponse getLegacyLoyaltyConsumerStatus(String trackData);
	Response<LoyaltyDto> registerConsumer(String trackData, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> updateLoyalty(String trackData, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> changeLoyaltyType(String authToken, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> fetchLoyalty(String authToken, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> queryLoyalty(String authToken, LoyaltyDto loyaltyDto);

	Response<LoyaltyDto> linkAccount(String customerPhoneOrNull, LoyaltyDto loyaltyDto);
	Response<LoyaltyDto> unlinkAccount(String customerPhoneOrNull, LoyaltyDto loyaltyDto);

	void reset();
	void pause();
	void resume();
	void stop();
	void end();
	void clearCard(String trackData);

	String getSessionId();
	LegacyLoyaltyCustomer getCustomer();
	Set<LegacyLoyaltyReward> getSelectedRewards();
	LoyaltyState getState();
	boolean isActive();

	void syncSession(String trackData, LegacyLoyaltyCustomer customer, Set<LegacyLoyaltyReward> rewards, boolean isScanned);
	void setOfflineMode(boolean offline);
	void setAutoRedeem(boolean autoRedeem);
	void setAuthToken(String authToken);
	void applyPoints(String loyaltyNumber, BigDecimal points);

	/**
	 * Selection and deselection both take whole sets of LegacyLoyaltyReward, the same element type
	 * as the Set returned by getSelectedRewards.
	 */
	void selectRewards(Set<LegacyLoyaltyReward> rewards);
	void deselectRewards(Set<LegacyLoyaltyReward> rewards);

}
