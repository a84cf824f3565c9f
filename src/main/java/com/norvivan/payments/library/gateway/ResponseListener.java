/*
 * Receives GatewayResponse objects through its single onResponse callback.
 */
package com.norvivan.payments.library.gateway;

import com.norvivan.payments.library.gateway.request.GatewayResponse;

public interface ResponseListener {
    void onResponse(GatewayResponse response);
}
