/*
 * A Date subclass adding no state; its constructor takes the current time.
 */
package com.norvivan.payments.host.transit.webservices;

import java.util.Date;

public class TransitTimestampDate
        extends Date {

    public TransitTimestampDate() {
    }

}
