/*
 * Five outcome categories for a transit code, from approval to denial.
 */
package com.norvivan.payments.host.transit.enums;

public enum TransitCodeType {
    Approval,
    PartialApproval,
    Unknown,
    ConnectionError,
    Denial;
}
