/*
 * Gives a yes-or-no answer as exactly two constants, Y and N.
 */
package com.norvivan.payments.host.transit.webservices.generated;

/**
 * Whether TransIT should return a card token with the response.
 */
public enum TransitTokenRequiredType {

    Y,
    N

}
