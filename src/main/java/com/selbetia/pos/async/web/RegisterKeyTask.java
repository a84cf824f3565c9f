/*
 * Posts a register key request for the given account, using the stored auth token. The response
 * passes through waitForDto, which blocks until the app is enabled.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.RegisterKeyRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;

public class RegisterKeyTask extends WebServiceTask<Void, Void, Response<RegisterResponseDto>> {
	private int accountId;
	private RegisterKeyRequestDto keyRequest;
	
	public RegisterKeyTask(android.support.v4.app.FragmentActivity parent, int accountId, RegisterKeyRequestDto keyRequest) {
		super(parent);
		
		this.accountId = accountId;
		this.keyRequest = keyRequest;
	}

	@Override
	protected Response<RegisterResponseDto> doInBackground(Void... params) {
		// The account id travels as a separate argument alongside the key request DTO.
		return new Response<>(waitForDto(ApiClient.postRegisterKey(getAuthToken(), accountId, keyRequest)));
	}
}
