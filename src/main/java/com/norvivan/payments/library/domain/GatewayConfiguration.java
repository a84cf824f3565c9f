/*
 * Pairs a gateway type with a string-to-string map of credentials whose keys are not fixed here.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.gateway.type.GatewayType;
import java.util.Map;

/**
 * Which payment gateway to use and the credentials to reach it.
 */
public class GatewayConfiguration {

    private GatewayType gatewayType;
    /**
     * The map is kept as passed, not copied, so later changes by the caller are seen here, and a
     * null map stays null.
     */
    private Map<String, String> credentials;

    public GatewayType getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(GatewayType gatewayType) {
        this.gatewayType = gatewayType;
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }

    public void setCredentials(Map<String, String> credentials) {
        this.credentials = credentials;
    }

    /**
     * Credentials are left out so they never reach a log.
     */
    @Override
    public String toString() {
        return "GatewayConfiguration{gatewayType=" + gatewayType + "}";
    }

}
