/*
 * Names the three gateway kinds a GatewayFactory can report through getSupportedGateways.
 */
package com.norvivan.payments.library.gateway.type;

public enum GatewayType {
    MOCK,
    PROPAY,
    TRANSIT
}
