/*
 * Base class for the web service tasks here. It supplies the stored auth token and waitForDto,
 * which records token expiry and connection state for each response.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.util.Map;

public abstract class WebServiceTask<Tparams, Tprogress, TResult>
		extends PosAsyncTask<Tparams, Tprogress, TResult> {

	public WebServiceTask(android.support.v4.app.FragmentActivity parent) {
		super(parent);
	}

	public String getAuthToken() {
		return AuthSettings.getAuthToken();
	}
	
	/**
	 * Records the token expiry when a DTO arrived and broadcasts connected only for a non-null
	 * DTO. It then polls every 100 ms until app.isEnabled() is true, ignoring interrupts. The DTO,
	 * possibly null, is returned unchanged.
	 */
	protected <T extends BaseDto> T waitForDto(T dto) {
		if(dto != null) {
			storeTokenExpiry(dto.getHttpHeaders());
		}

		AppEventBroadcasts.notifyConnectionStatus(dto != null);
		
		// wait until the app has been initialized before handing the DTO back to the caller
		while(!app.isEnabled()) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException ignored) { }
		}
		
		return dto;
	}

	private void storeTokenExpiry(Map<String, String> headers) {
		if(headers != null) {
			// A response without the Authorization-Token-Expires header passes null to
			// setAuthTokenExpiration.
			AuthSettings.setAuthTokenExpiration(headers.get("Authorization-Token-Expires"));
		}
	}
}
