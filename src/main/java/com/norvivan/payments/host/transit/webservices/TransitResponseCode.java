package com.norvivan.payments.host.transit.webservices;

import org.simpleframework.xml.Text;

/**
 * The response code of a TransIT response, such as "A0000". Codes starting with 'A' are approvals.
 */
public class TransitResponseCode {

    @Text(required = false)
    protected String value;

    public TransitResponseCode() {
    }

    public TransitResponseCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isApproved() {
        return value != null && value.startsWith("A");
    }

    @Override
    public String toString() {
        return value;
    }
}
