/*
 * Orders audit severities from Debug (1) to Critical (6) by integer key, and fromKey turns a key
 * back into a level.
 */
package com.selbetia.pos.audits.constants.enums;

public enum AuditLevel {
    Debug(1),
    Verbose(2),
    Information(3),
    Warning(4),
    Error(5),
    Critical(6),
    ;

    public int key = 0;

    AuditLevel(int value) {
        this.key = value;
    }

    /**
     * Returns null for any key outside 1–6, for example 0.
     */
    public static AuditLevel fromKey(int key){
        for(AuditLevel type : AuditLevel.values()){
            if(type.key == key){
                return type;
            }
        }
        return null;
    }
}
