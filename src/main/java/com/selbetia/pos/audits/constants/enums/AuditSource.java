/*
 * Names the three Android clients that can produce an audit, each tied to a numeric key that
 * fromKey resolves.
 */
package com.selbetia.pos.audits.constants.enums;

public enum AuditSource {
    AndroidPro(100001),
    AndroidMobile(100003),
    AndroidECR(100006),
    ;

    public int key = 0;

    AuditSource(int value) {
        this.key = value;
    }

    /**
     * Returns null for any key other than the three listed, for example 100002.
     */
    public static AuditSource fromKey(int key){
        for(AuditSource type : AuditSource.values()){
            if(type.key == key){
                return type;
            }
        }
        return null;
    }
}
