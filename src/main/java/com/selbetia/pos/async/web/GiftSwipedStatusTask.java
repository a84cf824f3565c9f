/*
 * Sends a swiped gift card request to the deactivation call in the background and returns the
 * resulting status wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

public class GiftSwipedStatusTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>>
{
    private GiftSwipedRequestDto request;

    public GiftSwipedStatusTask(FragmentActivity fragment, GiftSwipedRequestDto request)
    {
        super(fragment);
        this.request = request;
    }

    @Override
    protected Response<StatusResponseDto> doInBackground(Void... params)
    {
        // This uses ApiClient.deactivateGiftSwiped with the auth token and the stored request, and
        // the result passes through waitForDto before wrapping.
        return new Response<StatusResponseDto>(waitForDto(ApiClient.deactivateGiftSwiped(getAuthToken(), request)));
    }
}
