/*
 * Names the three kinds of ProPay account the host can distinguish.
 */
package com.norvivan.payments.host.propay.enums;

public enum ProPayAccountType {

    SalesRep,
    Merchant,
    Commissions;
}
