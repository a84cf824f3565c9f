package com.selbetia.pos.async.web;

import android.content.Context;

import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.AccountResponseDto;
import com.selbetia.pos.library.webservices.expand.ExpandAccountDeviceParams;

public class AccountLoader extends android.support.v4.content.AsyncTaskLoader {
	private Response<AccountResponseDto> cachedResult;
	private ExpandAccountDeviceParams request;

	public AccountLoader(Context context, ExpandAccountDeviceParams request) {
		super(context);
		this.request = request;
	}
	
	@Override
	protected void onStartLoading() {
		// if we have a cached result, then deliver it first
		if(cachedResult != null) { deliverResult(cachedResult); }
		
		// start a new load if takeContentChanged() says so or nothing is cached yet
		if(takeContentChanged() || cachedResult == null) { forceLoad(); }
	}
 
	public Response<AccountResponseDto> fetchAccount() {
		return new Response<>(ApiClient.getAccounts(AuthSettings.getAuthToken(), request));
	}

    @Override
    protected void onReset() {
        onStopLoading();
        // The cache is cleared after onStopLoading() so a later start triggers a fresh load.
        cachedResult = null;
    }

	public void deliverResult(Response<AccountResponseDto> result) {
		// A result arriving after isReset() reports true is dropped and not cached.
		if(isReset()) {
			return;
		}
		
		cachedResult = result;
		
		// The result is cached even when isStarted() is false, so it can be delivered on the next start.
		if(isStarted()) { super.deliverResult(cachedResult); }
	}

	@Override
	public Object loadInBackground() {
		return fetchAccount();
	}

	@Override
	public void deliverResult(Object data) {
		deliverResult((Response<AccountResponseDto>)data);
	}
}
