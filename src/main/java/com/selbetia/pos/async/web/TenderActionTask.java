/*
 * Runs one payment operation for a tender against a gateway in the background and returns the
 * gateway reply wrapped in a Response. The constructor fixes the tender id, operation, gateway and
 * delay. doInBackground waits for the delay, then makes the single ApiClient gateway call matching
 * the operation.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;

public class TenderActionTask extends WebServiceTask<Void, Void, Response<GatewayDto>>
{
    private String tenderId;
    private TenderAction action;
    private GatewayDto gateway;
    /**
     * Value handed to the base class sleep ahead of the gateway request.
     */
    private long delay;

    public TenderActionTask(FragmentActivity fragment, String tenderId, TenderAction action, GatewayDto gateway, long delay)
    {
        super(fragment);
        this.tenderId = tenderId;
        this.action = action;
        this.gateway = gateway;
        this.delay = delay;
    }

    @Override
    protected Response<GatewayDto> doInBackground(Void... params)
    {
        sleep(delay);
        Response<GatewayDto> response;
        // A null action throws NullPointerException from this enum switch. Every listed case sends
        // the same three values: auth token, tender id and gateway.
        switch (action)
        {
            case Sale:
                response = new Response<GatewayDto>(waitForDto(ApiClient.gatewaySale(getAuthToken(), tenderId, gateway)));
                break;
            case Auth:
                response = new Response<GatewayDto>(waitForDto(ApiClient.gatewayAuth(getAuthToken(), tenderId, gateway)));
                break;
            case Capture:
                response = new Response<GatewayDto>(waitForDto(ApiClient.gatewayCapture(getAuthToken(), tenderId, gateway)));
                break;
            // Void here is the TenderAction constant, not java.lang.Void; it maps to
            // ApiClient.gatewayVoid.
            case Void:
                response = new Response<GatewayDto>(waitForDto(ApiClient.gatewayVoid(getAuthToken(), tenderId, gateway)));
                break;
            case Refund:
                response = new Response<GatewayDto>(waitForDto(ApiClient.gatewayRefund(getAuthToken(), tenderId, gateway)));
                break;
            default:
                // Reached by any TenderAction constant without a case above. The exception escapes
                // doInBackground, so no Response is built.
                throw new IllegalArgumentException("Invalid GatewayAction");
        }

        return response;
    }
}
