package com.selbetia.pos.async.web;

import com.selbetia.pos.async.tasks.SyncQueueHelper;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TermsOfServiceAcceptanceRequestDto;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;
import com.selbetia.pos.terms.UserTosAcceptanceDto;
import com.selbetia.pos.sync.model.SyncPayloadDto;

/**
 * The task used to notify the web site when the user has accepted their Terms of Service agreement
 */
public class AcceptTermsOfServiceTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>> {
	private TermsOfServiceAcceptanceRequestDto acceptanceRequest;
	
	/**
	 * Creates a new AcceptTermsOfServiceTask instance
	 * @param parent The parent object from which the task is executed
	 * @param userId The identifier of the user that accepted
	 * @param termsId The identifier of the Terms of Service object that was agreed to
	 */
	public AcceptTermsOfServiceTask(android.support.v4.app.FragmentActivity parent, int userId, int termsId) {
		super(parent);
		
		acceptanceRequest = new TermsOfServiceAcceptanceRequestDto();
		acceptanceRequest.setUserId(userId);
		acceptanceRequest.setTermsOfServiceId(termsId);
		acceptanceRequest.setRegisterId(AppSettings.getRegisterId());
		acceptanceRequest.setTermsOfServiceAcceptanceVenueTypeId("Register");
	}

	@Override
	protected Response<StatusResponseDto> doInBackground(Void... params) {
		// The call's result is wrapped directly rather than through waitForDto, so no token expiry
		// is stored and no connection status is broadcast for this request.
		Response<StatusResponseDto> result = new Response<>(ApiClient.acceptTermsOfService(getAuthToken(), acceptanceRequest));
		// Local access is refreshed and the acceptance queued for sync only after the server
		// reports success; a failed call changes nothing locally.
		if (result.isSuccessful()) {
			// notify that the user has agreed
			UserHelper.updateAcceptedTosVersion(UserHelper.getUserId(), AppSettings.getTosVersion());
			AppEventBroadcasts.notifyConfigDbUpdated();

			// notify the web service to store this acceptance request on the web site
			UserTosAcceptanceDto synchAcceptance = new UserTosAcceptanceDto();
			// The user id and version come from current settings, not from the constructor
			// arguments, so they reflect whoever is signed in when the task runs.
			synchAcceptance.setUserId(UserHelper.getUserId());
			synchAcceptance.setAcceptedTosVersion(AppSettings.getTosVersion());
			SyncQueueHelper.publishToAccount(new SyncPayloadDto()
					.setActionType(SyncOperation.ClientUpdate)
					.setObjectType(SyncEntityType.UserAcceptedTosVersion)
					.setPriorityType(SyncPriority.Normal)
					.setData(synchAcceptance.toJson()));
		}

		// Runs whether or not the call succeeded, so the result is never handed back before app
		// initialization completes.
		waitForInit();
		return result;
	}
}
