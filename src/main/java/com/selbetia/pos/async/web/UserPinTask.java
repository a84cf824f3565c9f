/*
 * Updates the PIN for the user whose id is given, sending the PIN DTO with the stored auth token.
 * The response passes through waitForDto before being wrapped.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserPinDto;

public class UserPinTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>> {
	private UserPinDto pinDto;
	private int userId;
	
	public UserPinTask(android.support.v4.app.FragmentActivity parent, UserPinDto pinDto, int userId) {
		super(parent);
		
		this.pinDto = pinDto;
		this.userId = userId;
	}

	@Override
	protected Response<StatusResponseDto> doInBackground(Void... params) {
		// The target user comes from userId, not from the PIN DTO.
		return new Response<>(waitForDto(ApiClient.updateUserPin(getAuthToken(), pinDto, userId)));
	}
}
