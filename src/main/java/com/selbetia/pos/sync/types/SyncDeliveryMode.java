/*
 * Names how a sync item is delivered, each mode tied to a numeric code that fromCode resolves.
 */
package com.selbetia.pos.sync.types;

public enum SyncDeliveryMode {
    Consume(1),
    PublishToLocation(2),
    PublishToAccount(3),
    ;

    public int mode = 0;

    SyncDeliveryMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns null for any code outside 1–3.
     */
    public static SyncDeliveryMode fromCode(int code){
        for(SyncDeliveryMode m : SyncDeliveryMode.values()){
            if(m.mode == code){
                return m;
            }
        }
        return null;
    }
}
