/*
 * Sends a register update request for the given account with the stored auth token. The response
 * DTO, possibly null, passes through waitForDto before being wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterUpdateRequestDto;

public class RegisterUpdateTask extends WebServiceTask<Void, Void, Response<RegisterResponseDto>> {
	private int accountId;
	private RegisterUpdateRequestDto updateRequest;
	
	public RegisterUpdateTask(android.support.v4.app.FragmentActivity parent, int accountId, RegisterUpdateRequestDto updateRequest) {
		super(parent);
		this.accountId = accountId;
		this.updateRequest = updateRequest;
	}

	@Override
	protected Response<RegisterResponseDto> doInBackground(Void... params) {
		// A null DTO here is broadcast as a lost connection by waitForDto.
		return new Response<>(waitForDto(ApiClient.updateRegister(getAuthToken(), accountId, updateRequest)));
	}
}
