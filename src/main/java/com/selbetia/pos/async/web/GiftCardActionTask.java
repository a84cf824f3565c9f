/*
 * Runs one gift card operation against a gateway in the background and returns the gateway reply
 * wrapped in a Response. The constructor fixes the card, operation, gateway and delay.
 * doInBackground first waits for the delay, then makes the single ApiClient call that matches the
 * operation.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.constants.enums.GiftCardItemAction;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;

public class GiftCardActionTask extends WebServiceTask<Void, Void, Response<GatewayDto>>
{
    private String cardNumber;
    private GiftCardItemAction action;
    private GatewayDto gateway;
    /**
     * Value handed to the base class sleep before the gateway request is made.
     */
    private long delay;

    public GiftCardActionTask(FragmentActivity fragment, String cardNumber, GiftCardItemAction action, GatewayDto gateway, long delay)
    {
        super(fragment);
        this.cardNumber = cardNumber;
        this.action = action;
        this.gateway = gateway;
        this.delay = delay;
    }

    @Override
    protected Response<GatewayDto> doInBackground(Void... params)
    {
        sleep(delay);
        Response<GatewayDto> response;
        // A null action makes this enum switch throw NullPointerException before any case runs.
        // Each listed case makes exactly one ApiClient call with the current auth token.
        switch (action)
        {
            case Activate:
                response = new Response<GatewayDto>(waitForDto(ApiClient.giftCardActivate(getAuthToken(), cardNumber, gateway)));
                break;
            case Deactivate:
                response = new Response<GatewayDto>(waitForDto(ApiClient.giftCardDeactivate(getAuthToken(), cardNumber, gateway)));
                break;
            case Reload:
                response = new Response<GatewayDto>(waitForDto(ApiClient.giftCardReload(getAuthToken(), cardNumber, gateway)));
                break;
            case Unload:
                response = new Response<GatewayDto>(waitForDto(ApiClient.giftCardUnload(getAuthToken(), cardNumber, gateway)));
                break;
            // Replace is the only case that sends no cardNumber; only the token and the gateway
            // object reach the server here.
            case Replace:
                response = new Response<GatewayDto>(waitForDto(ApiClient.giftCardReplace(getAuthToken(), gateway)));
                break;
            default:
                // Reached by any GiftCardItemAction constant not listed above. The exception
                // leaves doInBackground, so no Response is produced.
                throw new IllegalArgumentException("Invalid GiftCardItemAction");
        }

        return response;
    }
}
