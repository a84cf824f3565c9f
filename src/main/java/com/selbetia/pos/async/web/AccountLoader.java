package com.selbetia.pos.async.web;

import android.content.Context;

import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.AccountResponseDto;
import com.selbetia.pos.library.webservices.expand.ExpandAccountDeviceParams;

public class AccountLoader extends android.support.v4.content.a_2 {
	private Response<AccountResponseDto> cachedResult;
	private ExpandAccountDeviceParams request;

	public AccountLoader(Context context, ExpandAccountDeviceParams request) {
		super(context);
		this.request = request;
	}
	
	@Override
	protected void n() {
		// if we have a cached result, then deliver it first
		if(cachedResult != null) { deliverResult(cachedResult); }
		
		// start a new load if w() says so or nothing is cached yet
		if(w() || cachedResult == null) { p(); }
	}
 
	public Response<AccountResponseDto> fetchAccount() {
		return new Response<>(ApiClient.getAccounts(AuthSettings.getAuthToken(), request));
	}

    @Override
    protected void v() {
        r();
        // The cache is cleared after r() so a later start triggers a fresh load.
        cachedResult = null;
    }

	public void deliverResult(Response<AccountResponseDto> result) {
		// A result arriving after l() reports true is dropped and not cached.
		if(l()) {
			return;
		}
		
		cachedResult = result;
		
		// The result is cached even when j() is false, so it can be delivered on the next start.
		if(j()) { super.b(cachedResult); }
	}

	@Override
	public Object d() {
		return fetchAccount();
	}

	@Override
	public void b(Object data) {
		deliverResult((Response<AccountResponseDto>)data);
	}
}
