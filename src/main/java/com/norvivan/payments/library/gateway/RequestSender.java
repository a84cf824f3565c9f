/*
 * Sends one GatewayRequest; sendRequest returns nothing to its caller.
 */
package com.norvivan.payments.library.gateway;

import com.norvivan.payments.library.gateway.request.GatewayRequest;

public interface RequestSender {
    void sendRequest(GatewayRequest request);
}
