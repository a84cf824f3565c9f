/*
 * Pairs each sync operation as a client code in the 100000 range with an API code 800000 higher,
 * as ClientAdd 100000 pairs with ApiAdd 900000. BulkImport (100005) has no API counterpart, and no
 * constant uses 900005.
 */
package com.selbetia.pos.sync.types;

public enum SyncOperation {
    ClientAdd(100000),
    ApiAdd(900000),

    ClientDelete(100001),
    ApiDelete(900001),
    ClientUpdate(100002),
    ApiUpdate(900002),

    ClientActivate(100003),
    ApiActivate(900003),

    ClientDeactivate(100004),
    ApiDeactivate(900004),

    BulkImport(100005),

    ClientIncrement(100006),
    ApiIncrement(900006),

    ClientDecrement(100007),
    ApiDecrement(900007),

    ClientRepair(100008),
    ApiRepair(900008),

    ClientUpload(100009),
    ApiUpload(900009),

    ClientExpireSession(100010),
    ApiExpireSession(900010),
    ;

    public int code = 0;

    SyncOperation(int opCode) {
        this.code = opCode;
    }

    /**
     * Scans values() in order and returns null for an unmatched code such as 900005.
     */
    public static SyncOperation fromCode(int code){
        for(SyncOperation op : SyncOperation.values()){
            if(op.code == code){
                return op;
            }
        }
        return null;
    }
}
