/*
 * Sends Google Analytics screen views and events, each stamped with the same three custom
 * dimensions read from AppSettings. One Tracker is created lazily on the first send and kept in a
 * static field. The property it reports to is picked from AppConfig.runMode at that moment, so
 * later runMode changes do not switch it. Every public path runs under the class lock, because
 * sendEvent funnels into the synchronized sendEventWithLabel.
 */
package com.selbetia.pos.receipt;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbetia.pos.AppConfig;
import com.selbetia.pos.MainApplication;
import com.selbetia.pos.constants.AppConstants;

public class AnalyticsTracker {
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	
	/**
	 * Not synchronized itself; the lazy creation relies on its callers holding the class lock.
	 */
	private static Tracker getTracker() {
		if(tracker == null) {
			if(analytics == null) {
				analytics = GoogleAnalytics.getInstance(MainApplication.getInstance());
			}

			// Production run mode picks one property ID and any other mode picks the other.
			if(AppConfig.runMode == AppConstants.Environment.Production) {
				tracker = analytics.newTracker("UA-00000000-6");
			} else {
				tracker = analytics.newTracker("UA-00000000-5");
			}
		}
		return tracker;
	}
	
	public synchronized static void sendScreenView(String screenName) {
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, getUserId())
				.setCustomDimension(2, getStoreId())
				.setCustomDimension(3, getAppVersion())
				.build());
	}
	
	public synchronized static void sendEventWithLabel(String category, String action, String label, long value) {
        getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setCustomDimension(1, getUserId())
				.setCustomDimension(2, getStoreId())
				.setCustomDimension(3, getAppVersion())
				.build());
	}

	public static void sendEvent(String category, String action) {
		sendEventWithLabel(category, action, null, -1);
	}

	private static String getUserId() {
		return String.valueOf(AppSettings.getOrganizationId());
	}

	private static String getAppVersion() {
		return AppSettings.getAgencyName();
	}

	private static String getStoreId() {
		// An empty string, not null, is sent when no account type is set.
		String shopifyId = "";
		if(AppSettings.getAccountType() != null)
			shopifyId = AppSettings.getAccountType().toString();
		return shopifyId;
	}
}
