/*
 * Requests gift card balance data for one gateway id in the background and returns the gateway
 * reply wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;

public class GatewayFetchTask extends WebServiceTask<Void, Void, Response<GatewayDto>>
{
    private String gatewayId;

    public GatewayFetchTask(FragmentActivity fragment, String gatewayId)
    {
        super(fragment);
        this.gatewayId = gatewayId;
    }

    @Override
    protected Response<GatewayDto> doInBackground(Void... params)
    {
        // The current auth token and the stored id go to ApiClient.getGiftCardBalance, and the
        // result passes through waitForDto before wrapping.
        return new Response<GatewayDto>(waitForDto(ApiClient.getGiftCardBalance(getAuthToken(), gatewayId)));
    }
}
