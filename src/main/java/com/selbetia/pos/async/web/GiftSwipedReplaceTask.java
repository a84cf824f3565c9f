/*
 * Sends a swiped gift card replacement request in the background and returns the server's status
 * wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedReplaceRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

public class GiftSwipedReplaceTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>>
{
    private GiftSwipedReplaceRequestDto request;

    public GiftSwipedReplaceTask(FragmentActivity fragment, GiftSwipedReplaceRequestDto request)
    {
        super(fragment);
        this.request = request;
    }

    @Override
    protected Response<StatusResponseDto> doInBackground(Void... params)
    {
        // The caller's request goes to ApiClient.replaceGiftSwiped along with the current auth
        // token. The result passes through waitForDto before being wrapped.
        return new Response<StatusResponseDto>(waitForDto(ApiClient.replaceGiftSwiped(getAuthToken(), request)));
    }
}
