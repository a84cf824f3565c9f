package com.selbetia.pos.async.web;

import android.text.TextUtils;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.expand.ExpandUserParams;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenResponseDto;

/**
 * The task used to request an authentication token.
 */
public class AuthTokenTask extends WebServiceTask<Void, Void, Response<AuthTokenResponseDto>> {
	private int accountId;
	private String username;
	private String password;

	private int accountLocationId;
	private String accountToken;
	
	private boolean accountMode;
	
	/**
	 * Creates a new AuthTokenTask instance.
	 * @param parent The object from which the task is being executed
	 * @param accountId The identifier of the account being authenticated
	 * @param username The user name
	 * @param password The password associated with the user
	 */
	public AuthTokenTask(android.support.v4.app.FragmentActivity parent, int accountId, String username,
			String password) {
		super(parent);
		
		this.accountId = accountId;
		this.username = username;
		this.password = password;
		
		accountMode = false;
	}
	
	/**
	 * Creates a new AuthTokenTask instance for an account token
	 * @param parent The object from which the task is being executed
	 * @param accountToken The account token
	 * @param accountId The account identifier
	 * @param locationId The account location identifier
	 */
	public AuthTokenTask(android.support.v4.app.FragmentActivity parent, String accountToken, int accountId, int locationId) {
		super(parent);
		
		this.accountToken = accountToken;
		this.accountId = accountId;
		this.accountLocationId = locationId;
		
		accountMode = true;
	}

	@Override
	protected Response<AuthTokenResponseDto> doInBackground(Void... params) {
		AuthTokenRequestDto request = new AuthTokenRequestDto();
		
		if(accountMode) {
			request.setAccountId(accountId);
			request.setAccountLocationId(accountLocationId);
		} else {
			// With configuration missing, the caller's account id is used; otherwise stored
			// account and location ids take precedence over the constructor value.
			if(AuthSettings.isConfigMissing()) {
				request.setAccountId(accountId);
			} else {
				request.setAccountId(AppSettings.getAccountId());
				request.setAccountLocationId(AppSettings.getAccountLocationId());
			}

			request.setUsername(username);
			request.setPassword(password);
		}
		
		// Both modes send the device identity and the current token for migration, which may be
		// the previous session's token.
		request.setDeviceIdentifier(app.getDeviceIdentifier());
		request.setDeviceDescription(app.getDeviceInfo());
		request.setMigrateToken(AuthSettings.getAuthToken());
		
		ExpandUserParams expand = new ExpandUserParams();
		// The user and agency are expanded because onPostExecute requires both to be present
		// before saving anything.
		expand.setUser(true);
		expand.setAgency(true);
		
		// Account mode refreshes through the account token; user mode creates a token from
		// credentials.
		return accountMode
				? new Response<>(waitForDto(ApiClient.updateAuthToken(accountToken, request, expand)))
				: new Response<>(waitForDto(ApiClient.createAuthToken(request, expand, AuthSettings.isConfigMissing())));
	}
	
	@Override
	protected void onPostExecute(Response<AuthTokenResponseDto> result) {
		// Nothing is saved unless the token id, user and agency are all present, so a partial
		// reply leaves earlier settings untouched.
		if(result.isSuccessful()
				&& !TextUtils.isEmpty(result.getDto().getId())
				&& result.getDto().getUser() != null
				&& result.getDto().getAgency() != null) {
			
			// save the auth token
			AuthSettings.setAuthToken(result.getDto().getId());

			// A null header map keeps the previous headers; an empty map clears the stored copy
			// but is still passed to the client.
			if(result.getDto().getServerProvidedApiHeaders() != null) {
				if(result.getDto().getServerProvidedApiHeaders().size() > 0) {
					PrefHelper.setString(
						"server_provided_api_headers",
						GsonHelper.toJsonMap(result.getDto().getServerProvidedApiHeaders()));
				} else {
					PrefHelper.remove("server_provided_api_headers");
				}

				ApiClient.setExtraHeaders(result.getDto().getServerProvidedApiHeaders());
			}

			// save the agency information
			PrefHelper.setInt("agency_id", result.getDto().getAgency().getAgencyId());
			PrefHelper.setString("cardholder_agreement", result.getDto().getAgency().getCardholderAgreement());
			PrefHelper.setString("agency_name", result.getDto().getAgency().getAgencyName());
			
			// save the user information
			UserHelper.setUserId(result.getDto().getUserId());
			UserHelper.setUsername(result.getDto().getUser().getUserName());
			UserHelper.setDisplayName(result.getDto().getUser().getFirstName(), result.getDto().getUser().getLastName());

			// Reads back from UserHelper so the audit log uses the values just stored.
			AuditLogger.setUserInfo(UserHelper.getUserId(), UserHelper.getUsername());
		}
	}
}
