/*
 * Sends a password update that does not require a signed-in user. No auth token is passed, unlike
 * the other tasks here, so it works before an auth token exists.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserUpdatePasswordNotAuthedRequestDto;

public class UpdatePasswordTask extends WebServiceTask<Void, Void, Response<UserResponseDto>> {
	private UserUpdatePasswordNotAuthedRequestDto passwordRequest;
	
	public UpdatePasswordTask(android.support.v4.app.FragmentActivity parent, UserUpdatePasswordNotAuthedRequestDto passwordRequest) {
		super(parent);
		
		this.passwordRequest = passwordRequest;
	}

	@Override
	protected Response<UserResponseDto> doInBackground(Void... params) {
		// The DTO still passes through waitForDto, so the expiry header and connection status are
		// recorded even without a token.
		return new Response<>(waitForDto(ApiClient.updatePasswordNotAuthed(passwordRequest)));
	}
}
