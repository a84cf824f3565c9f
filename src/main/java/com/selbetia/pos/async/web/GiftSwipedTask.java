/*
 * Looks up the value of a swiped gift card in the background and returns the server's gift
 * response wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.GiftResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;

public class GiftSwipedTask extends WebServiceTask<Void, Void, Response<GiftResponseDto>>
{
    private GiftSwipedRequestDto request;

    public GiftSwipedTask(FragmentActivity fragment, GiftSwipedRequestDto request)
    {
        super(fragment);
        this.request = request;
    }

    @Override
    protected Response<GiftResponseDto> doInBackground(Void... params)
    {
        // Unlike its status siblings, this yields a GiftResponseDto. The auth token and request go
        // to ApiClient.getGiftSwipedValue, and waitForDto sits between the call and the wrapper.
        return new Response<GiftResponseDto>(waitForDto(ApiClient.getGiftSwipedValue(getAuthToken(), request)));
    }
}
