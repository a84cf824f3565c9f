/*
 * Maps numeric transaction status keys to constants, each with a readable label that may differ
 * from its name, such as "Partially Refunded".
 */
package com.selbetia.pos.library.webservices.enums;

public enum TransactionStatusType {
    Pending(100000, "Pending"),
    Completed(100001, "Completed"),
    Refunded(100002, "Refunded"),
    Cancelled(100003, "Cancelled"),
    Failed(100004, "Failed"),
    PartiallyRefunded(100005, "Partially Refunded"),
    Suspended(100006, "Suspended"),
    Resolved(100007, "Resolved"),
    PartiallyFailed(100008, "Partially Failed");

    public int key;
    public String displayName;

    private TransactionStatusType(int key, String displayName){
        this.key = key;
        this.displayName = displayName;
    }

    /**
     * Scans every constant in declaration order, so fromKey(100005) yields PartiallyRefunded,
     * while a key no constant holds returns null.
     */
    public static TransactionStatusType fromKey(int key){
        for(TransactionStatusType statusType : TransactionStatusType.values()){
            if(statusType.key == key){
                return statusType;
            }
        }
        return null;
    }
}
