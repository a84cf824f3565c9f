/*
 * Maps numeric transfer type keys to enum constants.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TransferType {
    CashIn(100000),
    CashOut(100001),
    SafeDrop(100002),
    PaidTips(100003);

    public int key;

    private TransferType(int key){
        this.key = key;
    }

    /**
     * Checks each constant's key in turn, so 100003 returns PaidTips and any unmatched value
     * returns null.
     */
    public static TransferType fromKey(int key){
        for(TransferType transferType : TransferType.values()){
            if(transferType.key == key){
                return transferType;
            }
        }
        return null;
    }
}
