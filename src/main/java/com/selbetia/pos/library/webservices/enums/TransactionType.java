/*
 * Maps numeric transaction type keys, 100000 to 100003, to enum constants.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TransactionType {
    Normal(100000),
    Refund(100001),
    Split(100002),
    OpenRefund(100003);

    public int key;

    private TransactionType(int key){
        this.key = key;
    }

    /**
     * Returns the constant whose key matches, so 100002 gives Split; unmatched keys return null.
     */
    public static TransactionType fromKey(int key){
        for(TransactionType transactionType : TransactionType.values()){
            if(transactionType.key == key){
                return transactionType;
            }
        }
        return null;
    }
}
