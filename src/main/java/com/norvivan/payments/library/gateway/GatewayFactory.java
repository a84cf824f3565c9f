/*
 * Builds a RequestSender from a GatewayConfiguration and a ResponseListener, and reports which
 * gateway types and terminal models it supports.
 */
package com.norvivan.payments.library.gateway;

import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.domain.GatewayConfiguration;
import com.norvivan.payments.library.error.GatewayException;
import com.norvivan.payments.library.gateway.type.GatewayType;

public interface GatewayFactory {
    /**
     * Failure to build the sender is reported as the checked GatewayException.
     */
    RequestSender create(GatewayConfiguration configuration, ResponseListener responseListener) throws GatewayException;

    GatewayType[] getSupportedGateways();

    TerminalModel[] getSupportedTerminals();
}
