/*
 * Lists the kinds of audit event, each tied to a numeric key, and fromKey maps a stored key back
 * to its constant.
 */
package com.selbetia.pos.audits.constants.enums;

public enum AuditEvent {
    Generic(0),
    SecurityAudit(100001),
    FinancialAudit(100002),
    AppRequestResponse(100006),
    OrderReceipt(100007),;

    public int key = 0;

    AuditEvent(int value) {
        this.key = value;
    }

    /**
     * Scans values() in order and returns null for an unmatched key such as 100003, so callers
     * must check the result.
     */
    public static AuditEvent fromKey(int key){
        for(AuditEvent type : AuditEvent.values()){
            if(type.key == key){
                return type;
            }
        }
        return null;
    }
}
